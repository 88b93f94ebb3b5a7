import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

// The phone a test holds: starts the real MIDlet headless from the built JAD, stops its loop
// and steps the game by hand, so that time passes as fast as the test asks.
final class Phone {

    static DisplayHelper canvas;
    static GameScreen game;
    static Image screen;

    static void start() throws Exception {
        start("memory");
    }

    // with "file" the record store lies under user.home and outlasts the MIDlet
    static void start(String store) throws Exception {
        DisplayHelper.canvas = null;
        Headless.main(new String[]{"--usesystemclassloader", "--rms", store, "--propertiesjad", System.getProperty("brainenergy.jad"), "BrainEnergy"});
        for (int i = 0; i < 500 && DisplayHelper.canvas == null; i++) {
            Thread.sleep(10);
        }
        canvas = DisplayHelper.canvas;
        game = (GameScreen) canvas;
        screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.stop();
        Thread.sleep(100);
        run(200);
    }

    // the first start in English with sound off, up to the main menu
    static void toMainMenu() throws Exception {
        start();
        key(FIRE);
        soft(Platform.getText(9));
        run(9000);
    }

    // lets ms of game time pass, painting each step
    static void run(int ms) {
        for (int t = 0; t < ms && !canvas.exitRequested; t += 40) {
            canvas.step(40);
            game.paint(screen.getGraphics());
        }
    }

    static void key(int code) {
        canvas.keyPressed(code);
        run(80);
    }

    static void keys(String digits) {
        for (int i = 0; i < digits.length(); i++) {
            key(digits.charAt(i));
        }
    }

    static Vector commands() throws Exception {
        Method m = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector) m.invoke(canvas);
    }

    // the labels of the soft keys on the canvas
    static String softKeys() throws Exception {
        Vector commands = commands();
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < commands.size(); i++) {
            labels.append(labels.length() == 0 ? "" : "|").append(((Command) commands.elementAt(i)).getLabel());
        }
        return labels.toString();
    }

    static void soft(String label) throws Exception {
        Vector commands = commands();
        for (int i = 0; i < commands.size(); i++) {
            if (((Command) commands.elementAt(i)).getLabel().equals(label)) {
                canvas.commandAction((Command) commands.elementAt(i), canvas);
                run(80);
                return;
            }
        }
        throw new AssertionError("no soft key " + label + " in " + softKeys());
    }

    static Menu menu() {
        return GameScreen.menus[GameScreen.currentMenu];
    }

    static final int FIRE = Canvas.KEY_NUM5;
}
