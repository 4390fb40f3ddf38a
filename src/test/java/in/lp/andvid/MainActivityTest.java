/*
 * Robolectric tests of MainActivity. Each test writes .mpx files through MpxFile into an IPLAY
 * folder on shadowed external storage, starts the activity, and reads the screen through the
 * ViewFlipper's displayed child and the labels the list adapter builds. The activity's results
 * come from background work, so the tests poll with waitFor(), which also runs the main looper.
 * The registration tests use RegistrationSites on port 80, so the form posts need the sites' host
 * names to resolve to the loopback address.
 */
package in.lp.andvid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.RegistrationSites;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Child indexes of the R.id.vf ViewFlipper, as the tests expect them: file list, message, key
     * entry.
     */
    private static final int FILEBROWSER = 1, MESSAGE = 3, KEYREQUIRED = 4;
    private File storage, iplay;

    @Before
    public void mountStorage() {
        // External storage has to read as mounted before each activity is built, or the IPLAY
        // folder can't be scanned.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Environment.getExternalStorageDirectory();
        iplay = new File(storage, "IPLAY");
    }

    @Test
    public void listsThisClientsVideosByFolderAcrossRecreation() throws Exception {
        MpxFile.write(new File(iplay, "intro.mpx"), "A1234", "catalka", "Intro", new byte[16]);
        MpxFile.write(new File(iplay, "Lessons/one.mpx"), "A1234", "catalka", "Lesson One", new byte[16]);
        // The upper-case .MPX extension is still expected to be listed, while the other client's
        // file and the .mp4 file below are expected to be left out.
        MpxFile.write(new File(iplay, "Lessons/two.MPX"), "A1234", "catalka", "Lesson Two", new byte[16]);
        MpxFile.write(new File(iplay, "Lessons/other.mpx"), "A1234", "otherclnt", "Other Client", new byte[16]);
        MpxFile.write(new File(iplay, "Lessons/three.mp4"), "A1234", "catalka", "Wrong Extension", new byte[16]);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Only children are sorted in shownFolders(), so this group order, Lessons before IPLAY,
        // is itself part of what is checked.
        List<String> expected = List.of("Lessons: [Lesson One, Lesson Two]", "IPLAY: [Intro]");
        assertEquals(expected, shownFolders(c.get()));

        // With the Lessons files deleted, recreation must still show both of them, so the list has
        // to come through the activity's recreation and not from a new scan.
        for (File f : new File(iplay, "Lessons").listFiles()) f.delete();
        c.recreate();
        assertEquals(expected, shownFolders(c.get()));
    }

    @Test
    public void withNoVideoTellsWhereToPutThem() {
        new File(storage, "Movies").mkdirs();
        new File(storage, "Music").mkdirs();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> displayed(a) == MESSAGE);
        String message = text(a, R.id.txtMessage);
        assertTrue(message, message.startsWith("No video files found. To make your videos discoverable"));
        assertTrue(message, message.contains("look for a folder called 'IPLAY'"));
        // Every folder at the storage root is expected in the message, each followed by "; ".
        assertTrue(message, message.contains("Movies; ") && message.contains("Music; "));
        // The activity is expected to create IPLAY when it is missing.
        assertTrue(iplay.isDirectory());
    }

    @Test
    public void pickingAVideoWithoutKeyAsksForOne() throws Exception {
        MainActivity a = startWithOneVideo();
        clickFirstVideo(a);
        assertEquals(KEYREQUIRED, displayed(a));
        String tokenAndProduct = text(a, R.id.lblKeyIns2);
        assertTrue(tokenAndProduct, tokenAndProduct.matches("Token Key: \\d{8,9}\nProduct ID: A1234"));
        assertTrue(text(a, R.id.lblKeyIns1).startsWith("Send your Product ID and Token Key to admin@store.example."));
        // Without a key, no player activity may be started.
        assertNull(shadowOf(a).getNextStartedActivity());

        a.findViewById(R.id.lnkBackToVideos).performClick();
        clickFirstVideo(a);
        // The token shown must stay the same when the same video is picked again.
        assertEquals(tokenAndProduct, text(a, R.id.lblKeyIns2));
    }

    @Test
    public void enteringAKeyNeedsTheRightOne() throws Exception {
        MainActivity a = startWithOneVideo();
        clickFirstVideo(a);
        a.findViewById(R.id.btnEnterKey).performClick();
        assertEquals("Key is required", ShadowToast.getTextOfLatestToast());

        ((TextView) a.findViewById(R.id.txtKey)).setText("abcdefgh");
        a.findViewById(R.id.btnEnterKey).performClick();
        assertEquals("Invalid Key", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // A rejected key must leave the stored package key at "0".
        assertEquals("0", new CProfileManager(a).ReadPackageKey("A1234"));
    }

    @Test
    public void linksGoBackToTheVideosOrClose() throws Exception {
        MainActivity a = startWithOneVideo();
        clickFirstVideo(a);
        a.findViewById(R.id.lnkBackToVideos).performClick();
        assertEquals(FILEBROWSER, displayed(a));

        // The registration view is reached by a direct call, since no click path to it is used
        // here.
        a.m_cvf.ShowRegistration();
        a.findViewById(R.id.lnkBackToVideos2).performClick();
        assertEquals(FILEBROWSER, displayed(a));

        a.findViewById(R.id.lnkClose).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void registersThroughBothSites() throws Exception {
        MainActivity a = startWithOneVideo();
        clickFirstVideo(a);
        RegistrationSites sites = new RegistrationSites(80);
        try {
            ((TextView) a.findViewById(R.id.txthdgEMail)).setText("viewer@mail.example");
            a.findViewById(R.id.btnRegister).performClick();
            // With the phone empty, the form must not be sent and the key view must stay shown.
            assertEquals("Both EMail and Phone are required", ShadowToast.getTextOfLatestToast());
            assertEquals(KEYREQUIRED, displayed(a));

            ((TextView) a.findViewById(R.id.txthdgphon)).setText("+11-555");
            a.findViewById(R.id.btnRegister).performClick();
            assertEquals("Registering, Please wait ...", text(a, R.id.txtStatus));
            waitFor(() -> displayed(a) == MESSAGE);
            assertTrue(text(a, R.id.txtMessage).startsWith("Registration done"));
        } finally {
            sites.stop();
        }
        // Two forms are expected: first the verification post carrying uid catalka, then the
        // registration itself.
        assertEquals(2, sites.received.size());
        assertEquals("catalka", sites.received.get(0).get("uid"));
        Map<String, String> registration = sites.registrations.get(0);
        // The e-mail is expected to be sent and stored with an "@_" prefix.
        assertEquals("@_viewer@mail.example", registration.get("email"));
        assertEquals("+11-555", registration.get("phone"));
        assertEquals("None", registration.get("paymentparticulars"));
        assertEquals("A1234", registration.get("packagecode"));
        assertEquals(new CProfileManager(a).ReadUniqueDeviceID(), registration.get("pccode"));
        assertEquals("@_viewer@mail.example", new CProfileManager(a).ReadUserID());
    }

    @Test
    public void registeringWithNoServerTellsTheRequestFailed() throws Exception {
        MainActivity a = startWithOneVideo();
        clickFirstVideo(a);
        ((TextView) a.findViewById(R.id.txthdgEMail)).setText("viewer@mail.example");
        ((TextView) a.findViewById(R.id.txthdgphon)).setText("+11-555");
        a.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> displayed(a) == MESSAGE);
        assertEquals("Request failed. Is Internet connected?", text(a, R.id.txtMessage));
        // After a failed request the user id must still be "HOVENNOX".
        assertEquals("HOVENNOX", new CProfileManager(a).ReadUserID());
    }

    private MainActivity startWithOneVideo() throws Exception {
        MpxFile.write(new File(iplay, "intro.mpx"), "A1234", "catalka", "Intro", new byte[16]);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Called only so that the method returns after the list has loaded.
        shownFolders(a);
        return a;
    }

    /** Clicks the first video of the first folder, as a tap on the list's child row does. */
    private static void clickFirstVideo(MainActivity a) {
        ExpandableListView elv = a.findViewById(R.id.elvFiles);
        elv.expandGroup(0);
        // The looper has to run after expanding the group so the children get flat list positions.
        shadowOf(Looper.getMainLooper()).idle();
        int position = elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        View row = elv.getAdapter().getView(position, null, elv);
        assertFalse(elv.performItemClick(row, position, elv.getItemIdAtPosition(position)));
    }

    /** Each group's name and its children's names, as the list's adapter shows them. */
    private static List<String> shownFolders(MainActivity a) {
        ExpandableListView elv = a.findViewById(R.id.elvFiles);
        // The adapter is set only when the background scan finishes, so null here means still
        // loading.
        waitFor(() -> elv.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = elv.getExpandableListAdapter();
        List<String> folders = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < adapter.getChildrenCount(g); i++)
                names.add(label(adapter.getChildView(g, i, false, null, elv)));
            // Child order depends on the file listing, so names are sorted before the comparison.
            Collections.sort(names);
            folders.add(label(adapter.getGroupView(g, false, null, elv)) + ": " + names);
        }
        return folders;
    }

    private static String label(View row) {
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int displayed(MainActivity a) {
        return ((ViewFlipper) a.findViewById(R.id.vf)).getDisplayedChild();
    }

    /** Lets the activity's background work finish and its results reach the main thread. */
    static void waitFor(BooleanSupplier done) {
        // Up to 1000 tries 10 ms apart, about 10 seconds, before it fails with "timed out".
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Runs what the background work posted to the main thread, so done() can see its
            // results.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
