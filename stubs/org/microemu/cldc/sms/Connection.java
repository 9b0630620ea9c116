/*
 * Stand-in for the phone's SMS: MicroEmulator's Connector opens "sms://<number>" with this class.
 * Each message it is given is appended, as its number, a tab and its text, to the UTF-8 file that
 * the system property sms.log names (sms.log in the working folder by default); a message that
 * cannot be written there is not sent.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    private String number;

    public javax.microedition.io.Connection open(String name) throws IOException {
        number = name.substring("sms://".length());
        return this;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        Writer log = new OutputStreamWriter(new FileOutputStream(System.getProperty("sms.log", "sms.log"), true), "UTF-8");
        try {
            log.write(number + "\t" + ((Text) message).text + "\n");
        } finally {
            log.close();
        }
    }

    public void close() {
    }

    static class Text implements TextMessage {

        String text;

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
