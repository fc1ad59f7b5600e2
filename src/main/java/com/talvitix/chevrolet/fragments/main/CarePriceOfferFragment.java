/*
 * Shows a car care price offer and lets the user get it by mail. onCreateView binds the views and
 * starts a price request for the default car, the chosen garage and the care code. When that
 * request succeeds, updateUI fills three collapsible lists: option 1 parts built from the "Org"
 * fields, option 2 parts built from the "Tah"/"Rep" fields, and the operation descriptions.
 * onClick expands and collapses the lists through boolean flags, and also drives the send-by-mail
 * panel. back() closes that panel before the back press goes anywhere else, and the next button
 * passes the same garageServices object on to the date screen.
 */
package com.talvitix.chevrolet.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.objects.CarePriceResponse;
import com.talvitix.chevrolet.objects.GarageServices;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.CustomLogger;
import com.talvitix.chevrolet.utils.DialogHelper;
import com.talvitix.chevrolet.utils.SharedData;
import com.talvitix.chevrolet.utils.SingletonGson;
import com.talvitix.chevrolet.utils.Utils;
import com.talvitix.chevrolet.views.FontAwesome5FreeSolidTextView;

public class CarePriceOfferFragment extends BaseFragment implements View.OnClickListener {

    RelativeLayout mBackRelativeLayout;
    RelativeLayout mNext;
    RelativeLayout option1DetailButton;
    RelativeLayout option2DetailButton;
    RelativeLayout careDetailButton;
    TextView option1DetailTextView;
    TextView option2DetailTextView;
    TextView careDetailTextView;
    FontAwesome5FreeSolidTextView option1IconTextView;
    FontAwesome5FreeSolidTextView option2IconTextView;
    FontAwesome5FreeSolidTextView careDetailIconTextView;
    LinearLayout option1ListLinearLayout;
    LinearLayout option2ListLinearLayout;
    LinearLayout careListDescLinearLayout;
    Context mContext;
    /**
     * Read from the fragment arguments in onCreateView. It supplies the garage id and care code to
     * both server requests and is passed on unchanged by the next button.
     */
    GarageServices mGarageServices;
    /**
     * Null until the first price request succeeds. updateUI is only called right after this is
     * assigned, so it can read it without a null check.
     */
    CarePriceResponse mCarePriceResponse;
    TextView labourHourTextView;
    TextView unitCostTextView;
    TextView priceHourTextView;
    TextView totalLabourTextView;
    TextView totalPriceOption1TextView;
    TextView totalPriceOption2TextView;
    RelativeLayout sendOfferRelativeLayout;
    EditText userMailEditText;
    RelativeLayout shareRelativeLayout;
    TextView shareTextView;
    TextView cancelTextView;

