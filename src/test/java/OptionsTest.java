/*
 * Tests the options menu from the main menu: the sound level set with the joystick, a language
 * switch and back, and resetting progress after a Yes/No question. Both tests share one MIDlet
 * started once, so each first backs out to the main menu. The reset check plays one game first so
 * that there is progress to keep or erase.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class OptionsTest {

    @BeforeClass
    public static void toTheMainMenu() throws Exception {
        Phone.toMainMenu();
    }

    static void joystick(int action) {
        // Sends the key code the canvas maps to the game action, so the test does not depend on
        // the device's key layout.
        Phone.key(Phone.canvas.getKeyCode(action));
    }

    @Test
    public void soundLevelLanguageAndResetWithItsConfirmation() throws Exception {
        // Backs out from wherever the other test left the menus.
        while (GameScreen.currentMenu != 0) {
            Phone.soft("Back");
        }
        Phone.pick(Phone.menu(), 2);
        assertEquals(6, GameScreen.currentMenu);
        assertEquals("sound off since the first start", 0, GameScreen.soundLevel);
        // Right, right, left from 0 leaves the level at 1.
        joystick(Canvas.RIGHT);
        joystick(Canvas.RIGHT);
        joystick(Canvas.LEFT);
        assertEquals(1, GameScreen.soundLevel);

        // the language list, then the menus and soft keys in German
        Phone.pick(Phone.menu(), 2);
        assertEquals(0, GameScreen.screenState);
        assertEquals("Select|Back", Phone.softKeys());
        // Down then FIRE chooses the second language, after which the labels are German.
        joystick(Canvas.DOWN);
        joystick(Canvas.FIRE);
        assertEquals(3, GameScreen.screenState);
        assertEquals(6, GameScreen.currentMenu);
        assertEquals("Wählen|Zurück", Phone.softKeys());
        assertEquals("Optionen", Platform.getText(25));
        Phone.pick(Phone.menu(), 2);
        // FIRE without moving chooses the highlighted entry, which brings back the English labels.
        joystick(Canvas.FIRE);
        assertEquals("Select|Back", Phone.softKeys());

        // reset progress: No keeps today's game, Yes erases it
        Phone.soft("Back");
        // Picks items 0, 0 and 1, then plays that game, so one game counts as completed.
        Phone.pick(Phone.menu(), 0);
        Phone.pick(Phone.menu(), 0);
        Phone.pick(Phone.menu(), 1);
        Phone.play();
        assertEquals(1, GameScreen.countCompleted());
        Phone.key(Phone.FIRE);
        Phone.soft("Menu");
        Phone.pick(Phone.menu(), 2);
        // Item 3 of options opens the reset question, menu 9.
        Phone.pick(Phone.menu(), 3);
        assertEquals(9, GameScreen.currentMenu);
        assertEquals("Yes|No", Phone.softKeys());
        Phone.soft("No");
        assertEquals(1, GameScreen.countCompleted());
        Phone.pick(Phone.menu(), 3);
        Phone.soft("Yes");
        assertEquals(6, GameScreen.currentMenu);
        assertEquals(0, GameScreen.countCompleted());
    }

    @Test
    public void helpAboutAndBack() throws Exception {
        while (GameScreen.currentMenu != 0) {
            Phone.soft("Back");
        }
        Phone.pick(Phone.menu(), 5);
        assertEquals("help", 7, GameScreen.currentMenu);
        Phone.soft("Back");
        Phone.pick(Phone.menu(), 6);
        assertEquals("about", 8, GameScreen.currentMenu);
        Phone.soft("Back");
        assertEquals(0, GameScreen.currentMenu);
    }
}
