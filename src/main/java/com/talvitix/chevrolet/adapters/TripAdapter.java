/*
 * Shows a list of trips, one card for each LocationData. Each card has a small route map plus
 * start and end addresses, times, duration, distance and average speed. onCreateViewHolder
 * inflates a card, and its ViewHolder starts loading the MapView's map asynchronously.
 * onBindViewHolder passes the position to bindView, which stores the trip as the MapView's tag and
 * fills in the texts. setMapLocation draws the route and runs from both bindView and onMapReady,
 * so whichever happens last finds both the map and the trip. Each card's expanded or collapsed
 * state lives in an adapter-wide array indexed by position.
 */
package com.talvitix.chevrolet.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.objects.LocationData;
import com.talvitix.chevrolet.utils.DateUtils;
import com.talvitix.chevrolet.views.FontAwesomeTextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class TripAdapter extends RecyclerView.Adapter<TripAdapter.ViewHolder> {

    private Context mContext;
    private List<LocationData> mLocationDataArray;
    /**
     * One expanded flag per list position, sized once from the list in the constructor. bindView
     * reads it and the expand click toggles it, so a recycled card shows the state of the trip it
     * now holds rather than the one it held before.
     */
    boolean[] mIsExpandsArray;

    public TripAdapter(Context context, List<LocationData> locationDataArray) {
        this.mContext = context;
        this.mLocationDataArray = locationDataArray;
        mIsExpandsArray = new boolean[locationDataArray.size()];
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the item view to the parent itself.
        View view = inflater.inflate(R.layout.trip_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int pos) {
        if(holder == null)
            return;
        holder.bindView(pos);
    }

    @Override
    public int getItemCount() {
        return mLocationDataArray.size();
    }

    /**
     * Holds one card's views and its own GoogleMap. As the OnMapReadyCallback, it is where the
     * asynchronously created map arrives.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements OnMapReadyCallback {

        View layout;
        GoogleMap map;
        TextView startAddressTextView, startTimeTextView, endAddressTextView, endTimeTextView, durationTextView, distanceTextView, avrgSpeedTextView, disclaimerTextView;
        FontAwesomeTextView expandTextView;
        LinearLayout expandLinearLayout, rootLinearLayout;
        MapView mapView;

        private ViewHolder(View itemView) {
            super(itemView);

            layout = itemView;
            mapView = (MapView) layout.findViewById(R.id.lite_listrow_map);
            rootLinearLayout = (LinearLayout) layout.findViewById(R.id.rootLinearLayout);

            startAddressTextView = (TextView) layout.findViewById(R.id.startAddressTextView);
            startTimeTextView = (TextView) layout.findViewById(R.id.startTimeTextView);
            endAddressTextView = (TextView) layout.findViewById(R.id.endAddressTextView);
            endTimeTextView = (TextView) layout.findViewById(R.id.endTimeTextView);
            durationTextView = (TextView) layout.findViewById(R.id.durationTextView);
            distanceTextView = (TextView) layout.findViewById(R.id.distanceTextView);
            avrgSpeedTextView = (TextView) layout.findViewById(R.id.avrgSpeedTextView);

            expandLinearLayout = (LinearLayout) layout.findViewById(R.id.expandLinearLayout);
            expandTextView = (FontAwesomeTextView) layout.findViewById(R.id.expandTextView);
            disclaimerTextView = (TextView) layout.findViewById(R.id.disclaimerTextView);


            // The MapView is created with no saved state, and its map is requested once per
            // holder, not once per bind. onMapReady later delivers the map on the main thread.
            if(mapView != null){
                mapView.onCreate(null);
                mapView.getMapAsync(this);
            }
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Initializes the Maps classes, such as BitmapDescriptorFactory, before markers are
            // built from resources. It then keeps the map so that later binds can draw on it
            // directly.
            MapsInitializer.initialize(mContext);
            map = googleMap;
            setMapLocation();
        }

        private void setMapLocation() {
            // Before onMapReady the map field is still null, so a bind at that point only stores
            // the tag.
            if(map == null)
                return;
            UiSettings uiSettings = map.getUiSettings();
            uiSettings.setMapToolbarEnabled(false);
            // The trip arrives through the tag set in bindView; if the map is ready before any
            // bind, nothing is drawn. What an earlier trip drew is cleared first.
            map.clear();
            LocationData locationData = (LocationData) mapView.getTag();
            if(locationData == null)
                return;

            final LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Average kilometres per recorded point. For example, km "5" over 20 details gives
            // 0.25, which is above 0.1, so a line is drawn; "1" over 20 gives 0.05, so only
            // markers appear.
            float avrgKm = Float.parseFloat(locationData.km) / locationData.details.length;
            // Enough distance between points: draw a route line, otherwise show single markers
            if(avrgKm > 0.1) {
                List<LatLng> latLngList = new ArrayList<>();
                for (int i = 0; i < locationData.details.length; i++) {
                    LatLng location = new LatLng(locationData.details[i].lat, locationData.details[i].lon);
                    latLngList.add(location);
                    builder.include(location);
                }

                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.addAll(latLngList);
                polylineOptions.width(10).color(mContext.getColor(R.color.blue13));
                map.addPolyline(polylineOptions);
                disclaimerTextView.setVisibility(View.INVISIBLE);
            }
            else{
                for(int i=0;i<locationData.details.length;i++){
                    LatLng location = new LatLng(locationData.details[i].lat, locationData.details[i].lon);
                    map.addMarker(new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker)));
                    builder.include(location);
                }
                disclaimerTextView.setVisibility(View.VISIBLE);
            }

            // Fitting the camera waits until the map has loaded, because newLatLngBounds with
            // padding 0 needs the map's size. The builder holds every point drawn above, and the
            // map then fades in from alpha 0 over 1.5 seconds.
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
                    mapView.setAlpha(0);
                    mapView.setVisibility(View.VISIBLE);
                    mapView.animate().alpha(1).setDuration(1500);
                }
            });

            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        private void bindView(final int pos) {
            final LocationData locationData = mLocationDataArray.get(pos);
            layout.setTag(this);
            // setMapLocation reads this tag when the map becomes ready, or at once if it already is.
            mapView.setTag(locationData);
            setMapLocation();
            startAddressTextView.setText(locationData.address);
            try {
                // A date that fails to parse leaves the time empty.
                startTimeTextView.setText(DateUtils.getDisplayedHourFromISODate(locationData.details[0].date));
            } catch (Exception e) {
                startTimeTextView.setText("");
            }
            // The end address and both times come from the last and first detail entries, while
            // the start address comes from the trip itself.
            endAddressTextView.setText(locationData.details[locationData.details.length - 1].address);
            try {
                endTimeTextView.setText(DateUtils.getDisplayedHourFromISODate(locationData.details[locationData.details.length - 1].date));
            } catch (Exception e) {
                endTimeTextView.setText("");
            }
            // The duration text is taken from the first and last detail dates and is reused below
            // for the speed.
            String duration = DateUtils.getDateDuration(locationData.details[0].date, locationData.details[locationData.details.length - 1].date);
            durationTextView.setText(duration);
            distanceTextView.setText(locationData.km + " " + mContext.getString(R.string.km));
            // Average speed is km divided by duration in hours, e.g. 30 km over 0.5 h shows 60;
            // the int cast drops the fraction. A trip of no whole minute shows 0.
            float hours = DateUtils.getHourlyDuration(duration);
            float speed = hours > 0 ? Float.parseFloat(locationData.km) / hours : 0;
            avrgSpeedTextView.setText((int)speed + " " + mContext.getString(R.string.kph));
            // Restores the saved state, because a recycled holder may still show the expansion of
            // a previously bound trip.
            if(mIsExpandsArray[pos] == true){
                expandLinearLayout.setVisibility(View.VISIBLE);
                expandTextView.setText(R.string.up_arrow_icon);
                rootLinearLayout.setBackgroundResource(R.drawable.blue_round_corner_stroke);
            }
            else{
                expandLinearLayout.setVisibility(View.GONE);
                expandTextView.setText(R.string.bottom_arrow_icon);
                rootLinearLayout.setBackgroundResource(R.drawable.gray_round_corner_message);
            }
            // Each bind replaces the listener. The new one captures this bind's pos, flips its
            // flag and makes the same three view changes as the restore branch above.
            expandTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mIsExpandsArray[pos] == false) {
                        expandLinearLayout.setVisibility(View.VISIBLE);
                        expandTextView.setText(R.string.up_arrow_icon);
                        rootLinearLayout.setBackgroundResource(R.drawable.blue_round_corner_stroke);
                        mIsExpandsArray[pos] = true;
                    }
                    else{
                        expandLinearLayout.setVisibility(View.GONE);
                        expandTextView.setText(R.string.bottom_arrow_icon);
                        rootLinearLayout.setBackgroundResource(R.drawable.gray_round_corner_message);
                        mIsExpandsArray[pos] = false;
                    }
                }
            });
        }
    }
}
