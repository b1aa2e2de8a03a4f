/*
 * Runs the home screen: it shows the latest contest winner picture from the backend and a six-item
 * menu grid that opens the upload, contest, filter, frame, camera and profile screens.
 * loadLatestWinnerPicture() posts one Volley request, stores the reply's combined picture string
 * in AppPreferences, and shows one of its three '+'-separated URLs chosen by currentRegion();
 * onResume() redraws from that stored string. Menu taps that need runtime permissions set a
 * pending flag before asking, so onRequestPermissionsResult() can resume the flow that asked. The
 * filterFlowActive and frameFlowActive flags then tell onActivityResult() whether a cropped
 * gallery image goes to the filter or the frame screen. The camera flow writes into a file in the
 * app folder through a FileProvider URI, turns it upright from its EXIF orientation on return, and
 * opens the filter screen.
 */
package com.quanelio.babyphotocontest.notification;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.activity.ContestActivity;
import com.quanelio.babyphotocontest.activity.ImageFilterActivity;
import com.quanelio.babyphotocontest.activity.ImageFrameActivity;
import com.quanelio.babyphotocontest.activity.LoginActivity;
import com.quanelio.babyphotocontest.activity.MainActivity;
import com.quanelio.babyphotocontest.activity.UploadPictureActivity;
import com.quanelio.babyphotocontest.activity.UserProfileActivity;
import com.quanelio.babyphotocontest.adapter.HomeGridAdapter;
import com.quanelio.babyphotocontest.analytics.AnalyticsTracker;
import com.quanelio.babyphotocontest.application.GlobalApplication;
import com.quanelio.babyphotocontest.preference.AppPreferences;
import com.quanelio.babyphotocontest.session.SessionManager;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for taps on the menu grid itself; onViewCreated() registers this fragment as the grid's
 * item listener.
 */
