/**
 * Supplies the per-game settings that GameScreen and MainMenu read: initialize() assigns the image
 * and text resource ids, the record name, the palette colours, the app id appended to link URLs
 * and dark mode off. isAvailable reports every index as available.
 */
public class DCBrainEnergy extends GameScreen {

    public final void initialize() {
        logoImageId = -1;
        linkTitleImageId = 65547;
        linkImageId = -1;
        recordName = "bj2energy";
        colorBlue = 14190;
        colorCyan = 6350847;
        colorSky = 8516351;
        colorSlate = 282520;
        colorNavy = 6284798;
        colorAzure = 14190;
        colorBlack = 0;
        colorZero = 0;
        colorBrown = 10484272;
        colorTan = 10484272;
        colorForest = 2975507;
        colorWhite = 16777215;
        textId = 17;
        smsTextId = 214;
        linkTitleTextId = 235;
        linkTextId = 237;
        appId = "1002";
        darkMode = false;
    }

    public final boolean isAvailable(int i) {
        return true;
    }
}
