/*
 * Plays a full two-player match on one phone through the `Phone` driver, with `GameScreen`'s
 * static state and `Phone.game` shared by every step, so the calls must run in order.
 * `toTwoPlayerList` opens the game list set for two players. `play` takes one player's turn from
 * intro to result and checks that the turn is counted and its score stored. The test chains these:
 * it leaves the list once with no questions asked, plays player 0 then player 1, reads the winner
 * and the tally, and ends the match through its confirmation.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

// A match for two players passing the phone: each plays the same game in turn, the better
// result wins the round, the tally counts the wins; leaving the list mid-match asks first.
public class MultiplayerTest {

    // the texts of a menu's items, one a line
    static String text(Menu menu) throws Exception {
        // `texts` is private in `Menu`, so it is read by reflection.
        Field texts = Menu.class.getDeclaredField("texts");
        texts.setAccessible(true);
        // Unused slots of the array are null, which `String.join` writes as "null"; {"A","B",null}
        // gives "A\nB\nnull" and then "A\nB".
        return String.join("\n", (String[]) texts.get(menu)).replace("\nnull", "");
    }

    static void toTwoPlayerList() {
        // Picks items 0, 1 and 1 in turn, starting from the main menu.
        for (int item : new int[]{0, 1, 1}) {
            Phone.pick(Phone.menu(), item);
        }
        assertEquals(11, GameScreen.currentMenu);
        assertEquals(2, Phone.game.playerCount);
    }

    // one player's game of the first game on the list: its intro names the player; right answers
    // or a wrong one, then the energy runs out and the last question is skipped
    static void play(int player, int rightAnswers) throws Exception {
        TypingScreen screen = Phone.game.currentScreen;
        Phone.run(1000);
        assertEquals(1, screen.screenState);
        // The expected "\\n" is a backslash and an n, not a line break, so the message box text
        // keeps that escape as written.
        assertTrue(text(screen.messageBox).startsWith(Platform.getText(94 + player) + "\\n"));
        Phone.key(Phone.FIRE);
        // A demo may or may not start here, so both cases are handled; text 160 is the soft key
        // `Phone.play` also uses to leave it.
        if (screen.autoPlay) {
            Phone.soft(Platform.getText(160));
            Phone.run(1000);
            Phone.key(Phone.FIRE);
        }
        assertEquals("the countdown", 2, screen.screenState);
        Phone.run(3400);
        for (int i = 0; i < rightAnswers; i++) {
            Phone.answer();
        }
        // With no right answers one wrong key is pressed: '8' when the target starts with '9',
        // otherwise '9', so the attempt is always wrong.
        if (rightAnswers == 0) {
            Phone.question();
            Phone.run(200);
            Phone.key(screen.targetText.charAt(0) == '9' ? '8' : '9');
        }
        assertEquals(rightAnswers, screen.correctCount);
        // 0 right answers still leaves 1 attempt (the wrong key), while 2 right answers give 2.
        assertEquals(Math.max(1, rightAnswers), screen.attemptCount);
        Phone.run(60000);
        Phone.soft(Platform.getText(162));
        Phone.run(2000);
        assertEquals("the game over summary", 3, screen.screenState);
        Phone.key(Phone.FIRE);
        assertEquals(3, GameScreen.screenState);
        assertEquals("the round's result", 13, GameScreen.currentMenu);
        // `playersDone` counts finished turns: 1 after player 0, 2 after player 1.
        assertEquals(player + 1, Phone.game.playersDone);
        // Column 0 of a player's row holds the score of that player's last turn.
        assertEquals(screen.score, Phone.game.scoreTable[player][0]);
    }

    @Test
    public void twoPlayersPlayInTurnTheBetterWinsAndEndingTheMatchAsksFirst() throws Exception {
        Phone.toMainMenu();
        toTwoPlayerList();
        // Before any game is played, text 50 goes straight to the main menu; compare the question
        // asked once the match has begun.
        Phone.soft(Platform.getText(50));
        assertEquals("before the first game the list leaves without asking", 0, GameScreen.currentMenu);
        toTwoPlayerList();

        Phone.pick(Phone.menu(), 0);
        play(0, 0);
        assertTrue(text(Phone.menu()).startsWith(Platform.getText(107) + "\n"));
        // Player 0's line is the name (text 94), text 251 and the formatted score, here 0.
        assertTrue(text(Phone.menu()).contains(Platform.getText(94) + Platform.getText(251) + " " + GameScreen.formatScore(0)));
        Phone.soft(Platform.getText(2));
        assertEquals("OK: the next player's game", 6, GameScreen.screenState);
        play(1, 2);
        assertTrue(Phone.game.scoreTable[1][0] > 0);
        // Player 1 scored more, so the winner line is text 101 filled in with player 1's name,
        // text 95.
        String winner = Platform.formatText(Platform.getText(101), new String[]{Platform.getText(95)});
        assertTrue(text(Phone.menu()), text(Phone.menu()).startsWith(winner + "\n"));

        Phone.soft(Platform.getText(2));
        assertEquals("the tally", 14, GameScreen.currentMenu);
        // Column 1 counts rounds won: player 0 has 0 and player 1 has 1.
        assertEquals(0, Phone.game.scoreTable[0][1]);
        assertEquals(1, Phone.game.scoreTable[1][1]);
        assertTrue(text(Phone.menu()).endsWith(Platform.getText(95) + Platform.getText(251) + " 1"));
        Phone.soft(Platform.getText(2));
        assertEquals("back to the list", 11, GameScreen.currentMenu);

        Phone.soft(Platform.getText(50));
        assertEquals("mid-match the Menu key asks", 18, GameScreen.currentMenu);
        assertEquals(Platform.getText(228), text(Phone.menu()));
        // Text 4 confirms and text 9 cancels; the steps below try both.
        assertEquals(Platform.getText(4) + "|" + Platform.getText(9), Phone.softKeys());
        Phone.soft(Platform.getText(9));
        assertEquals(11, GameScreen.currentMenu);
        Phone.soft(Platform.getText(50));
        Phone.soft(Platform.getText(4));
        assertEquals("the match ended", 0, GameScreen.currentMenu);
    }
}
