/*
 * Builds and runs the vehicle home screen: a pager of the user's cars followed by their purchase
 * orders, action buttons that open other screens, unread-count badges, an optional promotional
 * banner and a looping background video. All data comes from the InitResponse stored in SharedData
 * under "initData". Selecting a car page writes that car back as the default, both into the same
 * stored object and into the "default_car_id" preference, so later reads such as the find-my-car
 * click see the choice. Several buttons check the user's CarModule flag and show a permission
 * error instead when it is off. onResume refreshes the combined badge and rebuilds the pager,
 * which resets the selection to the first page.
 */
package com.talvitix.chevrolet.fragments.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.talvitix.chevrolet.GlideApp;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.activities.CrashReportActivity;
import com.talvitix.chevrolet.activities.IturanPreviewActivity;
import com.talvitix.chevrolet.adapters.CarsPagerAdapter;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.interfaces.PermissionInterface;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.models.CarDetail;
import com.talvitix.chevrolet.models.PersonalDetails;
import com.talvitix.chevrolet.models.banners;
import com.talvitix.chevrolet.objects.CarAdapterData;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.objects.Purchase;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.SharedData;
import com.talvitix.chevrolet.views.FadeOutCarTransformation;
import com.talvitix.chevrolet.views.FontAwesome5FreeSolidTextView;
import com.talvitix.chevrolet.views.NonSwipeableCarViewPager;
import com.github.premnirmal.textcounter.CounterView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment for the vehicle screen. Its PermissionInterface callbacks are empty, and it uses
 * inherited helpers such as rootView, findViewById, displayFragment, displayPermissionError,
 * openDrawer and enableMyCar.
 */
public class VehicleFragment extends BaseFragment implements PermissionInterface {
    Context mContext;
    Resources mResource;

    LinearLayout mBackLinearLayout;
    RelativeLayout accident;
    RelativeLayout servicecall;
    ImageView openCallImageView;
    RelativeLayout quickGuide;
    RelativeLayout findMyCar;
    RelativeLayout searchNavigate;
    LinearLayout messagesLinearLayout;
    LinearLayout sideMenuLinearLayout;
    LinearLayout sosLinearLayout;
    RelativeLayout treatment_day;
    RelativeLayout manageDriverBadgeRelativeLayout;
    RelativeLayout msgBadgeRelativeLayout;
    RelativeLayout quickGuideBadgeRelativeLayout;
    TextView msgBadgeTextView;
    TextView quickGuideBadgeTextView;
    TextView manageDriverNumberTextView;
    LinearLayout purchaseOrderLinearLayout;
    TextView OrderStatusTitleTextView;
    TextView OrderStatusTextTextView;
    ImageView orderImageView;
    ImageView scoreImageView;
    RelativeLayout newCarDefinitionRelativeLayout;
    ImageView crashReportImageView;
    RelativeLayout mainButtonsRelativeLayout;
    RelativeLayout mainBannerRelativeLayout;
    ImageView bannerImageView;
    RelativeLayout sosBottomView;
    RelativeLayout scoreRelativeLayout;
    RelativeLayout sosTopview;
    TextView sosBrokenCar;
    TextView sosBurntCar;
    TextView sosNoGas;
    TextView sendSoS;
    /**
     * Text of the last segmented SOS option clicked, copied from the clicked TextView by
     * sosCheckBoxClick.
     */
    String sosReason;
    CounterView counterView;
    int lastSosReason;
    banners banner;

    private NonSwipeableCarViewPager carViewPager;

    /**
     * Pager model in which every car entry (type 1) comes before every purchase-order entry (type
     * 2). It is rebuilt from scratch on each UpdateViewPager call.
     */
    private List<CarAdapterData> mCarAdapterDataArray;
    private PagerAdapter mCarPagerAdapter;
    /**
     * Index of the page shown. The arrow clicks and onPageSelected keep it in step with the pager,
     * and it is reset to 0 whenever the pager is rebuilt.
     */
    private int mCurrentPagerIndex;

    /**
     * Arrow controls: the left one moves to the next index and the right one to the previous. Each
     * is colored trans16 when it cannot move further and blue19 otherwise.
     */
    FontAwesome5FreeSolidTextView mLeftPagerFontAwesome5FreeSolidTextView;
    FontAwesome5FreeSolidTextView mRightPagerFontAwesome5FreeSolidTextView;

