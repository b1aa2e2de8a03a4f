/*
 * Lets the user pick a downloaded frame over a picture and save the combined view as a JPEG in
 * external storage. onCreate decodes the content URI from the intent at half size into
 * imagePreview and asks the server for frame URLs. onFramesLoaded turns the reply into a
 * FrameAdapter2 strip. The save button captures frameLayout's drawing cache, passes it to
 * saveFramedImage and closes the screen once it is saved. Banner ads follow the lifecycle unless removed,
 * with a Runnable posted on adHandler that retries reloadAd while offline.
 */
package com.quanelio.babyphotocontest.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.adapter.FrameAdapter2;
import com.quanelio.babyphotocontest.analytics.AnalyticsTracker;
import com.quanelio.babyphotocontest.application.GlobalApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one framing session: the decoded picture, the frame URL list and the ad reload state.
 */
public class ImageFrameActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private RelativeLayout frameLayout;

    private ImageButton saveButton;
    private ImageButton refreshButton;

    private String imagePath;

    /**
     * Public, so any class holding this activity can reach it; it shows the half-size decoded
     * bitmap.
     */
    public ImageView imagePreview;

    private Bitmap sourceBitmap;
    private String imageName;
    private File savedFile;

    private String contestId;

    private AnalyticsTracker analytics;

    private RecyclerView frameRecyclerView;
    private FrameAdapter2 frameAdapter;
    /**
     * Null until a reply with "Return" arrives; keeps the server's order and is handed to
     * FrameAdapter2 as is.
     */
    private String[] frameUrls;

    /**
     * Public; its drawing cache is enabled before frameLayout's cache is built on save.
     */
    public ImageView frameOverlay;
    private String serverUrl;

    private AdView adView;
    private final Handler adHandler = new Handler();
    private int adDelay = 3000;
    private int adRetryDelay = 10000;
    /**
     * Posted with zero delay by startAds and reposted every adRetryDelay ms by reloadAd while
     * offline, until pauseAds removes it.
     */
    private Runnable adReloadTask = new Runnable() {
	@Override
	public void run() {
	    Log.v("Ads", "Recall");
	    reloadAd();
	}
    };

    private boolean fromFrames = false;

    /**
     * "image" becomes framed_image_<millis>.jpg; any other name gets the "framed_" prefix, e.g.
     * framed_baby.jpg, and replaces a file of that name. The "Image Saved" toast and the media scan
     * happen only after the file has been written and closed; an IOException shows an error toast
     * and returns false.
     */
    private boolean saveFramedImage(Bitmap bitmap) {
	try {
	    // image_name must be present, since equals is called on it.
	    if (imageName.equals("image")) {
		savedFile = new File(Environment.getExternalStorageDirectory() + "/Baby Photo Contest/Edited Pictures", "framed_" + imageName + "_"
			+ System.currentTimeMillis() + ".jpg");
	    } else {
		savedFile = new File(Environment.getExternalStorageDirectory() + "/Baby Photo Contest/Edited Pictures", "framed_" + imageName);
	    }

	    FileOutputStream fos = new FileOutputStream(savedFile);
	    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	    fos.close();

	    Toast.makeText(ImageFrameActivity.this, "Image Saved", Toast.LENGTH_SHORT).show();

	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    Uri contentUri = Uri.fromFile(savedFile);
	    mediaScanIntent.setData(contentUri);
	    sendBroadcast(mediaScanIntent);

	} catch (IOException e) {
	    e.printStackTrace();
	    Toast.makeText(ImageFrameActivity.this, "There was an error while saving this picture", Toast.LENGTH_SHORT).show();
	    return false;
	}
	return true;
    }
    
    /**
     * Used only for the failure log; unknown codes give an empty string.
     */
    private String errorCodeToMessage(int errorCode) {
	String message = "";
	switch (errorCode) {
	case AdRequest.ERROR_CODE_INTERNAL_ERROR:
	    message = "Internal error";
	    break;
	case AdRequest.ERROR_CODE_INVALID_REQUEST:
	    message = "Invalid request";
	    break;
	case AdRequest.ERROR_CODE_NETWORK_ERROR:
	    message = "Network Error";
	    break;
	case AdRequest.ERROR_CODE_NO_FILL:
	    message = "No fill";
	    break;
	}
	return message;
    }

    /**
     * Reads {"Return":[{"URL":…},…]} into frameUrls in order; the refresh button is hidden first
     * and shown again on every failure path. The adapter is rebuilt on every path with whatever
     * frameUrls holds at that moment.
     */
    private void onFramesLoaded(JSONObject response) {
	refreshButton.setVisibility(View.GONE);
	if (response.has("Return")) {
	    try {
		JSONArray urlArray = response.getJSONArray("Return");
		// Sized before parsing, so an entry missing "URL" leaves it and every later slot null.
		frameUrls = new String[urlArray.length()];
		for (int i = 0; i < urlArray.length(); i++) {
		    JSONObject entry = urlArray.getJSONObject(i);
		    frameUrls[i] = entry.getString("URL");
		}
	    } catch (JSONException e) {
		e.printStackTrace();
		Toast.makeText(this, "There was an error while fetching frames from the server", Toast.LENGTH_SHORT).show();
		refreshButton.setVisibility(View.VISIBLE);
	    }

	} else {
	    // Show error message
	    Toast.makeText(this, "There was an error while fetching frames from the server", Toast.LENGTH_SHORT).show();
	    refreshButton.setVisibility(View.VISIBLE);
	}

	frameAdapter = new FrameAdapter2(this, frameUrls);
	LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
	frameRecyclerView.setLayoutManager(layoutManager);
	frameRecyclerView.setHasFixedSize(true);
	frameRecyclerView.setAdapter(frameAdapter);

    }

    /**
     * Must follow setContentView; save and refresh buttons are found inside the toolbar.
     */
    private void initViews() {
	toolbar = (Toolbar) findViewById(R.id.toolbar);
	setSupportActionBar(toolbar);
	getSupportActionBar().setTitle(getString(R.string.apply_frame));
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	getSupportActionBar().setHomeButtonEnabled(true);

	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
	    toolbar.setElevation(getResources().getDimension(R.dimen._5sdp));

	frameLayout = (RelativeLayout) findViewById(R.id.frame_layout);
	saveButton = (ImageButton) toolbar.findViewById(R.id.save_button);
	refreshButton = (ImageButton) toolbar.findViewById(R.id.frame_refresh_button);
	imagePreview = (ImageView) findViewById(R.id.image_preview);
	frameOverlay = (ImageView) findViewById(R.id.image_frame);
	frameRecyclerView = (RecyclerView) findViewById(R.id.image_frame_view);
    }

    /**
     * Sends {"action":"getPhotoFramesUrls"} to serverUrl; a reply goes to onFramesLoaded, and an
     * error shows a toast and reveals refreshButton for a retry.
     */
    private void fetchFrames() {
	HashMap<String, String> params = new HashMap<String, String>();
	params.put("action", "getPhotoFramesUrls");
	JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, serverUrl, new JSONObject(params), new Response.Listener<JSONObject>() {

	    @Override
	    public void onResponse(JSONObject response) {
		onFramesLoaded(response);
	    }
	}, new Response.ErrorListener() {

	    @Override
	    public void onErrorResponse(VolleyError error) {
		error.printStackTrace();
		Toast.makeText(ImageFrameActivity.this, "There was an error while fetching frames from the server", Toast.LENGTH_SHORT).show();
		refreshButton.setVisibility(View.VISIBLE);
	    }
	});

	// Add the request to the RequestQueue.
	RequestQueue queue = GlobalApplication.getInstance().getRequestQueue();
	queue.add(request);
    }

    /**
     * Only sets visibility and attaches the listener; loading starts when startAds posts
     * adReloadTask.
     */
    private void initAds() {
	adView = (AdView) findViewById(R.id.adView);
	adView.setVisibility(View.GONE);
	if (isNetworkAvailable()) {
	    adView.setVisibility(View.VISIBLE);
	} else {
	    adView.setVisibility(View.GONE);
	}

	attachAdListener();
    }
    
    /**
     * When connected, loads a new request; otherwise it removes any pending copy before reposting,
     * so only one retry is queued.
     */
    private final void reloadAd() {
	// Load an ad only when connected; otherwise try again after the retry delay.

	if (isNetworkAvailable()) {
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	} else {
	    adDelay = adRetryDelay;
	    adHandler.removeCallbacks(adReloadTask);
	    adHandler.postDelayed(adReloadTask, adDelay);
	}
    }
    
    /**
     * A successful load shows the banner and a failure hides it; the other callbacks only log.
     */
    private void attachAdListener() {
	adView.setAdListener(new AdListener() {
	    @Override
	    public void onAdLoaded() {
		// Code to be executed when an ad finishes loading.
		Log.d("Ads", "onAdLoaded");
		adView.setVisibility(View.VISIBLE);
	    }

	    @Override
	    public void onAdFailedToLoad(int errorCode) {
		// Code to be executed when an ad request fails.
		Log.d("Ads", "onAdFailedToLoad: " + errorCodeToMessage(errorCode));

		adView.setVisibility(View.GONE);
	    }

	    @Override
	    public void onAdOpened() {
		// Code to be executed when an ad opens an overlay
		// that covers the screen.
		Log.d("Ads", "onAdOpened");
	    }

	    @Override
	    public void onAdClosed() {
		Log.d("Ads", "onAdClosed");
	    }

	    @Override
	    public void onAdLeftApplication() {
		Log.d("Ads", "onAdLeftApplication");
	    }
	});
    }
    
    /**
     * True only with a non-null active network that is both connected and available.
     */
    public boolean isNetworkAvailable() {
	ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }

    /**
     * Reposts adReloadTask with zero delay after clearing any pending copy, so exactly one load is
     * scheduled per resume.
     */
    public void startAds() {
	Log.i("Ads", "Starts");
	if (isNetworkAvailable()) {
	    adView.setVisibility(View.VISIBLE);
	} else {

	    adView.setVisibility(View.GONE);
	}
	adView.resume();

	adHandler.removeCallbacks(adReloadTask);
	adHandler.postDelayed(adReloadTask, 0);
    }

    /**
     * Removing the task stops offline retries while paused.
     */
    public void pauseAds() {
	Log.e("Ads", "Ends");
	adHandler.removeCallbacks(adReloadTask);
	adView.pause();
    }

    /**
     * adView is null afterwards, so no other ad method may run for this instance.
     */
    public void destroyAds() {
	Log.e("Ads", "Destroy");
	adView.destroy();
	adView = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_image_frame);

	// Always treated as a content URI; this screen has no file-path decode branch.
	imagePath = getIntent().getExtras().getString("image_path");
	imageName = getIntent().getStringExtra("image_name");

	contestId = getIntent().getStringExtra("contest_id");
	serverUrl = getString(R.string.frames_url);

	fromFrames = getIntent().getBooleanExtra("from_frames", false);

	analytics = new AnalyticsTracker(this);

	initViews();
	
	initAds();

	Uri uri = Uri.parse(imagePath);

	InputStream inputStream = null;
	try {
	    inputStream = getContentResolver().openInputStream(uri);
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	}
	BitmapFactory.Options options = new BitmapFactory.Options();
	// Half width and half height: a 4000×3000 photo decodes to 2000×1500.
	options.inSampleSize = 2;

	sourceBitmap = BitmapFactory.decodeStream(inputStream, null, options);
	try {
	    if (inputStream != null) inputStream.close();
	} catch (IOException e) {
	    e.printStackTrace();
	}
	imagePreview.setImageBitmap(sourceBitmap);

	// Frames are requested after the picture is shown, so an offline start still shows the image,
	// with only a toast about frames.
	if (isNetworkAvailable()) {
	    fetchFrames();
	} else {
	    Toast.makeText(this, "No internet connected can't load frames", Toast.LENGTH_SHORT).show();
	}

	// Logs the analytics event, enables the drawing cache on the layout and both images, builds
	// the cache and saves that snapshot. The saved image is what frameLayout currently draws, at
	// its on-screen size rather than the bitmap's decoded size.
	saveButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		analytics.logEvent("Filter_Image_Save_Button", "Button_Tapped");

		frameLayout.setDrawingCacheEnabled(true);
		imagePreview.setDrawingCacheEnabled(true);
		frameOverlay.setDrawingCacheEnabled(true);

		frameLayout.buildDrawingCache();

		Bitmap framedBitmap = Bitmap.createBitmap(frameLayout.getDrawingCache());

		// The screen closes once the picture is saved; a failed save keeps it open for another try.
		if (saveFramedImage(framedBitmap)) {
		    finish();
		}
	    }
	});

	refreshButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (isNetworkAvailable()) {
		    fetchFrames();
		} else {
		    Toast.makeText(ImageFrameActivity.this, "No internet connected can't load frames", Toast.LENGTH_SHORT).show();
		}
	    }
	});
    }

    /**
     * Ads are destroyed only while ads are not removed, matching the gating in onPause and
     * onResume.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (((GlobalApplication) getApplication()).adsRemoved == false) {
            destroyAds();
        }
    }

    /**
     * Home closes the screen; false is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

	switch (item.getItemId()) {
	case android.R.id.home:
	    finish();
	    break;
	}
	return false;
    }
    
    @Override
    protected void onPause() {
	super.onPause();
	if (((GlobalApplication) getApplication()).adsRemoved == false) {
	    pauseAds();
	}
    }

    /**
     * Save is always shown here. Users who removed ads get a hidden banner and no reload task.
     */
    @Override
    protected void onResume() {
        super.onResume();
        saveButton.setVisibility(View.VISIBLE);

	if (((GlobalApplication) getApplication()).adsRemoved) {
	    adView.setVisibility(View.GONE);
	} else {
	    startAds();
	}
    }
}
