/*
 * Runs the game twice with file-backed record stores in a fresh temporary home. The first start
 * shows no high score; record 1 is then overwritten and the app exited, and the second start must
 * show the stored 245.
 */
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {

    @Test
    public void theTitleMenuShowsTheHighScoreThatTheSettingsStoreHolds() throws Exception {
        // record stores kept in files under user.home, as in the window
        System.setProperty("user.home", Files.createTempDirectory("bowling-home").toString());
        BowlingGame game = GameDriver.start("file");
        assertEquals(0, game.highScore);
        GameDriver.waitUntil("the background music", () -> Main.instance.canvas.bgmPlayer != null);

        RecordStore store = RecordStore.openRecordStore("bowling3D", false);
        store.setRecord(1, new byte[] {0, 0, 0, (byte) 245}, 0, 4);
        store.closeRecordStore();
        Main.exitApp();

        game = GameDriver.start("file");
        assertEquals(245, game.highScore);
    }
}