    /**
     * Each flag records whether its panel is shown, and onClick flips the flag and the visibility
     * together. The starting values therefore have to match the layout's initial visibility:
     * option 2 starts true, so the first tap on it collapses the list.
     */
    boolean mIsCareDetailOpen = false;
    boolean mIsOption1Open = false;
    boolean mIsOption2Open = true;
    /**
     * Set while the e-mail entry panel is visible. back() reads it to decide whether to consume
     * the back press.
     */
    boolean mIsSendByMailOpen = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is assigned before any of the lookups below and is returned at the end of the
        // method.
        rootView = inflater.inflate(R.layout.carcare_offer, container, false);
        mContext = getActivity();
        // The arguments must carry a "garageServices" parcelable. getArguments() returns null when
        // none were set, and this line would then throw.
        mGarageServices = getArguments().getParcelable("garageServices");
        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the back stack directly without consulting back(), so an open mail panel is
                // simply discarded with the fragment.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mNext = (RelativeLayout) findViewById(R.id.nextButton);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the same GarageServices under the same key, so the date screen receives
                // the garage and care code chosen here.
                Bundle bundle = new Bundle();
                bundle.putParcelable("garageServices", mGarageServices);
                displayFragment(Constants.FragmentTypes.CARE_DATE, bundle);
            }
        });

        labourHourTextView = (TextView) findViewById(R.id.labourHourTextView);
        unitCostTextView = (TextView) findViewById(R.id.unitCostTextView);
        priceHourTextView = (TextView) findViewById(R.id.priceHourTextView);
        totalLabourTextView = (TextView) findViewById(R.id.totalLabourTextView);

        option1DetailButton = (RelativeLayout) findViewById(R.id.option1DetailButton);
        option1DetailButton.setOnClickListener(this);
        option2DetailButton = (RelativeLayout) findViewById(R.id.option2DetailButton);
        option2DetailButton.setOnClickListener(this);
        careDetailButton = (RelativeLayout) findViewById(R.id.careDetailButton);
        careDetailButton.setOnClickListener(this);

        option1DetailTextView = (TextView) findViewById(R.id.option1DetailTextView);
        option2DetailTextView = (TextView) findViewById(R.id.option2DetailTextView);
        careDetailTextView = (TextView) findViewById(R.id.careDetailTextView);
        option1IconTextView = (FontAwesome5FreeSolidTextView) findViewById(R.id.option1IconTextView);
        option2IconTextView = (FontAwesome5FreeSolidTextView) findViewById(R.id.option2IconTextView);
        careDetailIconTextView = (FontAwesome5FreeSolidTextView) findViewById(R.id.careDetailIconTextView);
        option1ListLinearLayout = (LinearLayout) findViewById(R.id.option1ListLinearLayout);
        option2ListLinearLayout = (LinearLayout) findViewById(R.id.option2ListLinearLayout);
        careListDescLinearLayout = (LinearLayout) findViewById(R.id.careListDescLinearLayout);
        totalPriceOption1TextView = (TextView) findViewById(R.id.totalPriceOption1TextView);
        totalPriceOption2TextView = (TextView) findViewById(R.id.totalPriceOption2TextView);
        sendOfferRelativeLayout = (RelativeLayout) findViewById(R.id.sendOfferRelativeLayout);
        sendOfferRelativeLayout.setOnClickListener(this);
        userMailEditText = (EditText) findViewById(R.id.userMailEditText);
        shareRelativeLayout = (RelativeLayout) findViewById(R.id.shareRelativeLayout);
        shareTextView = (TextView) findViewById(R.id.shareTextView);
        shareTextView.setOnClickListener(this);
        cancelTextView = (TextView) findViewById(R.id.cancelTextView);
        cancelTextView.setOnClickListener(this);


        // Called only after every view field is bound, because the success callback writes into
        // those views through updateUI.
        getCarePrice();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setHeaderTitle(String title) {
    }

    /**
     * Returns true when the back press was used to close the mail panel and the flag was cleared.
     * Otherwise it returns false so the press is handled elsewhere.
     */
    @Override
    public boolean back() {
        if (mIsSendByMailOpen) {
            mIsSendByMailOpen = false;
            shareRelativeLayout.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requests the price without mailing it, so the mail flag is false and the address is null.
     * The progress dialog is shown first and closed in the callback. On success the JSON body is
     * parsed into mCarePriceResponse and the lists are built; any other code shows the error
     * dialog instead.
     */
    private void getCarePrice() {
        DialogHelper.getInstance().showProgressDialog();
        // The car id comes from the default car of the InitResponse stored under "initData".
        // sendOfferByMail reads it the same way.
        String carId = SharedData.getInstance().getObject("initData", InitResponse.class).getDefaultCar().Id;
        final ServerManager serverManager = ServerManager.getInstance();
        serverManager.getCarePrice(carId, mGarageServices.mGarageId, mGarageServices.mCareCode, false, null, new HttpCallback() {
            @Override
            public void callback(int httpCode, String msg, String responseStr) {
                hideDialog();
                if (httpCode == Constants.ServerCodes.SUCCESS) {
                    DialogHelper.getInstance().hideDialog();
                    mCarePriceResponse = SingletonGson.getInstance().fromJson(responseStr, CarePriceResponse.class);
                    // This dereferences oprOrdListField, so a response without that array fails
                    // here, before any view is filled.
                    CustomLogger.log("CareDateArray size = " + mCarePriceResponse.oprOrdListField.length);
                    updateUI();

                } else {
                    displayErrorDialog();
                }
            }
        });
    }

    /**
     * Rows are appended to the three lists, never replaced. Each call therefore assumes freshly
     * inflated, empty lists, which holds because the request is started from onCreateView right
     * after inflation. All numeric fields arrive as strings and are parsed with Float.parseFloat,
     * which throws NumberFormatException on non-numeric text.
     */
    private void updateUI() {
        // Example: labor time "2" and work total "300" show "X2" here and a unit cost of 300 / 2 =
        // 150.00 on the next line.
        labourHourTextView.setText("X" + mCarePriceResponse.workField.labor_TimeField);
        float workTotal = Float.parseFloat(mCarePriceResponse.workTotalField);
        float laborTime = Float.parseFloat(mCarePriceResponse.workField.labor_TimeField);
        // This is float division, so a labor time of "0" yields Infinity instead of throwing.
        unitCostTextView.setText(getString(R.string.shekel) + " " + String.format("%.2f", workTotal / laborTime));
        // Price per hour and total labour both show the raw work total string without
        // reformatting. The two option totals below come straight from the server and are not
        // recomputed from the part rows.
        priceHourTextView.setText(getString(R.string.shekel) + " " + mCarePriceResponse.workTotalField);
        totalLabourTextView.setText(getString(R.string.shekel) + " " + mCarePriceResponse.workTotalField);
        totalPriceOption1TextView.setText(getString(R.string.shekel) + " " + mCarePriceResponse.totalOrgField);
        totalPriceOption2TextView.setText(getString(R.string.shekel) + " " + mCarePriceResponse.totalRepField);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // dp values are converted to pixels for the current density, and the int cast truncates.
        // At density 2.0, for example, part rows are 210px, total/tax rows 104px and dividers 2px.
        int longDescriptionPartHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105, getResources().getDisplayMetrics());
        int mediumDescriptionPartHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
        int dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        ViewGroup.LayoutParams dividerLP;
        ViewGroup.LayoutParams longDescriptionPartLP;
        ViewGroup.LayoutParams mediumDescriptionPartLP;
        float totalPrice;
        float partPrice;
        float partQuantity;
        // Each option list gets one row per part, then a total-without-tax row and a tax row
        for (int i = 0; i <= mCarePriceResponse.partsListField.length + 1; i++) {
            // This chain fills option 1 only. It is not else-linked to the chain at 254, so every
            // pass adds a row to both lists.
            if (i == mCarePriceResponse.partsListField.length) {
                final View priceDescriptionView = inflater.inflate(R.layout.care_tax, null, false);
                mediumDescriptionPartLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mediumDescriptionPartHeight);
                dividerLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);

                priceDescriptionView.setLayoutParams(mediumDescriptionPartLP);
                TextView priceDescriptionTextView = (TextView) priceDescriptionView.findViewById(R.id.nameTextView);
                priceDescriptionTextView.setText(getString(R.string.total_without_tax));
                TextView priceDescriptionPriceTextView = (TextView) priceDescriptionView.findViewById(R.id.priceTextView);
                // The total is the work total plus the option 1 parts total, printed by plain
                // float concatenation. Work "300" and parts "100" show "400.0", while the tax row
                // below uses two decimals.
                totalPrice = Float.parseFloat(mCarePriceResponse.workTotalField) + (Float.parseFloat(mCarePriceResponse.partsTotalOrgField));
                priceDescriptionPriceTextView.setText(getString(R.string.shekel) + " " + totalPrice);
                option1ListLinearLayout.addView(priceDescriptionView);
                final View dividerView = inflater.inflate(R.layout.care_desc_divider, null, false);
                dividerView.setLayoutParams(dividerLP);
                option1ListLinearLayout.addView(dividerView);
            } else if (i == mCarePriceResponse.partsListField.length + 1) {
                final View priceDescriptionView = inflater.inflate(R.layout.care_tax, null, false);
                mediumDescriptionPartLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mediumDescriptionPartHeight);
                dividerLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);

                priceDescriptionView.setLayoutParams(mediumDescriptionPartLP);
                TextView priceDescriptionTextView = (TextView) priceDescriptionView.findViewById(R.id.nameTextView);
                priceDescriptionTextView.setText(getString(R.string.tax_maam));
                TextView priceDescriptionPriceTextView = (TextView) priceDescriptionView.findViewById(R.id.priceTextView);
                totalPrice = Float.parseFloat(mCarePriceResponse.workTotalField) + (Float.parseFloat(mCarePriceResponse.partsTotalOrgField));
                // The sum is recomputed instead of carried over from the previous pass. It is
                // multiplied by 0.17 in double precision and cast back to float: 400 gives
                // "68.00".
                totalPrice = (float) (totalPrice * 0.17);
                priceDescriptionPriceTextView.setText(getString(R.string.shekel) + " " + String.format("%.2f", totalPrice));
                option1ListLinearLayout.addView(priceDescriptionView);

                final View dividerView = inflater.inflate(R.layout.care_desc_divider, null, false);
                dividerView.setLayoutParams(dividerLP);
                option1ListLinearLayout.addView(dividerView);
            } else {
                // A part row shows the name, the quantity text and the unit price text as
                // received. The line total is computed as price × quantity, so price "25.5" with
                // quantity "2" shows "51.00".
                final View longDescriptionPartView = inflater.inflate(R.layout.care_part_item, null, false);
                longDescriptionPartLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, longDescriptionPartHeight);
                dividerLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);

                longDescriptionPartView.setLayoutParams(longDescriptionPartLP);

                TextView partName = (TextView) longDescriptionPartView.findViewById(R.id.partNameTextView);
                partName.setText(mCarePriceResponse.partsListField[i].desOrgField);

                TextView partCapacityTextView = (TextView) longDescriptionPartView.findViewById(R.id.partCapacityTextView);
                partCapacityTextView.setText(mCarePriceResponse.partsListField[i].qtOrgField);

                TextView partUnitPriceTextView = (TextView) longDescriptionPartView.findViewById(R.id.partUnitPriceTextView);
                partUnitPriceTextView.setText(getString(R.string.shekel) + " " + mCarePriceResponse.partsListField[i].priceOrgField);

                TextView partPriceTextView = (TextView) longDescriptionPartView.findViewById(R.id.partPriceTextView);
                partPrice = Float.parseFloat(mCarePriceResponse.partsListField[i].priceOrgField);
                partQuantity = Float.parseFloat(mCarePriceResponse.partsListField[i].qtOrgField);
                partPriceTextView.setText(getString(R.string.shekel) + " " + String.format("%.2f", partPrice * partQuantity));

                option1ListLinearLayout.addView(longDescriptionPartView);

                final View dividerView = inflater.inflate(R.layout.care_desc_divider, null, false);
                dividerView.setLayoutParams(dividerLP);
                option1ListLinearLayout.addView(dividerView);
            }


            // Option 2 uses the same row structure and the same work total. It differs in taking
            // partsTotalRepField for the total and tax rows and the "Tah" fields for each part.
            if (i == mCarePriceResponse.partsListField.length) {
                final View priceDescriptionView = inflater.inflate(R.layout.care_tax, null, false);
                mediumDescriptionPartLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mediumDescriptionPartHeight);
                dividerLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);

                priceDescriptionView.setLayoutParams(mediumDescriptionPartLP);
                TextView priceDescriptionTextView = (TextView) priceDescriptionView.findViewById(R.id.nameTextView);
                priceDescriptionTextView.setText(getString(R.string.total_without_tax));
                TextView priceDescriptionPriceTextView = (TextView) priceDescriptionView.findViewById(R.id.priceTextView);
                // Same calculation as at 202, with the option 2 parts total, so the two lists
                // differ only by their parts sums.
                totalPrice = Float.parseFloat(mCarePriceResponse.workTotalField) + (Float.parseFloat(mCarePriceResponse.partsTotalRepField));
                priceDescriptionPriceTextView.setText(getString(R.string.shekel) + " " + totalPrice);
                option2ListLinearLayout.addView(priceDescriptionView);
                final View dividerView = inflater.inflate(R.layout.care_desc_divider, null, false);
                dividerView.setLayoutParams(dividerLP);
                option2ListLinearLayout.addView(dividerView);
            } else if (i == mCarePriceResponse.partsListField.length + 1) {
                final View priceDescriptionView = inflater.inflate(R.layout.care_tax, null, false);
                mediumDescriptionPartLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mediumDescriptionPartHeight);
                dividerLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);

                priceDescriptionView.setLayoutParams(mediumDescriptionPartLP);
                TextView priceDescriptionTextView = (TextView) priceDescriptionView.findViewById(R.id.nameTextView);
                priceDescriptionTextView.setText(getString(R.string.tax_maam));
                TextView priceDescriptionPriceTextView = (TextView) priceDescriptionView.findViewById(R.id.priceTextView);
                totalPrice = Float.parseFloat(mCarePriceResponse.workTotalField) + (Float.parseFloat(mCarePriceResponse.partsTotalRepField));
                totalPrice = (float) (totalPrice * 0.17);
                priceDescriptionPriceTextView.setText(getString(R.string.shekel) + " " + String.format("%.2f", totalPrice));
                option2ListLinearLayout.addView(priceDescriptionView);

                final View dividerView = inflater.inflate(R.layout.care_desc_divider, null, false);
                dividerView.setLayoutParams(dividerLP);
                option2ListLinearLayout.addView(dividerView);
            } else {
                final View longDescriptionPartView = inflater.inflate(R.layout.care_part_item, null, false);
                longDescriptionPartLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, longDescriptionPartHeight);
                dividerLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);

                longDescriptionPartView.setLayoutParams(longDescriptionPartLP);
                TextView partName = (TextView) longDescriptionPartView.findViewById(R.id.partNameTextView);
                // Reads the Tah fields of the same partsListField entries. Both options therefore
                // always have the same number of part rows.
                partName.setText(mCarePriceResponse.partsListField[i].desTahField);

                TextView partCapacityTextView = (TextView) longDescriptionPartView.findViewById(R.id.partCapacityTextView);
                partCapacityTextView.setText(mCarePriceResponse.partsListField[i].qtTahField);

                TextView partUnitPriceTextView = (TextView) longDescriptionPartView.findViewById(R.id.partUnitPriceTextView);
                partUnitPriceTextView.setText(getString(R.string.shekel) + " " + mCarePriceResponse.partsListField[i].priceTahField);

                TextView partPriceTextView = (TextView) longDescriptionPartView.findViewById(R.id.partPriceTextView);
                partPrice = Float.parseFloat(mCarePriceResponse.partsListField[i].priceTahField);
                partQuantity = Float.parseFloat(mCarePriceResponse.partsListField[i].qtTahField);
                partPriceTextView.setText(getString(R.string.shekel) + " " + String.format("%.2f", partPrice * partQuantity));

                option2ListLinearLayout.addView(longDescriptionPartView);

                final View dividerView = inflater.inflate(R.layout.care_desc_divider, null, false);
                dividerView.setLayoutParams(dividerLP);
                option2ListLinearLayout.addView(dividerView);
            }

        }

        // Operation descriptions containing "__" are skipped entirely, and the rest each get a
        // 105dp row.
        for (int i = 0; i < mCarePriceResponse.oprOrdListField.length; i++) {
            if (!mCarePriceResponse.oprOrdListField[i].oRD_DESField.contains("__")) {
                final View careDetailItemView = inflater.inflate(R.layout.care_detail_item, null, false);
                mediumDescriptionPartLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, longDescriptionPartHeight);
                careDetailItemView.setLayoutParams(mediumDescriptionPartLP);
                TextView descriptionTextView = (TextView) careDetailItemView.findViewById(R.id.descTextView);
                descriptionTextView.setText(mCarePriceResponse.oprOrdListField[i].oRD_DESField);
                careListDescLinearLayout.addView(careDetailItemView);

                // The divider test uses the array index, not the count of shown rows. A divider
                // follows every shown entry except the one at the last index, so if that last
                // entry is filtered out, a divider still follows the last visible row.
                if (i < (mCarePriceResponse.oprOrdListField.length - 1)) {
                    final View dividerView = inflater.inflate(R.layout.care_desc_divider, null, false);
                    dividerLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            dividerHeight);
                    dividerView.setLayoutParams(dividerLP);
                    careListDescLinearLayout.addView(dividerView);
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Each of the three detail buttons toggles its list the same way: it flips the flag,
        // switches visibility, and swaps the label and icon between the details and minimize
        // strings.
        switch (view.getId()) {
            case R.id.careDetailButton:
                if (mIsCareDetailOpen) {
                    mIsCareDetailOpen = false;
                    careListDescLinearLayout.setVisibility(View.GONE);
                    careDetailTextView.setText(R.string.details);
                    careDetailIconTextView.setText(R.string.detail_icon);
                } else {
                    mIsCareDetailOpen = true;
                    careListDescLinearLayout.setVisibility(View.VISIBLE);
                    careDetailTextView.setText(R.string.minimize);
                    careDetailIconTextView.setText(R.string.close_icon);
                }
                break;
            case R.id.option1DetailButton:
                if (mIsOption1Open) {
                    mIsOption1Open = false;
                    option1ListLinearLayout.setVisibility(View.GONE);
                    option1DetailTextView.setText(R.string.details);
                    option1IconTextView.setText(R.string.detail_icon);
                } else {
                    mIsOption1Open = true;
                    option1ListLinearLayout.setVisibility(View.VISIBLE);
                    option1DetailTextView.setText(R.string.minimize);
                    option1IconTextView.setText(R.string.close_icon);
                }
                break;
            case R.id.option2DetailButton:
                if (mIsOption2Open) {
                    mIsOption2Open = false;
                    option2ListLinearLayout.setVisibility(View.GONE);
                    option2DetailTextView.setText(R.string.details);
                    option2IconTextView.setText(R.string.detail_icon);
                } else {
                    mIsOption2Open = true;
                    option2ListLinearLayout.setVisibility(View.VISIBLE);
                    option2DetailTextView.setText(R.string.minimize);
                    option2IconTextView.setText(R.string.close_icon);
                }
                break;
            // If the stored user e-mail is empty, the entry panel opens so the user can type an
            // address. Otherwise the offer is sent straight to the stored address.
            case R.id.sendOfferRelativeLayout:
                String userMail = UserManager.getExistingUser().Email;
                if (userMail.length() == 0) {
                    mIsSendByMailOpen = true;
                    shareRelativeLayout.setVisibility(View.VISIBLE);
                } else {
                    sendOfferByMail(userMail);
                }

                break;
            case R.id.shareTextView:
                // The typed address must be non-empty and pass Utils.isValidEmail. Otherwise a
                // toast is shown and the panel stays open.
                String userInputMail = userMailEditText.getText().toString();
                if (userInputMail.length() == 0 || !Utils.isValidEmail(userInputMail)) {
                    Toast.makeText(getActivity(), R.string.bad_email, Toast.LENGTH_SHORT).show();
                } else {
                    sendOfferByMail(userInputMail);
                }
                break;
            // Same effect as back() when the panel is open: the flag is cleared and the panel is
            // hidden.
            case R.id.cancelTextView:
                mIsSendByMailOpen = false;
                shareRelativeLayout.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Repeats the price request with the mail flag true and the address to mail it to, and ignores
     * the response body. On success it closes the entry panel and confirms with a toast. On failure
     * the panel stays open for another try.
     */
    private void sendOfferByMail(String userMail) {
        // Shows the loading dialog through the base fragment rather than DialogHelper. The
        // callback's hideDialog() closes it on both outcomes.
        displayDialog(R.string.loading);
        String carId = SharedData.getInstance().getObject("initData", InitResponse.class).getDefaultCar().Id;
        final ServerManager serverManager = ServerManager.getInstance();
        // Sends the same car, garage and care code as getCarePrice. Only the mail flag and the
        // address differ.
        serverManager.getCarePrice(carId, mGarageServices.mGarageId, mGarageServices.mCareCode, true, userMail, new HttpCallback() {
            @Override
            public void callback(int httpCode, String msg, String responseStr) {
                hideDialog();
                if (httpCode == Constants.ServerCodes.SUCCESS) {
                    // Clearing the flag along with hiding the panel means back() no longer
                    // intercepts the next back press.
                    mIsSendByMailOpen = false;
                    shareRelativeLayout.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), R.string.price_offer_was_sent, Toast.LENGTH_SHORT).show();
                } else {
                    displayErrorDialog();
                }
            }
        });
    }

    /**
     * Hides the soft keyboard by using the e-mail field's window token. It relies on mContext,
     * which is set in onCreateView.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(userMailEditText.getWindowToken(), 0);
    }
}
