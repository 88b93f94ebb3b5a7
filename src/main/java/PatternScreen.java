/*
 * Runs a one-back matching round: a target symbol is shown, and the player must find the
 * previously shown target among four options with key 2, 4, 6 or 8. Slot 1 of targets, options and
 * answerKeys holds the upcoming question. Each prepareQuestion shifts it into slot 0, the one
 * being answered, and then draws a fresh slot 1. The first question spends 2000 ms only showing a
 * target. Once that wait ends, updateAnimation calls prepareQuestion again so the options start
 * asking for it.
 */
import javax.microedition.lcdui.Graphics;

public final class PatternScreen extends TypingScreen {

	/**
	 * Milliseconds spent in the first question's intro; 2001 marks the intro as over.
	 */
	private int waitTime = 0;
	/**
	 * Index 0 is the symbol being asked for; index 1 is the one on display, which will be asked
	 * next.
	 */
	public int[] targets = {0, 0};
	public int[][] options = {{0, 0, 0, 0}, {0, 0, 0, 0}};
	public String[] answerKeys = {"0", "0"};
	/**
	 * Option chosen by the last key, -1 for none.
	 */
	public int selectedIndex = -1;

	public PatternScreen(GameScreen game) {
		super(game);
	}

	public final void setupLayout() {
		waitTime = 0;
		tileImageIds = new int[]{-1, 65563, -1, -1, 65564};
		GameScreen.animLimit = tileImageIds.length;
		showResult = true;
		memorizePhase = false;
		timedMode = false;
		useBoardClip = false;
		fadeEnabled = false;
		targets = new int[]{-1, -1};
		options = new int[][]{{-1, -1, -1, -1}, {-1, -1, -1, -1}};
	}

	public final boolean acceptsInput(String keySequence) {
		// Input is ignored during the intro, while no options are shown.
		if (waitTime < 2000) {
			return false;
		}
		if (!keySequence.equals("2") && !keySequence.equals("4")
				&& !keySequence.equals("6") && !keySequence.equals("8")) {
			return false;
		}
		// Maps 2 → 0, 4 → 1, 6 → 2 and 8 → 3, matching the top, left, right and bottom option
		// positions.
		selectedIndex = (TypingScreen.parseDigits(keySequence) / 2) - 1;
		return true;
	}

	public final void updateAnimation(int timeDelta) {
		if (screenState == 11) {
			// During the intro energy is held at maximum. Crossing 2000 ms draws the first real
			// question, which shifts the intro target into slot 0.
			if (attemptCount == 0 && waitTime <= 2000) {
				waitTime += timeDelta;
				energy = maxEnergy;
				if (waitTime > 2000) {
					prepareQuestion();
					setSourceText(targetText);
				}
			} else {
				waitTime = 2001;
			}
			// Cleared every frame in state 11, so a selection is only highlighted in later states.
			selectedIndex = -1;
		}
	}

	public final void prepareQuestion() {
		warningDuration = 900;
		// The intro call fills slot 1 before the shift so both slots hold real values. Every later
		// call draws after the shift. Example: the intro shows T1; the next call asks for T1 while
		// showing T2.
		if (attemptCount == 0 && waitTime < 2000) {
			chooseOptions();
		}
		for (int c = 0; c < 4; c++) {
			options[0][c] = options[1][c];
		}
		targets[0] = targets[1];
		answerKeys[0] = answerKeys[1];
		targetText = answerKeys[0];
		if (attemptCount != 0 || waitTime >= 2000) {
			chooseOptions();
		}
		pointsPerAnswer = 10;
	}

	// Picks the next target and four distinct options, one of which is the target
	private void chooseOptions() {
		// The symbol range grows with attempts, capped at 8. Example: difficultyLevel 2 and
		// attemptCount 4 give 7 symbols.
		targets[1] = game.nextRandom(Math.min(5 + attemptCount / difficultyLevel, 8));
		// For the first 10 attempts the target is redrawn until it differs from the previous one.
		for (; attemptCount < 10 && targets[1] == targets[0]; targets[1] = game.nextRandom(Math.min(5 + attemptCount / difficultyLevel, 8))) {
		}
		// Options must differ from the target and from each other; a rejected draw repeats slot i.
		// The range is at least 5 symbols, so four such values always exist.
		for (int i = 0; i < 4; i++) {
			boolean valid = true;
			int option;
			if ((option = game.nextRandom(Math.min(5 + attemptCount / difficultyLevel, 8))) == targets[1]) {
				valid = false;
			}
			int j;
			j = 0;
			while (j < i) {
				if (option == options[1][j]) {
					valid = false;
				}
				j++;
			}
			if (!valid) {
				i--;
			} else {
				options[1][i] = option;
			}
		}
		// One random position is then overwritten with the target. Example: position 2 gives
		// answer key "6".
		int targetPosition = game.nextRandom(4);
		options[1][targetPosition] = targets[1];
		answerKeys[1] = new StringBuffer().append(2 * (targetPosition + 1)).toString();
	}

