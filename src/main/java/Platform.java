/*
 * Static bridge between the game and the MIDP device. Texts come from UTF-8 "id=text" resources
 * for the chosen language. Soft-key Commands are kept by numeric id, together with a list of those
 * currently on the canvas. Saved data lives in the first record of a named record store, and
 * images and WAV sounds load from resources named by number. Screen, command and descriptor calls
 * reach the device through DisplayHelper.canvas and DisplayHelper.midlet, so those need to be set
 * first.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

// The phone: texts and languages, soft keys, screen and keys, record store, images, sound
// and the descriptor's settings.
public final class Platform {

    /**
     * Indexed by addLayer's type argument: 0 OK, 1 SCREEN, 2 BACK, 3 EXIT, 4 ITEM.
     */
    private static final int[] COMMAND_TYPES = {Command.OK, Command.SCREEN, Command.BACK, Command.EXIT, Command.ITEM};
    /**
     * One slot per command id, so ids run from 0 to 109; commandId maps a Command back to its slot
     * by identity.
     */
    private static Command[] commands = new Command[110];
    /**
     * Commands currently added to the canvas. It keeps any command from being added twice and lets
     * removeCommands take them all off.
     */
    private static Vector shown = new Vector();
    private static String[] codes;
    private static String[][] languages;
    private static String[] texts;
    /**
     * -1 until a language is set; getText and getLanguage then fall back to the first listed
     * language.
     */
    private static int language = -1;
    private static RecordStore store;
    private static Player music;
    private static Player effect;
    private static int effectVolume = 4;
    private static int musicVolume = 4;
    /**
     * -1 until probed, then 0 or 1.
     */
    private static int soundSupport = -1;

    // Texts: one "id=text" a line, in /lang/<code>.txt; /lang/list.txt holds "code=name" a language
    private static String readResource(String name) {
        try {
            InputStream in = Platform.class.getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int read;
            while ((read = in.read(bytes)) > 0) {
                out.write(bytes, 0, read);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static String[][] readPairs(String name) {
        String data = readResource(name);
        Vector pairs = new Vector();
        int start = 0;
        while (start < data.length()) {
            int end = data.indexOf('\n', start);
            if (end == -1) {
                end = data.length();
            }
            String line = data.substring(start, end);
            // Drops a trailing carriage return, so files with CRLF line endings parse the same.
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            int split = line.indexOf('=');
            // Lines with no '=' or starting with '=' are skipped. The text keeps any later '='
            // signs.
            if (split > 0) {
                pairs.addElement(new String[]{line.substring(0, split), line.substring(split + 1)});
            }
            start = end + 1;
        }
        String[][] result = new String[pairs.size()][];
        pairs.copyInto(result);
        return result;
    }

    private static String[] loadTexts(String code) {
        String[][] pairs = readPairs("/lang/" + code + ".txt");
        // Ids index a 256-slot table, so each id has to be an integer from 0 to 255.
        String[] result = new String[256];
        for (int i = 0; i < pairs.length; i++) {
            result[Integer.parseInt(pairs[i][0])] = pairs[i][1];
        }
        return result;
    }

    public static String[][] getLanguages() {
        if (languages == null) {
            String[][] list = readPairs("/lang/list.txt");
            codes = new String[list.length];
            languages = new String[list.length][];
            for (int i = 0; i < list.length; i++) {
                codes[i] = list[i][0];
                // Pairs each language's display name with text 3 from its own file, so every
                // language file is read once here.
                languages[i] = new String[]{list[i][1], loadTexts(codes[i])[3]};
            }
        }
        return languages;
    }

    public static void setLanguage(int i) {
        getLanguages();
        language = i;
        // i needs to be an index into the list that getLanguages returns.
        texts = loadTexts(codes[i]);
    }

    public static int pickLanguage() {
        getLanguages();
        String locale = System.getProperty("microedition.locale");
        for (int i = 0; locale != null && i < codes.length; i++) {
            // Prefix match on the device locale: code "en" matches "en-US". With no locale or no
            // match, the first language is chosen.
            if (locale.startsWith(codes[i])) {
                return i;
            }
        }
        return 0;
    }

    public static String getLanguage() {
        if (language == -1) {
            setLanguage(0);
        }
        return codes[language];
    }

    public static String getText(int id) {
        if (language == -1) {
            setLanguage(0);
        }
        // Unknown or out-of-range ids give the empty string, not null.
        if (id < 0 || id >= texts.length || texts[id] == null) {
            return "";
        }
        return texts[id];
    }

    public static String formatText(String template, String[] args) {
        String text = template;
        for (int i = 0; i < args.length; i++) {
            String place = "%" + i;
            // Only the first occurrence of each %i is replaced, working through args in order.
            int at = text.indexOf(place);
            if (at != -1) {
                text = new StringBuffer().append(text.substring(0, at)).append(args[i]).append(text.substring(at + place.length())).toString();
            }
        }
        return text;
    }

    // Soft keys: type 0 positive, 1 and 4 others, 2 negative, 3 exit
    public static void addLayer(int commandId, int textId, Image icon, int type) {
        // Replacing a command takes the old one off the canvas first. The new Command is not shown
        // until setCommand adds it.
        if (commands[commandId] != null && shown.contains(commands[commandId])) {
            DisplayHelper.canvas.removeCommand(commands[commandId]);
            shown.removeElement(commands[commandId]);
        }
        commands[commandId] = new Command(getText(textId), COMMAND_TYPES[type], 1);
    }

    public static void setLabel(int commandId, String label) {
        Command old = commands[commandId];
        // A Command's label cannot be changed, so a new one is made with the old type. If the old
        // one was on screen, the new one takes its place there.
        commands[commandId] = new Command(label, old.getCommandType(), 1);
        if (shown.contains(old)) {
            DisplayHelper.canvas.removeCommand(old);
            shown.removeElement(old);
            setCommand(commandId, 0);
        }
    }

    public static void setCommand(int id, int x) {
        // x has no effect. Negative ids, empty slots and commands already shown are ignored.
        if (id >= 0 && commands[id] != null && !shown.contains(commands[id])) {
            DisplayHelper.canvas.addCommand(commands[id]);
            shown.addElement(commands[id]);
        }
    }

    public static void removeCommands() {
        for (int i = 0; i < shown.size(); i++) {
            DisplayHelper.canvas.removeCommand((Command) shown.elementAt(i));
        }
        shown.removeAllElements();
    }

    public static int commandId(Command c) {
        for (int i = 0; i < commands.length; i++) {
            // Matches by identity, so only Command objects made here are found.
            if (commands[i] == c) {
                return i;
            }
        }
        return -1;
    }

    // Screen and keys
    // painted at once: MicroEmulator's event queue may lose a repaint that comes while it paints
    public static void repaint() {
        DisplayHelper.canvas.repaint();
        DisplayHelper.canvas.serviceRepaints();
    }

    public static void serviceRepaints() {
        DisplayHelper.canvas.serviceRepaints();
    }

    public static int getScreenWidth() {
        return DisplayHelper.canvas.getWidth();
    }

    public static int getScreenHeight() {
        return DisplayHelper.canvas.getHeight();
    }

    // the canvas is never full screen: the soft keys lie outside it
    public static int getCommandBarHeight() {
        return 0;
    }

    public static int getFontHeight() {
        return Font.getDefaultFont().getHeight();
    }

    public static int mapKey(int keyCode) {
        // Digits, star and pound pass through. Other codes map by game action, so the arrow keys
        // and fire act as 2, 4, 6, 8 and 5.
        if ((keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) || keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND) {
            return keyCode;
        }
        int action = 0;
        try {
            // getGameAction throws for invalid key codes; such codes keep action 0 and come back
            // unchanged.
            action = DisplayHelper.canvas.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        if (action == Canvas.UP) {
            return Canvas.KEY_NUM2;
        } else if (action == Canvas.LEFT) {
            return Canvas.KEY_NUM4;
        } else if (action == Canvas.RIGHT) {
            return Canvas.KEY_NUM6;
        } else if (action == Canvas.DOWN) {
            return Canvas.KEY_NUM8;
        } else if (action == Canvas.FIRE) {
            return Canvas.KEY_NUM5;
        }
        return keyCode;
    }

    // Storage: one record store a name, its first record the data
    public static void saveData(String name, byte[] data) {
        try {
            // One store stays open between saves; a save under a different name closes it first.
            if (store != null && !store.getName().equals(name)) {
                commitStorage();
            }
            if (store == null) {
                store = RecordStore.openRecordStore(name, true);
            }
            // The first save adds record 1 and later saves overwrite it. Any failure ends the save
            // with nothing reported.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
        }
    }

    public static byte[] loadData(String name) {
        try {
            // Closes the store kept open by saveData before reading. The result is null when the
            // store does not exist, since it is opened without create, when it is empty, or on any
            // error.
            commitStorage();
            RecordStore rs = RecordStore.openRecordStore(name, false);
            byte[] data = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    public static void commitStorage() {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
        store = null;
    }

    // Images: /<id>.png
    public static Image loadImage(int id) {
        if (id == -1) {
            return null;
        }
        try {
            // A missing or unreadable image gives null instead of an exception.
            return Image.createImage("/" + id + ".png");
        } catch (Exception e) {
            return null;
        }
    }

    // Sound: /<id>.wav; 65536 the menu music, 65537 to 65542 effects; levels 0 to 5
    private static Player play(int id, int loops, int level) {
        // Level 0 plays nothing. Each level is 20 volume steps, so level 5 plays at 100.
        if (level == 0) {
            return null;
        }
        try {
            Player player = Manager.createPlayer(Platform.class.getResourceAsStream("/" + id + ".wav"), "audio/x-wav");
            player.realize();
            player.setLoopCount(loops);
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(level * 20);
            }
            player.start();
            return player;
        } catch (Throwable e) {
            return null;
        }
    }

    public static void playMusic(int id, int loops) {
        // The old track is closed before the new one starts, so at most one track plays.
        stopMusic();
        music = play(id, loops, musicVolume);
    }

    // the last effect is closed before the next one plays
    public static void playEffect(int id, int loops) {
        try {
            if (effect != null) {
                effect.close();
            }
        } catch (Throwable e) {
        }
        effect = play(id, loops, effectVolume);
    }

    public static void stopMusic() {
        try {
            if (music != null) {
                music.close();
            }
        } catch (Throwable e) {
        }
        music = null;
    }

    public static void setEffectVolume(int level) {
        // Applies from the next playEffect; an effect already playing keeps its volume.
        effectVolume = level;
    }

    public static void setMusicVolume(int level) {
        musicVolume = level;
        // Level 0 also stops the current music. Other levels take effect on the next playMusic.
        if (level == 0) {
            stopMusic();
        }
    }

    public static int getSoundSupport() {
        if (soundSupport == -1) {
            soundSupport = 0;
            try {
                // Probes once by creating and closing a player for one effect file; if that
                // succeeds, support is 1.
                Manager.createPlayer(Platform.class.getResourceAsStream("/65537.wav"), "audio/x-wav").close();
                soundSupport = 1;
            } catch (Throwable e) {
            }
        }
        return soundSupport;
    }

    // Settings from the descriptor: Setting-<n> values, Item-<n> parts switched on
    public static String getSetting(int n) {
        // Gives null when the descriptor has no such key, as getAppProperty does.
        return DisplayHelper.midlet.getAppProperty("Setting-" + n);
    }

    public static String getItem(int n) {
        return DisplayHelper.midlet.getAppProperty("Item-" + n);
    }

    public static HelpScreen createHelpScreen() {
        // The canvas is cast to GameScreen, so the canvas needs to be one.
        return new HelpScreen((GameScreen) DisplayHelper.canvas);
    }

    // SMS: the form takes the display while the player types; the canvas comes back after
    public static void setWaiting(boolean waiting) {
        if (waiting) {
            // Only the end of waiting does anything: it puts the canvas back on the display.
            DisplayHelper.show(DisplayHelper.canvas);
        }
    }

    public static void prepareSend() {
        repaint();
        serviceRepaints();
    }
}
