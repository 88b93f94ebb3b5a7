/*
 * Runs a maze memory round on a square grid of cell codes. prepareQuestion sizes the grid from
 * attemptCount, regenerates a random start-to-exit route until it is short enough, then scatters
 * items and marks the remaining cells free. acceptsInput moves a cursor with keys 2, 4, 6 and 8
 * and rewrites the codes of the cells it leaves and enters. It returns true, after setting
 * targetText, when the cursor lands on the exit or an item. drawGrid shows different cell codes
 * depending on screenState, and setSourceText exposes the route digits stored in path.
 */
import javax.microedition.lcdui.Graphics;

public final class MazeScreen extends TypingScreen {

	/**
	 * Ranges from 4 to 6; generateMaze replaces the 6×6 grid with one of this size.
	 */
	private int gridSize = 4;
	// Cell codes: 0 start, 1 exit, 2 item, 3 visited, 4 stepped off the path, 5 free, 6 collected item, 7 unassigned
	private int[][] grid = new int[6][6];
	private int cursorX = 0;
	private int cursorY = 0;
	/**
	 * Key digits of the generated route, one per move, e.g. "662" for right, right, up.
	 */
	private String path = "";
	/**
	 * Initialised after the parent constructor has run, from the difficultyLevel present then.
	 * Example: 2 gives 4. Its half is used as a divisor, so difficultyLevel must be at least 1.
	 */
	public final int answersPerStep = 2 * difficultyLevel;

	public MazeScreen(GameScreen game) {
		super(game);
	}

	public final void setupLayout() {
		tileImageIds = new int[]{65560};
		GameScreen.animLimit = tileImageIds.length;
		showResult = true;
		memorizePhase = true;
		arcDuration = Config.timings[4];
		timedMode = false;
		useBoardClip = false;
		fadeEnabled = true;
		fadeDuration = 1500;
		gridSize = 4;
	}

	/**
	 * A key that is not a direction, or would leave the grid, moves nothing and returns false.
	 */
	public final boolean acceptsInput(String keySequence) {
		int oldCursorX = cursorX;
		int oldCursorY = cursorY;
		boolean validMove = false;
		if (keySequence.equals("2") && cursorY > 0) {
			cursorY--;
			validMove = true;
		} else if (keySequence.equals("4") && cursorX > 0) {
			cursorX--;
			validMove = true;
		} else if (keySequence.equals("8") && cursorY < gridSize - 1) {
			cursorY++;
			validMove = true;
		} else if (keySequence.equals("6") && cursorX < gridSize - 1) {
			cursorX++;
			validMove = true;
		}
		if (validMove) {
			frameTime = 0;
			// The cell left behind becomes visited if it was the cursor's marked cell or the
			// start.
			if (grid[oldCursorX][oldCursorY] == 4 || grid[oldCursorX][oldCursorY] == 0) {
				grid[oldCursorX][oldCursorY] = 3;
			}
			// Reaching the exit echoes the pressed key as targetText; collecting an item marks it
			// 6 and sets "1".
			if (grid[cursorX][cursorY] == 1) {
				targetText = keySequence;
				return true;
			} else if (grid[cursorX][cursorY] == 2) {
				grid[cursorX][cursorY] = 6;
				targetText = "1";
				return true;
			} else if (grid[cursorX][cursorY] == 0) {
				return false;
			} else {
				// The first step onto a free cell scores a point. Stepping onto a visited or
				// collected cell sets frameTime to 1 unless autoPlay is on. The entered cell then
				// takes code 4.
				if (grid[cursorX][cursorY] == 5) {
					score++;
				} else if (!autoPlay) {
					frameTime = 1;
				}
				grid[cursorX][cursorY] = 4;
				return false;
			}
		}
		return false;
	}

	public final void updateAnimation(int timeDelta) {
	}

	/**
	 * Ignores its argument and shows the route, restarting every letter timer.
	 */
	public final void setSourceText(String newSourceText) {
		for (int i = 0; i < letterTimers.length; i++) {
			letterTimers[i] = 0;
		}
		sourceText = path;
	}

	public final void prepareQuestion() {
		// Example: answersPerStep 4 and attemptCount 5 give 4 + 1 = 5, and the size is capped at
		// 6.
		gridSize = Math.min(6, 4 + attemptCount / answersPerStep);
		int usedCells;
		// Rejects routes touching more than twice gridSize cells, e.g. 8 on a 4×4 grid, so the
		// route stays short enough to memorise.
		for (usedCells = generateMaze(); usedCells > gridSize * 2; usedCells = generateMaze()) {
		}
		placeItems();
		arcDuration = Config.timings[4];
		arcDuration += 1000;
		warningDuration = 2000;
		targetText = "1";
		// Example: attemptCount 6 with answersPerStep 4 gives 3 + 3 = 6 points, capped at 18.
		pointsPerAnswer = 3 + Math.min(15, attemptCount / (answersPerStep / 2));
	}

