/*
 * Runs the list round: prepareQuestion draws three to seven numbers, stores their total, and
 * stretches the memorize phase to fit how many there are. While screenState is 12, paintScene
 * reveals rows one by one in step with the phase time used. At 9 it shows every row with the
 * total. paintOverlay draws the same scene.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// List: numbers appear one after another down a list, then hide, and the
// player types their total.
public final class ListScreen extends TypingScreen {

    public int[] numbers = new int[7];
    public int count = 3;

    public ListScreen(GameScreen gameScreen) {
        super(gameScreen);
    }

    public final void setupLayout() {
        tileImageIds = new int[] {-1};
        GameScreen.animLimit = tileImageIds.length;
        showResult = true;
        memorizePhase = true;
        timedMode = false;
        fadeEnabled = true;
        fadeDuration = 1500;
        useBoardClip = false;
    }

    public final void updateAnimation(int elapsed) {
    }

    public final void prepareQuestion() {
        // Adds one number per difficultyLevel right answers, up to the seven array slots.
        count = Math.min(7, 3 + correctCount / difficultyLevel);
        int total = 0;

        for (int i = 0; i < count; i++) {
            numbers[i] = 1 + game.nextRandom(9);
            total += numbers[i];
        }
        // the configured phase holds five numbers
        arcDuration = count * Config.arcDurations[2] / 5;
        targetText = "" + total;
        // Points are 3 per number, so 9 to 21.
        pointsPerAnswer = count * 3;
        warningDuration = 2000;
    }

    public final void onAnswer(boolean correct) {
    }

    public final void paintScene(Graphics g) {
        Font font = game.fontMedium;
        int tableHeight = boardHeight - 2 * font.getHeight() - 12;
        // Rows are always sized for seven, so row height stays fixed as count changes.
        int rowHeight = (tableHeight - 4) / 7;
        int slotWidth = font.stringWidth("00") + 8;
        int listX = boardX + (boardWidth - slotWidth) / 2;
        int listY = boardY + (tableHeight - count * rowHeight) / 2;
        int shown = 0;

        if (screenState == 12) {
            // The reveal count grows with phase time used. With count 5 and arcDuration 5000, 0 ms
            // gone shows 1 row and 2500 ms gone shows 3. min holds it at count when arcRemaining
            // reaches 0.
            shown = Math.min(count, 1 + (arcDuration - arcRemaining) * count / arcDuration);
        } else if (screenState == 9) {
            shown = count;
        }
        g.setColor(0);
        g.fillRect(boardX, boardY, boardWidth, tableHeight);
        paintFrame(g, boardX, boardY, boardWidth, tableHeight, true, false, -1);
        for (int i = 0; i < count; i++) {
            int rowY = listY + i * rowHeight;

            g.setColor(0x505050);
            if (i < shown) {
                // Hidden rows stay grey slots. While the phase runs, the newest revealed row is
                // yellow and earlier ones white.
                g.setColor(screenState == 12 && i == shown - 1 ? 0xffd800 : 0xffffff);
            }
            g.fillRect(listX, rowY + 1, slotWidth, rowHeight - 2);
            if (i < shown) {
                paintNumber(g, null, numbers[i], listX + slotWidth / 2, rowY + rowHeight / 2, font, 0);
            }
        }
        if (screenState == 9) {
            g.setFont(font);
            g.setColor(0xffffff);
            // The total sits to the right of the list, vertically centred on its rows.
            g.drawString("= " + targetText, listX + slotWidth + 6, listY + (count * rowHeight - font.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        }
        paintWordBox(g, null);
    }

    public final void paintOverlay(Graphics g) {
        paintScene(g);
    }
}
