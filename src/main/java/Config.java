// The games' tables, indexed by the game id (a value of GameScreen.slotOrder).
public final class Config {

    // milliseconds of the memorize phase
    public static final int[] arcDurations = {3000, 3000, 5000, 3000, 3000, 3000, 2500, 3000, 3000, 2000, 2000, 3000};
    // milliseconds a game lasts: the energy bar
    public static final int[] maxEnergies = {45000, 45000, 45000, 45000, 45000, 45000, 45000, 45000, 45000, 45000, 45000, 45000};
    // right answers per step up in difficulty
    public static final int[] difficulties = {3, 3, 3, 3, 3, 3, 3, 3, 4, 3, 3, 3};
    // the demo's wait before its first key, and between keys
    public static final int[] roundIntervals = {800, 800, 800, 800, 800, 800, 800, 800, 800, 800, 800, 800};
    public static final int[] wordIntervals = {500, 500, 500, 500, 400, 500, 500, 500, 500, 400, 500, 500};
    // the raw points are multiplied by these and divided by 9
    public static final int[] scoreMultipliers = {43, 125, 75, 40, 244, 70, 60, 23, 33, 396, 28, 75};
    // right answers in a row for a bonus
    public static final int[] streakLengths = {8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8};
    // DigitGuessScreen's digit flash (5), MazeScreen's memorize phase (4)
    public static final int[] timings = {0, 0, 0, 0, 3000, 500, 0, 0, 0, 0, 0, 0};
}
