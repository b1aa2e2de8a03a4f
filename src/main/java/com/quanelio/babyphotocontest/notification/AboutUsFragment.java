/*
 * Shows the static About Us screen inside MainActivity. Each time its view is built, it clears the
 * stored session unless ads were removed by purchase, and it logs the screen to analytics. Each
 * resume sets the action bar title, checks the third drawer item and shows the bar.
 */
package com.quanelio.babyphotocontest.notification;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.activity.MainActivity;
import com.quanelio.babyphotocontest.analytics.AnalyticsTracker;
import com.quanelio.babyphotocontest.application.GlobalApplication;
import com.quanelio.babyphotocontest.session.SessionManager;

public class AboutUsFragment extends Fragment {

    private void clearSessionUnlessAdsRemoved(){
        // app.adsRemoved is filled from the purchase flag in GlobalApplication.onCreate. A null
        // value would throw here when it is unboxed.
        GlobalApplication app=(GlobalApplication)getActivity().getApplication();
        if(app.adsRemoved==false){
            SessionManager.getInstance(getContext()).clearSession();
        }
    }

    private void bindViews(View view) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about_us, container, false);
        bindViews(v);

        // Runs on every view creation, so returning to this screen clears the session again.
        clearSessionUnlessAdsRemoved();
        AnalyticsTracker tracker=new AnalyticsTracker(getContext());
        tracker.logScreen(getActivity(),"About_Us_Screen");
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Needs MainActivity as the host for the casts below, or they throw ClassCastException. It
     * also needs a drawer menu with at least three items for getItem(2).
     */
    @Override
    public void onResume() {
        super.onResume();
        //Set title
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.about_us));
        ((MainActivity)getActivity()).navigationView.getMenu().getItem(2).setChecked(true);
        ((MainActivity)getActivity()).getSupportActionBar().show();
    }
}
