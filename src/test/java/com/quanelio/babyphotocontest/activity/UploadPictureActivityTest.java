/*
 * Robolectric tests drive the upload screen through its contest lookup, the storage permission
 * request, the image picker, the crop step and the hand-off to the filter screen. Each test signs
 * a seed user in through open(), which builds the activity with setup() and blocks until the wait
 * bar is gone, so every assertion runs after the contest reply has been handled. Tests that need a
 * different reply change the server held in the field before calling open(), either by ending the
 * contest or by making an endpoint fail. Picker and crop results are fed back with receiveResult
 * in the same order the activity launched them.
 */
package com.quanelio.babyphotocontest.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.StandIn;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UploadPictureActivityTest {
    /**
     * The two storage permissions in the order the activity is expected to request them. Tests
     * grant them on the application shadow before clicking when they want the picker to open at
     * once instead of a permission request.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.server();
    }

    /** Opens the upload screen for a seed user, as HomeFragment's Upload tile does, and waits for the contest reply. */
    private UploadPictureActivity open(String userId) {
        // Sign-in comes before the activity is built, so the user is already set when setup() runs
        // the lifecycle up to resume.
        StandIn.signIn(RuntimeEnvironment.getApplication(), userId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadPictureActivity.class)
                .putExtra("x", 600).putExtra("y", 800);
        UploadPictureActivity activity = Robolectric.buildActivity(UploadPictureActivity.class, intent).setup().get();
        // The wait bar reaching GONE marks that the contest request has answered. The
        // failing-request test also opens through here, so this holds on an error reply as well as
        // on success.
        StandIn.waitUntil(() -> activity.findViewById(R.id.response_wait_bar).getVisibility() == View.GONE);
        return activity;
    }

    /** The picker the upload button opens: a chooser for ACTION_PICK of images under request code 1. */
    private static ShadowActivity.IntentForResult assertPickerOpened(Activity activity) {
        // getNextStartedActivityForResult consumes the queued launch, so each call sees the next
        // launch in order. A second call for the same click would see a different launch or null.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser carries the real pick intent in EXTRA_INTENT, so the action and data checks
        // are made on that inner intent.
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        assertEquals(1, chooser.requestCode);
        return chooser;
    }

    @Test
    public void userNotYetEnteredPicksCropsAndOpensTheFilterScreen() throws Exception {
        // User "4" has not yet entered the current contest. Granting first makes the click open
        // the picker directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        UploadPictureActivity activity = open("4");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_upload_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_contest_text).getVisibility());

        activity.findViewById(R.id.photo_upload_button).performClick();
        ShadowActivity.IntentForResult chooser = assertPickerOpened(activity);

        // A real 40 by 20 PNG is written to the cache directory so the crop screen has an image to
        // decode. The cropped file checked below comes back 20 by 20.
        File picked = new File(activity.getCacheDir(), "picked.png");
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(picked)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is delivered against the chooser intent, so the activity sees it under
        // request code 1.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(203, crop.requestCode);

        // Only onCreate of the crop screen runs here. Whatever result code and intent it has set
        // by then are relayed to the upload activity.
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());

        Intent filter = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageFilterActivity.class.getName(), filter.getComponent().getClassName());
        // Contest "3" is the current contest in the seed data, the same one the no-contest test
        // ends.
        assertEquals("3", filter.getStringExtra("contest_id"));
        assertTrue(filter.getBooleanExtra("from_upload", false));
        // image_path holds a URI string, so it is parsed and its path is decoded as a file.
        Bitmap cropped = BitmapFactory.decodeFile(Uri.parse(filter.getStringExtra("image_path")).getPath());
        assertEquals(20, cropped.getWidth());
        assertEquals(20, cropped.getHeight());
    }

    @Test
    public void cropErrorShowsItsToast() {
        UploadPictureActivity activity = open("4");
        File notAPicture = new File(activity.getCacheDir(), "missing.jpg");
        // onActivityResult is called directly with the picker's request code 1, skipping the
        // click. The file was never written, so cropping it must fail.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAPicture)));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        shadowOf(activity).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());

        assertEquals("There was an error while cropping the image", ShadowToast.getTextOfLatestToast());
        // The crop screen stays the last one opened: no filter screen follows.
        assertEquals(CropImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userWhoHasEnteredIsToldSoAndGetsNoPicker() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // User "1" already has an entry in the current contest.
        UploadPictureActivity activity = open("1");
        activity.findViewById(R.id.photo_upload_button).performClick();

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You have already submitted a picture to this contest"));
        // Null means the click queued no launch for a result, so no picker was opened.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void noCurrentContestShowsTheNoContestText() {
        // An end date of yesterday leaves no current contest.
        server.contests.get("3").end = LocalDate.now().minusDays(1).toString();
        UploadPictureActivity activity = open("4");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_contest_text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.image_upload_layout).getVisibility());
    }

    @Test
    public void contestRequestFailingHidesTheWaitBarAndSaysSo() {
        // The failing map ties an endpoint name to an HTTP status. Here the contest lookup answers
        // 503.
        server.failing.put("getLatestContest", 503);
        UploadPictureActivity activity = open("4");

        assertEquals("There was an error while performing your request", ShadowToast.getTextOfLatestToast());
        // The upload button stays disabled when no contest reply arrived.
        assertFalse(activity.findViewById(R.id.photo_upload_button).isEnabled());
    }

    @Test
    public void missingStoragePermissionIsAskedForAndGrantingItOpensThePicker() {
        UploadPictureActivity activity = open("4");
        activity.findViewById(R.id.photo_upload_button).performClick();

        // Without granted permissions the click requests both of them. Robolectric records the
        // request and also queues an ACTION_REQUEST_PERMISSIONS launch, which is consumed here so
        // that assertPickerOpened reads the picker launch that follows.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Permissions are granted on the shadow first, so any recheck the activity makes agrees
        // with the grant results passed in this call.
        activity.onRequestPermissionsResult(request.requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertPickerOpened(activity);
    }
}
