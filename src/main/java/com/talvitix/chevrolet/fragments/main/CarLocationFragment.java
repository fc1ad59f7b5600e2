/*
 * Shows the default car's position on a Google map and offers navigation to it through Waze. The
 * MapView is created in onCreateView, and each lifecycle callback is forwarded to it. getMapAsync
 * leads to onMapReady, which stores the map and asks the server for the location of the car id
 * stored under default_car_id. A successful reply is parsed into LocationDetails, sets
 * mIsHaveLocation, adds a marker and zooms the camera to it. Only after that does the navigate
 * button do anything.
 */
package com.talvitix.chevrolet.fragments.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.objects.LocationDetails;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.SharedData;
import com.talvitix.chevrolet.utils.SingletonGson;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class CarLocationFragment extends BaseFragment implements OnMapReadyCallback {

	GoogleMap map;
	MapView mapView;
	RelativeLayout navigateButton;
	LocationDetails mLocationDetails;
	Context mContext;
	/**
	 * Stays false until a location reply succeeds; taps on the navigate button do nothing before
	 * then.
	 */
	boolean mIsHaveLocation = false;
	RelativeLayout mBackRelativeLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.car_location, container, false);
		mContext = getActivity();
		mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
		mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		navigateButton = (RelativeLayout) findViewById(R.id.navigateButton);
		navigateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mIsHaveLocation){
					try{
						String uri = "waze://?ll=" + mLocationDetails.lat + "," + mLocationDetails.lon +
								"&navigate=yes";
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
								Uri.parse(uri));
						getContext().startActivity(intent);
					} catch ( ActivityNotFoundException ex  ) {
						// Waze is not installed, open its store page instead
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.waze"));
						getContext().startActivity(intent);
					}
				}
			}
		});

		mapView =(MapView) rootView.findViewById(R.id.map);
		if(mapView != null){
			// Passing null gives the MapView no saved state to restore.
			mapView.onCreate(null);
			// The map is delivered later to onMapReady, which is where the location request
			// starts.
			mapView.getMapAsync(this);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		// MapView needs the host's lifecycle events, so these overrides pass each one through.
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		mapView.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		mapView.onStop();
	}

	@Override
	public void onPause() {
		// On pause and destroy the MapView is told first, before the fragment's own teardown.
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override 
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Initializes the Maps classes so BitmapDescriptorFactory can build the marker icon in the
		// callback.
		MapsInitializer.initialize(mContext);
		map = googleMap;
		getLocation();
	}

	private void getLocation() {
		// The stored car id is parsed to an int for the server request.
		String defaultCarId = SharedData.getInstance().getPrefString("default_car_id", "");
		ServerManager.getInstance().GetIturanLocation(Integer.parseInt(defaultCarId), new HttpCallback() {
			
			@Override
			public void callback(int error, String message, String response) {
				if(error == Constants.ServerCodes.SUCCESS){
					mIsHaveLocation = true;
					// The reply body is parsed with the shared Gson instance, and its lat and lon
					// become the marker position.
					mLocationDetails = SingletonGson.getInstance().fromJson(response, LocationDetails.class);
					LatLng carPosition = new LatLng(mLocationDetails.lat,mLocationDetails.lon);
					map.addMarker(new MarkerOptions().position(carPosition)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.car_alt)));
					// Zoom level 17 shows individual streets; the camera moves there over 2000 ms
					// with no completion callback.
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(carPosition, 17),2000,null);
				} else {
					// On any other server code no marker is added, mIsHaveLocation stays false and
					// the error dialog is shown.
					displayErrorDialog();
				}
			}
		});
	}
	@Override
	public boolean back() {
		return false;
	}


	@Override
	public void setHeaderTitle(String string) {
	}
}
