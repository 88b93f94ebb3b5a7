/*
 * Runs one timed typing round for a game slot as a state machine driven by an external loop that
 * alternates update, handleKey and paint. reset loads per-slot limits from Config, and update then
 * works through image loading, the intro message, a countdown, and the question cycle (prepare,
 * optional memorize arc, input, check, result flash or fade) until energy drops below zero and a
 * rank message is shown. Subclasses supply layout, question preparation, answer reactions and
 * scene drawing through the abstract hooks. Energy drains by real time while answering and is
 * refilled through rewardBuffer by streak bonuses. An autoPlay demo mode types the target itself
 * from sourceText and suppresses scoring and sounds.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class TypingScreen {

	public boolean awaitingAnswer = false;
	public boolean soundChanged = false;
	public boolean pauseRequested = false;
	public boolean autoPlay = false;
	public String titleText = "";
	/**
	 * Key sequence that, when entered in order on the pause menu (state 5), switches the game into
	 * edit mode; cheatIndex tracks how far the sequence has got and cheatTimer limits the pause
	 * between presses.
	 */
	private final int[] cheatSequence =
	  new int[] {Canvas.KEY_NUM6, Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM3, Canvas.KEY_NUM6, Canvas.KEY_NUM4, Canvas.KEY_NUM8, Canvas.KEY_NUM7};
	public int cheatIndex = 0;
	/**
	 * Milliseconds left to press the next key of cheatSequence; update only counts it down once
	 * cheatIndex is past zero and resets both on expiry.
	 */
	public int cheatTimer = 1500;
	/**
	 * Armed by the first pound press in edit mode during input; a second press while armed grants
	 * a bonus. Cleared each time state 10 prepares a question.
	 */
	private int bonusCharges = 0;
	/**
	 * Holds 10 entries filled in state 0; index 4 is the three-frame status icon sprite, and many
	 * layout paths branch on whether it loaded.
	 */
	public Image tileImages[];
	public Image backgroundImages[];
	public int tileImageIds[];
	/**
	 * Current screen state code; setState is the only place that writes it, so command buttons and
	 * awaitingAnswer stay in step with it.
	 */
	public int screenState = 0;
	/**
	 * State to return to when the pause menu's resume item is chosen.
	 */
	public int previousState = screenState;
	public int attemptCount;
	public int correctCount;
	public String typedText;
	public String targetText = "";
	public boolean lastWasCorrect = false;
	public int score = 0;
	public int elapsedTime = 0;
	public int pointsPerAnswer = 10;
	public int streak = 0;
	public int bonusLevel = 0;
	public int difficultyLevel = 1;
	public int frameTime = 0;
	public int introTicks;
	/**
	 * Remaining time budget in milliseconds; it falls by tick during input and the round ends in
	 * state 10 once it is below zero.
	 */
	public int energy;
	/**
	 * Static, so it is shared by all instances and overwritten by every reset.
	 */
	public static int maxEnergy = 0;
	/**
	 * Bonus energy not yet transferred; drainBonus moves it into energy a little each frame, and
	 * paintProgressBar flashes the bar while it is non-zero.
	 */
	public int rewardBuffer = 0;
	public int arcOffset = 0;
	public boolean timedMode = false;
	/**
	 * Countdown for timed mode only; started at targetText.length() * timePerChar and restarted to
	 * timePerChar on every key.
	 */
	public int inputTimer;
	public static int timePerChar = 2000;
	public boolean memorizePhase = false;
	/**
	 * Milliseconds left in the memorize phase (state 12); paintCountdownArc turns its ratio to
	 * arcDuration into a pie sweep.
	 */
	public int arcRemaining = 0;
	public static int arcDuration = 4000;
	public boolean showResult = false;
	/**
	 * Counts down by timeScale in every state; state 9 leaves once it reaches zero, and paintFrame
	 * derives its flash timing from it.
	 */
	public int warningTimer = 0;
	public static int warningDuration = 2000;
	public boolean fadeEnabled = false;
	public int fadeTimer = 0;
	public static int fadeDuration = 1500;
	public boolean useBoardClip = false;
	public int boardX = 0;
	public int boardY = 0;
	public int boardWidth = 0;
	public int boardHeight = 0;
	public int iconX = 0;
	public int iconY = 0;
	public int iconWidth = 0;
	public int iconHeight = 0;
	public int messageHeight = 0;
	public int roundTime = 0;
	/**
	 * In autoPlay, milliseconds until the next character is typed; set to roundInterval on
	 * entering state 11 and to wordInterval after each character.
	 */
	private int wordTimer = 0;
	/**
	 * Read position in sourceText for autoPlay typing; rewound by setSourceText and by
	 * setState(11).
	 */
	private int textPos = 0;
	public int wordInterval = 500;
	public int roundInterval = 800;
	public String sourceText;
	/**
	 * Per-digit countdowns, indexed by the digit just typed in autoPlay, that subclasses can use
	 * to highlight keys.
	 */
	public int letterTimers[] = new int[10];

	/**
	 * Clears all digit highlights before replacing the text so stale timers from the previous
	 * question do not carry over.
	 */
	public void setSourceText(String s) {
		for(int i = 0; i < letterTimers.length; i++)
			letterTimers[i] = 0;
		sourceText = s;
		textPos = 0;
	}

	/**
	 * Returns the next character of sourceText, advancing textPos even when acceptsInput rejects
	 * it, so a rejected character yields "" for that step and is skipped for good. Past the end it
	 * returns "" without advancing.
	 */
	private String nextChar() {
		if(textPos < sourceText.length()) {
			String next = ""+sourceText.charAt(textPos++);
			if(acceptsInput(next))
				return next;
		}
		return "";
	}

	public Menu messageBox;
	public Menu optionMenu;
	public boolean restarted = false;
	public GameScreen game;
	public boolean compactLayout = true;

	/**
	 * Base of the game screens: runs the question loop.
	 * @param g Parent game state
	 */
	public TypingScreen(GameScreen g) {
		// game must be assigned before reset, which reads slot data and menus from it.
		this.game = g;
		reset();
	}

	/**
	 * Resets/Initializes TypingScreen elements.
	 */
	public final void reset() {
		autoPlay = false;
		restarted = false;
		titleText = Platform.getText(161);
		game.setProgress(0);
		setState(0);
		introTicks = 0;
		rewardBuffer = 0;
		// Every per-slot Config table is indexed by slotOrder[currentSlot], not by currentSlot
		// directly.
		arcDuration = Config.arcDurations[game.slotOrder[game.currentSlot]];
		maxEnergy = Config.maxEnergies[game.slotOrder[game.currentSlot]];
		energy = maxEnergy;
		// elapsedTime starts at the full energy budget and grows with each bonus, so the end
		// message reports total time granted in seconds.
		elapsedTime = energy;
		difficultyLevel = Config.difficulties[game.slotOrder[game.currentSlot]];
		attemptCount = 0;
		score = 0;
		correctCount = 0;
		streak = 0;
		bonusLevel = 0;
		typedText = "";
		game.animStep = 0;
		showResult = false;
		timedMode = false;
		memorizePhase = false;
		fadeEnabled = false;
		useBoardClip = false;
		loadSpeedSettings();
		setupLayout();
		// Sized to animLimit before it grows by 10, so the first animLimit-10 steps of the state 0
		// loader fill exactly this array and the last 10 steps fill tileImages.
		backgroundImages = new Image[game.animLimit];
		game.animLimit += 10;
		tileImages = new Image[10];
		messageBox = new Menu();
		// The message box is created before setupLayout only sizes fields; layoutSprites later
		// resizes it to the board once images are measured.
		messageBox.init(2, 1, game.screenWidth, game.screenHeight, 0, -1);
		buildOptionMenu();
		// Clears commands left by setState(0), which ran before the menus existed.
		Platform.removeCommands();
	}

	/**
	 * Reads the slot's typing speeds; also called when a locked slot starts straight into
	 * autoPlay.
	 */
	public final void loadSpeedSettings() {
		int idx = game.slotOrder[game.currentSlot];
		roundInterval = Config.roundIntervals[idx];
		wordInterval = Config.wordIntervals[idx];
	}

	/**
	 * Builds the pause menu: resume, restart and demo items whose action codes (14, 6, 19) are
	 * matched in update's state 5 branch, plus a sound level slider reporting action 16 and a
	 * command reporting 13.
	 */
	public final void buildOptionMenu() {
		optionMenu = new Menu();
		optionMenu.init(0, 5, game.screenWidth, game.screenHeight, 0, -1);
		optionMenu.setTitle(Platform.getText(48), null);
		optionMenu.addItem(0, 0, Platform.getText(49), -1, 14);
		optionMenu.addItem(1, 0, Platform.getText(81), -1, 6);
		optionMenu.addItem(2, 0, Platform.getText(158), -1, 19);
		Image[] items;
		// Both branches currently load the same image for the slider's two ends.
		if(Platform.getSoundSupport() != 0) {
			Image img = Platform.loadImage(-1);
			items = new Image[] {img, img};
		} else {
			Image help = Platform.loadImage(-1);
			items = new Image[] {help, help};
		}
		optionMenu.addLevelItem(3, Platform.getText(132), items, game.soundLevel, 5, 16);
		optionMenu.addCommand(13, 1);
	}

	public abstract void setupLayout();

	/**
	 * tick is frame time used for energy, typing and message animation; timeScale drives the
	 * intro, memorize arc, warning and fade timers. A pause request is honoured only in play
	 * states; in message and menu states it just zeroes the menus' timers, and in any other state
	 * the flag stays set until a matching state is reached.
	 */
	public final void update(int tick, int timeScale) {
		frameTime += tick;
		// Wraps at a multiple of 2000 so the 1s on / 1s off autoPlay title blink in paint keeps
		// its rhythm across the wrap.
		frameTime %= 1000000;
		if(pauseRequested) {
			if(screenState == 2 || screenState == 9 || screenState == 11 || screenState == 12 || screenState == 13 || screenState == 15)
			{
				previousState = screenState;
				setState(5);
				pauseRequested = false;
			} else if(screenState == 1 || screenState == 3 || screenState == 5 || screenState == 16 || screenState == 17 || screenState == 18 || screenState == 0) {
				if(messageBox != null)
					messageBox.timer = 0;
				if(optionMenu != null)
					optionMenu.timer = 0;
				pauseRequested = false;
			}
		}
		if(warningTimer > 0)
			warningTimer -= timeScale;
		if(autoPlay) {
			wordTimer -= tick;
			for(int i = 0; i < letterTimers.length; i++)
				letterTimers[i] -= tick;
			// Scores are held at zero for every demo frame, so demo typing never counts.
			score = 0;
		}
		if(cheatIndex > 0) {
			cheatTimer -= tick;
			if(cheatTimer < 0) {
				cheatIndex = 0;
				cheatTimer = 1500;
			}
		}
		// Only states with a branch here advance on their own; the rest wait for handleKey or
		// remain idle.
		switch(screenState) {
		case 0:
			// Loads one image per update so the progress bar can redraw between loads; ids of -1
			// leave the slot null.
			if(game.animStep < game.animLimit - 10) {
				if(tileImageIds[game.animStep] != -1)
					backgroundImages[game.animStep] = Platform.loadImage(tileImageIds[game.animStep]);
				game.animStep++;
			} else if(game.animStep < game.animLimit) {
				int[] ids =
				  new int[] {-1, -1, -1, -1, 65561, -1, -1, -1, -1, -1};
				// Maps the last 10 steps to indexes 0..9, e.g. animLimit 30 and animStep 24 give
				// step 4, the status icon slot.
				int step = game.animStep + 10 - game.animLimit;
				if(ids[step] != -1)
					tileImages[step] = Platform.loadImage(ids[step]);
				game.animStep++;
			} else {
				// Images are now present, so icon size and board layout can be computed before any
				// drawing of the board.
				layoutSprites();
				if(autoPlay)
					setState(10);
				else
					setState(1);
			}
			break;
		case 1:
			messageBox.update(tick);
			break;
		case 2:
			introTicks += timeScale;
			// 3300 ticks of timeScale drive the 3-2-1 display in paintCountdown before the first
			// question.
			if(introTicks > 3300)
				setState(10);
			break;
		case 3:
			messageBox.update(tick);
			break;
		case 5:
			// Non-null result gives [type, code]: type 1 for item codes from buildOptionMenu, type
			// 0 for the command code.
			int[] result = optionMenu.update(tick);
			if(result != null) {
				if(result[0] == 1) {
					if(result[1] == 6) {
						setState(6);
						// setState(6) first, then reset, which ends in setState(0), so the restart
						// reloads images from scratch.
						reset();
						restarted = true;
					} else if(result[1] == 19) {
						reset();
						autoPlay = true;
						timedMode = false;
						// Static and multiplied on every demo start, and reset does not restore
						// it, so result flashes lengthen each time.
						warningDuration = 3 * warningDuration / 2;
						return;
					} else if(result[1] == 14) {
						// Resuming into an open question would find its time already partly spent,
						// so the open question is instead scored as skipped (empty text) and a new
						// one prepared.
						if(autoPlay || (previousState != 11 && previousState != 12))
							setState(previousState);
						else
						{
							typedText = "";
							// the open question counts as passed
							checkAnswer();
							setState(10);
						}
					} else if(result[1] == 16) {
						soundChanged = true;
						game.soundLevel = optionMenu.getValue(3);
						game.applyVolume(true, game.soundLevel);
						// Re-adding the slider with the new level refreshes its display; size and
						// selection are restored so the cursor stays on the sound item.
						Image[] items = new Image[] {null, null};
						optionMenu.addLevelItem(3, Platform.getText(132), items, game.soundLevel, 5, 16);
						optionMenu.setSize(optionMenu.width, optionMenu.height);
						optionMenu.select(3);
					}
				} else if(result[0] == 0) {
					if(result[1] == 13) {
						setState(18);
						showMessage(Platform.getText(227), -1);
					}
				}
			}
			break;
		case 12:
			// Memorize phase: the arc runs out after arcDuration, then input opens in state 11.
			arcRemaining -= timeScale;
			drainBonus(timeScale);
			messageBox.update(tick);
			if(arcRemaining < 0)
				setState(11);
			break;
		case 9:
			drainBonus(timeScale);
			// warningTimer is already counted down at the top of update; -1 marks the flash as
			// finished for paintStatusIcon.
			if(warningTimer <= 0) {
				warningTimer = -1;
				setState(10);
			}
			break;
		case 10:
			roundTime = 0;
			// energy reaches -1 only via the Math.max in state 11, so this is the round-over
			// check.
			if(energy < 0) {
				if(autoPlay) {
					setState(6);
					reset();
					restarted = true;
					return;
				}
				score *= Config.scoreMultipliers[game.slotOrder[game.currentSlot]];
				// Example: if scoreToPercent returns 4000, (4000+500)/1500 = 3 selects rank text
				// 44; results of 10000 or more clamp to the last entry.
				score /= 9;
				score = game.scoreToPercent(score);
				int[] rankTextIds =
				  new int[] {47, 46, 45, 44, 43, 42, 41, 40};
				int idx = Math.min(rankTextIds.length - 1, (score + 500) / 1500);
				String msg = Platform.formatText(Platform.getText(39), new String[] {Platform.getText(rankTextIds[idx]), (correctCount) + "", (attemptCount) + "", (elapsedTime / 1000) + ""});
				// The formatted score line is added unless subState is 1.
				if(game.subState != 1)
					msg += Platform.formatText(Platform.getText(79), new String[] {game.formatScore(score)});
				showMessage(msg, -1);
				setState(3);
				return;
			}
			// bonusCharges are disarmed per question, so the edit-mode pound bonus must be armed
			// and used within one question.
			bonusCharges = 0;
			layoutBoard();
			drainBonus(timeScale);
			// prepareQuestion must set targetText; the typing, timers and demo source below are
			// all derived from it.
			prepareQuestion();
			typedText = "";
			if(autoPlay)
				setSourceText(targetText);
			if(timedMode)
				inputTimer = targetText.length() * timePerChar;
			if(memorizePhase) {
				setState(12);
				arcRemaining = arcDuration;
			} else {
				setState(11);
			}
			break;
		case 11:
			// Demo typing: one character every wordInterval ms, with the first waited out for
			// roundInterval set by setState(11).
			if(autoPlay && wordTimer < 0) {
				String next = nextChar();
				typedText += next;
				wordTimer = wordInterval;
				int i;
				// A single digit parses to itself and lights that key's timer for at most 400 ms.
				if((i = parseDigits(next)) < 10)
					letterTimers[i] = Math.min(400, Config.wordIntervals[game.slotOrder[game.currentSlot]]);
			}
			// Timed mode gives unlimited time before the first key; the countdown only runs once
			// something is typed.
			if(!typedText.equals("") && (timedMode))
				inputTimer -= tick;
			if(timedMode && inputTimer < 0)
				checkAnswer();
			if(!timedMode) {
				// Untimed answers are checked as soon as they reach full length or stop being a
				// prefix; e.g. target "123" and typed "13" fails at the second key.
				if(targetText.length() == typedText.length())
					checkAnswer();
				else if(!targetText.substring(0, typedText.length()).equals(typedText))
					checkAnswer();
			}
			// Clamped at -1 so state 10 can see the round is over without energy wrapping further.
			energy = Math.max(-1, energy - tick);
			drainBonus(timeScale);
			roundTime += tick;
			break;
		case 13:
			fadeTimer -= timeScale;
			if(fadeTimer < 0)
				setState(10);
			break;
		case 18:
			messageBox.update(tick);
			break;
		default:
			break;
		}
		updateAnimation(tick);
	}

	/**
	 * Grants a bonus that refills the energy bar.
	 * @param amount value
	 */
	public final void addBonus(int amount) {
		// Sets frameTime to 0 and adds the amount to elapsedTime, so the end message reports time
		// granted; the energy itself arrives gradually through drainBonus.
		if(!autoPlay)
			game.playSound(65542, 1, 2);
		frameTime = 0;
		rewardBuffer = amount;
		elapsedTime += amount;
	}

	/**
	 * Moves the bonus buffer into the energy bar.
	 * @param tick time step
	 */
	public final void drainBonus(int tick) {
		// Moves 5 units per timeScale step, e.g. a 1000 buffer with timeScale 40 drains in 5
		// calls; anything above maxEnergy is lost.
		if(rewardBuffer > 0) {
			rewardBuffer -= (5 * tick);
			energy += (5 * tick);
			energy = Math.min(energy, maxEnergy);
		}
		if(rewardBuffer < 0) // clamp overshoot
			rewardBuffer = 0;
	}

	/**
	 * Computes the board and status icon layout.
	 */
	public final void layoutBoard() {
		// border is always 2 here, so the border > 3 branch never adds to boardY.
		int border = 2;
		border = Math.max(2, border);
		// examine layout type
		compactLayout = true;
		// Compact only for layoutMode 2 in slots other than 1, 2, 3 and 8; compact mode places the
		// board below the status icon and indents it one more border.
		if(game.layoutMode != 2
		  || game.slotOrder[game.currentSlot] == 8 || game.slotOrder[game.currentSlot] == 3 || game.slotOrder[game.currentSlot] == 2 || game.slotOrder[game.currentSlot] == 1) {
			compactLayout = false;
		}
		// reserve top of screen for color bar/status icon
		boardY = 0;
		if(border > 3)
			boardY += border;
		if(tileImages[4] != null) {
			if(compactLayout)
				boardY += iconHeight + border;
			else
				boardY += 4 * border + 3;
			iconY = iconHeight + border;
		} else {
			boardY += 4 * border + 3; // account for color bar
			iconY = boardY;
		}
		// Example with border 2 and no icon: boardY = 11, so boardHeight = screenHeight - 23,
		// boardX = 6 and boardWidth = screenWidth - 12.
		boardHeight = game.screenHeight - (boardY + 6 * border);
		messageHeight = game.screenHeight - (iconY + Platform.getFontHeight() + 2 * border);
		int x = (3 * border);
		if(compactLayout)
			x += border;
		boardX = x;
		// Right edge for the icon; callers subtract iconWidth to get its left side.
		iconX = (game.screenWidth - (border / 2));
		boardWidth = game.screenWidth - (2 * x);
	}

	/**
	 * Draws the color bar showing the remaining energy.
	 * @param g parent graphics object
	 */
	public final void paintProgressBar(Graphics g) {
		// Frame flashing is enabled for the board border, so it pulses during the result state.
		if(useBoardClip && screenState != 15)
			paintFrame(g, boardX, boardY, boardWidth, boardHeight, true, false, -1); // border around board
		if(tileImages[4] != null)
			paintStatusIcon(g, iconX - iconWidth, iconY - iconHeight);
		// color theme depends on the current slot
		int darkColor = 0x730d0a;
		int midColor = 0xac1f33;
		int brightColor = 0xff84b8;
		// Theme cycles every three slots by currentSlot, not by slotOrder.
		if(game.currentSlot % 3 == 1) {
			darkColor = 0x01468a;
			midColor = 0x4376cb;
			brightColor = 0x60e6ff;
		} else if(game.currentSlot % 3 == 2) {
			darkColor = 0x370c74;
			midColor = 0x5027b1;
			brightColor = 0xa390ff;
		}
		int barWidth = (game.screenWidth - 4);
		// Example: screenWidth 176 gives barWidth 172, and energy at half of maxEnergy fills 86
		// pixels.
		int filledWidth = energy * barWidth / maxEnergy;
		g.setColor(darkColor);
		g.fillRect(1, 1, (barWidth + 2), 5);
		g.setColor(midColor);
		g.fillRect(2, 2, (barWidth), 3);
		g.setColor(brightColor);
		// While a bonus drains, the fill alternates with a second colour in bands of the buffer's
		// value modulo 900.
		if(rewardBuffer % 900 > 300)
			g.setColor(0x00ff00);
		g.fillRect(2, 2, filledWidth, 3);
	}

	/**
	 * Handles state transitions after text returns from user input/times out.
	 */
	public final void checkAnswer() {
		// Every call counts as an attempt, including skips and timeouts with empty text.
		attemptCount++;
		// An empty target is always wrong, even when nothing was typed.
		if(targetText.length() == 0 || !targetText.equals(typedText)) {
			streak = 0;
			// Example with pointsPerAnswer 10: a skip costs 2 points and a wrong answer 5; the
			// clamp below keeps score at or above 0.
			if(typedText.equals(""))
				score -= pointsPerAnswer / 4;
			else
			{
				if(!autoPlay)
					game.playSound(65540, 1, 2);
				score -= pointsPerAnswer / 2;
			}
			onAnswer(false);
			lastWasCorrect = false;
		} else {
			correctCount++;
			streak++;
			int maxStreak = Config.streakLengths[game.slotOrder[game.currentSlot]];
			// Example: streakLengths 5, streak 5 and bonusLevel becoming 1 give level 1 and a
			// bonus of maxEnergy / 6; later bonuses shrink as bonusLevel grows.
			if(streak % maxStreak == 0 && !autoPlay) {
				bonusLevel++;
				int level = streak / maxStreak;
				addBonus(level * maxEnergy / (3 + level + 2 * bonusLevel));
				score += bonusLevel * 10;
				// Pins streak at twice the length after the third level, so the next bonus is
				// again at level 3 instead of climbing further.
				if(level == 3)
					streak = 2 * maxStreak;
			} else if(!autoPlay)
				game.playSound(65539, 1, 2);
			score += pointsPerAnswer;
			onAnswer(true);
			lastWasCorrect = true;
		}
		score = Math.max(0, score);
		// Result flash only when something was typed; empty skips go straight to a fade or the
		// next question.
		if(showResult && !typedText.equals("")) {
			setState(9);
			warningTimer = warningDuration;
			return;
		}
		if(fadeEnabled) {
			fadeTimer = fadeDuration;
			setState(13);
			return;
		}
		setState(10);
	}

	/**
	 * Implements post-transition input alterations and tasks.
	 * @param state screen state
	 */
	public final void setState(int state) {
		// Every transition first clears the command set and awaitingAnswer, so each case only adds
		// what the new state needs.
		awaitingAnswer = false;
		Platform.removeCommands();
		switch(state) {
		case 12:
		case 9:
			Platform.setCommand(106, 0);
			Platform.setCommand(9, 0);
			break;
		case 3:
		case 15:
			Platform.setCommand(1, 0);
			Platform.setCommand(107, 0);
			break;
		case 1:
			String message = "";
			if(game.subState == 0 && game.playerCount > 1)
				message += game.playerNames[game.playersDone] + "\\n";
			String levelName = Platform.getText(game.slotTextIds[game.slotOrder[game.currentSlot]]);
			// Both branches open with the same slot line; only the first visit also appends the
			// instructions, streak length and timed-mode note.
			if(restarted) {
				if(autoPlay || !game.unlocked[game.currentSlot])
					message += (Platform.formatText(Platform.getText(52), new String[] {levelName}));
				else
					message += (Platform.formatText(Platform.getText(51), new String[] {levelName}));
			} else {
				if(autoPlay || !game.unlocked[game.currentSlot])
					message += (Platform.formatText(Platform.getText(52), new String[] {levelName}));
				else
					message += (Platform.formatText(Platform.getText(51), new String[] {levelName}));
				message += "\\n\\n" + Platform.getText(24) + Platform.getText(251) + "\\n" + Platform.getText(game.slotTextIdsAlt[game.slotOrder[game.currentSlot]]) + "\\n\\n";
				message += Platform.formatText(Platform.getText(77), new String[] {"" + Config.streakLengths[game.slotOrder[game.currentSlot]]});
				if(timedMode)
					message += "\\n\\n" + Platform.getText(80);
			}
			showMessage(message, -1);
			Platform.setCommand(1, 0);
			Platform.setCommand(13, 0);
			break;
		case 11:
			awaitingAnswer = true;
			wordTimer = roundInterval;
			textPos = 0;
			Platform.setCommand(9, 0);
			Platform.setCommand(104, 0);
			break;
		case 18:
			Platform.setCommand(2, 0);
			Platform.setCommand(7, 0);
			break;
		case 5:
			optionMenu.reset();
			break;
		default:
			break;
		}
		this.screenState = state;
		// In demo play states the normal commands are replaced by 107 and 109, and handleKey
		// treats 109 as leaving the demo.
		if(autoPlay && (this.screenState == 11 || this.screenState == 12 || this.screenState == 9))
		{
			Platform.removeCommands();
			Platform.setCommand(107, 0);
			Platform.setCommand(109, 0);
		}
		// Any state change requests a full redraw.
		game.needsRedraw = true;
	}

	public abstract void updateAnimation(int tick);

	public abstract void paintScene(Graphics g);

	public abstract void paintOverlay(Graphics g);

	public abstract void onAnswer(boolean b);

	public abstract void prepareQuestion();

	public final void paint(Graphics g) {
		switch(screenState) {
		case 0:
			game.drawProgressBar(g);
			break;
		case 1:
		case 3:
		case 18:
			paintMessage(g);
			break;
		case 2:
			paintCountdown(g);
			break;
		case 5:
			game.drawBackground(g);
			optionMenu.paint(g, 0, 0);
			break;
		case 9:
			paintScene(g);
			paintProgressBar(g);
			break;
		case 10:
			// no scene before the first attempt
			if(attemptCount != 0)
				paintScene(g);
			paintProgressBar(g);
			break;
		case 11:
			paintScene(g);
			paintProgressBar(g);
			break;
		case 12:
			paintOverlay(g);
			paintProgressBar(g);
			paintCountdownArc(g);
			break;
		case 13:
			paintFade(g);
			paintProgressBar(g);
			break;
		default:
			break;
		}
		if(autoPlay) {
			// Blinks the title over demo play: four one-pixel offset copies in the light colour
			// form an outline, then the black text goes on top.
			if(frameTime % 2000 < 1000) {
				// Also hidden during the memorize phase of slot 9, so the title does not cover
				// what must be memorized.
				if(screenState == 12 && game.slotOrder[game.currentSlot] == 9 || (screenState != 11 && screenState != 12 && screenState != 9))
					return;
				g.setClip(0, 0, game.screenWidth, game.screenHeight);
				Font font = game.fontLarge;
				g.setFont(font);
				g.setColor(0x80cefd);
				g.drawString(titleText, (game.screenWidth / 2) + 1, (game.screenHeight / 2) - (font.getHeight() / 2), Graphics.HCENTER | Graphics.TOP);
				g.drawString(titleText, (game.screenWidth / 2) - 1, (game.screenHeight / 2) - (font.getHeight() / 2), Graphics.HCENTER | Graphics.TOP);
				g.drawString(titleText, (game.screenWidth / 2), (game.screenHeight / 2) - (font.getHeight() / 2) - 1, Graphics.HCENTER | Graphics.TOP);
				g.drawString(titleText, (game.screenWidth / 2), (game.screenHeight / 2) - (font.getHeight() / 2) + 1, Graphics.HCENTER | Graphics.TOP);
				g.setColor(0x0);
				g.drawString(titleText, (game.screenWidth / 2), (game.screenHeight / 2) - (font.getHeight() / 2), Graphics.HCENTER | Graphics.TOP);
			}
		}
	}

	/**
	 * Draws the countdown timer in the memorize phase
	 * @param g parent Graphics object
	 */
	public final void paintCountdownArc(Graphics g) {
		if(game.slotOrder[game.currentSlot] == 2)
			return;
		else if(game.slotOrder[game.currentSlot] == 6) {
		}

		// Radius scales to a twentieth of the shorter screen side, with a minimum of 4 applied
		// once y is known.
		int size = Math.min(game.screenWidth, game.screenHeight) / 20;
		int y = boardY + boardHeight - (2 * size) + arcOffset;
		if(tileImages[4] != null) {
			if(compactLayout)
				y = iconY - (iconHeight / 2) - (size);
			else
				y = iconY - iconHeight + 2 + 3;
		}
		size = Math.max(4, size);
		int color = 0x68bae0;
		if(game.currentSlot % 3 == 1)
			color = 0x68bae0;
		else if(game.currentSlot % 3 == 2)
			color = 0x68bae0;
		g.setColor(color);
		g.fillArc((game.screenWidth / 2) - size - 1, y - 1, (2 * size) + 2, (2 * size) + 2, 0, 360);
		g.setColor(0x71a6);
		g.fillArc((game.screenWidth / 2) - size, y, (2 * size), (2 * size), 0, 360);
		g.setColor(color);
		// Sweep grows from 0 to 360 as arcRemaining falls; starting at 450 - arc makes it always
		// end at 90, the top. Example: a quarter of the time left gives arc 270 starting at 180.
		int arc = Math.min(360, (360 - (360 * arcRemaining / arcDuration)));
		g.fillArc((game.screenWidth / 2) - size - 1, y - 1, (2 * size) + 2, (2 * size) + 2, (360 + 90 - arc) % 360, (arc));
		// arcOffset only shifts the arc for the current paint; subclasses set it again before each
		// frame if needed.
		arcOffset = 0;
	}

	public final void paintFade(Graphics g) {
		g.setColor(0);
		// The scene is drawn only during the first half; the black bands then cover the board.
		if(fadeTimer > (fadeDuration / 2))
		{
			paintScene(g);
			g.setColor(0);
		}
		int sideWidth;
		int sideHeight;
		// t rises from 0 to fadeDuration/2 and back as fadeTimer falls, so the bands reach half
		// the board, closing it completely, at the midpoint. Example with 1500: fadeTimer 1125
		// gives t = 375 and bands a quarter of the board wide.
		int t = (fadeDuration / 2) - Math.abs((fadeDuration / 2) - fadeTimer);
		sideWidth = (t * boardWidth) / fadeDuration;
		sideHeight = (t * boardHeight) / fadeDuration;
		g.fillRect(boardX, boardY, boardWidth, sideHeight);
		g.fillRect(boardX, boardY, sideWidth, boardHeight);
		g.fillRect(boardX + boardWidth - sideWidth, boardY, sideWidth, boardHeight);
		g.fillRect(boardX, boardY + boardHeight - sideHeight, boardWidth, sideHeight);
	}

	/**
	 * Draws the countdown timer in the intro state
	 * @param g parent Graphics object
	 */
	public final void paintCountdown(Graphics g) {
		// Shows 3, 2, 1 over the 3300 tick intro, e.g. introTicks 1100 gives 3 - 1 = 2.
		int count = 3 - 3 * introTicks / 3300;
		Font font = game.fontLarge;
		g.setFont(font);
		g.setColor(0xffffff);
		g.fillRect((game.screenWidth / 2) - font.stringWidth("00"), (game.screenHeight / 2) - font.stringWidth("00"), (2 * font.stringWidth("00")), (2 * font.stringWidth("00")));
		paintFrame(g, (game.screenWidth / 2) - font.stringWidth("00"), (game.screenHeight / 2) - font.stringWidth("00"), (2 * font.stringWidth("00")), (2 * font.stringWidth("00")), false, false, -1);
		g.setColor(0);
		g.drawString((count) + "", (game.screenWidth / 2), (game.screenHeight / 2) - (font.getHeight() / 2), Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Draws the border of a box around (x, y) with the given dimensions,
	 * flashing after an answer in the result state
	 * @param g parent graphics object
	 * @param x left side
	 * @param y top side
	 * @param width of frame
	 * @param height of frame
	 * @param flash whether the border may flash
	 * @param bold alternate border width
	 * @param bg default {@code -1}
	 */
	public final void paintFrame(Graphics g, int x, int y, int width, int height, boolean flash, boolean bold, int bg) {
		// Resets the clip because callers may leave it on the board or a sprite frame.
		g.setClip(0, 0, game.screenWidth, game.screenHeight);
		g.setColor(0x4387);
		int p = 2;
		// Border thickness p is always 4 before flashing.
		p = 2 * Math.max(2, p);
		int flashTicks = warningDuration - warningTimer;
		// During the first 900 ms of a result flash the border turns green or red and pulses every
		// 300 ms between 6 (10 when bold) and 2 pixels.
		if(screenState == 9 && flash && flashTicks <= 900) { // flash the result
			if(this.lastWasCorrect) {
				g.setColor(0x30e40f);
			} else {
				g.setColor(0xe80000);
			}
			if(flashTicks % 600 < 300) {
				p = bold ? 5 * p / 2 : 3 * p / 2;
			} else {
				p = p / 2;
			}
		}
		if(bold) {
			p = Math.max(2, p / 2);
		}
		if(bg != -1)
			g.setColor(bg);
		// All four bars sit outside the given rectangle, so the framed area itself is not painted.
		g.fillRect(x - p, y, p, height);
		g.fillRect(x + width, y, p, height);
		g.fillRect(x - p, y - p, width + 2 * p, p);
		g.fillRect(x - p, y + height, width + 2 * p, p);
	}

	/**
	 * Directs game logic after a key press.
	 * @param i key code
	 * @param j key event type
	 */
	public final void handleKey(int i, int j) {
		// j is 0 for a key press and 3 for a command id. Outside menu and message states the raw 5
		// key is not mapped, so it reaches keyToText as a typed digit rather than an action.
		int keyCode = 0;
		if(j == 0) {
			if(screenState != 1 && screenState != 15 && screenState != 5 && screenState != 3 && screenState != 18 && i == Canvas.KEY_NUM5)
				keyCode = 0;
			else
				keyCode = Platform.mapKey(i);
		}
		if(autoPlay && (screenState == 12 || screenState == 11 || screenState == 9)) {
			// In demo play, command 109 or a mapped 5 leaves the demo by restarting the round;
			// other key presses are swallowed.
			if((j == 3 && i == 109) || (j == 0 && keyCode == Canvas.KEY_NUM5)) {
				setState(6);
				reset();
				restarted = true;
				return;
			}
			if(j == 0 && autoPlay) {
				if(screenState == 12 || screenState == 11 || screenState == 9)
					return;
			}
		}
		// These two checks run in this order so the first pound press only arms bonusCharges and
		// the next one grants the bonus.
		if(game.editMode && j == 0 && keyCode == Canvas.KEY_POUND && screenState == 11) {
			if(bonusCharges > 0)
				addBonus(10000);
		}
		if(game.editMode && j == 0 && keyCode == Canvas.KEY_POUND && screenState == 11) {
			bonusCharges = 10;
		}
		if(j == 3 && i == 9) { // PAUSE
			// Pausing or skipping costs energy only while more than 2000 remains.
			if(energy > 1000*2)
				energy -= 1000;
			previousState = screenState;
			setState(5);
			return;
		} else if((j == 3 && i == 104) || (j == 0 && keyCode == Canvas.KEY_NUM5 && screenState == 11)) {
			if(energy > 1000*2)
				energy -= 500;
			// checkAnswer picks the real next state (13 only if fadeEnabled), so this setState
			// mainly clears commands before it.
			setState(13);
			typedText = "";
			checkAnswer();
			return;
		} else if(j == 3 && i == 103) {
			setState(10);
			autoPlay = true;
			timedMode = false;
			warningDuration = 3 * warningDuration / 2;
			return;
		}
		switch(screenState) {
		case 1:
			if((j == 3 && i == 1) || (j == 0 && keyCode == Canvas.KEY_NUM5)) {
				// The first play of a locked slot runs as a demo; the slot is marked unlocked
				// either way, so the next start skips to the countdown.
				if(game.unlocked[game.currentSlot])
					setState(2);
				else {
					autoPlay = true;
					loadSpeedSettings();
					timedMode = false;
					setState(10);
				}
				game.unlocked[game.currentSlot] = true;
			} else if(j == 3 && i == 13)
				setState(7);
			else
				messageBox.onKey(i, j);
			break;
		case 3:
			if((j == 3 && i == 1) || (j == 0 && keyCode == Canvas.KEY_NUM5)) {
				setState(4);
			} else
				messageBox.onKey(i, j);
			break;
		case 18:
			if((j == 3 && i == 2) || (j == 0 && keyCode == Canvas.KEY_NUM5))
				setState(7);
			else if(j == 3 && i == 7)
				setState(5);
			else
				messageBox.onKey(i, j);
			break;
		case 5:
			if(game.editMode && j == 0 && keyCode == Canvas.KEY_STAR) {
				energy = 1500;
			}
			// The sequence is compared against raw key codes; any other press resets progress. On
			// completion edit mode is enabled and the game menu rebuilt between progress updates.
			if(cheatTimer > 0 && i == cheatSequence[cheatIndex] && j == 0) {
				cheatIndex++;
				cheatTimer = 1500;
				if(cheatIndex == cheatSequence.length)
				{
					game.setProgress(0);
					game.editMode = true;
					game.buildMenu(11);
					game.setProgress(100);
					optionMenu.reset();
					cheatIndex = 0;
				}
			} else if(j == 0)
			{
				cheatIndex = 0;
				cheatTimer = 1500;
			}
			optionMenu.onKey(i, j);
			break;
		case 11:
			// Keys are ignored once typedText reaches the target length, leaving the check to
			// update.
			if(screenState == 11 && typedText.length() < targetText.length()) {
				// In timed mode, clear or star erases the input and restarts the per-character
				// timer.
				if(timedMode && j == 0 && (i == -8 || keyCode == Canvas.KEY_STAR)) {
					typedText = "";
					inputTimer = timePerChar;
					return;
				}
				inputTimer = timePerChar;
				String next = keyToText(i, j, keyCode);
				if(next.length() == 0)
					return;
				typedText += next;
				// A full answer shortens the wait to 200 ms so it is checked almost at once.
				if(timedMode && typedText.length() == targetText.length()) // speed up checking
					inputTimer = 200;
				// Untimed mode gives one point per correct prefix key on top of the points for the
				// finished answer.
				if(!timedMode && targetText.substring(0, typedText.length()).equals(typedText) && !typedText.equals(""))
					score++;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Maps key input to text input if applicable.
	 * @param i key code
	 * @param j key event type
	 * @param keyCode key action
	 * @return input text as a string
	 */
	public final String keyToText(int i, int j, int keyCode) {
		String s = "";
		// Raw digit keys always work; slots 1, 3, 4, 8 and 9 also accept mapped keys (such as
		// directional ones) that map to 2, 4, 6 and 8.
		if(j == 0) {
			if(i == Canvas.KEY_NUM0)
				s = "0";
			else if(i == Canvas.KEY_NUM1)
				s = "1";
			else if(i == Canvas.KEY_NUM2)
				s = "2";
			else if(i == Canvas.KEY_NUM3)
				s = "3";
			else if(i == Canvas.KEY_NUM4)
				s = "4";
			else if(i == Canvas.KEY_NUM5)
				s = "5";
			else if(i == Canvas.KEY_NUM6)
				s = "6";
			else if(i == Canvas.KEY_NUM7)
				s = "7";
			else if(i == Canvas.KEY_NUM8)
				s = "8";
			else if(i == Canvas.KEY_NUM9)
				s = "9";
			else if((game.slotOrder[game.currentSlot] == 4 || game.slotOrder[game.currentSlot] == 8 || game.slotOrder[game.currentSlot] == 9 || game.slotOrder[game.currentSlot] == 1 || game.slotOrder[game.currentSlot] == 3)) {
				if(keyCode ==  Canvas.KEY_NUM2)
					s = "2";
				else if(keyCode ==  Canvas.KEY_NUM4)
					s = "4";
				else if(keyCode ==  Canvas.KEY_NUM6)
					s = "6";
				else if(keyCode ==  Canvas.KEY_NUM8)
					s = "8";
			}
		}
		if(!s.equals("") && acceptsInput(s))
			return s;
		return "";
	}

	/**
	 * Gets if a character is acceptable for input.
	 * @param c input
	 * @return true if acceptable
	 */
	public boolean acceptsInput(String c) {
		// Subclasses override this to restrict which characters can be typed; it also filters the
		// demo typing in nextChar.
		return true;
	}

	/**
	 * Draws the ith frame of an image file as part of an animation
	 * @param g parent Graphics object
	 * @param i number of the image section to draw (starting with 0)
	 * @param image sprite
	 * @param x coordinate
	 * @param y coordinate
	 * @param s number of sprite section columns
	 * @param s2 number of sprite section rows
	 * @param flag draw onto content area
	 */
	public final void paintImageFrame(Graphics g, int i, Image image, int x, int y, int s, int s2, boolean flag) {
		int x1 = x;
		int y1 = y;
		// The sheet is s columns by s2 rows of equal frames, numbered row by row.
		int w = image.getWidth() / s;
		int h = image.getHeight() / s2;
		// Clips to the board when board clipping is on and flag is set, otherwise to the screen
		// inset by one pixel; width and height shrink from whichever side is cut.
		if(useBoardClip && flag) {
			if(x1 < boardX) {
				w -= (boardX - x1);
				x1 = boardX;
			}
			if(y1 < boardY) {
				h -= (boardY - y1);
				y1 = boardY;
			}
			if(x1 + w > boardX + boardWidth)
				w = (boardX + boardWidth) - x1;
			if(y1 + h > boardY + boardHeight)
				h = (boardY + boardHeight) - y1;
		} else {
			if(x1 < 1) {
				w -= (1 - x1);
				x1 = 1;
			}
			if(y1 < 1) {
				h -= (1 - y1);
				y1 = 1;
			}
			if(x1 + w > game.screenWidth - 1)
				w = (game.screenWidth - 1) - x1;
			if(y1 + h > game.screenHeight - 1)
				h = (game.screenHeight - 1) - y1;
		}
		if(h < 1 || w < 1) // out of clipping area
			return;
		g.setClip(x1, y1, w, h);
		// Shifts the whole sheet so frame i lands at (x, y); e.g. i = 7 with s = 5 is column 2,
		// row 1.
		g.drawImage(image, x - (i % s) * image.getWidth() / s, y - (i / s) * image.getHeight() / s2, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, game.screenWidth, game.screenHeight);
	}

	/**
	 * Draws a number from a digit sprite set, failing over to a font.
	 * @param g parent Graphics object
	 * @param image number sprite set
	 * @param i integer to draw
	 * @param x coordinate
	 * @param y coordinate
	 * @param font font used if no luck.
	 * @param color font color
	 */
	public final void paintNumber(Graphics g, Image image, int i, int x, int y, Font font, int color) {
		// The font path is used only when there is no sprite sheet; with neither, nothing is
		// drawn.
		if(image == null && font != null) {
			g.setFont(font);
			g.setColor(color);
			g.drawString(i + "", x, y - font.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
			return;
		} else if(image != null) {
			// Numbers over 999 draw their leading part recursively to the left, then the last two
			// digits; e.g. 1234 draws 12, then 3 and 4.
			if(i > 999) {
				paintNumber(g, image, i / 100, x - image.getWidth() / 5 - 1, y, font, color);
				// The sheet holds digits 0 to 9 as 5 columns by 2 rows, centred on y by
				// subtracting a quarter of its height.
				paintImageFrame(g, (i % 100 / 10), image, x, y - image.getHeight() / 4, 5, 2, true);
				paintImageFrame(g, (i % 10), image, x + image.getWidth() / 5 + 2, y - image.getHeight() / 4, 5, 2, true);
				return;
			}
			if(i > 99) {
				paintImageFrame(g, (i / 100), image, x - 3 * image.getWidth() / 10 - 2, y - image.getHeight() / 4, 5, 2, true);
				paintImageFrame(g, (i % 100 / 10), image, x - image.getWidth() / 10, y - image.getHeight() / 4, 5, 2, true);
				paintImageFrame(g, (i % 10), image, x + image.getWidth() / 10 + 2, y - image.getHeight() / 4, 5, 2, true);
			} else if(i > 9) {
				paintImageFrame(g, (i / 10), image, x - image.getWidth() / 5 - 1, y - image.getHeight() / 4, 5, 2, true);
				paintImageFrame(g, (i % 10), image, x + 1, y - image.getHeight() / 4, 5, 2, true);
			} else
				paintImageFrame(g, i, image, x - (image.getWidth() / 10), y - (image.getHeight() / 4), 5, 2, true);
		}
	}

	/**
	 * Redraws the word box on the lower portion of the board
	 *
	 * @param g parent graphics object
	 * @param image associated image set
	 */
	public final void paintWordBox(Graphics g, Image image) {
		// "-" is treated the same as empty, so nothing is drawn.
		if(typedText.equals("") || typedText.equals("-"))
			return;
		if(image == null) { // dynamic text box
			Font font = game.fontMedium;
			g.setFont(font);
			int cellHeight = 2 * font.getHeight();
			// Width sized to fit four digits with a space on each side.
			int cellWidth = font.stringWidth(" 9999 ");
			paintFrame(g, (game.screenWidth / 2) - cellWidth / 2, boardY + boardHeight - cellHeight, cellWidth, cellHeight, true, false, -1);
			g.setColor(0);
			g.fillRect((game.screenWidth / 2) - cellWidth / 2, boardY + boardHeight - cellHeight, cellWidth, cellHeight);
			g.setColor(0xffffff);
			g.drawString(typedText, (game.screenWidth / 2), boardY + boardHeight - (3 * cellHeight / 4), Graphics.HCENTER | Graphics.TOP);
		} else {
			int cellHeight = image.getHeight();
			int cellWidth = 6 * image.getWidth() / 5;
			paintFrame(g, (game.screenWidth / 2) - cellWidth / 2, boardY + boardHeight - cellHeight, cellWidth, cellHeight, true, false, -1);
			g.setColor(0);
			g.fillRect((game.screenWidth / 2) - cellWidth / 2, boardY + boardHeight - cellHeight, cellWidth, cellHeight);
			// The sprite path shows typedText as a number, so leading zeros are not displayed.
			paintNumber(g, image, parseDigits(typedText), (game.screenWidth / 2), boardY + boardHeight - (cellHeight / 2), null, 0);
		}
	}

	/**
	 * Parses positive integers from string
	 * @param number string input
	 * @return integer result
	 */
	public static int parseDigits(String number) {
		// Builds the value by place: e.g. "42" gives 4*10 + 2 = 42. Any character that is not a
		// digit counts as 0 in its place, and "" returns 0.
		int ans = 0;
		String dict = "0123456789";
		int len = number.length();
		for(int i = 0; i < len; i++) {
			int subAns = 0;
			for(int j = 0; j < dict.length(); j++)
				if(dict.charAt(j) == number.charAt(i)) //left to right in string
					subAns = j;
			for(int j = 0; j < len - i - 1; j++)
				subAns *= 10;
			ans += subAns;
		}
		return ans;
	}

	/**
	 * Fills the message box with custom text
	 * @param s text
	 * @param timer display time, {@code -1} for none
	 */
	public final void showMessage(String s, int timer) {
		// Replaces all items, so only one message is shown at a time.
		messageBox.clear();
		messageBox.addItem(0, 1, s, timer, -1);
		// Restarts the frame clock with the new message.
		frameTime = 0;
	}

	/**
	 * Draw messagebox in the context of this screen.
	 * @param g parent graphics object
	 */
	public final void paintMessage(Graphics g) {
		// Centred horizontally and placed at iconY, below the status icon.
		messageBox.paint(g, (game.screenWidth - messageBox.width) / 2, iconY);
		if(tileImages[4] != null)
			paintStatusIcon(g, iconX - iconWidth, iconY - iconHeight);
	}

	/**
	 * Draw the status icon next to the color bar.
	 * @param g parent graphics object
	 * @param x coordinate of target position
	 * @param y coordinate of target position
	 */
	public final void paintStatusIcon(Graphics g, int x, int y) {
		// Frame 1 shows a correct answer or pending bonus, frame 2 a wrong answer, frame 0 waiting
		// states; in other states the icon is drawn only in compact layout.
		if(autoPlay)
			return;
		int state = 0;
		if(screenState == 9 && warningTimer > 0) {
			if(lastWasCorrect)
				state = 1;
			else
				state = 2;
		} else if(screenState == 15 || rewardBuffer > 0)
			state = 1;
		else if(screenState == 1 || screenState == 18 || screenState == 4 || screenState == 13)
			state = 0;
		else if(!compactLayout)
			return;
		this.paintImageFrame(g, state, tileImages[4], x, y, 3, 1, false);
	}

	/**
	 * Measures the status icon, lays out the board and sizes the menus.
	 */
	public final void layoutSprites() {
		if(tileImages[4] != null) {
			// The icon sprite holds three frames side by side, so one frame is a third of its
			// width.
			iconWidth = tileImages[4].getWidth() / 3;
			iconHeight = tileImages[4].getHeight();
		}
		// Needs iconWidth and iconHeight set first, since the board position depends on them.
		layoutBoard();
		if(messageBox != null)
			messageBox.setSize(boardWidth, messageHeight);
		if(optionMenu != null)
			optionMenu.setSize(game.screenWidth, game.screenHeight);
	}
	
	/**
	 * Paints a two-color indicator light; a negative colorIndex draws it blank.
	 * @param g parent graphics object
	 * @param x coordinate
	 * @param y coordinate
	 * @param width size
	 * @param height size
	 * @param colorIndex color selector
	 */
	public final void paintIndicatorLight(Graphics g, int x, int y, int width, int height, int colorIndex) {
		if(useBoardClip)
			g.setClip(boardX, boardY, boardWidth, boardHeight);
		// Example: colorIndex 4 gives fill codes[1] and, since its remainder 1 equals triad, a dot
		// of codes[2]; indexes 0 to 11 give fill and dot colours that always differ.
		int codes[] = new int[] {0xffff, 0xffff00, 0xff00ff, 0xaaaaaa};
		if(colorIndex < 0) {
			g.setColor(0xffffff);
			g.fillRect(x, y, width, height);
			return;
		}
		int triad = colorIndex / 3;
		g.setColor(codes[triad]);
		g.fillRect(x, y, width, height);
		int second = colorIndex % 3;
		if(second >= triad)
			second++;
		g.setColor(codes[second]);
		// Dot inset by 2 pixels on each side inside the filled rectangle.
		g.fillArc(x + 2, y + 2, width - 4, height - 4, 0, 360);
	}

}
