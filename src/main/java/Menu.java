/*
 * Keeps parallel per-item arrays sized by init and flattens them in layout into wrapped text
 * lines, each tagged with its item. paint shows a scrolling window of those lines. Any change to
 * items, size or title drops the line cache, so the next paint or select lays out again. onKey
 * stores at most one event, which update returns once and then clears, so the owner calls update
 * each frame to see input. reset picks the first selectable item and puts this menu's soft keys on
 * the canvas.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A menu screen: type 0 a list of selectable items, 1 a page of text, 2 a dialog.
// Items sit at their index (kind 0 selectable, 1 text, 2 a level); keys and commands
// wait in one pending event that update gives: {1, action} for an item, {0, id} for a command.
public final class Menu {

    public int width;
    public int height;
    /**
     * -1 means no item is highlighted; up and down then scroll the text instead.
     */
    public int selected = -1;
    /**
     * Index into lines of the first visible line.
     */
    public int topLine = 0;
    /**
     * moveTo sets these together with selected and topLine.
     */
    public int lastSelected = -1;
    public int lastTopLine = 0;
    public int backMenu = -1;
    public int timer = 0;
    private int type;
    private int style;
    private String title;
    private Image titleImage;
    private int[] kinds = new int[0];
    private String[] texts;
    private Image[][] images;
    private int[] actions;
    private int[] values;
    private int[] maxValues;
    private boolean[] disabled;
    private boolean[] centered;
    /**
     * [0] is the positive soft-key id and [1] the back id, -1 for none. init fills both from type
     * and backMenu, and addCommand can replace either.
     */
    private int[] commands = {-1, -1};
    /**
     * A newer key overwrites an event that update has not yet returned.
     */
    private int[] event;
    private String[] lines;
    /**
     * The item each line of lines belongs to, index for index.
     */
    private int[] lineItems;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    public final void init(int type, int count, int width, int height, int style, int backMenu) {
        this.type = type;
        this.style = style;
        this.backMenu = backMenu;
        kinds = new int[count];
        texts = new String[count];
        images = new Image[count][];
        actions = new int[count];
        values = new int[count];
        maxValues = new int[count];
        disabled = new boolean[count];
        centered = new boolean[count];
        clear();
        // List menus get command 0, dialogs command 1 and text pages none. The back command 5
        // appears only when a backMenu other than -1 is given.
        commands[0] = type == 0 ? 0 : (type == 2 ? 1 : -1);
        commands[1] = backMenu != -1 ? 5 : -1;
        title = null;
        titleImage = null;
        setSize(width, height);
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        lines = null;
    }

    public final void setTitle(String text, Image image) {
        title = text;
        titleImage = image;
        lines = null;
    }

    public final void addItem(int index, int kind, String text, int icon, int action) {
        // Icon id -1 means no image. Any other id gives a one-frame array, whose frame is null if
        // the image fails to load.
        addItem(index, kind, text, icon == -1 ? null : new Image[]{Platform.loadImage(icon)}, action);
    }

    public final void addItem(int index, int kind, String text, Image[] frames, int action) {
        // index must be below init's count. The slot is overwritten and enabled again.
        kinds[index] = kind;
        texts[index] = text;
        images[index] = frames;
        actions[index] = action;
        disabled[index] = false;
        lines = null;
    }

    public final void addLevelItem(int index, String label, Image[] images, int value, int max, int action) {
        addItem(index, 2, label, images, action);
        values[index] = value;
        maxValues[index] = max;
    }

    public final void disable(int index, int kind) {
        disabled[index] = true;
    }

    public final void setCentered(int index, int kind, int style) {
        kinds[index] = kind;
        // Style 0 centres a text item's lines in paint; any other style leaves them left-aligned.
        centered[index] = style == 0;
    }

    public final int getValue(int index) {
        return values[index];
    }

    public final void addCommand(int id, int side) {
        commands[side] = id;
    }

    public final void clear() {
        for (int i = 0; i < kinds.length; i++) {
            // Kind -1 marks an empty slot that layout skips and that selectable rejects.
            kinds[i] = -1;
            texts[i] = null;
            images[i] = null;
        }
        lines = null;
        moveTo(-1, 0);
    }

    private boolean selectable(int index) {
        return (kinds[index] == 0 || kinds[index] == 2) && !disabled[index];
    }

    public final void reset() {
        int first = -1;
        // Scans from the end, so the lowest selectable index wins. The result is -1 when nothing
        // is selectable.
        for (int i = kinds.length - 1; i >= 0; i--) {
            if (selectable(i)) {
                first = i;
            }
        }
        moveTo(first, 0);
        timer = 0;
        event = null;
        // Existing soft keys come off first, so only this menu's commands stay; setCommand ignores
        // -1.
        Platform.removeCommands();
        Platform.setCommand(commands[0], 0);
        Platform.setCommand(commands[1], 0);
    }

    public final void moveTo(int item, int line) {
        selected = lastSelected = item;
        topLine = lastTopLine = line;
    }

    public final void select(int index) {
        // Keeps the current scroll, then adjusts it. It first scrolls up to the item's first line
        // if that line is above the window. It then scrolls down one line at a time until the
        // item's last line is visible.
        moveTo(index, topLine);
        if (lines == null) {
            layout();
        }
        for (int i = lines.length - 1; i >= 0; i--) {
            if (lineItems[i] == index && i < topLine) {
                moveTo(index, i);
            }
        }
        for (int i = 0; i < lines.length; i++) {
            while (lineItems[i] == index && i >= topLine + visibleLines()) {
                moveTo(index, topLine + 1);
            }
        }
    }

    // the lines of text below the title, each with the item it belongs to
    public final void layout() {
        Vector text = new Vector();
        Vector items = new Vector();
        for (int i = 0; i < kinds.length; i++) {
            if (kinds[i] == -1) {
                continue;
            }
            // An item with an icon gets a blank line before its text, where paint draws the image.
            // Level items never show an icon, so they get none.
            if (images[i] != null && images[i][0] != null && kinds[i] != 2) {
                text.addElement("");
                items.addElement(new Integer(i));
            }
            // width - 12 leaves room for the 6-pixel side margins that paint uses.
            String[] wrapped = wrapText(texts[i], font, width - 12);
            for (int j = 0; j < wrapped.length; j++) {
                text.addElement(wrapped[j]);
                items.addElement(new Integer(i));
            }
        }
        lines = new String[text.size()];
        text.copyInto(lines);
        lineItems = new int[lines.length];
        for (int i = 0; i < lines.length; i++) {
            lineItems[i] = ((Integer) items.elementAt(i)).intValue();
        }
    }

    private int titleHeight() {
        if (titleImage != null) {
            return titleImage.getHeight() + 4;
        }
        // Without a title 2 pixels remain. Each wrapped title line takes its font height plus 2,
        // and 4 more go below the title.
        return title == null ? 2 : wrapText(title, titleFont, width - 4).length * (titleFont.getHeight() + 2) + 4;
    }

    private int lineHeight() {
        return font.getHeight() + 2;
    }

    private int visibleLines() {
        // Counts the lines that fit below the title and 8 pixels of panel margin, and never
        // returns less than 1.
        return Math.max(1, (height - Platform.getCommandBarHeight() - titleHeight() - 8) / lineHeight());
    }

    public final void onKey(int code, int kind) {
        // Kind 3 is a soft-key command: id 0 picks the selected item, and any other id becomes a
        // command event.
        if (kind == 3) {
            if (code == 0) {
                choose();
            } else {
                event = new int[]{0, code};
            }
            return;
        }
        int key = Platform.mapKey(code);
        if (key == Canvas.KEY_NUM2 || key == Canvas.KEY_NUM8) {
            // Up and down move through selectable items, wrapping past either end.
            int step = key == Canvas.KEY_NUM2 ? -1 : 1;
            if (selected == -1) {
                if (lines == null) {
                    layout();
                }
                // With no selection, the text scrolls one line, clamped to 0 and lines.length -
                // visibleLines. With 10 lines and 4 visible, topLine stays within 0 to 6.
                moveTo(-1, Math.max(0, Math.min(topLine + step, lines.length - visibleLines())));
                return;
            }
            int next = selected;
            do {
                next = (next + step + kinds.length) % kinds.length;
            } while (!selectable(next));
            select(next);
        } else if ((key == Canvas.KEY_NUM4 || key == Canvas.KEY_NUM6) && selected != -1 && kinds[selected] == 2) {
            // Left and right step a level item's value within 0 and its max. Each press raises the
            // item's action event, even when the value is already at a limit.
            values[selected] = Math.max(0, Math.min(maxValues[selected], values[selected] + (key == Canvas.KEY_NUM4 ? -1 : 1)));
            event = new int[]{1, actions[selected]};
        } else if (key == Canvas.KEY_NUM5 && kind == 0) {
            if (selected != -1) {
                choose();
            } else if (commands[0] != -1) {
                event = new int[]{0, commands[0]};
            }
        }
    }

    private void choose() {
        if (selected != -1) {
            event = new int[]{1, actions[selected]};
        }
    }

    public final int[] update(int elapsed) {
        timer += elapsed;
        // Taking and clearing the event means each event is returned by one update only.
        int[] pending = event;
        event = null;
        return pending;
    }

    public final void paint(Graphics g, int x, int y) {
        if (lines == null) {
            layout();
        }
        // Clips drawing to the menu box; the end of paint resets the clip to the full screen.
        g.setClip(x, y, width, height);
        int top = y + 2;
        if (titleImage != null) {
            g.drawImage(titleImage, x + width / 2, top, Graphics.HCENTER | Graphics.TOP);
        } else if (title != null) {
            String[] wrapped = wrapText(title, titleFont, width - 4);
            g.setFont(titleFont);
            g.setColor(0xFFFFFF);
            for (int i = 0; i < wrapped.length; i++) {
                g.drawString(wrapped[i], x + width / 2, top + i * (titleFont.getHeight() + 2), Graphics.HCENTER | Graphics.TOP);
            }
        }
        top = y + titleHeight();
        // The window ends at the end of the text, so short content gives a shorter panel.
        int shown = Math.min(visibleLines(), lines.length - topLine);
        int panelHeight = shown * lineHeight() + 6;
        if (type == 2 || style != 0) {
            // Dialogs and non-zero styles centre the panel in the space below the title.
            top += (y + height - Platform.getCommandBarHeight() - top - panelHeight) / 2;
        }
        g.setColor(0xFFFFFF);
        g.fillRect(x + 2, top, width - 4, panelHeight);
        g.setColor(0x004387);
        g.drawRect(x + 2, top, width - 5, panelHeight - 1);
        g.setFont(font);
        int lineY = top + 3;
        for (int i = topLine; i < topLine + shown; i++) {
            int item = lineItems[i];
            g.setColor(disabled[item] ? 0x888888 : 0);
            if (item == selected) {
                g.setColor(0x1A83CD);
                g.fillRect(x + 4, lineY, width - 8, lineHeight());
                g.setColor(0xFFFFFF);
            }
            // An item's icon is drawn only on its first line, the one layout left blank for it.
            if (images[item] != null && images[item][0] != null && kinds[item] != 2 && (i == 0 || lineItems[i - 1] != item)) {
                g.drawImage(images[item][0], x + width / 2, lineY, Graphics.HCENTER | Graphics.TOP);
            } else if (kinds[item] == 2) {
                g.drawString(lines[i], x + 6, lineY + 1, Graphics.LEFT | Graphics.TOP);
                int box = lineHeight() - 6;
                for (int j = 0; j < maxValues[item]; j++) {
                    // Level boxes are right-aligned: the last ends 8 pixels from the right edge,
                    // each box followed by a 2-pixel gap.
                    int boxX = x + width - 8 - (maxValues[item] - j) * (box + 2);
                    // Boxes up to the value are filled and the rest outlined, so value 3 of max 5
                    // shows three filled and two empty.
                    if (j < values[item]) {
                        g.fillRect(boxX, lineY + 3, box, box);
                    } else {
                        g.drawRect(boxX, lineY + 3, box - 1, box - 1);
                    }
                }
            } else if (kinds[item] == 0 || centered[item]) {
                g.drawString(lines[i], x + width / 2, lineY + 1, Graphics.HCENTER | Graphics.TOP);
            } else {
                g.drawString(lines[i], x + 6, lineY + 1, Graphics.LEFT | Graphics.TOP);
            }
            lineY += lineHeight();
        }
        // marks where more text is to scroll
        g.setColor(timer % 1000 < 700 ? 0x004387 : 0x1A83CD);
        if (topLine > 0) {
            // The up mark shows when lines lie above the window and the down mark when lines
            // follow it. Their colour uses the timer that update advances: 700 ms dark, then 300
            // ms light, each second.
            g.fillTriangle(x + width - 10, top + 6, x + width - 6, top + 2, x + width - 2, top + 6);
        }
        if (topLine + shown < lines.length) {
            g.fillTriangle(x + width - 10, top + panelHeight - 6, x + width - 6, top + panelHeight - 2, x + width - 2, top + panelHeight - 6);
        }
        g.setClip(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
    }

    public static void drawGradient(Graphics g, int x, int y, int w, int h, int topColor, int bottomColor, int steps) {
        for (int i = 0; i < steps; i++) {
            // Blends each channel linearly. Band i lies i/(steps-1) of the way from topColor to
            // bottomColor, so the first band is topColor and the last bottomColor. steps - 1 is a
            // divisor, so steps needs to be at least 2.
            int red = ((topColor >> 16) & 0xFF) + (((bottomColor >> 16) & 0xFF) - ((topColor >> 16) & 0xFF)) * i / (steps - 1);
            int green = ((topColor >> 8) & 0xFF) + (((bottomColor >> 8) & 0xFF) - ((topColor >> 8) & 0xFF)) * i / (steps - 1);
            int blue = (topColor & 0xFF) + ((bottomColor & 0xFF) - (topColor & 0xFF)) * i / (steps - 1);
            g.setColor(red, green, blue);
            // Band edges are rounded down, so the bands cover h exactly: h 10 with steps 3 gives
            // heights 3, 3 and 4.
            g.fillRect(x, y + i * h / steps, w, (i + 1) * h / steps - i * h / steps);
        }
    }

    // the lines of text, broken at the two characters backslash-n and between words
    public static String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        String rest = text == null ? "" : text;
        while (rest != null) {
            // Each segment between backslash-n pairs wraps on its own; an empty segment still adds
            // one empty line.
            int end = rest.indexOf("\\n");
            String part = end == -1 ? rest : rest.substring(0, end);
            rest = end == -1 ? null : rest.substring(end + 2);
            String line = "";
            int i = 0;
            while (i < part.length()) {
                int space = part.indexOf(' ', i);
                if (space == -1) {
                    space = part.length();
                }
                String word = part.substring(i, space);
                String joined = line.length() == 0 ? word : new StringBuffer().append(line).append(" ").append(word).toString();
                // A word always starts an empty line even when it is wider than width, so an
                // over-wide word sits alone on its line.
                if (line.length() == 0 || font.stringWidth(joined) <= width) {
                    line = joined;
                } else {
                    lines.addElement(line);
                    line = word;
                }
                // Consecutive spaces give empty words, which join as extra spaces, so spacing
                // inside a line is kept.
                i = space + 1;
            }
            lines.addElement(line);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
