package com.quanelio.babyphotocontest.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.a.b.a.h;
import com.a.b.a.k;
import com.a.b.o;
import com.a.b.u;
import com.google.a.a.c.d;
import com.google.a.a.c.e;
import com.google.a.a.c.p;
import com.google.a.a.c.t;
import com.google.a.a.d.c;
import com.google.a.a.f.n;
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
	private final static c jsonFactory = new com.google.a.a.d.a.a_2();
	private ProgressDialog progressDialog;
	private AppPreferences preferences;
	private byte[] imageBytes;
	private String contestId;
	private p response;

	/**
	 * Storage urls of the picture and its thumbnail in each region
	 */
	private String pictureUrlAsia;
	private String pictureUrlEurope;
	private String pictureUrlUsa;
	private String thumbUrlAsia;
	private String thumbUrlEurope;
	private String thumbUrlUsa;
	
	public PictureUploadTask(Context context, byte[] imgArray, String contestId){
		
		this.context = context;
		this.imageBytes = imgArray;
		this.contestId = contestId;
		preferences = new AppPreferences(context);
		progressDialog = new ProgressDialog(context);
	}
	
	public static File writeToTempFile( InputStream iS ) throws IOException {
	    final File tempFile = File.createTempFile("stream2file", ".tmp");
	    tempFile.deleteOnExit();
	    n.a(iS, new FileOutputStream(tempFile));
	    return tempFile;
	}
	
	private void uploadAsiaPicture(com.google.a.a.b.a.a.b credential, t httpTransport, String signedUrl, Bitmap bitmap){
		
		try {
			com.google.a.a.c.n requestFactory = httpTransport.a(credential);
			e url = new e(signedUrl);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);        
			byte[] uploadImageBytes = baos.toByteArray();
			
			d content = new d("image/jpeg", uploadImageBytes);
			
			response = requestFactory.b(url, content).i();
			
			String stringContent = response.j();
			Log.e("ASIA", "response is:" + response.d());
			Log.e("ASIA", "response content is:" + stringContent);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void handleUploadResponse(JSONObject object){
		
		if (object.has("Response")) {
			
			try {
				
				JSONObject subObject = object.getJSONObject("Response");
				
				if (subObject.getString("message").equals("User picture added successfully.")) {
					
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
			}
		}
	}
	
	private void uploadEuropePicture(com.google.a.a.b.a.a.b credential, t httpTransport, String signedUrl, Bitmap bitmap){
		
		try {
			com.google.a.a.c.n requestFactory = httpTransport.a(credential);
			e url = new e(signedUrl);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);        
			byte[] uploadImageBytes = baos.toByteArray();
			
			d content = new d("image/jpeg", uploadImageBytes);
			
			response = requestFactory.b(url, content).i();
			
			String stringContent = response.j();
			Log.e("EUROPE", "response is:" + response.d());
			Log.e("EUROPE", "response content is:" + stringContent);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void uploadUsaPicture(com.google.a.a.b.a.a.b credential, t httpTransport, String signedUrl, Bitmap bitmap){
		
		try {
			com.google.a.a.c.n requestFactory = httpTransport.a(credential);
			e url = new e(signedUrl);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);        
			byte[] uploadImageBytes = baos.toByteArray();
			
			d content = new d("image/jpeg", uploadImageBytes);
			
			response = requestFactory.b(url, content).i();
			
			String stringContent = response.j();
			Log.e("USA", "response is:" + response.d());
			Log.e("USA", "response content is:" + stringContent);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void uploadAsiaThumbnail(com.google.a.a.b.a.a.b credential, t httpTransport, String signedUrl, Bitmap bitmap){
		
		try {
			com.google.a.a.c.n requestFactory = httpTransport.a(credential);
			e url = new e(signedUrl);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);        
			byte[] uploadImageBytes = baos.toByteArray();
			
			d content = new d("image/jpeg", uploadImageBytes);
			
			response = requestFactory.b(url, content).i();
			
			String stringContent = response.j();
			Log.e("ASIA", "response is:" + response.d());
			Log.e("ASIA", "response content is:" + stringContent);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void uploadEuropeThumbnail(com.google.a.a.b.a.a.b credential, t httpTransport, String signedUrl, Bitmap bitmap){
		
		try {
			com.google.a.a.c.n requestFactory = httpTransport.a(credential);
			e url = new e(signedUrl);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);        
			byte[] uploadImageBytes = baos.toByteArray();
			
			d content = new d("image/jpeg", uploadImageBytes);
			
			response = requestFactory.b(url, content).i();
			
			String stringContent = response.j();
			Log.e("EUROPE", "response is:" + response.d());
			Log.e("EUROPE", "response content is:" + stringContent);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void uploadUsaThumbnail(com.google.a.a.b.a.a.b credential, t httpTransport, String signedUrl, Bitmap bitmap){
		
		try {
			com.google.a.a.c.n requestFactory = httpTransport.a(credential);
			e url = new e(signedUrl);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);        
			byte[] uploadImageBytes = baos.toByteArray();
			
			d content = new d("image/jpeg", uploadImageBytes);
			
			response = requestFactory.b(url, content).i();
			
			String stringContent = response.j();
			Log.e("USA", "response is:" + response.d());
			Log.e("USA", "response content is:" + stringContent);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected String uploadPictures(Void... arg0) {
		
		Bitmap bPicture = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
		
		int w = bPicture.getWidth();
		int h = bPicture.getHeight();
		
		int wb = w / 2;
		int hb = h / 2;
		
		Bitmap bThumb = Bitmap.createScaledBitmap(bPicture, wb, hb, false);
		
		try {
			
			final List<String> scopes = new ArrayList<String>();
		    scopes.add("https://www.googleapis.com/auth/devstorage.full_control");
		    com.google.a.a.c.a.e httpTransport = new com.google.a.a.c.a.e();
		    InputStream keyStream = context.getAssets().open("Baby Photo Contest-56ceea0caadc.p12");
		    
		    File file = writeToTempFile(keyStream); 
		    com.google.a.a.b.a.a.b credential = new com.google.a.a.b.a.a.b.a_2()
		    .b(httpTransport)
		    .b(jsonFactory)
		    .b("YOUR_SERVICE_ACCOUNT_EMAIL")
		    .a(scopes)
		    .a(file)
		    .a();
		    
		    Random random = new Random();
		    int randomInt = random.nextInt(8) + 1;
		    
		    long currentTime = System.currentTimeMillis();
		    
		    String pictureName = String.valueOf(randomInt + currentTime);
		    
		    pictureUrlAsia = "https://storage.googleapis.com/sample-bucket_as/android/pictures/" + pictureName + ".jpg";
		    pictureUrlEurope = "https://storage.googleapis.com/sample-bucket_eu/android/pictures/" + pictureName + ".jpg";
		    pictureUrlUsa = "https://storage.googleapis.com/sample-bucket_us/android/pictures//" + pictureName + ".jpg";
		    
		    thumbUrlAsia = "https://storage.googleapis.com/sample-bucket_as/android/pictures/" + pictureName + "_thumb.jpg";
		    thumbUrlEurope = "https://storage.googleapis.com/sample-bucket_eu/android/pictures/" + pictureName + "_thumb.jpg";
		    thumbUrlUsa = "https://storage.googleapis.com/sample-bucket_us/android/pictures/" + pictureName + "_thumb.jpg";
			
			uploadAsiaPicture(credential, httpTransport, pictureUrlAsia, bPicture);
			uploadEuropePicture(credential, httpTransport, pictureUrlEurope, bPicture);
			uploadUsaPicture(credential, httpTransport, pictureUrlUsa, bPicture);
			
			uploadAsiaThumbnail(credential, httpTransport, thumbUrlAsia, bThumb);
			uploadEuropeThumbnail(credential, httpTransport, thumbUrlEurope, bThumb);
			uploadUsaThumbnail(credential, httpTransport, thumbUrlUsa, bThumb);
			
		} catch (IOException | GeneralSecurityException e) {
			e.printStackTrace();
			Log.e("ErrorResponse", e.toString());
		}

		return "";
	}
	
	
	protected void submitPictureRecord(String result){
		
		/**
		 * This method is for submitting picture url to the server
		 */
		
		if (response != null) {
			
			Map<String, String> params = new HashMap<>();
			params.put("action", "addUserPicture");
			params.put("user_id", preferences.getUserId());
			params.put("contest_id", contestId);
			params.put("picture_url", pictureUrlAsia + "+" + pictureUrlEurope + "+" + pictureUrlUsa);
			params.put("picture_thumb_url", thumbUrlAsia + "+" + thumbUrlEurope + "+" + thumbUrlUsa);
			params.put("description", " ");
			params.put("picture_date_time", GlobalApplication.getInstance().currentDateTime());
			
			h jsonObjectRequest = 
					new h(1, "https://backend.example/", new JSONObject(params), new com.a.b.p.b<JSONObject>() {
				
				@Override
				public void a(JSONObject response) {
					
					handleUploadResponse(response);
				}
			}, new com.a.b.p.a_2() {
				
				@Override
				public void a(final u error) {

					error.printStackTrace();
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
			
			o requestQueue = k.a(context);
			
			/**
			 * These 2 lines turn off retries for this request
			 */
			
			jsonObjectRequest.a(new com.a.b.d(12500, 0, 0.0f));
			jsonObjectRequest.a(new com.a.b.d(0, 0, 0.0f));
			
			requestQueue.a(jsonObjectRequest);
			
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
		
		return uploadPictures(params);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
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
