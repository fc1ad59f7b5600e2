/*
 * Drives a crash-report form in a list, one row per CrashAdapterListItem: a text, date or
 * multiline box, or a checkbox. The items array is the shared state. At construction it is handed
 * to CrashReportManager.getCrashData, and getView draws the rows from it. The rows' text watchers
 * and focus listeners write edits back into it. setAddress and the set*Details methods fill it
 * from an address or from the stored init data, and saveData passes it to
 * CrashReportManager.setCrashData. Each change calls notifyDataSetChanged so the rows redraw.
 * Checkbox rows forward GPS and third-party toggles to the OnEnableGpsClick listener, and one
 * checkbox field type switches isEnable, which greys out and disables the text boxes.
 */
package com.talvitix.chevrolet.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.interfaces.OnEnableGpsClick;
import com.talvitix.chevrolet.managers.CrashReportManager;
import com.talvitix.chevrolet.models.CarDetail;
import com.talvitix.chevrolet.models.PersonalDetails;
import com.talvitix.chevrolet.objects.Address;
import com.talvitix.chevrolet.objects.CrashAdapterListItem;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.DateUtils;
import com.talvitix.chevrolet.utils.SharedData;

import java.text.ParseException;

public class CrashDetailsAdapter extends BaseAdapter {


    Context context;
    LayoutInflater inflater;
    /**
     * One slot per item, holding the EditText last bound to that position; a recycled EditText is
     * written into the slot of each position it shows.
     */
    EditText[] textFields;
    CrashAdapterListItem[] items;
    OnEnableGpsClick listener;
    /**
     * Starts true. When false, text boxes are disabled, titles turn grey and tapping a row's box
     * area does not open the keyboard.
     */
    boolean isEnable = true;


    /**
     * items must be non-null, since textFields is sized from it. The array is kept by reference,
     * so edits made through the rows change these same item objects.
     */
    public CrashDetailsAdapter(OnEnableGpsClick listener, Context context, CrashAdapterListItem[] items) {
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        this.context = context;
        textFields = new EditText[items.length];
        CrashReportManager.getInstance().getCrashData(items);
        this.items = items;
    }

    /**
     * setCrashData takes a two-dimensional array, so the items go in as its single row.
     */
    public void saveData() {
        CrashAdapterListItem data[][] = new CrashAdapterListItem[1][];
        data[0] = items;
        CrashReportManager.getInstance().setCrashData(data);
    }

