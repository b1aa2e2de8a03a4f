/*
 * Process-wide singleton over a SessionStore, built from the application context on the first
 * getInstance call; later calls ignore their context. It registers itself as the store's callback
 * and forwards onComplete to listener when one is set.
 */
package com.quanelio.babyphotocontest.session;

import android.content.Context;

import com.quanelio.babyphotocontest.listener.Callback;

public class SessionManager implements Callback {
    private SessionStore store;
    private static SessionManager instance=null;
    Callback listener;

    private SessionManager(Context context){
        // Keeps the application context, so the singleton holds no activity.
        this.appContext = context.getApplicationContext();
        store = new SessionStore(this.appContext);
        store.setCallback(this);
    }

    public static SessionManager getInstance(Context context){
        if(instance==null){
            instance=new SessionManager(context);
        }
        return instance;
    }

    public void setLoggedOut(){
        store.setLoggedIn(false);
    }

    public void clearSession(){
        store.clear();
    }

    private Context appContext;

    @Override
    public void onComplete() {
        if(listener!=null){
            listener.onComplete();
        }
    }
}
