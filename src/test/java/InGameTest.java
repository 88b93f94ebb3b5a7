/*
 * Tests the pause menu, Skip, the quit question, a hidden canvas and the edit-mode key sequence
 * inside a running game. Before each test, toIntro and toRunningGame open the first game of the
 * practice list and wait for its first question. After each test, leaveTheGame backs out through
 * the soft keys to the main menu. The static screen is shared by the three methods and reassigned
 * by toIntro.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.IntSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// In a running game: the pause menu (Continue, Restart, Demo, Menu), Skip, the quit question,
// a call that hides the game, and the key sequence that turns on the edit mode.
public class InGameTest {

    static TypingScreen screen;

    static void soft(int text) throws Exception {
        Phone.soft(Platform.getText(text));
    }

    /**
     * Joins the menu's private texts array with newlines, and drops "\nnull" so that null entries,
     * which String.join writes as "null", vanish from the result.
     */
    static String text(Menu menu) throws Exception {
        Field texts = Menu.class.getDeclaredField("texts");
        texts.setAccessible(true);
        return String.join("\n", (String[]) texts.get(menu)).replace("\nnull", "");
    }

    // from the main menu to the intro of the first game of the practice list, its demo seen
    static TypingScreen toIntro() {
        // Walks main menu picks 0, 1, 0, 0 down to the first game of the practice list.
        for (int item : new int[]{0, 1, 0, 0}) {
            Phone.pick(Phone.menu(), item);
        }
        // Marking slot 0 unlocked skips the demo, so the intro (state 1) shows after one second.
        Phone.game.unlocked[0] = true;
        Phone.run(1000);
        assertEquals(1, Phone.game.currentScreen.screenState);
        return Phone.game.currentScreen;
    }

    @Before
    public void toRunningGame() throws Exception {
        // The canvas is null only before the phone first starts; later tests begin at the main
        // menu that the previous teardown asserted.
        if (Phone.canvas == null) {
            Phone.toMainMenu();
        }
        screen = toIntro();
        Phone.key(Phone.FIRE);
        // Waits 3.4 seconds of game time for the first question (state 11), when Pause and Skip
        // are the soft keys.
        Phone.run(3400);
        assertEquals(11, Phone.question().screenState);
        assertEquals(Platform.getText(11) + "|" + Platform.getText(162), Phone.softKeys());
    }

    @After
    public void leaveTheGame() throws Exception {
        Phone.run(200);
        // Makes at most three presses while still in the game: Pause (text 11) if shown, text 4 on
        // the quit question (state 18), otherwise Menu (text 50). From a running question this is
        // Pause, Menu, then text 4.
        for (int i = 0; i < 3 && GameScreen.screenState == 6; i++) {
            soft(Phone.softKeys().startsWith(Platform.getText(11)) ? 11 : screen.screenState == 18 ? 4 : 50);
        }
        assertEquals(0, GameScreen.currentMenu);
    }

    @Test
    public void pauseStopsTheClockContinueGoesOnWithANewQuestionAndACallPausesToo() throws Exception {
        soft(11);
        assertEquals(5, screen.screenState);
        assertEquals(Platform.getText(3) + "|" + Platform.getText(50), Phone.softKeys());
        assertEquals(String.join("\n", Platform.getText(49), Platform.getText(81), Platform.getText(158), Platform.getText(132)), text(screen.optionMenu));
        // Energy is sampled before five seconds in the pause and must be unchanged afterwards.
        int energy = screen.energy;
        Phone.run(5000);
        assertEquals("no time passes in the pause", energy, screen.energy);
        Phone.pick(screen.optionMenu, 0);
        assertEquals(11, Phone.question().screenState);
        assertEquals("the question left counts as passed", 1, screen.attemptCount);
        Phone.run(1000);
        assertTrue(screen.energy < energy);
        // hideNotify is the call that hides the canvas; after one frame the game must be paused.
        Phone.canvas.hideNotify();
        Phone.run(40);
        assertEquals("a call hides the game: paused", 5, screen.screenState);
    }

    @Test
    public void pauseInTheFlashAfterAnAnswerCountsItOnce() throws Exception {
        // Answering puts the screen in state 9, and the pause is opened during that state.
        Phone.answer();
        assertEquals(9, screen.screenState);
        soft(11);
        Phone.pick(screen.optionMenu, 0);
        Phone.question();
        assertEquals(1, screen.attemptCount);
        assertEquals(1, screen.correctCount);
    }

    @Test
    public void skipPassesTheQuestion() throws Exception {
        soft(162);
        assertEquals(1, screen.attemptCount);
        assertEquals(0, screen.correctCount);
        assertEquals(11, Phone.question().screenState);
    }

    @Test
    public void menuLeavesAGameAfterAskingAndTheIntroAtOnce() throws Exception {
        soft(11);
        soft(50);
        assertEquals(18, screen.screenState);
        assertEquals(Platform.getText(227), text(screen.messageBox));
        assertEquals(Platform.getText(4) + "|" + Platform.getText(9), Phone.softKeys());
        soft(9);
        assertEquals("No: back to the pause menu", 5, screen.screenState);
        soft(50);
        soft(4);
        assertNull(Phone.game.currentScreen);
        assertEquals(0, GameScreen.currentMenu);
        // Reopens the intro to check that Menu leaves it at once, with no quit question.
        screen = toIntro();
        soft(50);
        assertEquals("nothing to lose on the intro", 0, GameScreen.currentMenu);
    }

    @Test
    public void theKeySequenceInThePauseMenuTurnsOnTheEditModeWithARedFrame() throws Exception {
        // Counts top-row pixels whose top four bits per channel read full red with no green or
        // blue. The mask 0xF0F0F0 must give 0xF00000.
        IntSupplier redOnTheTopRow = () -> (int) Arrays.stream(Phone.pixels(0, 0, Phone.canvas.getWidth(), 1)).filter(p -> (p & 0xF0F0F0) == 0xF00000).count();
        soft(11);
        assertEquals(0, redOnTheTopRow.getAsInt());
        Phone.keys("63436487");
        assertTrue(GameScreen.editMode);
        Phone.run(200);
        assertEquals("a red frame", Phone.canvas.getWidth(), redOnTheTopRow.getAsInt());
    }

    @Test
    public void restartStartsTheGameAnew() throws Exception {
        Phone.answer();
        assertEquals(1, screen.correctCount);
        soft(11);
        Phone.pick(screen.optionMenu, 1);
        Phone.run(1000);
        assertEquals("the intro again", 1, screen.screenState);
        // Restart clears both correct and attempt counts and refills energy to maxEnergy.
        assertEquals(0, screen.correctCount + screen.attemptCount);
        assertEquals(TypingScreen.maxEnergy, screen.energy);
    }

    @Test
    public void demoPlaysTheGameByItselfUntilStopped() throws Exception {
        soft(11);
        Phone.pick(screen.optionMenu, 2);
        Phone.run(1000);
        assertTrue(screen.autoPlay);
        // During the demo the only soft key is text 160, which stops it.
        assertEquals(Platform.getText(160), Phone.softKeys());
        Phone.run(4000);
        assertTrue("the demo answers by itself", screen.correctCount > 0);
        soft(160);
        Phone.run(1000);
        assertFalse(screen.autoPlay);
        assertEquals(1, screen.screenState);
    }
}
