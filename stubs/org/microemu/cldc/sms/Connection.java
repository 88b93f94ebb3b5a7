// Stand-in for the phone network: MicroEmulator's Connector opens sms:// through this class.
// It makes text messages, and send() records the address and the text, as one line on
// standard output and appended to the file named by the system property
// "brainenergy.sms.log" when set. Nothing is sent anywhere.
package org.microemu.cldc.sms;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String to) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        Text message = new Text();
        message.address = to;
        return message;
    }

    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("this stand-in receives nothing");
    }

    public void send(Message message) throws IOException {
        String line = "SMS to " + message.getAddress() + ": " + ((TextMessage) message).getPayloadText();
        System.out.println(line);
        String log = System.getProperty("brainenergy.sms.log");
        if (log != null) {
            FileWriter out = new FileWriter(log, true);
            out.write(line + "\n");
            out.close();
        }
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }

    private static class Text implements TextMessage {

        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
