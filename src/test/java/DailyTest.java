/*
 * Drives the daily test through the emulated phone, first with a single game and then with the
 * remaining games in a row, and checks the screens that follow each run. It ends on the records
 * board, whose private fields are read through helpField.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class DailyTest {

    /**
     * Reads a private field of the game's help screen by reflection. An int array yields its
     * element at index; any other value is unboxed as an Integer and index is ignored, so a field
     * of another type fails with a ClassCastException.
     */
    static int helpField(String name, int index) throws Exception {
        Field field = HelpScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(Phone.game.helpScreen);
        return value instanceof int[] ? ((int[]) value)[index] : (Integer) value;
    }

    @Test
    public void theDaysThreeGamesGiveTodaysEnergyTheGraphTheProfileAndANewGame() throws Exception {
        Phone.toMainMenu();
        Phone.pick(Phone.menu(), 0);
        Phone.pick(Phone.menu(), 0);
        assertEquals("the daily test", 2, GameScreen.currentMenu);
        // one game on its own: today's result rests on one game
        Phone.pick(Phone.menu(), 1);
        assertEquals(6, GameScreen.screenState);
        Phone.play();
        assertEquals(4, GameScreen.currentMenu);
        assertEquals(1, GameScreen.countCompleted());
        assertTrue(Phone.softKeys().startsWith(Platform.getText(2)));
        Phone.key(Phone.FIRE);
        assertEquals("back to the daily test", 2, GameScreen.currentMenu);

        // the rest in a row
        Phone.pick(Phone.menu(), 0);
        // Plays games until the screen state leaves 6, so the game decides how many are played; a
        // state stuck at 6 would keep the test looping.
        while (GameScreen.screenState == 6) {
            Phone.play();
        }
        assertEquals(3, GameScreen.countCompleted());
        assertEquals(4, GameScreen.currentMenu);
        assertTrue("a new game is unlocked after the first day", Phone.game.unlockTimer > 0);
        assertEquals(3, Phone.game.findNextSlot() - 1);
        // Runs 3.5 seconds of game time, while unlockTimer is above zero, before the fire key
        // moves on to the graph.
        Phone.run(3500);
        Phone.key(Phone.FIRE);
        assertEquals("the energy graph", 5, GameScreen.currentMenu);
        Phone.key(Phone.FIRE);
        assertEquals("the brain profile", 16, GameScreen.currentMenu);
        Phone.key(Phone.FIRE);
        assertEquals(1, GameScreen.currentMenu);

        // the records board: the day's best, and the points of the three games
        Phone.soft(Platform.getText(7));
        Phone.pick(Phone.menu(), 1);
        assertEquals(4, GameScreen.screenState);
        assertTrue(helpField("best", 0) > 0);
        // Each of the three games must add at least 50 points, so the total is at least 3 * 50 =
        // 150.
        assertTrue(helpField("points", 0) >= 3 * 50);
        Phone.soft(Platform.getText(7));
        assertEquals(3, GameScreen.screenState);
    }
}