    /**
     * Only a non-null, non-empty address part overwrites a field; for example, a city of "" keeps
     * the row's earlier city text. address itself must be non-null.
     */
    public void setAddress(Address address) {
        for (int i = 0; i < items.length; ++i) {

            // field types: 2 city, 3 street, 4 house number
            switch (items[i].crashReportFieldType) {
                case Constants.CrashFieldTypes.CITY_ROAD: {
                    if (address.city != null && address.city.length() > 0)
                        items[i].data = address.city;
                    break;
                }
                case Constants.CrashFieldTypes.STREET: {
                    if (address.street != null && address.street.length() > 0)
                        items[i].data = address.street;
                    break;
                }
                case Constants.CrashFieldTypes.HOUSE_NUMBER: {
                    if (address.number != null && address.number.length() > 0)
                        items[i].data = address.number;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Reads initData from SharedData on every call and overwrites the matching fields even with
     * null values. The name is firstName, a space and lastName, so a null lastName becomes the
     * text "null" through string concatenation.
     */
    public void setPersonalDetails() {
        InitResponse initData = SharedData.getInstance().getObject("initData", InitResponse.class);
        PersonalDetails user = initData.vwUserDetail;
        for (int i = 0; i < items.length; ++i) {
            switch (items[i].crashReportFieldType) {
                case Constants.CrashFieldTypes.MY_DETAILS_NAME: {
                    items[i].data = user.firstName + " " + user.lastName;
                    break;
                }
                case Constants.CrashFieldTypes.MY_DETAILS_ID: {
                    items[i].data = user.IdNumber;
                    break;
                }
                case Constants.CrashFieldTypes.MY_DETAILS_PHONE: {
                    items[i].data = user.PhoneNumber;
                    break;
                }
                case Constants.CrashFieldTypes.MY_DETAILS_MAIL: {
                    items[i].data = user.Email;
                    break;
                }
                case Constants.CrashFieldTypes.MY_DETAILS_LICENSE_EXPIRE: {
                    items[i].data = user.LicenseExpirationDate;
                    break;
                }
                case Constants.CrashFieldTypes.MY_DETAILS_LICENSE_TYPE: {
                    items[i].data = user.DriverLicenseType;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Copies the default car from initData into the matching vehicle fields; fields of other types
     * are left untouched.
     */
    public void setCarDetails() {
        InitResponse initData = SharedData.getInstance().getObject("initData", InitResponse.class);
        CarDetail car = initData.getDefaultCar();
        for (int i = 0; i < items.length; ++i) {
            switch (items[i].crashReportFieldType) {
                case Constants.CrashFieldTypes.MY_VEHICLE_MANUFATURE: {
                    items[i].data = car.ManufacturerBrand;
                    break;
                }
                case Constants.CrashFieldTypes.MY_VEHICLE_MODEL: {
                    items[i].data = car.Model;
                    break;
                }
                case Constants.CrashFieldTypes.MY_VEHICLE_YEAR: {
                    items[i].data = car.productionYear;
                    break;
                }
                case Constants.CrashFieldTypes.MY_VEHICLE_CAR_NUMBER: {
                    items[i].data = car.licenceNumber;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Uses the same default car as setCarDetails, here for the insurance fields.
     */
    public void setInsuranceDetails() {
        InitResponse initData = SharedData.getInstance().getObject("initData", InitResponse.class);
        CarDetail car = initData.getDefaultCar();
        for (int i = 0; i < items.length; ++i) {
            switch (items[i].crashReportFieldType) {
                case Constants.CrashFieldTypes.MY_INSURANCE_COMPANY: {
                    items[i].data = car.InsuranceCompany;
                    break;
                }
                case Constants.CrashFieldTypes.MY_INSURANCE__POLICY_NUMBER: {
                    items[i].data = car.PolicyNumber;
                    break;
                }
                case Constants.CrashFieldTypes.MY_INSURANCE__EXPIRE: {
                    items[i].data = car.InsuranceExpirationDate;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws all rows, because getView reads isEnable for colours, enabled state and the
     * tap-to-type listener.
     */
    public void setEnable(boolean enable) {
        isEnable = enable;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // Multiline rows (item type 3) and the other rows have their own layouts, so a row is only
    // recycled for a row of the same layout.
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Must return a value below getViewTypeCount: 1 for multiline rows, 0 for every other row
        // type.
        return items[position].type == Constants.CrashAdapterItemTypes.MULTI_LINE ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The layout is chosen by item.type when a new row is inflated; getItemViewType gives a
        // recycled convertView only to rows of its own layout.
        final CrashAdapterListItem item = items[position];
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // item type 3 is a multiline text field
            if (item.type == Constants.CrashAdapterItemTypes.MULTI_LINE) {
                convertView = inflater.inflate(R.layout.crash_list_item_multiline, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.crash_list_item, parent, false);
            }

            // These lookups run only when a row is inflated; a recycled row reuses the views kept
            // in its holder.
            holder.mandatory = (TextView) convertView.findViewById(R.id.mandatoryTextView);
            holder.title = (TextView) convertView.findViewById(R.id.partNameTextView);
            holder.textBox = (EditText) convertView.findViewById(R.id.user_info_box);
            holder.checkbox = (ImageView) convertView.findViewById(R.id.checkbox);
            holder.holder = convertView.findViewById(R.id.holder);
            holder.crashItem = (RelativeLayout) convertView.findViewById(R.id.crashListRelativeLayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final EditText editText = holder.textBox;
        // The focus listener finds its item through v.getId(), so the id must match the position
        // now shown.
        holder.textBox.setId(position);
        textFields[position] = holder.textBox;
        // Reset on every bind because checkbox rows hide this area and the view may be recycled
        // into a text row.
        holder.holder.setVisibility(View.VISIBLE);
        // When the box loses focus, its text is converted by dataFromText and stored in the item
        // at the box's current id.
        holder.textBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    int position = v.getId();
                    EditText edittext = (EditText) v;
                    items[position].data = dataFromText(items[position], edittext.getText().toString());
                }
            }
        });

        // A recycled row drops the watcher of the position it showed before.
        holder.textBox.removeTextChangedListener(holder.watcher);
        // The watcher is added before setText is called further down, so filling the box also
        // fires onTextChanged. For a date row that shows "5.3.1990", this writes the converted ISO
        // text straight back into item.data.
        holder.watcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Uses the position, item and editText captured for this bind, which is why the
                // previous watcher is removed first.
                items[position].data = dataFromText(item, editText.getText().toString());

            }
        };
        holder.textBox.addTextChangedListener(holder.watcher);
        // Only checkbox rows take taps on the whole row; a recycled row drops the old listener.
        convertView.setOnClickListener(null);
        if (item.mandatory) {
            holder.mandatory.setVisibility(View.VISIBLE);
        } else {
            holder.mandatory.setVisibility(View.INVISIBLE);
        }
        holder.title.setText(item.title);
        // hint holds a string resource id, and -1 means no hint; a recycled box is cleared
        // explicitly.
        if (item.hint != -1) {
            holder.textBox.setHint(item.hint);
        } else {
            holder.textBox.setHint("");
        }
        if (isEnable) {
            // Tapping the box area focuses the box and opens the keyboard; when disabled the
            // listener is removed.
            holder.holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showKeyboard(editText);
                }
            });
        } else {
            holder.holder.setOnClickListener(null);
        }
        // input types: 1 text, 2 number, 3 e-mail
        switch (item.inputType) {
            case Constants.InputType.TEXT: {
                holder.textBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                break;
            }
            case Constants.InputType.NUMBER: {
                holder.textBox.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            }
            case Constants.InputType.EMAIL: {
                holder.textBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                break;
            }
        }
        // item types: 1 text, 2 checkbox, 3 multiline, 4 date
        if (item.type == Constants.CrashAdapterItemTypes.CHECK_BOX) {
            holder.checkbox.setVisibility(View.VISIBLE);
            holder.textBox.setVisibility(View.GONE);
            holder.holder.setVisibility(View.GONE);
            if (item.checked) {
                holder.checkbox.setBackgroundResource(R.drawable.btn_radio_on);
            } else {
                holder.checkbox.setBackgroundResource(R.drawable.btn_radio_off);
            }
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The flag is flipped first, so the listener and setEnable get the new state;
                    // notifyDataSetChanged then redraws the radio drawable.
                    item.checked = !item.checked;
                    // field types: 1 GPS, 43 third party, 6 sending photos
                    if (item.crashReportFieldType == Constants.CrashFieldTypes.GPS_LOCATION) {

                        if (listener != null) {
                            listener.enableGps(item.checked);
                        }
                    } else if (item.crashReportFieldType == Constants.CrashFieldTypes.THIRD_PARTY_INVOLVE) {

                        if (listener != null) {
                            listener.enableThirdParty(item.checked);
                        }
                    } else if (item.crashReportFieldType == 6) {

                        // Checking this field enables the other rows and unchecking it disables
                        // them, through isEnable.
                        setEnable(item.checked);


                    }
                    notifyDataSetChanged();

                }
            });
        } else if (item.type == Constants.CrashAdapterItemTypes.REGULAR) {
            holder.checkbox.setVisibility(View.GONE);
            holder.textBox.setVisibility(View.VISIBLE);
            holder.textBox.setText(item.data);

            // The last row gets Done and every other row gets Next; with five items, only position
            // 4 gets Done.
            if (position == items.length - 1) {
                holder.textBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
            } else {
                holder.textBox.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }
        } else if (item.type == Constants.CrashAdapterItemTypes.DATE) {
            holder.checkbox.setVisibility(View.GONE);
            holder.textBox.setVisibility(View.VISIBLE);
            try {
                // item.data is expected as an ISO date. If parsing fails, the box shows the data
                // as it is.
                holder.textBox.setText(DateUtils.getDisplayedDateFromISODate(item.data));
            } catch (ParseException e) {
                e.printStackTrace();
                holder.textBox.setText(item.data);
            }
            if (position == items.length - 1) {
                holder.textBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
            } else {
                holder.textBox.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }
        } else if (item.type == Constants.CrashAdapterItemTypes.MULTI_LINE) {
            holder.checkbox.setVisibility(View.GONE);
            holder.textBox.setVisibility(View.VISIBLE);
            holder.textBox.setText(item.data);
            // Multiline rows always get the multiline layout (see getItemViewType), and this makes
            // the box seven lines tall with wrapping.
            holder.textBox.setLines(7);
            holder.textBox.setSingleLine(false);
        }

        // The third-party row keeps its colours and enabled state whatever isEnable is.
        if (item.crashReportFieldType != Constants.CrashFieldTypes.THIRD_PARTY_INVOLVE) {

            Resources resources = context.getResources();

            if (isEnable) {

                holder.title.setTextColor(resources.getColor(R.color.gray78));
                holder.mandatory.setTextColor(resources.getColor(R.color.red16));
                holder.textBox.setEnabled(true);

            } else {

                holder.title.setTextColor(resources.getColor(R.color.gray43));
                holder.mandatory.setTextColor(resources.getColor(R.color.red16));
                holder.textBox.setEnabled(false);

            }


        }

        return convertView;

    }

    class HeaderViewHolder {
        TextView header;
    }

    /**
     * watcher is kept so the next bind of this row can remove it before adding its own.
     */
    class ViewHolder {
        EditText textBox;
        TextView title;
        TextView mandatory;
        ImageView checkbox;
        View holder;
        RelativeLayout crashItem;
        TextWatcher watcher;

    }

    /**
     * The data for a row's text: a date row keeps a displayed date ("5.3.1990") as ISO text, and
     * text that is not yet a whole date as it is.
     */
    private String dataFromText(CrashAdapterListItem item, String text) {
        if (item.type == Constants.CrashAdapterItemTypes.DATE) {
            try {
                return DateUtils.getISODateFromDate(text);
            } catch (ParseException e) {
                return text;
            }
        }
        return text;
    }

    /**
     * Focuses the box and puts the cursor at the end of its text. The keyboard request is posted
     * to the view and runs 200 ms later, after the focus requests above have been made.
     */
    private void showKeyboard(final EditText editText) {
        editText.requestFocus();
        editText.requestFocusFromTouch();
        editText.setSelection(editText.getText().length());
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, 0);
            }
        }, 200);
    }
}
