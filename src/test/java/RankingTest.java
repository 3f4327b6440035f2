/*
 * Starts the RankingServer on a free loopback port and points the game at it through the
 * ranking.server.ip and ranking.server.port properties. One game then covers five cases: a
 * qualifying score named, saved locally and uploaded; a score that reaches the status screen
 * instead; the online ranking shown from the scores menu; a connecting error when nothing listens;
 * and a reply that arrives in two parts. Tests that change the port restore it in finally, so
 * later tests reach the real server again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class RankingTest {

    static BowlingGame game;
    static String port;

    static String freePort() throws IOException {
        ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
        socket.close();
        return String.valueOf(socket.getLocalPort());
    }

    @BeforeClass
    public static void start() throws IOException {
        port = freePort();
        // main returns once the HTTP server is started, so the game started next can reach it for
        // every test in this class.
        RankingServer.main(new String[] {port});
        System.setProperty("ranking.server.ip", "127.0.0.1");
        System.setProperty("ranking.server.port", port);
        game = GameDriver.start("memory");
    }

    /**
     * Puts the name into the form's second item and sends the game the OK command, as the form's
     * own button would.
     */
    private static void enterName(Form form, String name) {
        ((TextField) form.get(1)).setString(name);
        game.commandAction(new Command("OK", Command.OK, 1), form);
    }

    /**
     * Assumes the title is on its first item: two moves right reach the scores entry, and FIRE
     * opens the submit screen.
     */
    private static void openScoresMenu() {
        GameDriver.waitForState(BowlingGame.STATE_TITLE);
        GameDriver.press(GameDriver.key(Canvas.RIGHT));
        GameDriver.press(GameDriver.key(Canvas.RIGHT));
        GameDriver.pressFire();
        GameDriver.waitForState(BowlingGame.STATE_SUBMIT);
    }

    /**
     * The first right soft key press returns to the submit screen and the second goes from there
     * to the title.
     */
    private static void backToTheTitle() {
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(BowlingGame.STATE_SUBMIT);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(BowlingGame.STATE_TITLE);
    }

    @Test
    public void aQualifyingScoreIsNamedKeptUploadedAndTheRankingShown() {
        // With the local table emptied and one entry of 250, the coming total of 7 has a slot and
        // becomes the second local score.
        Arrays.fill(game.scoreTable.getEntries(), null);
        game.scoreTable.insert("ZZZ", 250);
        // A tenth frame of 3 and 4 ends the game at 7.
        GameDriver.finishGameAndSelect(3, 4);
        Form form = GameDriver.nameForm();
        // Neither a name of spaces nor the four-letter ABCD closes the form: it is still the
        // current screen three ticks later.
        enterName(form, "  ");
        enterName(form, "ABCD");
        GameDriver.waitTicks(3);
        assertSame(form, GameDriver.current());
        // Back returns to the canvas with the game still ended, and FIRE there reopens name entry.
        game.commandAction(new Command("Back", Command.BACK, 1), form);
        GameDriver.waitUntil("the game", () -> GameDriver.current() == game);
        assertEquals(BowlingGame.STATE_GAME_END, game.gameState);

        GameDriver.pressFire();
        // The surrounding spaces are trimmed, so both the server and the local table get ABC.
        enterName(GameDriver.nameForm(), " ABC ");
        GameDriver.waitForState(BowlingGame.STATE_HIGHSCORES);
        // the server knows only the uploaded score
        assertEquals("ABC", game.scoreEntries[0].getName());
        assertEquals(7, game.scoreEntries[0].getScore());
        // The server answers empty slots with No Record.
        assertEquals("No Record", game.scoreEntries[1].getName());
        // A new ScoreStore reads the saved records, so this checks that the local table kept ZZZ
        // 250 above ABC 7.
        ScoreStore.Entry[] kept = new ScoreStore().getEntries();
        assertEquals("ZZZ", kept[0].getName());
        assertEquals("ABC", kept[1].getName());
        assertEquals(7, kept[1].getScore());
        backToTheTitle();
    }

    @Test
    public void aScoreThatDoesNotQualifyIsNotUploaded() {
        // A total of 0 ends at the status screen showing its third text rather than at name entry.
        GameDriver.finishGameAndSelect(0, 0);
        GameDriver.waitUntil("the status screen", () -> game.gameState == BowlingGame.STATE_STATUS
                && game.statusTextIndex == 2);
        assertEquals("Your scores", game.statusTexts[game.statusTextIndex]);
        backToTheTitle();
    }

    @Test
    public void theScoresMenuShowsTheOnlineRanking() {
        // With the local table cleared, all ten entries shown come from the server, whose last
        // slot is still empty here and so reads No Record.
        Arrays.fill(game.scoreTable.getEntries(), null);
        openScoresMenu();
        GameDriver.pressFire();
        GameDriver.waitForState(BowlingGame.STATE_HIGHSCORES);
        for (int i = 0; i < 10; i++) {
            assertNotNull(game.scoreEntries[i]);
        }
        assertEquals("No Record", game.scoreEntries[9].getName());
        backToTheTitle();
    }

    @Test
    public void withTheServerDownTheScoresMenuShowsAConnectingErrorAndStays() throws IOException {
        // A port just freed has no listener, so the ranking request fails to connect.
        System.setProperty("ranking.server.port", freePort());
        try {
            openScoresMenu();
            GameDriver.pressFire();
            // Status text 1 is the connecting error.
            GameDriver.waitUntil("the error", () -> game.gameState == BowlingGame.STATE_STATUS
                    && game.statusTextIndex == 1);
            assertEquals("Connecting error", game.statusTexts[game.statusTextIndex]);
            GameDriver.press(GameDriver.SOFT_RIGHT);
            GameDriver.waitForState(BowlingGame.STATE_SUBMIT);
            // past the uploader's 30 s timeout
            GameDriver.sleep(31000);
            // The failed request does not later move the game off the submit screen.
            assertEquals(BowlingGame.STATE_SUBMIT, game.gameState);
            GameDriver.press(GameDriver.SOFT_RIGHT);
            GameDriver.waitForState(BowlingGame.STATE_TITLE);
        } finally {
            System.setProperty("ranking.server.port", port);
        }
    }

    @Test
    public void aRankingThatArrivesInTwoPartsIsReadWhole() throws IOException {
        // Frames the table as the server does, behind a two-byte length: for two entries the table
        // is 14 bytes, so only the low byte is set and the reply is 16 bytes.
        byte[] table = ScoreRulesTest.ranking(2);
        byte[] reply = new byte[2 + table.length];
        reply[1] = (byte) table.length;
        System.arraycopy(table, 0, reply, 2, table.length);
        // 16 / 2 = 8 cuts the reply just after the name P0 and before its score.
        int firstPart = reply.length / 2;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Reads only the first request byte and sends status 200 with length 0, which HttpServer
        // sends chunked. The 500 ms pause between the halves makes the client receive them apart.
        server.createContext("/WebServlet", exchange -> {
            exchange.getRequestBody().read();
            exchange.sendResponseHeaders(200, 0);
            OutputStream body = exchange.getResponseBody();
            body.write(reply, 0, firstPart);
            body.flush();
            GameDriver.sleep(500);
            body.write(reply, firstPart, reply.length - firstPart);
            body.close();
        });
        server.start();
        System.setProperty("ranking.server.port", String.valueOf(server.getAddress().getPort()));
        try {
            Arrays.fill(game.scoreTable.getEntries(), null);
            openScoresMenu();
            GameDriver.pressFire();
            GameDriver.waitForState(BowlingGame.STATE_HIGHSCORES);
            // Entry 1 is P1 with 100 - 1 = 99, which only the second part carries.
            assertEquals("P1", game.scoreEntries[1].getName());
            assertEquals(99, game.scoreEntries[1].getScore());
            backToTheTitle();
        } finally {
            server.stop(0);
            System.setProperty("ranking.server.port", port);
        }
    }
}
