/*
 * Shows one driver as a card. The factory serializes a DriverObject to JSON in the arguments, and
 * onCreateView parses it back to fill the name, status text, status icon and photo. Status 21
 * shows the driver as active with the full name. Status 20 shows a pending icon and clears the
 * name. Any other status leaves these views as the layout defines them.
 */
package com.talvitix.chevrolet.fragments.newaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.GlideApp;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.objects.DriverObject;
import com.bumptech.glide.request.RequestOptions;
import com.github.premnirmal.textcounter.CounterView;
import com.google.gson.Gson;

public class DriverViewFragment extends BaseFragment {
    DriverObject driverObject;
    /**
     * Create the fragment through this factory, because onCreateView reads "driverObjectData" from
     * the arguments and needs them set beforehand.
     */
    public static DriverViewFragment newInstance(int num, DriverObject driverObject) {
        DriverViewFragment f = new DriverViewFragment();
        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        // Stored as a JSON string, so each view creation rebuilds the DriverObject as a new
        // instance rather than sharing the caller's object.
        args.putString("driverObjectData", new Gson().toJson(driverObject));
        f.setArguments(args);
        return f;

    }


       View itemView;
    CounterView counterView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
       int mNum = 0;
       if (getArguments() != null)
            mNum = getArguments().getInt("num");

        String object = getArguments().getString("driverObjectData");
        driverObject = new Gson().fromJson(object,DriverObject.class);
        itemView = inflater.inflate(R.layout.driver_item, container, false);
        LinearLayout driverLinearLayout = (LinearLayout) itemView.findViewById(R.id.driverLinearLayout);
        ImageView userImageView = (ImageView) itemView.findViewById(R.id.userImageView);
        ImageView ringImageView = (ImageView) itemView.findViewById(R.id.ringImageView);
        ImageView iconImageView = (ImageView) itemView.findViewById(R.id.iconImageView);
        TextView nameTextView = (TextView)itemView.findViewById(R.id.nameTextView);
        TextView statusTextView = (TextView) itemView.findViewById(R.id.statusTextView);
        if(driverObject.userStatus==21){
            statusTextView.setText(R.string.active);
            statusTextView.setTextColor(getResources().getColor(R.color.green25));
            iconImageView.setImageResource(R.drawable.ic_driver_approved);
            nameTextView.setText(driverObject.firstName+" "+driverObject.lastName);
        }
        else if(driverObject.userStatus==20) {
            // A pending driver with no first name gets an empty status line instead of the
            // wait-for-approval text.
            if(driverObject.firstName==null)
                statusTextView.setText("");
            else
                statusTextView.setText(R.string.wait_for_approval);

            statusTextView.setTextColor(getResources().getColor(R.color.red16));
            iconImageView.setImageResource(R.drawable.ic_driver_pending);
            nameTextView.setText("");
        }
        // A non-empty image URL is loaded and cropped to a circle; a null or empty one falls back
        // to the default profile drawable.
        if(driverObject.userImage!=null&&driverObject.userImage.length()>0) {
            GlideApp.with(getContext()).load(driverObject.userImage).apply(RequestOptions.circleCropTransform()).into(userImageView);
        }
        else
            userImageView.setImageDrawable(getResources().getDrawable(R.drawable.img_myprofile_default));

        return itemView;
    }


    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }

}