	public final void onAnswer(boolean correct) {
	}

	public final void paintScene(Graphics g) {
		if (backgroundImages[1] != null) {
			drawChoicesImage(g);
		} else {
			drawChoices(g);
		}
	}

	private void drawChoices(Graphics g) {
		int[] sizes = {0, 8, 16, 24, 32, 40};
		int size = sizes[2];
		int margin = boardY;
		// margin equals boardY, so the (boardY - margin) term is zero; spacing never drops below 2
		// px.
		int spacing = Math.max((boardHeight + (boardY - margin) - (9 * size) / 2) / 7, 2);
		// Entries 0 to 3 place the options top, left, right and bottom; entry 4 is the target box
		// above them.
		int[] dx = {GameScreen.screenWidth / 2 - size / 2, GameScreen.screenWidth / 2 - (3 * size) / 2 - spacing, GameScreen.screenWidth / 2 + (1 * size) / 2 + spacing, GameScreen.screenWidth / 2 - size / 2, GameScreen.screenWidth / 2 - (3 * size) / 4};
		int[] dy = {margin + 4 * spacing + (3 * size) / 2, margin + 5 * spacing + (5 * size) / 2, margin + 5 * spacing + (5 * size) / 2, margin + 6 * spacing + (7 * size) / 2, margin + spacing};
		if (screenState == 11) {
			paintIndicatorLight(g, dx[4], dy[4], (3 * size) / 2, (3 * size) / 2, targets[1]);
			paintFrame(g, dx[4], dy[4], (3 * size) / 2, (3 * size) / 2, false, true, 0);
		}
		if (waitTime < 2000 && attemptCount == 0) {
			return;
		}
		for (int i = 0; i < 4; i++) {
			int answer = -1;
			// In state 9 the correct option gets a solid fill instead of a frame, unless it is
			// also the selected one.
			if (screenState == 9) {
				answer = (TypingScreen.parseDigits(targetText) / 2) - 1;
			}
			boolean selected = selectedIndex == i;
			if (answer == i && !selected) {
				g.setColor(3204111);
				g.fillRect(dx[i] - 2, dy[i] - 2, size + 4, size + 4);
			} else {
				paintFrame(g, dx[i], dy[i], size, size, selected, true, -1);
			}
			paintIndicatorLight(g, dx[i], dy[i], size, size, options[0][i]);
		}
	}

	private void drawChoicesImage(Graphics g) {
		// The image holds 4 × 2 symbol frames, so one cell is a quarter of its width and half its
		// height.
		int size = backgroundImages[1].getWidth() / 4;
		int rows = backgroundImages[1].getHeight() / 2;
		int sizeX = size + 4;
		int sizeY = rows + 4;
		int margin = boardY;
		// Four rows of padded cells share the board height, with at least 2 px spacing.
		int spacing = Math.max((boardHeight + (boardY - margin) - 4 * sizeY) / 7, 2);
		int[] dx = {GameScreen.screenWidth / 2 - sizeX / 2, GameScreen.screenWidth / 2 - (3 * sizeX) / 2 - spacing, GameScreen.screenWidth / 2 + (1 * sizeX) / 2 + spacing, GameScreen.screenWidth / 2 - sizeX / 2, GameScreen.screenWidth / 2 - sizeX / 2};
		int[] dy = {margin + 4 * spacing + sizeY, margin + 5 * spacing + 2 * sizeY, margin + 5 * spacing + 2 * sizeY, margin + 6 * spacing + 3 * sizeY, margin + spacing};
		int marginX = (sizeX - size) / 2;
		int marginY = (sizeY - rows) / 2;
		g.setColor(16777215);
		g.fillRect(dx[4], dy[4], sizeX, sizeY);
		paintFrame(g, dx[4], dy[4], sizeX, sizeY, false, true, 0);
		if (screenState == 11) {
			paintImageFrame(g, targets[1], backgroundImages[1], dx[4] + marginX, dy[4] + marginY, 4, 2, false);
		}
		if (waitTime < 2000 && attemptCount == 0) {
			return;
		}
		for (int i = 0; i < 4; i++) {
			int correctIndex = -1;
			if (screenState == 9) {
				correctIndex = TypingScreen.parseDigits(targetText) / 2 - 1;
			}
			boolean selectedOption = selectedIndex == i;
			if (correctIndex == i && !selectedOption) {
				g.setColor(3204111);
				g.fillRect(dx[i] - 2, dy[i] - 2, sizeX + 4, sizeY + 4);
			} else {
				paintFrame(g, dx[i], dy[i], sizeX, sizeY, selectedOption, true, -1);
			}
			g.setColor(16777215);
			g.fillRect(dx[i], dy[i], sizeX, sizeY);
			paintImageFrame(g, options[0][i], backgroundImages[1], dx[i] + marginX, dy[i] + marginY, 4, 2, false);
		}
	}

	public final void paintOverlay(Graphics g) {
	}
}
