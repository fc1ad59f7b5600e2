/*
 * Uploads a report as an OkHttp multipart form. The form has a "json" part holding request.objData
 * serialized by Gson, plus image parts that ImageManager adds to the same builder. The three
 * constructors differ only in how images are chosen: by image type, by the manager-report flag, or
 * by neither, which leaves the flag false. doInBackground returns the parsed reply, or
 * GENERAL_ERROR after a failed status or any exception. onPostExecute copies the code, message and
 * Data onto the request and calls returnResult.
 */
package com.talvitix.chevrolet.async;

import android.os.AsyncTask;

import com.talvitix.chevrolet.managers.ImageManager;
import com.talvitix.chevrolet.objects.ServerRequestData;
import com.talvitix.chevrolet.objects.ServerResponse;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.CustomLogger;
import com.talvitix.chevrolet.utils.SingletonGson;
import com.google.gson.Gson;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ReportTaskWithImageUpload extends
		AsyncTask<Void, Void, ServerResponse> {

	Object data;
	ServerResponse serverResponse;
	String url;
	ServerRequestData request;
	private OkHttpClient mOkHttpClient;
	boolean isManagerReport;
	/**
	 * -1 means no image type was given, so doInBackground chooses the files by isManagerReport
	 * instead.
	 */
	int mImageType = -1;

	public ReportTaskWithImageUpload(ServerRequestData request, int imageType) {
		this.request = request;
		url = request.getUrl();
		data = request.getData();
		mImageType = imageType;
		mOkHttpClient = new OkHttpClient();
	}

	public ReportTaskWithImageUpload(ServerRequestData request) {
		this.request = request;
		url = request.getUrl();
		data = request.getData();
		mOkHttpClient = new OkHttpClient();
	}

	public ReportTaskWithImageUpload(ServerRequestData request, boolean isManagerReport) {
		this.request = request;
		url = request.getUrl();
		data = request.getData();
		this.isManagerReport = isManagerReport;
		mOkHttpClient = new OkHttpClient();
	}

	@Override
	protected ServerResponse doInBackground(Void... arg0) {
		// Starts as SUCCESS so only the failure paths below need to change the code. Message and
		// Data are not set on those paths.
		serverResponse = new ServerResponse();
		serverResponse.Code = Constants.ServerCodes.SUCCESS;
		try {

			Gson gson = SingletonGson.getInstance();
			MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
			multipartBuilder.setType(MultipartBody.FORM);

			multipartBuilder.addFormDataPart("json",
					gson.toJson(request.objData));

			if (mImageType == -1)
				ImageManager.getInstance().setFilesToSend(multipartBuilder,
						isManagerReport);
			else
				ImageManager.getInstance().setFilesToSend(multipartBuilder,
						mImageType);
			
			
			MultipartBody requestBody = multipartBuilder.build();
			Request requestApi = new Request.Builder()
					.header("Authorization", "Client-ID").url(Constants.resolveUrl(url))
					.post(requestBody).build();
			// execute() blocks until the reply arrives, which is why it runs inside
			// doInBackground.
			Response response = mOkHttpClient.newCall(requestApi)
					.execute();
			ResponseBody body = response.body();
			if (response.isSuccessful()) {
				// body.string() reads the whole reply and closes the body; the failure branch
				// closes it explicitly instead.
				String res = body.string();
				CustomLogger.log("the response is " + res);
				// The parsed reply replaces the pre-filled object, so its code is the server's own
				// and no longer the preset SUCCESS.
				serverResponse = SingletonGson.getInstance().fromJson(res,
						ServerResponse.class);
			} else {
				body.close();
				serverResponse.Code = Constants.ServerCodes.GENERAL_ERROR;
			}

		} catch (Exception e) {
			CustomLogger.log("TAG", e.getMessage());
			serverResponse.Code = Constants.ServerCodes.GENERAL_ERROR;
		}

		return serverResponse;
	}

	@Override
	protected void onPostExecute(ServerResponse serverResponse) {
		super.onPostExecute(serverResponse);
		// Runs on the main thread and copies the reply onto the request before returnResult
		// notifies the caller.
		request.setServerMessage(serverResponse.Message);
		request.setServerCode(serverResponse.Code);
		request.setServerMessageData(serverResponse.Data);
		request.returnResult();
	}
}
