/*
 * Tests for GlobalApplication startup and its date formatting. start() clears the SessionManager
 * singleton through reflection, so every start builds a new session. It then attaches the
 * Robolectric context and calls onCreate by hand. Session state is read straight from the
 * "SessionPref" preferences file to see what startup left there.
 */
package com.quanelio.babyphotocontest.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanelio.babyphotocontest.preference.BillingPrefs;
import com.quanelio.babyphotocontest.session.SessionManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalApplicationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the application as the phone does, with the session singleton made anew. */
    private GlobalApplication start() throws Exception {
        Field instance = SessionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so both the receiver and the new value are null.
        instance.set(null, null);
        GlobalApplication app = new GlobalApplication();
        // The base context is attached before onCreate, which would otherwise run without a
        // context.
        app.attachBaseContext(context);
        app.onCreate();
        return app;
    }

    private SharedPreferences session() {
        return context.getSharedPreferences("SessionPref", Context.MODE_PRIVATE);
    }

    @Test
    public void startWithoutPurchaseMarksTheSessionLoggedOut() throws Exception {
        // commit writes synchronously, so the value is in place before start() reads it.
        session().edit().putBoolean("logged_in", true).commit();
        GlobalApplication app = start();
        assertFalse(app.adsRemoved);
        // The read defaults to true, so false proves startup wrote false.
        assertFalse(session().getBoolean("logged_in", true));
        assertSame(app, GlobalApplication.getInstance());
    }

    @Test
    public void startWithPurchaseLeavesTheSessionAlone() throws Exception {
        // With the purchase flag set, startup must report ads removed.
        new BillingPrefs(context).setPurchased(true);
        session().edit().putBoolean("logged_in", true).commit();
        GlobalApplication app = start();
        assertTrue(app.adsRemoved);
        assertTrue(session().getBoolean("logged_in", false));
    }

    @Test
    public void formatDateStringNamesTheDay() throws Exception {
        GlobalApplication app = start();
        SimpleDateFormat sent = new SimpleDateFormat("yyyy-MM-dd");
        Calendar day = Calendar.getInstance();
        // The hour is shown without a leading zero, so "01:05"-style input appears as "1:05".
        assertEquals("Today 1:05", app.formatDateString(context, sent.format(day.getTime()) + " 1:05:00"));
        day.add(Calendar.DATE, -1);
        assertEquals("Yesterday 1:05", app.formatDateString(context, sent.format(day.getTime()) + " 1:05:00"));

        Calendar thisYear = Calendar.getInstance();
        // Picks a date this year that is neither today nor yesterday: 1 January, or 31 December
        // during the first three days of the year. For example, on 2 January, 1 January would be
        // "Yesterday", so 31 December is used.
        boolean early = thisYear.get(Calendar.DAY_OF_YEAR) <= 3;
        thisYear.set(thisYear.get(Calendar.YEAR), early ? Calendar.DECEMBER : Calendar.JANUARY, early ? 31 : 1, 3, 5, 0);
        assertEquals(new SimpleDateFormat("EEEE, MMMM d, h:mm").format(thisYear.getTime()),
                app.formatDateString(context, sent.format(thisYear.getTime()) + " 3:05:00"));

        // A date from an earlier year gets month, two-digit day and year.
        assertEquals("March 04 2019, 3:05", app.formatDateString(context, "2019-03-04 3:05:00"));
        // Text that does not parse is returned unchanged.
        assertEquals("not a date", app.formatDateString(context, "not a date"));
    }
}
