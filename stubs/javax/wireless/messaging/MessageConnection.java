/*
 * Stand-in for the phone's WMA (JSR 120), which MicroEmulator lacks: only the members that the
 * game calls. Built beside the game, never packed into its jar.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
