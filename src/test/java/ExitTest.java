/*
 * Starts a game and waits until music plays, then picks Exit, entry 3 of the title menu, and
 * checks that the music has stopped and the MIDlet has no emulator context left.
 */
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitStopsTheMusicAndEndsTheMidlet() throws Exception {
        GameScreen screen = Phone.start();
        Phone.newGame();
        screen.lastResetTime = 0L;
        Phone.waitFor(() -> Phone.musicState() == Player.STARTED);
        Phone.title();
        Phone.choose(3);
        assertTrue(Phone.musicState() < Player.STARTED);
        assertNull(MIDletBridge.getMIDletContext(Mid.instance));
    }
}
