import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Client of the game's online service, at the address of the JAD's Score-URL, and the phone's
 * SMS. A score goes as "name\nscore" in UTF-8 to Score-URL + "score"; the answer is the service's
 * message (empty for none), the player's row in the ranking (-1 for none), then one row a line:
 * place, name and score, tab-separated. Score-URL + "info" answers the title, the link text and
 * the link's address, one a line, then the logo PNG's bytes.
 */
final class ScoreSubmitter implements Runnable {

    static String errorText;
    static String[][] rankTable = new String[0][];
    static int rankOffset = -1;

    static String titleText;
    static String linkText;
    static String linkUrl;
    static byte[] logoData = new byte[0];

    // the number of the request under way; stop moves it on, so an abandoned answer is dropped
    static int request;

    private final int id;
    private final String name;
    private final int score;

    private ScoreSubmitter(int id, String name, int score) {
        this.id = id;
        this.name = name;
        this.score = score;
    }

    /**
     * Sends the score in the background; the answer ends in GameFlow.showSubmitResult: 3 for the
     * ranking, 2 for the service's message in errorText then the ranking, 0 for no answer.
     */
    static final synchronized void submit(String name, int score) {
        new Thread(new ScoreSubmitter(++request, name, score)).start();
    }

    static final synchronized void stop() {
        request++;
    }

    public final void run() {
        int result = 0;
        try {
            String[] lines = split(new String(ask("score", new StringBuffer().append(name).append('\n').append(score).toString().getBytes("UTF-8")), "UTF-8"), '\n');
            errorText = lines[0];
            rankOffset = Integer.parseInt(lines[1]);
            rankTable = new String[lines.length - 2][];
            for (int i = 0; i < rankTable.length; i++) {
                rankTable[i] = split(lines[i + 2], '\t');
            }
            result = errorText.length() > 0 ? 2 : 3;
        } catch (Exception e) {
        }
        // the answer goes to screen 13, which asked for it, once it is shown
        while (id == request && GameFlow.screenState != 13) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
            }
        }
        synchronized (ScoreSubmitter.class) {
            if (id == request) {
                GameFlow.showSubmitResult(result);
            }
        }
    }

    /**
     * Fills titleText, linkText, linkUrl and logoData from the service; without an answer the
     * texts are null and the logo empty.
     */
    static final void loadInfo() {
        titleText = null;
        linkText = null;
        linkUrl = null;
        logoData = new byte[0];
        try {
            byte[] data = ask("info", null);
            String[] lines = new String[3];
            int start = 0;
            for (int i = 0; i < 3; i++) {
                int end = start;
                while (data[end] != '\n') {
                    end++;
                }
                lines[i] = new String(data, start, end - start, "UTF-8");
                start = end + 1;
            }
            byte[] logo = new byte[data.length - start];
            System.arraycopy(data, start, logo, 0, logo.length);
            titleText = lines[0];
            linkText = lines[1];
            linkUrl = lines[2];
            logoData = logo;
        } catch (Exception e) {
        }
    }

    /**
     * Asks the phone to open the info's link.
     */
    static final void performAction() {
        try {
            if (linkUrl != null) {
                App.instance.platformRequest(linkUrl);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends a text SMS; false when it could not be sent, or the phone has no SMS.
     */
    static final boolean sendSms(String number, String text) {
        try {
            MessageConnection connection = (MessageConnection) Connector.open(new StringBuffer().append("sms://").append(number).toString());
            try {
                TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                message.setPayloadText(text);
                connection.send(message);
            } finally {
                connection.close();
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * The service's answer to path, with body POSTed when there is one.
     */
    static final byte[] ask(String path, byte[] body) throws Exception {
        HttpConnection connection = (HttpConnection) Connector.open(new StringBuffer().append(App.instance.getAppProperty("Score-URL")).append(path).toString());
        try {
            if (body != null) {
                connection.setRequestMethod(HttpConnection.POST);
                OutputStream os = connection.openOutputStream();
                os.write(body);
                os.close();
            }
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new Exception();
            }
            return StringResources.readAll(connection.openInputStream());
        } finally {
            connection.close();
        }
    }

    /**
     * The parts of text between separators; a separator at the end starts no part.
     */
    static final String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(separator, start);
            if (end < 0) {
                end = text.length();
            }
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
