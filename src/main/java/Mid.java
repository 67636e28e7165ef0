import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Mid extends MIDlet {

    public static Mid instance;

    public Mid() {
        // Stored before the screen is built, because GameScreen's constructor loads music through
        // Mid.instance.
        instance = this;
        Display.getDisplay(this).setCurrent(new GameScreen());
    }

    protected void startApp() {
        GameCanvas.canvas.showNotify();
    }

    protected void pauseApp() {
        GameCanvas.canvas.hideNotify();
    }

    protected void destroyApp(boolean unconditional) {
        SoundPlayer.stop();
        notifyDestroyed();
    }
}