	/**
	 * Fills the grid with unassigned code 7 and puts start and exit on opposite edges, the exit
	 * shifted gridSize / 2 along the edge with wrap-around. Then it walks randomly from start to
	 * exit, and returns how many cells the walk first reached plus 2.
	 */
	private int generateMaze() {
		grid = new int[gridSize][gridSize];
		for (int x = 0; x < gridSize; x++) {
			for (int y = 0; y < gridSize; y++) {
				grid[x][y] = 7;
			}
		}
		int startX = 0;
		int startY = 0;
		int endX = 0;
		int endY = 0;
		int currentX = 0;
		int currentY = 0;
		int start = game.nextRandom(4);
		if (start == 0) {
			startX = 0;
			startY = game.nextRandom(gridSize);
			endX = gridSize - 1;
			endY = (startY + (gridSize / 2)) % gridSize;
		} else if (start == 1) {
			endX = 0;
			endY = game.nextRandom(gridSize);
			startX = gridSize - 1;
			startY = (endY + (gridSize / 2)) % gridSize;
		} else if (start == 2) {
			endY = 0;
			endX = game.nextRandom(gridSize);
			startY = gridSize - 1;
			startX = (endX + (gridSize / 2)) % gridSize;
		} else if (start == 3) {
			startY = 0;
			startX = game.nextRandom(gridSize);
			endY = gridSize - 1;
			endX = (startX + (gridSize / 2)) % gridSize;
		}
		currentX = startX;
		currentY = startY;
		int usedCells = 2;
		path = "";
		while (currentX != endX || currentY != endY) {
			int direction = game.nextRandom(4);
			if (direction == 0) {
				// A draw below 80 steps only toward the exit; a draw above 90 steps this way
				// whenever the edge allows, which can lead away. Other draws leave the position
				// unchanged for this pass.
				int choice = game.nextRandom(100);
				if (choice < 80 && currentY > endY) {
					currentY--;
					path += "2";
				}
				if (choice > 90 && currentY > 0) {
					currentY--;
					path += "2";
				}
			} else if (direction == 1) {
				int choice = game.nextRandom(100);
				if (choice < 80 && currentY < endY) {
					currentY++;
					path += "8";
				}
				if (choice > 90 && currentY < gridSize - 1) {
					currentY++;
					path += "8";
				}
			} else if (direction == 2) {
				int choice = game.nextRandom(100);
				if (choice < 80 && currentX > endX) {
					currentX--;
					path += "4";
				}
				if (choice > 90 && currentX > 0) {
					currentX--;
					path += "4";
				}
			} else if (direction == 3) {
				int choice = game.nextRandom(100);
				if (choice < 80 && currentX < endX) {
					currentX++;
					path += "6";
				}
				if (choice > 90 && currentX < gridSize - 1) {
					currentX++;
					path += "6";
				}
			}
			// Counts a cell only when the walk first reaches it, then marks it free so that
			// revisits are not counted.
			if (grid[currentX][currentY] == 7) {
				usedCells++;
			}
			grid[currentX][currentY] = 5;
		}
		// Written after the walk so the start and exit codes override the free marks the walk left
		// there.
		grid[startX][startY] = 0;
		grid[endX][endY] = 1;
		cursorX = startX;
		cursorY = startY;
		return usedCells;
	}

	/**
	 * Drops items only on unassigned cells, so never on the route, then turns every remaining
	 * unassigned cell free. Example: answersPerStep 4 and attemptCount 4 give 2 + 2 = 4 items.
	 */
	private void placeItems() {
		int items = Math.min(10, 2 + attemptCount / (answersPerStep / 2));
		int placed = 0;
		while (placed < items) {
			int x = game.nextRandom(gridSize);
			int y = game.nextRandom(gridSize);
			if (grid[x][y] == 7) {
				grid[x][y] = 2;
				placed++;
			}
		}
		for (int x = 0; x < gridSize; x++) {
			for (int y = 0; y < gridSize; y++) {
				if (grid[x][y] == 7) {
					grid[x][y] = 5;
				}
			}
		}
	}

