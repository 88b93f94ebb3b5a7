import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Word search round: the player moves a cursor onto the first letter of a
// hidden four-letter word in the grid and then types the word's direction.
public final class WordSearchScreen extends TypingScreen {
	private int boardSize = 4;
	private String[][] board = new String[6][6]; 

	// headX & headY represent the position of the cursor 
	// (i.e. the character the user is on).
	private int headX = 0;
	private int targetX = 0; 
	private int headY = 0; 
	private int targetY = 0;

	public String hiddenWord = ""; // The word to be guessed
	public String alphabet = Platform.getText(140);
	public String[] wordList; // Built from text 141 by buildWordList

	/**
	 * Establish basic properties of the WordSearch mechanic class. 
	 * 
	 * @param game	the owning game screen
	 */
	public WordSearchScreen(GameScreen game) 
	{
		super(game);
	}

	public final void setupLayout() 
	{
		int[] animFrames = new int[] { -1 };

		buildWordList();

		GameScreen.animLimit = animFrames.length;
		tileImageIds = animFrames;

		showResult = true;
		memorizePhase = true;
		arcDuration = 2000;
		timedMode = false;
		useBoardClip = false;
		fadeEnabled = true;
		fadeDuration = 1500;
		boardSize = 4;
	}

	/**
	 * Builds the list of four-letter words from a resource string in which
	 * the words are stored five characters apart.
	 */
	private void buildWordList()
	{
		int wordNum = 12;
		int wordLen = 4;
		int wordListIndex = 0;
		String key = Platform.getText(141); 
		this.wordList = new String[wordNum]; 

		for (int i = 0; i < wordNum; i++)
		{
			// When the text holds fewer than twelve words, reading wraps to its start, so words
			// repeat. The text must hold at least one full word.
			if (wordListIndex * (wordLen + 1) >= key.length())
			{
				wordListIndex = 0;
			}
			this.wordList[i] = "";
			for (int j = 0; j < wordLen; j++)
			{
				// Each word starts five characters after the previous one: four letters plus one
				// separator.
				this.wordList[i] += key.charAt(wordListIndex * (wordLen + 1) + j);
			}
			wordListIndex += 1;
		}
	}
	
	/**
	 * Updates cursor position. Once the cursor is on the first letter of the
	 * word, returns true for a direction key.
	 */
	public final boolean acceptsInput(String keyValue) 
	{
		boolean accepted = false;
		// On the target cell, arrow keys no longer move the cursor. Only a direction key is
		// accepted.
		if (headX == targetX && headY == targetY) 
		{
			accepted = (keyValue.equals("2") || keyValue.equals("4") || keyValue.equals("6") || keyValue.equals("8"));
		} 
		else if (keyValue.equals("2") && headY > 0)
		{
			headY--;
			// Resetting frameTime restarts the blink so the cursor shows right after a move.
			frameTime = 0;
		} 
		else if (keyValue.equals("4") && headX > 0)
		{
			headX--;
			frameTime = 0;
		} 
		else if (keyValue.equals("8") && headY < boardSize - 1) 
		{
			headY++;
			frameTime = 0;
		} 
		else if (keyValue.equals("6") && headX < boardSize - 1)
		{
			headX++;
			frameTime = 0;
		}
		return accepted;
	}

	public final void updateAnimation(int tick) 
	{
	}

	/**
	 * Builds the expected key sequence: the moves that take the cursor from
	 * headX, headY to targetX, targetY, followed by the word's direction key.
	 */
	public final void setSourceText(String text) 
	{
		for (int i = 0; i < letterTimers.length; i++) {
			letterTimers[i] = 0; 
		}
		sourceText = "";
		int x = headX;
		int y = headY;
		// The moves are emitted in a fixed order (right, up, left, down): head (0,3) and target
		// (2,1) give "6622" before the direction key.
		while (x != targetX || y != targetY) {
			if (x < targetX) {
				sourceText = sourceText + "6";
				x++;
			}
			else if (y > targetY) {
				sourceText = sourceText + "2";
				y--;
			}
			else if (x > targetX) {
				sourceText = sourceText + "4";
				x--;
			}
			else if (y<targetY) {
				sourceText = sourceText + "8";
				y++;
			}
		}
		sourceText = sourceText + (this.targetText);
	}
	
