/*
 * Shows the picture composed on the filter screen before it enters the current contest. onCreate
 * reads the JPEG bytes and the contest id from the launching Intent and shows the picture. The
 * upload button starts PictureUploadTask, which finishes this screen in every outcome and opens
 * ContestActivity after a successful upload. The banner ad follows the lifecycle, and all ad work
 * is skipped while the application's adsRemoved flag is set.
 */
package com.quanelio.babyphotocontest.activity;

import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.analytics.AnalyticsTracker;
import com.quanelio.babyphotocontest.application.GlobalApplication;

public class UploadImageViewerActivity extends AppCompatActivity {

  private Toolbar toolbar;
  private ImageView uploadPictureView;
  private ImageButton uploadButton;
  /**
   * Filled from the "image" and "contest_id" extras in onCreate and handed unchanged to
   * PictureUploadTask.
   */
  private byte[] imageBytes;
  private String contestId;
  private AnalyticsTracker analytics;

  // Showing ads
  AdView adView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_upload_image_viewer);

    // Get the data passed in the intent
    imageBytes = getIntent().getByteArrayExtra("image");
    contestId = getIntent().getStringExtra("contest_id");

    analytics = new AnalyticsTracker(this);

    // Start counting the page opens
    analytics.logScreen(this, "Upload_Image_Viewer_Screen");

    // Initialize all views
    initViews();

    // Display the picture to upload
    uploadPictureView.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));

    // The task shows its own progress dialog and finishes this screen when it is done
    uploadButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Track upload button tap
        analytics.logEvent("Upload_Image_Confirm_Button", "Button_Tapped");

        new PictureUploadTask(UploadImageViewerActivity.this, imageBytes, contestId).execute();
      }
    });

    // Load the banner for users who have not removed ads
    if (((GlobalApplication) getApplication()).adsRemoved) {
      adView.setVisibility(View.GONE);
    } else {
      adView.loadAd(new AdRequest.Builder().build());
    }
  }

  private void initViews() {
    // Initialize toolbar
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    // Toolbar title
    getSupportActionBar().setTitle(getString(R.string.upload));

    // Set toolbar shadow for Lollipop and above devices
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      toolbar.setElevation(getResources().getDimension(R.dimen._5sdp));
    }

    uploadPictureView = (ImageView) findViewById(R.id.upload_picture_view);
    uploadButton = (ImageButton) toolbar.findViewById(R.id.upload_button);
    adView = (AdView) findViewById(R.id.adView);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's up arrow is handled as a back press
    switch (item.getItemId()) {
      case android.R.id.home:
        super.onBackPressed();
        break;
    }
    return false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (((GlobalApplication) getApplication()).adsRemoved == false) {
      adView.resume();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (((GlobalApplication) getApplication()).adsRemoved == false) {
      adView.pause();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (((GlobalApplication) getApplication()).adsRemoved == false) {
      adView.destroy();
    }
  }
}
