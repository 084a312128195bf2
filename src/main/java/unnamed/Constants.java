package unnamed;

/**
 * Shared by Game and SoundManager. Game keeps musicTrack1 equal to menuMusic, and sets it to -1
 * while that is released.
 */
public final class Constants {
    /** The menu scene made at start-up. */
    public static GameScreen gameScreen;

    // Sound ids of the music tracks, which SoundManager always plays as MIDI and never releases
    // for another sound. -1 is no slot, so a track that is not loaded matches no sound.
    public static int musicTrack1 = -1;
    public static int musicTrack2 = -1;
    public static int musicTrack3 = -1;
    public static int musicTrack4 = -1;
    public static int musicTrack5 = -1;
    public static int musicTrack6 = -1;
    public static int musicTrack7 = -1;
}
