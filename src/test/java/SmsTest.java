/*
 * Drives "Tell a friend" from the main menu to the phone's own `Form` and checks what
 * `Connection.send` writes to the log file named by "brainenergy.sms.log". `toTheForm` opens the
 * prompt and presses OK; `form` waits until MicroEmulator shows the form and checks its items.
 * `type` fills in the number and calls the form's listener as the phone would, then checks that
 * the canvas is back. `state` reads `SmsScreen`'s private static state. Each test counts the log
 * lines before it acts, so the checks hold in either order as the file grows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

// "Tell a friend": the main menu's SMS, typed into the phone's form and sent through the stand-in network.
public class SmsTest {

    static File log;

    @BeforeClass
    public static void toTheMainMenu() throws Exception {
        // The temp file is empty at first, and each send appends one line to it.
        log = File.createTempFile("sms", ".log");
        log.deleteOnExit();
        System.setProperty("brainenergy.sms.log", log.getPath());
        Phone.toMainMenu();
    }

    // from the main menu's "Tell a friend", OK on the prompt, to the phone's form with the number field and the message
    static Form toTheForm() throws Exception {
        Phone.pick(Phone.menu(), 4);
        // Item 4 of the main menu opens screen state 8, a prompt with two soft keys.
        assertEquals(8, GameScreen.screenState);
        assertEquals(Platform.getText(2) + "|" + Platform.getText(7), Phone.softKeys());
        Phone.soft(Platform.getText(2));
        return form();
    }

    // the display changes on MicroEmulator's event thread: waits for it to take the last change
    static Displayable shown() throws Exception {
        // `midlet` is the MIDlet whose display holds the game's canvas.
        Display display = Display.getDisplay(DisplayHelper.midlet);
        Object done = new Object();
        // The lock is held from before `callSerially` until `wait` releases it, so the runnable
        // cannot notify before the wait begins; the wait gives up after 2 s.
        synchronized (done) {
            // The runnable runs after the display events already queued, so `getCurrent` then
            // reflects the last change.
            display.callSerially(() -> {
                synchronized (done) {
                    done.notify();
                }
            });
            done.wait(2000);
        }
        return display.getCurrent();
    }

    static Form form() throws Exception {
        // Gives the game time to switch the display to the form.
        Phone.run(200);
        Displayable current = shown();
        assertTrue("the phone's form, not the canvas: " + current, current instanceof Form);
        Form form = (Form) current;
        assertEquals(Platform.getText(175), ((TextField) form.get(0)).getLabel());
        // Item 1 shows text 214, the same text the log line carries as the message.
        assertEquals(Platform.getText(214), ((StringItem) form.get(1)).getText());
        return form;
    }

    // types the number into the form's field and fires the form's command with the label, as the phone does
    static void type(Form form, String number, String label) throws Exception {
        ((TextField) form.get(0)).setString(number);
        // `getCommands` and `getCommandListener` are not public in `Displayable`, so both are
        // called by reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(form)) {
            if (((Command) c).getLabel().equals(label)) {
                ((CommandListener) listener.invoke(form)).commandAction((Command) c, form);
                // After either command the game must show its canvas again.
                assertSame("the canvas is back", Phone.canvas, shown());
                Phone.run(400);
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    static int state() throws Exception {
        Field state = SmsScreen.class.getDeclaredField("state");
        state.setAccessible(true);
        return state.getInt(null);
    }

    @Test
    public void aTypedNumberGetsTheMessageAndOkReturnsToTheMainMenu() throws Exception {
        // Counting first keeps the check valid whatever earlier tests appended.
        int before = Files.readAllLines(log.toPath()).size();
        type(toTheForm(), "5551234", Platform.getText(171));
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(before + 1, lines.size());
        assertEquals("SMS to sms://5551234: " + Platform.getText(214), lines.get(before));
        assertEquals("sent", 3, state());
        assertEquals(8, GameScreen.screenState);
        assertEquals(Platform.getText(2), Phone.softKeys());
        Phone.soft(Platform.getText(2));
        assertEquals(3, GameScreen.screenState);
        assertEquals(0, GameScreen.currentMenu);
    }

    @Test
    public void anEmptyNumberSendsNothingAndAsksForOne() throws Exception {
        int before = Files.readAllLines(log.toPath()).size();
        Form form = toTheForm();
        type(form, "", Platform.getText(171));
        // An empty number under command 171 sends nothing and sets state 5; OK then reopens the
        // form.
        assertEquals("enter a number", 5, state());
        assertEquals(before, Files.readAllLines(log.toPath()).size());
        Phone.soft(Platform.getText(2));
        form = form();
        // Command 170 with an empty field returns to the main menu without sending.
        type(form, "", Platform.getText(170));
        assertEquals(3, GameScreen.screenState);
        assertEquals(0, GameScreen.currentMenu);
    }
}
