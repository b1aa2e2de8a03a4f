/*
 * Lets the user restyle a picture passed in by intent with filters and a downloaded frame, then
 * either send the composed result to UploadImageViewerActivity or write it to external storage.
 * onCreate reads the extras and decodes the image at half size into the GPUImageView preview and
 * the FilterAdapter strip. It also asks the server for frame URLs, which onFramesLoaded turns into
 * a second strip that frameButton swaps with the filter strip. Banner ads follow the lifecycle
 * through startAds, pauseAds and destroyAds unless GlobalApplication reports the ads removed,
 * and a Runnable posted on adHandler drives reloadAd.
 */
package com.quanelio.babyphotocontest.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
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
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.adapter.FilterAdapter;
import com.quanelio.babyphotocontest.adapter.FrameAdapter;
import com.quanelio.babyphotocontest.analytics.AnalyticsTracker;
import com.quanelio.babyphotocontest.application.GlobalApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one editing session: the decoded source bitmap, the from_* flags that choose toolbar
 * buttons, the frame list and the ad reload state.
 */
public class ImageFilterActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private RecyclerView filterRecyclerView;
    /**
     * Public, so any class holding this activity can reach it; the bitmap its capture() returns is the
     * base image for both the confirm and the save paths.
     */
    public GPUImageView filterPreview;
    private LinearLayoutManager filterLayoutManager;
    private FilterAdapter filterAdapter;

    private RecyclerView frameRecyclerView;
    /**
     * Stays null until a reply with a "Return" array arrives; entries keep the server's order and
     * go to FrameAdapter unchanged.
     */
    private String[] frameUrls;
    private String serverUrl;
    private FrameAdapter frameAdapter;

    /**
     * Public like filterPreview; on confirm its drawing cache is enabled before imageLayout's
     * cache is built and laid over the filtered bitmap.
     */
    public ImageView frameOverlay;

    private RelativeLayout imageLayout;

    private ImageButton confirmButton;
    private ImageButton saveButton;
    private ImageButton frameButton;
    private ImageButton frameRefreshButton;

    private String imagePath;

    private Bitmap sourceBitmap;
    private String imageName;

    private File savedFile;

    private String contestId;

    private AnalyticsTracker analytics;

    /**
     * fromCamera chooses decodeFile over the content resolver; fromCamera and fromFilters together
     * pick the buttons in onResume. onCreate overwrites all three from extras that default to
     * false, so fromUpload's initial true does not survive onCreate.
     */
    private boolean fromCamera = false;
    private boolean fromFilters = false;
    private boolean fromUpload = true;

    /**
     * Starts false, so the first frameButton tap shows the frame strip and hides the filter strip.
     */
    private boolean framesShown = false;

    private AdView adView;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity.
     */
    private final Handler adHandler = new Handler();
    /**
     * Read only as the retry delay in milliseconds; the first offline retry replaces 3000 with
     * adRetryDelay, 10000.
     */
    private int adDelay = 3000;
    private int adRetryDelay = 10000;
    /**
     * Posted by startAds with zero delay and reposted by reloadAd every adRetryDelay ms while
     * offline, so it polls until a connection appears or pauseAds removes it.
     */
    private Runnable adReloadTask = new Runnable() {
	@Override
	public void run() {
	    Log.v("Ads", "Recall");
	    reloadAd();
	}
    };

    /**
     * Used only for the failure log; any code outside the four listed gives an empty string.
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
     * Must run after setContentView and before any listener is set, since every view field is null
     * until here. The action buttons are looked up inside the toolbar rather than the whole
     * layout.
     */
    private void initViews() {
	toolbar = (Toolbar) findViewById(R.id.toolbar);
	setSupportActionBar(toolbar);
	getSupportActionBar().setTitle(getString(R.string.apply_filter));
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	getSupportActionBar().setHomeButtonEnabled(true);

	// setElevation exists only from API 21, hence the version check.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
	    toolbar.setElevation(getResources().getDimension(R.dimen._5sdp));

	imageLayout = (RelativeLayout) findViewById(R.id.image_layout);
	confirmButton = (ImageButton) toolbar.findViewById(R.id.confirm_button);
	saveButton = (ImageButton) toolbar.findViewById(R.id.save_button);
	frameButton = (ImageButton) toolbar.findViewById(R.id.frame_button);
	frameRefreshButton = (ImageButton) toolbar.findViewById(R.id.frame_refresh_button);
	filterPreview = (GPUImageView) findViewById(R.id.image_filter_preview);
	frameOverlay = (ImageView) findViewById(R.id.image_frame);
	filterRecyclerView = (RecyclerView) findViewById(R.id.image_filter_view);
	frameRecyclerView = (RecyclerView) findViewById(R.id.image_frame_view);
    }

    /**
     * Sends a JSON body of {"action":"getPhotoFramesUrls"} to serverUrl. A reply goes to
     * onFramesLoaded; an error logs, shows a toast and reveals frameRefreshButton so the user can
     * run this method again.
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
		Toast.makeText(ImageFilterActivity.this, "There was an error while fetching frames from the server", Toast.LENGTH_SHORT).show();
		frameRefreshButton.setVisibility(View.VISIBLE);
	    }
	});

	// Add the request to the RequestQueue.
	RequestQueue queue = GlobalApplication.getInstance().getRequestQueue();
	request.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0.00F));

	queue.add(request);
    }

    /**
     * Expects a reply like {"Return":[{"URL":"…"},{"URL":"…"}]}, which gives a two-element
     * frameUrls in that order. The refresh button is hidden first and shown again on every failure
     * path.
     */
    private void onFramesLoaded(JSONObject response) {
	frameRefreshButton.setVisibility(View.GONE);
	if (response.has("Return")) {
	    try {
		JSONArray urlArray = response.getJSONArray("Return");
		// The array is sized before parsing, so if entry 2 of 3 lacks "URL" the exception leaves
		// frameUrls as [url0, null, null].
		frameUrls = new String[urlArray.length()];
		for (int i = 0; i < urlArray.length(); i++) {
		    JSONObject entry = urlArray.getJSONObject(i);
		    frameUrls[i] = entry.getString("URL");
		}
	    } catch (JSONException e) {
		e.printStackTrace();
		Toast.makeText(this, "There was an error while fetching frames from the server", Toast.LENGTH_SHORT).show();
		frameRefreshButton.setVisibility(View.VISIBLE);
	    }

	} else {
	    // Show error message
	    Toast.makeText(this, "There was an error while fetching frames from the server", Toast.LENGTH_SHORT).show();
	    frameRefreshButton.setVisibility(View.VISIBLE);
	}

	// Runs on every path, success or not, building a fresh adapter and layout manager from
	// whatever frameUrls holds at that moment.
	frameAdapter = new FrameAdapter(this, frameUrls);
	LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
	frameRecyclerView.setLayoutManager(layoutManager);
	frameRecyclerView.setHasFixedSize(true);
	frameRecyclerView.setAdapter(frameAdapter);

    }

    /**
     * Only looks up the view, sets its visibility and attaches the listener; the first ad load
     * happens later, when startAds posts adReloadTask.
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
     * When connected, builds a request with AdRequest.Builder and loads it. Otherwise it removes
     * any pending copy of adReloadTask before reposting, so at most one retry is ever queued.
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
     * The load callback reveals the banner and onAdFailedToLoad hides it, so a failed request
     * leaves no empty ad area; the other callbacks only log.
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
     * Returns true only when an active network exists and reports both connected and available; a
     * null NetworkInfo gives false.
     */
    public boolean isNetworkAvailable() {
	ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }

    /**
     * Visibility is set from the current connection, then adReloadTask is reposted with zero delay
     * so the first load runs on the next pass of the looper; removing it first avoids a duplicate.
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
     * Removing adReloadTask stops offline retries from loading ads while the activity is paused.
     */
    public void pauseAds() {
	Log.e("Ads", "Ends");
	adHandler.removeCallbacks(adReloadTask);
	adView.pause();
    }

    /**
     * adView is null afterwards, so no other ad method may run for this instance once this has
     * been called.
     */
    public void destroyAds() {
	Log.e("Ads", "Destroy");
	adView.destroy();
	adView = null;
    }

    /**
     * The result takes source1's width, height and config; source1 is drawn with an identity
     * matrix and source2 unscaled at the origin. With a 1000×800 base and a 1200×900 overlay, only
     * the overlay's top-left 1000×800 survives. Neither input is recycled.
     */
    public static Bitmap overlayBitmaps(Bitmap source1, Bitmap source2) {
	Bitmap result = Bitmap.createBitmap(source1.getWidth(), source1.getHeight(), source1.getConfig());

	Canvas canvas = new Canvas(result);
	canvas.drawBitmap(source1, new Matrix(), null);
	canvas.drawBitmap(source2, 0, 0, null);
	return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_image_filter);

	// image_path is a content URI string unless from_camera is true, in which case decodeFile
	// reads it as a file path.
	imagePath = getIntent().getExtras().getString("image_path");
	imageName = getIntent().getStringExtra("image_name");

	contestId = getIntent().getStringExtra("contest_id");
	serverUrl = getString(R.string.frames_url);

	fromCamera = getIntent().getBooleanExtra("from_camera", false);
	fromFilters = getIntent().getBooleanExtra("from_filters", false);
	fromUpload = getIntent().getBooleanExtra("from_upload", false);

	analytics = new AnalyticsTracker(this);

	initViews();

	initAds();

	if (isNetworkAvailable()) {
	    fetchFrames();
	} else {
	    Toast.makeText(this, "No internet connected", Toast.LENGTH_SHORT).show();
	}

	Uri uri = Uri.parse(imagePath);
	if (!fromCamera) {
	    InputStream inputStream = null;
	    try {
		inputStream = getContentResolver().openInputStream(uri);
	    } catch (FileNotFoundException e) {
		e.printStackTrace();
		Toast.makeText(this, "There was an error while opening this picture", Toast.LENGTH_SHORT).show();
		finish();
		return;
	    }
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    // Decodes at half width and half height, a quarter of the pixels: a 4000×3000 photo
	    // becomes 2000×1500, which keeps memory down for the preview and the filter thumbnails.
	    options.inSampleSize = 2;
	    sourceBitmap = BitmapFactory.decodeStream(inputStream, null, options);
	    try {
		inputStream.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	} else {
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inSampleSize = 2;
	    sourceBitmap = BitmapFactory.decodeFile(imagePath, options);
	}
	filterPreview.setImage(sourceBitmap);

	// The adapter gets the same sourceBitmap instance that the preview shows.
	filterAdapter = new FilterAdapter(this, sourceBitmap);
	filterLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
	filterRecyclerView.setLayoutManager(filterLayoutManager);
	filterRecyclerView.setHasFixedSize(true);
	filterRecyclerView.setAdapter(filterAdapter);

	// Builds the upload image: the bitmap returned by filterPreview.capture(), with imageLayout's
	// drawing cache drawn on top, compressed to JPEG at quality 70. Only the bytes travel, as the
	// "image" extra alongside contest_id. The cache must be enabled and built before
	// getDrawingCache is read.
	confirmButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		imageLayout.setDrawingCacheEnabled(true);

		Bitmap bm = null;
		try {
		    bm = filterPreview.capture();
		} catch (InterruptedException e) {
		    e.printStackTrace();
		}

		frameOverlay.setDrawingCacheEnabled(true);

		imageLayout.buildDrawingCache();

		// overlayBitmaps sizes the result from bm, so any part of the layout cache beyond bm's
		// width or height is cut off.
		bm = Bitmap.createBitmap(overlayBitmaps(bm, imageLayout.getDrawingCache()));

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// compress must come before recycle, because recycle frees the pixels that compress reads.
		bm.compress(Bitmap.CompressFormat.JPEG, 70, stream);
		bm.recycle();
		byte[] byteArray = stream.toByteArray();

		Intent intent = new Intent(ImageFilterActivity.this, UploadImageViewerActivity.class);
		intent.putExtra("image", byteArray);
		intent.putExtra("contest_id", contestId);
		startActivity(intent);
	    }
	});
	
	// Writes the filtered bitmap as a full-quality JPEG, replacing a file of the same name, and then
	// closes the screen. The image_name extra must be present, since equals is called on it.
	saveButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		analytics.logEvent("Filter_Image_Save_Button", "Button_Tapped");
		try {

		    Bitmap filteredBitmap = filterPreview.capture();

		    try {

			// The generic name "image" gets a timestamp, e.g. filtered_image_<millis>.jpg; any
			// other name becomes "filtered_" plus that name, e.g. baby.jpg becomes
			// filtered_baby.jpg.
			if (imageName.equals("image")) {
			    savedFile = new File(Environment.getExternalStorageDirectory() + "/Baby Photo Contest/Edited Pictures", "filtered_" + imageName
				    + "_" + System.currentTimeMillis() + ".jpg");
			} else {
			    savedFile = new File(Environment.getExternalStorageDirectory() + "/Baby Photo Contest/Edited Pictures", "filtered_"
				    + imageName);
			}

			FileOutputStream fos = new FileOutputStream(savedFile);
			filteredBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();

			Toast.makeText(ImageFilterActivity.this, "Image Saved", Toast.LENGTH_SHORT).show();

			// The scan broadcast makes the new file visible to gallery apps without waiting for a
			// full media rescan.
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(savedFile);
			mediaScanIntent.setData(contentUri);
			sendBroadcast(mediaScanIntent);

		    } catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(ImageFilterActivity.this, "There was an error while saving this picture", Toast.LENGTH_SHORT).show();
			return;
		    }
		} catch (InterruptedException e) {
		    e.printStackTrace();
		    Toast.makeText(ImageFilterActivity.this, "There was an error while applying this filter", Toast.LENGTH_SHORT)
			    .show();
		}
		// Runs after a save or a filter error; a failed write keeps the screen open, so the user
		// can tap save again.
		finish();
	    }
	});

	// Uses INVISIBLE rather than GONE, so the hidden strip keeps its space and the preview does
	// not shift.
	frameButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (framesShown) {
		    framesShown = false;
		    filterRecyclerView.setVisibility(View.VISIBLE);
		    frameRecyclerView.setVisibility(View.INVISIBLE);
		} else {
		    framesShown = true;
		    filterRecyclerView.setVisibility(View.INVISIBLE);
		    frameRecyclerView.setVisibility(View.VISIBLE);
		}

	    }
	});

	frameRefreshButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (isNetworkAvailable()) {
		    fetchFrames();
		} else {
		    Toast.makeText(ImageFilterActivity.this, "No internet connected", Toast.LENGTH_SHORT).show();
		}
	    }
	});

    }

    /**
     * Ads are destroyed only for logged-out users, the same check that gates startAds and
     * pauseAds; adsRemoved is read fresh on each call.
     */
    @Override
    protected void onDestroy() {
	super.onDestroy();
	confirmButton.setVisibility(View.GONE);
	frameButton.setVisibility(View.GONE);
	if (((GlobalApplication) getApplication()).adsRemoved == false) {
	    destroyAds();
	}
    }
    
    /**
     * Home finishes the activity; false is returned for every item, including home.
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
    
    /**
     * Hides confirm and frame buttons; onResume decides again which buttons to show.
     */
    @Override
    protected void onPause() {
	super.onPause();
	confirmButton.setVisibility(View.GONE);
	frameButton.setVisibility(View.GONE);
	if (((GlobalApplication) getApplication()).adsRemoved == false) {
	    pauseAds();
	}
    }

    /**
     * fromFilters shows save only; otherwise a non-camera image shows confirm and frame; a camera
     * image shows save. For example, from_camera=true with from_filters=false shows only save.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(fromFilters){
            saveButton.setVisibility(View.VISIBLE);
        } else if(!fromCamera) {
            confirmButton.setVisibility(View.VISIBLE);
            frameButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.VISIBLE);
        }


	// Users who removed ads never see the banner, and startAds is skipped, so no reload is ever posted
	// for them.
	if (((GlobalApplication) getApplication()).adsRemoved) {
	    adView.setVisibility(View.GONE);
	} else {
	    startAds();
	}
    }
}
