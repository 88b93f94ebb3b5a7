import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

// The game's canvas: its loop thread ticks and repaints the game; keys, commands and
// interruptions wait in a queue that the loop hands on, so the game runs on one thread.
public abstract class DisplayHelper extends Canvas implements Runnable, CommandListener {

    public static BrainEnergy midlet;
    public static DisplayHelper canvas;
    public boolean exitRequested = false;
    private Thread loop;
    private final int[] events = new int[32];
    private int eventCount = 0;

    public DisplayHelper() {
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

    public abstract void handleKey(int code);

    public final void start() {
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    public final void stop() {
        loop = null;
    }

    public final void run() {
        long last = System.currentTimeMillis();
        while (loop == Thread.currentThread()) {
            long now = System.currentTimeMillis();
            step((int) (now - last));
            last = now;
            try {
                Thread.sleep(Math.max(5, 40 - (System.currentTimeMillis() - now)));
            } catch (InterruptedException e) {
            }
        }
    }

    // hands on the waiting keys, commands and interruptions, ticks and repaints
    public final void step(int elapsed) {
        int count;
        int[] pending = new int[events.length];
        synchronized (events) {
            count = eventCount;
            System.arraycopy(events, 0, pending, 0, count);
            eventCount = 0;
        }
        for (int i = 0; i < count; i += 2) {
            if (pending[i + 1] == -1) {
                handleKey(pending[i]);
            } else {
                queueCommand(pending[i], pending[i + 1]);
            }
        }
        tick(elapsed);
        if (exitRequested) {
            loop = null;
            midlet.destroyApp(true);
            return;
        }
        repaint();
        serviceRepaints();
    }

    private void post(int code, int kind) {
        synchronized (events) {
            if (eventCount < events.length) {
                events[eventCount++] = code;
                events[eventCount++] = kind;
            }
        }
    }

    protected final void keyPressed(int keyCode) {
        post(keyCode, 0);
    }

    protected final void keyRepeated(int keyCode) {
        post(keyCode, 1);
    }

    protected final void hideNotify() {
        post(0, -1);
    }

    public final void commandAction(Command c, Displayable d) {
        post(Platform.commandId(c), 3);
    }
}
