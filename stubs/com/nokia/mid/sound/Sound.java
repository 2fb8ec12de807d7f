/*
 * Stand-in for the phone's Nokia sound API (com.nokia.mid.sound.Sound), which nothing serves. It
 * keeps the tone data it is given and whether it is playing; the emulated phone has no speaker.
 */
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_TONE = 1;

    private byte[] data;
    private boolean playing;

    public Sound(int freq, long duration) {
    }

    public void init(byte[] data, int type) {
        this.data = data;
        playing = false;
    }

    public void play(int loop) {
        playing = data != null;
    }

    public void stop() {
        playing = false;
    }
}
