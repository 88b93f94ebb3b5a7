/*
 * Walks a first start on the memory store from the language list through the sound question and
 * the splash to the main menu. It then checks that Exit asks first: No keeps the menu, and Yes
 * sets `exitRequested` and ends the MIDlet in MicroEmulator.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

    @Test
    public void firstStartReachesTheMainMenuAndExitConfirmedEndsTheMIDlet() throws Exception {
        Phone.start();
        assertEquals("the language list first", 0, GameScreen.screenState);
        // The second soft key has an empty label.
        assertEquals("Select|", Phone.softKeys());
        Phone.key(Phone.FIRE);
        assertEquals("the sound question, with its own keys only", 1, GameScreen.screenState);
        assertEquals("Yes|No", Phone.softKeys());
        Phone.soft("Yes");
        assertEquals("the splash", 2, GameScreen.screenState);
        assertEquals("", Phone.softKeys());
        Phone.run(9000);
        assertEquals(3, GameScreen.screenState);
        assertEquals(0, GameScreen.currentMenu);
        assertEquals("Select|Exit", Phone.softKeys());

        Phone.soft("Exit");
        assertEquals("the quit question", 17, GameScreen.currentMenu);
        Phone.soft("No");
        assertEquals(0, GameScreen.currentMenu);
        Phone.soft("Exit");
        Phone.soft("Yes");
        assertTrue(Phone.game.exitRequested);
        // After exit, MicroEmulator's current MIDlet is no longer the game's.
        assertNotSame("the MIDlet has ended", DisplayHelper.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
