/*
 * Turns a latitude/longitude pair into a street address by querying the Google Geocoding web
 * service in the background and parsing the JSON reply with Gson. doInBackground returns null on
 * any exception or non-200 reply. onPostExecute then fills an Address from the first result's
 * components and passes it to the callback in every case. When nothing could be read, the Address
 * reaches the callback with none of its fields set from the reply.
 */
package com.talvitix.chevrolet.async;

import android.os.AsyncTask;

import com.talvitix.chevrolet.googlegeocoding.AddressComponent;
import com.talvitix.chevrolet.googlegeocoding.GoogleAddressObject;
import com.talvitix.chevrolet.objects.Address;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.CustomLogger;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetLocationTask extends AsyncTask<Void, Void, GoogleAddressObject> {

	public static final String GOOGLE_MAPS_API = "https://maps.googleapis.com/maps/api/geocode/json?latlng=%s&key=%s&language=he";
	public static final String API_KEY = "YOUR_GOOGLE_API_KEY";
	AddressCallback callback;
	String geoLocation;
	public GetLocationTask(double lat,double lng,AddressCallback callback){
		this.callback = callback;
		// Stored in the "lat,lng" form that the latlng query parameter expects; for example, 32.1
		// and 34.8 become "32.1,34.8".
		geoLocation = lat+","+lng;
	}
	@Override
	protected GoogleAddressObject doInBackground(Void... params) {
		String urlAddress = String.format(GOOGLE_MAPS_API,geoLocation,API_KEY);
		Gson gson = new Gson();
		try{
			URL url = new URL(Constants.resolveUrl(urlAddress));
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setReadTimeout(Constants.TIMEOUT);
			conn.setConnectTimeout(Constants.TIMEOUT);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			writer.flush();
			writer.close();
			os.close();
			int responseCode=conn.getResponseCode();
			// Any status other than 200 yields null, which onPostExecute treats like a failed
			// lookup.
			if(responseCode != HttpURLConnection.HTTP_OK)
				return null;
			String line = "";
			String result = "";
			BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
			while ((line = br.readLine()) != null) {
				result+=line;
			}
			CustomLogger.log(result);
			GoogleAddressObject object = gson.fromJson(result, GoogleAddressObject.class);
			return object;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	protected void onPostExecute(GoogleAddressObject object) {
		super.onPostExecute(object);
		Address address = new Address();
		try{
			if(object != null){
				// Only an "OK" status with at least one result is used, and only that first result
				// is read, component by component.
				if(object.getStatus().equals("OK") && object.results != null && object.results.size() > 0){
					for(AddressComponent addressC : object.results.get(0).getAddress_components()){
						// Each component is tested against locality, route and street_number in
						// that order, so one carrying several of these types fills only the first.
						// A later matching component overwrites an earlier value.
						if(addressC.getTypes().contains("locality")){
							address.city =addressC.getLong_name();
						}else if(addressC.getTypes().contains("route")){
							address.street =addressC.getLong_name();
						}else if(addressC.getTypes().contains("street_number")){
							address.number =addressC.getLong_name();
						}
					}
				}
			}
		}catch(Exception e){}
		// Reached on every path, including parse errors swallowed above, so the caller always gets
		// an Address object.
		callback.gotLocation(address);
	}

}
