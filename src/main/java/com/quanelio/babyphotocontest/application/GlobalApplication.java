/*
 * Application subclass that sets up process-wide state. On start it reads the purchase flag and,
 * if nothing was bought, marks the session logged out, then publishes itself through getInstance.
 * It also holds the shared Volley queue and helpers that render times as Today, Yesterday, weekday
 * or full-date text.
 */
package com.quanelio.babyphotocontest.application;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.format.DateFormat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quanelio.babyphotocontest.session.SessionManager;
import com.quanelio.babyphotocontest.preference.BillingPrefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GlobalApplication extends Application {
    /**
     * Filled in onCreate from BillingPrefs.isPurchased and null before that.
     */
    public Boolean adsRemoved;
    public static GlobalApplication instance;
    public BillingPrefs appPrefs;
    private RequestQueue requestQueue;
    public String currentDateTime(){
        // Uses a 12-hour clock with an am/pm marker, in the device's default time zone.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa");
        return sdf.format(new Date());
    }

    public static GlobalApplication getInstance(){
        return instance;
    }

    /**
     * The one Volley queue that every screen sends its requests through, made on first use, so
     * its dispatcher threads are started once for the whole application.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public String formatTimestamp(Context context, long timestamp) {
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTimeInMillis(timestamp);
        CharSequence dateText;
        String format = "MMMM dd yyyy, h:mm";
        Calendar currentCalendar = Calendar.getInstance();
        // This is a clone, so stepping back one day leaves currentCalendar on today.
        Calendar yesterdayCalendar = (Calendar) currentCalendar.clone();
        yesterdayCalendar.add(Calendar.DATE, -1);
        // The cases are checked in order: today, yesterday, same year, older. Times use h:mm with
        // no am/pm, so a timestamp from yesterday at 15:05 reads "Yesterday 3:05".
        if (isSameDay(currentCalendar, targetCalendar)) {
            dateText = "Today" +" "+ DateFormat.format("h:mm", targetCalendar);
        } else if (isSameDay(yesterdayCalendar, targetCalendar)) {
            dateText = "Yesterday"+" "+DateFormat.format("h:mm", targetCalendar);
        } else if (currentCalendar.get(Calendar.YEAR) == targetCalendar.get(Calendar.YEAR)) {
            dateText = DateFormat.format("EEEE, MMMM d, h:mm", targetCalendar).toString();
        } else {
            dateText = DateFormat.format(format, targetCalendar).toString();
        }
        return dateText.toString();
    }

    /**
     * Compares calendar days, not 24-hour spans, so 23:59 and 00:01 on the next day count as
     * different days.
     */
    private boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    public String formatDateString(Context context, String dateToFormat) {
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd h:mm:ss");
        Date lastDate = null;
        long unixTime = 0;
        try {
            lastDate = simpleDate.parse(dateToFormat);
            unixTime = lastDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // Text that is no date is shown as it came, not as the epoch start.
            return dateToFormat;
        }
        return formatTimestamp(context, unixTime);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This must run here, before any class from a secondary dex file is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appPrefs=new BillingPrefs(getApplicationContext());
        adsRemoved=appPrefs.isPurchased();
        // Runs at every process start, so a user without the purchase is logged out each time the
        // app is launched.
        if(adsRemoved==false){
            SessionManager.getInstance(this).setLoggedOut();
        }
        // Set last, so getInstance returns null until onCreate has finished.
        instance=this;
    }
}
