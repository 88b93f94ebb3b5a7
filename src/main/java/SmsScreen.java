/*
 * Drives a static, frame-by-frame flow that sends the text given to setMessage as an SMS. update
 * is polled with the elapsed time and walks state through the prompt, number entry, sending and
 * result screens. It returns 0 to continue, 1 once the outcome has been acknowledged and 2 when
 * the user declines or cancels. Menus are built lazily, one per state, while number entry uses a
 * Form whose commands reach commandAction, which only switches state for the next update to act
 * on. Every finished run calls reset, which also clears the message, so setMessage must come
 * before each run.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsScreen implements CommandListener {

    public static void setMessage(String msg) {
        message = msg;
    }

    // States: 0 prompt, 1 number entry, 2 sending, 3 sent, 4 send failed, 5 no number entered, -1 cancelled.
    public static int update(int elapsed) {
        int result = 0;

        if (state == -1) {
            reset();
            return 2;
        }
        if (screens == null) {
            buildMenus();
        }
        // current matching the present state's menu means that menu has already been shown for at
        // least one update; otherwise the code further down switches to it first.
        if (current != null && current == screens[state]) {
            // The sending menu is shown for one update before this branch runs, and the send
            // happens inside this call. An empty number leads to state 5, and any exception from
            // opening or sending leads to state 4.
            if (state == 2) {
                try {
                    phoneNumber = phoneField.getString();
                    if (phoneNumber != null && !phoneNumber.equals("")) {
                        Platform.prepareSend();

                        MessageConnection conn = (MessageConnection) Connector.open("sms://" + phoneNumber);
                        try {
                            TextMessage textMessage = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);

                            textMessage.setAddress("sms://" + phoneNumber);
                            textMessage.setPayloadText(message);
                            conn.send(textMessage);
                        } finally {
                            // The connection is closed even when sending throws.
                            conn.close();
                        }
                        state = 3;
                    } else {
                        state = 5;
                    }
                } catch (Exception e) {
                    state = 4;
                }
            } else {
                int[] selection = current.update(elapsed);

                if (selection != null) {
                    if (state == 0) {
                        // Action 5 is the right-hand command that buildMenus adds to the prompt
                        // menu, meaning decline; any other selection goes on to number entry.
                        if (selection[1] == 5) {
                            result = 2;
                        } else {
                            state = 1;
                        }
                    }
                    if (state == 3 || state == 4) {
                        result = 1;
                    }
                    // Acknowledging the missing-number notice returns to number entry, which
                    // rebuilds the form.
                    if (state == 5) {
                        state = 1;
                    }
                }
            }
            if (result != 0) {
                reset();
            }
            return result;
        }
        // During number entry current doubles as a flag: non-null means the form still has to be
        // built and shown, and clearing it makes later updates wait for commandAction.
        if (state == 1) {
            if (current != null) {
                current = null;
                Platform.removeCommands();
                Platform.setWaiting(false);
                // The field holds up to 15 characters and uses the phone-number input constraint.
                phoneField = new TextField(Platform.getText(175), "", 15, TextField.PHONENUMBER);
                form = new Form(Platform.getText(14));
                form.append(phoneField);
                form.append(message);
                sendCommand = new Command(Platform.getText(171), Command.SCREEN, 0);
                form.addCommand(sendCommand);
                cancelCommand = new Command(Platform.getText(170), Command.BACK, 0);
                form.addCommand(cancelCommand);
                if (instance == null) {
                    instance = new SmsScreen();
                }
                form.setCommandListener(instance);
                DisplayHelper.show(form);
            }
        } else {
            current = screens[state];
            current.reset();
        }
        return 0;
    }

    /**
     * Builds one menu per state index 0 to 5. Index 1 has no text or commands because number entry
     * uses the form, and the sending menu gets no command, so it can't be dismissed.
     */
    private static void buildMenus() {
        if (prompt == null) {
            prompt = Platform.getText(174);
        }
        screens = new Menu[6];

        for (int i = 0; i < 6; i++) {
            String text = null;
            int leftAction = -1;
            int rightAction = -1;

            if (i == 0) {
                text = prompt;
                leftAction = 1;
                rightAction = 5;
            }
            if (i == 2) {
                text = Platform.getText(176);
            }
            if (i == 3) {
                text = Platform.getText(177);
                leftAction = 1;
            }
            if (i == 4) {
                text = Platform.getText(179);
                leftAction = 1;
            }
            if (i == 5) {
                text = Platform.getText(178);
                leftAction = 1;
            }
            screens[i] = DisplayHelper.createMenu();
            screens[i].init(0, 1, Platform.getScreenWidth(), Platform.getScreenHeight(), 0, -1);
            screens[i].setTitle(Platform.getText(14), null);
            screens[i].addItem(0, 1, text, null, 0);
            screens[i].setSize(Platform.getScreenWidth(), Platform.getScreenHeight());
            if (leftAction != -1) {
                screens[i].addCommand(leftAction, 0);
            }
            if (rightAction != -1) {
                screens[i].addCommand(rightAction, 1);
            }
        }
    }

    public static void paint(Graphics g) {
        if (current != null) {
            current.paint(g, 0, 0);
        }
    }

    public static void onKey(int code, int kind) {
        if (current != null) {
            current.onKey(code, kind);
        }
    }

    /**
     * Clears all static state, so the next run starts at the prompt with freshly built screens;
     * message and prompt are cleared as well.
     */
    private static void reset() {
        Platform.removeCommands();
        state = 0;
        screens = null;
        current = null;
        message = null;
        prompt = null;
        sendCommand = null;
        cancelCommand = null;
        form = null;
        phoneField = null;
        instance = null;
    }

    /**
     * Acts only during number entry: the send command moves to sending, any other command cancels,
     * and update handles the new state on its next call.
     */
    public final void commandAction(Command command, Displayable d) {
        if (state == 1) {
            if (command == sendCommand) {
                state = 2;
            } else {
                state = -1;
            }
            Platform.setWaiting(true);
        }
    }

    private static Menu[] screens;
    private static Menu current;
    private static String phoneNumber;
    private static String message;
    private static String prompt;
    private static int state = 0;
    private static Form form;
    private static TextField phoneField;
    private static Command sendCommand;
    private static Command cancelCommand;
    /**
     * The listener object, needed because the rest of the class is static.
     */
    private static SmsScreen instance;
}
