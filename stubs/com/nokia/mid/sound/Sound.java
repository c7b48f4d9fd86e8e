// Stand-in for the phone's Nokia UI API (no registry serves it): the phone's sound device, played
// through javax.sound.sampled. Where the machine has no audio line, play and stop do nothing.
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class Sound {

    public static final int FORMAT_WAV = 5;

    private final byte[] data;
    private Clip clip;

    public Sound(byte[] data, int type) {
        try {
            AudioSystem.getAudioInputStream(new ByteArrayInputStream(data)).close();
        } catch (Exception e) {
            throw new IllegalArgumentException("not a WAV: " + e);
        }
        this.data = data;
    }

    public void play(int loops) {
        stop();
        try {
            AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
            clip = AudioSystem.getClip();
            clip.open(in);
            clip.loop(loops - 1);
        } catch (Exception e) {
            clip = null;
        }
    }

    public void stop() {
        if (clip != null) {
            clip.stop();
            clip.close();
            clip = null;
        }
    }
}
