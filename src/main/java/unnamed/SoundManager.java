/*
 * Manages a fixed table of sounds kept in parallel arrays indexed by slot id. init sizes the table
 * once, and register must come after it. register loads a resource by type into the first empty
 * slot, then records its name, type, loop count and flags. play and stop dispatch on the stored
 * type; type 0 (MIDI Player) and type 7 (Sound) are the types with working load, play or stop
 * code, and every other type's play and stop return false. currentId follows the last sound
 * started, and previousId follows the last non-WAV sound, which is released when another non-WAV
 * sound plays. MIDI players are rebuilt from their resource on every play.
 */
package unnamed;

import com.nokia.mid.sound.Sound;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundManager {
    public static boolean enabled = false;
    /** The non-WAV sound played last, -1 before any. */
    public static int previousId = -1;
    /**
     * Slot of the sound most recently started, or -1; it is stopped before another starts.
     */
    private static int currentId = -1;
    /**
     * -1 until init has run; it doubles as the table size.
     */
    private static int capacity = -1;
    /**
     * Holds a Player for type 0 and a Sound for type 7; null marks a free slot.
     */
    private static Object[] players = null;
    private static String[] names = null;
    private static int[] loops = null;
    private static int[] types = null;
    private static boolean[] autoStop = null;
    private static boolean[] restartable = null;

    public static final void enable() {
        enabled = true;
    }

    /**
     * Only the first call allocates; later calls are ignored even if they ask for a different
     * size.
     */
    public static final void init(int maxSounds) {
        if (capacity == -1) {
            capacity = maxSounds;
            players = new Object[capacity];
            names = new String[capacity];
            loops = new int[capacity];
            types = new int[capacity];
            autoStop = new boolean[capacity];
            restartable = new boolean[capacity];
        }
    }

    /**
     * Returns -1 when the type has no loader (for example type 5) or the table is full. Metadata
     * is stored only for a valid id.
     */
    public static final int register(String name, int type, int loopCount, boolean autoStop, boolean restartable) {
        int id = -1;
        if (type == 0) {
            id = loadMidi(name);
        } else if (type == 2) {
            id = loadMmf(name);
        } else if (type == 4) {
            id = loadMidiFile(name);
        } else if (type == 7) {
            id = loadWav(name);
        }
        if (id != -1) {
            names[id] = name;
            types[id] = type;
            loops[id] = loopCount;
            SoundManager.autoStop[id] = autoStop;
            SoundManager.restartable[id] = restartable;
        }
        return id;
    }

    public static final int loadMidi(String name) {
        String resourcePath = new StringBuffer().append(name).append(".mid").toString();
        int playerIndex = findFreeSlot();
        Player player = null;
        InputStream resourceStream = null;
        // A failed stream or player creation leaves the slot empty, yet its index is still
        // returned.
        if (playerIndex != -1 && players[playerIndex] == null) {
            try {
                resourceStream = resourcePath.getClass().getResourceAsStream(resourcePath);
                player = Manager.createPlayer(resourceStream, "audio/midi");
                players[playerIndex] = player;
            } catch (IOException e) {
            } catch (MediaException e) {
            }
        }
        return playerIndex;
    }

    public static final int loadMmf(String name) {
        // Returns a free index without creating a player, so the slot stays empty for the next
        // lookup.
        return findFreeSlot();
    }

    public static final int loadMidiFile(String name) {
        return findFreeSlot();
    }

    /**
     * Reads the resource one byte at a time, then copies the collected characters back into a byte
     * array for the Sound. An IOException gives -1 rather than an index.
     */
    public static final int loadWav(String name) {
        String resourcePath = new StringBuffer().append(name).append(".wav").toString();
        int id = findFreeSlot();
        if (id != -1 && players[id] == null) {
            try {
                InputStream resourceStream = resourcePath.getClass().getResourceAsStream(resourcePath);
                StringBuffer stringBuffer = new StringBuffer();
                byte[] byteBuffer = new byte[1];
                while (resourceStream.read(byteBuffer) != -1) {
                    stringBuffer.append(new String(byteBuffer));
                }
                resourceStream.close();
                byte[] wavData = new byte[stringBuffer.length()];
                for (int i = 0; i < wavData.length; i++) {
                    wavData[i] = (byte) stringBuffer.charAt(i);
                }
                Sound sound = new Sound(wavData, 5);
                sound.init(wavData, 5);
                players[id] = sound;
            } catch (IOException e) {
                return -1;
            }
        }
        return id;
    }

    /**
     * Closes or stops the object according to the slot's type. Catching Exception covers an empty
     * slot or a failing close, and the slot is cleared in every case.
     */
    public static final void release(int soundIndex) {
        if (types[soundIndex] == 0) {
            try {
                Player player = (Player) players[soundIndex];
                player.close();
            } catch (Exception e) {
            }
        } else if (types[soundIndex] == 7) {
            try {
                Sound sound = (Sound) players[soundIndex];
                sound.stop();
                sound.release();
            } catch (Exception e) {
            }
        }
        players[soundIndex] = null;
    }

    /**
     * Linear scan for the first null entry; returns -1 when every slot is taken.
     */
    private static int findFreeSlot() {
        for (int i = 0; i < capacity; i++) {
            if (players[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reserved music tracks go straight to playMidi, leaving previousId alone. For other non-WAV
     * sounds the previous one is released first. Example: previousId 2 and playing type-0 sound 3
     * closes slot 2's player, then previousId becomes 3.
     */
    public static final boolean play(int soundIndex) {
        if (isReserved(soundIndex)) {
            return playMidi(soundIndex);
        }
        if (types[soundIndex] != 7) {
            if (previousId != -1) {
                release(previousId);
            }
            previousId = soundIndex;
        }
        if (types[soundIndex] == 0) {
            return playMidi(soundIndex);
        }
        if (types[soundIndex] == 1) {
            return playType1(soundIndex);
        }
        if (types[soundIndex] == 3) {
            return playType3(soundIndex);
        }
        if (types[soundIndex] == 2) {
            return playType2(soundIndex);
        }
        if (types[soundIndex] == 4) {
            return playType4(soundIndex);
        }
        if (types[soundIndex] == 6) {
            return playType6(soundIndex);
        }
        if (types[soundIndex] == 7) {
            return playWav(soundIndex);
        }
        return false;
    }

    /**
     * Returns false when sound is disabled, when a non-restartable current track is still playing,
     * or when the player cannot start.
     */
    private static boolean playMidi(int soundIndex) {
        Player player = null;
        Player currentPlayer = null;
        try {
            if (currentId != -1) {
                currentPlayer = (Player) players[currentId];
            }
        } catch (Exception e) {
        }
        if (enabled) {
            // A running current track that is not restartable blocks the new one.
            if (currentPlayer != null && currentPlayer.getState() == Player.STARTED
                    && !restartable[currentId]) {
                return false;
            }
            stop(currentId);
            // The player is recreated from the resource each play, after the checks above have
            // seen the one that may still be running.
            loadMidiAt(names[soundIndex], soundIndex);
            try {
                player = (Player) players[soundIndex];
                player.realize();
                player.prefetch();
                // Loop count comes from register.
                player.setLoopCount(loops[soundIndex]);
                player.start();
                currentId = soundIndex;
                return true;
            } catch (MediaException e) {
                return false;
            }
        }
        return false;
    }

    private static boolean playType1(int soundIndex) {
        return false;
    }

    private static boolean playType6(int soundIndex) {
        return false;
    }

    private static boolean playType3(int soundIndex) {
        return false;
    }

    public static final boolean playType2(int soundIndex) {
        return false;
    }

    public static final boolean playType4(int soundIndex) {
        return false;
    }

    /**
     * The current sound is passed to stop before this one starts; stop does nothing for type 7
     * slots.
     */
    public static final boolean playWav(int soundIndex) {
        Sound sound = null;
        if (!enabled || players[soundIndex] == null) {
            return false;
        }
        try {
            sound = (Sound) players[soundIndex];
            if (soundIndex == currentId && sound == null) {
                return false;
            }
            stop(currentId);
            sound.play(1);
            currentId = soundIndex;
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * -1 means nothing has been started yet.
     */
    public static final boolean stop(int soundIndex) {
        if (soundIndex == -1) {
            return false;
        }
        if (types[soundIndex] == 0) {
            return stopMidi(soundIndex);
        }
        if (types[soundIndex] == 1) {
            return stopType1(soundIndex);
        }
        if (types[soundIndex] == 3) {
            return stopType3(soundIndex);
        }
        if (types[soundIndex] == 2) {
            return stopType2(soundIndex);
        }
        if (types[soundIndex] == 4) {
            return stopType4(soundIndex);
        }
        if (types[soundIndex] == 6) {
            return stopType6(soundIndex);
        }
        if (types[soundIndex] == 7) {
            return stopWav(soundIndex);
        }
        return false;
    }

    /**
     * An existing player that is not playing still counts as stopped and gives true; an empty slot
     * gives false.
     */
    private static boolean stopMidi(int soundIndex) {
        Player player = (Player) players[soundIndex];
        if (player != null) {
            try {
                if (player.getState() == Player.STARTED) {
                    player.stop();
                }
                return true;
            } catch (MediaException e) {
                return false;
            }
        }
        return false;
    }

    private static boolean stopType1(int soundIndex) {
        return false;
    }

    private static boolean stopType6(int soundIndex) {
        return false;
    }

    private static boolean stopType3(int soundIndex) {
        return false;
    }

    private static boolean stopType2(int soundIndex) {
        return false;
    }

    private static boolean stopType4(int soundIndex) {
        return false;
    }

    private static boolean stopWav(int soundIndex) {
        return false;
    }

    /**
     * The new player is created before the old one is released, so if creation throws, the old
     * player stays in the slot.
     */
    public static final int loadMidiAt(String name, int id) {
        String resourcePath = new StringBuffer().append(name).append(".mid").toString();
        int playerIndex = id;
        Player player = null;
        InputStream resourceStream = null;
        if (playerIndex != -1) {
            try {
                resourceStream = resourcePath.getClass().getResourceAsStream(resourcePath);
                player = Manager.createPlayer(resourceStream, "audio/midi");
                // The player it replaces is closed first, so that it neither plays on nor holds
                // the device.
                release(playerIndex);
                players[playerIndex] = player;
            } catch (IOException e) {
            } catch (MediaException e) {
            }
        }
        return playerIndex;
    }

    /**
     * A sound is reserved when its id equals any of the seven music track ids in Constants.
     */
    private static boolean isReserved(int soundIndex) {
        if (Constants.musicTrack1 != soundIndex && Constants.musicTrack2 != soundIndex && Constants.musicTrack3 != soundIndex &&
            Constants.musicTrack4 != soundIndex && Constants.musicTrack5 != soundIndex && Constants.musicTrack6 != soundIndex &&
            Constants.musicTrack7 != soundIndex) {
            return false;
        }
        return true;
    }
}
