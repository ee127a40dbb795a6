/*
 * Holds a single int identifier, set once during class initialization.
 */
package app.res;

public final class DoorbellResIds {
    public static final int doorbell_music;

    static {
        doorbell_music = 2131820544;
    }
}
