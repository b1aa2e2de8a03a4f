/*
 * Robolectric tests of the profile screen, each signing a user in with StandIn.signIn and reading
 * or changing the pictures held by the server from StandIn.server(). Loading is asynchronous, so
 * every check first waits with StandIn.waitUntil for a view state: a loading bar gone, a link
 * shown, or an adapter and its children at a count. The helpers chain: openProfile waits for the
 * profile picture, feed waits for a list's rows, row finds a list row by its time text, and
 * openViewer taps grid cells until the started intent names the wanted picture. The tall screen
 * qualifier gives room for every row to be laid out as a child, which the child counts in feed
 * rely on.
 */
package com.quanelio.babyphotocontest.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.StandIn;
import com.quanelio.babyphotocontest.activity.CommentsActivity;
import com.quanelio.babyphotocontest.activity.UserImageViewerActivity;
import com.quanelio.babyphotocontest.activity.UserProfileActivity;
import com.quanelio.babyphotocontest.notification.ListFeedFragment;
import com.quanelio.babyphotocontest.preference.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The profile job: the signed-in user's details and pictures, the picture viewer, delete, log out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class UserProfileActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can check which pictures remain and make named calls fail.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        // A new server per test, so deletes and failures in one test do not carry into the next.
        server = StandIn.server();
    }

    /** Opens the profile as the home screen does, once the profile picture lookup has ended. */
    private UserProfileActivity openProfile(String userId) {
        StandIn.signIn(context, userId);
        Intent intent = new Intent(context, UserProfileActivity.class).putExtra("x", 300).putExtra("y", 400);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        // The bar is hidden when the lookup ends, so this waits only for the lookup to end, not
        // for it to succeed.
        StandIn.waitUntil(() -> activity.findViewById(R.id.profile_picture_loading_bar).getVisibility() == View.GONE);
        return activity;
    }

    private static RecyclerView feed(Activity activity, int id, int count) {
        RecyclerView feed = activity.findViewById(id);
        // Both counts must match, because the adapter can hold the items before the RecyclerView
        // has laid out their views and getChildAt finds them.
        StandIn.waitUntil(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == count
                && feed.getChildCount() == count);
        return feed;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void showList(UserProfileActivity activity) {
        // The tab view's first child holds the tab buttons, with index 0 for the grid page and
        // index 1 for the list page.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.feed_type_tab)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.feed_type_pager)).getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
    }

    /** Picks an item of the popup menu the last tap opened. */
    private static void clickPopupItem(int position) {
        // The latest popup's content is a list, and a click with a null view still reaches its
        // item listener; position 0 is the delete used by the tests below.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, position, position);
    }

    /** The list row of the picture posted at that time (the rows show no id). */
    private static View row(RecyclerView list, String time) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The rows are matched by ending, so the time need not be the whole text, and the
            // first match wins.
            if (text(list.getChildAt(i), R.id.picture_time_text).endsWith(time)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row posted at " + time);
    }

    /** Opens the viewer as a tap on that picture in the grid does. */
    private UserImageViewerActivity openViewer(UserProfileActivity profile, String pictureId) {
        // Each cell click starts a viewer intent that getNextStartedActivity then takes off the
        // queue, so the loop checks the three picture ids in turn.
        RecyclerView grid = feed(profile, R.id.grid_pictures_view, 3);
        for (int i = 0; i < 3; i++) {
            grid.getChildAt(i).performClick();
            Intent intent = shadowOf(profile).getNextStartedActivity();
            assertEquals(UserImageViewerActivity.class.getName(), intent.getComponent().getClassName());
            if (pictureId.equals(intent.getStringExtra("picture_id"))) {
                // The viewer is built from the very intent the grid started, with its extras.
                return Robolectric.buildActivity(UserImageViewerActivity.class, intent).setup().get();
            }
        }
        throw new AssertionError("No picture " + pictureId + " in the grid");
    }

    @Test
    public void profileShowsDetailsAndPicturesInGridAndList() {
        UserProfileActivity activity = openProfile("1");
        assertEquals("Alice Brown", ((TextView) activity.findViewById(R.id.profile_name)).getText().toString());
        assertEquals("Springfield, Utopia", ((TextView) activity.findViewById(R.id.profile_country)).getText().toString());

        // The cells are ImageViews, and the wait ends only when all three exist and each has a
        // drawable.
        StandIn.waitUntil(() -> {
            RecyclerView grid = activity.findViewById(R.id.grid_pictures_view);
            boolean loaded = grid.getChildCount() == 3;
            for (int i = 0; i < grid.getChildCount(); i++) {
                loaded &= ((ImageView) grid.getChildAt(i)).getDrawable() != null;
            }
            return loaded;
        });

        showList(activity);
        RecyclerView list = feed(activity, R.id.list_pictures_view, 3);
        // The 11:30 AM row is picture "4", as the comments intent checked at the end shows.
        View entry = row(list, "11:30 AM");
        // The comment link appears only after the comment count has loaded.
        StandIn.waitUntil(() -> entry.findViewById(R.id.comment_info_text).getVisibility() == View.VISIBLE);
        assertEquals("Alice Brown", text(entry, R.id.profile_name));
        assertEquals("Liked by 2 people", text(entry, R.id.like_info_text));
        assertEquals("View all 2 comments", text(entry, R.id.comment_info_text));
        View winner = row(list, "10:15 AM");
        StandIn.waitUntil(() -> winner.findViewById(R.id.comment_info_text).getVisibility() == View.VISIBLE);
        assertEquals("Liked by 5 people", text(winner, R.id.like_info_text));
        // A count of 2 reads "View all 2 comments", 1 reads "View 1 comment", and 0 leaves the
        // link hidden, as the next line checks.
        assertEquals("View 1 comment", text(winner, R.id.comment_info_text));
        assertEquals(View.GONE, row(list, "6:30 PM").findViewById(R.id.comment_info_text).getVisibility());

        entry.findViewById(R.id.comment_image).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("4", comments.getStringExtra("picture_id"));
        assertEquals("1", comments.getStringExtra("picture_owner_id"));
    }

    @Test
    public void userWithoutPicturesGetsTheEmptyState() {
        // User "4" has no pictures, so the empty layout shows and both pager and tabs are hidden.
        UserProfileActivity activity = openProfile("4");
        View empty = activity.findViewById(R.id.no_pictures_layout);
        StandIn.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.feed_type_pager).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.feed_type_tab).getVisibility());
    }

    @Test
    public void deletingFromTheListRemovesThePicture() {
        UserProfileActivity activity = openProfile("1");
        showList(activity);
        RecyclerView list = feed(activity, R.id.list_pictures_view, 3);
        row(list, "11:30 AM").findViewById(R.id.menu_button).performClick();
        clickPopupItem(0);
        // The adapter drops the row only after the server's delete, which the next line confirms.
        StandIn.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertFalse(server.pictures.containsKey("4"));
        // This waits again for the laid-out children to fall to 2 before rows are searched.
        feed(activity, R.id.list_pictures_view, 2);
        row(list, "10:15 AM");
        row(list, "6:30 PM");
    }

    @Test
    public void twoDeletesInFlightRemoveTheirOwnPictures() {
        UserProfileActivity activity = openProfile("1");
        showList(activity);
        RecyclerView list = feed(activity, R.id.list_pictures_view, 3);
        // The second delete is tapped before the first reply has arrived
        row(list, "11:30 AM").findViewById(R.id.menu_button).performClick();
        clickPopupItem(0);
        row(list, "10:15 AM").findViewById(R.id.menu_button).performClick();
        clickPopupItem(0);

        // One row remains, so each delete removed its own row even though both were in flight at
        // once; the 10:15 AM row is picture "1".
        feed(activity, R.id.list_pictures_view, 1);
        row(list, "6:30 PM");
        assertFalse(server.pictures.containsKey("4") || server.pictures.containsKey("1"));
    }

    @Test
    public void picturesFailingToLoadStopTheLoadingBarAndSaySo() {
        // Makes the server answer the named call with HTTP 503.
        server.failing.put("getUserPictures", 503);
        UserProfileActivity activity = openProfile("1");
        View grid = activity.findViewById(R.id.grid_loading_bar);
        // The grid's loading bar must still hide when the pictures request fails.
        StandIn.waitUntil(() -> grid.getVisibility() == View.GONE);
        assertEquals("Couldn't retrieve pictures at this moment", ShadowToast.getTextOfLatestToast());

        // A list page marked visible before it has a view loads nothing
        new ListFeedFragment().setUserVisibleHint(true);
    }

    @Test
    public void viewerFromTheGridShowsLikesAndOpensComments() {
        UserImageViewerActivity viewer = openViewer(openProfile("1"), "4");
        // The viewer shows the same like count as the list row of picture "4".
        assertEquals("Liked by 2 people", ((TextView) viewer.findViewById(R.id.like_info_text)).getText().toString());
        TextView link = viewer.findViewById(R.id.comment_info_text);
        StandIn.waitUntil(() -> link.getVisibility() == View.VISIBLE);
        assertEquals("View all 2 comments", link.getText().toString());

        link.performClick();
        Intent comments = shadowOf(viewer).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("4", comments.getStringExtra("picture_id"));
        assertEquals("1", comments.getStringExtra("picture_owner_id"));
    }

    @Test
    public void deletingFromTheViewerRemovesThePictureAndClosesIt() {
        UserImageViewerActivity viewer = openViewer(openProfile("1"), "4");
        viewer.findViewById(R.id.menu_button).performClick();
        clickPopupItem(0);
        // The viewer finishes itself once the delete has completed.
        StandIn.waitUntil(viewer::isFinishing);
        assertFalse(server.pictures.containsKey("4"));
    }

    @Test
    public void logOutClearsTheStoredProfileAndCloses() {
        UserProfileActivity activity = openProfile("1");
        activity.findViewById(R.id.logout_button).performClick();
        // Logging out first asks for confirmation, and the positive button confirms.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitUntil(activity::isFinishing);

        AppPreferences prefs = new AppPreferences(context);
        // Every stored profile field is reset to an empty string, and the login flag to false.
        assertFalse(prefs.getLoginStatus());
        assertEquals("", prefs.getUserId());
        assertEquals("", prefs.getUserName());
        assertEquals("", prefs.getUserCity());
        assertEquals("", prefs.getUserCountry());
        assertEquals("", prefs.getMode());
        assertEquals("", prefs.getProfilePictureUrl());
    }
}
