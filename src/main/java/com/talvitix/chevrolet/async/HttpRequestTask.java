/*
 * Posts a ServerRequestData's JSON body to its URL in the background, parses the reply into a
 * ServerResponse, and copies its code, message and Data text back onto the request. On a success
 * code it also stores results for specific methods: init data and the user, the SMS token, or
 * navigation, ticket and care-day objects on the application. It also asks ImageManager to delete
 * all files when the request had images. Any exception while parsing or storing sets the request's
 * code to GENERAL_ERROR. onPostExecute then calls returnResult on the main thread, so everything
 * saved here is in place before the caller is told.
 */
package com.talvitix.chevrolet.async;

import android.content.Context;
import android.os.AsyncTask;

import com.talvitix.chevrolet.CarLeasingApplication;
import com.talvitix.chevrolet.managers.ImageManager;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.objects.CareDays;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.objects.SearchNavigateResponse;
import com.talvitix.chevrolet.objects.ServerRequestData;
import com.talvitix.chevrolet.objects.ServerResponse;
import com.talvitix.chevrolet.objects.TicketMessage;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.CustomLogger;
import com.talvitix.chevrolet.utils.JSONParser;
import com.talvitix.chevrolet.utils.SharedData;
import com.talvitix.chevrolet.utils.SingletonGson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestTask extends AsyncTask<Void, Void, Void> {
	
	private String data;
	private String url;
	private ServerRequestData request;
	private Context context;
	@Override
	protected Void doInBackground(Void... params) {
		// "0" is what sendRequest returns after an exception. The loop stops at the first other
		// reply, including the empty text returned for a non-200 status, so only exceptions cause
		// another attempt.
		String response ="0";
		try{
			// Retry up to three times while the request fails
			for(int i = 0 ; i < 3 ; i++){
				response = sendRequest();
				if(!response.equals("0"))
					break;
			}
			// An exception from parsing or from any step below lands in the catch at the end and
			// sets GENERAL_ERROR on the request.
			ServerResponse serverResponse = JSONParser.parseResponse(response);
			request.setServerCode(serverResponse.Code);
			request.setServerMessage(serverResponse.Message);
			request.setServerMessageData(serverResponse.Data);
			CustomLogger.log("doInBackground(): url="+url);
			CustomLogger.log("doInBackground(): data="+request.getServerMessageData());
			if(serverResponse.Code == Constants.ServerCodes.SUCCESS){
				// The application context must be a CarLeasingApplication; a failed cast is caught
				// like any other error.
				CarLeasingApplication app = (CarLeasingApplication)context.getApplicationContext();
				switch (request.getMethodId()) {
					case Constants.MethodIds.INIT:
						InitResponse initResponse = SingletonGson.getInstance().fromJson(serverResponse.Data, InitResponse.class);
						SharedData.getInstance().setObject("initData", initResponse);
						UserManager.storeUser(initResponse.vwUserDetail);
						break;
				
					case Constants.MethodIds.SMS_VERIFICATION:
						// For SMS verification the Data text itself is the token and is stored as
						// is.
						UserManager.storeToken(serverResponse.Data);
						break;
					case Constants.MethodIds.SEARCH_NAVIGATE:
						SearchNavigateResponse navigateResponse = SingletonGson.getInstance().fromJson(serverResponse.Data, SearchNavigateResponse.class);
						app.setSearchNavigateResponse(navigateResponse);
						break;
					case Constants.MethodIds.MESSAGE_TICKET:
						TicketMessage message = SingletonGson.getInstance().fromJson(serverResponse.Data, TicketMessage.class);
						app.setTicketMessageResponse(message);
						break;
					case Constants.MethodIds.CARE_DAYS:
						CareDays days = SingletonGson.getInstance().fromJson(serverResponse.Data, CareDays.class); 
						app.setCareDaysResponse(days);
						break;
					default:
						break;
				}
				// Runs only on a success code, after the handling for the specific method.
				if(request.hasImages)
					ImageManager.getInstance().deleteAllFiles();
			}
			
		}catch(Exception e){
			request.setServerCode(Constants.ServerCodes.GENERAL_ERROR);
		}
	    return null;
	}

	/**
	 * The url and data are captured here once, and sendRequest uses these copies on every attempt.
	 */
	public HttpRequestTask(ServerRequestData request,Context context) {
		this.context  =context;
		this.request = request;
		url = request.getUrl();
		data = request.getData();
	}

	@Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        CustomLogger.log("onPostExecute(): url="+url);
		CustomLogger.log("onPostExecute(): data="+request.getServerMessageData());
        // Runs on the main thread after doInBackground has set the code, message and data on the
        // request.
        request.returnResult();
    }

	/**
	 * Returns the response lines joined without separators for a 200 reply, an empty string for
	 * any other status, and "0" if anything throws. Only a connect timeout is set here, no read
	 * timeout.
	 */
	private String sendRequest() {
		String output = "";
		CustomLogger.log("the url is "+url);
		try{
			URL url = new URL(Constants.resolveUrl(this.url));
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setConnectTimeout(Constants.TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			writer.write(data);
			writer.flush();
			writer.close();
			os.close();
			
			int responseCode=conn.getResponseCode(); 	    
			if(responseCode == HttpURLConnection.HTTP_OK){
				String line="";
				String result ="";
				BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
		        while ((line=br.readLine()) != null) {
		         	result+=line;
		        }	
		        output = result;
			}
		}catch (Exception e) {
			e.printStackTrace();
			output = "0";
		}  
    	return output;
	}

	

}
