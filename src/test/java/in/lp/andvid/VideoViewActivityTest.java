/*
 * Robolectric tests of VideoViewActivity. The activity serves an .mpx file, decrypted, over a
 * local HTTP server and points its VideoView at that URL. Before each test a random 150 KiB video
 * is written as clip.mpx and read into a CVideoFile that the play intent carries. The tests then
 * fetch the URL directly to check the bytes and the range handling, check recreation, port
 * exhaustion and the menu.
 */
package in.lp.andvid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import in.gartatix.vidlist.CVideoFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {
    /**
     * 150 KiB is more than the 100 KiB that MpxFile XORs, so both the decrypted part and the plain
     * part are checked.
     */
    private final byte[] video = new byte[150 * 1024];
    private final CVideoFile clip = new CVideoFile();
    private ActivityController<VideoViewActivity> player;

    @Before
    public void startPlayer() throws Exception {
        // A fixed seed gives the same video bytes on every run.
        new Random(7).nextBytes(video);
        File f = MpxFile.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mpx"),
                "A1234", "catalka", "Clip", video);
        MainActivity.HOVENCLIENTID = "catalka"; // set by MainActivity, which starts the player
        assertTrue(clip.ReadData(f));
        // Built only after HOVENCLIENTID is set and the file is read, because the player is
        // started from these.
        player = Robolectric.buildActivity(VideoViewActivity.class, playIntent()).setup();
    }

    private Intent playIntent() {
        return new Intent("in.lp.andvid.videoviewactivity").putExtra(MainActivity.VIDEOFILEEXTRA, clip);
    }

    @Test
    public void servesTheDecryptedVideoToTheVideoView() throws Exception {
        String url = shadowOf(player.get().vvMain).getVideoURIString();
        // The server listens on a five-digit localhost port, and x selects the file.
        assertTrue(url, url.matches("http://localhost:\\d{5}\\?x=\\d+"));

        HttpURLConnection whole = open(url, null);
        assertEquals(200, whole.getResponseCode());
        assertArrayEquals(video, readAll(whole));

        // The range 102000 to 103999 crosses the XOR boundary at 102400, so both sides of it are
        // checked in one response.
        HttpURLConnection part = open(url, "bytes=102000-103999");
        assertEquals(206, part.getResponseCode());
        assertEquals("bytes 102000-103999/" + video.length, part.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(video, 102000, 104000), readAll(part));

        // A start equal to the video length is past the last byte and must give 416.
        assertEquals(416, open(url, "bytes=" + video.length + "-").getResponseCode());
        // Any other x value must give 404.
        assertEquals(404, open(url.replaceFirst("x=\\d+", "x=1" + url.hashCode()), null).getResponseCode());
        player.pause().stop();
        // After the player stops, its URL must give 404 and not the video.
        assertEquals(404, open(url, null).getResponseCode());
    }

    @Test
    public void keepsPositionAndPlayStateAcrossRecreation() {
        VideoView vv = player.get().vvMain;
        assertTrue(vv.isPlaying());
        vv.seekTo(4000);
        vv.pause();
        // The video must stay paused and at 4000 ms through both the stop and the recreation that
        // follows.
        player.pause().stop().start().resume();
        player.recreate();
        VideoView recreated = player.get().vvMain;
        assertNotEquals(vv, recreated);
        assertEquals(4000, recreated.getCurrentPosition());
        assertFalse(recreated.isPlaying());
        recreated.start();
        player.recreate();
        assertTrue(player.get().vvMain.isPlaying());
    }

    @Test
    public void closesWithAMessageWhenNoPortIsFree() throws IOException {
        List<ServerSocket> taken = new ArrayList<>();
        try {
            // Takes every port from 50000 to 65000 that is free, so the player has none left to
            // bind. Ports already in use are skipped.
            for (int port = 50000; port <= 65000; port++)
                try { taken.add(new ServerSocket(port)); } catch (IOException inUse) { }
            VideoViewActivity a = Robolectric.buildActivity(VideoViewActivity.class, playIntent()).create().get();
            assertTrue(a.isFinishing());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not start the player"));
        } finally {
            // Every socket is closed even when an assertion fails, so later tests can get ports
            // again.
            for (ServerSocket s : taken) s.close();
        }
    }

    @Test
    public void menuTogglesFullScreenTellsAboutAndGoesBack() {
        VideoViewActivity a = player.get();
        RelativeLayout.LayoutParams normal = (RelativeLayout.LayoutParams) a.vvMain.getLayoutParams();
        shadowOf(a).clickMenuItem(R.id.menu_togglefullscreen);
        RelativeLayout.LayoutParams full = (RelativeLayout.LayoutParams) a.vvMain.getLayoutParams();
        assertNotEquals(normal, full);
        // Full screen is expected to pin the video view to the parent's top edge, and a second
        // toggle to restore the original layout params.
        assertTrue(full.getRules()[RelativeLayout.ALIGN_PARENT_TOP] != 0);
        shadowOf(a).clickMenuItem(R.id.menu_togglefullscreen);
        assertEquals(normal, a.vvMain.getLayoutParams());

        shadowOf(a).clickMenuItem(R.id.menu_about);
        assertEquals("Visit www.vendor.example", ShadowToast.getTextOfLatestToast());
        shadowOf(a).clickMenuItem(R.id.menu_back);
        assertTrue(a.isFinishing());
    }

    private static HttpURLConnection open(String url, String range) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) c.setRequestProperty("Range", range);
        return c;
    }

    private static byte[] readAll(HttpURLConnection c) throws IOException {
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
