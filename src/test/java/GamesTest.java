/*
 * Plays each of the twelve games from the practice list, after a one-time setup that turns on the
 * edit mode through the pause-menu key sequence. Game ids are mapped to list slots by a linear
 * search of GameScreen.slotOrder. The helpers start a game, give a wrong answer, and run the
 * energy out to the summary. finish ends back on the list (menu 11), so every test leaves the list
 * ready for the next pick. The tests check each screen's class, its demo, answer counts, scores
 * and painted pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

// Each of the twelve games, from the practice list: its demo, a right and a wrong answer, the game's end.
public class GamesTest {

    /**
     * Walks from the main menu to the practice list, opens the first game to reach its pause menu,
     * and then leaves through soft keys 50 and 4 to walk back to the list.
     */
    @BeforeClass
    public static void toTheGameListInEditMode() throws Exception {
        Phone.toMainMenu();
        Phone.pick(Phone.menu(), 0);
        Phone.pick(Phone.menu(), 1);
        Phone.pick(Phone.menu(), 0);
        assertEquals(11, GameScreen.currentMenu);
        // the key sequence typed in a game's pause menu opens every game
        Phone.pick(Phone.menu(), 0);
        // Setting the slot as unlocked skips the first-time demo, which the main test forces by
        // clearing the same flag.
        Phone.game.unlocked[0] = true;
        Phone.run(1000);
        Phone.key(Phone.FIRE);
        Phone.run(4000);
        Phone.soft(Platform.getText(11));
        Phone.keys("63436487");
        assertTrue(GameScreen.editMode);
        Phone.soft(Platform.getText(50));
        Phone.soft(Platform.getText(4));
        Phone.pick(Phone.menu(), 0);
        Phone.pick(Phone.menu(), 1);
        Phone.pick(Phone.menu(), 0);
    }

    /**
     * Finds the slot whose slotOrder entry equals gameId, with no bound, so an id absent from
     * slotOrder runs off the array. Unlocking the slot skips the demo. The red pixel check relies
     * on the edit mode set up in the class setup, and the fire key leaves the intro. Callers cast
     * the returned screen to its concrete class.
     */
    static TypingScreen start(int gameId) {
        int slot = 0;
        while (GameScreen.slotOrder[slot] != gameId) {
            slot++;
        }
        Phone.game.unlocked[slot] = true;
        Phone.pick(Phone.menu(), slot);
        Phone.run(1000);
        assertEquals("the edit mode's red frame around the intro", 0xFF0000, Phone.pixels(0, 0, 1, 1)[0] & 0xFFFFFF);
        Phone.key(Phone.FIRE);
        return Phone.game.currentScreen;
    }

    // a wrong key for a typed answer, the Skip key for the walking games
    static void answerWrong(TypingScreen screen) throws Exception {
        Phone.question();
        Phone.run(2200);
        int attempts = screen.attemptCount;
        // Tries at most nine keys, stopping once attemptCount changes. A key equal to the first
        // character of targetText is skipped, so the pressed key cannot be right. For example,
        // with target "4" the first try presses '2' and counts as a wrong attempt. The maze and
        // word-search screens press Skip instead on each try.
        for (int i = 0; i < 9 && screen.attemptCount == attempts; i++) {
            char key = "246813579".charAt(i);
            if (screen instanceof MazeScreen || screen instanceof MazeScreen2 || screen instanceof WordSearchScreen) {
                Phone.soft(Platform.getText(162));
            } else if (key != screen.targetText.charAt(0)) {
                Phone.key(key);
            }
        }
        assertFalse(screen.lastWasCorrect);
    }

    // lets the energy run out; the game ends at the next question, so the last one is skipped
    static void finish(TypingScreen screen) throws Exception {
        // Sixty seconds of game time drains the energy, and Skip then moves on to the next
        // question.
        Phone.run(60000);
        Phone.soft(Platform.getText(162));
        // Polls for up to 400 seconds of game time for the summary state 3.
        for (int i = 0; i < 400 && screen.screenState != 3; i++) {
            Phone.run(1000);
        }
        assertEquals("the game over summary", 3, screen.screenState);
        assertTrue("a result on the graph's scale", screen.score >= 0 && screen.score <= 12000);
        Phone.key(Phone.FIRE);
        // a new best result flashes for three seconds first
        Phone.run(3500);
        Phone.key(Phone.FIRE);
        assertEquals(11, GameScreen.currentMenu);
    }

    @Test
    public void everyGamePlaysARightAndAWrongAnswerThroughItsOwnScreen() throws Exception {
        // Indexed by game id; ModeScreen appears twice, at ids 7 and 10.
        Class[] screens = {CardScreen.class, MazeScreen2.class, ListScreen.class, PatternScreen.class, MazeScreen.class, DigitGuessScreen.class,
            MemoryGridScreen.class, ModeScreen.class, BonusScreen.class, WordSearchScreen.class, ModeScreen.class, TileScreen.class};
        for (int id = 0; id < 12; id++) {
            int slot = 0;
            while (GameScreen.slotOrder[slot] != id) {
                slot++;
            }
            // A cleared unlocked flag makes the game play its demo first.
            Phone.game.unlocked[slot] = false;
            Phone.pick(Phone.menu(), slot);
            Phone.run(1000);
            TypingScreen screen = Phone.game.currentScreen;
            assertEquals(screens[id], screen.getClass());
            Phone.key(Phone.FIRE);
            assertTrue("game " + id + ": the first time plays a demo", screen.autoPlay);
            // Waits up to 400 seconds for the demo to clear autoPlay, then one more second for the
            // intro to return.
            for (int i = 0; i < 400 && screen.autoPlay; i++) {
                Phone.run(1000);
            }
            Phone.run(1000);
            assertEquals("game " + id + ": the demo ended by itself, the intro again", 1, screen.screenState);
            Phone.key(Phone.FIRE);
            if (id == 1) {
                Phone.question();
                Phone.run(40);
                // the player stands on image 65567, a flat 0x404040
                int[] board = Phone.pixels(screen.boardX, screen.boardY, screen.boardWidth, screen.boardHeight);
                // Counts the board pixels that match 0x404040 exactly, ignoring alpha.
                int marked = 0;
                for (int i = 0; i < board.length; i++) {
                    marked += (board[i] & 0xFFFFFF) == 0x404040 ? 1 : 0;
                }
                assertTrue("game 1: the player's cell is painted", marked > 0);
            }

            Phone.answer();
            assertTrue("game " + id, screen.lastWasCorrect);
            assertEquals(1, screen.correctCount);
            int score = screen.score;
            assertTrue(score > 0);
            answerWrong(screen);
            assertEquals(1, screen.correctCount);
            // A wrong answer must not raise the score and must leave correctCount at 1.
            assertTrue(screen.score <= score);
            finish(screen);
        }
    }

    @Test
    public void theCardsAndTheListAddUpToTheAnswer() throws Exception {
        CardScreen cards = (CardScreen) start(0);
        Phone.answer();
        int sum = 0;
        // Adds up only the first cardCount cards, because the target is compared with that sum as
        // a decimal string.
        for (int i = 0; i < cards.cardCount; i++) {
            sum += cards.cards[i];
        }
        assertEquals("" + sum, cards.targetText);
        assertTrue(cards.lastWasCorrect);
        finish(cards);

        ListScreen list = (ListScreen) start(2);
        Phone.answer();
        sum = 0;
        for (int i = 0; i < list.count; i++) {
            sum += list.numbers[i];
        }
        assertEquals("" + sum, list.targetText);
        assertTrue(list.lastWasCorrect);
        finish(list);
    }

    @Test
    public void theDigitSequenceScoresEveryRound() throws Exception {
        TypingScreen screen = start(5);
        int points = 0;
        // Accumulates pointsPerAnswer as read after each of four right answers; the score must be
        // at least that total.
        for (int round = 0; round < 4; round++) {
            Phone.answer();
            points += screen.pointsPerAnswer;
        }
        assertEquals(4, screen.correctCount);
        assertTrue(screen.score >= points);
        finish(screen);
    }

    // the board's inside while the player types: shapes in mode 1 (game 7), none in mode 0 (game 10)
    static int colouredPixels() {
        TypingScreen screen = Phone.question();
        Phone.run(40);
        // Samples the top half of the board, inset 4 pixels on each side, and counts every pixel
        // that is not black.
        int[] pixels = Phone.pixels(screen.boardX + 4, screen.boardY + 4, screen.boardWidth - 8, screen.boardHeight / 2);
        int count = 0;
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xFFFFFF) != 0) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void countingShowsTheShapesOnlyInMode1WhileThePlayerTypes() throws Exception {
        TypingScreen screen = start(7);
        assertTrue(colouredPixels() > 0);
        // the questions after 18 right answers still have one of four counts
        String late = "";
        boolean differ = false;
        // Gives at most 40 answers and stops at 30 correct. late holds the previous target only
        // once correctCount is past 18, and differ records whether two such successive targets
        // were different.
        for (int i = 0; i < 40 && screen.correctCount < 30; i++) {
            Phone.answer();
            differ |= screen.correctCount > 18 && late.length() > 0 && !late.equals(screen.targetText);
            late = screen.correctCount > 18 ? screen.targetText : late;
        }
        assertTrue(differ);
        finish(screen);

        screen = start(10);
        assertEquals(0, colouredPixels());
        Phone.answer();
        assertTrue(screen.lastWasCorrect);
        finish(screen);
    }

    @Test
    public void aRedArrowAsksForTheOppositeDirection() throws Exception {
        BonusScreen arrows = (BonusScreen) start(8);
        Phone.question();
        for (int i = 0; i < 40 && !arrows.red; i++) {
            Phone.answer();
            Phone.question();
        }
        assertTrue(arrows.red);
        // Maps direction 0 to 3 onto keys 2, 4, 6 and 8, and expects the target 10 - key, the
        // opposite key on the keypad. For example, direction 1 gives key 4 and target "6".
        int key = 2 * (arrows.direction + 1);
        assertEquals("" + (10 - key), arrows.targetText);
        int correct = arrows.correctCount;
        Phone.run(200);
        // Presses the opposite of key, which matches targetText; for key 4 that is KEY_NUM6.
        Phone.key(key == 2 ? Canvas.KEY_NUM8 : key == 8 ? Canvas.KEY_NUM2 : key == 4 ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4);
        assertEquals(correct + 1, arrows.correctCount);
        finish(arrows);
    }
}
