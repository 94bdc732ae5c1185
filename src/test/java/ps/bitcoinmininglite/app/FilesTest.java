/*
 * Checks how the settings, notice and quest files load from the app's files dir. The holders
 * return null until a file is accepted, and files written by hand are still rejected until a
 * download replaces them. A failed download keeps the previous file, and the quest list follows
 * the device language. Each test starts from reset static holders.
 */
package ps.bitcoinmininglite.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules for the files that SplashScreen downloads. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(context.getFilesDir(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void settingsAndInfoLoadOnlyFromACompleteFileAndAreRetriedOnTheNextCall() throws Exception {
        assertNull(ps.bitcoinmininglite.app.Config.getInstance(context));
        assertNull(CheckInfo.getInstance(context));
        assertTrue(new MyJsonObject().load(context).isEmpty());
        // These hand-written files contain the expected keys, yet both holders still return null
        // below, so having the fields present is not enough.
        write("test.json", "{\"adMobAppId\":\"a\",\"adMobBanner\":\"b\",\"adMobFullScreenBlock\":\"c\",\"baseDellayMillis\":10,\"baseUnnactivity\":2}");
        write("info.json", "{\"text\":\"t\",\"button\":\"b\"}");
        assertNull(ps.bitcoinmininglite.app.Config.getInstance(context));
        assertNull(CheckInfo.getInstance(context));

        Host.download();
        // The value 3 and the button text "Continue" come from the downloaded files, not from the
        // ones written above.
        assertEquals(3, ps.bitcoinmininglite.app.Config.getInstance(context).getTimePerFullScreenBlock());
        assertEquals("Continue", CheckInfo.getInstance(context).getButton());
        assertTrue(CheckInfo.getInstance(context).isActive());
    }

    @Test
    public void aFailedDownloadKeepsTheOldFile() throws Exception {
        write("info.json", "old");
        // downloadFile reports false for this URL, and the file must keep its earlier contents.
        assertFalse(new Parcer().downloadFile("https://app-server.example/info/en.json", context, "info.json"));
        assertEquals("old", new String(Files.readAllBytes(new File(context.getFilesDir(), "info.json").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    @Config(qualifiers = "ru")
    public void aRussianDeviceGetsTheRussianQuests() {
        // With the ru qualifier only one quest is listed, and its title is in Russian.
        Host.download();
        assertEquals(1, ArrayA.getInstance(context).getBonusElements().size());
        assertEquals("Посетите нашу страницу", ArrayA.getInstance(context).getBonusElements().get(0).title);
    }
}
