/*
 * Exercises the filter and frame editing screens and the upload viewer they lead to, each built by
 * Robolectric from the intent extras the home screen sends. Each test gets a fresh server from
 * StandIn.server() and an Edited Pictures folder under external storage, and saved pictures are
 * found there by name prefix. cropped() writes a PNG to the cache folder, and fromHome() wraps it
 * into a screen intent. strip() waits for a RecyclerView to fill, and tapFrame() picks the first
 * frame. Server fields such as framesDown, storageRefusing and refusedBucket are switched mid-test
 * to steer the service replies.
 */
package com.quanelio.babyphotocontest.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.StandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EditingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Folder the save buttons write into; tests read its listing by prefix, and one test deletes
     * it so that saving fails.
     */
    private final File edited = new File(Environment.getExternalStorageDirectory(), "Baby Photo Contest/Edited Pictures");
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        // Recreated before each test so saves have a folder to land in, since the failing-save
        // test deletes it on purpose.
        edited.mkdirs();
    }

    /** A picture in the cache folder, as the cropper returns it. */
    private String cropped() throws Exception {
        File file = new File(context.getCacheDir(), "cropped.png");
        // A 200x160 bitmap filled with one opaque colour and written as lossless PNG gives the
        // screens a real file to decode. The returned string is a file URI, the form the
        // image_path extra carries.
        Bitmap bitmap = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    /** The intent HomeFragment sends for the filter (from_filters) or frame (from_frames) screen. */
    private Intent fromHome(Class<? extends Activity> screen, String flag) throws Exception {
        // The empty contest_id matches the home path; the upload path further down passes a real
        // id together with from_upload instead.
        return new Intent(context, screen).putExtra("image_path", cropped()).putExtra("image_name", "image")
                .putExtra("contest_id", "").putExtra(flag, true);
    }

    private static RecyclerView strip(Activity activity, int id) {
        final RecyclerView strip = activity.findViewById(id);
        // Waits for both an adapter and at least one laid-out child, because the strips fill after
        // the screen loads its items, and getChildAt before that would return null.
        StandIn.waitUntil(() -> strip.getAdapter() != null && strip.getChildCount() > 0);
        return strip;
    }

    private static void tapFrame(Activity activity, final ImageView overlay) {
        RecyclerView frames = strip(activity, R.id.image_frame_view);
        // The server offers three frames. The first child is tapped, and the wait holds until the
        // overlay ImageView has a drawable, that is, until the frame image has arrived.
        assertEquals(3, frames.getAdapter().getItemCount());
        frames.getChildAt(0).findViewById(R.id.frame_tab).performClick();
        StandIn.waitUntil(() -> overlay.getDrawable() != null);
    }

    private String[] saved(String prefix) {
        // Matches the prefix and the .jpg suffix; list() returns null if the folder is missing, a
        // state only the failing-save test creates, and that test does not call this helper.
        return edited.list((dir, name) -> name.startsWith(prefix) && name.endsWith(".jpg"));
    }

    @Test
    public void filterScreenShowsTheFiltersAppliesOneAndSaves() throws Exception {
        ImageFilterActivity screen = Robolectric.buildActivity(ImageFilterActivity.class,
                fromHome(ImageFilterActivity.class, "from_filters")).setup().get();
        RecyclerView filters = strip(screen, R.id.image_filter_view);
        // Each row is created and bound by hand so that every filter name is read, including rows
        // the RecyclerView has not laid out.
        String[] names = new String[filters.getAdapter().getItemCount()];
        for (int i = 0; i < names.length; i++) {
            RecyclerView.ViewHolder row = filters.getAdapter().onCreateViewHolder(filters, 0);
            filters.getAdapter().onBindViewHolder(row, i);
            names[i] = ((TextView) row.itemView.findViewById(R.id.filter_name)).getText().toString();
        }
        assertArrayEquals(new String[] {"NORMAL", "AMARO", "RISE", "HUDSON", "XPROII", "SIERRA", "LOMOFI", "EARLYBIRD",
                "SUTRO", "TOASTER", "BRANNAN", "INKWELL", "WALDEN", "HEFE", "VALENCIA", "NASHVILLE", "1977", "LORDKELVIN"}, names);

        // Child 3 is the fourth filter, HUDSON in the list above, so the preview must now hold the
        // matching IFHudsonFilter.
        filters.getChildAt(3).findViewById(R.id.filter_preview).performClick();
        assertTrue(((GPUImageView) screen.findViewById(R.id.image_filter_preview)).getFilter() instanceof org.insta.IFHudsonFilter);

        screen.findViewById(R.id.save_button).performClick();
        // With image_name set to image, the saved file name begins filtered_image_; the baby.jpg
        // tests below show that the screen puts its prefix before the given name.
        assertEquals(1, saved("filtered_image_").length);
        assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void frameScreenPutsTheServiceFrameOverThePictureAndSaves() throws Exception {
        ImageFrameActivity screen = Robolectric.buildActivity(ImageFrameActivity.class,
                fromHome(ImageFrameActivity.class, "from_frames")).setup().get();
        tapFrame(screen, screen.frameOverlay);

        screen.findViewById(R.id.save_button).performClick();
        assertEquals(1, saved("framed_image_").length);
        assertTrue(screen.isFinishing());
    }

    /** Opens the filter or frame screen from home for a picture named baby.jpg and taps save. */
    private Activity saveBaby(Class<? extends Activity> screen) throws Exception {
        // The flag follows the screen class so one helper covers both screens. The image_name
        // extra set by fromHome() is replaced, since putExtra overwrites an earlier value under
        // the same key.
        String flag = screen == ImageFilterActivity.class ? "from_filters" : "from_frames";
        Activity activity = Robolectric.buildActivity(screen, fromHome(screen, flag).putExtra("image_name", "baby.jpg")).setup().get();
        activity.findViewById(R.id.save_button).performClick();
        return activity;
    }

    @Test
    public void savingAPictureOfTheSameNameAgainReplacesTheFile() throws Exception {
        for (Class<? extends Activity> screen : List.of(ImageFilterActivity.class, ImageFrameActivity.class)) {
            // The expected name is filtered_ or framed_ plus the given name, so both saves of
            // baby.jpg target the same file.
            File file = new File(edited, (screen == ImageFilterActivity.class ? "filtered_" : "framed_") + "baby.jpg");
            assertTrue(saveBaby(screen).isFinishing());
            long once = file.length();
            assertTrue(once > 0);
            assertTrue(saveBaby(screen).isFinishing());
            // Equal length after a second save of the same picture shows the existing file was
            // overwritten rather than appended to.
            assertEquals(once, file.length());
        }
    }

    @Test
    public void aSaveThatCannotBeWrittenSaysSoAndKeepsTheScreen() throws Exception {
        // The folder must be empty before delete() can remove it. Once it is gone, both screens
        // fail to write, show the error toast and stay open.
        for (File each : edited.listFiles()) {
            each.delete();
        }
        assertTrue(edited.delete());
        for (Class<? extends Activity> screen : List.of(ImageFilterActivity.class, ImageFrameActivity.class)) {
            // The toast record is reset for each screen so the assertion reads this screen's
            // message, not the previous one's.
            ShadowToast.reset();
            assertFalse(saveBaby(screen).isFinishing());
            assertEquals("There was an error while saving this picture", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void framesServiceDownShowsRefreshWhichLoadsThemOnceUp() throws Exception {
        // With framesDown set, the frames request fails and the screen shows its refresh button
        // and an error toast. Clearing the flag and tapping refresh then loads the three frames
        // and hides the button.
        server.framesDown = true;
        ImageFrameActivity screen = Robolectric.buildActivity(ImageFrameActivity.class,
                fromHome(ImageFrameActivity.class, "from_frames")).setup().get();
        final View refresh = screen.findViewById(R.id.frame_refresh_button);
        StandIn.waitUntil(() -> refresh.getVisibility() == View.VISIBLE);
        assertEquals("There was an error while fetching frames from the server", ShadowToast.getTextOfLatestToast());

        server.framesDown = false;
        refresh.performClick();
        assertEquals(3, strip(screen, R.id.image_frame_view).getAdapter().getItemCount());
        assertEquals(View.GONE, refresh.getVisibility());
    }

    /** Confirm on the filter screen (upload flow) and returns the viewer started as the app starts it. */
    private UploadImageViewerActivity viewerFromFilterScreen() throws Exception {
        // from_upload together with contest_id 3 puts the filter screen in upload mode. There the
        // frame button opens the frame strip, and confirm starts the viewer with the picture as a
        // byte array.
        Intent upload = new Intent(context, ImageFilterActivity.class).putExtra("image_path", cropped())
                .putExtra("contest_id", "3").putExtra("from_upload", true);
        ImageFilterActivity screen = Robolectric.buildActivity(ImageFilterActivity.class, upload).setup().get();
        screen.findViewById(R.id.frame_button).performClick();
        tapFrame(screen, screen.frameOverlay);
        screen.findViewById(R.id.confirm_button).performClick();

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(UploadImageViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("3", started.getStringExtra("contest_id"));
        assertTrue(started.getByteArrayExtra("image").length > 0);
        // The recorded intent is built into a real viewer so the upload runs with exactly the
        // extras the app sent.
        return Robolectric.buildActivity(UploadImageViewerActivity.class, started).setup().get();
    }

    @Test
    public void confirmedPictureIsStoredInSixCopiesAndEntersTheContest() throws Exception {
        // Signing in as user 4 lets the test find the new entry by userId among all the server's
        // pictures.
        StandIn.signIn(context, "4");
        final UploadImageViewerActivity viewer = viewerFromFilterScreen();
        viewer.findViewById(R.id.upload_button).performClick();
        StandIn.waitUntil(viewer::isFinishing);

        StandInServer.Picture entry = null;
        for (StandInServer.Picture each : server.pictures.values()) {
            if (each.userId.equals("4")) {
                entry = each;
            }
        }
        assertNotNull(entry);
        assertEquals("3", entry.contestId);
        String storage = context.getString(R.string.storage_url);
        Map<String, byte[]> uploaded = new HashMap<>();
        // url and thumbUrl each hold '+'-joined copies. Together they must give six URLs, each
        // starting with the storage_url prefix and each present in the server's objects under the
        // rest of the path.
        for (String url : (entry.url + "+" + entry.thumbUrl).split("\\+")) {
            assertTrue(url.startsWith(storage));
            uploaded.put(url, server.objects.get(url.substring(storage.length())));
            assertNotNull(url, uploaded.get(url));
        }
        // The map counts distinct URLs, so a repeated URL would bring the size below six.
        assertEquals(6, uploaded.size());

        Intent contest = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ContestActivity.class.getName(), contest.getComponent().getClassName());
        assertTrue(contest.getBooleanExtra("from_upload", false));
        assertEquals("Image uploaded", ShadowToast.getTextOfLatestToast());
    }

    /** Confirms a picture and taps upload; the error shows and no contest entry is made. */
    private void uploadFailsAndEntersNothing() throws Exception {
        ShadowToast.reset();
        // The picture count taken before the upload lets the test show that the failed upload
        // added no contest entry.
        int pictures = server.pictures.size();
        final UploadImageViewerActivity viewer = viewerFromFilterScreen();
        viewer.findViewById(R.id.upload_button).performClick();
        // The viewer finishes on failure as well, so finishing alone proves nothing; the error
        // toast and the unchanged picture count do.
        StandIn.waitUntil(viewer::isFinishing);

        assertEquals("There was an error while uploading you picture, please make sure network connectivity and updated clock time",
                ShadowToast.getTextOfLatestToast());
        assertEquals(pictures, server.pictures.size());
    }

    @Test
    public void storageRefusingShowsTheErrorAndRecordsNothing() throws Exception {
        StandIn.signIn(context, "4");
        server.storageRefusing = true;
        // While storage refuses every write, no object may be added, which is checked after the
        // failed upload.
        int objects = server.objects.size();
        uploadFailsAndEntersNothing();
        assertEquals(objects, server.objects.size());

        // One region refusing its copies while the others store theirs enters nothing either
        server.storageRefusing = false;
        // The object count is not checked on this run, because the other buckets still accept
        // their copies.
        server.refusedBucket = "sample-bucket_as";
        uploadFailsAndEntersNothing();
    }
}
