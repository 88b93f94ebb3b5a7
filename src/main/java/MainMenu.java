/*
 * Builds and runs a small link menu held in static state. open() loads two arrow images, centres a
 * panel, builds up to four Menu screens and picks the starting one. The host then drives it
 * through onKey, paintMenu and handleEvent, which share the current and previous screen indices.
 * Screen 0 is an entry menu, screens 1 and 2 show the two link pages taken from setting 5, and
 * screen 3 is a notice shown when a page has no link text. handleEvent returns 1 while the menu
 * should stay open and 0 once it should close.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu {

	/**
	 * Last URL built by openUrl.
	 */
	private static String url;
	private static Menu[] screens;
	private static Image[] images;
	private static int imageWidth;
	private static int current;
	private static int previous;
	private static int screenWidth;
	private static int screenHeight;
	private static int panelX;
	private static int panelY;
	private static int panelWidth;
	private static int panelHeight;
	private static int result;
	public static boolean multipleLinks = false;
	/**
	 * Only row 0 exists, holding the title image and link image of the first link page;
	 * buildScreens indexes it with i - 1 for i = 1.
	 */
	private static final int[][] imageIds = new int[][]{new int[]{GameScreen.linkTitleImageId, GameScreen.linkImageId}};
	private static final int[][] labelIds = {new int[]{GameScreen.linkTitleTextId, GameScreen.linkTextId}};

	private static void openUrl(String link) {
		// The aid, car and lng parameters are appended with '&' directly after the link text.
		url = new StringBuffer().append(link).append("&aid=").append(GameScreen.appId).append("&car=").append(Platform.getSetting(2)).append("&lng=").append(Platform.getLanguage()).toString();
		try {
			// MIDP's platformRequest returns true when the MIDlet must exit before the request can
			// be handled, so the application destroys itself in that case.
			if (DisplayHelper.getMidlet().platformRequest(url)) {
				DisplayHelper.getMidlet().destroyApp(false);
			}
		} catch (Exception exception) {
		}
	}

	// Returns the index-th link of the "!.!"-separated setting: "nolink" if it is empty, "none" if there is none
	private static String linkState(int index) {
		// Example: raw "a!.!b" gives "a" for index 0 and "b" for index 1, and raw "!.!b" gives
		// "nolink" for index 0. Text after a separator is kept only while the separator count
		// equals index.
		String state = "";
		String raw = Platform.getSetting(5);
		int matches = 0;
		if (raw != null) {
			for (int i = 0; i < raw.length(); i++) {
				boolean append = true;
				String ch;
				if ((ch = new StringBuffer().append(raw.charAt(i)).toString())
						.equals(new StringBuffer().append("!.!".charAt(0)).toString())) {
					String sequence = ch;
					// Collects up to three characters from i; near the end of raw the sequence is
					// shorter, fails the match, and the '!' is kept as text.
					for (int k = 1; k < "!.!".length() && i + k < raw.length(); k++) {
						sequence = new StringBuffer().append(sequence).append(raw.charAt(i + k)).toString();
					}
					if (sequence.equals("!.!")) {
						matches++;
						i += "!.!".length() - 1;
						append = false;
					}
				}
				if (matches == index && append) {
					state = new StringBuffer().append(state).append(ch).toString();
				}
			}
			if (state.equals("")) {
				state = "nolink";
			}
		} else {
			state = "none";
		}
		// Only slots 0 and 1 exist. Within them "none" comes only from a missing setting, because
		// empty text becomes "nolink".
		if (index == 0 || index == 1) {
		} else {
			state = "none";
		}
		if (!state.equals("none")) {
			state.equals("nolink");
		}
		return state;
	}

	/**
	 * Index 0 needs entry 0 to be present, 1 needs either entry, 2 needs entry 0 to hold link
	 * text, and 3 needs either entry to hold link text.
	 */
	public static boolean isMenuAvailable(int index) {
		boolean available = false;
		if (index == 0) {
			if (!linkState(0).equals("none")) {
				available = true;
			}
		} else if (index == 1) {
			if (!(linkState(0).equals("none") && linkState(1).equals("none"))) {
				available = true;
			}
		} else if (index == 2) {
			if (!linkState(0).equals("none") && !linkState(0).equals("nolink")) {
				available = true;
			}
		} else if (index == 3 && ((!linkState(0).equals("none") && !linkState(0).equals("nolink")) || !linkState(1).equals("none") && !linkState(1).equals("nolink"))) {
			available = true;
		}
		return available;
	}

	/**
	 * Cycles through link screens 1 and 2, skipping any whose entry is "none". Example: from 0 it
	 * goes to 1, and from 2 it wraps through 3 to 1.
	 */
	private static void nextScreen() {
		current++;
		if (current > 2) {
			current = 1;
		}
		while (linkState(current - 1).equals("none")) {
			current++;
			if (current > 2) {
				current = 1;
			}
		}
		// Resetting on every switch makes the newly shown screen start afresh.
		screens[current].reset();
	}

	/**
	 * Mirror of nextScreen: goes 2 → 1, and wraps 1 → 0 → 2.
	 */
	private static void previousScreen() {
		current--;
		if (current < 1) {
			current = 2;
		}
		while (linkState(current - 1).equals("none")) {
			current--;
			if (current < 1) {
				current = 2;
			}
		}
		screens[current].reset();
	}

	/**
	 * Example: an arrow 10 px wide makes the sidebar 34. On a 176×208 screen that gives panelWidth
	 * 142 and panelX 17, and panelHeight 196 at panelY 8 before the command bar is subtracted.
	 * Subtraction binds tighter than >>, so the differences are halved.
	 */
	private static void layout() {
		int sidebar = (5 + imageWidth + 2) * 2;
		panelWidth = Platform.getScreenWidth() - sidebar;
		panelHeight = Platform.getScreenHeight() - 12;
		panelX = Platform.getScreenWidth() - panelWidth >> 1;
		panelY = (Platform.getScreenHeight() - panelHeight >> 1) + 2;
		panelHeight -= Platform.getCommandBarHeight();
	}

	private static void buildScreens() {
		// Slots 1 and 2 stay null when their entries are "none"; slot 3 is always built.
		screens = new Menu[4];
		screens[0] = new Menu();
		screens[0].init(1, 1, panelWidth, panelHeight, 1, -1);
		screens[0].addItem(0, 1, Platform.getText(231), null, -1);
		screens[0].setSize(panelWidth, panelHeight);
		screens[0].addCommand(2, 0);
		screens[0].addCommand(7, 1);
		GameScreen.setProgress(50);
		// Runs once, for link page 1; page 2 is built separately below with its own resources.
		for (int i = 1; i <= 1; i++) {
			if (!linkState(i - 1).equals("none")) {
				Image[] frames = new Image[1];
				Image image = Platform.loadImage(imageIds[i - 1][0]);
				frames[0] = Platform.loadImage(imageIds[i - 1][1]);
				String title = Platform.getText(labelIds[i - 1][0]);
				String text = Platform.getText(labelIds[i - 1][1]);
				screens[i] = new Menu();
				screens[i].init(2, 3, panelWidth, panelHeight, 0, -1);
				// The link image is added only if it loaded. A title image, when present, replaces
				// the title text.
				if (frames[0] != null) {
					screens[i].addItem(0, 1, null, frames, -1);
					screens[i].setCentered(0, 1, 0);
				}
				screens[i].addItem(1, 1, text, null, -1);
				if (image != null) {
					screens[i].setTitle(null, image);
				} else {
					screens[i].setTitle(title, null);
				}
				screens[i].setSize(panelWidth, panelHeight);
				// handleEvent treats command 20 as following the page's link and command 13 as
				// closing the menu.
				screens[i].addCommand(20, 0);
				screens[i].addCommand(13, 1);
			}
		}
		GameScreen.setProgress(70);
		if (!linkState(1).equals("none")) {
			String text = Platform.getText(236);
			String title = Platform.getText(15);
			Image image = Platform.loadImage(65545);
			screens[2] = new Menu();
			screens[2].init(2, 3, panelWidth, panelHeight, 0, -1);
			screens[2].addItem(0, 1, text, null, -1);
			if (image != null) {
				screens[2].setTitle(null, image);
			} else {
				screens[2].setTitle(title, null);
			}
			screens[2].setSize(panelWidth, panelHeight);
			screens[2].addCommand(20, 0);
			screens[2].addCommand(13, 1);
		}
		screens[3] = new Menu();
		screens[3].init(2, 3, panelWidth, panelHeight, 0, -1);
		screens[3].addItem(0, 1, Platform.getText(239), null, -1);
		screens[3].setSize(panelWidth, panelHeight);
		// Command 1 on this notice returns to the link page recorded in previous.
		screens[3].addCommand(1, 0);
		screens[3].addCommand(-1, 1);
		GameScreen.setProgress(90);
		int linkCount = 0;
		for (int k = 0; k < 2; k++) {
			if (!linkState(k).equals("none")) {
				linkCount++;
			}
		}
		// Whenever setting 5 is present both entries count, because only a missing setting yields
		// "none".
		multipleLinks = linkCount > 1;
	}

	/**
	 * skipIntro starts on the first available link page; otherwise the menu starts on entry screen
	 * 0.
	 */
	public static void open(boolean skipIntro) {
		GameScreen.setProgress(0);
		result = 1;
		Platform.addLayer(20, 238, null, 0);
		images = new Image[2];
		images[0] = Platform.loadImage(65548);
		GameScreen.setProgress(20);
		images[1] = Platform.loadImage(65549);
		imageWidth = 0;
		// Without the arrow image the width stays 0, so the sidebar shrinks to 14 px.
		if (images[0] != null) {
			imageWidth = images[0].getWidth();
		}
		GameScreen.setProgress(30);
		layout();
		buildScreens();
		current = 2;
		if (skipIntro) {
			current = 0;
			nextScreen();
		} else {
			current = 0;
		}
		GameScreen.setProgress(100);
		screens[current].reset();
	}

	/**
	 * Presses (kind 0) of keys 4 and 6 switch link pages on any screen; every other key goes to
	 * the current Menu.
	 */
	public static void onKey(int code, int kind) {
		int key;
		if ((key = Platform.mapKey(code)) == Canvas.KEY_NUM4 && kind == 0) {
			previousScreen();
		} else if (key == Canvas.KEY_NUM6 && kind == 0) {
			nextScreen();
		} else {
			screens[current].onKey(code, kind);
		}
	}

	/**
	 * The arrows use screenWidth and screenHeight, which only handleEvent sets, so their position
	 * depends on handleEvent having run first.
	 */
	public static void paintMenu(Graphics g) {
		GameScreen.drawBackground(g);
		screens[current].paint(g, panelX, panelY);
		if (images[0] != null && images[1] != null && multipleLinks) {
			if (current >= 1 && current <= 2) {
				g.drawImage(images[0], 1, screenHeight >> 1, Graphics.LEFT | Graphics.VCENTER);
				g.drawImage(images[1], screenWidth - 1, screenHeight >> 1, Graphics.RIGHT | Graphics.VCENTER);
			}
		}
	}

	/**
	 * Refreshes the screen size, then acts on the Menu's event, whose element 1 is the command id.
	 * Command 13 closes the menu from any screen.
	 */
	public static int handleEvent(int elapsed) {
		screenWidth = Platform.getScreenWidth();
		screenHeight = Platform.getScreenHeight();
		int[] event;
		if ((event = screens[current].update(elapsed)) != null) {
			if (event[1] == 13) {
				result = 0;
			}
			if (current == 0) {
				if (event[1] == 2) {
					// Setting 2 before nextScreen makes it wrap to the first available link page.
					current = 2;
					nextScreen();
				} else if (event[1] == 7) {
					result = 0;
				}
			} else if (current == 3) {
				if (event[1] == 1) {
					current = previous;
					screens[current].reset();
				}
			} else if (current >= 1 && current <= 2 && event[1] == 20) {
				// Link text "nolink" shows notice 3 and remembers the page to return to; any other
				// text is opened as a URL.
				if (linkState(current - 1).equals("nolink")) {
					previous = current;
					current = 3;
					screens[current].reset();
				} else {
					openUrl(linkState(current - 1));
				}
			}
		}
		return result;
	}
}
