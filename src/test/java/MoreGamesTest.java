/*
 * Writes a copy of the descriptor whose Setting-5 line is replaced, points the system property at
 * the copy, and queues every message the emulator's host reports. Then it walks the links screen
 * from the main menu. current() reads MainMenu's private static index by reflection, and request()
 * waits for an open-link message.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

// "More games": the descriptor's two links, the second left empty, from the main menu.
public class MoreGamesTest {

    // what the game asked the phone to open: MicroEmulator's headless host reports it as a message
    static final BlockingQueue<String> requests = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void toTheMainMenuWithAnEmptySecondLink() throws Exception {
        // The copy lands beside the built descriptor and is deleted on exit. The multiline regex
        // replaces the whole line starting "Setting-5: ". The property and listener are set before
        // the phone is started.
        File built = new File(System.getProperty("brainenergy.jad"));
        File jad = File.createTempFile("MoreGames", ".jad", built.getParentFile());
        jad.deleteOnExit();
        String text = Files.readString(built.toPath()).replaceAll("(?m)^Setting-5: .*$", "Setting-5: http://localhost:8080/games?id=1!.!");
        Files.writeString(jad.toPath(), text);
        System.setProperty("brainenergy.jad", jad.getPath());
        Message.addListener((level, title, message, error) -> requests.add(message));
        Phone.toMainMenu();
    }

    static int current() throws Exception {
        Field current = MainMenu.class.getDeclaredField("current");
        current.setAccessible(true);
        // getInt(null) works because the field is static.
        return current.getInt(null);
    }

    /**
     * Runs 200 ms of game time, then waits up to ms for a message; the result is null if none
     * arrives.
     */
    static String request(int ms) throws Exception {
        Phone.run(200);
        return requests.poll(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void theLinksSwitchGoOpensTheFirstTheEmptyOneIsNotAvailableAndMenuReturns() throws Exception {
        // Drops any messages queued before this test.
        requests.clear();
        Phone.pick(Phone.menu(), 3);
        assertEquals(10, GameScreen.screenState);
        assertEquals("the first link", 1, current());
        String go = Platform.getText(238) + "|" + Platform.getText(50);
        assertEquals(go, Phone.softKeys());

        // Arrow keys are sent as the canvas's key codes for its RIGHT and LEFT game actions.
        Phone.key(Phone.canvas.getKeyCode(Canvas.RIGHT));
        assertEquals("the second link", 2, current());
        Phone.key(Phone.canvas.getKeyCode(Canvas.LEFT));
        assertEquals(1, current());
        Phone.key(Phone.canvas.getKeyCode(Canvas.LEFT));
        assertEquals("left wraps round", 2, current());
        assertEquals(go, Phone.softKeys());

        Phone.soft(Platform.getText(238));
        // Going on the empty link shows state 3 with only text 2, which returns to link 2.
        assertEquals("not available", 3, current());
        assertEquals(Platform.getText(2), Phone.softKeys());
        assertNull("nothing to open", request(500));
        Phone.soft(Platform.getText(2));
        assertEquals("back to the empty link", 2, current());

        Phone.key(Phone.canvas.getKeyCode(Canvas.RIGHT));
        assertEquals(1, current());
        Phone.soft(Platform.getText(238));
        // The configured link is reported with further query parameters appended.
        assertEquals("MIDlet requests that the device handle the following URL: http://localhost:8080/games?id=1&aid=1002&car=1001&lng=en", request(2000));
        // The emulator opens nothing, so the links screen stays and exitRequested remains false.
        assertEquals("the phone opened nothing: the game stays", 10, GameScreen.screenState);
        assertFalse(Phone.game.exitRequested);

        Phone.soft(Platform.getText(50));
        // Menu returns to the main menu, whose soft keys are Select and Exit.
        assertEquals(3, GameScreen.screenState);
        assertEquals(0, GameScreen.currentMenu);
        assertEquals("Select|Exit", Phone.softKeys());
    }
}
