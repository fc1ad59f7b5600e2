/*
 * Adapts a fixed array of DriverObject to a RecyclerView, one driver per row. onBindViewHolder
 * picks the row's status text, colour, icon and name by userStatus, then shows a circle-cropped
 * profile picture loaded with Glide, or a default drawable. The ViewHolder finds the row's views
 * once, when RecyclerView creates it, and each bind only sets their contents.
 */
package com.talvitix.chevrolet.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.GlideApp;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.newaccount.AddDriverFragment;
import com.talvitix.chevrolet.objects.DriverObject;
import com.bumptech.glide.request.RequestOptions;

public class DriversAdapter extends RecyclerView.Adapter<DriversAdapter.ViewHolder> {
    /**
     * Kept by reference; getItemCount is its length, so it must be non-null.
     */
    private DriverObject[] mDriverArray;
    private Context mContext;
    AddDriverFragment mAddDriverFragment;

    public DriversAdapter(Context context, DriverObject[] driver, AddDriverFragment mFragment) {

        mDriverArray = driver;
        mAddDriverFragment = mFragment;
        mContext = context;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.driver_item, parent, false);
        return new ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // user status: 21 active, 25 PIN sent, 30 hidden, anything else awaits approval
        if(mDriverArray[position].userStatus==21){
            holder.driverLinearLayout.setVisibility(View.VISIBLE);
            holder.statusTextView.setText(R.string.active);
            holder.statusTextView.setTextColor(mContext.getResources().getColor(R.color.green25));
            holder.iconImageView.setImageResource(R.drawable.ic_driver_approved);
            holder.nameTextView.setText(mDriverArray[position].firstName + " " + mDriverArray[position].lastName);
        }else if(mDriverArray[position].userStatus==25){
            holder.driverLinearLayout.setVisibility(View.VISIBLE);
            holder.statusTextView.setText("");
            holder.statusTextView.setTextColor(mContext.getResources().getColor(R.color.red16));
            holder.iconImageView.setImageResource(R.drawable.ic_driver_pending);
            holder.nameTextView.setText("");
        } else if(mDriverArray[position].userStatus==30){
            // Status 30 only hides the row: INVISIBLE keeps its space in the list, and the status,
            // icon and name views are not set.
            holder.driverLinearLayout.setVisibility(View.INVISIBLE);
        }  else {
            holder.driverLinearLayout.setVisibility(View.VISIBLE);
            holder.statusTextView.setText(R.string.wait_for_approval);
            holder.statusTextView.setTextColor(mContext.getResources().getColor(R.color.red16));
            holder.iconImageView.setImageResource(R.drawable.ic_driver_pending);
            holder.nameTextView.setText(mDriverArray[position].firstName + " " + mDriverArray[position].lastName);
        }
        // The picture is handled whatever the status, so hidden rows still load one. A null or
        // empty userImage selects the default branch.
        if(mDriverArray[position].userImage!=null&&mDriverArray[position].userImage.length()>0){

            GlideApp.with(mContext)
                    .load(mDriverArray[position].userImage)
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.userImageView);

        }else {

            // The default profile drawable is shown when the driver has no image; a load still
            // pending for the row's earlier driver is cancelled first.
            GlideApp.with(mContext).clear(holder.userImageView);
            holder.userImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_myprofile_default));

        }


    }
    @Override
    public int getItemCount() {
        return mDriverArray.length;
    }

    // Provide a reference to the views for each data item
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView userImageView;
        ImageView ringImageView;
        ImageView iconImageView;
        TextView nameTextView;
        TextView statusTextView;
        LinearLayout driverLinearLayout;
        /**
         * Looks up the row's views once, so binds reuse them without searching the layout again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            driverLinearLayout=(LinearLayout) itemView.findViewById(R.id.driverLinearLayout);
            userImageView=(ImageView) itemView.findViewById(R.id.userImageView);
            ringImageView=(ImageView)itemView.findViewById(R.id.ringImageView);
            iconImageView=(ImageView)itemView.findViewById(R.id.iconImageView);
            nameTextView=(TextView)itemView.findViewById(R.id.nameTextView);
            statusTextView=(TextView)itemView.findViewById(R.id.statusTextView);

        }
    }
}