public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Stays null until the first winner request is sent; after that, loadLatestWinnerPicture()
     * finds it set and only hides the loading layout without asking again.
     */
    private RequestQueue requestQueue;
    private AnalyticsTracker analytics;
    /**
     * Preference store that supplies the login status and user id, and keeps the combined winner
     * picture string between resumes.
     */
    private AppPreferences session;

    /**
     * Name of the last camera file, set by createCameraFile() and passed to the filter screen as
     * "image_name".
     */
    private String imageName;
    private String appName = "Baby Photo Contest";
    /**
     * Both are set by createAppFolders(); camera files go into appFolder, so createAppFolders()
     * must run before createCameraFile() (onCreate() does this).
     */
    private File appFolder, editedFolder;
    private String editedFolderName = "Edited Pictures";
    /**
     * Content URI for cameraFile, given to the camera app as its output location.
     */
    private Uri cameraUri;

    private HomeGridAdapter gridAdapter;
    private GridView homeGridView;
    private RelativeLayout winnerLoadLayout;
    private ImageButton shareButton, drawerButton;
    private ImageView winnerImage, winnerBadge;

    /**
     * Parallel to menuLabels: index i of both arrays is the grid cell whose tap reaches
     * onItemClick() with menuIndex i, so reordering one means reordering the other and the
     * onItemClick() branches.
     */
    private int[] menuIcons = {R.drawable.selector_ic_upload, R.drawable.selector_ic_contest,
            R.drawable.selector_ic_filter, R.drawable.selector_ic_frame, R.drawable.selector_ic_camera,
            R.drawable.selector_ic_profile};
    /**
     * Owner of the displayed winner picture; it stays "0" until a successful reply sets it, and it
     * is compared with the session user id to decide whether the share button is shown.
     */
    private String ownerId = "0";
    private String[] menuLabels = {"Upload", "Contest", "Filters", "Frames", "Camera", "Profile"};
    /**
     * Filled only by a successful winner reply; the view and share dialogs read the regional URLs,
     * which are null before that.
     */
    private String[] winnerPictureUrls;
    private String asiaPictureUrl, europePictureUrl, usaPictureUrl;

    private boolean cameraLaunched = false;
    /**
     * Guards the tap on the winner image so the view dialog only opens once the URLs have been
     * set.
     */
    private boolean hasWinnerPicture = false;
    /**
     * Set when sharing has to ask for storage permission, so the permission result can restart
     * shareContestWinner().
     */
    private boolean shareAwaitingPermission = false;
    /**
     * Pending flags mark which menu flow asked for storage permission; the Active flags are set at
     * tap time and survive until the cropped image is routed or a non-OK activity result clears
     * them.
     */
    private boolean filterPermissionPending = false;
    private boolean filterFlowActive = false;
    private boolean framePermissionPending = false;
    private boolean frameFlowActive = false;
    /**
     * Code 1 is the camera activity request code and also the code of every permission request
     * made by the menu and by sharing, so all of those results land in the first branch of
     * onRequestPermissionsResult().
     */
    private int cameraRequestCode = 1;
    /**
     * Code 2 is the gallery pick request code and also the code the two rationale dialogs use, so
     * their permission results land in the second branch of onRequestPermissionsResult().
     */
    private int pickRequestCode = 2;

    /**
     * The file the camera was last told to write to; onActivityResult() reads it back, so it must
     * be set before the camera intent starts.
     */
    private File cameraFile;

    /**
     * Returns a new bitmap turned clockwise by the given degrees, with filtering on; for 90 or 270
     * the sides swap, so a 4000x3000 picture becomes 3000x4000.
     */
    public static Bitmap rotateBitmap(Bitmap original, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }

    /**
     * Writes the captured dialog bitmap over the single fixed share file; when that file can't be
     * created, it only logs and shows no toast.
     */
    private void saveShareImage(Bitmap bitmap) {
        File mediaFile =  getShareImageFile();
        if (mediaFile == null) {
            Log.d("Store Error", "Error creating media file, check storage permissions: ");
        }
        else {
            try {
                // The false flag truncates the file, so each share replaces the previous image
                // rather than appending to it.
                FileOutputStream fos = new FileOutputStream(mediaFile, false);
                // The PNG encoder is lossless and ignores the quality argument of 90.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.close();
                Toast.makeText(getContext(), "Image Saved", Toast.LENGTH_SHORT).show();
            }
            catch (FileNotFoundException e) {
                Log.d("Store Error", "File not found: " + e.getMessage());
            }
            catch (IOException e) {
                Log.d("Store Error", "Error accessing file: " + e.getMessage());
            }
        }
    }

    /**
     * Builds a fresh file name from the current time in milliseconds plus one digit from 1 to 8,
     * since nextInt(8) gives 0 to 7. For example, 123456789 ms and a draw of 2 give
     * "1234567893.jpg". It also sets the imageName and cameraFile fields as a side effect.
     */
    private File createCameraFile() {
        Random random = new Random();
        int randomDigit = random.nextInt(8) + 1;
        // Create a media file name
        imageName = String.valueOf(System.currentTimeMillis()) + String.valueOf(randomDigit) + ".jpg";
        // The file is only named here, not created; the camera app writes it through the granted
        // URI.
        cameraFile = new File(appFolder, imageName);
        return cameraFile;
    }

    /**
     * Returns null only when the share folder is missing and mkdirs() fails; shareImage() builds
     * the same path on its own, so the two paths must stay identical.
     */
    private File getShareImageFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Baby Photo Contest/Share Images");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        return new File(mediaStorageDir.getPath() + File.separator + "image.jpg");
    }

    /**
     * Sends the file written by saveShareImage() through the system chooser; if that save failed
     * and no earlier file exists, it shows a toast instead.
     */
    private void shareImage() {
        File imagePath = new File(Environment.getExternalStorageDirectory(),
                "/Baby Photo Contest/Share Images" + "/" + "image.jpg");
        if (!imagePath.exists())
            Toast.makeText(getContext(), "Image not found", Toast.LENGTH_SHORT).show();
        else {
            Uri uri = Uri.fromFile(imagePath);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The wildcard type lets any app that accepts a send intent with a stream appear in
            // the chooser.
            shareIntent.setType("*/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Baby Photo Contest");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, "Share via"));
        }
    }

    /**
     * Shows the loading layout and posts the "getLatestContestWinnerPicture" action to the backend
     * URL. Success fills the URL fields and the image, while a failed request, a JSON error or any
     * other message shows the cover drawable with the badge and share button hidden. A reply
     * without a "Response" key changes nothing, so the loader stays visible.
     */
    private void loadLatestWinnerPicture() {
        winnerLoadLayout.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("action", "getLatestContestWinnerPicture");
        JsonObjectRequest loadLatestWinnerPictureRequest =
                new JsonObjectRequest(Request.Method.POST, getString(R.string.backend_url),
                        new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.has("Response")) {
                            JSONObject responseObject;
                            try {
                                responseObject = response.getJSONObject("Response");
                                // Only this exact message text counts as success; any other
                                // message falls to the cover branch.
                                if (responseObject.getString("message").equals("Latest contest winner" +
                                        " picture found.")) {
                                    // The picture array is read from the top-level reply, not from
                                    // the "Response" object checked above.
                                    JSONArray winnerPictureArray = response.getJSONArray("Latest_Winner_Picture");
                                    // Each entry overwrites ownerId and the URLs, so with several
                                    // entries the last one is the one kept and displayed.
                                    for (int i = 0; i < winnerPictureArray.length(); i++) {
                                        JSONObject winnerPictureObject = winnerPictureArray.getJSONObject(i);
                                        ownerId = winnerPictureObject.getString("user_id");
                                        String winnerPicture = winnerPictureObject.getString("picture_url");
                                        // The combined string is stored so that onResume() can redraw the
                                        // winner picture without a network call.
                                        session.setWinnerPictureUrl(winnerPicture);
                                        // The plus sign is escaped because split() takes a regex.
                                        // The code needs at least three parts, read as Asia,
                                        // Europe and USA in that order; "a+b+c" gives asia "a",
                                        // europe "b" and usa "c".
                                        winnerPictureUrls = winnerPicture.split("\\+");
                                        asiaPictureUrl = winnerPictureUrls[0];
                                        europePictureUrl = winnerPictureUrls[1];
                                        usaPictureUrl = winnerPictureUrls[2];
                                        // currentRegion() only returns "asia", "europe" or "usa",
                                        // so exactly one branch loads the picture.
                                        if (currentRegion().equals("asia")) {
                                            Picasso.with(getContext()).load(asiaPictureUrl)
                                                    .into(winnerImage);
                                        } else if (currentRegion().equals("europe")) {
                                            Picasso.with(getContext()).load(europePictureUrl)
                                                    .into(winnerImage);
                                        } else if (currentRegion().equals("usa")) {
                                            Picasso.with(getContext()).load(usaPictureUrl)
                                                    .into(winnerImage);
                                        }
                                    }

                                    winnerLoadLayout.setVisibility(View.GONE);
                                    winnerBadge.setVisibility(View.VISIBLE);
                                    // The share button appears only when the signed-in user owns
                                    // the winning picture.
                                    if (ownerId.equals(session.getUserId()))
                                        shareButton.setVisibility(View.VISIBLE);
                                    // Set after the loop, so the view dialog is enabled only once
                                    // the URLs exist.
                                    hasWinnerPicture = true;
                                } else {
                                    // Resets to the cover drawable; FIT_CENTER shows the whole
                                    // cover inside the image view.
                                    hasWinnerPicture = false;
                                    winnerLoadLayout.setVisibility(View.GONE);
                                    winnerBadge.setVisibility(View.GONE);
                                    shareButton.setVisibility(View.GONE);
                                    winnerImage.setImageResource(R.drawable.ic_cover);
                                    winnerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply missing a field shows the cover, as a failed request does
                                hasWinnerPicture = false;
                                winnerLoadLayout.setVisibility(View.GONE);
                                winnerBadge.setVisibility(View.GONE);
                                shareButton.setVisibility(View.GONE);
                                winnerImage.setImageResource(R.drawable.ic_cover);
                                winnerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors and timeouts take the same cover state as a failed
                        // message.
                        error.printStackTrace();
                        hasWinnerPicture = false;
                        winnerLoadLayout.setVisibility(View.GONE);
                        winnerBadge.setVisibility(View.GONE);
                        shareButton.setVisibility(View.GONE);
                        winnerImage.setImageResource(R.drawable.ic_cover);
                        winnerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                });
        // The request is queued only the first time, when requestQueue is still null, which makes
        // later calls show no fresh result.
        if (requestQueue == null) {
            requestQueue = GlobalApplication.getInstance().getRequestQueue();
            // 12500 ms timeout, zero retries and no backoff multiplier, so a slow reply fails once
            // and goes to the error listener.
            loadLatestWinnerPictureRequest.setRetryPolicy(new DefaultRetryPolicy(
                    12500, 0, 0));
            requestQueue.add(loadLatestWinnerPictureRequest);
        }
        else
            winnerLoadLayout.setVisibility(View.GONE);
    }

    /**
     * With both storage permissions held, it builds the same dialog used for viewing, and once the
     * dialog is shown it captures the dialog's root layout as a bitmap, saves it and opens the
     * share chooser. Without them, it marks sharing as waiting and asks with code 1, so the
     * granted result calls this method again.
     */
    private void shareContestWinner() {
        if ((ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))) {

            final Dialog shareDialog = new Dialog(getContext());
            // requestFeature() must come before setContentView(); calling it later throws.
            shareDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = getLayoutInflater();
            shareDialog.setContentView(inflater.inflate(R.layout.dialog_image_view, null));

            final FrameLayout dialogLayout = (FrameLayout) shareDialog.findViewById(R.id.dialog_layout);
            final ImageView dialogWinner = (ImageView) shareDialog.findViewById(R.id.dialog_winner_picture);
            // This local hides the field of the same name and refers to the badge inside the
            // dialog layout.
            final ImageView winnerBadge = (ImageView) shareDialog.findViewById(R.id.winner_badge_layout);

            if (currentRegion().equals("asia")) {
                Picasso.with(getContext()).load(asiaPictureUrl).into(dialogWinner);
            } else if (currentRegion().equals("europe")) {
                Picasso.with(getContext()).load(europePictureUrl).into(dialogWinner);
            } else if (currentRegion().equals("usa")) {
                Picasso.with(getContext()).load(usaPictureUrl).into(dialogWinner);
            }

            // Capture waits for onShow because the layout has no drawing cache before the dialog
            // is shown and laid out.
            shareDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    dialogLayout.setDrawingCacheEnabled(true);
                    dialogWinner.setDrawingCacheEnabled(true);
                    winnerBadge.setDrawingCacheEnabled(true);

                    // Capture the dialog content as a bitmap
                    Bitmap winnerBitmap = Bitmap.createBitmap(dialogLayout.getDrawingCache());

                    // Creating an intent to share the winner picture
                    saveShareImage(winnerBitmap);
                    shareImage();
                }
            });

            shareDialog.show();

        } else {
            // Set before asking, so that onRequestPermissionsResult() runs the share branch ahead
            // of the filter, frame and camera ones.
            shareAwaitingPermission = true;
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(permissions, 1);
        }
    }

    /**
     * Does nothing if the camera permission is already held; otherwise it explains the need and,
     * on Allow, asks again with code 2, which onRequestPermissionsResult() handles in its
     * pick-code branch.
     */
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Camera Permission Required");
            builder.setMessage("This app requires camera permission in order to allow users to take pictures");
            builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Checks and requests only the write permission, with code 2, so its result also goes to the
     * pick-code branch; Cancel just closes the dialog and leaves every pending flag set.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Storage Read/Write Permission Required");
            builder.setMessage("This app requires read storage permission in order to load pictures " +
                    "from gallery and save images from pictures");
            builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * When the application is not marked as ads removed, this clears the session.
     */
    private void clearSessionUnlessAdsRemoved()
    {
        // Reads the application's adsRemoved flag, so the fragment must still be attached
        // (getActivity() non-null); it is called after starting several of the other screens.
        if(!((GlobalApplication) getActivity().getApplication()).adsRemoved)
        {
            SessionManager.getInstance(getContext()).clearSession();
        }
    }

    /**
     * The edited folder is built as a child path of the app folder, and mkdirs() creates any
     * missing parents. Its boolean result is ignored, so a failure shows up only later when a file
     * is written.
     */
    private void createAppFolders() {
        appFolder = new File(Environment.getExternalStorageDirectory(), appName);
        editedFolder = new File(Environment.getExternalStorageDirectory() + "/" + appName, editedFolderName);
        if (!appFolder.exists())
            appFolder.mkdirs();
        if (!editedFolder.exists())
            editedFolder.mkdirs();
    }

    /**
     * Must run before anything touches these fields; onCreateView() calls it before
     * loadLatestWinnerPicture(), whose callbacks use them.
     */
    private void bindViews(View v) {
        winnerImage = (ImageView) v.findViewById(R.id.contest_winner_image);
        homeGridView = (GridView) v.findViewById(R.id.home_grid_view);
        winnerLoadLayout = (RelativeLayout) v.findViewById(R.id.winner_picture_load_layout);
        winnerBadge = (ImageView) v.findViewById(R.id.winner_badge);
        shareButton = (ImageButton) v.findViewById(R.id.share_image_button);
        drawerButton = (ImageButton) v.findViewById(R.id.drawer_icon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_home, container, false);
        // Views are bound first because the loader and the listeners below read them.
        bindViews(layout);
        // Started on every view creation, but only the first call sends a request (see
        // requestQueue).
        loadLatestWinnerPicture();
        winnerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before a successful reply the regional URLs are null, so the tap is ignored.
                if (hasWinnerPicture) {
                    final Dialog viewDialog = new Dialog(getContext());
                    // The title bar has to be removed before the content view is set.
                    viewDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = getLayoutInflater();
                    viewDialog.setContentView(inflater.inflate(R.layout.dialog_image_view, null));

                    final ImageView dialogWinner = (ImageView) viewDialog.findViewById(R.id.dialog_winner_picture);

                    if (currentRegion().equals("asia")) {
                        Picasso.with(getContext()).load(asiaPictureUrl).into(dialogWinner);
                    } else if (currentRegion().equals("europe")) {
                        Picasso.with(getContext()).load(europePictureUrl).into(dialogWinner);
                    } else if (currentRegion().equals("usa")) {
                        Picasso.with(getContext()).load(usaPictureUrl).into(dialogWinner);
                    }

                    viewDialog.show();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap is logged before the permission check, so denied shares are counted as
                // well.
                analytics.logEvent("Contest_Winner_Image_Share_Button", "Button Tapped");
                shareContestWinner();
            }
        });

        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the host to MainActivity to reach its drawer, so hosting this fragment in
                // any other activity throws ClassCastException; each tap toggles the start-side
                // drawer.
                if (((MainActivity) getActivity()).drawerLayout.isDrawerOpen(Gravity.START))
                    ((MainActivity) getActivity()).drawerLayout.closeDrawer(Gravity.START);
                else
                    ((MainActivity) getActivity()).drawerLayout.openDrawer(Gravity.START);
            }
        });

        return layout;
    }

    /**
     * Maps the device's current UTC offset, daylight saving included, to one of three regions. The
     * offset in ms is cut to whole minutes by integer division, then divided by 60.0: +5:30 is
     * 19800000 ms, which becomes 330 minutes and 5.5 hours, giving "asia". An offset of -5 gives
     * "usa". Offsets outside all three ranges, such as +3:45 (3.75), -3:45, +14 or -14, fall to
     * the last else and become "europe".
     */
    public String currentRegion() {
        // Asia: GMT+04 to GMT+13

        TimeZone timeZone = TimeZone.getDefault();
        double offsetHours = timeZone.getOffset(new Date().getTime()) / 1000 / 60 / 60.0;

        // The empty start value never survives, because every branch below assigns a region.
        String currentRegion = "";

        // Asia: 4 to 13
        if (offsetHours >= 4 && offsetHours <= 13) {
            currentRegion = "asia";
        }
        // USA: -13 to -4
        else if (offsetHours >= -13 && offsetHours <= -4) {
            currentRegion = "usa";
        }
        // Europe: -3.5 to 3.5
        else if (offsetHours >= -3.5 && offsetHours <= 3.5) {
            currentRegion = "europe";
        }
        else
        {
            // This catch-all makes "europe" the answer for any offset the three ranges skip.
            currentRegion = "europe";
        }

        return currentRegion;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call lets the host forward results to any child fragments.
        super.onActivityResult(requestCode, resultCode, data);
        // The camera result is handled whatever the resultCode is, except RESULT_CANCELED. Every
        // other request code only acts on RESULT_OK or the crop screen's error result, 204.
        if (requestCode == cameraRequestCode) {
            // Any result but a cancel counts, so the file itself is checked below before use.
            if (resultCode != Activity.RESULT_CANCELED) {
                // Asks the media scanner to index the new file so it appears in the gallery.
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(cameraFile)));

                // If the camera wrote nothing, no toast, rotation or filter screen follows.
                if (cameraFile.exists()) {
                    Toast.makeText(getContext(), "Image Saved", Toast.LENGTH_SHORT).show();
                    // Detecting exif data
                    ExifInterface exif = null;
                    try {
                        // A read failure leaves exif null, which the line below turns into an
                        // undefined orientation, so the file is left as it is.
                        exif = new ExifInterface(cameraFile.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The EXIF orientations that need a turn of 180, 90 or 270 degrees; undefined
                    // and any other value leave the file untouched.
                    int orientation = exif != null
                            ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                            : ExifInterface.ORIENTATION_UNDEFINED;
                    Bitmap bmRotated = null;

                    // Decodes the full picture into memory; it is only used by the three turning
                    // branches.
                    Bitmap bm = BitmapFactory.decodeFile(cameraFile.getAbsolutePath());

                    // Each turning branch rotates the decoded bitmap and overwrites the same file
                    // as JPEG at quality 100, so the filter screen receives pixels that are
                    // already upright. Write errors are only logged, and the filter screen still
                    // opens on the original file.
                    switch (orientation) {

                        // rotated 180 degrees
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            bmRotated = rotateBitmap(bm, 180);
                            // Resaving the bitmap in the file path
                            try {

                                FileOutputStream fos = new FileOutputStream(cameraFile, false);
                                bmRotated.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.close();
                            } catch (FileNotFoundException e) {
                                Log.d("Store Error", "File not found: " + e.getMessage());
                            } catch (IOException e) {
                                Log.d("Store Error", "Error accessing file: " + e.getMessage());
                            }
                            break;

                        // rotated 90 degrees
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            bmRotated = rotateBitmap(bm, 90);
                            // Resaving the bitmap in the file path
                            try {

                                FileOutputStream fos = new FileOutputStream(cameraFile, false);
                                bmRotated.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.close();
                            } catch (FileNotFoundException e) {
                                Log.d("Store Error", "File not found: " + e.getMessage());
                            } catch (IOException e) {
                                Log.d("Store Error", "Error accessing file: " + e.getMessage());
                            }
                            break;

                        // rotated 270 degrees
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            bmRotated = rotateBitmap(bm, 270);
                            // Resaving the bmRotated in the file path
                            try {

                                FileOutputStream fos = new FileOutputStream(cameraFile, false);
                                bmRotated.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.close();
                            } catch (FileNotFoundException e) {
                                Log.d("Store Error", "File not found: " + e.getMessage());
                            } catch (IOException e) {
                                Log.d("Store Error", "Error accessing file: " + e.getMessage());
                            }
                            break;
                    }

                    // Passes the absolute file path plus the name from createCameraFile();
                    // from_camera tells the filter screen where the picture came from.
                    Intent editIntent = new Intent(getContext(), ImageFilterActivity.class);
                    editIntent.putExtra("image_path", cameraFile.getAbsolutePath());
                    editIntent.putExtra("image_name", imageName);
                    editIntent.putExtra("from_camera", true);
                    startActivity(editIntent);
                }
            }
        } else if (resultCode == Activity.RESULT_OK || resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            //pass the image to the edit activity
            if(requestCode == pickRequestCode)
            {
                if (data != null) {
                    // Opens the crop screen with a fixed aspect ratio. Starting it with this
                    // fragment sends its result back here under the crop request code, where the
                    // flow flags decide the next screen.
                    CropImage.activity(data.getData())
                            .setFixAspectRatio(true)
                            .setActivityTitle("Crop Image")
                            .start(getContext(), this);
                }
            }
            // crop activity request code
            else if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK)
            {
                // The filter flag is checked before the frame flag; if neither is set, the crop
                // result is dropped.
                if(filterFlowActive)
                {
                    filterFlowActive = false;
                    // Unlike the camera path, a URI string rather than a file path goes to the
                    // next screen as "image_path", with an empty contest id and the fixed name
                    // "image".
                    Uri resultUri = CropImage.getActivityResult(data).getUri();
                    Intent filterIntent = new Intent(getContext(), ImageFilterActivity.class);
                    filterIntent.putExtra("image_path", resultUri.toString());
                    filterIntent.putExtra("image_name", "image");
                    filterIntent.putExtra("contest_id", "");
                    filterIntent.putExtra("from_filters", true);
                    startActivity(filterIntent);
                    clearSessionUnlessAdsRemoved();
                }
                else if(frameFlowActive)
                {
                    // Cleared before starting the frame screen, so a later crop result without a
                    // new tap goes nowhere.
                    frameFlowActive = false;
                    Uri resultUri = CropImage.getActivityResult(data).getUri();
                    Intent frameIntent = new Intent(getContext(), ImageFrameActivity.class);
                    frameIntent.putExtra("image_path", resultUri.toString());
                    frameIntent.putExtra("image_name", "image");
                    frameIntent.putExtra("contest_id", "");
                    frameIntent.putExtra("from_frames", true);
                    startActivity(frameIntent);
                    clearSessionUnlessAdsRemoved();
                }
            }
            // crop activity error code
            else if(resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
            {
                // Reached when the crop screen returns its error code; the flow flags are left
                // set.
                Toast.makeText(getContext(), "There was an error while cropping the image",
                        Toast.LENGTH_SHORT).show();
            }

        } else {
            // A cancelled pick, crop or camera result, or any other code, ends both flows, so a
            // stray later crop result can't start a screen.
            frameFlowActive = false;
            filterFlowActive = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The super call lets the framework forward permission results to child fragments.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // Entries start at 2, which is neither PERMISSION_GRANTED nor PERMISSION_DENIED, so any
        // slot not copied from grantResults never triggers a re-request below.
        int[] perResults = {2, 2, 2};
        int[] filterPerResults = {2, 2};
        int[] framePerResults = {2, 2};
        int[] cameraPerResults = {2, 2, 2};

        // Code 1 carries the share, filter, frame and camera requests; the pending flags decide
        // which one this result belongs to.
        if (requestCode == cameraRequestCode)
        {
            boolean permissionGranted = false;
            // permissionGranted ends true only when the loop runs to the end without a denial; an
            // empty grantResults, which the system gives when the request is interrupted, leaves
            // it false.
            for(int i = 0; i < grantResults.length; i++)
            {
                // Stop at the first denied permission; the filter and frame flows
                // keep the state of the results checked before it
                if(!(grantResults[i] == PackageManager.PERMISSION_GRANTED))
                {
                    // A denied share request only ends; it has two results, not the camera's three
                    if(shareAwaitingPermission)
                    {
                        // After a denied share, perResults keeps its start values, so unless a
                        // filter or frame request is also pending, the else branch below
                        // re-requests nothing.
                        shareAwaitingPermission = false;
                        permissionGranted = false;
                    }
                    else if(filterPermissionPending)
                    {
                        // The two-element arrays are aliased rather than copied, and only the
                        // first two results are read, matching the two storage permissions asked
                        // by the filter and frame taps.
                        perResults = filterPerResults;
                        perResults[0] = grantResults[0];
                        perResults[1] = grantResults[1];
                    }
                    else if(framePermissionPending)
                    {
                        perResults = framePerResults;
                        perResults[0] = grantResults[0];
                        perResults[1] = grantResults[1];
                    }
                    else
                    {
                        // permission.length = 3, results length = 3.
                        perResults = cameraPerResults;
                        perResults[0] = grantResults[0];
                        perResults[1] = grantResults[1];
                        perResults[2] = grantResults[2];
                        permissionGranted = false;
                    }
                    break;
                }
                // Mark all permissions as granted
                permissionGranted = true;
            }

            // If all permissions are granted earlier
            if(permissionGranted)
            {
                // Share is resumed before filter, frame and camera, following the same order of
                // flags as in the denial handling.
                if (shareAwaitingPermission) {
                    shareAwaitingPermission = false;
                    shareContestWinner();
                }
                else if(filterPermissionPending)
                {
                    // Only the pending flag is cleared; filterFlowActive stays set so
                    // onActivityResult() routes the crop to the filter screen.
                    filterPermissionPending = false;
                    Intent intent = new Intent();
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
                    intent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(Intent.createChooser(intent ,"Select Picture"), pickRequestCode);
                }
                else if(framePermissionPending)
                {
                    framePermissionPending = false;
                    Intent intent = new Intent();
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
                    intent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(Intent.createChooser(intent ,"Select Picture"), pickRequestCode);
                }
                else
                {
                    // Folders are created again here because the camera file must go into the app
                    // folder, which may not have existed before storage permission was granted.
                    createAppFolders();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraUri = FileProvider.getUriForFile(getContext(),
                            "com.quanelio.babyphotocontest.provider", createCameraFile());
                    // We have to explicitly grant the write permission since camera app
                    // does not have permission to the path where we want to store an image
                    List<ResolveInfo> resolvedIntentActivities = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                        String packageName = resolvedIntentInfo.activityInfo.packageName;
                        getContext().grantUriPermission(packageName, cameraUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    cameraLaunched = true;
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    startActivityForResult(intent, cameraRequestCode);
                    clearSessionUnlessAdsRemoved();
                }
            }
            // If not all permissions were granted earlier
            else
            {
                // With filter or frame pending, a denial of either storage permission reopens the
                // storage rationale dialog; the flag stays set for the next result.
                if(filterPermissionPending)
                {
                    if (perResults[0] == PackageManager.PERMISSION_DENIED) {
                        requestStoragePermission();
                    }
                    else if (perResults[1] == PackageManager.PERMISSION_DENIED){
                        requestStoragePermission();
                    }
                }
                else if(framePermissionPending)
                {
                    if (perResults[0] == PackageManager.PERMISSION_DENIED) {
                        requestStoragePermission();
                    }
                    else if (perResults[1] == PackageManager.PERMISSION_DENIED){
                        requestStoragePermission();
                    }
                }
                else
                {
                    // For the camera flow, a denied camera permission takes priority; a denied
                    // read permission shows the storage rationale. A denial of only the third
                    // permission, write, leads to no dialog here.
                    if (perResults[0] == PackageManager.PERMISSION_DENIED) {
                        requestCameraPermission();
                    }
                    else if (perResults[1] == PackageManager.PERMISSION_DENIED){
                        requestStoragePermission();
                    }
                }
            }
        } else if (requestCode == pickRequestCode) {
            // Reached through the rationale dialogs' code 2 requests; the read permission is
            // checked afresh rather than taken from grantResults.
            if(filterPermissionPending)
            {
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Still missing, so the storage dialog opens again and the pending flag stays
                    // set.
                    requestStoragePermission();
                } else {
                    filterPermissionPending = false;
                    Intent intent = new Intent();
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    intent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), pickRequestCode);
                }
            }
            else if(framePermissionPending)
            {
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestStoragePermission();
                } else {
                    framePermissionPending = false;
                    Intent intent = new Intent();
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    intent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), pickRequestCode);
                }
            }
            else
            {
                // The camera flow goes on only when the first result was granted, then checks the
                // camera and read permissions in that order, showing the matching rationale for
                // the first one still missing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestCameraPermission();
                    } else if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestStoragePermission();
                    }

                    //check if both permissions were granted
                    else {
                        // Same launch sequence as in the code 1 branch: make the folders, name a
                        // new file, grant access to the camera apps, then start the capture.
                        createAppFolders();
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraUri = FileProvider.getUriForFile(getContext(),
                                "com.quanelio.babyphotocontest.provider", createCameraFile());
                        // We have to explicitly grant the write permission since camera app
                        // does not have permission to the path where we want to store an image
                        List<ResolveInfo> resolvedIntentActivities = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                            String packageName = resolvedIntentInfo.activityInfo.packageName;
                            getContext().grantUriPermission(packageName, cameraUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        cameraLaunched = true;
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                        startActivityForResult(intent, cameraRequestCode);
                        clearSessionUnlessAdsRemoved();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Session, folders and analytics are set up here, before onCreateView(), because the
        // winner callback and the click handlers use them.
        super.onCreate(savedInstanceState);
        session = new AppPreferences(getContext());
        // Creates the folders early so the camera tap, which does not create them itself, already
        // has its target folder.
        createAppFolders();
        analytics = new AnalyticsTracker(getContext());
        analytics.logScreen(getActivity(), "Home_Screen");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is built from the parallel icon and label arrays, so their order fixes each
        // cell's menuIndex.
        gridAdapter = new HomeGridAdapter(getContext(), menuIcons, menuLabels);
        homeGridView.setAdapter(gridAdapter);
        homeGridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int menuIndex, long id) {
        //check which item was clicked
        if (menuIndex == 0) {
            analytics.logEvent("Upload_Picture_Button", "Button_Tapped");
            // Upload needs a signed-in user; otherwise the login screen opens with "image_upload"
            // set so it knows which screen was wanted.
            if (session.getLoginStatus()) {
                Intent uploadIntent = new Intent(getContext(), UploadPictureActivity.class);
                // The grid's current pixel size is passed on as "x" and "y" to every screen opened
                // from the grid.
                uploadIntent.putExtra("x", homeGridView.getWidth());
                uploadIntent.putExtra("y", homeGridView.getHeight());
                startActivity(uploadIntent);
                clearSessionUnlessAdsRemoved();
            }
            else {
                Toast.makeText(getContext(), "Please sign in first", Toast.LENGTH_SHORT).show();
                Intent loginIntent = new Intent(getContext(), LoginActivity.class);
                loginIntent.putExtra("x", homeGridView.getWidth());
                loginIntent.putExtra("y", homeGridView.getHeight());
                loginIntent.putExtra("image_upload", true);
                startActivity(loginIntent);
                clearSessionUnlessAdsRemoved();
            }
        } else if (menuIndex == 1) {
            analytics.logEvent("Contest_Button", "Button_Tapped");
            // Contest works like upload, but sends "contest" to the login screen instead.
            if (session.getLoginStatus()) {
                Intent contestIntent = new Intent(getContext(), ContestActivity.class);
                contestIntent.putExtra("x", homeGridView.getWidth());
                contestIntent.putExtra("y", homeGridView.getHeight());
                startActivity(contestIntent);
            }
            else {
                Toast.makeText(getContext(), "Please sign in first", Toast.LENGTH_SHORT).show();
                Intent loginIntent = new Intent(getContext(), LoginActivity.class);
                loginIntent.putExtra("x", homeGridView.getWidth());
                loginIntent.putExtra("y", homeGridView.getHeight());
                loginIntent.putExtra("contest", true);
                startActivity(loginIntent);
                clearSessionUnlessAdsRemoved();
            }
        } else if (menuIndex == 2) {
            // Set before the permission check so that, on either path, the crop result later goes
            // to the filter screen.
            filterFlowActive = true;
            analytics.logEvent("Filter_Button", "Button_Tapped");
            // Check for the external storage read and write permissions
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                analytics.logEvent("Filter_Button", "Button_Tapped");
                Intent intent = new Intent();
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
                intent.setAction(Intent.ACTION_PICK);
                // Opens the gallery picker through a chooser; its result comes back under
                // pickRequestCode and goes on to cropping.
                startActivityForResult(Intent.createChooser(intent ,"Select Picture"), pickRequestCode);
                clearSessionUnlessAdsRemoved();
            } else {
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // The pending flag is set after asking, which works because the result always
                // arrives later on the main thread.
                requestPermissions(permissions, 1);
                filterPermissionPending = true;
            }
        } else if (menuIndex == 3) {
            // Same as the filter flow, but the frame flag routes the crop result to the frame
            // screen.
            frameFlowActive = true;
            analytics.logEvent("Frames_Button", "Button_Tapped");
            // Check for the external storage read and write permissions
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                analytics.logEvent("Frames_Button", "Button_Tapped");
                Intent intent = new Intent();
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
                intent.setAction(Intent.ACTION_PICK);
                startActivityForResult(Intent.createChooser(intent ,"Select Picture"), pickRequestCode);
                clearSessionUnlessAdsRemoved();
            } else {
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermissions(permissions, 1);
                framePermissionPending = true;
            }
        } else if (menuIndex == 4) {
            // The camera needs the camera permission and both storage permissions; if any is
            // missing, all three are asked with code 1, in the order that the code 1 branch reads
            // them.
            analytics.logEvent("Camera_Button", "Button_Tapped");
            //check for the camera permission
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                String[] permissions = {Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};

                requestPermissions(permissions, 1);

            }
            else {
                // This path relies on the app folder made in onCreate(); if it doesn't exist, the
                // camera app has no folder to write into.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraUri = FileProvider.getUriForFile(getContext(),
                        "com.quanelio.babyphotocontest.provider", createCameraFile());
                // We have to explicitly grant the write permission since camera app
                // does not have permission to the path where we want to store an image
                List<ResolveInfo> resolvedIntentActivities = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                    String packageName = resolvedIntentInfo.activityInfo.packageName;
                    getContext().grantUriPermission(packageName, cameraUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // Every URI grant and the output extra are set before the capture starts, so the
                // camera app can write to cameraFile.
                cameraLaunched = true;
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                startActivityForResult(intent, cameraRequestCode);
            }
        } else if (menuIndex == 5) {
            analytics.logEvent("Login_Button", "Button_Tapped");
            // The profile cell opens the login screen for signed-out users and the profile screen
            // for signed-in ones.
            if (!session.getLoginStatus()) {
                Intent loginIntent = new Intent(getContext(), LoginActivity.class);
                loginIntent.putExtra("x", homeGridView.getWidth());
                loginIntent.putExtra("y", homeGridView.getHeight());
                startActivity(loginIntent);
            }
            else {
                Intent profileIntent = new Intent(getContext(), UserProfileActivity.class);
                profileIntent.putExtra("x", homeGridView.getWidth());
                profileIntent.putExtra("y", homeGridView.getHeight());
                startActivity(profileIntent);
                clearSessionUnlessAdsRemoved();
            }
        }
    }

    @Override
    public void onResume() {
        // On each resume the action bar is hidden in favour of the fragment's own drawer button,
        // and the first navigation item is checked.
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.home));
        ((MainActivity) getActivity()).navigationView.getMenu().getItem(0).setChecked(true);
        ((MainActivity) getActivity()).getSupportActionBar().hide();
        // Undoes the hiding done in onPause().
        drawerButton.setVisibility(View.VISIBLE);
        // Shows the button again for the owner; a non-owner's visibility is left as it was.
        if (ownerId.equals(session.getUserId())) {
            shareButton.setVisibility(View.VISIBLE);
        }
        // The literal text "null" counts as no stored picture; otherwise the stored string is
        // split the same way as in the network reply, and it needs three '+'-separated parts.
        if (!session.getWinnerPictureUrl().equals("null")) {
            // These locals hide the URL fields, so the dialogs still use the values from the last
            // network reply, not the stored ones.
            String[] winnerPictureUrls = session.getWinnerPictureUrl().split("\\+");
            String asiaPictureUrl = winnerPictureUrls[0];
            String europePictureUrl = winnerPictureUrls[1];
            String usaPictureUrl = winnerPictureUrls[2];
            if (currentRegion().equals("asia")) {
                Picasso.with(getContext()).load(asiaPictureUrl)
                        .into(winnerImage);
            } else if (currentRegion().equals("europe")) {
                Picasso.with(getContext()).load(europePictureUrl)
                        .into(winnerImage);
            } else if (currentRegion().equals("usa")) {
                Picasso.with(getContext()).load(usaPictureUrl)
                        .into(winnerImage);
            }
        }
    }

    @Override
    public void onPause() {
        // Shows the host's action bar again, since other screens expect it; onResume() hides it on
        // return.
        super.onPause();
        ((MainActivity) getActivity()).getSupportActionBar().show();
        // The drawer button is hidden when the fragment pauses and shown again in onResume().
        drawerButton.setVisibility(View.GONE);
    }
}
