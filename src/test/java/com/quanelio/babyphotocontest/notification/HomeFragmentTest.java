/*
 * Robolectric tests that drive the main activity's home grid and share button, each on a fresh
 * MainActivity built after StandIn.server(). Each test taps a tile, answers the storage or camera
 * permission request, and feeds results back to the activity by hand. The picker, crop and camera
 * results are fed in, and the test checks which editing screen starts, with which extras and
 * image. pickAndCrop runs the whole picker-then-crop round trip. Test pictures are black JPEGs of
 * a chosen size written with ImageIO, so that sizes can be checked after cropping or rotating.
 */
package com.quanelio.babyphotocontest.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.widget.GridView;

import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.StandIn;
import com.quanelio.babyphotocontest.activity.ImageFilterActivity;
import com.quanelio.babyphotocontest.activity.ImageFrameActivity;
import com.quanelio.babyphotocontest.activity.MainActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Kept in this order because the activity must request READ then WRITE, and the tests compare
     * the requested array as a list.
     */
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Robolectric's application, whose shadow grants permissions and whose cache dir holds the
     * picked pictures.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void setUp() {
        StandIn.server();
        // setup() runs create, start and resume, so the grid has laid-out children before a test
        // taps it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The tile number is used as child index, position and id alike, so it only works for a tile
     * whose child view is laid out.
     */
    private void tap(int tile) {
        GridView grid = activity.findViewById(R.id.home_grid_view);
        grid.performItemClick(grid.getChildAt(tile), tile, tile);
    }

    private static File picture(File file, int width, int height) throws Exception {
        // Parent folders are created because the camera test writes under a subfolder of external
        // storage that may not exist yet.
        file.getParentFile().mkdirs();
        // An RGB type without alpha is used because ImageIO's JPEG writer accepts it.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Answers the picker with picture and the crop screen with its own result; returns what opens next. */
    private Intent pickAndCrop(File picture) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The started intent wraps the real pick request in EXTRA_INTENT, so the action is checked
        // on the inner intent.
        Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The real crop screen is created on the crop intent, and its result code and intent are
        // read from its shadow and handed back unchanged.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        // startActivityForResult also queued the picker and crop intents as started activities,
        // and clearing them makes the next line return only what the crop result starts, or null
        // when nothing starts.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void filtersTileAsksForStorageThenOpensTheFilterScreenWithTheCrop() throws Exception {
        // Tile 2 is the filters tile, and without granted storage it asks for permission before
        // opening anything.
        tap(2);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(READ, WRITE), Arrays.asList(asked.requestedPermissions));
        shadowOf(app).grantPermissions(READ, WRITE);
        // 0 is PERMISSION_GRANTED for both entries, matching the grant just made.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});

        Intent edit = pickAndCrop(picture(new File(app.getCacheDir(), "picked.jpg"), 40, 30));
        assertEquals(ImageFilterActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("from_filters", false));
        // Here image_path holds a URI string, so it is parsed and its path read, unlike the camera
        // test where it is a plain file path.
        BufferedImage cropped = ImageIO.read(new File(Uri.parse(edit.getStringExtra("image_path")).getPath()));
        assertEquals(30, cropped.getWidth());
        assertEquals(30, cropped.getHeight());
    }

    @Test
    public void aDeniedShareRequestJustEnds() {
        activity.findViewById(R.id.share_image_button).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(READ, WRITE), Arrays.asList(asked.requestedPermissions));
        // -1 is PERMISSION_DENIED for WRITE, so the request ends with no dialog shown.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, -1});

        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void framesTileOpensTheFrameScreenWithTheCrop() throws Exception {
        // Permissions are granted before the tap, so tile 3 goes straight to the picker without a
        // request.
        shadowOf(app).grantPermissions(READ, WRITE);
        tap(3);
        Intent edit = pickAndCrop(picture(new File(app.getCacheDir(), "picked.jpg"), 40, 30));
        assertEquals(ImageFrameActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("from_frames", false));
        assertTrue(new File(Uri.parse(edit.getStringExtra("image_path")).getPath()).isFile());
    }

    @Test
    public void cropErrorShowsItsToast() throws Exception {
        shadowOf(app).grantPermissions(READ, WRITE);
        tap(3);
        // The picked picture is gone before the crop screen reads it
        assertNull(pickAndCrop(new File(app.getCacheDir(), "deleted.jpg")));
        // pickAndCrop returned null because nothing was started, and the only outcome is the
        // toast.
        assertEquals("There was an error while cropping the image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraTileTurnsTheCaptureUprightAndOpensTheFilterScreen() throws Exception {
        // Granting all three permissions up front lets tile 4 start the capture directly.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, READ, WRITE);
        tap(4);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content URI from the app's own provider, and its last path segment names
        // the file the camera must write.
        assertEquals("com.quanelio.babyphotocontest.provider", output.getAuthority());

        // The camera app writes a landscape JPEG taken with the phone turned (EXIF orientation 6)
        File photo = picture(new File(Environment.getExternalStorageDirectory(),
                "Baby Photo Contest/" + output.getLastPathSegment()), 40, 20);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        // With orientation 6, the 40 by 20 capture is expected back as 20 by 40, width and height
        // swapped.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        // The data is null, as camera apps given EXTRA_OUTPUT return, so the activity must rely on
        // the file it asked for.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageFilterActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("from_camera", false));
        assertEquals(photo.getAbsolutePath(), edit.getStringExtra("image_path"));
        BufferedImage upright = ImageIO.read(photo);
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
    }
}