	/**
	 * Loads up a string representation of the word to search. Populates the intial 
	 * grid characters with randomly generated characters. 
	 */
	public final void prepareQuestion() 
	{
		// Pick up to three distinct candidate words, then choose one of them
		int wordIndex0 = game.nextRandom(this.wordList.length); 
		int wordIndex1 = wordIndex0;
		// These loops need at least three entries in wordList or they never end. buildWordList
		// always makes 12.
		while (wordIndex1 == wordIndex0) {wordIndex1 = game.nextRandom(this.wordList.length);} 

		int wordIndex2 = wordIndex0;
		while (wordIndex2 == wordIndex0 || wordIndex2 == wordIndex1) {wordIndex2 = game.nextRandom(this.wordList.length);} 
		// Early rounds reuse the first index, so only two candidate words remain.
		if (super.attemptCount < 3 * difficultyLevel)
		{ wordIndex2 = wordIndex0; } 
		
		int chosenIndex = -1;
		// Starting at -1 forces at least one draw.
		while (chosenIndex != wordIndex0 && chosenIndex != wordIndex1 && chosenIndex != wordIndex2) 
		{chosenIndex = game.nextRandom(this.wordList.length);}

		// The board grows one cell per difficultyLevel attempts and is capped at 6, the size of
		// the initial array. For example, 5 attempts at difficulty 2 give 4 + 2 = 6.
		this.boardSize = Math.min(6, 4 + super.attemptCount/this.difficultyLevel);
		this.hiddenWord = wordList[chosenIndex];
		fillGrid(); // Populate grid with random characters
		placeHiddenWord(); // Place the word, choose its direction and the cursor start
		// Points rise by one every two attempts and are capped at 3 + 15 = 18.
		this.pointsPerAnswer = 3 + Math.min(15, super.attemptCount / 2); 
		warningDuration = 2000;
	}

	/**
	 * Fills a boardSize x boardSize grid with random characters from the alphabet.
	 */
	private void fillGrid() {
		this.board = new String[this.boardSize][this.boardSize];
		String poolString = this.alphabet;
		
		for (int j = 0; j < this.boardSize; j++) {
			for (int k = 0; k < this.boardSize; k++) {
				this.board[j][k] = "" + poolString.charAt(game.nextRandom(poolString.length()));
			}
		}
	}
	
	/**
	 * Chooses a random direction and start cell for the hidden word so that it
	 * fits on the board, sets the direction key as targetText, places the cursor
	 * at least boardSize - 1 steps away and writes the word into the grid.
	 */
	private void placeHiddenWord() 
	{
		// The grid is indexed board[x][y], so x picks the column and y the row, matching drawGrid.
		this.targetX = game.nextRandom(this.boardSize);
		this.targetY = game.nextRandom(this.boardSize);
		
		boolean placing = true;
		int direction = game.nextRandom(4);  
		
		// Direction 0..3 maps to keys "2", "4", "6", "8": for example direction 2 gives 2 * 3 =
		// "6". The word runs from the target cell the way that key moves the cursor.
		targetText = (2 * (direction + 1)) + "";
		
		if (direction == 0) {
			// The word runs toward smaller y here, so its first letter needs y of at least 3 for
			// all four letters to fit.
			targetY = 3 + game.nextRandom(this.boardSize - 4);
		} else if (direction == 1) {
			targetX = 3 + game.nextRandom(this.boardSize - 4);
		} else if (direction == 2) {
			// The word runs toward larger x here, so the start must leave three cells to its
			// right.
			this.targetX = game.nextRandom(this.boardSize - 4);
		} else if (direction == 3) {
			this.targetY = game.nextRandom(this.boardSize - 4);
		} 
		// Starting the cursor on the target makes the distance 0, so the loop below always draws
		// at least once.
		headX = targetX;
		headY = targetY;
		// The cursor must start at least boardSize - 1 steps from the word (Manhattan distance),
		// e.g. at least 3 steps on a 4x4 board.
		while (Math.abs(this.headX - this.targetX) + Math.abs(this.headY - this.targetY) < this.boardSize - 1) {
			this.headX = game.nextRandom(this.boardSize);
			this.headY = game.nextRandom(this.boardSize);
		}
			
			// Nothing in this loop changes the target, so it stops only when the fit check for the
			// chosen direction holds.
			while (placing) {
			if (direction == 0) {
				 if (this.targetY > 2) {
					this.board[targetX][targetY] = "" + this.hiddenWord.charAt(0);
					this.board[targetX][targetY - 1] = "" + this.hiddenWord.charAt(1);
					this.board[targetX][targetY - 2] = "" + this.hiddenWord.charAt(2);
					this.board[targetX][targetY - 3] = "" + this.hiddenWord.charAt(3);
					placing = false;
				}
			} else if (direction == 1) {
				if (this.targetX > 2) {
					this.board[targetX][targetY] = "" + this.hiddenWord.charAt(0);
					this.board[targetX - 1][targetY] = "" + this.hiddenWord.charAt(1);
					this.board[targetX - 2][targetY] = "" + this.hiddenWord.charAt(2);
					this.board[targetX - 3][targetY] = "" + this.hiddenWord.charAt(3);
					placing = false;
				}
			} else if (direction == 2) {
				if (this.targetX < this.boardSize - 3) {
					this.board[targetX][targetY] = "" + this.hiddenWord.charAt(0);
					this.board[targetX + 1][targetY] = "" + this.hiddenWord.charAt(1);
					this.board[targetX + 2][targetY] = "" + this.hiddenWord.charAt(2);
					this.board[targetX + 3][targetY] = "" + this.hiddenWord.charAt(3);
					placing = false;
				}
			} else if (direction == 3) {
					if (this.targetY < this.boardSize - 3) {
					this.board[targetX][targetY] = "" + this.hiddenWord.charAt(0);
					this.board[targetX][targetY + 1] = "" + this.hiddenWord.charAt(1);
					this.board[targetX][targetY + 2] = "" + this.hiddenWord.charAt(2);
					this.board[targetX][targetY + 3] = "" + this.hiddenWord.charAt(3);
					placing = false;
					}
			}
		}
	}
	
