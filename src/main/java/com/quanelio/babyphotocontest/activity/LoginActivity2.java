/*
 * Signs a user in with Facebook, registers them with the app's backend, and then sends them on to
 * the next screen. A caller gets the activity through getInstance, which recreates the callback
 * manager, and then calls setLaunchOptions and setupLoginButton. onActivityResult forwards
 * Facebook's result to that manager. A successful login runs requestFacebookProfile; its Graph
 * reply feeds logInToServer, whose backend reply feeds onServerLoggedIn, which picks the next
 * screen. The progress dialog shown in requestFacebookProfile is dismissed by the handlers that
 * follow, on failure and after navigation.
 */
package com.quanelio.babyphotocontest.activity;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.analytics.AnalyticsTracker;
import com.quanelio.babyphotocontest.application.GlobalApplication;
import com.quanelio.babyphotocontest.preference.AppPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity2 extends AppCompatActivity{

	/**
	 * Last activity created. It is set in onCreate and cleared in onDestroy only while it still
	 * points at this activity, so getInstance needs onCreate to have run.
	 */
	private static LoginActivity2 instance;
	/**
	 * Read in onServerLoggedIn to choose the next screen; fromUpload takes priority when both are
	 * true.
	 */
	private boolean fromContest, fromUpload;
	/**
	 * Passed unchanged as the "x" and "y" extras to the upload or contest screen.
	 */
	private int positionX, positionY;
	/**
	 * Replaced on every initFacebookSdk call, so the login button and onActivityResult only meet
	 * the same manager if the button is registered after the latest call.
	 */
	private CallbackManager callbackManager;
	private AnalyticsTracker analyticsTracker;
	private AppPreferences preferences;
	private ProgressDialog progressDialog;
	private String userName, facebookUserId, pictureUrl;
	private AccessTokenTracker accessTokenTracker;
	
	/**
	 * Takes the Graph "me" object, reads id, name and picture.data.url, saves them to preferences
	 * and posts a userLogIn action to the backend. If a key is missing, the catch only logs:
	 * fields read before the failure hold new values, the rest keep earlier ones (null on the
	 * first call), and the request still goes out.
	 */
	private void logInToServer(JSONObject object){
		
		try {
			facebookUserId = object.getString("id");
			userName = object.getString("name");
			pictureUrl = object.getJSONObject("picture")
					.getJSONObject("data")
					.getString("url");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		final Map<String, String> params = new HashMap<>();
		params.put("action", "userLogIn");
		params.put("user_login_id", facebookUserId);
		params.put("name", userName);
		// Email is sent and stored as a single space rather than the Graph value, mode is "0" here
		// and in preferences, and location comes from the stored country.
		params.put("email", " ");
		params.put("location", preferences.getUserCountry());
		params.put("mode", "0");
		
		/**
		 * Add data to the preference, this is done before the server response
		 */
		
		preferences.setUserLoginId(facebookUserId);
		preferences.setUserName(userName);
		preferences.setUserEmail(" ");
		preferences.setProfilePictureUrl(pictureUrl);
		preferences.setMode("0");
		
		// The POST body is params as a JSON object. A reply goes to onServerLoggedIn; a network or
		// HTTP error only dismisses the dialog and shows a toast.
		JsonObjectRequest jsonObjectRequest = 
				new JsonObjectRequest(Request.Method.POST, getString(R.string.backend_url), new JSONObject(params), new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				
				// Marked signed in before the reply is checked; onServerLoggedIn sets it back to
				// false when the reply holds no user id.
				preferences.setLoginStatus(true);
				onServerLoggedIn(response);
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				
				progressDialog.dismiss();
				Toast.makeText(LoginActivity2.this, "Couldn't set sign in status", Toast.LENGTH_SHORT).show();
			}
		});
		
		RequestQueue requestQueue = GlobalApplication.getInstance().getRequestQueue();
		requestQueue.add(jsonObjectRequest);
	}


	/**
	 * Stores Response.user_id and routes the user: fromUpload leads to the upload screen,
	 * otherwise fromContest leads to the contest screen, otherwise the profile screen; this
	 * activity finishes in each case. Example: fromContest true, fromUpload false, x 120 and y 40
	 * open ContestActivity with x=120 and y=40.
	 */
	private void onServerLoggedIn(JSONObject object) {
		
		/**
		 * Handle the user_id response from the server here
		 */
		
		boolean userIdStored = false;
		if (object.has("Response")) {
			
			try {
				JSONObject response = object.getJSONObject("Response");
				String userId = response.getString("user_id");
				preferences.setUserId(userId);
				userIdStored = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		/**
		 * A reply without a user id signs nobody in
		 */
		
		if (!userIdStored) {
			preferences.setLoginStatus(false);
			progressDialog.dismiss();
			Toast.makeText(LoginActivity2.this, "Couldn't set sign in status", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (fromUpload) {
			
			Intent upload = new Intent(LoginActivity2.this, UploadPictureActivity.class);
			upload.putExtra("x", positionX);
			upload.putExtra("y", positionY);
			startActivity(upload);
			
			preferences.setLoginStatus(true);
			Toast.makeText(LoginActivity2.this, "You have been logged in", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
			finish();
			
		} else if (fromContest){
			
			Intent contest = new Intent(LoginActivity2.this, ContestActivity.class);
			contest.putExtra("x", positionX);
			contest.putExtra("y", positionY);
			startActivity(contest);
			
			preferences.setLoginStatus(true);
			Toast.makeText(LoginActivity2.this, "You have been logged in", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
			finish();
			
		} else {
			
			// This branch does not write the login status itself; it relies on the true value set
			// in onResponse.
			Intent profile = new Intent(LoginActivity2.this, UserProfileActivity.class);
			startActivity(profile);
			
			Toast.makeText(LoginActivity2.this, "You have been logged in", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
			finish();
		}
	}


	/**
	 * Returns the last created activity after rerunning the SDK setup, which swaps in a fresh
	 * CallbackManager. Call setupLoginButton after this so the button and onActivityResult share
	 * that manager.
	 */
	public static LoginActivity2 getInstance(){
		
		instance.initFacebookSdk();
		return instance;
	}
	
	private boolean isNetworkAvailable(){
		
		ConnectivityManager connectivity = (ConnectivityManager)getSystemService(Service.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		
		// True only when an active network exists and reports both connected and available; used
		// only to choose which error toast to show.
		return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
	}
	
	/**
	 * Needs callbackManager from initFacebookSdk. Cancel does nothing because the progress dialog
	 * is not shown until the profile request starts on success.
	 */
	public void setupLoginButton (LoginButton loginButton){
		
		/**
		 * Set up the login for the Facebook Login Button
		 */
		
		loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

			@Override
			public void onCancel() {
				
			}

			@Override
			public void onError(FacebookException exception) {
				exception.printStackTrace();
				progressDialog.dismiss();
				if (isNetworkAvailable()) {
					Toast.makeText(LoginActivity2.this, "Couldn't log in to your account", Toast.LENGTH_SHORT).show();
					Log.e("FacebookException", exception.toString());
				}else {
					Toast.makeText(LoginActivity2.this, "No internet connected", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(LoginResult result) {
				
				Log.e("facebook", "Login Successful");
				analyticsTracker.logEvent("Facebook_Login_Button", "Button_Tapped");
				requestFacebookProfile();
			}
		});

	}
	
	/**
	 * Must be called before the backend reply arrives, because onServerLoggedIn reads these values
	 * at that point.
	 */
	public void setLaunchOptions(boolean fromContest, boolean fromUpload, int positionX, int positionY){
		
		this.fromContest = fromContest;
		this.fromUpload = fromUpload;
		this.positionX = positionX;
		this.positionY = positionY;
	}
	
	protected void initFacebookSdk(){
		
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
	}
	
	/**
	 * Shows a dialog that cannot be cancelled, then asks the Graph API for the current user's
	 * profile with the current access token; a null object in the callback means the request
	 * failed.
	 */
	public void requestFacebookProfile(){
		
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Logging in");
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		// Stops the previous tracker before replacing it, so only the newest one is kept and
		// onDestroy stops that one; its change callback is empty.
		if (accessTokenTracker != null) {
			accessTokenTracker.stopTracking();
		}
		accessTokenTracker = new AccessTokenTracker() {

			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
									  
			}
		}; 
		 
		GraphRequest graphRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
			
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
		        
				if (object == null) {
					progressDialog.dismiss();
					Toast.makeText(LoginActivity2.this, "Couldn't log in to your account", Toast.LENGTH_SHORT).show();
					return;
				}
				logInToServer(object);
			}
		});
		
		Bundle parameters = new Bundle();
		// Only id, name and picture are read from the reply in logInToServer.
		parameters.putString("fields", "id, name, email, first_name, last_name, picture, location");
		graphRequest.setParameters(parameters);
		graphRequest.executeAsync();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding the login button's callback never fires. It needs
		// callbackManager to be set, otherwise it throws a NullPointerException.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		
		preferences = new AppPreferences(this);
		analyticsTracker = new AnalyticsTracker(this);
		progressDialog = new ProgressDialog(this);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with activateApp in onResume for Facebook app event logging.
		AppEventsLogger.deactivateApp(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (accessTokenTracker != null) {
			accessTokenTracker.stopTracking();
		}
		// Clears the reference only if no newer activity has replaced it.
		if (instance == this) {
			instance = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
	}
	
}
