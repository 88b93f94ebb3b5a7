/*
 * Runs the cards round: prepareQuestion deals a hand of two to five cards, each 1 + nextRandom(9),
 * and stores their sum as the expected answer. paintScene lays the hand centred on a green table
 * and writes the sum under it when screenState is 9.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Cards: a hand of playing cards lies face up and the player types the sum of their values.
public final class CardScreen extends TypingScreen {

    public int[] cards = new int[5];
    public int cardCount = 2;

    public CardScreen(GameScreen gameScreen) {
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

    public final void updateAnimation(int elapsed) {
    }

    public final void prepareQuestion() {
        // Adds one card per difficultyLevel right answers, capped by the five-slot array. With
        // difficultyLevel 3, 0–2 right answers give 2 cards and 6–8 give 4.
        cardCount = Math.min(5, 2 + correctCount / difficultyLevel);
        int total = 0;

        for (int i = 0; i < cardCount; i++) {
            cards[i] = 1 + game.nextRandom(9);
            total += cards[i];
        }
        targetText = "" + total;
        // Points grow with the hand: 3 per card, so 6 for two cards and 15 for five.
        pointsPerAnswer = cardCount * 3;
        warningDuration = 1500;
    }

    public final void onAnswer(boolean correct) {
    }

    public final void paintScene(Graphics g) {
        Font font = game.fontLarge;
        int tableHeight = boardHeight - 2 * game.fontMedium.getHeight() - 12;
        // Card width is always sized for five cards with 4-pixel gaps, so cards keep one size as
        // the hand grows.
        int cardWidth = (boardWidth - 8) / 5 - 4;
        int cardHeight = 3 * cardWidth / 2;
        // Centres the hand. Its width is cardCount * (cardWidth + 4) less the trailing gap, which
        // is why 4 is added back.
        int handX = boardX + (boardWidth - cardCount * (cardWidth + 4) + 4) / 2;
        int handY = boardY + (tableHeight - cardHeight - font.getHeight()) / 2;

        g.setColor(0x0b6623);
        g.fillRect(boardX, boardY, boardWidth, tableHeight);
        paintFrame(g, boardX, boardY, boardWidth, tableHeight, true, false, -1);
        for (int i = 0; i < cardCount; i++) {
            int cardX = handX + i * (cardWidth + 4);

            g.setColor(0xffffff);
            g.fillRoundRect(cardX, handY, cardWidth, cardHeight, 8, 8);
            // Even-indexed cards get black digits and odd ones red.
            paintNumber(g, null, cards[i], cardX + cardWidth / 2, handY + cardHeight / 2, font, i % 2 == 0 ? 0 : 0xd00000);
        }
        if (screenState == 9) {
            g.setFont(font);
            g.setColor(0xffffff);
            g.drawString("= " + targetText, boardX + boardWidth / 2, handY + cardHeight + 4, Graphics.HCENTER | Graphics.TOP);
        }
        paintWordBox(g, null);
    }

    public final void paintOverlay(Graphics g) {
    }
}
