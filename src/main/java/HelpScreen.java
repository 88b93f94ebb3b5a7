/*
 * Keeps a descending list of five best values and a running points total. Both are loaded from the
 * record store at construction, and the whole set is written back after every addEntry. update
 * builds a two-item text Menu when none exists, with page deciding which item comes first, and
 * reports 1 once that menu sends command 5.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// The records board: the five best values of table 0 and the sum of the points given to
// table -1, kept in the record store across restarts.
public final class HelpScreen {

    private static final String RECORD_NAME = "bj2records";
    private GameScreen game;
    private int[] best = new int[5];
    private int points = 0;
    private int page = 0;
    private Menu menu;

    public HelpScreen(GameScreen game) {
        this.game = game;
        try {
            byte[] data = Platform.loadData(RECORD_NAME);
            if (data != null) {
                // Record layout is five ints then the points int, the order addEntry writes them.
                // A short record stops the read with IOException, and the fields not yet read keep
                // their current values.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                for (int i = 0; i < best.length; i++) {
                    best[i] = in.readInt();
                }
                points = in.readInt();
                in.close();
            }
        } catch (IOException e) {
        }
    }

    public final void setPage(int page) {
        this.page = page;
        // Dropping the menu makes the next update rebuild it in the new order.
        menu = null;
    }

    public final void addEntry(int table, int[] values, String name) {
        if (table == -1) {
            points += values[0];
        } else {
            // Insertion from the bottom: each slot the new value beats moves down one place and
            // takes the value. Best {9,7,5,3,1} with value 6 becomes {9,7,6,5,3}. Equal values do
            // not enter.
            for (int i = best.length - 1; i >= 0 && values[0] > best[i]; i--) {
                if (i < best.length - 1) {
                    best[i + 1] = best[i];
                }
                best[i] = values[0];
            }
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            for (int i = 0; i < best.length; i++) {
                out.writeInt(best[i]);
            }
            out.writeInt(points);
            out.close();
            Platform.saveData(RECORD_NAME, buffer.toByteArray());
        } catch (IOException e) {
        }
    }

    // 1 once the player has left the board
    public final int update(int elapsed) {
        if (menu == null) {
            String[][] labels = game.getBoardLabels();
            StringBuffer table = new StringBuffer().append(labels[0][1]);
            for (int i = 0; i < best.length; i++) {
                // Each row is its position, text 251, a space, then the game's formatting of the
                // value. The two characters backslash-n mark Menu's line breaks.
                table.append("\\n").append(i + 1).append(Platform.getText(251)).append(" ").append(game.formatValue(best[i]));
            }
            String total = new StringBuffer().append(Platform.getText(153)).append(Platform.getText(251)).append(" ").append(points).toString();
            menu = new Menu();
            menu.init(1, 2, GameScreen.screenWidth, GameScreen.screenHeight, 0, 0);
            menu.setTitle(labels[0][0], null);
            // Page 0 puts the best list first and the total second; page 1 swaps them.
            menu.addItem(page, 1, table.toString(), -1, 100);
            menu.addItem(1 - page, 1, total, -1, 100);
            menu.reset();
        }
        int[] event = menu.update(elapsed);
        if (event != null && event[0] == 0 && event[1] == 5) {
            // Cleared so that a later visit rebuilds the board with current values.
            menu = null;
            return 1;
        }
        return 0;
    }

    public final void paint(Graphics g) {
        if (menu != null) {
            menu.paint(g, 0, 0);
        }
    }

    public final void onKey(int code, int kind) {
        if (menu != null) {
            menu.onKey(code, kind);
        }
    }
}
