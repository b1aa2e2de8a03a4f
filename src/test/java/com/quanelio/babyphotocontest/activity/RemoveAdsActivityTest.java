/*
 * Tests the purchase screen opened from the drawer and how a purchase reaches the main screen's
 * banner and menu. setUp keeps one MainActivity controller, so buy() can pause it while the
 * purchase screen is in front and resume it afterwards. The GlobalApplication's adsRemoved field
 * and BillingPrefs are checked alongside the views.
 */
package com.quanelio.babyphotocontest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import billing.BillingProcessor;
import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.StandIn;
import com.quanelio.babyphotocontest.application.GlobalApplication;
import com.quanelio.babyphotocontest.preference.BillingPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsActivityTest {
    private ActivityController<MainActivity> main;
    private GlobalApplication app;

    @Before
    public void setUp() {
        StandIn.server();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        app = (GlobalApplication) main.get().getApplication();
    }

    /** Opens the purchase screen from the drawer, buys, and comes back to the main screen. */
    private RemoveAdsActivity buy() {
        main.get().navigationView.getMenu().performIdentifierAction(R.id.remove_ads, 0);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        RemoveAdsActivity screen = Robolectric.buildActivity(RemoveAdsActivity.class, intent).setup().get();
        // The exit button stays hidden when the screen is opened from the drawer.
        assertEquals(View.GONE, screen.findViewById(R.id.exit_button).getVisibility());
        // The main screen is paused around the tap, as it would be with the purchase screen in
        // front.
        main.pause();
        screen.findViewById(R.id.remove_ads_button).performClick();
        main.resume();
        return screen;
    }

    private static String status(RemoveAdsActivity screen) {
        return ((TextView) screen.findViewById(R.id.purchase_status)).getText().toString();
    }

    @Test
    public void unpaidPurchaseLeavesTheAds() {
        RemoveAdsActivity screen = buy();
        assertEquals(screen.getString(R.string.remove_ads_not_paid), status(screen));
        assertFalse(new BillingPrefs(app).isPurchased());
        assertFalse(app.adsRemoved);
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void paidPurchaseIsStoredAndRemovesTheBanner() {
        RemoveAdsActivity screen = buy();
        // The stand-in store answers unpaid; the test plays the real store's completed purchase
        main.pause();
        ((BillingProcessor.IBillingHandler) screen).onProductPurchased("remove_ads");
        // The banner is checked after this resume, which follows the purchase callback.
        main.resume();
        assertEquals(screen.getString(R.string.remove_ads_done), status(screen));
        assertTrue(new BillingPrefs(app).isPurchased());
        assertTrue(app.adsRemoved);
        assertEquals(View.GONE, main.get().findViewById(R.id.adView).getVisibility());
        // A freshly built MainActivity must hide the remove_ads menu item once the purchase is
        // stored.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(next.navigationView.getMenu().findItem(R.id.remove_ads).isVisible());
    }
}
