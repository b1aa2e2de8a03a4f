/*
 * Shows the contest photo upload screen: on each resume it posts a getLatestContest request for
 * the stored user id, and the reply decides whether the upload area or the no-contest text is
 * visible, and records the contest id and the user's submitted flag. Tapping the upload button
 * checks storage permissions and, only when the flag is "0", opens an image picker. The picked
 * image goes to a cropper, and the cropped image goes to ImageFilterActivity with the contest id.
 * On Lollipop and later the screen opens and closes with a circular reveal centred on coordinates
 * passed in the intent. A banner ad is shown and retried through a Handler only for users who
 * have not removed ads.
 */
package com.quanelio.babyphotocontest.activity;

import android.Manifest;
import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.analytics.AnalyticsTracker;
import com.quanelio.babyphotocontest.application.GlobalApplication;
import com.quanelio.babyphotocontest.preference.AppPreferences;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPictureActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView uploadButton;
    private ProgressBar waitBar;
    private LinearLayout revealLayout;
    private RelativeLayout imageUploadLayout;
    private TextView noContestText;
    /**
     * Request code for the picker chooser, matched in onActivityResult; the permission request
     * also uses 1, but its result arrives in onRequestPermissionsResult instead.
     */
    private int pickRequestCode = 1;
    /**
     * Reveal centre read from the "x" and "y" intent extras; it stays 0,0 when the caller passes
     * none, so the reveal then starts from the top-left corner.
     */
    private int revealX = 0;
    private int revealY = 0;
    private String contestId;
    private Intent pickIntent;
    private AppPreferences userManager;
    /**
     * Starts as "2", so picking stays blocked until a contest reply sets the user's flag; only "0"
     * lets the picker open.
     */
    private String submittedState = "2";
    /**
     * Holds its previous value when a reply has no "Response" key or fails to parse, so the
     * visible layout follows the last good reply.
     */
    private boolean hasContest = false;
    private boolean fromNotification = false;
    private AnalyticsTracker tracker;
    private Toolbar toolbar;
    AdView adView;
    private final Handler handler = new Handler();
    /**
     * Overwritten with adRetryDelay the first time refreshAd finds no network, so every later
     * retry waits 10000 ms.
     */
    private int adDelay = 3000;
    private int adRetryDelay = 10000;
    /**
     * Posted on handler; refreshAd reposts it while offline, which makes a retry loop that ends
     * once a load is attempted or pauseAds removes it.
     */
    private Runnable adReloadTask = new Runnable() {
        @Override
        public void run() {
            Log.v("Ads", "Recall");
            refreshAd();
        }
    };

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void animateReveal(int x, int y) {
        // Both coordinates are halved before use: x=800, y=400 puts the centre at (400,200) within
        // revealLayout.
        x /= 2;
        y /= 2;
        // The radius grows from 0 to the larger side, e.g. 1920 for a 1080x1920 layout, which the
        // animation needs as its end radius.
        float maxRadius = Math.max(revealLayout.getWidth(), revealLayout.getHeight());
        Animator reveal = ViewAnimationUtils.createCircularReveal(revealLayout, x, y, 0.0f, maxRadius);
        reveal.setDuration(500L);
        // The layout was set INVISIBLE in onCreate, so it is shown just as the 500 ms animation
        // starts.
        revealLayout.setVisibility(View.VISIBLE);
        reveal.start();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void animateRevealExit(int x, int y) {
        x /= 2;
        y /= 2;
        // Runs the entry reveal in reverse, from the larger side back to 0, around the same halved
        // centre.
        int initialRevealRadius = Math.max(revealLayout.getWidth(), revealLayout.getHeight());
        Animator reveal = ViewAnimationUtils.createCircularReveal(revealLayout, x, y, initialRevealRadius, 0.0f);
        reveal.setDuration(500L);
        reveal.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden only at the end, so the shrink stays visible; the screen then closes, and
                // a notification launch first opens MainActivity so there is a screen to return
                // to.
                revealLayout.setVisibility(View.INVISIBLE);
                if (fromNotification) {
                    Intent homeIntent = new Intent(UploadPictureActivity.this, MainActivity.class);
                    startActivity(homeIntent);
                    finish();
                } else {
                    finish();
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        reveal.start();
    }


    /**
     * Must run after setContentView, since every view field used later is looked up here.
     */
    private void initViews() {
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.upload));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Elevation exists only from API 21, hence the version check.
            toolbar.setElevation(this.getResources().getDimension(R.dimen._5sdp));
        }
        revealLayout = (LinearLayout) findViewById(R.id.reveal_layout);
        imageUploadLayout = (RelativeLayout) findViewById(R.id.image_upload_layout);
        waitBar = (ProgressBar) findViewById(R.id.response_wait_bar);
        uploadButton = (ImageView) findViewById(R.id.photo_upload_button);
        noContestText = (TextView) findViewById(R.id.no_contest_text);
    }



    /**
     * Sends the current user id with action getLatestContest as a JSON body and hands the reply to
     * handleContestResponse. Success re-enables the button and hides the wait bar. A failure hides
     * the wait bar and says so, and the button stays as it was. onCreate and onResume both call
     * this, so a fresh start sends two requests.
     */
    private void fetchLatestContest() {
        HashMap<String, String> contestInfoMap = new HashMap<String, String>();
        contestInfoMap.put("action", "getLatestContest");
        contestInfoMap.put("user_id", userManager.getUserId());
        JSONObject contestInfoObject = new JSONObject(contestInfoMap);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, getString(R.string.backend_url), contestInfoObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                uploadButton.setEnabled(true);
                waitBar.setVisibility(View.GONE);
                handleContestResponse(response);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                waitBar.setVisibility(View.GONE);
                Toast.makeText(UploadPictureActivity.this, "There was an error while performing your request", Toast.LENGTH_SHORT).show();
            }
        });
        // Adding request to volley request queue
        GlobalApplication.getInstance().getRequestQueue().add(jsonRequest);
    }

    private void handleContestResponse(JSONObject response) {
        // A reply without a "Response" object skips parsing and only reapplies the visibility for
        // the current hasContest.
        if (response.has("Response")) {
            try {
                JSONObject responseObject = response
                        .getJSONObject("Response");
                // A contest counts as found only on this exact message text; any other message
                // clears hasContest.
                if (responseObject.getString("message").equals(
                        "Picture contest information found.")) {
                    hasContest = true;
                    JSONObject userObject = response
                            .getJSONObject("User");
                    // The "User" and "Contest" entries are read from the top-level reply, not from
                    // "Response".
                    submittedState = userObject.getString("submitted");
                    JSONArray contestArray = response
                            .getJSONArray("Contest");
                    // Each pass overwrites contestId, so the last array entry wins; an empty array
                    // leaves the previous id in place.
                    for (int i = 0; i < contestArray.length(); i++) {
                        JSONObject contestObject = contestArray
                                .getJSONObject(i);
                        contestId = contestObject.getString("contest_id");
                    }
                } else {
                    hasContest = false;

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Exactly one of the upload layout and the no-contest text is shown.
        if (hasContest) {
            imageUploadLayout.setVisibility(View.VISIBLE);
            noContestText.setVisibility(View.GONE);
        } else {
            imageUploadLayout.setVisibility(View.GONE);
            noContestText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_upload_button:
                tracker.logEvent("Picture_Upload_Button", "Button_Tapped");
                // Both storage permissions must be granted before picking; if either is missing
                // the request path below runs.
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // A flag other than "0" means a picture is already entered, so the picker is
                    // skipped and a message is shown.
                    if (submittedState.equals("0")) {
                        pickIntent = new Intent();
                        Uri.parse(Environment.getExternalStorageDirectory()
                                .getPath() + "/Picture Competition/");
                        pickIntent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        // The chooser lets the user pick which app handles the pick; its result
                        // returns with pickRequestCode.
                        pickIntent.setAction(Intent.ACTION_PICK);
                        startActivityForResult(Intent.createChooser(pickIntent,
                                "Select Picture"), pickRequestCode);
                    } else {
                        Toast.makeText(
                                this,
                                "You have already submitted a picture to this contest, in order to re-enter, kindly delete the previous one from your profile",
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    // Runtime permissions exist only from M; below that, tapping without the
                    // permissions does nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_upload);
        userManager = new AppPreferences(this);
        tracker = new AnalyticsTracker(this);
        tracker.logScreen(this, "Upload_Picture_Screen");
        initViews();
        initAds();
        // Read before the layout listener below fires, since the reveal uses these values.
        revealX = getIntent().getIntExtra("x", 0);
        revealY = getIntent().getIntExtra("y", 0);
        fromNotification = getIntent().getBooleanExtra("from_notification", false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            revealLayout.setVisibility(View.INVISIBLE);
            // The listener removes itself on its first call, so the reveal runs once, after the
            // first layout, when revealLayout has a real width and height for the radius.
            getWindow().getDecorView().findViewById(android.R.id.content).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    getWindow().getDecorView().findViewById(android.R.id.content).removeOnLayoutChangeListener(this);
                    animateReveal(revealX, revealY);
                }
            });
        }
        // The button is not disabled here; onResume disables it before its own fetch.
        waitBar.setVisibility(View.VISIBLE);
        fetchLatestContest();
        uploadButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ads are released only while ads are not removed, matching the check in onPause and
        // onResume.
        if (!((GlobalApplication) getApplication()).adsRemoved) {
            destroyAds();
        }
    }

    /**
     * Maps the four AdRequest error codes to a short reason for the log; any other code gives an
     * empty string.
     */
    private String describeAdError(int errorCode) {
        String errorReason = "";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;

        }
        return errorReason;
    }

    private void initAds() {
        adView = (AdView)findViewById(R.id.adView);
        // Shown only when a network is up; the listener then shows it on load and hides it on
        // failure.
        adView.setVisibility(View.GONE);
        if(isNetworkAvailable()) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
        setupAdListener();
    }

    /**
     * Loads an ad when online. When offline it reposts adReloadTask after adRetryDelay, removing
     * any pending post first so only one retry is queued.
     */
    private final void refreshAd() {
        if(isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }else {
            adDelay = adRetryDelay;
            handler.removeCallbacks(adReloadTask);
            handler.postDelayed(adReloadTask, adDelay);
        }
    }

    private void setupAdListener() {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("Ads", "onAdLoaded");
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("Ads", "onAdFailedToLoad: " + describeAdError(errorCode));
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                Log.d("Ads", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("Ads", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.d("Ads", "onAdClosed");
            }
        });
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network, such as airplane mode, gives false instead of throwing.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }

    /**
     * Called from onResume while ads are not removed. The delay of 0 runs refreshAd on the next pass
     * of the main looper, and removing earlier callbacks keeps one pending task.
     */
    public void resumeAds() {
        Log.i("Ads", "Starts");
        if(isNetworkAvailable()) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
        adView.resume();
        handler.removeCallbacks(adReloadTask);
        handler.postDelayed(adReloadTask, 0);
    }

    /**
     * Removing the pending task stops the offline retry loop while paused.
     */
    public void pauseAds() {
        Log.e("Ads", "Ends");
        handler.removeCallbacks(adReloadTask);
        adView.pause();
    }

    public void destroyAds() {
        Log.e("Ads", "Destroy");
        adView.destroy();
        // Cleared after release; only onDestroy calls this.
        adView = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pick or crop results are ignored; the crop screen reports an error as 204.
        if (resultCode == RESULT_OK || resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            if (requestCode == pickRequestCode) {
                // The picked image's Uri starts the crop screen, whose result comes back to this
                // method under its own request code.
                CropImage.activity(data.getData())
                        .setFixAspectRatio(true)
                        .setActivityTitle("Crop Image")
                        .start(this);
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
                // Result of the crop screen
                Uri uri = CropImage.getActivityResult(data).getUri();
                Intent imageFilterIntent = new Intent(this, ImageFilterActivity.class);
                imageFilterIntent.putExtra("image_path", uri.toString());
                // contestId is the one stored by the latest contest reply.
                imageFilterIntent.putExtra("contest_id", contestId);
                imageFilterIntent.putExtra("from_upload", true);
                startActivity(imageFilterIntent);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "There was an error while cropping the image", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // From Lollipop the exit animation's end listener finishes the screen, so back is not
        // passed on to the superclass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animateRevealExit(revealX, revealY);
        } else {
            if (fromNotification) {
                Intent homeIntent = new Intent(UploadPictureActivity.this, MainActivity.class);
                startActivity(homeIntent);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up button follows the same exit path as back.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    animateRevealExit(revealX, revealY);
                } else {
                    if (fromNotification) {
                        Intent homeIntent = new Intent(UploadPictureActivity.this, MainActivity.class);
                        startActivity(homeIntent);
                        finish();
                    } else {
                        finish();
                    }
                }
        }
        // Returns false even after handling home.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ad pausing mirrors onResume, which only resumes ads when they are not removed.
        if (!((GlobalApplication) getApplication()).adsRemoved) {
            pauseAds();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AppEventsLogger.deactivateApp(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // Becomes true only if every result is granted; an empty result array, as for a
                // cancelled request, leaves it false and nothing opens.
                boolean grantedPermission = false;
                int[] userResponses = {2, 2};
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        grantedPermission = true;
                    } else {
                        grantedPermission = false;
                        userResponses[0] = grantResults[0];
                        userResponses[1] = grantResults[1];
                        break;
                    }
                }
                if (grantedPermission) {
                    // Repeats the onClick picker step, so a grant opens the picker without a
                    // second tap.
                    if (submittedState.equals("0")) {
                        pickIntent = new Intent();
                        Uri.parse(Environment.getExternalStorageDirectory()
                                .getPath() + "/Picture Competition/");
                        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        pickIntent.setAction(Intent.ACTION_PICK);
                        startActivityForResult(Intent.createChooser(pickIntent, "Select Picture"), pickRequestCode);
                    } else {
                        Toast.makeText(this, "You have already submitted a picture to this contest, in order to re-enter, kindly delete the previous one from your profile", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The button is disabled and the bar shown until the new contest reply arrives and its
        // success handler enables the button again.
        uploadButton.setEnabled(false);
        waitBar.setVisibility(View.VISIBLE);
        fetchLatestContest();
        // Users who removed ads never see the ad, and the retry task is not started for them.
        if (((GlobalApplication) getApplication()).adsRemoved) {
            adView.setVisibility(View.GONE);

        } else {
            resumeAds();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AppEventsLogger.activateApp(this);
        }
    }
}
