/*
 * Runs the count round: prepareQuestion puts shapeCount shapes into distinct cells of a 6 x 4
 * grid, each with a random kind and position. paintScene draws them as squares or circles in four
 * colours. The static mode sets setupLayout's memorize and fade flags. It also decides whether
 * shapes are drawn outside screenStates 12 and 9, so mode has to be set before setupLayout runs.
 */
import javax.microedition.lcdui.Graphics;

// Count: small shapes lie scattered over the board and the player types how many.
// Mode 1 (game 7) keeps them in view; mode 0 (game 10) shows them only in the memorize phase.
public final class ModeScreen extends TypingScreen {

    public static int mode;
    public int shapeCount = 3;
    // the shape in each cell of a 6 x 4 grid (-1 for none) and its place in the cell
    public int[] shapes = new int[24];
    public int[] offsets = new int[24];
    public final int[] colors = {0xe80000, 0x30a0ff, 0xffd800, 0x30e40f};

    public ModeScreen(GameScreen gameScreen) {
        super(gameScreen);
    }

    public final void setupLayout() {
        tileImageIds = new int[] {-1};
        GameScreen.animLimit = tileImageIds.length;
        showResult = true;
        memorizePhase = (mode == 0);
        timedMode = false;
        fadeEnabled = (mode == 0);
        fadeDuration = 1500;
        useBoardClip = false;
    }

    public final void updateAnimation(int elapsed) {
    }

    public final void prepareQuestion() {
        // The count is 3, plus 2 per difficulty step capped at 9, plus nextRandom(4). With
        // difficultyLevel 3 and 7 right answers it is 7 plus nextRandom(4). When nextRandom(n)
        // stays below n the count is at most 15, which leaves free cells among the 24.
        shapeCount = 3 + Math.min(9, 2 * (correctCount / difficultyLevel)) + game.nextRandom(4);
        for (int i = 0; i < shapes.length; i++) {
            shapes[i] = -1;
        }
        for (int i = 0; i < shapeCount; i++) {
            int cell;

            // Draws again until it finds an empty cell, so no two shapes share a cell.
            for (cell = game.nextRandom(shapes.length); shapes[cell] != -1; cell = game.nextRandom(shapes.length)) {
            }
            // Kinds 0–3 draw as squares and 4–7 as circles; kind % 4 picks the colour.
            shapes[cell] = game.nextRandom(8);
            // The offset packs a 4 x 4 position within the cell: offset % 4 across and offset / 4
            // down.
            offsets[cell] = game.nextRandom(16);
        }
        targetText = "" + shapeCount;
        pointsPerAnswer = shapeCount * 2;
        warningDuration = 1500;
    }

    public final void onAnswer(boolean correct) {
    }

    public final void paintScene(Graphics g) {
        int tableHeight = boardHeight - 2 * game.fontMedium.getHeight() - 12;
        int cellWidth = boardWidth / 6;
        int cellHeight = tableHeight / 4;
        // A shape's side is three fifths of the smaller cell side.
        int size = 3 * Math.min(cellWidth, cellHeight) / 5;

        g.setColor(0);
        g.fillRect(boardX, boardY, boardWidth, tableHeight);
        paintFrame(g, boardX, boardY, boardWidth, tableHeight, true, false, -1);
        if (mode == 1 || screenState == 12 || screenState == 9) {
            for (int i = 0; i < shapes.length; i++) {
                if (shapes[i] != -1) {
                    // The cell origin comes from the index, six cells to a row, plus a 2-pixel
                    // margin. The offset then adds thirds of the cell's spare room: offset 7 gives
                    // 3 thirds across (flush right) and 1 third down.
                    int x = boardX + i % 6 * cellWidth + 2 + offsets[i] % 4 * (cellWidth - size - 4) / 3;
                    int y = boardY + i / 6 * cellHeight + 2 + offsets[i] / 4 * (cellHeight - size - 4) / 3;

                    g.setColor(colors[shapes[i] % 4]);
                    if (shapes[i] < 4) {
                        g.fillRect(x, y, size, size);
                    } else {
                        g.fillArc(x, y, size, size, 0, 360);
                    }
                }
            }
        }
        paintWordBox(g, null);
    }

    public final void paintOverlay(Graphics g) {
        paintScene(g);
    }
}
