/*
 * Animates and draws a vertex mesh in fixed point. Frames come from sample banks of interleaved
 * x,y bytes stored by loadSample: selectSample picks a bank and start position, advancePlayhead
 * moves a playhead with an 8-bit fraction, and loadFrameVertices fills vertexX and vertexY from
 * it, blending with the next frame past half a step. executeCommands can derive extra points, the
 * rotations and mirrorX change the first pointCount points, and project divides them into screenX
 * and screenY. drawCommands then walks the list given to setCommands and draws around the centre
 * of the target from setTarget or setTargetGraphics. All state is static, so one mesh is handled
 * at a time.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MeshRenderer {
    /**
     * Vertices per frame in a bank; loadSample divides by it, so it must be set and nonzero before
     * any bank is loaded.
     */
    private static int vertexCount;
    /**
     * Points touched by rotation, mirroring and projection; it can be larger than vertexCount so
     * points stored by executeCommands are transformed too, but neither count may exceed capacity.
     */
    private static int pointCount;
    private static int capacity;
    /**
     * Coordinates scaled by 256: loadFrameVertices stores each sample byte shifted left by 8, so a
     * byte of 3 becomes 768.
     */
    private static int[] vertexX;
    private static int[] vertexY;
    private static int[] vertexZ;
    /**
     * Projected positions relative to the screen centre; drawCommands adds the centre and offset.
     */
    private static int[] screenX;
    private static int[] screenY;
    /**
     * Draw list read by drawCommands.
     */
    private static int[] commands;

    private static InputStream resourceStream;

    static final int MODE_LOOP = 0;
    static final int MODE_HOLD = 1;

    private static final int SHIFT_BITS = 8;
    private static final int SCALE_BITS = 16;
    private static final int MAX_BANKS = 10;

    /**
     * Per-slot bank tables, indexed by the slot number loadSample returns; slots fill in order
     * from 0 and are emptied only by reset.
     */
    private static byte[][] sampleBanks = new byte[MAX_BANKS][];
    private static int[] bankLengths = new int[MAX_BANKS];
    private static int[] bankLoops = new int[MAX_BANKS];

    private static int bankCount = 0;
    /**
     * Caller-chosen id for each slot, matched by selectSample.
     */
    private static int[] bankIds = new int[MAX_BANKS];

    /**
     * Slot used by the playhead; -1 until selectSample succeeds, so advancePlayhead and
     * loadFrameVertices need a selection first.
     */
    private static int currentBank = -1;

    /**
     * 256 playhead units make one frame, and HALF_CYCLE (128) is the fraction past which frames
     * are blended.
     */
    private static final int FRAC_BITS = 8;
    private static final int HALF_CYCLE = 1 << (FRAC_BITS-1);

    private static int playPosition = 0;
    private static int tempPosition;

    /**
     * Playhead units added per advance; the default 127 is just under half a frame, so each frame
     * lasts about two calls.
     */
    public static int phaseStep = HALF_CYCLE - 1;

    private static int interpMode = 0;

    /**
     * Blend mode loadFrameVertices uses past half a frame: 1 averages two frames, 0 turns blending
     * off.
     */
    public static int interpOne = 1;

    private static int cosValue;
    private static int sinValue;
    private static int tmpX;

    private static int cameraX = 0;
    private static int cameraY = 0;
    /**
     * Added to every projection divisor; larger values shrink the image.
     */
    private static int focalLength = 300;

    private static int accX;
    private static int accY;
    private static int accZ;

    public static final int CMD_LOAD = 1;
    public static final int CMD_SET_COLOR = 2;
    public static final int CMD_ADD = 16;
    public static final int CMD_ADD_X = 19;
    public static final int CMD_ADD_Y = 20;
    public static final int CMD_ADD_Z = 21;
    public static final int CMD_ADD_XYZ = 22;
    public static final int CMD_SHIFT_ALL = 32;
    public static final int CMD_SHIFT_X = 33;
    public static final int CMD_SHIFT_Y = 34;
    public static final int CMD_SHIFT_Z = 35;
    public static final int CMD_STORE = 48;
    public static final int CMD_END = -1;
    public static final int CMD_END_LIST = -1;
    public static final int CMD_ALT_ADD_X = 19;
    public static final int CMD_FILL_RECT = 27;
    public static final int CMD_FILL_TRI = 28;
    public static final int CMD_LINE_RUN = 29;
    public static final int CMD_SET_WIDTH = 30;
    public static final int CMD_SET_HEIGHT = 31;
    public static final int CMD_ALT_SHIFT = 32;
    public static final int CMD_ALT_SHIFT_X = 33;
    public static final int CMD_ALT_SHIFT_Y = 34;

    private static Graphics graphics;
    private static Image image;
    private static int width;
    private static int height;
    private static int halfWidth;
    private static int halfHeight;

    private static int scale = 10;

    public static final int DRAW_PIXEL = 0;
    public static final int DRAW_LINE = 1;
    public static final int DRAW_TRI = 2;
    public static final int DRAW_RECT = 3;

    public static final int CMD_COLOR = 256;
    public static final int CMD_PALETTE_COLOR = 257;

    private static int x1, y1;
    private static int x2, y2;
    private static int x3, y3;

    private static int rectWidth;
    private static int rectHeight;

    private static int minX;
    private static int maxX;
    private static int minY;
    private static int maxY;

    /**
     * Color for draw entries that carry no color prefix.
     */
    public static int color = 0x000000;

    public static int[] tableValues = {
            8,9,7,7, -8,-9,-7,-7,
            4,7,9,10, -4,-7,-9,-10,
            -7,7,7
    };

    /**
     * Colors looked up by CMD_PALETTE_COLOR entries.
     */
    public static int[] palette;

    /**
     * Forgets all loaded banks and the selection; vertex arrays and draw settings are kept.
     */
    public static void reset() {
        sampleBanks = new byte[MAX_BANKS][];
        bankLengths = new int[MAX_BANKS];
        bankLoops = new int[MAX_BANKS];
        bankIds = new int[MAX_BANKS];
        bankCount = 0;
        currentBank = -1;
    }

    public static void setVertexCount(int count) {
        vertexCount = count;
    }

    /**
     * Sizes all five point arrays to maxPoints; every point index used later must be below it.
     */
    public static void allocate(int v1, int v2, int maxPoints) {
        vertexCount = v1;
        pointCount = v2;
        capacity = maxPoints;
        vertexX = new int[maxPoints];
        vertexY = new int[maxPoints];
        vertexZ = new int[maxPoints];
        screenX = new int[maxPoints];
        screenY = new int[maxPoints];
    }

    /**
     * Reads a big-endian 16-bit count, then that many big-endian 16-bit values; the cast to short
     * sign-extends each, so bytes 0xFF,0xFE give -2. Returns null when the resource is missing,
     * reading fails or the array can't be allocated.
     */
    public static int[] loadIntArray(String resourceName) {
        try {
            resourceStream = Main.instance.getClass().getResourceAsStream(Main.PATH_SEPARATOR + resourceName);
            if (resourceStream == null) {
                return null;
            }
            int length = ((resourceStream.read() << 8) & ~0xFF) | (resourceStream.read() & 0xFF);
            int[] values = new int[length];
            for (int i = 0; i < length; ++i) {
                int high = (resourceStream.read() << 8) & 0xFF00;
                int low = resourceStream.read() & 0xFF;
                values[i] = (short) (high | low);
            }
            resourceStream.close();
            resourceStream = null;
            return values;
        } catch (IOException e) {
            return null;
        } catch (OutOfMemoryError oom) {
            return null;
        }
    }

    /**
     * Stores a resource as a bank in the next free slot and returns that slot, or -3 when all
     * MAX_BANKS slots are taken, -1 when the resource is missing or fails to read and -2 when
     * memory runs out. The array is dataLength bytes even when the resource is shorter, the tail
     * staying zero.
     */
    public static int loadSample(String resourceName, int id, int dataLength, int xFactor, int yFactor, int loopMode) {
        if (bankCount >= MAX_BANKS) {
            return -3;
        }
        try {
            resourceStream = Main.instance.getClass().getResourceAsStream(Main.PATH_SEPARATOR + resourceName);
            if (resourceStream == null) {
                return -1;
            }
            sampleBanks[bankCount] = new byte[dataLength];
            Main.readUpTo(resourceStream, sampleBanks[bankCount], dataLength);
            resourceStream.close();
        } catch (IOException e) {
            return -1;
        } catch (OutOfMemoryError oom) {
            return -2;
        }
        byte[] data = sampleBanks[bankCount];
        // Whole frames only, 2 bytes per vertex: 1000 bytes at 8 vertices give 62 frames and the
        // last 8 bytes are never read.
        bankLengths[bankCount] = data.length / (2 * vertexCount);
        bankLoops[bankCount] = loopMode;
        // Even (x) bytes are scaled by xFactor and odd (y) bytes by yFactor, where 256 leaves a
        // byte unchanged and 128 halves it (64 becomes 32). No scaling happens when xFactor is 0.
        if (xFactor != 0) {
            // Steps over x,y byte pairs, so a scaled bank needs an even dataLength.
            for (int i = 0; i < data.length; i += 2) {
                // The byte is moved up 8 bits before the multiply and the product shifted down 16,
                // so the factor works as a fraction of 256 and the result is truncated back into a
                // byte.
                int x = ((data[i] << 8) * xFactor) >> 16;
                int y = ((data[i + 1] << 8) * yFactor) >> 16;
                data[i] = (byte) x;
                data[i + 1] = (byte) y;
            }
        }
        bankIds[bankCount] = id;
        // Returns the slot and then advances the count, so the first bank is slot 0.
        return bankCount++;
    }

    /**
     * Takes the first slot whose id equals bank, makes it current and sets the playhead, returning
     * the slot or -1. frame is stored as the raw playhead, so starting on frame 3 needs 3 << 8 =
     * 768.
     */
    public static int selectSample(int bank, int frame) {
        boolean found = false;
        int idx = 0;
        while (!found) {
            if (bankIds[idx] == bank) {
                found = true;
                break;
            }
            if (++idx >= MAX_BANKS) {
                return -1;
            }
        }
        currentBank = idx;
        playPosition = frame;
        return idx;
    }

    /**
     * Whole frame of a playhead; an arithmetic shift, so 15300 gives 59.
     */
    public static int highBits(int value) {
        return value >> FRAC_BITS;
    }

    /**
     * The playhead is frame * 256 + fraction. With MODE_HOLD a step past the end is undone, so
     * it holds at the last frame; any other value wraps. For example, with 60 frames (limit
     * 15360), 15300 + 127 either stays at 15300 or wraps to 67.
     */
    public static int advancePlayhead() {
        if (bankLoops[currentBank] == MODE_HOLD) {
            playPosition += phaseStep;
            if (playPosition >= (bankLengths[currentBank] << FRAC_BITS)) {
                playPosition -= phaseStep;
            }
        } else {
            // Java's % keeps the sign of the dividend, so a negative phaseStep can give a negative
            // result; adding the limit once brings it back into range.
            playPosition = (playPosition + phaseStep) % (bankLengths[currentBank] << FRAC_BITS);
            if (playPosition < 0) {
                playPosition += bankLengths[currentBank] << FRAC_BITS;
            }
        }
        return playPosition;
    }

    /**
     * Fills the first vertexCount points from the current frame, clearing z. When the fraction is
     * above 128 and interpOne is 1, each coordinate is the mean of this frame and the next, and
     * the frame after the last is frame 0. With 60 frames, playhead 15300 is frame 59 plus 196, so
     * frames 59 and 0 are averaged.
     */
    public static void loadFrameVertices() {
        // Multiplication binds tighter than the shift, so this is frame * vertexCount * 2, the
        // byte offset of the frame.
        int start = highBits(playPosition) * vertexCount << 1;
        // A fraction of exactly 128 still takes the current frame unblended.
        if ((playPosition & 0xFF) > HALF_CYCLE) {
            interpMode = interpOne;
        } else {
            interpMode = 0;
        }
        if (interpMode == 0) {
            for (int i = 0; i < vertexCount; ++i) {
                vertexX[i] = sampleBanks[currentBank][start++] << 8;
                vertexY[i] = sampleBanks[currentBank][start++] << 8;
                vertexZ[i] = 0;
            }
            return;
        } else
        if (interpMode == 1) {
            tempPosition = highBits(playPosition) + 1;
            if (tempPosition >= bankLengths[currentBank]) {
                tempPosition = 0;
            }
            // Byte offset of the next frame, read in step with start.
            int other = tempPosition * vertexCount << 1;
            for (int i = 0; i < vertexCount; ++i) {
                // Both bytes are scaled before adding, and the shift right by 1 rounds the mean
                // toward negative infinity.
                vertexX[i] = ((sampleBanks[currentBank][start++] << 8) + (sampleBanks[currentBank][other++] << 8)) >> 1;
                vertexY[i] = ((sampleBanks[currentBank][start++] << 8) + (sampleBanks[currentBank][other++] << 8)) >> 1;
                vertexZ[i] = 0;
            }
        }
    }

    /**
     * Rotates the first pointCount points in the x-z plane by angle in sine table steps, 256 to a
     * full turn; products are shifted down 8 to return to vertex scale.
     */
    public static void rotateAroundY(int angle) {
        cosValue = SineTable.cos(angle);
        sinValue = SineTable.sin(angle);
        for (int i = 0; i < pointCount; ++i) {
            // The new x goes into tmpX first so the z line below still reads the old x.
            tmpX = (cosValue * vertexX[i] - sinValue * vertexZ[i]) >> 8;
            vertexZ[i] = (sinValue * vertexX[i] + cosValue * vertexZ[i]) >> 8;
            vertexX[i] = tmpX;
        }
    }

    /**
     * Negates every x when the low 8 bits of angle are 128 or more, the second half of a turn: 200
     * flips, 300 (44 after the mask) does not.
     */
    public static void mirrorX(int angle) {
        if ((angle & 0xFF) < 128) {
            return;
        }
        for (int i = 0; i < pointCount; ++i) {
            vertexX[i] = -vertexX[i];
        }
    }

    /**
     * Same as rotateAroundY but in the x-y plane with the sine sign swapped; tmpX keeps the old x
     * for the y line.
     */
    public static void rotateAroundZ(int angle) {
        cosValue = SineTable.cos(angle);
        sinValue = SineTable.sin(angle);
        for (int i = 0; i < pointCount; ++i) {
            tmpX = (cosValue * vertexX[i] + sinValue * vertexY[i]) >> 8;
            vertexY[i] = (cosValue * vertexY[i] - sinValue * vertexX[i]) >> 8;
            vertexX[i] = tmpX;
        }
    }

    /**
     * Stores camera offsets and the focal divisor used by project.
     */
    public static void setProjection(int offsetX, int offsetY, int factor) {
        cameraX = offsetX;
        cameraY = offsetY;
        focalLength = factor;
    }

    /**
     * Each point is divided by ((z + scaleFactor) >> 6) + focalLength, so smaller z draws larger:
     * with z 0, scaleFactor 0 and focalLength 300, x 25600 projects to 85. The divisor must not
     * reach 0. This local scale is not the field set by setScale.
     */
    public static void project(int scaleFactor) {
        for (int i = 0; i < pointCount; ++i) {
            int scale = ((vertexZ[i] + scaleFactor) >> 6) + focalLength;
            screenX[i] = vertexX[i] / scale;
            screenY[i] = vertexY[i] / scale;
        }
    }

    /**
     * Runs (command, parameter) pairs on one x,y,z accumulator until a command of -1. LOAD and ADD
     * take a point index, ADD_X/Y/Z and the shifts a constant, ADD_XYZ reads two more ints for y
     * and z, and STORE writes the accumulator to a point. LOAD 0, ADD 1, SHIFT_ALL 1, STORE 5, -1
     * puts the midpoint of points 0 and 1 into point 5. Other commands skip their parameter; the
     * result is always 0.
     */
    public static int executeCommands(int[] commandBuffer) {
        int index = 0;
        while (commandBuffer[index] != CMD_END) {
            int cmd = commandBuffer[index++];
            int param = commandBuffer[index++];
            if (cmd == CMD_LOAD) {
                accX = vertexX[param];
                accY = vertexY[param];
                accZ = vertexZ[param];
            } else {
                if (cmd == CMD_ADD) {
                    accX += vertexX[param];
                    accY += vertexY[param];
                    accZ += vertexZ[param];
                } else {
                    if (cmd == CMD_ADD_X) {
                        accX += param;
                    } else {
                        if (cmd == CMD_ADD_Y) {
                            accY += param;
                        } else {
                            if (cmd == CMD_ADD_Z) {
                                accZ += param;
                            } else {
                                if (cmd == CMD_ADD_XYZ) {
                                    accX += param;
                                    accY += commandBuffer[index++];
                                    accZ += commandBuffer[index++];
                                } else {
                                    if (cmd == CMD_SHIFT_ALL) {
                                        // Arithmetic shifts, so negative values stay negative and
                                        // round toward negative infinity.
                                        accX >>= param;
                                        accY >>= param;
                                        accZ >>= param;
                                    } else {
                                        if (cmd == CMD_SHIFT_X) {
                                            accX >>= param;
                                        } else {
                                            if (cmd == CMD_SHIFT_Y) {
                                                accY >>= param;
                                            } else {
                                                if (cmd == CMD_SHIFT_Z) {
                                                    accZ >>= param;
                                                } else {
                                                    if (cmd == CMD_STORE) {
                                                        vertexX[param] = accX;
                                                        vertexY[param] = accY;
                                                        vertexZ[param] = accZ;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    public static void setCommands(int[] commandBuffer) {
        commands = commandBuffer;
    }

    public static void setCommandsAndPalette(int[] commandBuffer, int[] paletteData) {
        commands = commandBuffer;
        palette = paletteData;
    }

    /**
     * Draws into an offscreen image; half its size becomes the centre used by drawCommands.
     */
    public static void setTarget(Image target) {
        image = target;
        graphics = image.getGraphics();
        width = image.getWidth();
        height = image.getHeight();
        halfWidth = width >> 1;
        halfHeight = height >> 1;
    }

    /**
     * Uses an existing Graphics, so the caller supplies the size that sets the centre.
     */
    public static void setTargetGraphics(Graphics target, int w, int h) {
        graphics = target;
        width = w;
        height = h;
        halfWidth = width >> 1;
        halfHeight = height >> 1;
    }

    public static void setScale(int scaleFactor) {
        scale = scaleFactor;
    }

    /**
     * Walks the list until an entry starts with a negative value. An entry is an optional prefix,
     * 256 then an RGB value or 257 then a palette index, followed by a primitive code and point
     * indices: 1 line of two points, 2 filled triangle of three, 3 filled rectangle from two
     * opposite corners, 0 single pixel. Points are screenX and screenY shifted to the target
     * centre plus the offset. Always returns 0.
     */
    public static int drawCommands(int offsetX, int offsetY) {
        int baseX = halfWidth + offsetX;
        int baseY = halfHeight + offsetY;
        int index = 0;
        int tmpColor = 0;
        while (commands[index] >= 0) {
            // A prefix colors only its own entry; each entry restarts from the color field.
            tmpColor = color;
            if (commands[index] == CMD_COLOR) {
                tmpColor = commands[++index];
                ++index;
            } else
            if (commands[index] == CMD_PALETTE_COLOR) {
                tmpColor = palette[commands[++index]];
                ++index;
            }
            graphics.setColor(tmpColor);
            if (commands[index] == DRAW_LINE) {
                // Each index is read once for both coordinates: ++index moves to it for x, y
                // reuses it, and the last y uses index++ to step past the entry.
                x1 = screenX[commands[++index]] + baseX;
                y1 = screenY[commands[index]] + baseY;
                x2 = screenX[commands[++index]] + baseX;
                y2 = screenY[commands[index++]] + baseY;
                graphics.drawLine(x1, y1, x2, y2);
            } else
            if (commands[index] == DRAW_TRI) {
                x1 = screenX[commands[++index]] + baseX;
                y1 = screenY[commands[index]] + baseY;
                x2 = screenX[commands[++index]] + baseX;
                y2 = screenY[commands[index]] + baseY;
                x3 = screenX[commands[++index]] + baseX;
                y3 = screenY[commands[index++]] + baseY;
                // Triangles are filled only when Main.nokiaSupported is 1, and take their color as
                // an argument instead of from setColor.
                if (Main.nokiaSupported == 1) {
                    NokiaCanvas.fillTriangle(x1, y1, x2, y2, x3, y3, tmpColor);
                }
            } else
            if (commands[index] == DRAW_RECT) {
                x1 = screenX[commands[++index]] + baseX;
                y1 = screenY[commands[index]] + baseY;
                x2 = screenX[commands[++index]] + baseX;
                y2 = screenY[commands[index++]] + baseY;
                if (x1 < x2) {
                    minX = x1;
                    maxX = x2;
                } else {
                    minX = x2;
                    maxX = x1;
                }
                if (y1 < y2) {
                    minY = y1;
                    maxY = y2;
                } else {
                    minY = y2;
                    maxY = y1;
                }
                // Corners (30,20) and (10,40) give fillRect(10, 20, 20, 20).
                rectWidth = maxX - minX;
                rectHeight = maxY - minY;
                graphics.fillRect(minX, minY, rectWidth, rectHeight);
            } else {
                if (commands[index] != DRAW_PIXEL) {
                    continue;
                }
                x1 = screenX[commands[++index]] + baseX;
                y1 = screenY[commands[index++]] + baseY;
                // A line from a point to itself draws the single pixel.
                x2 = x1;
                y2 = y1;
                graphics.drawLine(x1, y1, x2, y2);
            }
        }
        return 0;
    }

    /**
     * Projected position without the centre offset that drawCommands adds.
     */
    public static int getScreenX(int index) {
        return screenX[index];
    }

    public static int getScreenY(int index) {
        return screenY[index];
    }
}
