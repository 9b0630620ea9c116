/*
 * Stand-in for the game's online score service, for trying the game on this machine. It keeps,
 * for as long as it runs, the best score of each name it is sent, answers the ranking around the
 * sender (with a message when the score is not the sender's best), and serves the info block:
 * a title, a link text about the table, the link to the whole table and a plain logo PNG.
 * Run: java -cp target/game-1.0.0-stubs.jar ScoreService [port], 8765 by default.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreService {

    // names and their best scores, best first; an earlier score stays above an equal later one
    private final List<String> names = new ArrayList<String>();
    private final List<Integer> scores = new ArrayList<Integer>();
    private final byte[] logo;
    private final HttpServer server;

    public ScoreService(int port) throws IOException {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, 0x808080);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        logo = png.toByteArray();

        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/score", exchange -> {
            try {
                String[] lines = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8).split("\n");
                answer(exchange, submit(lines[0], Integer.parseInt(lines[1].trim())).getBytes(StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                exchange.sendResponseHeaders(400, -1);
                exchange.close();
            }
        });
        server.createContext("/info", exchange -> answer(exchange, info()));
        server.createContext("/table", exchange -> answer(exchange, rows(0, names.size()).getBytes(StandardCharsets.UTF_8)));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Keeps the score if it is the name's best, then answers the message, the sender's row and up
     * to ten rows around the sender.
     */
    synchronized String submit(String name, int score) {
        String message = "";
        int at = names.indexOf(name);
        if (at >= 0 && scores.get(at) >= score) {
            message = "Your best score stays " + scores.get(at) + ".";
        } else {
            if (at >= 0) {
                names.remove(at);
                scores.remove(at);
            }
            at = 0;
            while (at < scores.size() && scores.get(at) >= score) {
                at++;
            }
            names.add(at, name);
            scores.add(at, score);
        }
        int start = Math.max(0, Math.min(at - 4, names.size() - 10));
        return message + "\n" + (at - start) + "\n" + rows(start, Math.min(names.size(), start + 10));
    }

    synchronized String rows(int from, int to) {
        StringBuilder text = new StringBuilder();
        for (int i = from; i < to; i++) {
            text.append(i + 1).append('\t').append(names.get(i)).append('\t').append(scores.get(i)).append('\n');
        }
        return text.toString();
    }

    synchronized byte[] info() throws IOException {
        String best = names.isEmpty() ? "No scores yet." : "Best: " + names.get(0) + " with " + scores.get(0) + ".";
        String address = "http://localhost:" + server.getAddress().getPort() + "/table";
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        block.write(("Online table\nPlayers ranked: " + names.size() + ". " + best + "\n" + address + "\n").getBytes(StandardCharsets.UTF_8));
        block.write(logo);
        return block.toByteArray();
    }

    static void answer(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new ScoreService(port);
        System.out.println("Score service stand-in on http://localhost:" + port + "/");
    }
}
