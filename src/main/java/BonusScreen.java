/*
 * Runs the arrow round: prepareQuestion picks a direction index and, once enough right answers are
 * in, may make the arrow red, then stores the expected keypad digit in targetText. paintScene
 * draws the arrow from that same index through the dx/dy tables. acceptsInput lets through only
 * the four direction digits.
 */
import javax.microedition.lcdui.Graphics;

// Arrows: an arrow points up, left, right or down and the player presses that
// direction; a red arrow asks for the opposite one.
public final class BonusScreen extends TypingScreen {

    // 0 up, 1 left, 2 right, 3 down: the keys 2, 4, 6, 8
    public int direction = 0;
    public boolean red = false;
    /**
     * Unit steps per direction index. For up, (0, -1) points the arrow tip toward smaller y.
     */
    private final int[] dx = {0, -1, 1, 0};
    private final int[] dy = {-1, 0, 0, 1};

    public BonusScreen(GameScreen gameScreen) {
        super(gameScreen);
    }

    public final void setupLayout() {
        tileImageIds = new int[] {-1};
        GameScreen.animLimit = tileImageIds.length;
        showResult = true;
        memorizePhase = false;
        timedMode = false;
        fadeEnabled = false;
        useBoardClip = false;
    }

    public final boolean acceptsInput(String key) {
        return key.equals("2") || key.equals("4") || key.equals("6") || key.equals("8");
    }

    public final void updateAnimation(int elapsed) {
    }

    public final void prepareQuestion() {
        direction = game.nextRandom(4);
        // Red arrows appear only once correctCount reaches difficultyLevel, and then only when
        // nextRandom(2) gives 0.
        red = correctCount >= difficultyLevel && game.nextRandom(2) == 0;
        // Index to keypad digit: 0→2, 1→4, 2→6, 3→8.
        int key = 2 * (direction + 1);

        if (red) {
            // 10 - key swaps 2 with 8 and 4 with 6, so a red left arrow (4) expects 6.
            key = 10 - key;
        }
        targetText = "" + key;
        pointsPerAnswer = red ? 20 : 10;
        warningDuration = 900;
    }

    public final void onAnswer(boolean correct) {
    }

    public final void paintScene(Graphics g) {
        int size = Math.min(boardWidth, boardHeight) / 3;
        int cx = boardX + boardWidth / 2;
        int cy = boardY + boardHeight / 2;
        int ux = dx[direction];
        int uy = dy[direction];

        g.setColor(0xffffff);
        g.fillRect(cx - size - 6, cy - size - 6, 2 * size + 12, 2 * size + 12);
        paintFrame(g, cx - size - 6, cy - size - 6, 2 * size + 12, 2 * size + 12, true, false, -1);
        g.setColor(red ? 0xe80000 : 0x1a3c9c);
        // The tip lies size along (ux, uy), and the base corners lie 2/3 size to either side along
        // the perpendicular. For up: tip (cx, cy-size), base corners (cx+2s/3, cy) and (cx-2s/3,
        // cy).
        g.fillTriangle(cx + ux * size, cy + uy * size, cx - uy * 2 * size / 3, cy + ux * 2 * size / 3, cx + uy * 2 * size / 3, cy - ux * 2 * size / 3);
        if (ux == 0) {
            // The shaft runs size long from the centre away from the tip. min gives its top edge
            // whichever way uy points: for up, min(cy, cy+size) = cy.
            g.fillRect(cx - size / 6, Math.min(cy, cy - uy * size), size / 3, size);
        } else {
            g.fillRect(Math.min(cx, cx - ux * size), cy - size / 6, size, size / 3);
        }
    }

    public final void paintOverlay(Graphics g) {
    }
}
