/*
 * Runs a game collection on top of DisplayHelper. tick() takes the milliseconds since the last
 * call, drains a small queue of key and command inputs into dispatchCommand, and then advances the
 * active screenState; paint() draws that same state. Progress is kept in static arrays
 * (questState, questResults, ranking, weights, bestScores and the slot picks), and saveState and
 * loadState serialise them in one fixed order. Each day initRound picks three slots, one per
 * column of slot % 3; recordResult marks a finished pick, updates the daily average and streak,
 * and can unlock the next slot. Menus live in the static menus array, are rebuilt by buildMenu and
 * buildExtraMenu after data changes, and are navigated by handleEvent, which moves currentMenu.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Subclasses supply initialize(), which loadGame calls first, and isAvailable(slot), which every
 * slot scan checks next to slotEnabled. Most progress fields are static, so every instance reads
 * and writes the same saved state.
 */
public abstract class GameScreen
        extends DisplayHelper {
    public static int logoImageId = -1;
    public static int linkTitleImageId = -1;
    public static int linkImageId = -1;

    /**
     * Colours are packed 0xRRGGBB ints for Graphics.setColor. colorBlue and colorCyan are the two
     * ends of the background gradient, and colorAzure and colorNavy are the rim and centre colours
     * of the splash glow.
     */
    public static int colorBlue = 0x376E;
    public static int colorCyan = 0x60E7FF;
    public static int colorSky = 0x81F2FF;
    public static int colorSlate = 0x44F98;
    public static int colorNavy = 0x5FE5FE;
    public static int colorAzure = 0x376E;
    public static int colorBlack = 0;
    public static int colorZero = 0;
    public static int colorBrown = 0x9FFA30;
    public static int colorTan = 0x9FFA30;
    public static int colorForest = 0x2D6713;
    public static int colorWhite = 0xFFFFFF;
    public static int textId = -1;
    public static int smsTextId = -1;
    public static int linkTitleTextId = -1;
    public static int linkTextId = -1;
    public static int helpTextId = 0x79;
    /**
     * When set, drawBarChart draws its axes and ticks in black instead of white.
     */
    public static boolean darkMode = false;
    public static String appId = "-999";
    /**
     * Mute flag set by onHide; while it is true, playSound returns without playing anything.
     */
    public boolean repaintNeeded = false;
    /**
     * Set by onHide in the splash, menu and loading states; the next menu change in handleEvent
     * restarts sound code 65536 and clears it.
     */
    public boolean pendingRepaint = false;
    /**
     * Forces updateLegend to rewrap on its next call; a language change in dispatchCommand sets it
     * again.
     */
    public boolean firstDraw = true;
    /**
     * In editMode saveState writes nothing, every usable slot is listed as unlocked, helpScreen
     * gets no entries, and paint adds a red frame.
     */
    public static boolean editMode = false;
    private static boolean hasRecordsBoard = false;
    private static boolean hasTellAFriend = false;
    /**
     * Stays true until loadGame finishes. tick calls loadGame while it is set, and an exit request
     * sets it again so the next tick reloads.
     */
    private static boolean initializing = true;
    /**
     * Set at the end of each processed tick and cleared by paint, so paint redraws once per frame
     * and skips calls in between.
     */
    private boolean dirty = false;
    /**
     * tickDelta is the processed step clamped to 150 ms and drives game logic and the splash
     * timer. elapsed is the larger of the raw step and that sum and drives timers and menus.
     * accumulator holds steps shorter than 10 ms until they add up.
     */
    public static int tickDelta = 0;
    public static int elapsed = 0;
    public static int accumulator = 0;
    /**
     * Milliseconds spent on the splash state; drawSplash shows the first splash image below 3000,
     * and loading starts above 6000.
     */
    private static int idleTicks = 0;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Set by updateLayout: 2 for tall screens, 0 for wide ones, 1 for near-square ones.
     */
    public static int layoutMode;
    /**
     * Progress bar numerator and denominator; in loading state 5, animStep is also the step
     * counter and animLimit the last step.
     */
    public static int animLimit = 100;
    public static int animStep = 0;
    /**
     * Per slot: 0 locked, 1 unlocked but not picked today, 2 completed today, 3 picked and still
     * open today.
     */
    private static int[] questState = new int[12];
    /**
     * Per slot, the three best single-player results, highest first, as kept by recordTime.
     */
    private static int[][] questResults = new int[12][3];
    /**
     * Fifteen days of history, oldest first, with index 14 being today. [0] is the day number and
     * [1] the daily average. [2] is a play counter for today and a gaugeImages index for earlier
     * days.
     */
    private static int[][] ranking = new int[15][3];
    /**
     * startDay is an absolute day from computeDay(true); todayDay is relative to it and is 1 on
     * the start day.
     */
    private static int startDay = 0;
    private static int todayDay = 0;
    /**
     * Highest unlocked slot position; slots 0 to maxUnlocked may be picked.
     */
    private static int maxUnlocked = 2;
    /**
     * Number of days on which all three picks were completed; only startNewGame resets it.
     */
    private static int streak = 0;
    /**
     * The five best daily averages, highest first, filled by tick once a day is complete.
     */
    private static int[] bestScores = {0, 0, 0, 0, 0};
    /**
     * Per column, a decaying total of scores; drawPieChart shows their shares.
     */
    private static int[] weights = {10000, 10000, 10000};
    /**
     * Each column's pick from the last initRound; initRound avoids it during its first 50 tries
     * the next day.
     */
    private static int[] selectedSlots = {-1, -1, -1};
    /**
     * A freshly unlocked slot that initRound must pick in its column; tick clears it once that
     * slot has been played.
     */
    private static int[] forcedSlots = {-1, -1, -1};
    /**
     * 1 while playing today's picks, 0 while playing freely from the slot list.
     */
    public static int subState = 0;
    public static int currentSlot = 0;
    public static int screenState = -1;
    /**
     * When set, finishing a daily pick starts the next open one without returning to the menu.
     */
    public static boolean retryRound = false;
    public TypingScreen currentScreen;
    public int stepCount = 0;
    public boolean flagA = false;
    public boolean[] unlocked = new boolean[12];
    /**
     * Countdowns in ms for the overlay messages on menus 3, 4 and 19; queueCommand drops input
     * while the matching one runs.
     */
    public int bestResultTimer = 0;
    public int unlockTimer = 0;
    public int highScoreTimer = 0;
    /**
     * In free play, playerCount players take turns; playersDone counts how many have played this
     * game, and bestIndex marks the leader.
     */
    public int playerCount = 0;
    public int playersDone = 0;
    /**
     * scoreTable[p][0] is player p's score in the current game and [1] the number of games p has
     * won since the player count was chosen.
     */
    public int[][] scoreTable;
    public int bestIndex = 0;
    /**
     * Counts multiplayer turns since the count was chosen; a nonzero value makes leaving the slot
     * list ask for confirmation first.
     */
    public int sessionCount = 0;
    public boolean soundOn = true;
    /**
     * -1 until a language is chosen; it is saved with the progress record.
     */
    public int languageIndex = -1;
    /**
     * 0 to 5 from the settings item, or 0 when sound is declined at the intro.
     */
    public static int soundLevel = 3;
    public Menu listMenu;
    public String[] listKeys;
    public String[] playerNames;
    public HelpScreen helpScreen;
    /**
     * queuedCodes and queuedKinds form a six-entry FIFO that queueCommand fills and tick drains;
     * -999 marks an empty entry.
     */
    public static int[] queuedCodes = {-999, -999, -999, -999, -999, -999};
    public static int[] queuedKinds = {-999, -999, -999, -999, -999, -999};
    private static final int[] levelIds = {0x54, 0x53, 0x52};
    private static int menuChoice = 0;
    /**
     * Maps a slot position to a game id. Positions set the unlock order, while the id selects
     * slotEnabled, slotTextIds and the screen class in switchState(6).
     */
    public static final int[] slotOrder = {7, 5, 0, 9, 10, 11, 4, 3, 1, 8, 6, 2};
    /**
     * Indexed by game id from slotOrder, not by slot position, as are slotTextIds and
     * slotTextIdsAlt.
     */
    public static final boolean[] slotEnabled = {true, true, true, true, true, true, true, true, true, true, true, true, true};
    public static final int[] slotTextIds = {0x35, 0x36, 0x37, 0x38, 0x39, 0x3A, 0x3B, 0x3C, 0x3D, 0x3E, 0x3F, 0x40, 0x3D};
    public static final int[] slotTextIdsAlt = {0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x4A, 0x4B, 0x4C, 0x49};
    public static String recordName = "no_name";
    /**
     * Menus indexed by id 0 to 19. handleEvent moves between them by storing an id in currentMenu,
     * and tick and paint act on menus[currentMenu].
     */
    public static Menu[] menus;
    public static int currentMenu = 0;
    public Font fontSmall = Font.getFont(0, 0, 8);
    public Font fontMedium = Font.getFont(0, 0, 0);
    public Font fontLarge = Font.getFont(0, 1, 16);
    private static Image[] splashImages;
    public static Image[] gaugeImages;
    /**
     * Milliseconds since the current menu was entered; handleEvent resets it, and drawBarChart
     * uses it to animate today's bar.
     */
    public static int tickCount = 0;
    /**
     * Month lengths for a non-leap year; computeDay adds the leap day separately.
     */
    private static final int[] monthDays = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    private int randomSeed = 0;
    public static boolean needsRedraw = false;
    /**
     * Indexed by slot position: a slot unlocks when it is the next after maxUnlocked and streak
     * reaches its threshold.
     */
    public int[] thresholds = {0, 0, 0, 1, 2, 3, 5, 8, 11, 14, 17, 20};
    private int legendX = 0;
    /**
     * Cache for updateLegend: the last percentages drawn and their wrapped text, one array per pie
     * slice.
     */
    private int[] lastPercents = new int[3];
    private String[][] legendLines = new String[3][];
    public String[] legendNames;
    private int[] pieColors = {0xFE59B0, 0x5A3CCB, 0x61CCFF};
    private int[] pieShadowColors = {0xAE251C, 0x3A0C89, 0x055094};
    /**
     * Makes the next paint draw only the progress bar; setProgress sets it.
     */
    public static boolean paintPending = false;
    /**
     * Set at the start of each processed tick and cleared by setProgress(0); startNewGame uses it
     * to decide whether to show its own progress.
     */
    public static boolean firstRun = true;

    public abstract void initialize();

    public abstract boolean isAvailable(int slot);

    public final String getAppId() {
        return appId;
    }

    public final String getCurrentText() {
        return Platform.getText(textId);
    }

    /**
     * Starts a new day: unlocked slots reopen, one slot per column is picked and marked 3, the
     * history slides forward to todayDay, the column weights decay, and the result is saved.
     * ranking[14][0] must not be greater than todayDay.
     */
    public final void initRound() {
        // Slots 0 to maxUnlocked become pickable and the rest locked, which also clears the
        // previous day's 2 and 3 marks.
        for(int idx = 0; idx <= maxUnlocked; idx++) {
            questState[idx] = 1;
        }

        for(int idx = maxUnlocked + 1; idx < 12; idx++) {
            questState[idx] = 0;
        }

        // Column idx holds slots idx, idx+3, idx+6 and idx+9, so the three picks normally come
        // from different columns, and each result is credited to weights[idx].
        for(int idx = 0; idx < 3; idx++) {
            int slot = -1;
            int tries = 0;

            // Repeats until the candidate is unlocked, enabled for its game id, available, and not
            // already picked this round.
            while(slot == -1 ||
                    questState[slot] == 0 ||
                    !slotEnabled[slotOrder[slot]] ||
                    questState[slot] == 3 ||
                    !this.isAvailable(slot)) {
                // nextRandom(4) yields 0 to 3; for idx 1 and a draw of 2 the candidate is 2*3+1 =
                // 7.
                int rnd = this.nextRandom(4);
                slot = rnd * 3 + idx;

                // For the first 50 tries, a forced slot from a fresh unlock replaces the draw;
                // otherwise the previous day's pick in this column is rejected, so a column with
                // other open slots changes from day to day.
                if(tries < 50 && forcedSlots[idx] != -1) {
                    slot = forcedSlots[idx];
                }
                else if(tries < 50 && selectedSlots[idx] == slot) {
                    slot = -1;
                }

                // After 100 failed tries, any slot from 0 to maxUnlocked is tried regardless of
                // column, so the search can end even when a column has no valid slot.
                if(tries > 100) {
                    slot = this.nextRandom(maxUnlocked + 1);
                }

                ++tries;
            }

            // Marking 3 here keeps a later column from choosing the same slot.
            questState[slot] = 3;
            selectedSlots[idx] = slot;
        }

        // shift the daily history by the number of days passed since the last entry
        int shift = todayDay - ranking[14][0];
        // Example: a last entry of day 10 and todayDay 12 give a shift of 2. Entries move left by
        // two places, and the two freed entries become days 11 and 12 with score 0. A gap of 15
        // days or more replaces every entry.
        int min = Math.min(shift, 15);

        for(int idx = 0; idx < 15 - min; idx++) {
            ranking[idx][0] = ranking[idx + min][0];
            ranking[idx][1] = ranking[idx + min][1];
            ranking[idx][2] = ranking[idx + min][2];
        }

        // New days get 4 in [2], the same value drawBarChart substitutes for a zero on past days.
        for(int idx = 15 - min; idx < 15; idx++) {
            ranking[idx][0] = todayDay - (15 - idx - 1);
            ranking[idx][1] = 0;
            ranking[idx][2] = 4;
        }

        // Today's [2] is the play counter used by recordResult's running average, so it starts at
        // 0.
        ranking[14][2] = 0;
        // Each column weight loses a tenth per day, e.g. 10000 becomes 9000.
        weights[0] -= weights[0] / 10;
        weights[1] -= weights[1] / 10;
        weights[2] -= weights[2] / 10;

        // Each weight is clamped to 1000..300000 and then kept between 1/8 and 3 times the sum of
        // the other two. With 9000, 9000 and 1000, the last one rises to max(18000 / 8, 1000) =
        // 2250.
        for(int idx = 0; idx < 3; idx++) {
            weights[idx] = Math.max(1000, weights[idx]);
            weights[idx] = Math.min(300000, weights[idx]);
            weights[idx] = Math.max((weights[(idx + 1) % 3] + weights[(idx + 2) % 3]) / 8, weights[idx]);
            weights[idx] = Math.min((weights[(idx + 1) % 3] + weights[(idx + 2) % 3]) * 3, weights[idx]);
        }

        // Saved at once, so a restart on the same day keeps today's picks.
        this.saveState();
    }

    /**
     * Resets all progress to a fresh game starting today, runs initRound, and rebuilds the
     * progress menus if menus already exist.
     */
    public final void startNewGame() {
        boolean firstStep;
        // When a caller such as loadGame has already begun a progress sequence with
        // setProgress(0), firstRun is false and this method skips its own progress steps.
        if(firstStep = firstRun) {
            setProgress(0);
        }

        // maxUnlocked ends on the third slot that is enabled and available: with slots 0, 1 and 2
        // usable it is 2, and with slot 1 unusable it would be 3.
        maxUnlocked = -1;
        int found = 0;

        while(found < 3) {
            ++maxUnlocked;

            if(slotEnabled[slotOrder[maxUnlocked]] && this.isAvailable(maxUnlocked)) {
                ++found;
            }
        }

        // startDay is absolute, and todayDay is then computed relative to it, which gives 1.
        startDay = computeDay(true);
        todayDay = computeDay(false);
        streak = 0;
        bestScores = new int[]{0, 0, 0, 0, 0};

        // These 3 marks are temporary; initRound reopens them as 1 and then picks three.
        for(int idx = 0; idx < 12; idx++) {
            if(idx <= maxUnlocked) {
                questState[idx] = 3;
            }
            else {
                questState[idx] = 0;
            }

            questResults[idx][0] = 0;
            questResults[idx][1] = 0;
            questResults[idx][2] = 0;
        }

        if(firstStep) {
            setProgress(20);
        }

        // A day of 0 puts each old entry at column 0 or below, which drawBarChart skips.
        for(int idx = 0; idx < 15; idx++) {
            ranking[idx][0] = 0;
            ranking[idx][1] = 0;
            ranking[idx][2] = 4;
        }

        unlocked = new boolean[12];
        weights = new int[]{10000, 10000, 10000};
        selectedSlots = new int[]{-1, -1, -1};
        forcedSlots = new int[]{-1, -1, -1};
        stepCount = 0;

        if(firstStep) {
            setProgress(40);
        }

        this.initRound();

        if(firstStep) {
            setProgress(60);
        }

        // menus is null during the first load, when the loading state builds every menu later.
        // Otherwise the slot, list, result and history menus are rebuilt here.
        if(menus != null) {
            this.buildMenu(2);
            this.buildMenu(11);

            if(firstStep) {
                setProgress(80);
            }

            this.buildMenu(4);
            this.buildMenu(10);
        }

        if(firstStep) {
            setProgress(100);
        }
    }

    /**
     * Writes the progress record under recordName as a fixed sequence of ints and booleans.
     * loadState reads the same sequence, so any field added, removed or moved must change in both
     * methods. Nothing is written in editMode.
     */
    public final void saveState() {
        if(editMode) {
            return;
        }

        // An IOException raised in this block is swallowed, and callers are not told whether the
        // record was stored.
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(buffer)).writeInt(startDay);
            out.writeInt(todayDay);
            out.writeInt(maxUnlocked);
            out.writeInt(streak);

            for(int idx = 0; idx < 12; idx++) {
                out.writeInt(questState[idx]);
                out.writeInt(questResults[idx][0]);
                out.writeInt(questResults[idx][1]);
                out.writeInt(questResults[idx][2]);
            }

            for(int idx = 0; idx < 15; idx++) {
                out.writeInt(ranking[idx][0]);
                out.writeInt(ranking[idx][1]);
                out.writeInt(ranking[idx][2]);
            }

            for(int idx = 0; idx < 12; idx++) {
                out.writeBoolean(unlocked[idx]);
            }

            out.writeBoolean(flagA);
            out.writeInt(stepCount);
            out.writeBoolean(soundOn);
            out.writeInt(languageIndex);

            for(int idx = 0; idx < 5; idx++) {
                out.writeInt(bestScores[idx]);
            }

            for(int idx = 0; idx < 3; idx++) {
                out.writeInt(weights[idx]);
                out.writeInt(selectedSlots[idx]);
                out.writeInt(forcedSlots[idx]);
            }

            byte[] data = buffer.toByteArray();
            out.close();
            buffer.close();
            Platform.saveData(recordName, data);
        }
        catch (IOException e) {
        }
    }

    /**
     * Restores the record written by saveState. It returns true only when a record exists and was
     * read to the end of the layout; with no record it returns false and changes nothing.
     */
    public final boolean loadState() {
        boolean loaded = false;

        // A record shorter than this layout raises EOFException, which is an IOException and is
        // caught: the fields already read stay replaced, and false is returned.
        try {
            byte[] data;
            if((data = Platform.loadData(recordName)) != null) {
                ByteArrayInputStream buffer = new ByteArrayInputStream(data);
                DataInputStream in;
                startDay = (in = new DataInputStream(buffer)).readInt();
                todayDay = in.readInt();
                maxUnlocked = in.readInt();
                streak = in.readInt();

                for(int idx = 0; idx < 12; idx++) {
                    questState[idx] = in.readInt();
                    questResults[idx][0] = in.readInt();
                    questResults[idx][1] = in.readInt();
                    questResults[idx][2] = in.readInt();
                }

                for(int idx = 0; idx < 15; idx++) {
                    ranking[idx][0] = in.readInt();
                    ranking[idx][1] = in.readInt();
                    ranking[idx][2] = in.readInt();
                }

                for(int idx = 0; idx < 12; idx++) {
                    unlocked[idx] = in.readBoolean();
                }

                flagA = in.readBoolean();
                stepCount = in.readInt();
                stepCount = 4;
                soundOn = in.readBoolean();
                languageIndex = in.readInt();

                for(int idx = 0; idx < 5; idx++) {
                    bestScores[idx] = in.readInt();
                }

                for(int idx = 0; idx < 3; idx++) {
                    weights[idx] = in.readInt();
                    selectedSlots[idx] = in.readInt();
                    forcedSlots[idx] = in.readInt();
                }

                // A saved language is applied right away, before loadGame loads images and
                // registers layers.
                if(languageIndex != -1) {
                    Platform.setLanguage(languageIndex);
                }

                in.close();
                buffer.close();
                loaded = true;
            }
        }
        catch (IOException e) {
        }

        return loaded;
    }

    /**
     * Fetches the four player names and three pie legend names in the current language. buildMenu
     * cases 13 and 14 and updateLegend index these arrays, so this must run before them and again
     * after a language change.
     */
    public final void loadLabels() {
        this.playerNames = new String[]{Platform.getText(0x5E), Platform.getText(0x5F), Platform.getText(0x60), Platform.getText(0x61)};
        this.legendNames = new String[]{Platform.getText(0xA4), Platform.getText(0xA5), Platform.getText(0xA3)};
    }

    /**
     * Creates or refills menus[id] from the current state, then passes the same id to
     * buildExtraMenu and requests a repaint. Ids that neither method handles are left untouched.
     */
    public final void buildMenu(int id) {
        int[] iconIds = new int[]{-1, -1, -1, -1};

        if(menus == null) {
            menus = new Menu[20];
        }

        switch(id) {
            case 0:
                menus[0] = new Menu();
                menus[0].init(0, 7, screenWidth, screenHeight, 0, 101);

                // gaugeImages[5] is the logo loaded by the loading state; without it, the title
                // falls back to the app text.
                if(gaugeImages[5] != null) {
                    menus[0].setTitle(null, gaugeImages[5]);
                }
                else {
                    menus[0].setTitle(Platform.getText(textId), null);
                }

                // The last addItem argument is the event id handleEvent receives: 1, 6, 7 and 8
                // open the menu with that number, while 102, 104 and 105 switch to other screen
                // states.
                menus[0].addItem(0, 0, Platform.getText(0x16), -1, 1);

                if(hasRecordsBoard) {
                    menus[0].addItem(1, 0, Platform.getText(0xD), -1, 102);
                }

                menus[0].addItem(2, 0, Platform.getText(0x19), -1, 6);

                // One of two labels is used, depending on which MainMenu entry exists; if neither
                // exists, the item is left out.
                if(MainMenu.isMenuAvailable(0)) {
                    menus[0].addItem(3, 0, Platform.getText(0xE6), -1, 104);
                }
                else if(MainMenu.isMenuAvailable(1)) {
                    menus[0].addItem(3, 0, Platform.getText(0xF), -1, 104);
                }

                if(hasTellAFriend) {
                    menus[0].addItem(4, 0, Platform.getText(0xE), -1, 105);
                }

                menus[0].addItem(5, 0, Platform.getText(0x18), -1, 7);
                menus[0].addItem(6, 0, Platform.getText(0x8E), -1, 8);
                // Command 6 makes handleEvent open menu 17.
                menus[0].addCommand(6, 1);
                break;
            case 1:
                menus[1] = new Menu();
                menus[1].init(0, 7, screenWidth, screenHeight, 0, 0);
                menus[1].setTitle(Platform.getText(0x1A), null);
                // Each item event here is a menu id. handleEvent sends event 2 to menu 4 instead
                // once today's three picks are done, and sets menu 1 as menu 4's back target for
                // event 4.
                menus[1].addItem(0, 0, Platform.getText(0x1B), -1, 2);
                menus[1].addItem(1, 0, Platform.getText(0x62), -1, 12);
                menus[1].addItem(2, 0, Platform.getText(0x9A), -1, 4);
                menus[1].addItem(3, 0, Platform.getText(0x1C), -1, 5);
                menus[1].addItem(4, 0, Platform.getText(0xA9), -1, 16);

                if(!hasRecordsBoard) {
                    menus[1].addItem(5, 0, Platform.getText(0xE1), -1, 19);
                }

                menus[1].addItem(6, 0, Platform.getText(0x98), -1, 10);
                break;
            case 2:
                menus[2] = new Menu();
                menus[2].init(0, 13, screenWidth, screenHeight, 0, 1);
                // The title carries todayDay, the day count relative to the start day.
                menus[2].setTitle(Platform.formatText(Platform.getText(0x1F), new String[]{new StringBuffer().append(todayDay).append("").toString()}), null);
                // Event 149 plays today's open picks one after another.
                menus[2].addItem(0, 0, Platform.getText(0x17), -1, 149);

                // Lists each of today's still-open picks, labelled by its column, with event 150 +
                // slot.
                for(int slot = 0; slot < 12; slot++) {
                    if(slotEnabled[slotOrder[slot]] && this.isAvailable(slot) && questState[slot] == 3) {
                        String text = Platform.getText((new int[]{0xA6, 0xA7, 0xA8})[slot % 3]);
                        menus[2].addItem(slot + 1, 0, text, iconIds[1 + slot % 3], 150 + slot);
                    }
                }

                menus[2].addCommand(13, 1);
                break;
            case 6:
                if(menus[6] == null) {
                    menus[6] = new Menu();
                    menus[6].init(0, 4, screenWidth, screenHeight, 0, 0);
                }

                menus[6].setTitle(Platform.getText(0x19), null);

                Image image;
                if(Platform.getSoundSupport() != 0) {
                    image = Platform.loadImage(-1);
                }
                else {
                    image = Platform.loadImage(-1);
                }

                Image[] images = {image, image};
                // The level item shows soundLevel out of 5 steps; its event 106 makes handleEvent
                // apply the new level and rebuild this item.
                menus[6].addLevelItem(0, Platform.getText(0x84), images, soundLevel, 5, 106);

                // The language entry, event 115, appears only when more than one language exists.
                if(Platform.getLanguages().length > 1) {
                    menus[6].addItem(2, 0, Platform.getText(0x89), -1, 115);
                }

                menus[6].addItem(3, 0, Platform.getText(0x57), -1, 9);
                break;
            case 7:
                buildHelpMenu();
                break;
            case 9:
                menus[9] = new Menu();
                menus[9].init(2, 1, screenWidth, screenHeight, 1, 6);
                menus[9].addItem(0, 1, Platform.getText(0x58), -1, 100);
                menus[9].addCommand(2, 0);
                menus[9].addCommand(7, 1);
                break;
            case 10:
                menus[10] = new Menu();
                menus[10].init(1, 1, screenWidth, screenHeight, 0, 1);
                menus[10].setTitle(Platform.getText(0x9C), null);
                String text = "";

                for(int slot = 0; slot < 12; slot++) {
                    // Lists each usable slot up to maxUnlocked, or every usable slot in editMode,
                    // with its best result from questResults.
                    if(slotEnabled[slotOrder[slot]] && this.isAvailable(slot) && (maxUnlocked >= slot || editMode)) {
                        // Entries are joined with the two characters backslash and n, not a
                        // newline character.
                        if(!text.equals("")) {
                            text = new StringBuffer().append(text).append("\\n").toString();
                        }

                        text = new StringBuffer().append(text).append(Platform.getText(slotTextIds[slotOrder[slot]])).append(" = ").append(formatScore(
                                questResults[slot][0])).toString();
                    }
                }

                menus[10].addItem(0, 1, text, -1, 100);
                break;
            case 11:
                menus[11] = new Menu();
                menus[11].init(0, 12, screenWidth, screenHeight, 0, 1);
                menus[11].setTitle(Platform.getText(0x63), null);
                int count = 0;

                // count numbers the usable slots 1, 2, 3 and so on in position order, so locked
                // slots keep their place in the numbering.
                for(int slot = 0; slot < 12; slot++) {
                    if(slotEnabled[slotOrder[slot]] && this.isAvailable(slot)) {
                        ++count;

                        // Locked slots show placeholder text and are disabled, but keep their
                        // event 150 + slot.
                        if(slot > maxUnlocked && !editMode) {
                            String itemText = new StringBuffer().append(count).append(") ").append(Platform.getText(0xE5)).toString();
                            menus[11].addItem(slot, 0, itemText, iconIds[0], 150 + slot);
                            menus[11].disable(slot, 1);
                        }
                        else {
                            String itemText = new StringBuffer().append(count).append(") ").append(Platform.getText(slotTextIds[slotOrder[slot]])).toString();
                            menus[11].addItem(slot, 0, itemText, iconIds[1 + slot % 3], 150 + slot);
                        }
                    }
                }

                menus[11].addCommand(13, 1);
                break;
            case 12:
                menus[12] = new Menu();
                menus[12].init(0, 4, screenWidth, screenHeight, 0, 1);
                menus[12].setTitle(Platform.getText(0x66), null);
                String[] labels = {Platform.getText(0x67), Platform.getText(0x68), Platform.getText(0x69), Platform.getText(0x6A)};
                int[] noIcons = new int[]{-1, -1, -1, -1};

                // Events 110 to 113 become player counts 1 to 4 in handleEvent.
                for(int slot = 0; slot < 4; slot++) {
                    menus[12].addItem(slot, 0, labels[slot], noIcons[slot], 109 + slot + 1);
                }
                break;
            case 13:
                menus[13] = new Menu();
                menus[13].init(1, 2, screenWidth, screenHeight, 0, 1);
                menus[13].setTitle(Platform.getText(0x64), null);

                // Once every player has played, the leader at bestIndex is named; before that, a
                // waiting text is shown.
                if(playersDone == playerCount) {
                    menus[13].addItem(0, 1, Platform.formatText(Platform.getText(0x65), new String[]{playerNames[bestIndex]}), -1, 100);
                }
                else {
                    menus[13].addItem(0, 1, Platform.getText(0x6B), -1, 100);
                }

                String scoreText = "";

                // Each score line is prefixed by the separator, so the text begins with one before
                // the first name.
                for(int idx = 0; idx < playersDone; idx++) {
                    String line = new StringBuffer().append(scoreText).append("\\n").toString();
                    line = new StringBuffer().append(line).append(playerNames[idx]).append(Platform.getText(0xFB)).append(" ").append(formatScore(
                            this.scoreTable[idx][0])).toString();
                    scoreText = line;
                }

                menus[13].addItem(1, 1, scoreText, -1, 100);
                menus[13].addCommand(0x6B, 1);
                menus[13].addCommand(1, 0);
                break;
            case 14:
                menus[14] = new Menu();
                menus[14].init(2, 2, screenWidth, screenHeight, 0, 11);
                menus[14].setTitle(Platform.getText(0x93), null);

                // scoreTable is null until a player count is chosen. The wins in column [1] are
                // summed here, giving the number of finished games.
                if(this.scoreTable != null) {
                    int total = 0;

                    for(int idx = 0; idx < this.scoreTable.length; idx++) {
                        total += this.scoreTable[idx][1];
                    }

                    menus[14].addItem(0, 1, Platform.formatText(Platform.getText(0x94), new String[]{new StringBuffer().append(total).append("").toString()}), -1, 100);
                    scoreText = "";

                    for(int idx = 0; idx < this.scoreTable.length; idx++) {
                        if(idx != 0) {
                            scoreText = new StringBuffer().append(scoreText).append("\\n").toString();
                        }

                        scoreText = new StringBuffer().append(scoreText).append(this.playerNames[idx]).append(Platform.getText(0xFB)).append(" ").append(
                                this.scoreTable[idx][1]).toString();
                    }

                    menus[14].addItem(1, 1, scoreText, -1, 100);
                }
                break;
            case 19:
                menus[19] = new Menu();
                menus[19].init(1, 1, screenWidth, screenHeight, 0, 1);
                menus[19].setTitle(Platform.getText(0xE1), null);
                scoreText = "";

                // Shows the five best daily averages, highest first.
                for(int idx = 0; idx < 5; idx++) {
                    if(idx != 0) {
                        scoreText = new StringBuffer().append(scoreText).append("\\n").toString();
                    }

                    scoreText = new StringBuffer().append(scoreText).append(idx + 1).append(Platform.getText(0xFB)).append(" ").append(formatScore(
                            bestScores[idx])).toString();
                }

                menus[19].addItem(0, 1, scoreText, -1, 100);
                break;
            default:
                break;
        }

        // Ids 3, 4, 5, 8, 16, 17 and 18 have no case above and are built by buildExtraMenu.
        buildExtraMenu(id);
        Platform.repaint();
    }

    /**
     * Builds the result and message menus. buildMenu calls it with every id, and ids without a
     * case here are ignored.
     */
    public final void buildExtraMenu(int id) {
        int[] iconIds = new int[]{-1, -1, -1, -1};

        switch(id) {
            case 3:
                menus[3] = new Menu();
                menus[3].init(2, 1, screenWidth, screenHeight, 1, 1);
                menus[3].setTitle(Platform.getText(0x21), null);
                // Shows the played slot's name and its three best results from questResults.
                String text = Platform.formatText(Platform.getText(0x22), new String[]{Platform.getText(slotTextIds[slotOrder[currentSlot]]), new StringBuffer().append(formatScore(
                        questResults[currentSlot][0])).append("").toString(), new StringBuffer().append(formatScore(
                        questResults[currentSlot][1])).append("").toString(), new StringBuffer().append(formatScore(
                        questResults[currentSlot][2])).append("").toString()});
                menus[3].addItem(0, 1, text, -1, 100);

                // Retry command 0x6C, which handleEvent turns into switchState(6), is added only
                // for single-player games.
                if(playerCount != 1) {
                    break;
                }

                menus[3].addCommand(0x6C, 1);
                break;
            case 4:
                menus[4] = new Menu();
                menus[4].init(1, 5, screenWidth, screenHeight, 0, 1);

                // The icon item is added only when at least one pick is completed; its icon is
                // chosen by that count.
                if(countCompleted() > 0) {
                    menus[4].addItem(1, 1, null, iconIds[countCompleted()], 100);
                    menus[4].setCentered(1, 1, 0);
                }

                // Three completed picks get the day-complete texts plus today's average with a
                // text from levelIds at count minus one; one or two get the partial texts; none
                // gets only the hint text.
                if(countCompleted() == 3) {
                    menus[4].setTitle(Platform.getText(0x1D), null);
                    menus[4].addItem(2, 1, Platform.getText(0x1E), -1, 100);
                    menus[4].addItem(3, 1, Platform.formatText(Platform.getText(0x24), new String[]{formatScore(ranking[14][1]), Platform.getText(levelIds[countCompleted() - 1])}), -1, 100);
                }
                else if(countCompleted() > 0) {
                    menus[4].setTitle(Platform.getText(0x23), null);
                    menus[4].addItem(2, 1, Platform.formatText(Platform.getText(0x24), new String[]{formatScore(ranking[14][1]), Platform.getText(levelIds[countCompleted() - 1])}), -1, 100);
                    menus[4].addItem(3, 1, Platform.getText(0x9B), -1, 100);
                }
                else if(countCompleted() == 0) {
                    menus[4].setTitle(Platform.getText(0x23), null);
                    menus[4].addItem(2, 1, Platform.getText(0x9B), -1, 100);
                }

                // The streak line shows the streak and the threshold of the next slot to unlock.
                // When nothing is left to unlock, the text is chosen by whether more than three
                // slots are usable.
                if(findNextSlot() != -1) {
                    menus[4].addItem(4, 1, new StringBuffer().append("\\n").append(Platform.formatText(Platform.getText(0x5A), new String[]{new StringBuffer().append(
                            streak).append("").toString(), new StringBuffer().append(thresholds[findNextSlot()]).append("").toString()})).toString(), -1, 100);
                }
                else if(countEnabled() > 3) {
                    menus[4].addItem(4, 1, new StringBuffer().append("\\n").append(Platform.formatText(Platform.getText(0x59), new String[]{new StringBuffer().append(
                            streak).append("").toString()})).toString(), -1, 100);
                }
                else {
                    menus[4].addItem(4, 1, new StringBuffer().append("\\n").append(Platform.formatText(Platform.getText(0x5B), new String[]{new StringBuffer().append(
                            streak).append("").toString()})).toString(), -1, 100);
                }
                break;
            case 5:
                menus[5] = new Menu();
                menus[5].init(1, 1, screenWidth, screenHeight, 0, 1);
                menus[5].addItem(0, 1, null, -1, 100);
                break;
            case 8:
                menus[8] = new Menu();
                menus[8].init(1, 4, screenWidth, screenHeight, 0, 0);
                menus[8].setTitle(Platform.getText(0x8E), null);
                menus[8].addItem(0, 1, new StringBuffer().append(Platform.formatText(Platform.getText(0x8F), new String[]{Platform.getText(textId)})).append("\\n").toString(), -1, 100);
                menus[8].addItem(2, 1, Platform.getText(0x90), -1, 100);
                menus[8].addItem(3, 1, Platform.getText(0x91), -1, 100);
                break;
            case 15:
                break;
            case 16:
                menus[16] = new Menu();
                menus[16].init(1, 1, screenWidth, screenHeight, 0, 1);
                menus[16].addItem(0, 1, null, -1, 100);
                break;
            case 17:
                menus[17] = new Menu();
                menus[17].init(2, 1, screenWidth, screenHeight, 0, 1);
                menus[17].addItem(0, 1, Platform.getText(0xDB), -1, 100);
                menus[17].addCommand(2, 0);
                menus[17].addCommand(7, 1);
                break;
            case 18:
                menus[18] = new Menu();
                menus[18].init(2, 1, screenWidth, screenHeight, 0, 1);
                menus[18].addItem(0, 1, Platform.getText(0xE4), -1, 100);
                menus[18].addCommand(2, 0);
                menus[18].addCommand(7, 1);
                break;
            default:
                break;
        }

    }

    /**
     * Replaces menus[7] with a new menu; only menuChoice 0 gets a title and two text items, the
     * second being helpTextId after the separator.
     */
    public static void buildHelpMenu() {
        menus[7] = new Menu();

        if(menuChoice == 0) {
            menus[7].init(1, 2, screenWidth, screenHeight, 0, 0);
            menus[7].setTitle(Platform.getText(0x6F), null);
            menus[7].addItem(0, 1, Platform.getText(0x75), -1, 1);
            menus[7].addItem(1, 1, new StringBuffer().append("\\n").append(Platform.getText(helpTextId)).toString(), -1, 2);
        }
    }

    /**
     * Runs from tick while initializing is true. It calls initialize, probes optional Platform
     * items, seeds the generator, restores or creates progress, and loads splash images, then
     * enters the language list or the intro. Progress steps from 0 to 100 are shown between
     * stages.
     */
    public final void loadGame() {
        setProgress(0);
        this.initialize();
        setProgress(20);
        hasRecordsBoard = Platform.getItem(3) != null;
        hasTellAFriend = Platform.getItem(6) != null;
        setProgress(40);
        // Seeding comes before loading, since startNewGame and initRound draw from nextRandom.
        this.seedRandom();
        // Cleared so that only a saved record can supply the language.
        this.languageIndex = -1;
        setProgress(50);

        if(!this.loadState()) {
            this.startNewGame();
        }
        else if(todayDay - 1 != computeDay(false)) {
            if(todayDay - 1 > computeDay(false)) {
                this.startNewGame();
            }
            else if(todayDay != computeDay(false)) {
                todayDay = computeDay(false);
                this.initRound();
            }
        }

        setProgress(70);
        // Index 0 is the first splash image, 2 the intro image and 3 the logo from logoImageId.
        splashImages = new Image[4];
        splashImages[0] = Platform.loadImage(65545);
        splashImages[1] = Platform.loadImage(-1);
        splashImages[2] = Platform.loadImage(65550);
        splashImages[3] = Platform.loadImage(logoImageId);
        setProgress(80);
        Platform.addLayer(107, 240, null, 2);

        // When Platform item 7 exists and no language was saved, Platform picks one, and it is
        // saved immediately.
        if(Platform.getItem(7) != null && this.languageIndex == -1) {
            this.languageIndex = Platform.pickLanguage();
            Platform.setLanguage(this.languageIndex);
            this.saveState();
        }

        if(hasRecordsBoard) {
            this.helpScreen = Platform.createHelpScreen();
        }

        setProgress(100);

        // With no chosen language and several on offer, the language list comes first; otherwise
        // layers are registered and the intro is shown.
        if(this.languageIndex == -1 && Platform.getLanguages().length > 1) {
            this.switchState(0);
        }
        else {
            initLayers();
            this.switchState(1);
        }

        // Clearing this stops tick from calling loadGame again.
        initializing = false;
    }

    // day number counted from 2006; relative to the start day unless absolute is set
    public static int computeDay(boolean absolute) {
        // Calendar fields 1, 2 and 5 are YEAR, MONTH (0-based) and DAY_OF_MONTH. Past years count
        // 365 days each, and (year - 2005) / 4 adds one day for each leap year already passed.
        Calendar calendar;
        int days = ((calendar = Calendar.getInstance()).get(1) - 2006) * 365 + (calendar.get(1) - 2005) / 4;
        int month = calendar.get(2);

        for(int m = 0; m < month; m++) {
            days += monthDays[m];
        }

        // The current year's leap day is added only from MONTH index 2 on, and only when the year
        // is divisible by four.
        if(month > 1 && calendar.get(1) % 4 == 0) {
            ++days;
        }

        days += calendar.get(5);

        // Relative days start at 1 on startDay: with startDay 800 and an absolute day of 802, the
        // result is 802 - 799 = 3.
        if(!absolute) {
            days -= startDay - 1;
        }

        return days + 0;
    }

    /**
     * Enters a screen state: 0 language list, 1 intro, 2 splash, 3 menus, 4 helpScreen, 5 loading,
     * 6 a game, 7 language confirmation, 8 SmsScreen, 10 MainMenu. Whatever the state, queued
     * input is then cleared and needsRedraw set, so keys pressed around the switch are dropped.
     */
    public final void switchState(int state) {
        switch(state) {
            case 0:
                if(Platform.getLanguages().length > 1) {
                    Platform.addLayer(0, 3, null, 0);
                    Platform.addLayer(5, 7, null, 2);
                    this.listMenu = new Menu();
                    String[][] entries = Platform.getLanguages();
                    this.listMenu.init(0, entries.length, screenWidth, screenHeight, 3, 6);
                    this.listKeys = new String[entries.length];

                    for(int idx = 0; idx < entries.length; idx++) {
                        this.listMenu.addItem(idx, 0, entries[idx][0], -1, 100);
                        this.listKeys[idx] = entries[idx][1];
                    }

                    this.listMenu.addCommand(0, 0);

                    // On the first start (no menus yet) the list gets command 0x6B; opened from
                    // settings, it gets a title and back command 5.
                    if(menus == null) {
                        this.listMenu.addCommand(0x6B, 1);
                    }
                    else {
                        this.listMenu.setTitle(Platform.getText(0x89), null);
                        this.listMenu.addCommand(5, 1);
                    }

                    this.listMenu.reset();
                }
                break;
            case 1:
                Platform.repaint();
                // The intro offers commands 2 and 7, which dispatchCommand treats as sound on and
                // sound off.
                Platform.setCommand(2, 0);
                Platform.setCommand(7, 0);
                break;
            case 2:
                Platform.repaint();
                Platform.removeCommands();
                // Restarting idleTicks restarts the splash timing.
                idleTicks = 0;
                break;
            case 3:
                // Returning to the menus resets and lays out the current one.
                menus[currentMenu].reset();
                menus[currentMenu].layout();
                break;
            case 4:
                if(hasRecordsBoard) {
                    setProgress(0);
                    Platform.stopMusic();
                    Platform.commitStorage();
                    Platform.repaint();
                    setProgress(40);

                    // The helpScreen page depends on whether it was opened from the main menu.
                    if(currentMenu == 0) {
                        this.helpScreen.setPage(0);
                    }
                    else {
                        this.helpScreen.setPage(1);
                    }

                    setProgress(80);
                    this.helpScreen.update(1);
                }
                break;
            case 5:
                // Coming from the splash, the menus start at the main menu.
                if(screenState == 2) {
                    currentMenu = 0;
                }

                // Loading runs one step per tick up to animLimit. With neither images nor menus
                // present, steps 0 to 8 load images and steps 9 to 29 build menus 0 to 20. If
                // images already exist, animStep starts at 9 and only menu building remains.
                animStep = 0;
                animLimit = 9;
                Platform.repaint();
                this.loadLabels();

                if(gaugeImages == null) {
                    gaugeImages = new Image[9];
                }
                else {
                    animStep = 9;
                }

                if(menus == null) {
                    animLimit += 20;
                }
                break;
            case 6:
                Platform.stopMusic();
                Platform.repaint();

                // The game id slotOrder[currentSlot] selects the screen class. Ids 7 and 10 share
                // ModeScreen and differ only by ModeScreen.mode, which is set before construction.
                if(slotOrder[currentSlot] == 0) {
                    currentScreen = new CardScreen(this);
                }
                else if(slotOrder[currentSlot] == 2) {
                    currentScreen = new ListScreen(this);
                }
                else if(slotOrder[currentSlot] == 1) {
                    currentScreen = new MazeScreen2(this);
                }
                else if(slotOrder[currentSlot] == 3) {
                    currentScreen = new PatternScreen(this);
                }
                else if(slotOrder[currentSlot] == 4) {
                    currentScreen = new MazeScreen(this);
                }
                else if(slotOrder[currentSlot] == 5) {
                    currentScreen = new DigitGuessScreen(this);
                }
                else if(slotOrder[currentSlot] == 6) {
                    currentScreen = new MemoryGridScreen(this);
                }
                else if(slotOrder[currentSlot] == 7) {
                    ModeScreen.mode = 1;
                    currentScreen = new ModeScreen(this);
                }
                else if(slotOrder[currentSlot] == 11) {
                    currentScreen = new TileScreen(this);
                }
                else if(slotOrder[currentSlot] == 10) {
                    ModeScreen.mode = 0;
                    currentScreen = new ModeScreen(this);
                }
                else if(slotOrder[currentSlot] == 9) {
                    currentScreen = new WordSearchScreen(this);
                }
                else if(slotOrder[currentSlot] == 8) {
                    currentScreen = new BonusScreen(this);
                }
                break;
            case 7:
                if(Platform.getLanguages().length > 1) {
                    Platform.repaint();
                    this.listMenu = new Menu();
                    String[][] entries = Platform.getLanguages();
                    this.listMenu.init(1, 1, screenWidth, screenHeight, 0, 6);
                    this.listMenu.setTitle(Platform.getText(0x89), null);
                    // The current language is read through languageIndex, so this state expects a
                    // language to have been chosen.
                    this.listMenu.addItem(0, 1, Platform.formatText(Platform.getText(0x92), new String[]{entries[this.languageIndex][0]}), -1, 100);
                    this.listMenu.addCommand(6, 1);
                    this.listMenu.addCommand(13, 0);
                    this.listMenu.reset();
                }
                break;
            case 8:
                if(hasTellAFriend) {
                    Platform.stopMusic();
                    Platform.commitStorage();
                    SmsScreen.setMessage(Platform.getText(smsTextId));
                    Platform.repaint();
                }
                break;
            case 10:
                Platform.stopMusic();
                Platform.commitStorage();
                // MainMenu.open gets true when it was reached from the main menu.
                if(currentMenu == 0) {
                    MainMenu.open(true);
                }
                else {
                    MainMenu.open(false);
                }
                break;
            default:
                break;
        }

        screenState = state;
        clearQueue();
        needsRedraw = true;
    }

    /**
     * Counts slots marked 2; callers treat a count of 3 as a finished day.
     */
    public static int countCompleted() {
        int count = 0;

        for(int slot = 0; slot < 12; slot++) {
            if(questState[slot] == 2) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Counts slots that are both enabled for their game id and available.
     */
    public final int countEnabled() {
        int count = 0;

        for(int slot = 0; slot < 12; slot++) {
            if(slotEnabled[slotOrder[slot]] && this.isAvailable(slot)) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Reads the screen size each tick and classifies it. 240 wide by 320 high gives 280 >= 240, so
     * mode 2; 320 by 240 gives mode 0; 220 by 240 fails both tests and gives mode 1.
     */
    public static void updateLayout() {
        screenWidth = Platform.getScreenWidth();
        screenHeight = Platform.getScreenHeight();

        if(7 * screenHeight / 8 >= screenWidth) {
            layoutMode = 2;
        }
        else if(7 * screenWidth / 8 >= screenHeight) {
            layoutMode = 0;
        }
        else {
            layoutMode = 1;
        }

    }

    /**
     * Handles codes 0 and 1 by muting playSound until the next input and marking music to restart
     * on the next menu change in states 2, 3 and 5. It also asks a running game to pause and
     * scrolls the current menu to its top.
     */
    public final void onHide(int code) {
        if(code == 0 || code == 1) {
            this.repaintNeeded = true;

            if(screenState == 2 || screenState == 3 || screenState == 5) {
                this.pendingRepaint = true;
            }

            if(screenState == 6) {
                this.currentScreen.pauseRequested = true;
            }

            if(screenState == 3) {
                menus[currentMenu].topLine = 0;
            }

        }
    }

    /**
     * Registers a fixed set of layer ids with Platform; it runs once the language is known, from
     * loadGame or after a choice in the language list.
     */
    public static void initLayers() {
        Platform.addLayer(3, 5, null, 1);
        Platform.addLayer(4, 6, null, 1);
        Platform.addLayer(8, 10, null, 4);
        Platform.addLayer(11, 170, null, 2);
        Platform.addLayer(0, 3, null, 0);
        Platform.addLayer(1, 2, null, 0);
        Platform.addLayer(2, 4, null, 0);
        Platform.addLayer(5, 7, null, 2);
        Platform.addLayer(6, 8, null, 3);
        Platform.addLayer(7, 9, null, 2);
        Platform.addLayer(9, 11, Platform.loadImage(65543), 2);
        Platform.addLayer(104, 162, Platform.loadImage(65551), 0);
        Platform.addLayer(109, 160, Platform.loadImage(65551), 0);
        Platform.addLayer(12, 162, null, 0);
        Platform.addLayer(10, 12, null, 2);
        Platform.addLayer(13, 50, null, 2);
        Platform.addLayer(103, 158, null, 2);
        Platform.addLayer(105, 238, null, 0);
        Platform.addLayer(108, 159, null, 2);
        Platform.addLayer(109, 160, null, 0);
        Platform.addLayer(106, 240, null, 0);
        Platform.addLayer(107, 240, null, 2);
    }

    // linear congruential generator; returns a value in [0, range)
    public final int nextRandom(int range) {
        // int arithmetic wraps modulo 2^32, so the seed cycles through 32-bit values; only its low
        // 16 bits feed the result.
        this.randomSeed = -1644122275 * this.randomSeed - 1644122275;
        // Multiplication binds tighter than >>>, so this is (range * low16) >>> 16: with range 4
        // and low bits 0xC000, 4 * 49152 = 196608, which shifted right by 16 gives 3.
        return range * (this.randomSeed & 0xffff) >>> 16;
    }

    public final void seedRandom() {
        // Uses the low 32 bits of the clock, so runs started at different times get different slot
        // picks.
        this.randomSeed = (int)System.currentTimeMillis();
    }

    /**
     * Runs one frame: queued input, work for the current state, overlay timers, and then marking
     * the frame for paint.
     */
    public final void tick(int delta) {
        elapsed = Math.max(1, delta);
        int sum;
        // Steps shorter than 10 ms are saved up: three calls of 4 ms return twice, and the third
        // runs with a sum of 12.
        if((sum = elapsed + accumulator) < 10) {
            accumulator = sum;
            return;
        }

        accumulator = 0;
        // A 300 ms step gives tickDelta 150 for game logic, while elapsed stays at 300 for timers.
        tickDelta = Math.min(150, sum);
        elapsed = Math.max(elapsed, tickDelta);
        // Marks the frame as fresh, so a startNewGame called later in it shows its own progress
        // unless setProgress(0) ran first.
        firstRun = true;
        // After a state switch, input that arrived before this frame is discarded.
        if(needsRedraw) {
            clearQueue();
            needsRedraw = false;
        }

        int done = 0;

        // Inputs are handled oldest first; the loop stops once a game screen reports it is waiting
        // for an answer, leaving the rest in the queue.
        while(queuedKinds[0] != -999 && done == 0) {
            int code = queuedCodes[0];
            int kind = queuedKinds[0];
            this.dispatchCommand(code, kind);
            // The first key or command handled while not in the intro lifts the mute set by
            // onHide.
            if(this.repaintNeeded && screenState != 1 && (kind == 0 || kind == 3)) {
                this.repaintNeeded = false;
            }

            dequeueCommand();
            if(screenState == 6 && this.currentScreen.awaitingAnswer) {
                done = 1;
            }
        }

        updateLayout();
        // The first frame, and the first after an exit request, loads the game instead of updating
        // a state.
        if(initializing) {
            this.loadGame();
        }
        else if(hasRecordsBoard && screenState == 4) {
            // When update returns 1, the menus return, and sound restarts if the main menu is
            // current.
            if(this.helpScreen.update(elapsed) == 1) {
                this.switchState(3);
                if(currentMenu == 0) {
                    this.playSound(65536, -1, 1);
                }
            }

        }
        else if(screenState == 10) {
            // Any result other than 1 returns to the menus.
            if(MainMenu.handleEvent(elapsed) != 1) {
                this.switchState(3);
                if(currentMenu == 0) {
                    this.playSound(65536, -1, 1);
                }
            }

        }
        else if(hasTellAFriend && screenState == 8) {
            // A nonzero result returns to the menus.
            if(SmsScreen.update(elapsed) != 0) {
                this.switchState(3);
                if(currentMenu == 0) {
                    this.playSound(65536, -1, 1);
                }
            }

        }
        else if(Platform.getLanguages().length > 1 && (screenState == 0 || screenState == 7)) {
            this.listMenu.update(elapsed);
        }
        else if(screenState == 2) {
            // The splash lasts 6000 ms of tickDelta before loading starts; a key press skips ahead
            // in dispatchCommand.
            idleTicks += tickDelta;
            if(idleTicks > 6000) {
                this.switchState(5);
            }

        }
        else if(screenState == 5) {
            // load one gauge image or build one menu per tick
            int[] iconIds = new int[]{-1, -1, -1, -1, -1, logoImageId, -1, -1, -1};
            // Steps below 9 load an image only where iconIds holds an id, which is index 5 from
            // logoImageId; steps from 9 on build menu animStep - 9.
            if(animStep < 9 && iconIds[animStep] != -1) {
                gaugeImages[animStep] = Platform.loadImage(iconIds[animStep]);
            }
            else if(animStep >= 9) {
                this.buildMenu(animStep - 9);
            }

            // After the last step the splash images are released and the menus shown.
            if(++animStep > animLimit) {
                splashImages = null;
                this.switchState(3);
            }

        }
        else if(screenState != 3) {
            // The game screen reports finishing with its screenState 4 and quitting with 7.
            if(screenState == 6) {
                this.currentScreen.update(tickDelta, elapsed);
                if(this.currentScreen.screenState == 4) {
                    setProgress(0);
                    // A sound change made inside the game is carried into the settings menu.
                    if(this.currentScreen.soundChanged) {
                        this.buildMenu(6);
                    }

                    setProgress(10);
                    // A daily pick: the score updates today's average, the streak and unlocks, and
                    // results menu 4 follows.
                    if(subState == 1) {
                        // A forced slot is released once played, so initRound picks freely again
                        // in its column.
                        if(forcedSlots[currentSlot % 3] == currentSlot) {
                            forcedSlots[currentSlot % 3] = -1;
                        }

                        this.recordResult(this.currentScreen.score);
                        menus[4].addCommand(0x6B, 1);
                        menus[4].addCommand(1, 0);
                        setProgress(50);

                        int rank;
                        // Top-five insertion, run only once the day is complete. With bestScores
                        // 900, 700, 500, 300, 100 and an average of 600, 500 and 300 shift down,
                        // rank ends at 1, and the list becomes 900, 700, 600, 500, 300. rank stays
                        // 4 when the average beats nothing.
                        for(rank = 4; countCompleted() == 3 && rank >= 0 && ranking[14][1] > bestScores[rank]; --rank) {
                            if(rank < 4) {
                                bestScores[rank + 1] = bestScores[rank];
                            }

                            bestScores[rank] = ranking[14][1];
                        }

                        // A changed top five rebuilds menu 19 and, outside editMode, posts the
                        // average to helpScreen.
                        if(rank != 4) {
                            this.buildMenu(19);
                            if(hasRecordsBoard && !editMode) {
                                this.helpScreen.addEntry(0, new int[]{ranking[14][1]}, null);
                            }
                        }

                        setProgress(60);
                        this.saveState();
                        currentMenu = 4;
                        setProgress(80);
                    }
                    else if(subState == 0 && playerCount == 1) {
                        setProgress(40);
                        this.recordTime(this.currentScreen.score);
                        setProgress(60);
                        this.buildMenu(3);
                        setProgress(80);
                        currentMenu = 3;
                    }
                    else if(subState == 0) {
                        ++this.sessionCount;
                        this.scoreTable[this.playersDone][0] = this.currentScreen.score;
                        setProgress(40);
                        if(this.scoreTable[this.playersDone][0] > this.scoreTable[this.bestIndex][0]) {
                            this.bestIndex = this.playersDone;
                        }

                        ++this.playersDone;
                        setProgress(60);
                        this.buildMenu(13);
                        currentMenu = 13;
                        setProgress(80);
                    }

                    // helpScreen receives a scaled score: 4000 gives 4000 / 20 + 50 = 250, 10000
                    // gives 4000 / 40 + 350 = 450, and both formulas give 350 at 6000.
                    if(hasRecordsBoard && !editMode) {
                        setProgress(90);
                        if(this.currentScreen.score < 6000) {
                            this.helpScreen.addEntry(-1, new int[]{this.currentScreen.score / 20 + 50}, null);
                        }
                        else {
                            this.helpScreen.addEntry(-1, new int[]{(this.currentScreen.score - 6000) / 40 + 350}, null);
                        }
                    }

                    setProgress(100);
                    this.currentScreen = null;
                    // A daily run started by event 149 continues with the next open pick until
                    // three are done.
                    if(countCompleted() < 3 && retryRound) {
                        this.handleEvent(new int[]{1, 149});
                    }
                    else {
                        this.switchState(3);
                        menus[currentMenu].reset();
                    }
                }
                else if(this.currentScreen.screenState == 7) {
                    if(this.currentScreen.soundChanged) {
                        this.buildMenu(6);
                    }

                    currentMenu = 0;
                    this.playSound(65536, -1, 1);
                    this.switchState(3);
                    menus[currentMenu].reset();
                    this.currentScreen = null;
                }
            }

        }
        else {
            tickCount += elapsed;
            int[] events;
            if(currentMenu == 3 && bestResultTimer > 0) {
                // Example: 2100 left and a 150 ms frame give 1950, crossing 2000, so the effect
                // plays on this frame only.
                if(bestResultTimer > 2000 && bestResultTimer - elapsed <= 2000) {
                    this.playSound(65537, 1, 2);
                }

                bestResultTimer -= elapsed;
                if(bestResultTimer <= 0) {
                    menus[currentMenu].reset();
                }
            }

            if(currentMenu == 4 && unlockTimer > 0) {
                if(unlockTimer > 2000 && unlockTimer - elapsed <= 2000) {
                    this.playSound(65538, 1, 2);
                }

                unlockTimer -= elapsed;
                if(unlockTimer <= 0) {
                    menus[currentMenu].reset();
                }
            }

            if(currentMenu == 19 && highScoreTimer > 0) {
                if(highScoreTimer > 2000 && highScoreTimer - elapsed <= 2000) {
                    this.playSound(65541, 1, 2);
                }

                highScoreTimer -= elapsed;
                if(highScoreTimer <= 0) {
                    menus[currentMenu].reset();
                }
            }

            // Menu.update returns an event pair when an item or command fires.
            if((events = menus[currentMenu].update(elapsed)) != null) {
                this.handleEvent(events);
            }

        }

        // Running overlay timers need a repaint every frame for their blinking.
        if(this.bestResultTimer > 0 || this.unlockTimer > 0 || this.highScoreTimer > 0) {
            Platform.repaint();
        }

        this.dirty = true;
        // On an exit request, menus and images are dropped and initializing is set, so the next
        // tick runs loadGame again.
        if(super.exitRequested) {
            this.dirty = false;
            gaugeImages = null;
            menus = null;
            screenState = -1;
            initializing = true;
        }

    }

    /**
     * Acts on a menu event pair: events[0] of 1 means an item fired with event id events[1], and
     * any other value carries a command id. It moves currentMenu or switches state, and when the
     * menu changed in state 3 it prepares the new one.
     */
    public final void handleEvent(int[] events) {
        int reselect = 0;
        int previousMenu = currentMenu;

        if(events[0] == 1) {
            // Event 0x65 opens menu 17; the language, help, SMS and MainMenu events switch states
            // instead.
            if(events[1] == 0x65) {
                currentMenu = 17;
            }
            else if(Platform.getLanguages().length > 1 && events[1] == 0x73) {
                this.switchState(0);
            }
            else if(hasRecordsBoard && events[1] == 0x66) {
                this.switchState(4);
            }
            else if(hasTellAFriend && events[1] == 0x69) {
                this.switchState(8);
            }
            else if(events[1] == 0x68) {
                this.switchState(10);
            }
            else if(events[1] == 0x95) {
                currentSlot = 0;
                int found = 0;

                for(int slot = 0; slot < 12; slot++) {
                    if(questState[slot] == 3 && found == 0) {
                        currentSlot = slot;
                        found = 1;
                    }
                }

                retryRound = true;
                subState = 1;
                this.switchState(6);
            }
            else if(events[1] >= 150 && events[1] < 162) {
                currentSlot = events[1] - 150;
                retryRound = false;
                int found = 0;

                if(currentMenu == 2) {
                    if(questState[currentSlot] == 3) {
                        subState = 1;
                        found = 1;
                    }
                }
                else if(currentMenu == 11) {
                    this.playersDone = 0;
                    this.bestIndex = 0;

                    for(int slot = 0; slot < this.playerCount; slot++) {
                        this.scoreTable[slot][0] = 0;
                    }

                    if(questState[currentSlot] > 0 || editMode) {
                        subState = 0;
                        found = 1;
                    }
                }

                if(found != 0) {
                    this.switchState(6);
                }
            }
            else if(events[1] > 109 && events[1] < 114) {
                currentMenu = 11;
                this.playerCount = events[1] - 109;
                this.scoreTable = new int[this.playerCount][2];
                this.sessionCount = 0;
                this.buildMenu(14);
            }
            else if(currentMenu == 7) {
                menuChoice = events[1];
                this.buildMenu(7);
                menus[currentMenu].reset();
                menus[currentMenu].layout();
                if(this.pendingRepaint) {
                    this.playSound(65536, -1, 1);
                    this.pendingRepaint = false;
                }
            }
            else if(events[1] == 106) {
                soundLevel = menus[6].getValue(0);
                applyVolume(true, soundLevel);

                if(Platform.getSoundSupport() != 0) {
                    this.playSound(65539, 1, 2);
                }

                Image image;
                if(Platform.getSoundSupport() != 0) {
                    image = Platform.loadImage(-1);
                }
                else {
                    image = Platform.loadImage(-1);
                }

                Image[] images = new Image[]{image, image};
                menus[6].addLevelItem(0, Platform.getText(0x84), images, soundLevel, 5, 106);
                menus[6].moveTo(menus[6].lastSelected, menus[6].lastTopLine);
                menus[6].select(0);
            }
            else if(events[1] == 4) {
                menus[4].backMenu = 1;
                currentMenu = events[1];
            }
            else if(events[1] == 2 && countCompleted() == 3) {
                menus[4].backMenu = 1;
                currentMenu = 4;
            }
            else if(events[1] == 6) {
                Platform.stopMusic();
                currentMenu = events[1];
            }
            else if(events[1] != 100) {
                currentMenu = events[1];
            }
        }
        else {
            switch(events[1]) {
                case 1: {
                    // Command 1 continues from a result menu; the next menu depends on which one
                    // is shown.
                    if(currentMenu != 3) {
                        // From the bar chart (5), a complete day goes on to the pie chart (16);
                        // otherwise it returns to menu 1.
                        if(currentMenu == 5) {
                            if(countCompleted() == 3) {
                                menus[16].addCommand(1, 0);
                                menus[16].addCommand(0x6B, 1);
                                currentMenu = 16;
                            }
                            else {
                                currentMenu = 1;
                            }

                            this.playSound(65536, -1, 1);
                            menus[5].addCommand(106, 0);
                            menus[5].addCommand(5, 1);
                            break;
                        }

                        if(currentMenu == 16) {
                            currentMenu = 1;
                            this.playSound(65536, -1, 1);
                            menus[16].addCommand(106, 0);
                            menus[16].addCommand(5, 1);
                            break;
                        }

                        // From the top five (19) the bar chart follows.
                        if(currentMenu == 19) {
                            menus[5].addCommand(0x6B, 1);
                            menus[5].addCommand(1, 0);
                            currentMenu = 5;
                            menus[19].addCommand(106, 0);
                            menus[19].addCommand(5, 1);
                            break;
                        }

                        if(currentMenu != 4) {
                            // From multiplayer results (13) the next player plays; after the last
                            // one, the leader gets a win and the tally (14) appears.
                            if(currentMenu == 13) {
                                if(this.playersDone < this.playerCount) {
                                    this.switchState(6);
                                    break;
                                }

                                ++this.scoreTable[this.bestIndex][1];
                                this.buildMenu(14);
                                this.playSound(65536, -1, 1);
                                currentMenu = 14;
                            }
                            else if(currentMenu == 14) {
                                currentMenu = 11;
                                reselect = 1;
                            }
                            break;
                        }

                        // After a day's results: if today's average equals the best and a second
                        // score exists, the top five is shown with its message. Otherwise every
                        // fourth streak may open MainMenu over the bar chart, any complete day
                        // shows the bar chart, and an incomplete day returns to today's picks.
                        if(countCompleted() == 3 && ranking[14][1] == bestScores[0] && bestScores[1] > 0) {
                            menus[19].addCommand(1, 0);
                            menus[19].addCommand(0x6B, 1);
                            this.highScoreTimer = 3000;
                            currentMenu = 19;
                        }
                        else if(MainMenu.isMenuAvailable(1) && countCompleted() == 3 && streak % 4 == 0) {
                            currentMenu = 5;
                            menus[5].addCommand(0x6B, 1);
                            menus[5].addCommand(1, 0);
                            this.switchState(10);
                        }
                        else if(countCompleted() == 3) {
                            currentMenu = 5;
                            menus[5].addCommand(0x6B, 1);
                            menus[5].addCommand(1, 0);
                        }
                        else {
                            currentMenu = 2;
                            this.playSound(65536, -1, 1);
                        }

                        menus[4].addCommand(106, 0);
                        menus[4].addCommand(5, 1);
                        break;
                    }

                    // From single-player results (3) the slot list returns with the played slot
                    // selected.
                    this.bestResultTimer = 0;
                    currentMenu = 11;
                    reselect = 1;
                    menus[currentMenu].select(currentSlot);
                    this.playSound(65536, -1, 1);
                    break;
                }
                case 2: {
                    // Command 2 confirms: on menu 9 it starts a new game and shows settings, on 17
                    // it requests exit, and on 18 it returns to the main menu.
                    if(currentMenu == 9) {
                        Platform.repaint();
                        this.startNewGame();
                        currentMenu = 6;
                        break;
                    }

                    if(currentMenu == 17) {
                        super.exitRequested = true;
                    }
                    else if(currentMenu == 18) {
                        currentMenu = 0;
                    }
                    break;
                }
                case 5:
                    // Back on a help sub-page returns to the page stored in backMenu; elsewhere it
                    // returns to the current menu's backMenu.
                    if(currentMenu == 7 && menuChoice != 0) {
                        menuChoice = menus[currentMenu].backMenu;
                        this.buildMenu(7);
                        menus[currentMenu].reset();
                        menus[currentMenu].layout();
                        if(this.pendingRepaint) {
                            this.playSound(65536, -1, 1);
                            this.pendingRepaint = false;
                        }
                        break;
                    }

                    if(Platform.getSoundSupport() != 0 && currentMenu == 6) {
                        this.playSound(65536, -1, 1);
                    }

                    currentMenu = menus[currentMenu].backMenu;
                    break;
                case 6:
                    currentMenu = 17;
                    break;
                case 7:
                    // Command 7 declines: from 9 it returns to settings, from 17 to the main menu,
                    // and from 18 to the slot list.
                    if(currentMenu == 9) {
                        currentMenu = 6;
                        break;
                    }

                    if(currentMenu == 17) {
                        currentMenu = 0;
                    }
                    else if(currentMenu == 18) {
                        currentMenu = 11;
                        menus[currentMenu].select(currentSlot);
                    }
                    break;
                case 13:
                    // Leaving the slot list after multiplayer turns asks for confirmation in menu
                    // 18 first.
                    if(currentMenu == 11 && this.playerCount > 1 && this.sessionCount > 0) {
                        currentMenu = 18;
                        break;
                    }

                    currentMenu = 0;
                    break;
                case 0x6C:
                    this.switchState(6);
                    break;
                default:
                    break;
            }
        }

        // After a menu change in state 3, the new menu is reset and laid out and tickCount is
        // restarted, which replays the bar chart animation.
        if(screenState == 3 && currentMenu != previousMenu) {
            menus[currentMenu].reset();
            menus[currentMenu].layout();
            tickCount = 0;
            if(reselect != 0) {
                menus[currentMenu].select(currentSlot);
            }

            // Music held back by onHide restarts on any new menu except settings (6), where the
            // flag is just cleared.
            if(this.pendingRepaint) {
                if(currentMenu != 6) {
                    this.pendingRepaint = false;
                    this.playSound(65536, -1, 1);
                    return;
                }

                if(currentMenu == 6) {
                }
            }

            if(currentMenu == 6) {
                this.pendingRepaint = false;
            }

        }
    }

    /**
     * Maps a score piecewise-linearly: 0..1000 to 0..3000, 1000..7000 to 3000..9000, and a quarter
     * of anything above 7000 added to 9000. So 500 gives 1500, 4000 gives 6000, and 15000 gives
     * 11000.
     */
    public static int scoreToPercent(int score) {
        int percent = 0;

        if(score > 7000) {
            percent = 9000 + (score - 7000) * 2000 / 8000;
        }
        else if(score > 1000) {
            percent = 3000 + (score - 1000) * 6000 / 6000;
        }
        else {
            percent = 0 + (score - 0) * 3000 / 1000;
        }

        return percent;
    }

    /**
     * Records a daily pick's score: updates its column weight and today's average, marks the slot
     * completed, advances the streak and possibly unlocks a slot, then rebuilds the four menus
     * showing this data.
     */
    public final void recordResult(int score) {
        int column = currentSlot % 3;
        // A weight keeps four fifths and adds the score: 10000 and a score of 3000 give 11000.
        weights[column] = 4 * weights[column] / 5 + score;
        // weighted running average of today's score
        int total = ranking[14][1] * ranking[14][2];
        ++ranking[14][2];
        // Later plays weigh slightly more: a first score of 3000 averages 21*3000/20 = 3150, and a
        // second of 2000 adds 22*2000/20 = 2200, giving 5350 / 2 = 2675.
        total += (ranking[14][2] + 20) * score / 20;
        ranking[14][1] = total / ranking[14][2];
        // Marking 2 removes the slot from today's open picks.
        questState[currentSlot] = 2;
        this.unlockTimer = 0;

        // Reaching three completed picks advances the streak.
        if(countCompleted() == 3) {
            ++streak;
            // The next usable slot unlocks when the streak hits its threshold. If slot 3 is next,
            // thresholds[3] is 1, so the first complete day unlocks it; the slot is then forced
            // into its column next round, and a 3000 ms message starts.
            if(this.findNextSlot() != -1 && streak == this.thresholds[this.findNextSlot()]) {
                maxUnlocked = this.findNextSlot();
                forcedSlots[maxUnlocked % 3] = maxUnlocked;
                questState[maxUnlocked] = 1;
                this.unlockTimer = 3000;
            }
        }

        setProgress(20);
        this.buildMenu(10);
        this.buildMenu(2);
        setProgress(35);
        this.buildMenu(11);
        this.buildMenu(4);
    }

    /**
     * Returns the first slot above maxUnlocked that is enabled and available, or -1 when none is
     * left.
     */
    public final int findNextSlot() {
        int slot = maxUnlocked;

        for(slot = slot + 1; slot < 12 && (!slotEnabled[slotOrder[slot]] || !this.isAvailable(slot)); ++slot) {
        }

        if(slot >= 12 || !slotEnabled[slotOrder[slot]] || !this.isAvailable(slot)) {
            slot = -1;
        }

        return slot;
    }

    /**
     * Inserts a single-player result into the slot's top three, highest first: with 500, 300, 100,
     * a value of 400 gives 500, 400, 300 and ends with pos 1. pos ends at the index where the
     * value landed, or at 3 if it beat nothing.
     */
    public final void recordTime(int time) {
        int pos;
        for(pos = 3; pos > 0 && time > questResults[currentSlot][pos - 1]; --pos) {
            if(pos < 3) {
                questResults[currentSlot][pos] = questResults[currentSlot][pos - 1];
            }

            questResults[currentSlot][pos - 1] = time;
        }

        // A new best rebuilds the results menu and, if an earlier result existed, starts the 3000
        // ms best-result message.
        if(pos == 0) {
            if(questResults[currentSlot][1] > 0) {
                this.bestResultTimer = 3000;
            }

            this.buildMenu(10);
        }

        // Any change to the top three is saved; otherwise a leftover message timer is cleared.
        if(pos < 3) {
            this.saveState();
        }
        else {
            this.bestResultTimer = 0;
        }

    }

    /**
     * Queues a key (kind 0) or command (kind 3) for the next tick. Input is dropped before the
     * first state switch, during loading, for kind 2, and while an overlay message runs on its
     * menu.
     */
    public final void queueCommand(int code, int kind) {
        if(screenState != -1 && screenState != 5 && (this.bestResultTimer <= 0 || currentMenu != 3) && (this.highScoreTimer <= 0 || currentMenu != 19) && (this.unlockTimer <= 0 || currentMenu != 4) && kind != 2) {
            int slot;
            // The scan stops at the first empty entry or at index 4, so when five are already
            // waiting the newest input replaces the fifth.
            for(slot = 0; queuedCodes[slot] != -999 && slot < 4;
                ++slot) {
            }

            queuedCodes[slot] = code;
            queuedKinds[slot] = kind;
        }
    }

    /**
     * Removes the head by shifting every entry left and emptying the last one.
     */
    public static void dequeueCommand() {
        for(int idx = 0; idx <= 4; idx++) {
            queuedCodes[idx] = queuedCodes[idx + 1];
            queuedKinds[idx] = queuedKinds[idx + 1];
        }

        queuedCodes[5] = -999;
        queuedKinds[5] = -999;
    }

    public static void clearQueue() {
        for(int idx = 0; idx <= 5; idx++) {
            queuedCodes[idx] = -999;
            queuedKinds[idx] = -999;
        }

    }

    /**
     * Routes one queued input to the active state; keys are first mapped through Platform.mapKey,
     * while commands use their raw code.
     */
    public final void dispatchCommand(int code, int kind) {
        int mapped = 0;
        if(kind == 0) {
            mapped = Platform.mapKey(code);
        }

        switch(screenState) {
            case 0:
                if(Platform.getLanguages().length > 1) {
                    // Command 5 leaves the list for the menus without changing the language.
                    if(kind == 3 && code == 5) {
                        this.switchState(3);
                    }
                    else {
                        if(kind == 3 && code == 0 || kind == 0 && mapped == 53) {
                            // On the first start the choice is saved and the intro follows. From
                            // settings, every menu 0 to 19 is rebuilt in the new language while
                            // progress shows 10, 14, 19 and so on up to 95.
                            if(menus == null) {
                                this.languageIndex = this.listMenu.selected;
                                Platform.setLanguage(this.languageIndex);
                                this.saveState();
                                initLayers();
                                this.switchState(1);
                                return;
                            }

                            this.languageIndex = this.listMenu.selected;
                            this.saveState();
                            this.firstDraw = true;
                            setProgress(0);
                            Platform.setLanguage(this.languageIndex);
                            initLayers();
                            setProgress(5);
                            this.loadLabels();

                            for(int step = 0; step < 20; step++) {
                                setProgress(step * 90 / 20 + 10);
                                this.buildMenu(step);
                            }

                            this.switchState(3);
                            return;
                        }

                        // Mapped codes 50 and 56 move the selection; on the first start, the label
                        // follows the highlighted entry's key.
                        if(kind == 0 && (mapped == 50 || mapped == 56)) {
                            this.listMenu.onKey(code, kind);
                            if(menus == null) {
                                Platform.setLabel(0, this.listKeys[this.listMenu.selected]);
                            }
                        }
                    }
                }
                break;
            case 1:
                // Any command or confirm key leaves the intro. Command 2 or confirm turns sound on
                // at soundLevel, command 7 turns it off, and in each case the splash follows.
                if(kind == 3 || kind == 0 && mapped == 53) {
                    if(kind == 3 && code == 2 || kind == 0 && mapped == 53) {
                        this.repaintNeeded = false;
                        applyVolume(true, soundLevel);
                        this.playSound(65536, -1, 1);
                    }
                    else if(kind == 3 && code == 7) {
                        soundLevel = 0;
                        applyVolume(false, -1);
                    }

                    this.switchState(2);
                }
                break;
            case 2:
                if(kind == 0) {
                    // A key during the first 3000 ms jumps to the logo phase; a second key pushes
                    // past 6000, so the next tick starts loading.
                    if(idleTicks < 3000) {
                        idleTicks = 3001;
                    }
                    else {
                        idleTicks = 6001;
                    }
                }
                break;
            case 3:
                menus[currentMenu].onKey(code, kind);
                break;
            case 4:
                if(hasRecordsBoard) {
                    this.helpScreen.onKey(code, kind);
                }
                break;
            case 6:
                this.currentScreen.handleKey(code, kind);
                break;
            case 7:
                if(Platform.getLanguages().length > 1) {
                    // Command 13 goes to the main menu and command 6 to menu 17.
                    if(kind == 3 && code == 13) {
                        currentMenu = 0;
                        this.switchState(3);
                        return;
                    }

                    if(kind == 3 && code == 6) {
                        currentMenu = 17;
                        this.switchState(3);
                        return;
                    }

                    if(kind == 0 && (mapped == 50 || mapped == 56)) {
                        this.listMenu.onKey(code, kind);
                    }
                }
                break;
            case 8:
                if(hasTellAFriend) {
                    SmsScreen.onKey(code, kind);
                }
                break;
            // State 9 ignores all input.
            case 9:
                return;
            case 10:
                MainMenu.onKey(code, kind);
                break;
            default:
                break;
        }

    }

    /**
     * Sets effect and music volume together: enabled gives 4 unless a volume other than -1
     * overrides it, and disabled gives 0, so applyVolume(true, 2) sets 2.
     */
    public static void applyVolume(boolean enabled, int volume) {
        int level = enabled ? Math.min(5, 4) : 0;

        if(volume != -1) {
            level = volume;
        }

        Platform.setEffectVolume(level);
        Platform.setMusicVolume(level);
    }

    public final String[][] getBoardLabels() {
        return new String[][]{{Platform.getText(0xE1), Platform.getText(0xE2)}};
    }

    public final String formatValue(int score) {
        return formatScore(score);
    }

    /**
     * Draws the current state when tick has marked a frame; a pending progress request takes
     * priority and draws only the bar.
     */
    public final void paint(Graphics g2d) {
        if(paintPending) {
            drawProgressBar(g2d);
            paintPending = false;
        }
        else {
            if(!this.dirty) {
                return;
            }

            // Every state is drawn over a white screen.
            g2d.setColor(0xFFFFFF);
            g2d.fillRect(0, 0, screenWidth, screenHeight);
            switch(screenState) {
                case 0:
                    if(Platform.getLanguages().length > 1) {
                        if(menus != null) {
                            drawBackground(g2d);
                        }

                        this.listMenu.paint(g2d, 0, 0);
                    }
                    break;
                case 1:
                    this.drawIntro(g2d);
                    break;
                case 2:
                    drawSplash(g2d);
                    break;
                case 3:
                    drawBackground(g2d);
                    menus[currentMenu].paint(g2d, 0, 0);
                    if(currentMenu == 5) {
                        this.drawBarChart(g2d);
                    }

                    if(currentMenu == 16) {
                        this.drawPieChart(g2d);
                    }

                    if(currentMenu == 3 && this.bestResultTimer > 0) {
                        this.drawMessage(g2d, Platform.getText(0x4E), this.bestResultTimer);
                    }

                    if(currentMenu == 4 && this.unlockTimer > 0) {
                        this.drawMessage(g2d, Platform.getText(0x55), this.unlockTimer);
                    }

                    if(currentMenu == 19 && this.highScoreTimer > 0) {
                        this.drawMessage(g2d, Platform.getText(0x56), this.highScoreTimer);
                    }
                    break;
                case 4:
                    if(hasRecordsBoard) {
                        drawBackground(g2d);
                        this.helpScreen.paint(g2d);
                    }
                    break;
                case 5: {
                    drawProgressBar(g2d);
                    break;
                }
                case 6:
                    // Each column has three colours, of which the first and third are the gradient
                    // ends: column 1 runs from 0x376E to 0x60E7FF.
                    int[] colors = new int[]{0x821207, 0xD40150, 0xFF3DA0, 0x376E, 0x1A83CD, 0x60E7FF, 0x420988, 0x6C61FF, 0xC5AEFF};
                    Menu.drawGradient(g2d, 0, 0, screenWidth, screenHeight, colors[currentSlot % 3 * 3], colors[currentSlot % 3 * 3 + 2], 6);
                    this.currentScreen.paint(g2d);
                    break;
                case 7:
                    if(Platform.getLanguages().length > 1) {
                        drawBackground(g2d);
                        this.listMenu.paint(g2d, 0, 0);
                    }
                    break;
                case 8:
                    if(hasTellAFriend) {
                        drawBackground(g2d);
                        SmsScreen.paint(g2d);
                    }
                    break;
                case 10:
                    MainMenu.paintMenu(g2d);
                    break;
                default:
                    break;
            }

            if(editMode) {
                g2d.setColor(0xFF0000);
                g2d.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
            }

            this.dirty = false;
        }
    }

    public static void drawBackground(Graphics g2d) {
        Menu.drawGradient(g2d, 0, 0, screenWidth, screenHeight, colorBlue, colorCyan, 6);
    }

    /**
     * Draws a blinking, vertically centred message box over the menu, shrinking the font until the
     * wrapped lines fit within screenWidth - 8.
     */
    public final void drawMessage(Graphics g2d, String text, int ticks) {
        g2d.setClip(0, 0, screenWidth, screenHeight);
        Font font = this.fontLarge;
        String[] lines = Menu.wrapText(text, font, screenWidth - 8);
        boolean fits = true;
        int i;

        // fall back to smaller fonts when a wrapped line is still too wide
        for(i = 0; i < lines.length; i++) {
            if(font.stringWidth(lines[i]) > screenWidth - 8) {
                font = this.fontMedium;
                fits = false;
            }
        }

        // After rewrapping in the medium font, one more fallback to the small font is made without
        // rewrapping again.
        if(!fits) {
            lines = Menu.wrapText(text, font, screenWidth - 8);

            for(i = 0; i < lines.length; i++) {
                if(font.stringWidth(lines[i]) > screenWidth - 8) {
                    font = this.fontSmall;
                }
            }
        }

        // i is reused as the top of the text block, centred vertically.
        i = (screenHeight - lines.length * (font.getHeight() + 2)) / 2;
        g2d.setColor(0);
        g2d.setFont(font);
        g2d.fillRect(2, i - 4, screenWidth - 4, lines.length * (font.getHeight() + 2) + 6);
        g2d.setColor(0x13B22);

        // The colour alternates every half second of the countdown: 2600 leaves 600, so the second
        // colour is used.
        if(ticks % 1000 > 500) {
            g2d.setColor(0xD900);
        }

        for(int idx = 0; idx < lines.length; idx++) {
            g2d.drawString(lines[idx], screenWidth / 2, i + idx * (font.getHeight() + 2), 17);
        }

    }

    // rewraps the legend lines only when the percentages changed or on first draw
    private void updateLegend(int[] percents, int indent) {
        // lastPercents is updated on every call, even when nothing is rewrapped.
        boolean same = true;
        for(int idx = 0; idx < 3; idx++) {
            if(this.lastPercents[idx] != percents[idx]) {
                same = false;
            }
            this.lastPercents[idx] = percents[idx];
        }

        if(!this.firstDraw && same) {
            return;
        }

        if(this.firstDraw) {
            this.firstDraw = false;
        }

        int widest = 0;
        for(int idx = 0; idx < 3; idx++) {
            String text = new StringBuffer().append(this.legendNames[idx]).append(" ").append(percents[idx]).append("%").toString();
            widest = Math.max(this.fontMedium.stringWidth(text), widest);
            this.legendLines[idx] = Menu.wrapText(text, this.fontMedium, screenWidth - indent - 2 - 2);
        }

        // When the widest text fits beside the indent, the block is centred, at least 4 px from
        // the left: a width of 176, an indent of 14 and a widest text of 100 give 62 / 2 = 31.
        if(widest < screenWidth - indent) {
            this.legendX = screenWidth - indent - widest >> 1;
            this.legendX = Math.max(this.legendX, 4);
            return;
        }

        this.legendX = 4;
    }

    /**
     * Draws the three column weights as a pie with a shadow and a legend below it, sized to fit
     * above the command bar.
     */
    public final void drawPieChart(Graphics g2d) {
        Font font = this.fontSmall;
        int top = 2;
        int bottom = screenHeight - Platform.getCommandBarHeight() - 2;
        // A base of one fifth of the height is used; if the legend leaves more than half a base of
        // spare room, the pie grows to 1.5 bases and is moved down by half the extra.
        int base = screenHeight / 5;
        int available = bottom - (base + 4 + 4);
        int spare = available - 3 * (font.getHeight() + 2);
        int pieHeight;
        if(spare > base / 2) {
            top = 2 + (spare - base / 2) / 2;
            pieHeight = base + base / 2;
        }
        else {
            pieHeight = base + spare;
        }

        g2d.setFont(font);
        g2d.setClip(0, 0, screenWidth, screenHeight);
        drawBackground(g2d);
        int total = weights[0] + weights[1] + weights[2];
        int[] angles = new int[3];
        // Angles are shares of 360 with a minimum of 10, and slice 0 takes what is left. Weights
        // 20000, 5000 and 500 (total 25500) give 70 for slice 1, 7 raised to 10 for slice 2, and
        // 360 - 70 - 10 = 280 for slice 0.
        angles[2] = weights[2] * 360 / total;
        angles[2] = Math.max(10, angles[2]);
        angles[1] = weights[1] * 360 / total;
        angles[1] = Math.max(10, angles[1]);
        angles[0] = 360 - angles[1] - angles[2];
        angles[0] = Math.max(10, angles[0]);
        int[] percents = new int[3];
        // Percentages use the same shares without a minimum, and slice 0 takes the remainder so
        // they add to 100: equal weights give 33 and 33, leaving 34.
        percents[2] = weights[2] * 100 / total;
        percents[1] = weights[1] * 100 / total;
        percents[0] = 100 - percents[2] - percents[1];
        int height = pieHeight;
        int width = Math.min(3 * height / 2, 3 * screenWidth / 5);
        int left = (screenWidth >> 1) - width / 2;

        // shadow layer
        int angle = 0;
        // Slices start at 0 degrees in order 0, 1, 2. A slice crossing 360 is drawn as two arcs: a
        // start of 350 with 30 degrees becomes 350 to 360 plus 0 to 20.
        for(int idx = 0; idx < 3; idx++) {
            g2d.setColor(this.pieShadowColors[idx]);
            int start = (angle + 0) % 360;
            if(start + angles[idx] > 360) {
                int part = 360 - start;
                g2d.fillArc(left, top + 4, width, height, start, part);
                g2d.fillArc(left, top + 4, width, height, 0, angles[idx] - part);
            }
            else {
                g2d.fillArc(left, top + 4, width, height, (angle + 0) % 360, angles[idx]);
            }
            angle += angles[idx];
        }

        angle = 0;
        for(int idx = 0; idx < 3; idx++) {
            g2d.setColor(this.pieColors[idx]);
            int start = (angle + 0) % 360;
            if(start + angles[idx] > 360) {
                int part = 360 - start;
                g2d.fillArc(left, top, width, height, start, part);
                g2d.fillArc(left, top, width, height, 0, angles[idx] - part);
            }
            else {
                g2d.fillArc(left, top, width, height, (angle + 0) % 360, angles[idx]);
            }
            angle += angles[idx];
        }

        // The legend starts 8 px below the pie, on a white band three font lines high.
        int lineY = top + (height + 4 + 4);
        int legendHeight = 3 * (font.getHeight() + 2);
        g2d.setColor(0xFFFFFF);
        g2d.fillRect(2, lineY - 1, screenWidth - 4, legendHeight + 1);
        // Colour boxes are the font height minus 4, but at least 4 px; updateLegend gets the box
        // width plus 6 as its indent.
        int box = Math.max(font.getHeight() - 4, 4);
        this.updateLegend(percents, box + 6);
        int lineX = this.legendX;
        for(int idx = 0; idx < 3; idx++) {
            g2d.setColor(this.pieShadowColors[idx]);
            g2d.fillRect(lineX, lineY + 2, box, box);
            g2d.setColor(this.pieColors[idx]);
            g2d.fillRect(lineX + 1, lineY + 2 + 1, box - 2, box - 2);
            // cycle through the wrapped lines over time
            int line = ((int)System.currentTimeMillis() & 0xfff) * this.legendLines[idx].length >> 12;
            g2d.setColor(0);
            g2d.drawString(this.legendLines[idx][line], lineX + box + 4, lineY, 20);
            lineY += font.getHeight() + 2;
        }
    }

    /**
     * Draws the fifteen-day history as bars of daily averages on a 0..12000 scale, with gauge
     * images under each day; today's bar grows in and is then labelled.
     */
    public final void drawBarChart(Graphics g2d) {
        g2d.setClip(0, 0, screenWidth, screenHeight);
        drawBackground(g2d);
        Font font = this.fontSmall;
        g2d.setFont(font);
        int innerWidth = screenWidth - 4;
        int chartWidth = innerWidth - font.stringWidth("100");
        int[] spacings = new int[]{0, 9, 12, 15, 18, 21};
        int spacing = spacings[2];
        // Columns are 12 px apart: a chartWidth of 150 gives 150 / 12 - 1 = 11 columns, capped at
        // 15.
        int fitting = -1 + chartWidth / spacing;
        int columns = Math.min(fitting, 15);
        int top = 3 * font.getHeight() / 2;
        int bottom = screenHeight - Platform.getCommandBarHeight();
        // The chart bottom sits above the row of gauge images, or 2 px above the command bar when
        // there are no images.
        if(gaugeImages[3] != null) {
            bottom -= gaugeImages[3].getHeight();
        }
        else {
            bottom -= 2;
        }

        int left = 2 + font.stringWidth("100");
        g2d.setColor(darkMode ? 0 : 0xFFFFFF);
        g2d.fillRect(left + spacing / 2 - 2, top, 2, bottom - top);
        g2d.fillRect(left + spacing / 2 - 2, bottom - 2, left + spacing / 2 + columns * spacing - (left + spacing / 2) + 2, 2);
        // The extra increment draws ticks at 0, 2 and 4 sixths only, matching the 120, 80 and 40
        // labels.
        for(int tick = 0; tick < 6; tick++) {
            g2d.drawLine(left + spacing / 2 - 4, top + tick * (bottom - top) / 6, left + spacing / 2, top + tick * (bottom - top) / 6);
            if(tick == 0 || tick == 2 || tick == 4) {
                tick++;
            }
        }

        g2d.drawString("80", left + spacing / 2 - 4, top + 1 * (bottom - top) / 3, 24);
        g2d.drawString("40", left + spacing / 2 - 4, top + 2 * (bottom - top) / 3, 24);
        g2d.drawString("120", left + spacing / 2 - 4, top + 2, 24);
        g2d.drawString(Platform.getText(0x9D), left + spacing / 2, top - font.getHeight(), 17);
        // Days are placed by number: with today as day 20 and 11 columns, firstDay is 9, so day 20
        // lands in column 11, day 10 in column 1, and day 9 in column 0, which is skipped.
        int firstDay = Math.max(0, ranking[14][0] - columns);
        for(int idx = 0; idx < 15; idx++) {
            int column = ranking[idx][0] - firstDay;
            if(column > 0 && column <= columns) {
                // Past days with 0 in [2] get 4 before it is used as their gauge image index.
                if(ranking[idx][2] == 0 && idx != 14) {
                    ranking[idx][2] = 4;
                }

                if(gaugeImages[3] != null) {
                    g2d.drawImage(gaugeImages[ranking[idx][2]], left + column * spacing, bottom, 17);
                }

                int centerX = left + column * spacing;
                // An average of 12000 fills the full height: 6000 reaches half of bottom - top -
                // 4, and no bar rises above top.
                int barTop = Math.max(top, bottom - 2 - ranking[idx][1] * (bottom - top - 4) / 12000);
                g2d.setColor(0x9AC9F1);
                if(idx == 14) {
                    // today's bar grows in, then shows its label
                    int growTime = 3000 * ranking[idx][1] / 12000;
                    g2d.setColor(0xFD0000);
                    // growTime is 3000 ms scaled by the average, so 6000 grows over 750 ms; 500 ms
                    // after that, tickCount jumps to 10001 and the label phase begins.
                    if(tickCount > growTime + 500 && tickCount < 10000) {
                        tickCount = 10001;
                    }

                    if(tickCount > 10000) {
                        String[] lines = Menu.wrapText(new StringBuffer().append(Platform.getText(0x8A)).append(Platform.getText(0xFB)).append(" ")
                                .append(ranking[idx][0]).append("\\n").append(Platform.getText(0x8B)).append(Platform.getText(0xFB)).append(" ")
                                .append(ranking[idx][1] / 100).toString(), font, Math.max(3 * spacing, 36));
                        // From 10000 on, the label shows one wrapped line per second, cycling
                        // through them.
                        int line = ((tickCount - 10000) / 1000) % lines.length;
                        // The label is centred on the bar but kept right of the axis and inside
                        // the screen.
                        int textX = Math.min(Math.max(centerX - font.stringWidth(lines[line]) / 2, left + 2 * spacing / 3),
                                screenWidth - 2 - font.stringWidth(lines[line]));
                        g2d.setColor(0xFFFFFF);
                        // Four white copies offset by one pixel outline the red text.
                        g2d.drawString(lines[line], textX + 1, barTop - font.getHeight() - 1, 20);
                        g2d.drawString(lines[line], textX - 1, barTop - font.getHeight() - 1, 20);
                        g2d.drawString(lines[line], textX, barTop - font.getHeight() + 1 - 1, 20);
                        g2d.drawString(lines[line], textX, barTop - font.getHeight() - 1 - 1, 20);
                        g2d.setColor(0xFD0000);
                        g2d.drawString(lines[line], textX, barTop - font.getHeight() - 1, 20);
                    }
                    else if(tickCount < growTime) {
                        int fullHeight = ranking[idx][1] * (bottom - top - 4) / 12000;
                        barTop = bottom - 2 - fullHeight * tickCount / growTime;
                    }
                }

                g2d.fillRect(centerX - spacing / 3, barTop, 2 * spacing / 3, bottom - 2 - barTop);
                g2d.setColor(0);
                g2d.drawRect(centerX - spacing / 3, barTop, 2 * spacing / 3, bottom - 2 - barTop);
            }
        }

        // Days after today, up to the last column, show gaugeImages[0].
        if(gaugeImages[0] != null) {
            for(int column = ranking[14][0] + 1 - firstDay; column <= columns; column++) {
                if(column > 0 && column <= columns) {
                    g2d.drawImage(gaugeImages[0], left + column * spacing, bottom, 17);
                }
            }
        }
    }

    /**
     * Shows a progress bar immediately: sets animStep to percent of animLimit, drops queued input
     * and forces a synchronous repaint. percent 0 starts a new sequence with animLimit 100 and
     * clears firstRun, so setProgress(40) then gives animStep 40.
     */
    public static void setProgress(int percent) {
        paintPending = true;
        needsRedraw = true;
        if(percent == 0) {
            animLimit = 100;
            firstRun = false;
        }

        animStep = percent * animLimit / 100;
        clearQueue();
        Platform.repaint();
        Platform.serviceRepaints();
    }

    public static void drawProgressBar(Graphics g2d) {
        // During loading, or before initialization ends, the bar sits on white; otherwise it is
        // drawn over the background gradient.
        if(!initializing && screenState != 5) {
            drawBackground(g2d);
        }
        else {
            g2d.setColor(0xFFFFFF);
            g2d.fillRect(0, 0, screenWidth, screenHeight);
        }

        // animStep 40 of animLimit 100 draws 4000 / 101 = 39 percent, so the bar is full only once
        // animStep exceeds animLimit.
        int percent = 100 * animStep / (animLimit + 1);
        // In loading state 5 the splash stays visible behind the bar.
        if(screenState == 5 && (splashImages[1] != null || splashImages[3] != null)) {
            drawSplash(g2d);
        }

        // The bar spans four fifths of the width, four fifths of the way down the screen.
        int barWidth = 4 * screenWidth / 5;
        int filled = barWidth * percent / 100;
        g2d.setColor(0);
        g2d.fillRect((screenWidth - barWidth) / 2 - 1, 4 * screenHeight / 5 + 2, barWidth + 2, 8);
        g2d.setColor(0xFFFFFF);
        g2d.fillRect((screenWidth - barWidth) / 2, 4 * screenHeight / 5 + 3, filled, 6);
    }

    public static void drawSplash(Graphics g2d) {
        // For the first 3000 ms of the splash, only the first splash image is shown.
        if(idleTicks < 3000) {
            g2d.drawImage(splashImages[0], screenWidth / 2, screenHeight / 2, 3);
            return;
        }

        // With both image 1 and the logo, a glow is drawn under image 1, and the logo hangs from
        // image 1's lower edge.
        if(splashImages[1] != null && splashImages[3] != null) {
            drawBackground(g2d);
            int[] outer = {(colorAzure & 0xff0000) >> 16, (colorAzure & 0xff00) >> 8, colorAzure & 0xff};
            int[] inner = {(colorNavy & 0xff0000) >> 16, (colorNavy & 0xff00) >> 8, colorNavy & 0xff};
            int radius = splashImages[1].getWidth() / 2;
            // radial glow behind the logo
            for(int r = radius; r > 0; r -= 3) {
                // Each ring blends from colorNavy at the centre to colorAzure at the rim: r equal
                // to radius gives colorAzure, and r near 0 is nearly colorNavy; rings shrink by 3
                // px.
                g2d.setColor(inner[0] + r * (outer[0] - inner[0]) / radius, inner[1] + r * (outer[1] - inner[1]) / radius,
                        inner[2] + r * (outer[2] - inner[2]) / radius);
                g2d.fillArc(screenWidth / 2 - r, 3 * screenHeight / 7 - r, r * 2, r * 2, 0, 360);
            }

            g2d.drawImage(splashImages[1], screenWidth / 2, 3 * screenHeight / 7, 3);
            g2d.drawImage(splashImages[3], screenWidth / 2, 3 * screenHeight / 7 + splashImages[1].getHeight() / 2, 33);
            return;
        }

        // Only the logo is drawn when image 1 is missing.
        if(splashImages[3] != null) {
            g2d.drawImage(splashImages[3], screenWidth / 2, 3 * screenHeight / 7, 3);
            return;
        }

        // Without images, the app text is drawn in a large bold font, centred.
        Font font = Font.getFont(0, 1, 16);
        g2d.setFont(font);
        g2d.setColor(0);
        String[] lines = Menu.wrapText(Platform.getText(textId), font, screenWidth - 2);
        int lineHeight = font.getHeight() + 2;
        int totalHeight = lines.length * lineHeight;
        for(int idx = 0; idx < lines.length; idx++) {
            g2d.drawString(lines[idx], screenWidth / 2, (screenHeight - totalHeight) / 2 + idx * lineHeight, 17);
        }
    }

    /**
     * Draws the intro text with the intro image above it, the whole block centred vertically.
     */
    public final void drawIntro(Graphics g2d) {
        Font font = this.fontMedium;
        g2d.setFont(font);
        g2d.setColor(0);
        String[] lines = Menu.wrapText(Platform.getText(0x26), font, screenWidth - 2);
        int lineHeight = font.getHeight() + 2;
        int textHeight = lines.length * lineHeight;
        int imageHeight = 0;
        if(splashImages != null && splashImages[2] != null) {
            imageHeight = splashImages[2].getHeight() + 2;
        }

        int totalHeight = textHeight + imageHeight;
        if(splashImages != null && splashImages[2] != null) {
            g2d.drawImage(splashImages[2], screenWidth / 2, (screenHeight - totalHeight) / 2, 17);
        }

        for(int idx = 0; idx < lines.length; idx++) {
            g2d.drawString(lines[idx], screenWidth / 2, (screenHeight - totalHeight) / 2 + imageHeight + idx * lineHeight, 17);
        }
    }

    /**
     * Formats hundredths with two decimals and the unit text: 1234 gives 12.34, and 1205 gives
     * 12.05 because fractions under 10 get a leading zero.
     */
    public static String formatScore(int score) {
        int fraction = score % 100;
        String fractionText = score % 100 < 10 ? new StringBuffer().append("0").append(fraction).toString() : Integer.toString(fraction);
        return new StringBuffer().append(score / 100).append(".").append(fractionText).append(" ").append(Platform.getText(0x9D)).toString();
    }

    /**
     * Kind 2 plays an effect and any other kind plays music; nothing plays while onHide's mute
     * flag is set.
     */
    public final void playSound(int code, int value, int kind) {
        if(this.repaintNeeded) {
            return;
        }

        if(kind == 2) {
            Platform.playEffect(code, value);
            return;
        }

        Platform.playMusic(code, value);
    }
}
