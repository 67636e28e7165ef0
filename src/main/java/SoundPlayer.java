/*
 * Wraps one shared MIDI player. loadMusic releases any previous player and prepares /0.mid to
 * loop, play starts it only while sound is enabled and otherwise stops it, and stop stops and
 * deallocates it. Every call swallows its exceptions, so calls made before a player exists do
 * nothing.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
    private static Player player;

    public static void play() {
        if (Settings.soundEnabled) {
            try {
                player.start();
            } catch (Exception e) {
            }
        } else {
            stop();
        }
    }

    public static final void vibrate() {
        if (Settings.vibrateEnabled) {
            try {
                Display.getDisplay(Mid.instance).vibrate(500);
            } catch (Exception e) {
            }
        }
    }

    public static void stop() {
        try {
            player.stop();
        } catch (Exception e) {
        }

        try {
            player.deallocate();
        } catch (Exception e) {
        }

        try {
            System.gc();
        } catch (Exception e) {
        }
    }

    public static void loadMusic() {
        stop();

        try {
            InputStream is = Mid.instance.getClass().getResourceAsStream("/0.mid");
            player = Manager.createPlayer(is, "audio/midi");
            player.realize();
            player.prefetch();
            // A loop count of -1 repeats the track indefinitely.
            player.setLoopCount(-1);
            is.close();
        } catch (Exception e) {
        }
    }
}
