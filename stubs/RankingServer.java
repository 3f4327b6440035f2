// Stand-in for the game's online ranking server, which is not part of this project: it keeps a
// ten-slot table in memory and answers ScoreUploader's POST /WebServlet on 127.0.0.1.
// Start: java -cp target/classes RankingServer [port], port 8010 by default.
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class RankingServer implements HttpHandler {

    private String[] names = new String[10];

    private int[] scores = new int[10];

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8010;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/WebServlet", new RankingServer());
        server.start();
        System.out.println("RankingServer on 127.0.0.1:" + port);
    }

    /**
     * Byte 1, a short score and a UTF name submit a score; byte 0 only reads. The reply is a short
     * length, then a short count and count pairs of UTF name and short score.
     */
    public synchronized void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        DataInputStream in = new DataInputStream(exchange.getRequestBody());
        if (in.readByte() == 1) {
            int score = in.readShort();
            insert(in.readUTF(), score);
        }
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(table);
        out.writeShort(names.length);
        for (int i = 0; i < names.length; i++) {
            out.writeUTF(names[i] != null ? names[i] : "No Record");
            out.writeShort(names[i] != null ? scores[i] : 0);
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        out = new DataOutputStream(reply);
        out.writeShort(table.size());
        table.writeTo(out);
        exchange.sendResponseHeaders(200, reply.size());
        OutputStream body = exchange.getResponseBody();
        reply.writeTo(body);
        body.close();
    }

    /** As ScoreStore.insert: before the first empty or strictly lower slot; the last drops off. */
    private void insert(String name, int score) {
        for (int i = 0; i < names.length; i++) {
            if (names[i] == null || score > scores[i]) {
                System.arraycopy(names, i, names, i + 1, names.length - (i + 1));
                System.arraycopy(scores, i, scores, i + 1, scores.length - (i + 1));
                names[i] = name;
                scores[i] = score;
                return;
            }
        }
    }
}
