/**
 * The player's choices from the title menu. Both are on at start.
 */
public final class Settings {
    public static boolean soundEnabled = true;
    public static boolean vibrateEnabled = true;
}
