/*
 * Runs a maze round on a 3×3 board. prepareQuestion picks a target sum and builds the board,
 * acceptsInput moves a cursor with the keys 2, 4, 6 and 8, and paintBoard draws the grid plus a
 * row showing how much of the target is left. generateBoard retries generatePath until a random
 * walk from the cursor spends the target exactly, records that walk's keys in path, then fills
 * every untouched cell using rollTileType. Each cell entered adds its worth to progress and
 * becomes 1, so it can't be entered again. The round ends on hitting the target exactly,
 * overshooting it, or having no enterable neighbour.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MazeScreen2 extends TypingScreen {

    public MazeScreen2(GameScreen gameScreen) {
        super(gameScreen);
    }

    public final void setupLayout() {
        // animLimit takes the length of the same five-entry list that is stored in tileImageIds,
        // so it is 5.
        GameScreen.animLimit = new int[] {
            65554, -1, -1, -1, 65567
        }.length;
        tileImageIds = new int[] {
            65554, -1, -1, -1, 65567
        };
        showResult = true;
    }

    /**
     * Moves the cursor one cell for keys 2 (up), 4 (left), 8 (down) and 6 (right), refusing moves
     * off the board or onto a cell holding 1, and returns true only when the move ends the round.
     * A refused or unknown key changes nothing and returns false.
     */
    public final boolean acceptsInput(String guess) {
        boolean acted = false;

        if (guess.equals("2") && cursorY > 0 && board[cursorY - 1][cursorX] != 1) {
            acted = true;
            cursorY--;
        } else if (guess.equals("4") && cursorX > 0 && board[cursorY][cursorX - 1] != 1) {
            acted = true;
            cursorX--;
        } else if (guess.equals("8") && cursorY < height - 1 && board[cursorY + 1][cursorX] != 1) {
            acted = true;
            cursorY++;
        } else if (guess.equals("6") && cursorX < width - 1 && board[cursorY][cursorX + 1] != 1) {
            acted = true;
            cursorX++;
        }

        if (acted) {
            // Cell codes 2 to 5 are worth 1 to 4 points, and the entered cell then becomes 1 so
            // the walk can't cross itself. Example: target 10 and progress 8, then entering a 3
            // gives 10 and wins.
            switch (board[cursorY][cursorX]) {
                case 2:
                    progress++;

                    break;
                case 3:
                    progress += 2;

                    break;
                case 4:
                    progress += 3;

                    break;
                case 5:
                    progress += 4;

                    break;
            }
            board[cursorY][cursorX] = 1;
            if (progress == target) {
                solved = true;

                // The key just pressed becomes the expected answer, so the closing guess matches
                // it.
                targetText = guess;

                return true;
            } else if (progress > target) {
                solved = true;
                targetText = "1";

                return true;
            } else {
                // Stuck means all four neighbours are off the board or already 1; any neighbour
                // still holding a tile code keeps the round going.
                boolean isStuck = true;

                if (cursorX > 0 && board[cursorY][cursorX - 1] != 1) {
                    isStuck = false;
                }
                if (cursorX < width - 1 && board[cursorY][cursorX + 1] != 1) {
                    isStuck = false;
                }
                if (cursorY > 0 && board[cursorY - 1][cursorX] != 1) {
                    isStuck = false;
                }
                if (cursorY < height - 1 && board[cursorY + 1][cursorX] != 1) {
                    isStuck = false;
                }
                if (isStuck) {
                    solved = true;
                    targetText = "1";

                    return true;
                }
            }
        }
        return false;
    }

    public final void updateAnimation(int elapsed) {
    }

    public final void setSourceText(String text) {
        // The value drawn from nextRandom is discarded; letterTimers are zeroed before the new
        // text is stored.
        game.nextRandom(100);
        for (int i = 0; i < letterTimers.length; i++) {
            letterTimers[i] = 0;
        }
        sourceText = text;
    }

    public final void prepareQuestion() {
        solved = false;
        TypingScreen.warningDuration = 900;

        // stage grows by one per difficultyLevel attempts. Up to 4 it is used directly as base;
        // above 4 base is held at 3 and spread is min(stage, 1), which is 1 there too.
        int stage = attemptCount / difficultyLevel;
        int spread;
        int base;

        if (stage <= 4) {
            base = stage;
            spread = 1;
        } else {
            base = 3;
            spread = Math.min(stage, 1);
        }
        // The shift binds after the addition, so the sum is multiplied by 4 and the switch then
        // adds 1, 2 or 3. Example: base 2 and a zero from nextRandom give 8, then case 1 makes the
        // target 10.
        target = base + game.nextRandom(spread) << 2;
        switch (game.nextRandom(2)) {
            case 0:
                target++;
                break;
            case 1:
                target += 2;
                break;
            case 2:
                target += 3;
                break;
        }
        width = 3;
        height = 3;
        generateBoard(target);
        progress = 0;
        // targetText starts as the key sequence of the generated solution; acceptsInput replaces
        // it when the round ends.
        targetText = path;
        // Example: target 10 gives 5 + (10 >> 2) * 4 = 13 points.
        pointsPerAnswer = 5 + (target >> 2) * 4;
    }

    public final void onAnswer(boolean correct) {
    }

    public final void paintScene(Graphics g) {
        paintBoard(g);
    }

    public final void paintOverlay(Graphics g) {
    }

    /**
     * Fills an ellipse sector whose sweep grows with segment: 0 is a full disc, 1 a quarter, 2 a
     * half and 3 three quarters, matching how many points a tile or the leftover progress is
     * worth. Callers pass only values from 0 to 3.
     */
    private static void drawArcTile(Graphics g, int x, int y, int w, int h, int segment) {
        g.setColor(16480768);

        int[][] arcs = {
            {
                0, 360
            }, {
                0, 90
            }, {
                -90, 180
            }, {
                -180, 270
            }
        };

        g.fillArc(x, y, w, h, arcs[segment][0], arcs[segment][1]);
    }

    /**
     * Sizes the grid from the image sheets when they are present, otherwise from a fifth of the
     * smaller board side. It then draws the cells, the tile sprites, the cursor marker and a row
     * of remaining-target icons above the grid.
     */
    private void paintBoard(Graphics g) {
        Image pathImg = backgroundImages[1];
        Image mazeImg = backgroundImages[2];
        Image progressImg = backgroundImages[3];
        Image backImg = backgroundImages[4];
        int spriteW;
        int spriteH;
        int backW;
        int backH;
        int defaultDim = Math.min(boardWidth / 5, boardHeight / 5);

        if (mazeImg != null) {
            spriteW = mazeImg.getWidth() / 5;
            spriteH = mazeImg.getHeight();
        } else if (pathImg != null) {
            spriteW = (pathImg.getWidth() >> 1) - 2;
            spriteH = (pathImg.getHeight() >> 1) - 2;
        } else {
            spriteW = defaultDim;
            spriteH = defaultDim;
        }
        if (backImg != null) {
            backW = backImg.getWidth() / 4;
            backH = backImg.getHeight();
        } else {
            backW = defaultDim;
            backH = defaultDim;
        }

        // Example without images: a 100×120 board gives defaultDim 20, cellSize 22, progressH 10,
        // headerH 16 and a 68-pixel square grid.
        int cellSize = pathImg != null ? (pathImg.getWidth() >> 1) + 1 : Math.max(spriteW, backW) + 2;
        int progressH = progressImg != null ? progressImg.getHeight() : spriteH / 2;
        int headerH = progressH + 6;
        int gridW = cellSize * width + 2;
        int gridH = cellSize * height + 2;
        int boardOffsetX = boardX + (boardWidth >> 1) - (gridW >> 1);
        // The grid is centred in the space below the header, and the shift applies to boardHeight
        // - headerH as a whole. With the numbers above the grid lands 34 pixels below boardY.
        int boardOffsetY = boardY + (boardHeight - headerH >> 1) - (gridH >> 1) + headerH;

        g.setColor(0);
        g.fillRect(boardOffsetX, boardOffsetY, gridW, gridH);

        int cellY = boardOffsetY + 1;

        for (int row = 0; row < height; row++) {
            int cellX = boardOffsetX + 1;

            for (int col = 0; col < width; col++) {
                if (pathImg == null) {
                    g.setColor(16777215);
                    g.fillRect(cellX + 1, cellY + 1, cellSize - 2, cellSize - 2);
                } else if (col == cursorX && row == cursorY) {
                    paintImageFrame(g, 0, pathImg, cellX, cellY, 2, 2, true);
                } else {
                    paintImageFrame(g, 1, pathImg, cellX, cellY, 2, 2, true);
                }

                int mazeX = cellX + (cellSize >> 1) - (spriteW >> 1);
                int mazeY = cellY + (cellSize >> 1) - (spriteH >> 1);
                int spriteFrame = -1;

                // The sprite frame is the cell code minus one; code 0 draws nothing.
                switch (board[row][col]) {
                    case 1:
                        spriteFrame = 0;

                        break;
                    case 2:
                        spriteFrame = 1;

                        break;
                    case 3:
                        spriteFrame = 2;

                        break;
                    case 4:
                        spriteFrame = 3;

                        break;
                    case 5:
                        spriteFrame = 4;

                        break;
                }
                // Tiles are hidden under the cursor. Without a tile sheet, visited cells (frame 0)
                // stay blank, and frames 1 to 4 map to arcs 1, 2, 3 and 0, so a worth-4 tile shows
                // as a full disc.
                if (spriteFrame != -1 && (col != cursorX || row != cursorY)) {
                    if (mazeImg != null) {
                        paintImageFrame(g, spriteFrame, mazeImg, mazeX, mazeY, 5, 1, true);
                    } else if (spriteFrame != 0) {
                        drawArcTile(g, mazeX + 2, mazeY + 2, spriteW - 4, spriteH - 4, spriteFrame % 4);
                    }
                }
                if (backImg != null) {
                    int backX = cellX + (cellSize >> 1) - (backW >> 1);
                    int backY = cellY + (cellSize >> 1) - (backH >> 1);

                    // The cursor marker uses frame 0 before any move, 1 while playing, 2 after an
                    // exact finish and 3 after an overshoot or a dead end.
                    if (col == cursorX && row == cursorY) {
                        if (progress > 0) {
                            if (solved) {
                                if (progress == target) {
                                    paintImageFrame(g, 2, backImg, backX, backY, 4, 1, true);
                                } else {
                                    paintImageFrame(g, 3, backImg, backX, backY, 4, 1, true);
                                }
                            } else {
                                paintImageFrame(g, 1, backImg, backX, backY, 4, 1, true);
                            }
                        } else {
                            paintImageFrame(g, 0, backImg, backX, backY, 4, 1, true);
                        }
                    }
                }
                cellX += cellSize;
            }
            cellY += cellSize;
        }
        paintFrame(g, boardOffsetX, boardOffsetY, gridW, gridH, true, false, -1);

        // The remaining target is split into whole groups of four and a remainder; the shift and
        // the mask apply to target - progress. Example: target 10 and progress 3 leave 7, drawn as
        // one full icon plus a three-quarter one.
        int progressLeft = target - progress >> 2;
        int progressRest = target - progress & 3;
        int progressRowY = boardY + (boardOffsetY - 4 - boardY - progressH) / 2;
        int progressCellW = progressImg != null ? progressImg.getWidth() >> 2 : progressH;
        int progressX = boardOffsetX;

        for (int i = 0; i < progressLeft; i++) {
            if (progressImg != null) {
                paintImageFrame(g, 3, progressImg, progressX, progressRowY, 4, 1, true);
            } else {
                drawArcTile(g, progressX, progressRowY, progressCellW, progressH, 0);
            }
            // Image icons are spaced one and a half widths apart, drawn arcs one and a quarter.
            if (progressImg != null) {
                progressX += progressCellW + (progressCellW >> 1);
            } else {
                progressX += progressCellW + (progressCellW >> 2);
            }
        }
        // After an overshoot the difference is negative, so progressLeft is negative and the loop
        // above drew nothing. This check also stops the remainder from being drawn, which for a
        // difference of -1 would be 3.
        if (progressLeft >= 0 && progressRest > 0) {
            int partialFrame = 0;

            switch (progressRest) {
                case 1:
                    partialFrame = 0;

                    break;
                case 2:
                    partialFrame = 1;

                    break;
                case 3:
                    partialFrame = 2;

                    break;
            }
            if (progressImg != null) {
                paintImageFrame(g, partialFrame, progressImg, progressX, progressRowY, 4, 1, true);
            } else {
                drawArcTile(g, progressX, progressRowY, progressCellW, progressH, progressRest);
            }
        }
    }

    /**
     * Returns a worth from 1 to 4 by comparing one roll out of 100 against three thresholds. Path
     * cells favour low worths (a roll below 45 gives 1), while other cells favour high ones (65
     * and above gives 4).
     */
    private int rollTileType(boolean onPath) {
        int t1;
        int t2;
        int t3;

        if (onPath) {
            t1 = 45;
            t2 = 75;
            t3 = 85;
        } else {
            t1 = 15;
            t2 = 35;
            t3 = 65;
        }

        int roll;
        int cost = 0;

        if ((roll = game.nextRandom(100)) < t1) {
            cost = 1;
        } else if (roll < t2) {
            cost = 2;
        } else if (roll < t3) {
            cost = 3;
        } else {
            cost = 4;
        }
        return cost;
    }

    /**
     * Walks randomly from the cursor over cells still holding 0, turning each step into a tile
     * until the target is used up. It reports success only if the worths add up exactly in fewer
     * than 8 steps. It expects a board of zeros, which generateBoard supplies.
     */
    private boolean generatePath(int target) {
        boolean finished = false;
        int x = cursorX;
        int y = cursorY;
        int remaining = target;
        int steps = 0;

        board[y][x] = 1;
        path = "";
        while (!finished) {
            // Bits 1, 2, 4 and 8 mark free left, right, up and down neighbours; with none free the
            // walk ends at a dead end.
            int movableDirs = 0;

            finished = true;
            if (x > 0 && board[y][x - 1] == 0) {
                movableDirs |= 1;
                finished = false;
            }
            if (x < width - 1 && board[y][x + 1] == 0) {
                movableDirs |= 2;
                finished = false;
            }
            if (y > 0 && board[y - 1][x] == 0) {
                movableDirs |= 4;
                finished = false;
            }
            if (y < height - 1 && board[y + 1][x] == 0) {
                movableDirs |= 8;
                finished = false;
            }

            boolean moved = false;
            int roll;

            // Each quarter of the roll picks one direction. If that direction is blocked nothing
            // moves and the loop rolls again, so the walk stops only at a dead end or when the
            // target is used up.
            if ((roll = game.nextRandom(100)) < 25) {
                if ((movableDirs & 1) != 0) {
                    moved = true;
                    x--;
                    path += "4";
                }
            } else if (roll < 50) {
                if ((movableDirs & 2) != 0) {
                    moved = true;
                    x++;
                    path += "6";
                }
            } else if (roll < 75) {
                if ((movableDirs & 4) != 0) {
                    moved = true;
                    y--;
                    path += "2";
                }
            } else if ((movableDirs & 8) != 0) {
                moved = true;
                y++;
                path += "8";
            }
            if (moved) {
                int type = rollTileType(true);

                // A worth larger than what is left is cut down to the biggest of 3, 2 and 1 that
                // fits. remaining is at least 1 here, because reaching 0 ends the loop. Example:
                // with 2 left, a roll of 4 becomes 2 and ends the walk.
                if (remaining - type < 0) {
                    if (remaining - 3 >= 0) {
                        type = 3;
                    } else if (remaining - 2 >= 0) {
                        type = 2;
                    } else if (remaining - 1 >= 0) {
                        type = 1;
                    }
                }
                remaining -= type;

                int cellVal = 0;

                switch (type) {
                    case 1:
                        cellVal = 2;

                        break;
                    case 2:
                        cellVal = 3;

                        break;
                    case 3:
                        cellVal = 4;

                        break;
                    case 4:
                        cellVal = 5;

                        break;
                }
                // The cell code is the worth plus one, which acceptsInput turns back into points.
                board[y][x] = cellVal;
                steps++;
                if (remaining == 0) {
                    finished = true;
                }
            }
        }
        // On the 3×3 board there are 8 cells besides the start, so fewer than 8 steps leaves at
        // least one cell off the solution.
        if (remaining == 0 && steps < 8) {
            return true;
        }
        return false;
    }

    /**
     * The start comes from nextRandom(width - 1) and nextRandom(height - 1). The board is cleared
     * and the walk retried until generatePath succeeds, after which every cell it left at 0 gets
     * an off-path worth.
     */
    private void generateBoard(int target) {
        board = new int[height][width];
        cursorX = game.nextRandom(width - 1);
        cursorY = game.nextRandom(height - 1);

        while (true) {
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    board[y][x] = 0;
                }
            }
            if (generatePath(target)) {
                break;
            }
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (board[y][x] == 0) {
                    int type = rollTileType(false);
                    int cellVal = 0;

                    switch (type) {
                        case 1:
                            cellVal = 2;

                            break;
                        case 2:
                            cellVal = 3;

                            break;
                        case 3:
                            cellVal = 4;

                            break;
                        case 4:
                            cellVal = 5;

                            break;
                    }
                    board[y][x] = cellVal;
                }
            }
        }
    }

    private int target;
    /**
     * Indexed [row][column]. Cell codes: 0 only during generation, 1 for the start or a visited
     * cell, 2 to 5 for tiles worth 1 to 4.
     */
    private int[][] board;
    private int width;
    private int height;
    private int cursorX;
    private int cursorY;
    /**
     * The sum of the worths of the cells entered this round, compared with target.
     */
    private int progress;
    /**
     * The keys 2, 4, 6 and 8 along the generated solution walk, in order.
     */
    private String path;
    /**
     * Set when the round ends, by success or failure; paintBoard uses it to choose the cursor
     * frame.
     */
    private boolean solved;
}
