/*
 * Runs the game as a MIDlet: it builds the canvas once, then shows and starts it on each start,
 * stops it on pause, and on destroy also commits storage before exiting.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class BrainEnergy extends MIDlet {

    private DCBrainEnergy game;

    public final void startApp() {
        if (game == null) {
            DisplayHelper.midlet = this;
            game = new DCBrainEnergy();
        }
        Display.getDisplay(this).setCurrent(game);
        game.start();
    }

    public final void pauseApp() {
        game.stop();
    }

    public final void destroyApp(boolean unconditional) {
        // Because game is cleared below, a second destroy does nothing.
        if (game != null) {
            game.stop();
            game = null;
            Platform.commitStorage();
            notifyDestroyed();
        }
    }
}
