/*
 * Covers the first screen and what surrounds it. The winner area and share button depend on the
 * signed-in user and the contests' end dates. Also tested: the home tiles, the drawer's fragment
 * switching, its share and remove-ads items, and back at the root and from the contest screen.
 * start() builds MainActivity and waits until the loading layout is hidden. pick() fires a drawer
 * item and idles the main looper so fragment changes are applied before they are inspected.
 */
package com.quanelio.babyphotocontest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.StandIn;
import com.quanelio.babyphotocontest.notification.AboutUsFragment;
import com.quanelio.babyphotocontest.notification.HomeFragment;
import com.quanelio.babyphotocontest.notification.NotificationFragment;
import com.quanelio.babyphotocontest.preference.AppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.server();
    }

    /** Opens the first screen as the launcher does and waits for the winner reply. */
    static MainActivity start() {
        // Returns once the loading layout is GONE, which can come before the winner bitmap is set,
        // so tests that need the bitmap wait for it themselves.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View loading = activity.findViewById(R.id.winner_picture_load_layout);
        StandIn.waitUntil(() -> loading.getVisibility() == View.GONE);
        return activity;
    }

    private static int shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void startShowsTheTilesAndTheWinnerWhoMayShareIt() {
        // As user 1, the badge and the share button both show; user 2 in the next test sees the
        // badge but no share button.
        StandIn.signIn(app, "1");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start();
        ImageView winner = activity.findViewById(R.id.contest_winner_image);
        StandIn.waitUntil(() -> winner.getDrawable() instanceof BitmapDrawable);
        assertTrue(new AppPreferences(app).getWinnerPictureUrl().contains("seed1.jpg"));
        assertEquals(View.VISIBLE, shown(activity, R.id.winner_badge));
        // Exactly one alarm must be scheduled once the first screen has started.
        assertEquals(1, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        GridView grid = activity.findViewById(R.id.home_grid_view);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.grid_item_label)).getText().toString());
        }
        assertEquals(Arrays.asList("Upload", "Contest", "Filters", "Frames", "Camera", "Profile"), labels);

        assertEquals(View.VISIBLE, shown(activity, R.id.share_image_button));
        activity.findViewById(R.id.share_image_button).performClick();
        // The share tap does not record its intent at once, so the test waits until one is queued.
        StandIn.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The recorded intent wraps the send intent in EXTRA_INTENT, and the stream URI must point
        // at a non-empty image.jpg under the Share Images folder.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        File image = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(image.getPath().endsWith("Baby Photo Contest/Share Images/image.jpg") && image.length() > 0);
    }

    @Test
    public void anotherUserSeesTheWinnerWithoutShare() {
        StandIn.signIn(app, "2");
        MainActivity activity = start();
        assertEquals(View.VISIBLE, shown(activity, R.id.winner_badge));
        assertEquals(View.GONE, shown(activity, R.id.share_image_button));
    }

    @Test
    public void noWinnerShowsTheCover() {
        for (StandInServer.Contest contest : server.contests.values()) {
            // Moving every contest's end date far ahead leaves no finished contest, so there is no
            // winner and the cover drawable stays.
            contest.end = "2099-12-31";
        }
        StandIn.signIn(app, "1");
        MainActivity activity = start();
        ImageView winner = activity.findViewById(R.id.contest_winner_image);
        assertEquals(R.drawable.ic_cover, shadowOf(winner.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, shown(activity, R.id.winner_badge));
        assertEquals(View.GONE, shown(activity, R.id.share_image_button));
    }

    private static void pick(MainActivity activity, int itemId) {
        activity.navigationView.getMenu().performIdentifierAction(itemId, 0);
        // Idling the main looper lets the posted fragment change run before the test reads the
        // container.
        shadowOf(activity.getMainLooper()).idle();
    }

    private static Object shownFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void drawerSwitchesScreensSharesAndOpensRemoveAds() {
        MainActivity activity = start();
        pick(activity, R.id.about_us);
        assertTrue(shownFragment(activity) instanceof AboutUsFragment);
        assertEquals("About us", activity.getSupportActionBar().getTitle());
        // Back from About us must return to HomeFragment.
        activity.onBackPressed();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(shownFragment(activity) instanceof HomeFragment);

        pick(activity, R.id.about_us);
        // Picking Notifications straight after About us, then Home, must still leave the back
        // stack empty, as checked below.
        pick(activity, R.id.notifications);
        assertTrue(shownFragment(activity) instanceof NotificationFragment);
        assertEquals("Notifications", activity.getSupportActionBar().getTitle());
        pick(activity, R.id.home);
        assertTrue(shownFragment(activity) instanceof HomeFragment);
        assertEquals("Home", activity.getSupportActionBar().getTitle());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        pick(activity, R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must end with id= followed by this app's package name.
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + app.getPackageName()));

        pick(activity, R.id.remove_ads);
        Intent removeAds = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemoveAdsActivity.class.getName(), removeAds.getComponent().getClassName());
        // The default given to getBooleanExtra is true, so false here proves the drawer path puts
        // exit set to false.
        assertFalse(removeAds.getBooleanExtra("exit", true));
    }

    @Test
    public void backAtTheRootOffersTheExitScreenThenTheFeedbackDialog() {
        MainActivity activity = start();
        // At the root, back starts a screen with exit true. Its exit button stores the remove-ads
        // check and finishes both screens.
        activity.onBackPressed();
        Intent exit = shadowOf(activity).getNextStartedActivity();
        assertTrue(exit.getBooleanExtra("exit", false));
        RemoveAdsActivity screen = Robolectric.buildActivity(RemoveAdsActivity.class, exit).setup().get();
        screen.findViewById(R.id.exit_button).performClick();
        assertTrue(new AppPreferences(app).isCheckRemoveAds());
        assertTrue(activity.isFinishing() && screen.isFinishing());

        // A second launch after the check is stored answers back with the feedback dialog instead
        // of the exit screen.
        MainActivity again = start();
        again.onBackPressed();
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        assertEquals(app.getString(R.string.feedback_text), ((TextView) feedback.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void backFromTheContestScreenAfterAnUploadGoesHome() {
        StandIn.signIn(app, "1");
        // With from_upload set, back on the contest screen opens MainActivity as well as
        // finishing.
        ContestActivity contest = Robolectric.buildActivity(ContestActivity.class,
                new Intent(app, ContestActivity.class).putExtra("from_upload", true)).setup().get();
        contest.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(contest).getNextStartedActivity().getComponent().getClassName());
        assertTrue(contest.isFinishing());
    }
}
