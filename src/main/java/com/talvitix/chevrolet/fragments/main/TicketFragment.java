/*
 * Shows the details of one service ticket and sends the user on to follow-up screens for it.
 * onCreateView reads a Ticket parcel from the arguments. When there is none, it treats the screen
 * as opened from a push, reads a message type and id, and fetches the ticket with getTicket before
 * drawing anything. UpdateUI then fills every view from the shared mTicket field: the titles
 * chosen by the numeric IconFromApp code, the care window, locations, car, notes, three picture
 * groups and the buttons for each status. mIsFromPush is set only on the fetch path, and it makes
 * both the header back button and back() go to the main screen instead of popping the back stack.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.GlideApp;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.models.PersonalDetails;
import com.talvitix.chevrolet.objects.SingleTicketMessage;
import com.talvitix.chevrolet.objects.Ticket;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.DateUtils;
import com.talvitix.chevrolet.utils.DialogHelper;
import com.talvitix.chevrolet.utils.SingletonGson;
import com.bumptech.glide.request.RequestOptions;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TicketFragment extends BaseFragment {
    /**
     * The ticket being shown. It comes from the "ticket" parcelable argument, or from the server
     * response when that argument is missing. UpdateUI dereferences it throughout, so UpdateUI
     * must only run once this is non-null.
     */
    Ticket mTicket;
    /**
     * The hosting activity, captured in onCreateView. UpdateUI uses it to load Glide images and to
     * read string resources.
     */
    Context mContext;
    /**
     * The current user, fetched once in onCreateView. UpdateUI compares its Id with the ticket's
     * User_ID to decide whether a closed, unrated ticket shows the rate button.
     */
    PersonalDetails user;
    RelativeLayout mBackRelativeLayout;
    /**
     * True only when onCreateView got no ticket argument and had to fetch one. Both back paths
     * then show the main screen, because no ticket list screen sits under this one to pop back to.
     */
    private boolean mIsFromPush = false;
    /**
     * Read from the "msgType" and "msgId" arguments on the push path and forwarded unchanged to
     * getSingleMessageAndTicket.
     */
    String mMsgType, mMsgID;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ticket, container, false);
        mContext = getActivity();

        // A null result here is the signal for the push flow below; no other argument check is
        // made before this.
        mTicket = getArguments().getParcelable("ticket");
        user = UserManager.getExistingUser();
        mBackRelativeLayout = (RelativeLayout)findViewById(R.id.backButton);
        // The listener reads mIsFromPush at click time, not when it is attached, so it sees the
        // value set a few lines further down.
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIsFromPush) {
                    displayFragment(Constants.FragmentTypes.MAIN);
                } else {
                    getActivity()
                            .getSupportFragmentManager()
                            .popBackStack();
                }
            }
        });

        // The listener above is attached before this branch, so the back button works while the
        // fetch is still in progress.
        if (mTicket == null) {
            mIsFromPush = true;
            mMsgType = getArguments().getString("msgType");
            mMsgID = getArguments().getString("msgId");
            // Asynchronous: the view is returned at once with layout defaults, and UpdateUI runs
            // later from the callback.
            getTicket();
        } else {
            UpdateUI();
        }
        return rootView;
    }
    @Override
    public boolean back() {
        // Before returning, it switches to the main screen when the ticket was opened from a push.
        // Otherwise it does nothing beyond returning false.
        if (mIsFromPush) {
            displayFragment(Constants.FragmentTypes.MAIN);
        }
        return false;
    }

    /**
     * Shows a progress dialog, then asks the server for the message and ticket named by mMsgType
     * and mMsgID. Every branch of the callback hides the dialog. On success the response JSON is
     * parsed into SingleTicketMessage and its tblTicket becomes mTicket. If that is null, a fixed
     * Hebrew alert is shown and UpdateUI is skipped, which keeps UpdateUI from dereferencing null.
     */
    private void getTicket() {
        DialogHelper.getInstance().showProgressDialog();

        ServerManager.getInstance().getSingleMessageAndTicket(mMsgType, mMsgID, new HttpCallback() {
            @Override
            public void callback(int resCode, final String message, String response) {
                if (resCode == Constants.ServerCodes.SUCCESS) {
                    DialogHelper.getInstance().hideDialog();
                    // A missing tblTicket in the JSON leaves mTicket null, which the next check
                    // catches. A null parsed object would not be caught here.
                    SingleTicketMessage messageObj = SingletonGson.getInstance().fromJson(response, SingleTicketMessage.class);
                    mTicket = messageObj.tblTicket;
                    if (mTicket == null) {
                        DialogHelper.getInstance().showAlertDialog("אירעה תקלה, נא לנסות מאוחר יותר.");
                    } else {
                        UpdateUI();
                    }
                } else {
                    // failed
                    try {
                        // Hide and alert are wrapped together, so any exception from either is
                        // swallowed and the screen stays as it is.
                        DialogHelper.getInstance().hideDialog();
                        DialogHelper.getInstance().showAlertDialog(message);
                    } catch (Exception e) {
                        // Do nothing
                    }
                }
            }
        });
    }

    @Override
    public void setHeaderTitle(String title) {

    }

    /**
     * Binds every view in the layout to the current mTicket in one pass. Field checks decide
     * visibility: most optional sections are hidden when their string is null or empty.
     * Ticket_Status "1" or "2" shows the open controls, "3" shows the closed and rating controls,
     * and any other value leaves those views at their layout defaults. Listeners created here read
     * mTicket when clicked, not when created.
     */
    private void UpdateUI() {
        TextView titleHeaderTextView = (TextView)findViewById(R.id.titleHeaderTextView);
        TextView ticketNumberTextView = (TextView)findViewById(R.id.ticketNumberTextView);
        ImageView ticketImageView = (ImageView)findViewById(R.id.ticketImageView);
        TextView dateTextView = (TextView)findViewById(R.id.dateTextView);
        final LinearLayout openTicketLinearLayout = (LinearLayout)findViewById(R.id.openTicketLinearLayout);
        TextView openTicketTextView = (TextView)findViewById(R.id.openTicketTextView);
        LinearLayout closedLinearLayout = (LinearLayout)findViewById(R.id.closedLinearLayout);
        final LinearLayout rateLinearLayout = (LinearLayout)findViewById(R.id.rateLinearLayout);
        final RelativeLayout optionTicketButton = (RelativeLayout)findViewById(R.id.optionTicketButton);
        final RelativeLayout rateButton = (RelativeLayout)findViewById(R.id.rateButton);
        final RelativeLayout ratedButton = (RelativeLayout)findViewById(R.id.ratedButton);
        final RelativeLayout navigateButton = (RelativeLayout)findViewById(R.id.navigateButton);

        TextView distanceTextView = (TextView)findViewById(R.id.distanceTextView);
        TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
        TextView fullNameTextView = (TextView)findViewById(R.id.fullNameTextView);
        TextView phoneNumTextView = (TextView)findViewById(R.id.phoneNumTextView);

        TextView carBrandTextView = (TextView)findViewById(R.id.carBrandTextView);
        TextView carNumberTextView = (TextView)findViewById(R.id.carNumberTextView);

        LinearLayout userNoteLinearLayout = (LinearLayout)findViewById(R.id.userNoteLinearLayout);
        TextView userNoteTextView = (TextView)findViewById(R.id.userNoteTextView);

        LinearLayout closeLinearLayout = (LinearLayout)findViewById(R.id.closeLinearLayout);
        LinearLayout closingNoteLinearLayout = (LinearLayout)findViewById(R.id.closingNoteLinearLayout);
        TextView closingNoteTextView = (TextView)findViewById(R.id.closingNoteTextView);
        LinearLayout statusStepLinearLayout = (LinearLayout)findViewById(R.id.statusStepLinearLayout);
        TextView statusStepTextView = (TextView)findViewById(R.id.statusStepTextView);

        // Looks up the same R.id.ratedButton as ratedButton, so both variables refer to one view.
        // Changing one changes the other.
        final RelativeLayout ratedButtonSecond = (RelativeLayout)findViewById(R.id.ratedButton);

        final ImageView userImage1 = (ImageView)findViewById(R.id.user_image1);
        final ImageView userImage2 = (ImageView)findViewById(R.id.user_image2);
        final ImageView userImage3 = (ImageView)findViewById(R.id.user_image3);
        final ImageView userImage4 = (ImageView)findViewById(R.id.user_image4);

        ImageView userOtherImage1 = (ImageView)findViewById(R.id.userOther_image1);
        ImageView userOtherImage2 = (ImageView)findViewById(R.id.userOther_image2);
        ImageView userOtherImage3 = (ImageView)findViewById(R.id.userOther_image3);
        ImageView userOtherImage4 = (ImageView)findViewById(R.id.userOther_image4);

        final LinearLayout dateLinearLayout = (LinearLayout)findViewById(R.id.dateLinearLayout);
        TextView careDateTextView = (TextView)findViewById(R.id.careDateTextView);

        final LinearLayout locationLinearLayout = (LinearLayout)findViewById(R.id.locationLinearLayout);
        TextView careLocationTextView = (TextView)findViewById(R.id.careLocationTextView);

        final LinearLayout providerLocationLinearLayout = (LinearLayout)findViewById(R.id.providerLocationLinearLayout);
        TextView providerLocationTextView = (TextView)findViewById(R.id.providerLocationTextView);

        final RelativeLayout optionsRelativeLayout = (RelativeLayout)findViewById(R.id.optionsRelativeLayout);
        final RelativeLayout changeDateRelativeLayout = (RelativeLayout)findViewById(R.id.changeDateRelativeLayout);
        final LinearLayout dividerLinearLayout = (LinearLayout)findViewById(R.id.dividerLinearLayout);
        RelativeLayout cancelTicketRelativeLayout = (RelativeLayout)findViewById(R.id.cancelTicketRelativeLayout);
        RelativeLayout closeOptionRelativeLayout = (RelativeLayout)findViewById(R.id.closeOptionRelativeLayout);
        TextView dateTitleTextView = (TextView)findViewById(R.id.dateTitleTextView);
        TextView carLocationTitleTextView = (TextView)findViewById(R.id.carLocationTitleTextView);

        // Restores the change-date row and divider and hides the options panel. The options button
        // handler may have hidden that row and divider earlier.
        closeOptionRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsRelativeLayout.setVisibility(View.GONE);
                changeDateRelativeLayout.setVisibility(View.VISIBLE);
                dividerLinearLayout.setVisibility(View.VISIBLE);
            }
        });
        // Pops one back stack entry, then opens the date screen. It passes the ticket id and
        // CityID as "ticketId" and "city_id".
        changeDateRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("ticketId", mTicket.Id);
                bundle.putString("city_id", mTicket.CityID);
                getActivity().getSupportFragmentManager().popBackStack();
                displayFragment(Constants.FragmentTypes.DATE, bundle);
            }
        });
        // Pops two back stack entries before opening the cancel screen. IconFromApp is passed as
        // an int, so it must parse as a decimal integer here as well.
        cancelTicketRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("ticketId", mTicket.Id);
                bundle.putInt("IconFromApp", Integer.parseInt(mTicket.IconFromApp));
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().popBackStack();
                displayFragment(Constants.FragmentTypes.TICKET_CANCEL, bundle);
            }
        });

        ticketNumberTextView.setText(mTicket.Id);
        // Stays empty when client_time is null or cannot be parsed. The line then starts with " |
        // ", for example " | <call_number string> 1234" for ticket id 1234.
        String dateString = "";
        if (mTicket.client_time != null) {
            try {
                dateString = DateUtils.getDisplayedDateFromISODate(mTicket.client_time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        dateTextView.setText(dateString + " | " + mContext.getResources().getString(R.string.call_number) + " " + mTicket.Id);
        // IconFromApp is stored as a string. Integer.parseInt throws NumberFormatException if it
        // is not a plain decimal integer, and that would stop the whole UI update.
        int iconFromApp = Integer.parseInt(mTicket.IconFromApp);

        // Each code sets a header string resource, a fixed Hebrew title and a small icon. A code
        // missing from this list, such as 12, changes none of the three, so they keep their layout
        // values.
        switch (iconFromApp) {
            case 10:
                titleHeaderTextView.setText(R.string.sos_call);
                titleTextView.setText("סיוע טלפוני");
                ticketImageView.setImageResource(R.drawable.ic_call_small);
                break;

            case 15:
                titleHeaderTextView.setText(R.string.accident_call);
                titleTextView.setText("דוח תאונת דרכים");
                ticketImageView.setImageResource(R.drawable.ic_car_small);
                break;

            case 100:
                titleHeaderTextView.setText(R.string.road_service);
                titleTextView.setText("שירותי דרך - נגמר לי הדלק");
                ticketImageView.setImageResource(R.drawable.ic_car_small);
                break;

            case 105:
                titleHeaderTextView.setText(R.string.road_service);
                titleTextView.setText("שירותי דרך - רכב תקוע בצד הדרך");
                ticketImageView.setImageResource(R.drawable.ic_car_small);
                break;

            case 115:
                titleHeaderTextView.setText(R.string.road_service);
                titleTextView.setText("שירותי דרך - רכב לא מניע");
                ticketImageView.setImageResource(R.drawable.ic_car_small);
                break;

            case 120:
                titleHeaderTextView.setText(R.string.road_service);
                titleTextView.setText("שירותי דרך - החלפת גלגל");
                ticketImageView.setImageResource(R.drawable.ic_car_small);
                break;

            case 135:
                titleHeaderTextView.setText(R.string.road_service);
                titleTextView.setText("שירותי דרך - נורות חיווי");
                ticketImageView.setImageResource(R.drawable.ic_car_small);
                break;

            case 150:
                titleHeaderTextView.setText(R.string.garage_service);
                titleTextView.setText("שירותי מוסך - הזמנת טיפול תקופתי");
                ticketImageView.setImageResource(R.drawable.ic_garageservices_small);
                break;

            case 155:
                titleHeaderTextView.setText(R.string.garage_service);
                titleTextView.setText("שירותי מוסך - תקלה ברכב");
                ticketImageView.setImageResource(R.drawable.ic_garageservices_small);
                break;

            case 160:
                // Only this case uses garage_services rather than garage_service, and only this
                // case also changes the date and car location titles to their alternate strings.
                titleHeaderTextView.setText(R.string.garage_services);
                titleTextView.setText("שירותי מוסך - מולטימדיה ואביזרים");
                ticketImageView.setImageResource(R.drawable.ic_garageservices_small);
                dateTitleTextView.setText(R.string.date2);
                carLocationTitleTextView.setText(R.string.car_location2);
                break;

            case 165:
                titleHeaderTextView.setText(R.string.garage_service);
                titleTextView.setText("שירותי מוסך - שירותי מכון רישוי (טסט)");
                ticketImageView.setImageResource(R.drawable.ic_garageservices_small);
                break;

            case 170:
                titleHeaderTextView.setText(R.string.garage_service);
                titleTextView.setText("שירותי מוסך - פחחות וצבע");
                ticketImageView.setImageResource(R.drawable.ic_garageservices_small);
                break;

            case 175:
                titleHeaderTextView.setText(R.string.garage_service);
                titleTextView.setText("שירותי מוסך - בדיקת מוכנות לחורף");
                ticketImageView.setImageResource(R.drawable.ic_garageservices_small);
                break;

            case 500:
                titleHeaderTextView.setText(R.string.garage_service);
                titleTextView.setText("שירותי דרך - בלמים");
                ticketImageView.setImageResource(R.drawable.ic_car_small);
                break;

            case 505:
                titleHeaderTextView.setText(R.string.garage_service);
                titleTextView.setText("שירותי דרך - אחר");
                ticketImageView.setImageResource(R.drawable.ic_car_small);
                break;

            case 510:
                titleHeaderTextView.setText(R.string.garage_service);
                titleTextView.setText("שירותי מוסך - בדיקת בלמים");
                ticketImageView.setImageResource(R.drawable.ic_car_small);
                break;

            case 515:
                titleHeaderTextView.setText(R.string.garage_service);
                titleTextView.setText("שירותי מוסך - בדיקת מזגן");
                ticketImageView.setImageResource(R.drawable.ic_car_small);
                break;

            case 520:
                titleHeaderTextView.setText(R.string.garage_service);
                titleTextView.setText("שירותי מוסך - פחחות וצבע");
                ticketImageView.setImageResource(R.drawable.ic_car_small);
                break;

            case 525:
                titleHeaderTextView.setText(R.string.garage_service);
                titleTextView.setText("שירותי מוסך - בדיקת אחר");
                ticketImageView.setImageResource(R.drawable.ic_car_small);
                break;
        }


        if (mTicket.CareDate != null && mTicket.CareDate.length() > 0) {
            // The pattern uses HH, so times are on a 24-hour clock in the device's default time
            // zone.
            DateFormat formatter = new SimpleDateFormat("HH:mm");
            try {
                Calendar cal = Calendar.getInstance();
                Date date = DateUtils.getDateFromISODate(mTicket.CareDate);
                cal.setTime(date);
                // care window ends two hours after the start time
                cal.add(Calendar.HOUR_OF_DAY, 2);
                // For a CareDate of 09:30 on some day, this shows "09:30-11:30 | <display date>".
                // The display date comes from the start time, not the end.
                careDateTextView.setText(formatter.format(date) + "-" + formatter.format(cal.getTime()) + " | " + DateUtils.getDisplayDate(date));
            } catch (ParseException e) {
                // A CareDate that cannot be parsed hides the whole date row, the same as an empty
                // CareDate does.
                dateLinearLayout.setVisibility(View.GONE);
            }

        } else {
            dateLinearLayout.setVisibility(View.GONE);
        }

        if (mTicket.User_Location != null && mTicket.User_Location.length() > 0) {
            locationLinearLayout.setVisibility(View.VISIBLE);
            careLocationTextView.setText(mTicket.User_Location);
        } else {
            locationLinearLayout.setVisibility(View.GONE);
        }

        // Both the provider name and the address must be non-empty. If either is missing, the row
        // is hidden rather than showing half of it.
        if (mTicket.Service_name != null && mTicket.Service_name.length() > 0 && mTicket.Service_Address != null && mTicket.Service_Address.length() > 0) {
            providerLocationLinearLayout.setVisibility(View.VISIBLE);
            providerLocationTextView.setText(mTicket.Service_name + " - " + mTicket.Service_Address);
        } else {
            providerLocationLinearLayout.setVisibility(View.GONE);
        }

        // user data
        fullNameTextView.setText(mTicket.user_name);
        phoneNumTextView.setText(mTicket.user_phone);

        // car details
        String carDetailsText = "";
        // Joins brand and model with a space. Brand "X" and model "Y" give "X Y". A null brand
        // with model "Y" gives " Y", with a leading space. Both null give an empty string.
        if (mTicket.CarManufacturerBrand != null) {
            carDetailsText = mTicket.CarManufacturerBrand;
        }
        if (mTicket.CarModelType != null) {
            carDetailsText = carDetailsText + " ";
            carDetailsText = carDetailsText + mTicket.CarModelType;
        }
        carBrandTextView.setText(carDetailsText);

        // A licence number that starts with "*" is shown as empty. licenceNumber must not be null
        // here, because startsWith is called on it directly.
        if (mTicket.licenceNumber.startsWith("*")) {
            carNumberTextView.setText("");
        } else {
            carNumberTextView.setText(mTicket.licenceNumber);
        }

        // user note
        if (mTicket.Ticket_User_Message != null && mTicket.Ticket_User_Message.length() > 0) {
            userNoteLinearLayout.setVisibility(View.VISIBLE);
            userNoteTextView.setText(mTicket.Ticket_User_Message);
        } else {
            userNoteLinearLayout.setVisibility(View.GONE);
        }

        // user pictures
        LinearLayout userPicLinearLayout = (LinearLayout)findViewById(R.id.userPicLinearLayout);
        // The group is hidden only when all four URLs are null. If one is "" and the rest are
        // null, the group stays visible, with every slot transparent and none clickable.
        if (mTicket.clint_Url_For_PIC_1 == null && mTicket.clint_Url_For_PIC_2 == null && mTicket.clint_Url_For_PIC_3 == null && mTicket.clint_Url_For_PIC_4 == null) {
            userPicLinearLayout.setVisibility(View.GONE);
        } else {
            userPicLinearLayout.setVisibility(View.VISIBLE);
            // A slot gets an image and a click listener only for a non-empty URL. Tapping it opens
            // the image screen with "image_url" and "ticket_id". Null or empty URLs give a
            // transparent slot with no listener attached here.
            if (mTicket.clint_Url_For_PIC_1 != null) {
                if (mTicket.clint_Url_For_PIC_1.length() > 0) {
                    GlideApp.with(mContext).load(mTicket.clint_Url_For_PIC_1).apply(RequestOptions.circleCropTransform()).into(userImage1);
                    userImage1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("image_url", mTicket.clint_Url_For_PIC_1);
                            bundle.putString("ticket_id", mTicket.Id);
                            displayFragment(Constants.FragmentTypes.IMAGE, bundle);
                        }
                    });
                } else {
                    userImage1.setImageResource(android.R.color.transparent);
                }
            } else {
                userImage1.setImageResource(android.R.color.transparent);
            }
            if (mTicket.clint_Url_For_PIC_2 != null) {
                if (mTicket.clint_Url_For_PIC_2.length() > 0) {
                    GlideApp.with(mContext).load(mTicket.clint_Url_For_PIC_2).apply(RequestOptions.circleCropTransform()).into(userImage2);
                    userImage2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("image_url", mTicket.clint_Url_For_PIC_2);
                            bundle.putString("ticket_id", mTicket.Id);
                            displayFragment(Constants.FragmentTypes.IMAGE, bundle);
                        }
                    });
                } else {
                    userImage2.setImageResource(android.R.color.transparent);
                }
            } else {
                userImage2.setImageResource(android.R.color.transparent);
            }
            if (mTicket.clint_Url_For_PIC_3 != null) {
                if (mTicket.clint_Url_For_PIC_3.length() > 0) {
                    GlideApp.with(mContext).load(mTicket.clint_Url_For_PIC_3).apply(RequestOptions.circleCropTransform()).into(userImage3);
                    userImage3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("image_url", mTicket.clint_Url_For_PIC_3);
                            bundle.putString("ticket_id", mTicket.Id);
                            displayFragment(Constants.FragmentTypes.IMAGE, bundle);
                        }
                    });
                } else {
                    userImage3.setImageResource(android.R.color.transparent);
                }
            } else {
                userImage3.setImageResource(android.R.color.transparent);
            }
            if (mTicket.clint_Url_For_PIC_4 != null) {
                if (mTicket.clint_Url_For_PIC_4.length() > 0) {
                    GlideApp.with(mContext).load(mTicket.clint_Url_For_PIC_4).apply(RequestOptions.circleCropTransform()).into(userImage4);
                    userImage4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("image_url", mTicket.clint_Url_For_PIC_4);
                            bundle.putString("ticket_id", mTicket.Id);
                            displayFragment(Constants.FragmentTypes.IMAGE, bundle);
                        }
                    });
                } else {
                    userImage4.setImageResource(android.R.color.transparent);
                }
            } else {
                userImage4.setImageResource(android.R.color.transparent);
            }
        }

        // user other pictures
        LinearLayout userOtherPicLinearLayout = (LinearLayout)findViewById(R.id.userOtherPicLinearLayout);
        // Follows the same rules as the first picture group, but for the four "Other" URLs and the
        // userOther image views. A tap also opens the image screen.
        if (mTicket.clint_Url_For_Other_PIC_1 == null && mTicket.clint_Url_For_Other_PIC_2 == null && mTicket.clint_Url_For_Other_PIC_3 == null && mTicket.clint_Url_For_Other_PIC_4 == null) {
            userOtherPicLinearLayout.setVisibility(View.GONE);
        } else {
            userOtherPicLinearLayout.setVisibility(View.VISIBLE);
            if (mTicket.clint_Url_For_Other_PIC_1 != null) {
                if (mTicket.clint_Url_For_Other_PIC_1.length() > 0) {
                    GlideApp.with(mContext).load(mTicket.clint_Url_For_Other_PIC_1).apply(RequestOptions.circleCropTransform()).into(userOtherImage1);
                    userOtherImage1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("image_url", mTicket.clint_Url_For_Other_PIC_1);
                            bundle.putString("ticket_id", mTicket.Id);
                            displayFragment(Constants.FragmentTypes.IMAGE, bundle);
                        }
                    });
                } else {
                    userOtherImage1.setImageResource(android.R.color.transparent);
                }
            } else {
                userOtherImage1.setImageResource(android.R.color.transparent);
            }
            if (mTicket.clint_Url_For_Other_PIC_2 != null) {
                if (mTicket.clint_Url_For_Other_PIC_2.length() > 0) {
                    GlideApp.with(mContext).load(mTicket.clint_Url_For_Other_PIC_2).apply(RequestOptions.circleCropTransform()).into(userOtherImage2);
                    userOtherImage2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("image_url", mTicket.clint_Url_For_Other_PIC_2);
                            bundle.putString("ticket_id", mTicket.Id);
                            displayFragment(Constants.FragmentTypes.IMAGE, bundle);
                        }
                    });
                } else {
                    userOtherImage2.setImageResource(android.R.color.transparent);
                }
            } else {
                userOtherImage2.setImageResource(android.R.color.transparent);
            }
            if (mTicket.clint_Url_For_Other_PIC_3 != null) {
                if (mTicket.clint_Url_For_Other_PIC_3.length() > 0) {
                    GlideApp.with(mContext).load(mTicket.clint_Url_For_Other_PIC_3).apply(RequestOptions.circleCropTransform()).into(userOtherImage3);
                    userOtherImage3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("image_url", mTicket.clint_Url_For_Other_PIC_3);
                            bundle.putString("ticket_id", mTicket.Id);
                            displayFragment(Constants.FragmentTypes.IMAGE, bundle);
                        }
                    });
                } else {
                    userOtherImage3.setImageResource(android.R.color.transparent);
                }
            } else {
                userOtherImage3.setImageResource(android.R.color.transparent);
            }
            if (mTicket.clint_Url_For_Other_PIC_4 != null) {
                if (mTicket.clint_Url_For_Other_PIC_4.length() > 0) {
                    GlideApp.with(mContext).load(mTicket.clint_Url_For_Other_PIC_4).apply(RequestOptions.circleCropTransform()).into(userOtherImage4);
                    userOtherImage4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("image_url", mTicket.clint_Url_For_Other_PIC_4);
                            bundle.putString("ticket_id", mTicket.Id);
                            displayFragment(Constants.FragmentTypes.IMAGE, bundle);
                        }
                    });
                } else {
                    userOtherImage4.setImageResource(android.R.color.transparent);
                }
            } else {
                userOtherImage4.setImageResource(android.R.color.transparent);
            }
        }


        // status step
        if (mTicket.Ticket_Status_Step != null && mTicket.Ticket_Status_Step.length() > 0) {
            statusStepLinearLayout.setVisibility(View.VISIBLE);
            statusStepTextView.setText(mTicket.Ticket_Status_Step);
        } else {
            statusStepLinearLayout.setVisibility(View.GONE);
        }

        // closing note
        if (mTicket.Service_provider_Summary_Report != null && mTicket.Service_provider_Summary_Report.length() > 0) {
            closingNoteLinearLayout.setVisibility(View.VISIBLE);
            closingNoteTextView.setText(mTicket.Service_provider_Summary_Report);
        } else {
            closingNoteLinearLayout.setVisibility(View.GONE);
        }



        // Statuses are compared as strings. "1" or "2" match, but " 1" or "01" do not and fall
        // through. Ticket_Status must be non-null, because compareTo is called on it.
        if (mTicket.Ticket_Status.compareTo(Integer.toString(1)) == 0 || mTicket.Ticket_Status.compareTo(Integer.toString(2)) == 0) {
            // Ticket status open or in process
            if (mTicket.TireShop_Lat != null && mTicket.TireShop_Long != null) {
                navigateButton.setVisibility(View.VISIBLE);
                distanceTextView.setText("");
                navigateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String url = "waze://?ll=" + mTicket.TireShop_Lat + ',' + mTicket.TireShop_Long + "&navigate=yes";
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            getContext().startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                            getContext().startActivity(intent);
                        }
                    }
                });

            } else {
                navigateButton.setVisibility(View.INVISIBLE);
            }
            optionTicketButton.setVisibility(View.VISIBLE);
            // For icon code 10, or for an empty or null CityID, this hides the change-date row and
            // divider. Then it pops two back stack entries and opens the cancel screen with the
            // ticket id and icon code. IconFromApp is parsed again when clicked.
            optionTicketButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Integer.parseInt(mTicket.IconFromApp) == 10) {
                        changeDateRelativeLayout.setVisibility(View.GONE);
                        dividerLinearLayout.setVisibility(View.GONE);
                    } else if (mTicket.CityID == null || mTicket.CityID.length() == 0) {
                        changeDateRelativeLayout.setVisibility(View.GONE);
                        dividerLinearLayout.setVisibility(View.GONE);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("ticketId", mTicket.Id);
                    bundle.putInt("IconFromApp", Integer.parseInt(mTicket.IconFromApp));
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                    displayFragment(Constants.FragmentTypes.TICKET_CANCEL, bundle);
                }
            });

            // Both open statuses show the open panel and hide the closed and rating panels. Status
            // "2" also replaces the open label with the ticket_process string.
            if (mTicket.Ticket_Status.compareTo(Integer.toString(1)) == 0) {
                openTicketLinearLayout.setVisibility(View.VISIBLE);
                closedLinearLayout.setVisibility(View.GONE);
                rateLinearLayout.setVisibility(View.GONE);
            } else {
                statusStepTextView.setText(mTicket.Ticket_Status_Step);
                openTicketLinearLayout.setVisibility(View.VISIBLE);
                openTicketTextView.setText(R.string.ticket_process);
                closedLinearLayout.setVisibility(View.GONE);
                rateLinearLayout.setVisibility(View.GONE);
            }
        } else if (mTicket.Ticket_Status.compareTo(Integer.toString(3)) == 0) {
            navigateButton.setVisibility(View.GONE);
            optionTicketButton.setVisibility(View.GONE);
            statusStepTextView.setText(mTicket.Ticket_Status_Step);
            openTicketLinearLayout.setVisibility(View.GONE);

            // User_Feedback false means no rating has been given yet. The rating panel shows in
            // both cases, but the rate button appears only for the ticket's own user.
            if (mTicket.User_Feedback == false) {
                closedLinearLayout.setVisibility(View.GONE);
                rateLinearLayout.setVisibility(View.VISIBLE);
                ratedButtonSecond.setVisibility(View.GONE);
                // User_ID is compared with the Id of the current user from onCreateView. A
                // different user sees the rating panel with both buttons hidden.
                if (mTicket.User_ID.equals(user.Id)) {
                    ratedButton.setVisibility(View.GONE);
                    rateButton.setVisibility(View.VISIBLE);
                    rateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the seven feedback question strings, which may be null, and
                            // the ticket id to the rating screen. It pops one back stack entry
                            // before opening it.
                            Bundle bundle = new Bundle();
                            bundle.putString("question1", mTicket.User_Feedback_Questions_1);
                            bundle.putString("question2", mTicket.User_Feedback_Questions_2);
                            bundle.putString("question3", mTicket.User_Feedback_Questions_3);
                            bundle.putString("question4", mTicket.User_Feedback_Questions_4);
                            bundle.putString("question5", mTicket.User_Feedback_Questions_5);
                            bundle.putString("question6", mTicket.User_Feedback_Questions_6);
                            bundle.putString("question7", mTicket.User_Feedback_Questions_7);
                            bundle.putString("ticketId", mTicket.Id);
                            getActivity().getSupportFragmentManager().popBackStack();
                            displayFragment(Constants.FragmentTypes.RATE_TICKET, bundle);
                        }
                    });
                } else {
                    ratedButton.setVisibility(View.GONE);
                    rateButton.setVisibility(View.GONE);
                }
            } else {
                // When feedback has already been given, the closed panel and the rated marker
                // show, and the rate button is hidden.
                closedLinearLayout.setVisibility(View.VISIBLE);
                rateButton.setVisibility(View.GONE);
                ratedButton.setVisibility(View.VISIBLE);
            }
            // Sets the same text as the closing note section above. The visibility chosen there,
            // based on whether the report is empty, still applies.
            closingNoteTextView.setText(mTicket.Service_provider_Summary_Report);
        }

        final LinearLayout picLinearLayout = (LinearLayout)findViewById(R.id.picLinearLayout);
        ImageView providerImage1 = (ImageView)findViewById(R.id.image1);
        ImageView providerImage2 = (ImageView)findViewById(R.id.image2);
        ImageView providerImage3 = (ImageView)findViewById(R.id.image3);
        ImageView providerImage4 = (ImageView)findViewById(R.id.image4);
        // Same hide and show rules as the user picture groups. Provider images get no click
        // listener, so tapping them does nothing here.
        if (mTicket.Service_provider_Url_For_PIC_1 == null && mTicket.Service_provider_Url_For_PIC_2 == null && mTicket.Service_provider_Url_For_PIC_3 == null && mTicket.Service_provider_Url_For_PIC_4 == null) {
            picLinearLayout.setVisibility(View.GONE);
        } else {
            picLinearLayout.setVisibility(View.VISIBLE);
            if (mTicket.Service_provider_Url_For_PIC_1 != null) {
                if (mTicket.Service_provider_Url_For_PIC_1.length() > 0) {
                    GlideApp.with(mContext).load(mTicket.Service_provider_Url_For_PIC_1).apply(RequestOptions.circleCropTransform()).into(providerImage1);
                } else {
                    providerImage1.setImageResource(android.R.color.transparent);
                }
            } else {
                providerImage1.setImageResource(android.R.color.transparent);
            }
            if (mTicket.Service_provider_Url_For_PIC_2 != null) {
                if (mTicket.Service_provider_Url_For_PIC_2.length() > 0) {
                    GlideApp.with(mContext).load(mTicket.Service_provider_Url_For_PIC_2).apply(RequestOptions.circleCropTransform()).into(providerImage2);
                } else {
                    providerImage2.setImageResource(android.R.color.transparent);
                }
            } else {
                providerImage2.setImageResource(android.R.color.transparent);
            }
            if (mTicket.Service_provider_Url_For_PIC_3 != null) {
                if (mTicket.Service_provider_Url_For_PIC_3.length() > 0) {
                    GlideApp.with(mContext).load(mTicket.Service_provider_Url_For_PIC_3).apply(RequestOptions.circleCropTransform()).into(providerImage3);
                } else {
                    providerImage3.setImageResource(android.R.color.transparent);
                }
            } else {
                providerImage3.setImageResource(android.R.color.transparent);
            }
            if (mTicket.Service_provider_Url_For_PIC_4 != null) {
                if (mTicket.Service_provider_Url_For_PIC_4.length() > 0) {
                    GlideApp.with(mContext).load(mTicket.Service_provider_Url_For_PIC_4).apply(RequestOptions.circleCropTransform()).into(providerImage4);
                } else {
                    providerImage4.setImageResource(android.R.color.transparent);
                }
            } else {
                providerImage4.setImageResource(android.R.color.transparent);
            }
        }

        final LinearLayout expandLinearLayout = (LinearLayout)findViewById(R.id.expandLinearLayout);


        final LinearLayout moreDetailsLinearLayout = (LinearLayout)findViewById(R.id.moreDetailsLinearLayout);
        final TextView moreDetailsTextView = (TextView)findViewById(R.id.moreDetailsTextView);
        final ImageView moreDetailsImageView = (ImageView)findViewById(R.id.moreDetailsImageView);
    }

    @Override
    public void onResume(){
        super.onResume();

        displayImages();
    }

    private void displayImages(){

    }
}
