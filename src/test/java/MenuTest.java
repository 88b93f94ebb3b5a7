/*
 * Tests Menu objects built by hand: init and addItem set them up, onKey feeds keys, and update(40)
 * returns the chosen action as an int pair, or null when there is none. The phone must be started
 * once first, since the soft-key checks read the phone's display. The last test checks wrapText on
 * its own.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    @BeforeClass
    public static void startThePhone() throws Exception {
        Phone.toMainMenu();
    }

    @Test
    public void aListMovesOverTextAndLockedItemsAndGivesTheChosenActionOnce() throws Exception {
        Menu list = new Menu();
        list.init(0, 5, 176, 176, 0, 1);
        list.addItem(0, 0, "first", -1, 10);
        list.addItem(1, 1, "a line of text", -1, 11);
        list.addItem(2, 0, "locked", -1, 12);
        // From item 0, KEY_NUM8 passes over the text line at position 1 and the disabled item at 2
        // and lands on 4.
        list.disable(2, 1);
        list.addItem(4, 0, "last", -1, 14);
        list.reset();
        assertEquals("Select|Back", Phone.softKeys());
        list.onKey(Canvas.KEY_NUM8, 0);
        assertEquals(4, list.selected);
        list.onKey(Canvas.KEY_NUM8, 1);
        assertEquals("round to the top", 0, list.selected);
        // KEY_NUM2 from the top wraps to item 4, so the next update reports its action 14.
        list.onKey(Canvas.KEY_NUM2, 0);
        list.onKey(0, 3);
        assertArrayEquals(new int[]{1, 14}, list.update(40));
        // The action is returned once; the following update gives null.
        assertNull(list.update(40));
        list.onKey(5, 3);
        // The second value matches the 5 passed to init.
        assertArrayEquals(new int[]{0, 5}, list.update(40));
    }

    @Test
    public void aDialogFiresItsLeftKeyAndALevelStaysInItsRange() throws Exception {
        Menu dialog = new Menu();
        // A dialog whose only soft key is OK; KEY_NUM5 yields {0, 1}, matching the 1 given to
        // init.
        dialog.init(2, 1, 176, 176, 0, -1);
        dialog.addItem(0, 1, "Sure?", -1, 100);
        dialog.reset();
        assertEquals("OK", Phone.softKeys());
        dialog.onKey(Canvas.KEY_NUM5, 0);
        assertArrayEquals(new int[]{0, 1}, dialog.update(40));

        Menu options = new Menu();
        options.init(0, 1, 176, 176, 0, 0);
        options.addLevelItem(0, "Sound", null, 5, 5, 106);
        options.reset();
        // The level starts at 5 with 5 as its limit, so right stays at 5 and left lowers it to 4;
        // the change is then reported as {1, 106}.
        options.onKey(Canvas.KEY_NUM6, 0);
        assertEquals(5, options.getValue(0));
        options.onKey(Canvas.KEY_NUM4, 0);
        assertEquals(4, options.getValue(0));
        assertArrayEquals(new int[]{1, 106}, options.update(40));
    }

    @Test
    public void aPageScrollsToItsLastLineOnly() throws Exception {
        Menu page = new Menu();
        // A page 60 pixels high holds fewer than eight lines, so twenty down presses stop at a top
        // line between 1 and 7.
        page.init(1, 1, 176, 60, 0, 0);
        page.addItem(0, 1, "1\\n2\\n3\\n4\\n5\\n6\\n7\\n8", -1, 100);
        page.reset();
        for (int i = 0; i < 20; i++) {
            page.onKey(Canvas.KEY_NUM8, 0);
        }
        int last = page.topLine;
        assertEquals(true, last > 0 && last < 8);
        page.onKey(Canvas.KEY_NUM2, 0);
        assertEquals(last - 1, page.topLine);
    }

    @Test
    public void wrapTextBreaksAtBackslashNAndBetweenWords() {
        Font font = Font.getDefaultFont();
        // The literal backslash-n breaks a line, and 500 pixels fit "one two". A width of exactly
        // "alpha beta" pushes "gamma" to a second line, and null gives a single empty line.
        assertArrayEquals(new String[]{"one two", "three"}, Menu.wrapText("one two\\nthree", font, 500));
        String[] lines = Menu.wrapText("alpha beta gamma", font, font.stringWidth("alpha beta"));
        assertArrayEquals(new String[]{"alpha beta", "gamma"}, lines);
        assertArrayEquals(new String[]{""}, Menu.wrapText(null, font, 100));
    }
}
