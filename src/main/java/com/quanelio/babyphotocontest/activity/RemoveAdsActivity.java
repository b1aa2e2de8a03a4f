/*
 * Offers the one-off purchase that removes the ads. Opened from the drawer (exit=false) and from
 * back at the root of MainActivity for users who have not paid (exit=true); in exit mode it also
 * offers to leave the app. A completed purchase is stored in BillingPrefs and sets the
 * application's adsRemoved flag, which every screen reads to stop its ads.
 */
package com.quanelio.babyphotocontest.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import billing.BillingProcessor;
import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.analytics.AnalyticsTracker;
import com.quanelio.babyphotocontest.application.GlobalApplication;
import com.quanelio.babyphotocontest.preference.AppPreferences;
import com.quanelio.babyphotocontest.preference.BillingPrefs;

public class RemoveAdsActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    private static final String REMOVE_ADS_PRODUCT_ID = "remove_ads";
    private BillingProcessor billingProcessor;
    private AppPreferences session;
    private AnalyticsTracker tracker;
    private TextView purchaseStatus;
    private Button removeAdsButton, exitButton;

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.remove_ads));
        purchaseStatus = (TextView) findViewById(R.id.purchase_status);
        removeAdsButton = (Button) findViewById(R.id.remove_ads_button);
        exitButton = (Button) findViewById(R.id.exit_button);

        // The exit offer is only made when back at the root of the app opened this screen
        if (!getIntent().getBooleanExtra("exit", false)) {
            exitButton.setVisibility(View.GONE);
        }
        if (((GlobalApplication) getApplication()).adsRemoved) {
            purchaseStatus.setText(R.string.remove_ads_done);
            removeAdsButton.setVisibility(View.GONE);
        }

        removeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracker.logEvent("Remove_Ads_Button", "Button_Tapped");
                billingProcessor.purchase(RemoveAdsActivity.this, REMOVE_ADS_PRODUCT_ID);
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracker.logEvent("Exit_Button", "Button_Tapped");
                // The next back at the root shows the feedback dialog instead of this screen
                session.setCheckRemoveAds(true);
                MainActivity.finishExisting();
                finish();
            }
        });
    }

    @Override
    public void onProductPurchased(String productId) {
        new BillingPrefs(this).setPurchased(true);
        ((GlobalApplication) getApplication()).adsRemoved = true;
        purchaseStatus.setText(R.string.remove_ads_done);
        removeAdsButton.setVisibility(View.GONE);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Nothing is stored: the ads stay
        purchaseStatus.setText(R.string.remove_ads_not_paid);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ads);
        session = new AppPreferences(this);
        tracker = new AnalyticsTracker(this);
        billingProcessor = new BillingProcessor(this, null, this);
        initViews();
        tracker.logScreen(this, "Remove_Ads_Screen");
    }
}
