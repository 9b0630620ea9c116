/*
 * Stand-in for the phone's WMA (JSR 120), which MicroEmulator lacks: only the members that the
 * game calls. Built beside the game, never packed into its jar.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    void setPayloadText(String data);
}
