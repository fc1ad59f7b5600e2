/*
 * Shows the service providers that match a city and a type id passed in the fragment's arguments,
 * and lets the user call one of them. onCreateView reads the arguments and starts the server
 * search at once, then sets up the optional banner from the stored init data. On success, the
 * providers are read from the application object, counted and handed to a list adapter together
 * with this fragment, so a row can call dialServiceProvider. A call that first needs the phone
 * permission keeps its row index in mSPIndexForCall, and onRequestCallPermissions retries it with
 * that index.
 */
package com.talvitix.chevrolet.fragments.main;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.CarLeasingApplication;
import com.talvitix.chevrolet.GlideApp;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.adapters.SearchNavigateAdapter;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.interfaces.PermissionInterface;
import com.talvitix.chevrolet.models.banners;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.objects.ServiceProvider;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.DialogHelper;
import com.talvitix.chevrolet.utils.SharedData;

import java.util.List;

public class SearchNavigateRsltFragment extends BaseFragment implements View.OnClickListener, PermissionInterface {
    RelativeLayout mBackButton;
    ListView mListView;
    List<ServiceProvider> mServiceProviders;
    SearchNavigateAdapter mSearchNavigateAdapter;
    /**
     * Both come from the arguments under "city" and "selectedType". Either may be an empty string
     * when nothing was picked on the previous screen.
     */
    String mCity, mSelectedType;
    Context mContext;
    TextView mRsltNumTextView;
    RelativeLayout mainBannerRelativeLayout;
    ImageView bannerImageView;
    banners banner;
    /**
     * Holds this instance so the anonymous HttpCallback can pass the fragment to the adapter.
     */
    SearchNavigateRsltFragment mSearchNavigateRsltFragment;
    /**
     * This request code goes to requestPermissions when CALL_PHONE is missing.
     */
    private static final int PHONE_CALL_PERMISSION_REQUEST = 50;
    /**
     * Stays -1 until dialServiceProvider runs. It carries the row index across the permission
     * request.
     */
    int mSPIndexForCall = -1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_navigate_rslt, container, false);
        mContext = getActivity();
        mSearchNavigateRsltFragment = this;
        // getArguments() must be set, as the search screen's Bundle does. Otherwise these reads
        // fail.
        mCity = getArguments().getString("city");
        mSelectedType = getArguments().getString("selectedType");


        mRsltNumTextView = (TextView) findViewById(R.id.rsltNumTextView);
        mListView = (ListView) findViewById(R.id.providersListView);

        // Back Button
        mBackButton = (RelativeLayout) findViewById(R.id.backButton);
        mBackButton.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // The search starts before the banner is set up. Its results arrive later through the
        // callback.
        search();

        // The banner comes from the same stored init data. When there is none, the banner area is
        // hidden and the list keeps its layout padding.
        banner = SharedData.getInstance().getObject("initData",
                InitResponse.class).getSearchNavigateBanner();
        mainBannerRelativeLayout = (RelativeLayout) findViewById(R.id.mainBannerRelativeLayout);
        bannerImageView = (ImageView) findViewById(R.id.bannerImageView);
        if (banner == null) {
            mainBannerRelativeLayout.setVisibility(View.GONE);
        } else {
            // replace the top padding
            int pixel = (int) (188 * this.getResources().getDisplayMetrics().density + 0.5f);
            mListView.setPadding(0, pixel, 0, 0);

            mainBannerRelativeLayout.setVisibility(View.VISIBLE);
            // Glide loads the image from mediaURL1 into the banner view asynchronously.
            GlideApp.with(mContext).
                    load(banner.mediaURL1).
                    into(bannerImageView);

            mainBannerRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(banner.webpageURL));
                    // If no app can open the URL, the exception is dropped and the click is still
                    // reported below.
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException ex) {
                    }
                    // The banner click is reported by id after the page opens, or fails to. The
                    // server's reply is ignored.
                    UpdateBannerClicked(banner.id);

                }
            });
        }
        return rootView;
    }

    private void search() {
        // The progress dialog is hidden in both branches of the callback.
        DialogHelper.getInstance().showProgressDialog();
        ServerManager.getInstance().searchNavigate(mCity, mSelectedType, getCurrentLocationLatLong(), new HttpCallback() {
            @Override
            public void callback(int errorCode, String msg, String result) {
                // Only errorCode 100 takes the results path. Any other value shows msg in an alert.
                if (errorCode == Constants.ServerCodes.SUCCESS) {
                    DialogHelper.getInstance().hideDialog();
                    // The user may have left the screen before the results came.
                    if (getActivity() == null) {
                        return;
                    }

                    CarLeasingApplication application = (CarLeasingApplication) getActivity().getApplication();
                    // Results are taken from the response stored on CarLeasingApplication. The
                    // callback's result string is not read here.
                    mServiceProviders = application.getSearchNavigateResponse().tblServiceProvidersTireShop;
                    // For example, three providers show "3 " followed by the results_found text.
                    mRsltNumTextView.setText(mServiceProviders.size() + " " + getString(R.string.results_found));

                    // With zero results, an alert is shown and no adapter is set, so the list
                    // stays empty.
                    if (mServiceProviders.size() == 0) {
                        DialogHelper.getInstance().showAlertDialog(getString(R.string.no_results_found));
                    } else {
                        // The adapter gets this fragment so a row can call dialServiceProvider
                        // with its position.
                        mSearchNavigateAdapter = new SearchNavigateAdapter(mContext, R.layout.search_navigate_item, mServiceProviders, mSearchNavigateRsltFragment);
                        mListView.setAdapter(mSearchNavigateAdapter);
                        mSearchNavigateAdapter.notifyDataSetChanged();
                    }

                } else {
                    try {
                        // The progress dialog is hidden first, then the server's msg is shown.
                        // Exceptions from either dialog call are dropped.
                        DialogHelper.getInstance().hideDialog();
                        DialogHelper.getInstance().showAlertDialog(msg);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Reports the banner id to the server. The callback does nothing with the reply.
     */
    private void UpdateBannerClicked(int bannerId) {
        ServerManager.getInstance().bannerClicked(bannerId, new HttpCallback() {
            @Override
            public void callback(int errorCode, String msg, String result) {

            }
        });
    }

    public void dialServiceProvider(int index) {
        // The index is stored before the permission check, so a later retry can reuse it.
        mSPIndexForCall=index;
        //if we are on marshmallow or more
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            //check for permission
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                //permission is not granted, request it
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, PHONE_CALL_PERMISSION_REQUEST);
                // No call is placed here. Dialing resumes only when onRequestCallPermissions runs,
                // reusing mSPIndexForCall.
                return;
            }
        }

        // The index must be a valid position in mServiceProviders, which only a successful search
        // with results fills.
        ServiceProvider serviceProvider = mServiceProviders.get(mSPIndexForCall);
        //open the dialer
        Intent dialer = new Intent(Intent.ACTION_CALL);
        // ACTION_CALL with a "tel:" URI built from the provider's number places the call directly,
        // which is why CALL_PHONE is checked above on API 23 and later.
        dialer.setData(Uri.parse("tel:" + serviceProvider.Telephone_Number));
        startActivity(dialer);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {
    }


    /**
     * Of the permission callbacks, only the call permission callback does anything. This one and
     * the other three are empty.
     */
    @Override
    public void onRequestPhonePermissions() {

    }

    @Override
    public void onRequestCameraPermissions() {

    }

    @Override
    public void onRequestStoragePermissions() {

    }

    @Override
    public void onRequestLocationPermissions() {

    }

    @Override
    public void onRequestCallPermissions() {
        // Retries the call for the row saved before the permission request.
        dialServiceProvider(mSPIndexForCall);
    }
}