    VideoView videoView;
    boolean gpsEnabled = true;

    /**
     * Read when the fragment is constructed, again where the badges are built, and by UpdateBadge
     * on every resume.
     */
    PersonalDetails user = UserManager.getExistingUser();
    /**
     * Default car as it was when the view was built. The find-my-car click reloads it, since the
     * arrows can change the default afterwards.
     */
    CarDetail car;
    List<Purchase> PurchaseArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vehicle_fragment, container, false);
        mContext = getActivity();
        mResource = getResources();
        // initData must already be stored in SharedData. The default car, the main banner and the
        // Purchase list are captured once here.
        InitResponse initData = SharedData.getInstance().getObject("initData", InitResponse.class);
        car = initData.getDefaultCar();
        banner = initData.getMainBanner();
        PurchaseArray = initData.Purchase;
        mainButtonsRelativeLayout = (RelativeLayout) findViewById(R.id.mainButtonsRelativeLayout);
        purchaseOrderLinearLayout = (LinearLayout) findViewById(R.id.purchaseOrderLinearLayout);
        OrderStatusTitleTextView = (TextView) findViewById(R.id.OrderStatusTitleTextView);
        OrderStatusTextTextView = (TextView) findViewById(R.id.OrderStatusTextTextView);
        orderImageView = (ImageView) findViewById(R.id.orderImageView);
        newCarDefinitionRelativeLayout = (RelativeLayout) findViewById(R.id.newCarDefinitionRelativeLayout);
        crashReportImageView = (ImageView) findViewById(R.id.crashReportImageView);
        mainBannerRelativeLayout = (RelativeLayout) findViewById(R.id.mainBannerRelativeLayout);
        bannerImageView = (ImageView) findViewById(R.id.bannerImageView);
        // A null main banner hides the banner area entirely, and then no click listener is
        // attached.
        if (banner == null) {
            mainBannerRelativeLayout.setVisibility(View.GONE);
        } else {
            mainBannerRelativeLayout.setVisibility(View.VISIBLE);
            GlideApp.with(mContext).load(banner.mediaURL1).into(bannerImageView);
            mainBannerRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The banner's webpageURL opens in whatever app handles ACTION_VIEW for it.
                    intent.setData(Uri.parse(banner.webpageURL));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                    }
                    // Runs after the try block, so the click is reported to the server even when
                    // no app could open the page.
                    UpdateBannerClicked(banner.id);
                }
            });
        }
        mBackLinearLayout = (LinearLayout) findViewById(R.id.backLinearLayout);
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back pops the activity's fragment back stack, returning to whatever was shown
                // before this fragment.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        sosLinearLayout = (LinearLayout) findViewById(R.id.sosLinearLayout);
        sosLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gated on CarModule like the other car actions; without it the permission error
                // is shown instead of the SOS screen.
                if (user.CarModule)
                    displayFragment(Constants.FragmentTypes.SOS);
                else
                    displayPermissionError();

            }
        });

        treatment_day = (RelativeLayout) findViewById(R.id.treatment_day);
        treatment_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user.CarModule)
                    displayFragment(Constants.FragmentTypes.GARAGE_SERVICE);
                else
                    displayPermissionError();
            }
        });
        findMyCar = (RelativeLayout) findViewById(R.id.findMyCar);

        findMyCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads initData afresh rather than the car field, because arrow clicks persist a
                // new default car after onCreateView has run. This button is not gated on
                // CarModule. A car without the connection flag goes to the preview activity to
                // connect services instead of to the location screen.
                InitResponse initData = SharedData.getInstance().getObject("initData", InitResponse.class);
                car=initData.getDefaultCar();
                if (car.ituranConnected)
                    displayFragment(Constants.FragmentTypes.CAR_LOCATION);
                else
                    launchConnectAdvanceServices();
            }
        });
        accident = (RelativeLayout) findViewById(R.id.crash_report);
        accident.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Launched through the activity, so its result arrives in the activity's
                // onActivityResult under ACCIDENT_REPORT_ACTIVITY_REQUEST_CODE rather than in this
                // fragment.
                if (user.CarModule)
                    getActivity().startActivityForResult(new Intent(getActivity(), CrashReportActivity.class), Constants.ACCIDENT_REPORT_ACTIVITY_REQUEST_CODE);
                else
                    displayPermissionError();
            }
        });

        servicecall = (RelativeLayout) findViewById(R.id.open_call);

        servicecall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (user.CarModule)
                    displayFragment(Constants.FragmentTypes.SERVICE_CALL);
                else
                    displayPermissionError();
            }
        });

        searchNavigate = (RelativeLayout) findViewById(R.id.searchNavigate);
        searchNavigate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (user.CarModule)
                    displayFragment(Constants.FragmentTypes.SEARCH_NAVIGATE);
                else
                    displayPermissionError();
            }
        });

        quickGuide = (RelativeLayout) findViewById(R.id.quickGuide);
        quickGuide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The quick guide button opens the MESSAGES screen. The messages button below
                // opens CLUB_MESSAGES and has no CarModule check.
                if (user.CarModule)
                    displayFragment(Constants.FragmentTypes.MESSAGES);
                else
                    displayPermissionError();
            }
        });

        sideMenuLinearLayout = (LinearLayout) findViewById(R.id.sideMenuLinearLayout);
        sideMenuLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDrawer();
            }
        });

        messagesLinearLayout = (LinearLayout) findViewById(R.id.messagesLinearLayout);
        messagesLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayFragment(Constants.FragmentTypes.CLUB_MESSAGES);
            }
        });

        msgBadgeTextView = (TextView) findViewById(R.id.msgBadgeTextView);
        msgBadgeRelativeLayout = (RelativeLayout) findViewById(R.id.msgBadgeRelativeLayout);
        manageDriverBadgeRelativeLayout = (RelativeLayout) findViewById(R.id.manageDriverBadgeRelativeLayout);
        manageDriverNumberTextView = (TextView) findViewById(R.id.manageDriverNumberTextView);
        user = UserManager.getExistingUser();
        int ManageDriverCount = 0;
        // The combined badge sums both unread counts and the open tickets; for example, 2 + 1 + 0
        // shows 3, and a total of 0 or less hides the badge.
        ManageDriverCount = 0 + user.UnreadMessagesCount1 + user.UnreadMessagesCount2 + user.OpenTicketCount;
        if (ManageDriverCount > 0)
            manageDriverNumberTextView.setText(Integer.toString(ManageDriverCount));
        else
            manageDriverBadgeRelativeLayout.setVisibility(View.GONE);

        // msgBadge shows UnreadMessagesCount1 and quickGuideBadge shows UnreadMessagesCount2. Each
        // is hidden when its count is zero or below.
        if (user.UnreadMessagesCount1 > 0)
            msgBadgeTextView.setText(Integer.toString(user.UnreadMessagesCount1));
        else
            msgBadgeRelativeLayout.setVisibility(View.GONE);

        quickGuideBadgeTextView = (TextView) findViewById(R.id.quickGuideBadgeTextView);
        quickGuideBadgeRelativeLayout = (RelativeLayout) findViewById(R.id.quickGuideBadgeRelativeLayout);
        if (user.UnreadMessagesCount2 > 0)
            quickGuideBadgeTextView.setText(Integer.toString(user.UnreadMessagesCount2));
        else
            quickGuideBadgeRelativeLayout.setVisibility(View.GONE);

        openCallImageView = (ImageView) findViewById(R.id.openCallImageView);

        videoView = (VideoView) findViewById(R.id.mainVideoView);
        // The clip is chosen from the hour at the moment the view is built and is not switched
        // while the screen stays open.
        String filePath = getVideoPath();
        Uri uri = Uri.parse(filePath);
        videoView.setVideoURI(uri);

        // Playback starts only once the player is prepared. Looping is set on that MediaPlayer so
        // the clip repeats.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                videoView.start();
            }
        });

        carViewPager = (NonSwipeableCarViewPager) findViewById(R.id.carViewPager);

        // Must run after the order-panel and main-button views are looked up, since it toggles
        // mainButtonsRelativeLayout and purchaseOrderLinearLayout and may fill the order status
        // views.
        UpdateViewPager();

        return rootView;
    }
    /**
     * Opens the preview activity with connect_multimedia set to true. It is used when the default
     * car lacks the connection flag the location screen needs.
     */
    private void launchConnectAdvanceServices() {

        Intent i = new Intent(getActivity(), IturanPreviewActivity.class);
        i.putExtra("connect_multimedia", true);
        startActivity(i);

    }

    // Daytime and nighttime background videos
    private String getVideoPath() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Hours 7 through 18 select hp172 and every other hour selects hp17a. For example, 6:59
        // gives hour 6 and hp17a, 18:30 gives hp172, and 19:00 gives hp17a. The result is an
        // android.resource URI built from the package name and the raw resource ID.
        if (hour < 19 && hour > 6)
            return "android.resource://" + mContext.getPackageName() + "/" + R.raw.hp172;
        else
            return "android.resource://" + mContext.getPackageName() + "/" + R.raw.hp17a;
    }

    /**
     * Rebuilds the pager from the current initData: cars from vwCar become type 1 pages, then
     * PurchaseOrder entries become type 2 pages. It selects page 0, persists it as the default
     * when it is a car, and wires the arrows and the page listener. At least one car or order is
     * required, because index 0 is read right after the adapter is set.
     */
    private void UpdateViewPager() {
        InitResponse data = SharedData.getInstance().getObject("initData", InitResponse.class);
        mCarAdapterDataArray = new ArrayList<CarAdapterData>();
        for (int i = 0; i < data.vwCar.size(); i++) {
            CarAdapterData carAdapterData = new CarAdapterData();
            carAdapterData.type = 1;
            carAdapterData.carDetail = data.vwCar.get(i);
            mCarAdapterDataArray.add(carAdapterData);
        }
        if (data.PurchaseOrder.size() > 0) {
            for (int i = 0; i < data.PurchaseOrder.size(); i++) {
                CarAdapterData carAdapterData = new CarAdapterData();
                carAdapterData.type = 2;
                carAdapterData.purchaseOrder = data.PurchaseOrder.get(i);
                mCarAdapterDataArray.add(carAdapterData);
            }
        }
        // A new adapter is created on every call, so the pages reflect the latest stored data.
        mCarPagerAdapter = new CarsPagerAdapter(getChildFragmentManager(), mCarAdapterDataArray);
        carViewPager.setAdapter(mCarPagerAdapter);
        carViewPager.setPageTransformer(true, new FadeOutCarTransformation());
        // The offscreen limit equals the page count, so every page stays created rather than being
        // recreated while moving between pages.
        carViewPager.setOffscreenPageLimit(mCarAdapterDataArray.size());
        mCurrentPagerIndex = 0;
        carViewPager.setCurrentItem(mCurrentPagerIndex);
        // Persisting page 0 here means every rebuild, including each onResume, makes the first car
        // the default when page 0 is a car.
        updateDefaultCar();
        // A car page shows the main buttons; an order page hides them and shows its status panel
        // instead. The same switch is repeated in onPageSelected and in both arrow handlers.
        if (mCarAdapterDataArray.get(mCurrentPagerIndex).type == 1) {
            purchaseOrderLinearLayout.setVisibility(View.GONE);
            mainButtonsRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            mainButtonsRelativeLayout.setVisibility(View.GONE);
            purchaseOrderLinearLayout.setVisibility(View.VISIBLE);
            updateOrderStatus(mCarAdapterDataArray.get(mCurrentPagerIndex).purchaseOrder.statusID);
        }

        // UpdateViewPager runs again on every onResume. Clearing the listeners first keeps them
        // from piling up, which would otherwise repeat the same recoloring several times per page
        // change.
        carViewPager.clearOnPageChangeListeners();
        carViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // This also fires for pages set by setCurrentItem, so arrow clicks run this
                // recoloring too. It does not call updateDefaultCar; only the arrow handlers and
                // the rebuild do.
                mCurrentPagerIndex = i;

                // At the last index the left (next) arrow dims to trans16; at index 0 the right
                // (previous) arrow dims.
                if (mCurrentPagerIndex == mCarAdapterDataArray.size() - 1) {
                    mLeftPagerFontAwesome5FreeSolidTextView.setTextColor(getResources().getColor(R.color.trans16));
                } else {
                    mLeftPagerFontAwesome5FreeSolidTextView.setTextColor(getResources().getColor(R.color.blue19));
                }

                if (mCurrentPagerIndex == 0) {
                    mRightPagerFontAwesome5FreeSolidTextView.setTextColor(getResources().getColor(R.color.trans16));
                } else {
                    mRightPagerFontAwesome5FreeSolidTextView.setTextColor(getResources().getColor(R.color.blue19));
                }
                if (mCarAdapterDataArray.get(mCurrentPagerIndex).type == 1) {
                    purchaseOrderLinearLayout.setVisibility(View.GONE);
                    mainButtonsRelativeLayout.setVisibility(View.VISIBLE);
                } else {
                    mainButtonsRelativeLayout.setVisibility(View.GONE);
                    purchaseOrderLinearLayout.setVisibility(View.VISIBLE);
                    updateOrderStatus(mCarAdapterDataArray.get(mCurrentPagerIndex).purchaseOrder.statusID);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The arrow fields are assigned after the page listener is registered; the listener reads
        // them only when a page is later selected.
        mLeftPagerFontAwesome5FreeSolidTextView = (FontAwesome5FreeSolidTextView) findViewById(R.id.leftPagerFontAwesome5FreeSolidTextView);
        // With one page or none there is nowhere to advance, so the left arrow starts dimmed.
        if (mCarAdapterDataArray.size() <= 1) {
            mLeftPagerFontAwesome5FreeSolidTextView.setTextColor(getResources().getColor(R.color.trans16));
        } else {
            mLeftPagerFontAwesome5FreeSolidTextView.setTextColor(getResources().getColor(R.color.blue19));
        }
        mLeftPagerFontAwesome5FreeSolidTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At the last page the click only re-dims the arrow; otherwise the index advances
                // by one with a smooth scroll. For example, with two cars and one order (size 3),
                // clicking at index 1 moves to index 2, shows the order panel and dims the left
                // arrow.
                if (mCurrentPagerIndex == mCarAdapterDataArray.size() - 1) {
                    mLeftPagerFontAwesome5FreeSolidTextView.setTextColor(getResources().getColor(R.color.trans16));
                } else {
                    mCurrentPagerIndex++;
                    carViewPager.setCurrentItem(mCurrentPagerIndex, true);
                    if (mCarAdapterDataArray.get(mCurrentPagerIndex).type == 1) {
                        purchaseOrderLinearLayout.setVisibility(View.GONE);
                        mainButtonsRelativeLayout.setVisibility(View.VISIBLE);
                    } else {
                        mainButtonsRelativeLayout.setVisibility(View.GONE);
                        purchaseOrderLinearLayout.setVisibility(View.VISIBLE);
                        updateOrderStatus(mCarAdapterDataArray.get(mCurrentPagerIndex).purchaseOrder.statusID);
                    }


                    // After the step the index is at least 1, so the right arrow can go back. When
                    // the step lands on the last page, only the left arrow is recolored here, and
                    // onPageSelected colors the right one.
                    if (mCurrentPagerIndex == mCarAdapterDataArray.size() - 1)
                        mLeftPagerFontAwesome5FreeSolidTextView.setTextColor(getResources().getColor(R.color.trans16));
                    else {
                        mLeftPagerFontAwesome5FreeSolidTextView.setTextColor(getResources().getColor(R.color.blue19));
                        mRightPagerFontAwesome5FreeSolidTextView.setTextColor(getResources().getColor(R.color.blue19));
                    }
                    // Persists the new page as the default car, or passes false to enableMyCar for
                    // an order page.
                    updateDefaultCar();
                }
            }
        });
        mRightPagerFontAwesome5FreeSolidTextView = (FontAwesome5FreeSolidTextView) findViewById(R.id.rightPagerFontAwesome5FreeSolidTextView);
        mRightPagerFontAwesome5FreeSolidTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At index 0 nothing moves: the right arrow is dimmed, and the left one is
                // re-activated when there is a second page. Otherwise the index steps back by one,
                // followed by the same panel switch and persisting as for the left arrow.
                if (mCurrentPagerIndex == 0) {
                    mRightPagerFontAwesome5FreeSolidTextView.setTextColor(getResources().getColor(R.color.trans16));
                    if (mCarAdapterDataArray.size() > 1)
                        mLeftPagerFontAwesome5FreeSolidTextView.setTextColor(getResources().getColor(R.color.blue19));
                } else {
                    mCurrentPagerIndex--;
                    carViewPager.setCurrentItem(mCurrentPagerIndex, true);
                    if (mCarAdapterDataArray.get(mCurrentPagerIndex).type == 1) {
                        purchaseOrderLinearLayout.setVisibility(View.GONE);
                        mainButtonsRelativeLayout.setVisibility(View.VISIBLE);
                    } else {
                        mainButtonsRelativeLayout.setVisibility(View.GONE);
                        purchaseOrderLinearLayout.setVisibility(View.VISIBLE);
                        updateOrderStatus(mCarAdapterDataArray.get(mCurrentPagerIndex).purchaseOrder.statusID);
                    }

                    // Having stepped back from a higher index, a next page always exists, so the
                    // left arrow is always active here.
                    mLeftPagerFontAwesome5FreeSolidTextView.setTextColor(getResources().getColor(R.color.blue19));
                    if (mCurrentPagerIndex == 0)
                        mRightPagerFontAwesome5FreeSolidTextView.setTextColor(getResources().getColor(R.color.trans16));
                    else
                        mRightPagerFontAwesome5FreeSolidTextView.setTextColor(getResources().getColor(R.color.blue19));
                    updateDefaultCar();
                }

            }
        });
    }

    /**
     * Works on the page at mCurrentPagerIndex. An order page passes false to enableMyCar. A car
     * page passes true, stores its Id as the default on a freshly read initData, writes that
     * object back and mirrors the Id in the default_car_id preference. Writing the object back
     * lets the find-my-car click and the next rebuild see the change.
     */
    private void updateDefaultCar() {
        if (mCarAdapterDataArray.get(mCurrentPagerIndex).type == 2) {
            enableMyCar(false);
        } else {
            enableMyCar(true);
            InitResponse data = SharedData.getInstance().getObject("initData", InitResponse.class);
            data.setDefaultCar(mCarAdapterDataArray.get(mCurrentPagerIndex).carDetail.Id);
            SharedData.getInstance().setObject("initData", data);
            SharedData.getInstance().setPrefString("default_car_id", mCarAdapterDataArray.get(mCurrentPagerIndex).carDetail.Id);
        }
    }

    /**
     * Fills the order panel for a purchase order status ID. 100, 106 and 108 all show the in-stock
     * title, text and image, and only 107 shows the new car definition area. An ID outside 100 to
     * 108 matches no case, so the panel keeps whatever the previous order set.
     */
    private void updateOrderStatus(int statusId) {
        switch (statusId) {
            case 100:
                OrderStatusTitleTextView.setText(R.string.car_in_stock_title);
                OrderStatusTextTextView.setText(R.string.car_in_stock_text);
                orderImageView.setImageResource(R.drawable.ic_order_status_instock);
                newCarDefinitionRelativeLayout.setVisibility(View.GONE);
                break;
            case 101:
                OrderStatusTitleTextView.setText(R.string.car_on_ship_title);
                OrderStatusTextTextView.setText(R.string.car_on_ship_text);
                orderImageView.setImageResource(R.drawable.ic_order_status_ship);
                newCarDefinitionRelativeLayout.setVisibility(View.GONE);
                break;
            case 102:
                OrderStatusTitleTextView.setText(R.string.car_arrived_to_israel_title);
                OrderStatusTextTextView.setText(R.string.car_arrived_to_israel_text);
                orderImageView.setImageResource(R.drawable.ic_order_status_inisrael);
                newCarDefinitionRelativeLayout.setVisibility(View.GONE);
                break;
            case 103:
                OrderStatusTitleTextView.setText(R.string.payment_order_title);
                OrderStatusTextTextView.setText(R.string.payment_order_text);
                orderImageView.setImageResource(R.drawable.ic_order_status_payment);
                newCarDefinitionRelativeLayout.setVisibility(View.GONE);
                break;
            case 104:
                OrderStatusTitleTextView.setText(R.string.installations_and_accessories_title);
                OrderStatusTextTextView.setText(R.string.installations_and_accessories_text);
                orderImageView.setImageResource(R.drawable.ic_order_status_installation);
                newCarDefinitionRelativeLayout.setVisibility(View.GONE);
                break;
            case 105:
                OrderStatusTitleTextView.setText(R.string.receiving_license_title);
                OrderStatusTextTextView.setText(R.string.receiving_license_text);
                orderImageView.setImageResource(R.drawable.ic_order_status_license);
                newCarDefinitionRelativeLayout.setVisibility(View.GONE);
                break;
            case 106:
                OrderStatusTitleTextView.setText(R.string.car_in_stock_title);
                OrderStatusTextTextView.setText(R.string.car_in_stock_text);
                orderImageView.setImageResource(R.drawable.ic_order_status_instock);
                newCarDefinitionRelativeLayout.setVisibility(View.GONE);
                break;
            case 107:
                OrderStatusTitleTextView.setText(R.string.car_was_delivered_title);
                OrderStatusTextTextView.setText(R.string.car_was_delivered_text);
                orderImageView.setImageResource(R.drawable.ic_order_status_delivered);
                newCarDefinitionRelativeLayout.setVisibility(View.VISIBLE);
                newCarDefinitionRelativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                break;
            case 108:
                OrderStatusTitleTextView.setText(R.string.car_in_stock_title);
                OrderStatusTextTextView.setText(R.string.car_in_stock_text);
                orderImageView.setImageResource(R.drawable.ic_order_status_instock);
                newCarDefinitionRelativeLayout.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Swaps the accident report and service call images for their disabled drawables when
     * CarModule is off; with it on, the images are left as they are.
     */
    private void setDisabledButtons() {
        if (!user.CarModule) {
            crashReportImageView.setImageResource(R.drawable.btn_vehicle_accidentreport_disable);
            openCallImageView.setImageResource(R.drawable.btn_vehicle_openservicecall_disable);
        }
    }

    /**
     * Unlike the view setup, this re-shows the combined badge when the total is above zero, so a
     * count that grew while the screen was away reappears on resume. The per-button badges are not
     * touched here.
     */
    private void UpdateBadge()
    {
        user = UserManager.getExistingUser();
        int ManageDriverCount = 0;
        ManageDriverCount = 0 + user.UnreadMessagesCount1 + user.UnreadMessagesCount2 + user.OpenTicketCount;
        if (ManageDriverCount > 0) {
            manageDriverNumberTextView.setText(Integer.toString(ManageDriverCount));
            manageDriverBadgeRelativeLayout.setVisibility(View.VISIBLE);
        } else
            manageDriverBadgeRelativeLayout.setVisibility(View.GONE);
    }
    @Override
    public void onResume() {
        // Badges are refreshed from the stored user first. Then the pager is rebuilt, which moves
        // back to page 0 and persists it as the default when it is a car.
        super.onResume();
        UpdateBadge();
        UpdateViewPager();
    }

    /**
     * Handles three segmented SOS options: the clicked one gets its _on background and the other
     * two get their plain one. A view with any other ID changes no backgrounds. In every case
     * sosReason then takes the clicked view's text, which requires the view to be a TextView.
     */
    private View.OnClickListener sosCheckBoxClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.burnt_car:
                    sosBurntCar.setBackgroundResource(R.drawable.btn_segmented_middle_on);
                    sosBrokenCar.setBackgroundResource(R.drawable.btn_segmented_right);
                    sosNoGas.setBackgroundResource(R.drawable.btn_segmented_left);
                    break;
                case R.id.broken_car:
                    sosBurntCar.setBackgroundResource(R.drawable.btn_segmented_middle);
                    sosBrokenCar.setBackgroundResource(R.drawable.btn_segmented_right_on);
                    sosNoGas.setBackgroundResource(R.drawable.btn_segmented_left);
                    break;
                case R.id.out_of_gas:
                    sosBurntCar.setBackgroundResource(R.drawable.btn_segmented_middle);
                    sosBrokenCar.setBackgroundResource(R.drawable.btn_segmented_right);
                    sosNoGas.setBackgroundResource(R.drawable.btn_segmented_left_on);
                    break;

            }
            sosReason=((TextView) v).getText().toString();
        }

    };

    /**
     * Reports the banner ID to the server. The callback ignores status and response, so a failed
     * report is not shown to the user.
     */
    private void UpdateBannerClicked(int bannerId) {

        ServerManager.getInstance().bannerClicked(bannerId, new HttpCallback() {
            @Override
            public void callback(int httpStatus, String errorMessage, String responseString) {
            }
        });
    }

    /**
     * PermissionInterface callbacks; none of them does anything in this fragment.
     */
    @Override
    public void onRequestLocationPermissions() {

    }

    @Override
    public void onRequestCameraPermissions() {

    }

    @Override
    public void onRequestStoragePermissions() {

    }

    @Override
    public void onRequestCallPermissions() {

    }

    @Override
    public void onRequestPhonePermissions() {

    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }
}
