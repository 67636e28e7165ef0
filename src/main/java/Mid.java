import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Mid extends MIDlet {

    public static Mid ins;

    public Mid() {
        // Stored before the screen is built, because GameScreen's constructor loads music through
        // Mid.ins.
        ins = this;
        GameScreen g=null;
        g = new GameScreen();
        Display.getDisplay(this).setCurrent(g);
    }

    protected void startApp() {
        GameCanvas.canvas.showNotify();
    }

    protected void pauseApp() {
        GameCanvas.canvas.hideNotify();
    }

    protected void destroyApp(boolean arg0) {
        SoundPlayer.stop();
        notifyDestroyed();
    }
}