	/**
	 * Draws the letter grid, blinking the cursor cell or highlighting the
	 * hidden word once answered.
	 * 
	 * @param gr	Graphics object to draw grid.
	 */
	private void drawGrid(Graphics gr) {
		Font font = null;
		int w = 0;
		int x0 = 0;
		int y0 = 0;
		int i = 0;
		int j = 0;
		
		font = game.fontMedium;
		gr.setFont(font);

		// Cells are square, sized from the font height
		w = font.getHeight() + 2;
		// Each cell takes w + 1 pixels, and the black fill behind shows through as a 1-pixel grid
		// line. The board is centered in the board area.
		x0 = this.boardX + ((this.boardWidth - (boardSize * (w + 1)) + 1) / 2);
		y0 = this.boardY + ((this.boardHeight - (boardSize * (w + 1)) + 1) / 2);
		
		gr.setColor(0);
		gr.fillRect(x0 - 1, y0 - 1, boardSize * (w + 1) - 1+2, boardSize * (w + 1) - 1+2);

		for (i = 0; i < boardSize; i++) {
			for (j = 0; j < boardSize; j++) {
				gr.setColor(0xFFFFFF);
				if(this.screenState == 11) {
					// When the cursor is on the target, the cell is not blinked. A green frame is
					// drawn around it after the loop instead.
					if (!(i == this.targetX && j == this.targetY && i == this.headX && j == this.headY)) {
						if (i == this.headX && j == this.headY) {
							// The cursor cell shows cyan for 600 of every 900 frameTime units.
							if (this.frameTime % 900 < 600) {
								gr.setColor(0x00FFFF);
							}
						}
					}
				}
				else if (this.screenState == 9) {
					// The four cells of the word are highlighted along the typed direction, green
					// if the answer was correct and red otherwise.
					if (((super.typedText.equals("2")) && ((i == this.targetX && j == this.targetY) || (i == this.targetX && j == this.targetY - 1) || (i == this.targetX && j == this.targetY - 2)|| (i == this.targetX && j == this.targetY - 3)))
							|| ((super.typedText.equals("8")) && ((i == this.targetX && j == this.targetY) || (i == this.targetX && j == this.targetY + 1) || (i == this.targetX && j == this.targetY + 2)|| (i == this.targetX && j == this.targetY + 3)))
							|| ((super.typedText.equals("4")) && ((i == this.targetX && j == this.targetY) || (i == this.targetX - 1 && j == this.targetY) || (i == this.targetX - 2 && j == this.targetY)|| (i == this.targetX - 3 && j == this.targetY)))
							|| ((super.typedText.equals("6")) && ((i == this.targetX && j == this.targetY) || (i == this.targetX + 1 && j == this.targetY) || (i == this.targetX + 2 && j == this.targetY) || (i == this.targetX + 3 && j == this.targetY)))) { 
						if (super.lastWasCorrect) {
							gr.setColor(0x30E40F);
						} else {
							gr.setColor(0xE80000);
						}
					} 
				} 
				gr.fillRect(x0 + (i * (w + 1)), y0 + (j * (w + 1)), w, w);
				gr.setColor(0);
				gr.drawString(this.board[i][j], x0 + (i * (w + 1)) + (w / 2), y0 + (j * (w + 1)) + 1, Graphics.HCENTER | Graphics.TOP);
			}
		}
		paintFrame(gr, x0 - 1, y0 - 1, boardSize * (w + 1) - 1+2, boardSize * (w + 1) - 1+2, true, false, -1);
		if (this.screenState == 11) {
			if (this.targetX == this.headX && this.targetY == this.headY) {
				paintFrame(gr, x0 + (w + 1)*this.targetX, y0 + (w + 1)*this.targetY, w, w, false, true, 0x30E40F);
			}
		}
	}

	public final void onAnswer(boolean correct) 
	{
	}

	public final void paintScene(Graphics gr) 
	{
		drawGrid(gr);
	}

	/**
	 * Draws the hidden word that the user is trying to discover.
	 */
	public final void paintOverlay(Graphics gr) 
	{
		String word = this.hiddenWord;
		Font font = null;
		int y0 = 0;
		font = game.fontLarge;
		gr.setFont(font);
		gr.setColor(0xFFFFFF);
		y0 = boardY + (boardHeight / 2) - (font.getHeight() / 2);
		// The box is padded 4 pixels on each side of the word.
		gr.fillRect(GameScreen.screenWidth / 2 - font.stringWidth(word) / 2 - 4, y0 + 2, font.stringWidth(word) + 8, font.getHeight() + 4);
		gr.setColor(0x4387);
		gr.drawString(word, GameScreen.screenWidth / 2, y0 + 4, Graphics.HCENTER | Graphics.TOP);
		paintFrame(gr, GameScreen.screenWidth / 2 - font.stringWidth(word) / 2 - 4, y0 + 2, font.stringWidth(word) + 8, font.getHeight() + 4, false, true, -1);
	}
}
