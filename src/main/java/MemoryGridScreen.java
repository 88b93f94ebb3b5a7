/*
 * Runs a matching round on a 3-by-3 grid in which only the first optionCount cells (4, 6 or 8) are
 * used. prepareQuestion picks the cell count and time from attemptCount and difficultyLevel, fills
 * cellValues, chooses revealedIndex and stores the 1-based number of its partner cell in
 * targetText. acceptsInput checks keys against those fields. paintScene draws a sprite grid when
 * backgroundImages[0] is loaded, otherwise a plain lit-cell grid. Both show values by screenState:
 * only the revealed cell while typing (11); the revealed, typed and, briefly, target cells after
 * an answer (9); and every cell in state 12.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Memory grid: the cells hold pairs of equal values; one cell is revealed and
 * the player enters the number of the cell holding the same value.
 */
public final class MemoryGridScreen extends  TypingScreen {

	/**
	 * Starts at 0, so cellValues is empty until prepareQuestion runs; setupLayout sets 4.
	 */
	private int optionCount = 0;
    private int[] cellValues = new int[optionCount];
    public int revealedIndex = -1;
    
    public MemoryGridScreen(GameScreen gs) {
        super(gs);
    }

    public final void setupLayout() {
        GameScreen.animLimit = (tileImageIds = new int[]{65562, 65553, -1}).length;
        showResult = true;
        memorizePhase = true;
        useBoardClip = false;
        fadeEnabled = true;
        fadeDuration = 1500;
		optionCount = 4;
    }

    public final boolean acceptsInput(String input) {
        String candidate;
        // The whole typed text plus the new key is checked; with optionCount 6 and revealedIndex
        // 2, "3" (the revealed cell itself) and "7" are refused, as is "0".
        boolean accepted = !(candidate = typedText + input).equals("0") && !candidate.equals(revealedIndex + 1 + "") && parseDigits(candidate) <= optionCount;
        return accepted;
    }

    /**
     * Drawing reads the fields directly, so there is no per-frame state.
     */
    public final void updateAnimation(int elapsed) {
    }

    public final void prepareQuestion() {
		// Opens with difficultyLevel attempts at 4 cells, then blocks of difficultyLevel alternate
		// 6 and 8: with level 2, attempts 0 and 1 give 4, 2 and 3 give 6, 4 and 5 give 8, 6 and 7
		// give 6.
		if (attemptCount < difficultyLevel) {
			optionCount = 4;
			arcDuration = 2000;
		} else if (attemptCount % (2 * difficultyLevel) < difficultyLevel) {
			optionCount = 8;
			arcDuration = 3000;
		} else {
			optionCount = 6;
			arcDuration = 2500;
		}
        // The text grid, used when no value images are loaded, gets 500 ms more.
        if (backgroundImages[0] == null) {
            arcDuration += 500;
        }
        pointsPerAnswer = optionCount * 2;

        cellValues = new int[optionCount];

        int i;
        for (i = 0; i < optionCount; ++i) {
            // -1 marks a cell as still free.
            cellValues[i] = -1;
        }
        // Pair j gets value (j + i) % 8 from a random start i; with at most four pairs the values
        // differ, e.g. i = 6 with 6 cells gives 6, 7 and 0.
        i = game.nextRandom(8);
        int j;
        // place each value into two distinct free cells
        for (j = 0; j < optionCount / 2; ++j) {
            int cell;
            // Retries random cells until a free one is found; this ends because the even cell
            // count is filled exactly by the pairs.
            for (cell = game.nextRandom(optionCount); cellValues[cell] != -1; cell = game.nextRandom(optionCount)) {
            }
            cellValues[cell] = (j + i) % 8;
            for (cell = game.nextRandom(optionCount); cellValues[cell] != -1; cell = game.nextRandom(optionCount)) {
            }
            cellValues[cell] = (j + i) % 8;
        }

        revealedIndex = game.nextRandom(optionCount);
        int matchIndex = -1;

        // Each value sits in exactly two cells, so exactly one other cell matches.
        for (j = 0; j < optionCount; ++j) {
            if (cellValues[j] == cellValues[revealedIndex] && revealedIndex != j) {
                matchIndex = j;
            }
        }

        // Cell numbers the player types are 1-based.
        targetText = "" + (matchIndex + 1);
        warningDuration = 1200;
    }

