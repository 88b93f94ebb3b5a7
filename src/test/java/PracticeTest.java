/*
 * Exercises single-player practice through `Phone`, from the game list (menu 11, one player)
 * opened once in `toTheGameList`. The first test, by name order, checks the locked games: grey
 * pixels on screen, a highlight that cycles only through the open slots, and FIRE on a locked item
 * doing nothing. It puts the highlight back on item 0 so that the second test starts the first
 * game. That test plays the game twice through `play` and compares the result menu with
 * `bestThree`. Along the way it checks that the demo runs only the first time and that keys wait
 * while a new best flashes.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Practice: free play for one player, a game from the list: its intro, the first time a demo,
// the countdown, the rounds, the summary, the result with the best three and Retry.
// The tests run in name order: the list first, then a game from it.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PracticeTest {

    @BeforeClass
    public static void toTheGameList() throws Exception {
        Phone.toMainMenu();
        for (int item : new int[]{0, 1, 0}) {
            Phone.pick(Phone.menu(), item);
        }
        assertEquals(11, GameScreen.currentMenu);
        assertEquals(1, Phone.game.playerCount);
    }

    // the texts of a menu's items, one a line
    static String text(Menu menu) throws Exception {
        Field texts = Menu.class.getDeclaredField("texts");
        texts.setAccessible(true);
        return String.join("\n", (String[]) texts.get(menu)).replace("\nnull", "");
    }

    @Test
    public void gameListGreysTheLockedGamesAndDoesNotStartThem() throws Exception {
        Menu list = Phone.menu();
        assertTrue(text(list).contains("4) " + Platform.getText(229) + "\n"));
        // Counts canvas pixels whose RGB, with alpha masked off, is exactly 0x888888; more than
        // 100 means grey text was drawn.
        long grey = Arrays.stream(Phone.pixels(0, 0, Phone.canvas.getWidth(), Phone.canvas.getHeight())).filter(p -> (p & 0xFFFFFF) == 0x888888).count();
        assertTrue("the locked games' lines are grey: " + grey, grey > 100);
        // a new player has slots 0 to 2; the highlight goes round them only
        for (int expected : new int[]{1, 2, 0}) {
            Phone.key(Phone.canvas.getKeyCode(Canvas.DOWN));
            assertEquals(expected, list.selected);
        }
        // `moveTo` places the highlight on locked item 3 directly, since keys cannot reach it.
        list.moveTo(3, 0);
        Phone.key(Phone.FIRE);
        assertEquals("a locked game does not start", 3, GameScreen.screenState);
        assertEquals(11, GameScreen.currentMenu);
        // Leaves the highlight on 0 for the next test, whose `pick(…, 0)` then presses FIRE at
        // once.
        list.moveTo(0, 0);
    }

    // plays the current game through: answers right, lets the energy run out, skips the last question
    static TypingScreen play(int rightAnswers) throws Exception {
        TypingScreen screen = Phone.game.currentScreen;
        // Lets the countdown pass before the first question.
        Phone.run(3400);
        for (int i = 0; i < rightAnswers; i++) {
            Phone.answer();
        }
        assertEquals(rightAnswers, screen.correctCount);
        Phone.run(60000);
        Phone.soft(Platform.getText(162));
        Phone.run(2000);
        assertEquals("the game over summary", 3, screen.screenState);
        // The question reached when the energy ran out, then skipped with text 162, counts as one
        // more attempt: 1 right answer gives 2 attempts.
        assertEquals(rightAnswers + 1, screen.attemptCount);
        Phone.key(Phone.FIRE);
        assertEquals(3, GameScreen.screenState);
        assertEquals("the practice result", 3, GameScreen.currentMenu);
        return screen;
    }

    /**
     * Builds the expected result text: text 34 filled in with the name of the slot first in
     * `slotOrder` and three formatted scores, best first, such as (first, 0, 0) after one round.
     */
    static String bestThree(int... scores) {
        return Platform.formatText(Platform.getText(34), new String[]{Platform.getText(GameScreen.slotTextIds[GameScreen.slotOrder[0]]),
            GameScreen.formatScore(scores[0]), GameScreen.formatScore(scores[1]), GameScreen.formatScore(scores[2])});
    }

    @Test
    public void practiceRoundRunsFromIntroAndDemoToTheResultAndRetry() throws Exception {
        Phone.pick(Phone.menu(), 0);
        assertEquals(6, GameScreen.screenState);
        TypingScreen screen = Phone.game.currentScreen;
        Phone.run(1000);
        assertEquals("the intro", 1, screen.screenState);
        assertEquals("OK|Menu", Phone.softKeys());
        Phone.key(Phone.FIRE);
        assertTrue("the first time a demo", screen.autoPlay);
        assertEquals(11, screen.screenState);
        // During the demo the only soft key is text 160, which ends it.
        assertEquals(Platform.getText(160), Phone.softKeys());
        Phone.run(2000);
        Phone.soft(Platform.getText(160));
        Phone.run(1000);
        assertFalse(screen.autoPlay);
        assertEquals("back at the intro", 1, screen.screenState);
        Phone.key(Phone.FIRE);
        assertEquals("the countdown", 2, screen.screenState);
        int first = play(1).score;
        assertTrue(first > 0);
        // Text 159 is the Retry key, as the next step shows.
        assertEquals("OK|" + Platform.getText(159), Phone.softKeys());
        assertEquals(bestThree(first, 0, 0), text(Phone.menu()));

        Phone.soft(Platform.getText(159));
        assertEquals("Retry starts the game again", 6, GameScreen.screenState);
        screen = Phone.game.currentScreen;
        Phone.run(1000);
        assertEquals(1, screen.screenState);
        Phone.key(Phone.FIRE);
        assertEquals("no demo the second time", 2, screen.screenState);
        int second = play(4).score;
        assertTrue(second > first);
        // Four right answers beat one, so a new best is shown and `bestResultTimer` runs.
        assertTrue("the new best flashes", Phone.game.bestResultTimer > 0);
        Phone.soft(Platform.getText(159));
        // While the flash runs, Retry is ignored and the result screen stays.
        assertEquals("keys wait for the flash", 3, GameScreen.screenState);
        Phone.run(3000);
        // The new score goes first and the old one moves down: (second, first, 0).
        assertEquals(bestThree(second, first, 0), text(Phone.menu()));
        Phone.soft(Platform.getText(159));
        assertEquals(6, GameScreen.screenState);
        // Retry builds a new `TypingScreen` rather than reusing the old one.
        assertNotSame(screen, Phone.game.currentScreen);
    }
}
