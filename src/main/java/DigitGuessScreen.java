/*
 * Runs a digit-sequence memory round on a 3-by-3 keypad showing 1 to 9. The sequence is played
 * back by lighting cells, then the player types it back, and each correct answer lengthens it by
 * one digit up to nine. onAnswer sets digitCount and freshSequence, and the following
 * prepareQuestion builds the sequence and targetText from them, so that order matters.
 * updateAnimation moves the shared highlight and hintTimer fields according to screenState: 12
 * during playback, 11 while typing, 9 after an answer. drawKeypad reads highlight to colour the
 * cells.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DigitGuessScreen
extends TypingScreen {

    /**
     * Length of the lit window in each playback slot, and how long a cell stays lit after a key
     * press or a correct answer.
     */
    public final int HINT_DELAY = Config.timings[5];
    /**
     * Unlit part of a playback slot; one slot is CELL_TIME + HINT_DELAY long, so arcDuration
     * covers digitCount slots.
     */
    public final int CELL_TIME = Config.timings[5];
    /**
     * Current sequence length, 1 to 9; it indexes the last digit, so it must stay within the
     * 9-entry sequence array.
     */
    public int digitCount;
    /**
     * Digits 1 to 9 in play order; only the first digitCount entries are in use.
     */
    public int[] sequence;
    // when set, the whole sequence is rolled anew instead of appending one digit
    public boolean freshSequence;
    /**
     * Keypad digit (1 to 9) to light, or -1 for none; drawKeypad compares it with j + 1.
     */
    public int highlight;
    public int hintTimer;

    public DigitGuessScreen(GameScreen gs) {
        super(gs);
        digitCount = 1;
        sequence = new int[9];
        freshSequence = true;
        highlight = -1;
        hintTimer = 0;
    }

    public final void setupLayout() {
        GameScreen.animLimit = (tileImageIds = new int[]{65555, 65553, 65554, -1}).length;
        showResult = true;
        memorizePhase = true;
        timedMode = false;
        fadeEnabled = true;
        digitCount = 1;
        highlight = -1;
        hintTimer = 0;
        // Playback for a one-digit sequence lasts one slot.
        TypingScreen.arcDuration = digitCount * (HINT_DELAY + CELL_TIME);
    }

    public final boolean acceptsInput(String key) {
        // The keypad only has 1 to 9, so "0" is refused; any other key restarts the hint timer so
        // a cell lights.
        if ("0".equals(key)) {
            return false;
        }
        hintTimer = HINT_DELAY;
        return true;
    }

    public final void updateAnimation(int elapsed) {
        if (this.screenState == 11) {
            // While typing, each key lights the cell of the sequence digit at the typed position
            // (not the key pressed) until hintTimer runs out.
            if (hintTimer > 0 && this.typedText.length() > 0) {
                hintTimer -= elapsed;
                highlight = sequence[this.typedText.length() - 1];
                return;
            }
            hintTimer = 0;
            highlight = -1;
            return;
        }
        if (this.screenState == 12) {
            // play the sequence back, lighting each digit in its time slot
            if (attemptCount == 0 && TypingScreen.arcDuration - arcRemaining < CELL_TIME / 2) {
                arcRemaining += elapsed / 2;
            }
            // Clamping to arcDuration keeps slot at or below digitCount.
            final int played = TypingScreen.arcDuration - arcRemaining;
            final int min = Math.min(TypingScreen.arcDuration, played);
            final int slot = min / (CELL_TIME + HINT_DELAY);
            // Time is consumed in proportion to the digits still to play: with digitCount 3, slot
            // 0 and elapsed 90, arcRemaining drops by 90*3/9 = 30.
            arcRemaining -= elapsed * (digitCount - slot) / 9;
            // A digit is lit when its offset in the slot is strictly between CELL_TIME/2 and
            // CELL_TIME/2 + HINT_DELAY; if the timing were 400, played 1100 gives slot 1 at offset
            // 300, inside (200, 600), so sequence[1] lights.
            if (min % (CELL_TIME + HINT_DELAY) > CELL_TIME / 2 && min % (CELL_TIME + HINT_DELAY) < CELL_TIME / 2 + HINT_DELAY) {
                highlight = sequence[slot];
                hintTimer -= elapsed;
                return;
            }
            highlight = -1;
            hintTimer = HINT_DELAY;
        } else if (this.screenState == 9) {
            // After an answer the highlight fades at half speed, then clears.
            if (hintTimer > 0) {
                hintTimer -= elapsed / 2;
                return;
            }
            hintTimer = 0;
            highlight = -1;
        }
    }

    public final void prepareQuestion() {
        // A fresh sequence rerolls every digit; otherwise earlier digits are kept and only the
        // newly added last one is rolled.
        if (freshSequence) {
            for (int i = 0; i < digitCount; ++i) {
                sequence[i] = 1 + game.nextRandom(9);
            }
        } else {
            sequence[digitCount - 1] = 1 + game.nextRandom(9);
        }
        // For example, digitCount 4 gives four slots of playback.
        TypingScreen.arcDuration = digitCount * (HINT_DELAY + CELL_TIME);
        this.warningDuration = 2200;
        this.targetText = "";
        // Digits are joined with no separator: 3, 7, 1 becomes "371".
        for (int j = 0; j < digitCount; ++j) {
            this.targetText = this.targetText + sequence[j];
        }
        // Points grow with length: 2 per digit.
        this.pointsPerAnswer = 2 * digitCount;
    }

    public final void onAnswer(final boolean correct) {
        if (correct) {
            // Lights the last digit; clearing freshSequence makes the next prepareQuestion append
            // instead of reroll.
            highlight = sequence[digitCount - 1];
            freshSequence = false;
            hintTimer = HINT_DELAY;
            // Passing nine digits restarts at one with a bonus of 2 * pointsPerAnswer, which
            // prepareQuestion set to 18 for nine digits, so 36.
            if (++digitCount > 9) {
                digitCount = 1;
                freshSequence = true;
                this.score += 2 * this.pointsPerAnswer;
            }
        } else {
            // On a wrong answer the last typed digit is lit and the next round rolls a new single
            // digit.
            if (this.typedText.length() > 0) {
                highlight = parseDigits(this.typedText.charAt(this.typedText.length() - 1) + "");
            }
            freshSequence = true;
            digitCount = 1;
        }
    }

    public final void paintScene(Graphics graphics) {
        this.drawKeypad(graphics);
    }

    public final void paintOverlay(Graphics graphics) {
        this.paintScene(graphics);
    }

    /**
     * Cells are two digit widths wide and 1.5 font heights tall with 2-pixel gaps; an input row
     * under the grid is added only when the board has room for it.
     */
    private void drawKeypad(final Graphics graphics) {
        final Font fontMedium = this.game.fontMedium;
        graphics.setFont(fontMedium);
        final int width = fontMedium.stringWidth("0");
        final int height = fontMedium.getHeight();
        final int cellWidth = 2 * width;
        final int cellHeight = 3 * height / 2;
        final int bottom = this.boardY + this.boardHeight;
        int inputOffsetX = 0;
        int showInputRow = 0;
        int inputY = bottom;
        // The input row needs room for nine digits plus 22 pixels across, and enough height for
        // the grid (3 cells and 4 pixels of gaps) above one text line; it is then centred and
        // placed one font height above the bottom.
        if (9 * width + 22 < this.boardWidth) {
            inputY = bottom;
            if (bottom - height - this.boardY > 3 * cellHeight + 4) {
                inputY = bottom - 2 * height / 2;
                showInputRow = 1;
                inputOffsetX = (this.boardWidth - (9 * width + 22)) / 2;
            }
        }
        // The grid sits a third of the way down the spare height above inputY and is centred
        // across.
        final int gridOffsetY = (inputY - this.boardY - 3 * cellHeight - 4) / 3;
        final int gridOffsetX = (this.boardWidth - 3 * cellWidth - 4) / 2;
        if (showInputRow != 0 && (this.screenState == 11 || this.screenState == 9)) {
            // The input box holds three underline groups of three digits each, with 2 pixels
            // between groups.
            paintFrame(graphics, this.boardX + inputOffsetX - 2, inputY, 27 * (2 + width) / 3 + 8, height + 2, true, false, -1);
            graphics.setColor(0);
            graphics.fillRect(this.boardX + inputOffsetX - 2, inputY, 27 * (2 + width) / 3 + 8, height + 2);
            graphics.setColor(16777215);
            graphics.drawLine(this.boardX + inputOffsetX, inputY + 2 * height / 2, this.boardX + inputOffsetX + 9 * (2 + width) / 3, inputY + 2 * height / 2);
            graphics.drawLine(this.boardX + inputOffsetX + 9 * (2 + width) / 3 + 2, inputY + 2 * height / 2, this.boardX + inputOffsetX + 18 * (2 + width) / 3 + 2, inputY + 2 * height / 2);
            graphics.drawLine(this.boardX + inputOffsetX + 18 * (2 + width) / 3 + 4, inputY + 2 * height / 2, this.boardX + inputOffsetX + 27 * (2 + width) / 3 + 4, inputY + 2 * height / 2);
            for (int i = 0; i < this.typedText.length(); ++i) {
                // Each digit steps width + 2 across, plus 2 more after every third: i = 4 lands at
                // 4*width + 8 + 2 + 2.
                graphics.drawString(parseDigits(this.typedText.charAt(i) + "") + "", this.boardX + inputOffsetX + i * width + i * 2 + i / 3 * 2 + 2, inputY + 0 * height / 2, 20);
            }
        }
        for (int j = 0; j < 9; ++j) {
            int cellColor = 0;
            int textColor = 16777215;
            // The lit cell is green while the typed text is still a prefix of the target, and red
            // once it differs.
            if (this.highlight == j + 1) {
                if (this.typedText.equals(this.targetText.substring(0, this.typedText.length()))) {
                    cellColor = 65280;
                    textColor = 0;
                } else {
                    cellColor = 16711680;
                    textColor = 0;
                }
            }
            graphics.setColor(cellColor);
            // Cell j sits at column j % 3 and row j / 3.
            graphics.fillRect(this.boardX + gridOffsetX + j % 3 * 2 + j % 3 * cellWidth, this.boardY + gridOffsetY + j / 3 * 2 + j / 3 * cellHeight, cellWidth, cellHeight);
            graphics.setColor(textColor);
            graphics.drawString((j + 1) + "", this.boardX + gridOffsetX + j % 3 * 2 + j % 3 * cellWidth + cellWidth / 2 - width / 2, this.boardY + gridOffsetY + j / 3 * 2 + j / 3 * cellHeight + cellHeight / 2 - height / 2, 20);
        }
        // For the first 900 ms after a wrong answer, the cell of the digit expected at the last
        // typed position gets a frame.
        if (this.screenState == 9 && !this.lastWasCorrect && this.warningDuration - this.warningTimer <= 900) {
            final int expectedDigit = parseDigits(this.targetText.charAt(this.typedText.length() - 1) + "");
            final int hintCell = expectedDigit - 1;
            paintFrame(graphics, this.boardX + hintCell % 3 * 2 + gridOffsetX + hintCell % 3 * cellWidth + 1, this.boardY + hintCell / 3 * 2 + gridOffsetY + hintCell / 3 * cellHeight + 1, cellWidth - 2, cellHeight - 2, false, true, 3204111);
        }
        if (this.screenState == 9 && this.warningTimer < 1000) {
            final int gridWidth = 3 * cellWidth + 4;
            final int gridHeight = 3 * cellHeight + 4;
            // The cover grows to the full grid at warningTimer 500 and is zero at 0 and 1000; at
            // 250 it is half size, centred on the grid.
            final int coverWidth = gridWidth * (500 - Math.abs(500 - this.warningTimer)) / 500;
            final int coverHeight = gridHeight * (500 - Math.abs(500 - this.warningTimer)) / 500;
            graphics.setColor(0);
            graphics.fillRect(this.boardX + gridOffsetX + gridWidth / 2 - coverWidth / 2, this.boardY + gridOffsetY + gridHeight / 2 - coverHeight / 2, coverWidth, coverHeight);
        }
        // With no input row, the grid itself is framed during typing and result.
        if (showInputRow == 0 && (this.screenState == 9 || this.screenState == 11)) {
            paintFrame(graphics, this.boardX + gridOffsetX, this.boardY + gridOffsetY, 3 * cellWidth + 4, 3 * cellHeight + 4, true, false, -1);
        }
    }
}
