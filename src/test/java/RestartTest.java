/*
 * Checks what the file record store keeps across restarts of the MIDlet. `startOnDay` shifts the
 * default time zone by whole days, so the local date moves on without touching the clock, and
 * starts the MIDlet on the file store. The test runs in order: a first start choosing German and
 * playing the daily test, a restart the same day, then a restart the next day with a JAD that
 * lacks the records board line. `quit` and `toPlayMenu` take each run from its results to the
 * exit. The private `ranking` table is read by reflection to compare stored results.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;

// The record store under user.home outlasts the MIDlet: the game is quit and started again, on later days too.
public class RestartTest {

    static void quit() throws Exception {
        // From menu 1, text 7 is pressed first to reach the menu where text 8 is offered.
        if (GameScreen.currentMenu == 1) {
            Phone.soft(Platform.getText(7));
        }
        Phone.soft(Platform.getText(8));
        Phone.soft(Platform.getText(4));
        assertTrue(Phone.game.exitRequested);
    }

    // today's result, the high scores when the day was the best, the graph, the profile
    static void toPlayMenu() {
        // Each round waits 3.5 s and presses FIRE to pass one screen, stopping at menu 1 or after
        // 6 rounds.
        for (int i = 0; i < 6 && GameScreen.currentMenu != 1; i++) {
            Phone.run(3500);
            Phone.key(Phone.FIRE);
        }
    }

    static void startOnDay(int day) throws Exception {
        // Day 1 gives an offset of 86,400,000 ms, so the local date is one day later than on day
        // 0.
        TimeZone.setDefault(new SimpleTimeZone(day * 24 * 3600 * 1000, "day " + day));
        Phone.start("file");
    }

    static int[][] ranking() throws Exception {
        Field field = GameScreen.class.getDeclaredField("ranking");
        field.setAccessible(true);
        return (int[][]) field.get(null);
    }

    @Test
    public void progressResultsAndLanguageSurviveARestartAndANewDayStartsANewTest() throws Exception {
        // Clears the store left under user.home by earlier runs, so this run starts as a first
        // start.
        deleteAll(new File(System.getProperty("user.home"), ".microemulator"));
        startOnDay(0);
        // DOWN then FIRE chooses the second entry of the language list, German.
        Phone.key(Phone.canvas.getKeyCode(javax.microedition.lcdui.Canvas.DOWN));
        Phone.key(Phone.FIRE);
        assertEquals("Ja|Nein", Phone.softKeys());
        Phone.soft("Nein");
        Phone.run(9000);
        Phone.playDailyTest();
        assertEquals(3, GameScreen.countCompleted());
        // Row 14, column 1 holds today's result; after a day passes, the day-0 value is found in
        // row 13.
        int best = ranking()[14][1];
        assertTrue(best > 0);
        toPlayMenu();
        quit();

        startOnDay(0);
        // A stored language skips the list, so the restart opens on the sound question.
        assertEquals("the chosen language, no list: the sound question", 1, GameScreen.screenState);
        assertEquals("Ja|Nein", Phone.softKeys());
        Phone.soft("Nein");
        Phone.run(9000);
        assertEquals("today's test stays done", 3, GameScreen.countCompleted());
        assertEquals(best, ranking()[14][1]);
        Phone.pick(Phone.menu(), 1);
        Field field = HelpScreen.class.getDeclaredField("best");
        field.setAccessible(true);
        assertEquals("the records board keeps the day's best", best, ((int[]) field.get(Phone.game.helpScreen))[0]);
        Phone.soft("Zurück");
        quit();

        // the next day, without the records board: the local high scores
        File jad = File.createTempFile("noboard", ".jad");
        // Drops the "Item-3: on" line and points the property at the copy, so the following start
        // has no records board.
        Files.writeString(jad.toPath(), Files.readString(new File(System.getProperty("brainenergy.jad")).toPath()).replace("Item-3: on\n", ""));
        System.setProperty("brainenergy.jad", jad.getPath());
        startOnDay(1);
        Phone.soft("Nein");
        Phone.run(9000);
        assertEquals("a new day, a new test", 0, GameScreen.countCompleted());
        Phone.playDailyTest();
        assertEquals(3, GameScreen.countCompleted());
        assertTrue("the graph has both days", ranking()[13][1] == best && ranking()[14][1] > 0);
        toPlayMenu();
        Phone.pick(Phone.menu(), 5);
        assertEquals("the high scores", 19, GameScreen.currentMenu);
        Phone.soft("Zurück");
        Phone.pick(Phone.menu(), 6);
        assertEquals("the best results per game", 10, GameScreen.currentMenu);
    }

    static void deleteAll(File file) {
        File[] files = file.listFiles();
        // `listFiles` gives null for a plain file, which ends the recursion; children go first
        // because `File.delete` does not remove a non-empty directory.
        for (int i = 0; files != null && i < files.length; i++) {
            deleteAll(files[i]);
        }
        file.delete();
    }
}