    /**
     * Answers change no state here.
     */
    public final void onAnswer(boolean correct) {
    }

    public final void paintScene(Graphics graphics) {
        if (backgroundImages[0] != null) {
            this.drawImageGrid(graphics);
        } else {
            this.drawGrid(graphics);
        }

    }

    public final void paintOverlay(Graphics graphics) {
        this.paintScene(graphics);
    }

    /**
     * cellSize is the larger of font height and the width of "6", plus 2, but at least 16: a
     * 14-pixel font gives 16, an 18-pixel font gives 20.
     */
    private void drawGrid(Graphics graphics) {
        Font font = game.fontMedium;
        graphics.setFont(font);
        int minCell = 16;
        int gridX;
        int cellSize = (gridX = font.getHeight()) > (cellSize = font.stringWidth("6")) ? gridX : cellSize;
        cellSize += 2;
        cellSize = cellSize > minCell ? cellSize : minCell;
        gridX = boardX + (boardWidth - 3 * (cellSize + 1) + 1) / 2;
        int gridY = boardY + (boardHeight - 3 * (cellSize + 1) + 1) / 2;
        graphics.setColor(0);
        graphics.fillRect(gridX - 1, gridY - 1, 3 * (cellSize + 1) + 1, 3 * (cellSize + 1) + 1);

        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 3; ++col) {
                int cell = row * 3 + col;
                int value = -1;
                boolean disabled = false;
                // Cells beyond optionCount stay blank and unlabelled.
                if (cell >= optionCount) {
                    disabled = true;
                } else if (screenState == 11) {
                    if (cell == revealedIndex) {
                        value = cellValues[cell];
                    }
                } else if (screenState == 9) {
                    // After an answer the typed cell is shown as well, and the target cell during
                    // the first 900 ms of the warning.
                    if (cell == revealedIndex || cell == parseDigits(typedText) - 1) {
                        value = cellValues[cell];
                    } else if (cell == parseDigits(targetText) - 1 && warningDuration - warningTimer <= 900) {
                        value = cellValues[cell];
                    }
                } else if (screenState == 12) {
                    value = cellValues[cell];
                }

                paintIndicatorLight(graphics, gridX + col * (cellSize + 1), gridY + row * (cellSize + 1), cellSize, cellSize, value);
                if ((screenState == 11 || screenState == 9) && value == -1 && !disabled) {
                    graphics.setColor(0);
                    // Anchor 17 is HCENTER | TOP, centring the number on the cell.
                    graphics.drawString(cell + 1 + "", gridX + col * (cellSize + 1) + cellSize / 2, gridY + row * (cellSize + 1) + cellSize / 2 - font.getHeight() / 2, 17);
                }
            }
        }

        paintFrame(graphics, gridX - 1, gridY - 1, 3 * (cellSize + 1) + 1, 3 * (cellSize + 1) + 1, false, true, 0);

        if (screenState == 9) {
            int marked;
            // The target cell is framed only after a wrong answer, and only briefly; the typed
            // cell is always framed.
            if (!lastWasCorrect && warningDuration - warningTimer <= 900) {
                marked = parseDigits(targetText) - 1;
                paintFrame(graphics, gridX + marked % 3 * (cellSize + 1), gridY + marked / 3 * (cellSize + 1), cellSize, cellSize, false, true, 3204111);
            }
            marked = parseDigits(typedText) - 1;
            paintFrame(graphics, gridX + marked % 3 * (cellSize + 1), gridY + marked / 3 * (cellSize + 1), cellSize, cellSize, true, true, -1);
        }

    }

    /**
     * backgroundImages[0] is cut as a 5-by-2 sheet of value pictures; backgroundImages[2], a
     * 2-by-2 sheet of cell frames, is used only when twice the board height exceeds three frame
     * rows.
     */
    private void drawImageGrid(Graphics graphics) {
        int frameWidth = 0;
        int frameHeight = 0;
        int useFrames = 0;
        if (backgroundImages[2] != null) {
            frameWidth = backgroundImages[2].getWidth() / 2;
            frameHeight = backgroundImages[2].getHeight() / 2;
            if (boardHeight << 1 > 3 * (frameHeight + 2)) {
                useFrames = 1;
            } else {
                frameWidth = 0;
                frameHeight = 0;
            }
        }

        int cellWidth = backgroundImages[0].getWidth() / 5;
        // Each cell is as large as the bigger of a value picture and a frame.
        cellWidth = cellWidth > frameWidth ? cellWidth : frameWidth;
        int cellHeight = backgroundImages[0].getHeight() / 2;
        cellHeight = cellHeight > frameHeight ? cellHeight : frameHeight;
        int gridX = boardX + (boardWidth - 3 * (cellWidth + 2) + 2) / 2;
        int gridY = boardY + (boardHeight - 3 * (cellHeight + 2) + 2) / 2;
        graphics.setColor(0);
        graphics.fillRect(gridX - 2, gridY - 2, 3 * (cellWidth + 2) + 2, 3 * (cellHeight + 2) + 2);

        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 3; ++col) {
                int cell = row * 3 + col;
                int offsetX = 0;
				int offsetY = 0;
                if (useFrames != 0) {
                    // Half of these offsets (applied later) centre the value picture inside its
                    // frame.
                    offsetX = frameWidth - backgroundImages[0].getWidth() / 5;
                    offsetY = frameHeight - backgroundImages[0].getHeight() / 2;
					// Frame 2 marks unused cells, frame 3 active ones.
					if (cell >= optionCount) {
						paintImageFrame(graphics, 2, backgroundImages[2], gridX + col * (cellWidth + 2), gridY + row * (cellHeight + 2), 2, 2, false);
					}
					else {
						paintImageFrame(graphics, 3, backgroundImages[2], gridX + col * (cellWidth + 2), gridY + row * (cellHeight + 2), 2, 2, false);
					}
                } else {
                    // Without frames, cells get a plain white background.
                    graphics.setColor(16777215);
                    graphics.fillRect(gridX + col * (cellWidth + 2), gridY + row * (cellHeight + 2), cellWidth, cellHeight);
                }

                int value = -1;
                boolean disabled = false;
                if (cell >= optionCount) {
                    disabled = true;
                } else if (screenState == 11) {
                    graphics.setColor(16777215);
                    if (cell == revealedIndex) {
                        value = cellValues[cell];
                    }
                } else if (screenState == 9) {
                    if (cell == revealedIndex || cell == parseDigits(typedText) - 1) {
                        value = cellValues[cell];
                    } else if (cell == parseDigits(targetText) - 1 && !lastWasCorrect && warningDuration - warningTimer <= 900) {
                        value = cellValues[cell];
                    }
                } else if (screenState == 12) {
                    value = cellValues[cell];
                }

                if (value != -1) {
                    paintImageFrame(graphics, value, backgroundImages[0], gridX + col * (cellWidth + 2) + offsetX / 2, gridY + row * (cellHeight + 2) + offsetY / 2, 5, 2, false);
                } else if (!disabled && (screenState == 11 || screenState == 9)) {
                    // Hidden active cells show their 1-based number drawn from the
                    // backgroundImages[1] digits, centred in the cell.
                    paintNumber(graphics, backgroundImages[1], cell + 1, gridX + col * (cellWidth + 2) + cellWidth / 2, gridY + row * (cellHeight + 2) + cellHeight / 2, game.fontMedium, 0);
                }
            }
        }

        paintFrame(graphics, gridX - 2, gridY - 2, 3 * (cellWidth + 2) + 2, 3 * (cellHeight + 2) + 2, false, true, 0);

        // Same answer marks as drawGrid, on this grid's 2-pixel spacing.
        if (screenState == 9) {
            int marked;
            if (!lastWasCorrect && warningDuration - warningTimer <= 900) {
                marked = parseDigits(targetText) - 1;
                paintFrame(graphics, gridX + marked % 3 * (cellWidth + 2), gridY + marked / 3 * (cellHeight + 2), cellWidth, cellHeight, false, true, 3204111);
            }
            marked = parseDigits(typedText) - 1;
            paintFrame(graphics, gridX + marked % 3 * (cellWidth + 2), gridY + marked / 3 * (cellHeight + 2), cellWidth, cellHeight, true, true, -1);
        }

    }
}
