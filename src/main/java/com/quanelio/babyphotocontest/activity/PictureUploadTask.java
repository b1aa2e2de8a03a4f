/*
 * Uploads a photo to cloud storage in three regions and then records it with the app backend, as
 * an AsyncTask tied to the activity that supplies the context. onPreExecute shows a blocking
 * dialog. doInBackground decodes the bytes, builds a half-size thumbnail, signs in with a
 * service-account credential, and PUTs the picture and thumbnail to Asia, Europe and USA URLs that
 * share one generated name. The upload methods write the shared response and uploadFailed fields,
 * which onPostExecute reads on the UI thread to either post the six URLs to the backend or finish
 * the activity with an error toast.
 */
package com.quanelio.babyphotocontest.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.IOUtils;
import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.application.GlobalApplication;
import com.quanelio.babyphotocontest.preference.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

class PictureUploadTask extends AsyncTask<Void, Void, String>{

	Context context;
	/**
	 * JSON factory handed to the credential builder; one instance serves every task.
	 */
	private final static JsonFactory jsonFactory = new GsonFactory();
	private ProgressDialog progressDialog;
	private AppPreferences preferences;
	private byte[] imageBytes;
	private String contestId;
	/**
	 * Last response from a storage PUT. It stays null if credential setup fails before any upload,
	 * and submitPictureRecord treats that as failure.
	 */
	private HttpResponse response;
	/**
	 * Set by any upload that throws IOException and never cleared, so one failed upload out of the
	 * six marks the whole task as failed.
	 */
	private boolean uploadFailed;

	/**
	 * Storage urls of the picture and its thumbnail in each region
	 */
	private String pictureUrlAsia;
	private String pictureUrlEurope;
	private String pictureUrlUsa;
	private String thumbUrlAsia;
	private String thumbUrlEurope;
	private String thumbUrlUsa;
	
	/**
	 * context must be an UploadImageViewerActivity for the casts in the result handlers, and
	 * imageBytes must decode as an image.
	 */
	public PictureUploadTask(Context context, byte[] imageBytes, String contestId){
		
		this.context = context;
		this.imageBytes = imageBytes;
		this.contestId = contestId;
		preferences = new AppPreferences(context);
		progressDialog = new ProgressDialog(context);
	}
	
	/**
	 * Copies the stream into a temp file because the credential builder takes the P12 key as a
	 * File. The file is deleted at JVM exit, and try-with-resources closes the output stream even
	 * if copying fails.
	 */
	public static File writeToTempFile( InputStream inputStream ) throws IOException {
	    final File tempFile = File.createTempFile("stream2file", ".tmp");
	    tempFile.deleteOnExit();
	    try (FileOutputStream out = new FileOutputStream(tempFile)) {
	        IOUtils.copy(inputStream, out);
	    }
	    return tempFile;
	}
	
	/**
	 * Encodes the bitmap as JPEG at quality 60 and PUTs it to the signed URL with the credential
	 * attached. By default google-http-client throws an IOException subclass for a non-success
	 * status, so an HTTP error also sets uploadFailed; the status and body are only logged. The
	 * sibling methods differ only in log tag and, for thumbnails, quality 70.
	 */
	private void uploadAsiaPicture(GoogleCredential credential, HttpTransport httpTransport, String signedUrl, Bitmap bitmap){
		
		try {
			HttpRequestFactory requestFactory = httpTransport.createRequestFactory(credential);
			GenericUrl url = new GenericUrl(signedUrl);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The bitmap is compressed anew on each call, so each regional upload encodes the same
			// bitmap separately.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);        
			byte[] uploadImageBytes = baos.toByteArray();
			
			ByteArrayContent content = new ByteArrayContent("image/jpeg", uploadImageBytes);
			
			// Overwrites the shared response, so after all uploads it holds the most recent
			// successful one.
			response = requestFactory.buildPutRequest(url, content).execute();
			
			String stringContent = response.parseAsString();
			Log.e("ASIA", "response is:" + response.getStatusCode());
			Log.e("ASIA", "response content is:" + stringContent);
			
		} catch (IOException e) {
			e.printStackTrace();
			uploadFailed = true;
		}
	}
	
