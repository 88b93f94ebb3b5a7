import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

// The phone a test holds: starts the real MIDlet headless from the built JAD, stops its loop
// and steps the game by hand, so that time passes as fast as the test asks.
final class Phone {

    static DisplayHelper canvas;
    static GameScreen game;

    static void start() throws Exception {
        start("memory");
    }

    // with "file" the record store lies under user.home and outlasts the MIDlet
    static void start(String store) throws Exception {
        // Cleared first, so the wait below sees this start's canvas and not one left by an earlier
        // start.
        DisplayHelper.canvas = null;
        // The system class loader gives the MIDlet the test's own classes, so statics such as
        // GameScreen.currentMenu are the ones the test reads.
        Headless.main(new String[]{"--usesystemclassloader", "--rms", store, "--propertiesjad", System.getProperty("brainenergy.jad"), "BrainEnergy"});
        // Waits up to 500 × 10 ms = 5 s for the MIDlet to create its canvas.
        for (int i = 0; i < 500 && DisplayHelper.canvas == null; i++) {
            Thread.sleep(10);
        }
        canvas = DisplayHelper.canvas;
        game = (GameScreen) canvas;
        // Stops the game's own loop. From here game time passes only through step(), and the short
        // sleep lets that loop finish.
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

    // lets ms of game time pass
    static void run(int ms) {
        // Steps of 40 ms, so ms is rounded up to a multiple of 40: run(1000) is 25 steps and
        // run(80) is 2. Stepping stops once the game asks to exit.
        for (int t = 0; t < ms && !canvas.exitRequested; t += 40) {
            canvas.step(40);
        }
    }

    // the colours on the phone's screen in a rectangle of the canvas (the canvas lies 22 pixels down the display)
    static int[] pixels(int x, int y, int width, int height) {
        int[] pixels = new int[width * height];
        ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage().getRGB(pixels, 0, width, x, y + 22, width, height);
        return pixels;
    }

    static void key(int code) {
        canvas.keyPressed(code);
        // 80 ms after each key lets the game act on it before the test looks.
        run(80);
    }

    static void keys(String digits) {
        for (int i = 0; i < digits.length(); i++) {
            // MIDP's digit key codes equal the characters '0' to '9', so each digit is sent as its
            // own code.
            key(digits.charAt(i));
        }
    }

    static Vector commands() throws Exception {
        // getCommands is not public on Displayable, so the soft keys are read by reflection.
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

    // moves the highlight of the current menu down to the item and chooses it
    static void pick(Menu menu, int item) {
        // At most 20 presses. If the highlight cannot reach the item, FIRE still chooses whatever
        // is highlighted.
        for (int i = 0; i < 20 && menu.selected != item; i++) {
            key(canvas.getKeyCode(Canvas.DOWN));
        }
        key(canvas.getKeyCode(Canvas.FIRE));
    }

    // waits for the current game's next question
    static TypingScreen question() {
        TypingScreen screen = game.currentScreen;
        // A question is ready when the state is 11 and nothing is typed. This waits up to 400 × 40
        // ms = 16 s.
        for (int i = 0; i < 400 && (screen.screenState != 11 || !screen.typedText.equals("")); i++) {
            run(40);
        }
        return screen;
    }

    // types the right answer of the next question (for the walking games, the way there)
    static TypingScreen answer() {
        TypingScreen screen = question();
        run(2200);
        // Setting the source text to the target makes typing it the right answer.
        screen.setSourceText(screen.targetText);
        keys(screen.sourceText);
        run(400);
        return screen;
    }

    // plays the current game from its intro to its end: the demo stopped if one starts, two right answers
    static void play() throws Exception {
        TypingScreen screen = game.currentScreen;
        run(1000);
        key(FIRE);
        if (screen.autoPlay) {
            run(1000);
            soft(Platform.getText(160));
            run(1000);
            key(FIRE);
        }
        answer();
        answer();
        run(60000);
        question();
        soft(Platform.getText(162));
        run(2000);
        key(FIRE);
        run(1000);
    }

    // from the main menu: Play, Daily test, Start test, the day's games in a row
    static void playDailyTest() throws Exception {
        pick(menu(), 0);
        pick(menu(), 0);
        pick(menu(), 0);
        while (GameScreen.screenState == 6) {
            play();
        }
    }

    /**
     * FIRE is the 5 key, not the joystick's fire action.
     */
    static final int FIRE = Canvas.KEY_NUM5;
}
