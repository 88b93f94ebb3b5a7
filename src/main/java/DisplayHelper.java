/*
 * Base canvas that owns the game loop. start runs run on a new thread, which calls step about
 * every 40 ms with the measured elapsed time; step ticks the subclass, then repaints and waits for
 * the paint. Key presses, key repeats and soft-key commands all go to queueCommand, tagged as
 * kinds 0, 1 and 3.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

// The game's canvas: its loop thread ticks and repaints the game; keys and commands wait
// in the game's own queue for its next tick.
public abstract class DisplayHelper extends Canvas implements Runnable, CommandListener {

    public static BrainEnergy midlet;
    public static DisplayHelper canvas;
    public boolean exitRequested = false;
    private Thread loop;

    public DisplayHelper() {
        // Publishes the instance as the static canvas that Platform reaches the screen through.
        canvas = this;
        setCommandListener(this);
    }

    public static BrainEnergy getMidlet() {
        return midlet;
    }

    public static void show(Displayable d) {
        Display.getDisplay(midlet).setCurrent(d);
    }

    public static Menu createMenu() {
        return new Menu();
    }

    public abstract void tick(int delta);

    public abstract void queueCommand(int code, int kind);

    public abstract void onHide(int code);

    public final void start() {
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    public final void stop() {
        // Clearing loop ends run, because the loop keeps going only while loop is still its own
        // thread.
        loop = null;
    }

    public final void run() {
        long last = System.currentTimeMillis();
        while (loop == Thread.currentThread()) {
            long now = System.currentTimeMillis();
            step((int) (now - last));
            last = now;
            try {
                // Sleeps for what is left of a 40 ms frame, but never less than 5 ms: a step that
                // took 50 ms still waits 5.
                Thread.sleep(Math.max(5, 40 - (System.currentTimeMillis() - now)));
            } catch (InterruptedException e) {
            }
        }
    }

    // ticks and repaints
    public final void step(int elapsed) {
        tick(elapsed);
        if (exitRequested) {
            // Exit is checked right after tick, so the loop stops and the MIDlet is destroyed
            // before another repaint.
            loop = null;
            midlet.destroyApp(true);
            return;
        }
        repaint();
        serviceRepaints();
    }

    protected final void keyPressed(int keyCode) {
        queueCommand(keyCode, 0);
    }

    protected final void keyRepeated(int keyCode) {
        queueCommand(keyCode, 1);
    }

    protected final void hideNotify() {
        onHide(0);
    }

    public final void commandAction(Command c, Displayable d) {
        // The command becomes its Platform id, or -1 if Platform did not create it.
        queueCommand(Platform.commandId(c), 3);
    }
}