	/**
	 * Handles the backend reply to addUserPicture. Success means only the exact message string,
	 * which opens ContestActivity with from_upload true; any other message shows a toast and still
	 * finishes the activity. A missing Response key or malformed JSON only dismisses the dialog
	 * and shows a toast, leaving the activity open.
	 */
	private void handleUploadResponse(JSONObject reply){
		
		if (reply.has("Response")) {
			
			try {
				
				JSONObject responseObject = reply.getJSONObject("Response");
				
				if (responseObject.getString("message").equals("User picture added successfully.")) {
					
					Toast.makeText(context, "Image uploaded", Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
					Intent intent = new Intent(context, ContestActivity.class);
					intent.putExtra("from_upload", true);
					context.startActivity(intent);
					
					UploadImageViewerActivity activity = (UploadImageViewerActivity)context;
					activity.finish();
					
				}else {
					
					Toast.makeText(context, "Cannot upload your picture at this moment", Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
					
					UploadImageViewerActivity activity = (UploadImageViewerActivity)context;
					activity.finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				progressDialog.dismiss();
				Toast.makeText(context, "Cannot upload your picture at this moment", Toast.LENGTH_SHORT).show();
			}
		} else {
			progressDialog.dismiss();
			Toast.makeText(context, "Cannot upload your picture at this moment", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Same steps as uploadAsiaPicture; only the log tag differs.
	 */
	private void uploadEuropePicture(GoogleCredential credential, HttpTransport httpTransport, String signedUrl, Bitmap bitmap){
		
		try {
			HttpRequestFactory requestFactory = httpTransport.createRequestFactory(credential);
			GenericUrl url = new GenericUrl(signedUrl);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);        
			byte[] uploadImageBytes = baos.toByteArray();
			
			ByteArrayContent content = new ByteArrayContent("image/jpeg", uploadImageBytes);
			
			response = requestFactory.buildPutRequest(url, content).execute();
			
			String stringContent = response.parseAsString();
			Log.e("EUROPE", "response is:" + response.getStatusCode());
			Log.e("EUROPE", "response content is:" + stringContent);
			
		} catch (IOException e) {
			e.printStackTrace();
			uploadFailed = true;
		}
	}
	
	/**
	 * Same steps as uploadAsiaPicture; only the log tag differs.
	 */
	private void uploadUsaPicture(GoogleCredential credential, HttpTransport httpTransport, String signedUrl, Bitmap bitmap){
		
		try {
			HttpRequestFactory requestFactory = httpTransport.createRequestFactory(credential);
			GenericUrl url = new GenericUrl(signedUrl);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);        
			byte[] uploadImageBytes = baos.toByteArray();
			
			ByteArrayContent content = new ByteArrayContent("image/jpeg", uploadImageBytes);
			
			response = requestFactory.buildPutRequest(url, content).execute();
			
			String stringContent = response.parseAsString();
			Log.e("USA", "response is:" + response.getStatusCode());
			Log.e("USA", "response content is:" + stringContent);
			
		} catch (IOException e) {
			e.printStackTrace();
			uploadFailed = true;
		}
	}
	
	/**
	 * Thumbnail variant: JPEG quality 70 instead of 60.
	 */
	private void uploadAsiaThumbnail(GoogleCredential credential, HttpTransport httpTransport, String signedUrl, Bitmap bitmap){
		
		try {
			HttpRequestFactory requestFactory = httpTransport.createRequestFactory(credential);
			GenericUrl url = new GenericUrl(signedUrl);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);        
			byte[] uploadImageBytes = baos.toByteArray();
			
			ByteArrayContent content = new ByteArrayContent("image/jpeg", uploadImageBytes);
			
			response = requestFactory.buildPutRequest(url, content).execute();
			
			String stringContent = response.parseAsString();
			Log.e("ASIA", "response is:" + response.getStatusCode());
			Log.e("ASIA", "response content is:" + stringContent);
			
		} catch (IOException e) {
			e.printStackTrace();
			uploadFailed = true;
		}
	}
	
	private void uploadEuropeThumbnail(GoogleCredential credential, HttpTransport httpTransport, String signedUrl, Bitmap bitmap){
		
		try {
			HttpRequestFactory requestFactory = httpTransport.createRequestFactory(credential);
			GenericUrl url = new GenericUrl(signedUrl);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);        
			byte[] uploadImageBytes = baos.toByteArray();
			
			ByteArrayContent content = new ByteArrayContent("image/jpeg", uploadImageBytes);
			
			response = requestFactory.buildPutRequest(url, content).execute();
			
			String stringContent = response.parseAsString();
			Log.e("EUROPE", "response is:" + response.getStatusCode());
			Log.e("EUROPE", "response content is:" + stringContent);
			
		} catch (IOException e) {
			e.printStackTrace();
			uploadFailed = true;
		}
	}
	
	private void uploadUsaThumbnail(GoogleCredential credential, HttpTransport httpTransport, String signedUrl, Bitmap bitmap){
		
		try {
			HttpRequestFactory requestFactory = httpTransport.createRequestFactory(credential);
			GenericUrl url = new GenericUrl(signedUrl);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);        
			byte[] uploadImageBytes = baos.toByteArray();
			
			ByteArrayContent content = new ByteArrayContent("image/jpeg", uploadImageBytes);
			
			response = requestFactory.buildPutRequest(url, content).execute();
			
			String stringContent = response.parseAsString();
			Log.e("USA", "response is:" + response.getStatusCode());
			Log.e("USA", "response content is:" + stringContent);
			
		} catch (IOException e) {
			e.printStackTrace();
			uploadFailed = true;
		}
	}

	/**
	 * Runs on the background thread. A failure while loading the key or building the credential
	 * skips every upload and leaves response null. It always returns an empty string, which
	 * submitPictureRecord does not use.
	 */
	protected String uploadPictures(Void... params) {
		
		// decodeByteArray returns null for bytes that are not an image, and getWidth then throws.
		Bitmap picture = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
		
		int width = picture.getWidth();
		int height = picture.getHeight();
		
		// Integer division halves both sides, so 1001 x 750 gives a 500 x 375 thumbnail; an image
		// under 2 pixels on either side gives a zero size, which createScaledBitmap rejects.
		int thumbWidth = width / 2;
		int thumbHeight = height / 2;
		
		Bitmap thumbnail = Bitmap.createScaledBitmap(picture, thumbWidth, thumbHeight, false);
		
		try {
			
			final List<String> scopes = new ArrayList<String>();
		    scopes.add("https://www.googleapis.com/auth/devstorage.full_control");
		    NetHttpTransport httpTransport = new NetHttpTransport();
		    InputStream keyStream = context.getAssets().open("Baby Photo Contest-56ceea0caadc.p12");
		    
		    File keyFile = writeToTempFile(keyStream); 
		    // Service-account credential scoped to full control of Cloud Storage; its tokens come
		    // from the token_url resource.
		    GoogleCredential credential = new GoogleCredential.Builder()
		    .setTransport(httpTransport)
		    .setJsonFactory(jsonFactory)
		    .setServiceAccountId("YOUR_SERVICE_ACCOUNT_EMAIL")
		    .setServiceAccountScopes(scopes)
		    .setServiceAccountPrivateKeyFromP12File(keyFile)
		    .setTokenServerEncodedUrl(context.getString(R.string.token_url))
		    .build();
		    
		    Random random = new Random();
		    // nextInt(8) + 1 yields 1 to 8, which is added numerically to the epoch milliseconds:
		    // at 1000 ms with 3 drawn, the name is "1003".
		    int randomInt = random.nextInt(8) + 1;
		    
		    long currentTime = System.currentTimeMillis();
		    
		    String pictureName = String.valueOf(randomInt + currentTime);
		    
		    // All six URLs share pictureName; the bucket path picks the region, and thumbnails add
		    // "_thumb" before ".jpg".
		    pictureUrlAsia = context.getString(R.string.storage_url) + "sample-bucket_as/android/pictures/" + pictureName + ".jpg";
		    pictureUrlEurope = context.getString(R.string.storage_url) + "sample-bucket_eu/android/pictures/" + pictureName + ".jpg";
		    pictureUrlUsa = context.getString(R.string.storage_url) + "sample-bucket_us/android/pictures//" + pictureName + ".jpg";
		    
		    thumbUrlAsia = context.getString(R.string.storage_url) + "sample-bucket_as/android/pictures/" + pictureName + "_thumb.jpg";
		    thumbUrlEurope = context.getString(R.string.storage_url) + "sample-bucket_eu/android/pictures/" + pictureName + "_thumb.jpg";
		    thumbUrlUsa = context.getString(R.string.storage_url) + "sample-bucket_us/android/pictures/" + pictureName + "_thumb.jpg";
			
			// Runs Asia, Europe, USA for the pictures and then for the thumbnails; a failure in
			// one does not stop the rest, it only sets uploadFailed.
			uploadAsiaPicture(credential, httpTransport, pictureUrlAsia, picture);
			uploadEuropePicture(credential, httpTransport, pictureUrlEurope, picture);
			uploadUsaPicture(credential, httpTransport, pictureUrlUsa, picture);
			
			uploadAsiaThumbnail(credential, httpTransport, thumbUrlAsia, thumbnail);
			uploadEuropeThumbnail(credential, httpTransport, thumbUrlEurope, thumbnail);
			uploadUsaThumbnail(credential, httpTransport, thumbUrlUsa, thumbnail);
			
		} catch (IOException | GeneralSecurityException e) {
			e.printStackTrace();
			Log.e("ErrorResponse", e.toString());
		}

		return "";
	}
	
	
	/**
	 * Runs on the UI thread after doInBackground, which AsyncTask guarantees sees the fields
	 * written there. The record is posted only when the credential was built and all six PUTs
	 * finished without an exception; otherwise the activity finishes with an error toast.
	 */
	protected void submitPictureRecord(String result){
		
		/**
		 * This method is for submitting picture url to the server
		 */
		
		if (response != null && !uploadFailed) {
			
			Map<String, String> params = new HashMap<>();
			params.put("action", "addUserPicture");
			params.put("user_id", preferences.getUserId());
			params.put("contest_id", contestId);
			// The regional URLs are joined with "+" in Asia, Europe, USA order, for example a+b+c;
			// the thumbnails follow the same order.
			params.put("picture_url", pictureUrlAsia + "+" + pictureUrlEurope + "+" + pictureUrlUsa);
			params.put("picture_thumb_url", thumbUrlAsia + "+" + thumbUrlEurope + "+" + thumbUrlUsa);
			params.put("description", " ");
			params.put("picture_date_time", GlobalApplication.getInstance().currentDateTime());
			
			// A network or HTTP error dismisses the dialog, finishes the activity and shows a long
			// toast.
			JsonObjectRequest jsonObjectRequest = 
					new JsonObjectRequest(Request.Method.POST, context.getString(R.string.backend_url), new JSONObject(params), new Response.Listener<JSONObject>() {
				
				@Override
				public void onResponse(JSONObject response) {
					
					handleUploadResponse(response);
				}
			}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(final VolleyError error) {

					error.printStackTrace();
					progressDialog.dismiss();
					UploadImageViewerActivity activity = (UploadImageViewerActivity)context;
					activity.finish();
					
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(context, "There was en error while performing your request", Toast.LENGTH_LONG).show();
						}
					});
				}
			});
			
			RequestQueue requestQueue = GlobalApplication.getInstance().getRequestQueue();
			
			/**
			 * This line turns off retries for this request
			 */
			
			jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0.0f));
			
			requestQueue.add(jsonObjectRequest);
			
		}else { 
			progressDialog.dismiss();
			UploadImageViewerActivity activity = (UploadImageViewerActivity)context;
			activity.finish();
			
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					Toast.makeText(context, "There was an error while uploading you picture, please make sure network connectivity and updated clock time", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	@Override
	protected String doInBackground(Void... params) {
		
		// Runs off the UI thread, so the dialog, toasts and navigation all wait for onPostExecute.
		return uploadPictures(params);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// Not cancellable, so the back key cannot dismiss it mid-upload; the result handlers
		// dismiss it.
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Uploading...");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	@Override
	protected void onPostExecute(String result) {
		
		submitPictureRecord(result);
	}
}
