/*
 * Runs a counting round: three tiles each get a distinct picture and a value, a random number of
 * them are scattered over a 2×4 grid, and the expected answer is the sum of the placed values.
 * prepareQuestion sizes the round from attemptCount and difficultyLevel and calls generateBoard,
 * which draws from a seed stepped by its own generator. paintScene draws the tile key above the
 * grid and the answer box below. updateAnimation adds elapsed time to elapsedTotal, which is mixed
 * into every seed step.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileScreen extends TypingScreen {

    public TileScreen(GameScreen gameScreen) {
        super(gameScreen);
    }

    public final void setupLayout() {
        // animLimit becomes 7, the length of the list also stored in tileImageIds; the round is
        // timed, with timePerChar set to 2000.
        GameScreen.animLimit = new int[] {
            65556, 65563, -1, -1, -1, -1, 65554
        }.length;
        tileImageIds = new int[] {
            65556, 65563, -1, -1, -1, -1, 65554
        };
        showResult = true;
        timedMode = true;
        TypingScreen.timePerChar = 2000;
    }

    public final boolean acceptsInput(String guess) {
        return true;
    }

    public final void updateAnimation(int elapsed) {
        elapsedTotal += elapsed;
    }

    public final void prepareQuestion() {
        // Both grow by one per difficultyLevel attempts and are capped at 8. The cap on tileCount
        // equals the 8 grid slots, so generateBoard can always find a free slot. Example:
        // attemptCount 3 and difficultyLevel 1 give 5 tiles, values 1 to 6 and 10 points.
        int tileCount = 2 + attemptCount / difficultyLevel;
        valueRange = 3 + attemptCount / difficultyLevel;
        if (tileCount > 8) {
            tileCount = 8;
        }
        if (valueRange > 8) {
            valueRange = 8;
        }
        pointsPerAnswer = tileCount * 2;
        generateBoard(tileCount);
        TypingScreen.warningDuration = 1000;
    }

    public final void onAnswer(boolean correct) {
    }

    public final void paintScene(Graphics g) {
        paintBoards(g);
        paintWordBox(g, backgroundImages[6]);
    }

    public final void paintOverlay(Graphics g) {
    }

    // The seed is stepped by a linear congruential generator mixed with the elapsed time.
    private void generateBoard(int tileCount) {
        tiles = new int[3][2];
        for (int i = 0; i < 3; i++) {
            boolean unique = false;

            while (!unique) {
                // The unsigned shift keeps the value non-negative, so the picture index is 0 to 7
                // and the value runs from 1 to valueRange. With 8 pictures and only 3 tiles, the
                // retry for a distinct picture always ends.
                seed = (1 + seed) * -1644122275 + elapsedTotal;
                tiles[i][0] = (seed >>> 10) % 8;
                seed = (1 + seed) * -1644122275 - elapsedTotal;
                tiles[i][1] = (seed >>> 10) % valueRange + 1;
                unique = true;

                for (int j = 0; j < i; j++) {
                    if (tiles[j][0] == tiles[i][0]) {
                        unique = false;

                        break;
                    }
                }
            }
        }
        slots = new int[2][4];
        int total = 0;

        for (int i = 0; i < tileCount; i++) {
            int x;
            int y;

            // Retries until the drawn slot is empty, so each slot holds one tile, although the
            // same tile may fill several slots.
            do {
                seed = (1 + seed) * -1644122275 + elapsedTotal;
                x = (seed >>> 10) % 4;
                seed = (1 + seed) * -1644122275;
                y = (seed >>> 20) % 2;
            } while (slots[y][x] != 0);

            seed = (1 + seed) * -1644122275 + elapsedTotal;

            int tileIndex = (seed >>> 20) % tiles.length;

            // Slots store the tile index plus one, so 0 can mean empty; the tile's value is added
            // to the total.
            slots[y][x] = tileIndex + 1;
            total += tiles[tileIndex][1];
        }
        // The expected answer is the decimal sum; for example, values 2, 2 and 5 placed give "9".
        targetText = "" + total;
    }

    private void drawPanel(int centerX, int originY, Graphics g) {
        drawGrid(originY, g);
    }

    /**
     * The grid is centred on GameScreen.screenWidth, with originY as its vertical middle.
     */
    private void drawGrid(int originY, Graphics g) {
        Image tileImage = backgroundImages[1];
        int tileWidth;
        int tileHeight;

        // A tile sheet holds 4 by 2 frames; without one, cells are offsets[2] pixels square.
        tileWidth = tileImage != null ? tileImage.getWidth() / 4 : offsets[2];
        tileHeight = tileImage != null ? tileImage.getHeight() / 2 : offsets[2];
        g.setColor(0);
        // The black backing starts two columns left of the screen centre and one row above
        // originY, and each cell takes its size plus 2 pixels. Example: screenWidth 176 and
        // 18-pixel tiles put the left edge at 48 and the column 0 cell at x 49.
        g.fillRect((GameScreen.screenWidth / 2) - 2 * (tileWidth + 2), originY - 1 * (tileHeight + 2), 4 * (tileWidth + 2), 2 * (tileHeight + 2));
        paintFrame(g, (GameScreen.screenWidth / 2) - 2 * (tileWidth + 2), originY - 1 * (tileHeight + 2), 4 * (tileWidth + 2), 2 * (tileHeight + 2), false, true, -1);

        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 2; row++) {
                int cellValue = slots[row][col];
                int cellX = GameScreen.screenWidth / 2 + (col + -2) * (tileWidth + 2) + 1;
                int cellY = originY + (-1 + row) * (tileHeight + 2) + 1;

                g.setColor(16777215);
                g.fillRect(cellX, cellY, tileWidth, tileHeight);
                g.setColor(0);
                g.drawRect(cellX - 1, cellY - 1, tileWidth + 1, tileHeight + 1);

                // A non-zero slot names a tile by its index plus one, and that tile's picture
                // frame is drawn.
                if (cellValue > 0) {
                    cellValue--;
                    if (backgroundImages[1] != null) {
                        paintImageFrame(g, tiles[cellValue][0], backgroundImages[1], cellX, cellY, 4, 2, false);
                    } else {
                        paintIndicatorLight(g, cellX, cellY, tileWidth, tileHeight, tiles[cellValue][0]);
                    }
                }
            }
        }
    }

    /**
     * Draws the three tiles side by side, centred on centerX, each on its own plate with its
     * picture above and its value below in the small font. The local boardWidth and boardHeight
     * are plate sizes and hide the inherited fields of the same names.
     */
    private void drawHand(int centerX, int originY, Graphics g) {
        Image boardImage = backgroundImages[5];
        int boardWidth;
        int boardHeight;
        int tileWidth;
        int tileHeight;

        boardWidth = boardImage != null ? boardImage.getWidth() : offsets[2];
        boardHeight = boardImage != null ? boardImage.getHeight() : 2 * offsets[2];
        tileWidth = backgroundImages[1] != null ? backgroundImages[1].getWidth() / 4 : offsets[2];
        tileHeight = backgroundImages[1] != null ? backgroundImages[1].getHeight() / 2 : offsets[2];
        int totalWidth = tiles.length * boardWidth;
        int startX = centerX - (totalWidth >> 1);
        int slotY = originY;

        if (iconY == boardY) {
            slotY -= tileHeight >> 1;
        }
        if (backgroundImages[1] != null) {
            for (int i = 0; i < tiles.length; i++) {
                if (boardImage != null) {
                    g.drawImage(boardImage, startX + i * boardWidth, slotY, 20);
                }
                else {
                    g.setColor(16777215);
                    g.fillRect(startX + i * boardWidth, slotY + 1, boardWidth, boardHeight);
                    g.setColor(0);
                    g.fillRect(startX + 1 + i * boardWidth, slotY + boardHeight / 2 + 2, boardWidth - 2, boardHeight / 2 - 2);
                }
                // The picture is centred horizontally at 11/32 of the plate height, and the number
                // sits at three quarters of the height.
                paintImageFrame(g, tiles[i][0], backgroundImages[1], startX + i * boardWidth + (boardWidth - tileWidth >> 1), slotY + (boardHeight * 11 >> 5) - (tileHeight >> 1), 4, 2, false);
                paintNumber(g, backgroundImages[0], tiles[i][1], startX + i * boardWidth + (boardWidth >> 1), slotY + (boardHeight * 3 >> 2), game.fontSmall, 16777215);
            }
        } else {
            for (int i = 0; i < tiles.length; i++) {
                // Without a tile sheet the plates get an extra shift of (i - 1) * 2, that is -2, 0
                // and +2, leaving 2-pixel gaps between them.
                int slotX = startX + i * boardWidth + (i - 1) * 2;

                g.setColor(16777215);
                g.fillRect(slotX, slotY, boardWidth, boardHeight);
                paintIndicatorLight(g, slotX, slotY, tileWidth, tileHeight, tiles[i][0]);
                g.setColor(0);
                g.drawRect(slotX - 1, slotY - 1, boardWidth + 1, boardHeight + 1);
                g.fillRect(slotX - 1, slotY + boardHeight / 2 + 1, boardWidth + 2, boardHeight / 2);
                paintNumber(g, backgroundImages[0], tiles[i][1], slotX + (boardWidth >> 1), slotY + 3 * boardHeight / 4 + 1, game.fontSmall, 16777215);
            }
        }
    }

    /**
     * Places the tile key at 5% and the grid's middle at 75% of the board height, both centred
     * horizontally in the board.
     */
    private void paintBoards(Graphics g) {
        int boardOffsetX = boardWidth * 50 / 100;
        int boardOffsetY = boardHeight * 5 / 100;

        drawHand(boardX + boardOffsetX, boardY + boardOffsetY, g);
        boardOffsetY = boardHeight * 75 / 100;
        drawPanel(boardX + boardOffsetX, boardY + boardOffsetY, g);
    }

    /**
     * A 2 by 4 grid indexed [row][column]; 0 is empty, otherwise the value is a tile index plus
     * one.
     */
    public int[][] slots;
    /**
     * Three rows of {picture frame 0 to 7, value from 1 up to valueRange}.
     */
    public int[][] tiles;
    /**
     * Seeded from the clock and never reset, so each board continues from the seed the previous
     * one left.
     */
    public int seed = (int) System.currentTimeMillis();
    public int valueRange = 3;
    /**
     * offsets[2] is the fallback tile size when no tile sheet is loaded.
     */
    public final int[] offsets = {
        0, 10, 18, 24, 32, 40
    };
    public int elapsedTotal;
}
