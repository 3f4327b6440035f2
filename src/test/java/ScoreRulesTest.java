/*
 * Checks the local ten-slot high-score table: highest first, a tie placed below the score it
 * equals, the lowest dropped when the table is full, and the table reloaded by a new ScoreStore.
 * It also feeds tables built by ranking to the uploader's parseResponse, which fills slots from
 * the top and ignores pairs beyond ten.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScoreRulesTest {

    static BowlingGame game;

    @BeforeClass
    public static void start() {
        game = GameDriver.start("memory");
    }

    private static String table(ScoreStore store) {
        // Writes each slot as name then score, such as A90, or - for an empty slot, separated by
        // spaces.
        StringBuffer text = new StringBuffer();
        ScoreStore.Entry[] entries = store.getEntries();
        for (int i = 0; i < entries.length; i++) {
            text.append(entries[i] == null ? "-" : entries[i].getName() + entries[i].getScore()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void theLocalTableKeepsTenScoresHighestFirstAndSurvivesAReload() {
        ScoreStore store = new ScoreStore();
        store.insert("C", 70);
        store.insert("A", 90);
        store.insert("B", 80);
        store.insert("D", 85);
        assertEquals("A90 D85 B80 C70 - - - - - -", table(store));
        // a tie goes below the score it equals
        store.insert("T", 80);
        // Scores 59 down to 55 fill the table to ten.
        for (int i = 1; i <= 5; i++) {
            store.insert("F", 60 - i);
        }
        assertEquals("A90 D85 B80 T80 C70 F59 F58 F57 F56 F55", table(store));
        // The lowest score is now 55, so 55 would only tie it and gets no slot, while 56 beats it.
        assertFalse(store.hasSlotFor(55));
        assertTrue(store.hasSlotFor(56));
        // N56 goes below the F56 already there and pushes F55 out.
        store.insert("N", 56);
        assertEquals("A90 D85 B80 T80 C70 F59 F58 F57 F56 N56", table(store));
        assertEquals(table(store), table(new ScoreStore()));
    }

    /**
     * Builds the table the server sends, without its length prefix: a short count, then count
     * pairs of UTF name P<i> and short score 100 - i.
     */
    static byte[] ranking(int count) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(count);
        for (int i = 0; i < count; i++) {
            out.writeUTF("P" + i);
            out.writeShort(100 - i);
        }
        return bytes.toByteArray();
    }

    @Test
    public void aRankingFillsTheTableFromTheTopAndPairsPastItAreIgnored() throws IOException {
        ScoreStore.Entry[] entries = game.scoreTable.getEntries();
        Arrays.fill(entries, null);
        // OLD in slot 5 shows that slots beyond the three pairs received keep their contents.
        entries[5] = new ScoreStore.Entry("OLD", 5);
        game.scoreUploader.parseResponse(ranking(3));
        assertEquals("P0100 P199 P298 - - OLD5 - - - -", table(game.scoreTable));
        // Of twelve pairs, only the first ten, down to P9 with 91, land in the table.
        game.scoreUploader.parseResponse(ranking(12));
        assertEquals("P0100 P199 P298 P397 P496 P595 P694 P793 P892 P991", table(game.scoreTable));
    }
}