	private void drawGrid(Graphics g) {
		int tileAction;
		// Tile side is half the image width; the image is drawn as frame 0 or 1 using the
		// arguments 2, 1.
		int areaSize = backgroundImages[0].getWidth() / 2;
		// Centres a block of tiles with 1 px gaps. Example: areaSize 12 on a 4×4 grid spans 13 × 4
		// - 1 = 51 px.
		int startX = boardX + (boardWidth - (areaSize + 1) * gridSize + 1) / 2;
		int startY = boardY + (boardHeight - (areaSize + 1) * gridSize + 1) / 2;
		int spawn = 0;
		g.setColor(0);
		g.fillRect(startX - 1, startY - 1, (areaSize + 1) * gridSize - 1 + 2, (areaSize + 1) * gridSize - 1 + 2);
		for (int x = 0; x < gridSize; x++) {
			for (int y = 0; y < gridSize; y++) {
				tileAction = 5;
				// Indexed by cell code 0 to 6; tileAction 5, the free colour, is the default.
				int[] cellColors = {1270213, 3211049, 16711680, 3709401, 1270213, 6998527, 7536640};
				// In state 12 items blink. During the last 1000 ms of arcRemaining a black square
				// grows to its largest at 500 ms and shrinks again. Example: arcRemaining 750
				// gives a distance of 250.
				if (screenState == 12) {
					if (grid[x][y] == 2) {
						tileAction = grid[x][y];
						g.setColor(cellColors[grid[x][y]]);
						if ((frameTime % 800 > 500 || arcRemaining < 500) && (arcRemaining < 500 || arcRemaining >= 1000)) {
							tileAction = 5;
						}
					}
					if (arcRemaining < 1000) {
						int distance = 500 - Math.abs(500 - arcRemaining);
						int imageOffset = areaSize * distance / 1000;
						spawn = Math.min(areaSize / 2, imageOffset);
					}
				} else if (screenState == 9) {
					// In state 9, from 500 ms on, a correct answer reveals start, exit, visited
					// cells and uncollected items. A wrong answer also shows collected items.
					if (warningTimer >= 500) {
						if (lastWasCorrect) {
							if (grid[x][y] != 3 && grid[x][y] != 0 && grid[x][y] != 1) {
								if (grid[x][y] == 2) {
									tileAction = grid[x][y];
								}
							} else {
								tileAction = grid[x][y];
							}
						} else if (grid[x][y] == 3 || grid[x][y] == 0 || grid[x][y] == 1 || grid[x][y] == 6 || grid[x][y] == 2) {
							tileAction = grid[x][y];
						}
					}
				} else if (screenState == 11) {
					if (grid[x][y] == 3 || grid[x][y] == 0 || grid[x][y] == 1 || grid[x][y] == 4) {
						tileAction = grid[x][y];
					}
				} else if (screenState == 13) {
					if (grid[x][y] == 2 || grid[x][y] == 0 || grid[x][y] == 1) {
						tileAction = grid[x][y];
					}
				}
				// Outside state 12 the cursor cell takes the visited colour for 300 ms of every
				// 700 ms, but only when it is not showing as a plain cell.
				if (cursorX == x && cursorY == y && screenState != 12) {
					if (frameTime % 700 > 400 && tileAction != 5) {
						tileAction = 3;
					}
				}
				g.setColor(cellColors[tileAction]);
				if (tileAction == 2 && screenState == 9 && lastWasCorrect) {
					g.setColor(cellColors[5]);
				} else if (tileAction == 3 && screenState == 9 && lastWasCorrect) {
					g.setColor(cellColors[4]);
				}
				g.fillRect(startX + x * (areaSize + 1), startY + y * (areaSize + 1), areaSize, areaSize);
				if (tileAction == 2 || tileAction == 6) {
					paintImageFrame(g, 1, backgroundImages[0], startX + x * (areaSize + 1), startY + y * (areaSize + 1), 2, 1, false);
				} else if (tileAction == 1) {
					paintImageFrame(g, 0, backgroundImages[0], startX + x * (areaSize + 1), startY + y * (areaSize + 1), 2, 1, false);
				}
				// A black curtain over the whole grid grows to full height at warningTimer 500 and
				// recedes by 1000.
				if (warningTimer < 1000 && screenState == 9) {
					int coverage =  500 - Math.abs(500 - warningTimer);
					int coverHeight = (gridSize * (areaSize + 1) - 1 + 2) * coverage / 500;
					g.setColor(0);
					g.fillRect(startX - 1, startY - 1, (areaSize + 1) * gridSize - 1 + 2, coverHeight);
				} else if (spawn != 0) {
					g.setColor(0);
					g.fillRect(startX + x * (areaSize + 1) + areaSize / 2 - spawn, startY + y * (areaSize + 1) + areaSize / 2 - spawn, 2 * spawn, 2 * spawn);
				}
			}
		}
		paintFrame(g, startX - 1, startY - 1, (areaSize + 1) * gridSize - 1 + 2, (areaSize + 1) * gridSize - 1 + 2, true, false, -1);
	}

	public final void onAnswer(boolean correct) {
	}

	public final void paintScene(Graphics g) {
		drawGrid(g);
	}

	/**
	 * Draws the same grid as paintScene.
	 */
	public final void paintOverlay(Graphics g) {
		paintScene(g);
	}
}
