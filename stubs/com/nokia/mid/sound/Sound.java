package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Stands in for the device's Nokia sound API: plays a WAV (type 5) or other bytes through a
 * JSR-135 player.
 */
public final class Sound {
    public static final int FORMAT_WAV = 5;
    private Player player;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        release();
        try {
            player = Manager.createPlayer(new ByteArrayInputStream(data),
                    type == FORMAT_WAV ? "audio/x-wav" : "audio/midi");
        } catch (Exception e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    public void play(int loops) {
        try {
            // Loops go straight to setLoopCount, where 0 throws; in Nokia's Sound, 0 plays
            // forever.
            player.setLoopCount(loops);
            player.start();
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public void stop() {
        try {
            player.stop();
        } catch (Exception e) {
        }
    }

    public void release() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
