/*
 * Registers a new user account with the backend as a RoboSpice request. The constructor captures
 * the name, email, password and optional photo path, and loadDataFromNetwork hands them to doPost.
 * doPost puts the text fields in the URL query string, sends the photo as a scaled PNG in a
 * multipart body, and parses the JSON reply into a Result. When the reply carries both an id and a
 * token, persist stores them as the device's auth params before GCM registration is requested.
 * Failures inside the HTTP exchange and empty replies come back as a Result flagged as an error
 * rather than as an exception.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.graphics.Bitmap;

import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.gcm.GcmHelper;
import com.galvezo.shared.remote.webapi.galvezo.response.BaseResult;
import com.galvezo.shared.util.XLog;
import com.galvezo.shared.util.image.BitmapUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.octo.android.robospice.request.okhttp.OkHttpSpiceRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class GalvezoRegisterCall extends OkHttpSpiceRequest<GalvezoRegisterCall.Result> {

	/**
	 * These values are set once in the constructor and read only when loadDataFromNetwork runs on
	 * the request's worker thread.
	 */
	private final String mFirstName;
	private final String mLastName;
	private final String mEmail;
	private final String mPassword;
	private final String mPhotoFilePath;
	
	public GalvezoRegisterCall(String firstName, String lastName, String email, String password, String photoFilePath) {
		super(Result.class);
		mFirstName = firstName;
		mLastName = lastName;
		mEmail = email;
		mPassword = password;
		mPhotoFilePath = photoFilePath;
	}

	/**
	 * Exceptions from the HTTP exchange and parsing are caught inside doPost, so callers learn of
	 * failure through the Result's error flag, not through a thrown exception.
	 */
	@Override
	public Result loadDataFromNetwork() throws Exception {
		return (doPost(mFirstName, mLastName, mEmail, mPassword, mPhotoFilePath));
	}

	
	private static Result doPost(String firstName,
										String lastName,
										String email,
										String password,
										String photoFilePath) {

		StringBuilder sb = new StringBuilder();
		// Every field goes through encode and is joined with &, so the URL suffix and auth params
		// appended before them must already have opened the query string.
		sb.append(AppController.getInstance().getApiUrl()).append("/auth/galvezo-register")
		  .append(WebApiClient.getURLSuffix()).append(WebApiClient.getAuthParams())
		  .append("&first-name=" + encode(firstName)).append("&last-name=" + encode(lastName))
		  .append("&email=" + encode(email)).append("&password=" + encode(password));
		
		String resp = null;
		int statusCode = -1;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost post = new HttpPost(sb.toString());

			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			
			// With no photo path, an empty multipart body is posted. With a path, BitmapUtils
			// scales and crops the image with 150 as its size argument, and the result is
			// PNG-encoded in memory; PNG is lossless, so Android ignores the quality argument of
			// 0.
			if (photoFilePath != null && !photoFilePath.isEmpty()) {
				
				Bitmap bm = BitmapUtils.loadScaleAndCropImg(photoFilePath, 150);

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.PNG, 0, bos);
				byte[] data = bos.toByteArray();
				ByteArrayInputStream bs = new ByteArrayInputStream(data);

				// The server receives the image under the part name user-image, with MIME type
				// image/png and file name png.
				reqEntity.addPart("user-image", new InputStreamBody(bs, "image/png",
						"png"));
			}
			
			post.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(post);
			
			// The status code is only logged and does not change control flow: any non-empty body
			// is parsed, whatever the status.
			resp = inputStreamToString(response.getEntity().getContent()).toString();
			statusCode = response.getStatusLine().getStatusCode();
			XLog.d("statusCode:" + statusCode);
			
			if (resp != null && resp.length() > 0) {
				
				Gson gson = (new GsonBuilder()).create();
				Type type = new TypeToken<Response<Result>>() {}.getType();
				// The reply must be a Response envelope wrapping the Result. If its response field
				// is missing, persist dereferences null, the catch below handles the exception,
				// and the error Result is returned.
				Response<Result> parsedResponse = gson.fromJson(resp, type);
				
				persist(parsedResponse.response);
				
				// register for GCM if not yet registered
				GcmHelper.regForGcmIfNeeded();
				return (parsedResponse.response);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is reached on an empty body or on any caught exception; the error is flagged with a
		// null message.
		Result result = new Result();
		result.setError(true, null);
		return (result);
	}

	// URL-encodes a query parameter value
	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
	
	/**
	 * Both id and token must be present; otherwise nothing is stored and the connected flag is
	 * left unchanged, but the caller still receives the parsed Result. The auth params are saved
	 * before the connected flag is set.
	 */
	private static void persist(Result result) {
		if (result.id != null && result.token != null) {
			// 1. create an "account" with auth-user uid and auth-token
			// 2. set that this device is connected to registered galvezo account 	
			AccountHelper.saveNewAuthParams(result.id, result.token);
			
			AccountHelper.setConnectedWithRegisteredGalvezo(true);
		}
	}

	/**
	 * Gson fills these package-private fields from the JSON keys id, name, image and token inside
	 * the envelope's response object.
	 */
	public static class Result extends BaseResult {
		String id;
		String name;
		String image;
		String token;
	}


	/**
	 * readLine strips line terminators, so a multi-line body is joined with no newlines between
	 * lines. Bytes are decoded with the platform default charset.
	 */
	private static StringBuilder inputStreamToString(InputStream is)
			throws IOException {
		String line = "";
		StringBuilder total = new StringBuilder();

		// Wrap a BufferedReader around the InputStream
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));

		// Read response until the end
		while ((line = rd.readLine()) != null) {
			total.append(line);
		}

		// Return full string
		return total;
	}
}
