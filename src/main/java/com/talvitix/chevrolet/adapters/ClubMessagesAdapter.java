/*
 * Shows club messages in a list, one row per Message taken from the ArrayAdapter's backing list.
 * Each row shows the title, an unread marker, a picture and a display date. The picture is loaded
 * with Glide from the message's media URL, or a default drawable is shown. The icon and stripe
 * colour are picked by message type. A row view and its ViewHolder are reused together through the
 * view's tag, and getView rewrites every view field so that a reused row shows only the current
 * message.
 */
package com.talvitix.chevrolet.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.GlideApp;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.main.ClubMessagesFragment;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.models.PersonalDetails;
import com.talvitix.chevrolet.objects.Message;
import com.talvitix.chevrolet.utils.CustomLogger;
import com.talvitix.chevrolet.utils.DateUtils;
import com.talvitix.chevrolet.views.FontAwesomeTextView;

import java.text.ParseException;
import java.util.List;

public class ClubMessagesAdapter extends ArrayAdapter<Message> {

    public List<Message> messages;
    ClubMessagesFragment messagesFragment;
    PersonalDetails user;
    Context mContext;
    /**
     * Builds an adapter with no items; only mContext is set, so the fragment and user fields stay
     * null.
     */
    public ClubMessagesAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        mContext = context;
    }

    /**
     * The given list backs the adapter directly; the current user is read from UserManager once,
     * when the adapter is built.
     */
    public ClubMessagesAdapter(Context context, int layoutResourceId, List<Message> items, ClubMessagesFragment mClubMessagesFragment) {
        super(context, layoutResourceId, items);
        messagesFragment=mClubMessagesFragment;
        user= UserManager.getExistingUser();
        mContext = context;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        CustomLogger.log("ClubMessagesAdapter: position = " + position);
        ViewHolder holder;
        if (v == null) {
            CustomLogger.log("ClubMessagesAdapter: v = null");
            holder = new ViewHolder();
            v = LayoutInflater.from(getContext()).inflate(R.layout.club_message_item, parent, false);
            v.setTag(holder);
        } else {
            CustomLogger.log("ClubMessagesAdapter: v != null");
            holder = (ViewHolder) v.getTag();
        }

        // The views are looked up on every call, for new and recycled rows alike, so the holder
        // always points into the view being returned.
        holder.titleTextView = (TextView) v.findViewById(R.id.titleTextView);
        holder.messageImageView = (ImageView) v.findViewById(R.id.messageImageView);
        holder.openFontAwesomeTextView = (FontAwesomeTextView) v.findViewById(R.id.openFontAwesomeTextView);
        holder.messageIconImageView = (ImageView) v.findViewById(R.id.messageIconImageView);
        holder.colorLinearLayout = (LinearLayout) v.findViewById(R.id.colorLinearLayout);
        holder.dateTextView = (TextView) v.findViewById(R.id.dateTextView);

        final Message m = getItem(position);
        if (m != null) {
            String dateTxt = "";
            holder.titleTextView.setText(m.title);
            // Both branches set visibility, so a recycled row never keeps the unread marker of the
            // message it showed before.
            if (m.opened) {
                holder.openFontAwesomeTextView.setVisibility(View.GONE);
            } else {
                holder.openFontAwesomeTextView.setVisibility(View.VISIBLE);
            }

            // A null or empty URL takes the default branch. There, clear cancels any Glide load
            // still pending on this ImageView, so a late image for an earlier message can't
            // replace the default drawable.
            if (m.mediaURL1 != null && m.mediaURL1.length() != 0) {
                CustomLogger.log("ClubMessagesAdapter: mediaURL1 != null");
                GlideApp.with(mContext)
                        .load(m.mediaURL1)
                        .into(holder.messageImageView);
            } else {
                CustomLogger.log("ClubMessagesAdapter: mediaURL1 = null");
                GlideApp.with(mContext).clear(holder.messageImageView);
                holder.messageImageView.setImageResource(R.drawable.img_html_campaign);
            }
            // dateTxt starts empty, so a null or unparsable SubmitDate gives empty text, and
            // setText always overwrites the date left by a recycled row.
            if (m.SubmitDate != null) {
                try {
                    dateTxt = DateUtils.getDisplayedDateFromISODate(m.SubmitDate);
                } catch (ParseException e) {
                    // an unparsable date is shown as empty text
                }
            }
            holder.dateTextView.setText(dateTxt);

            Resources resource=getContext().getResources();
            // message type: 1 vehicle, 2 deals, 4 system, 5 important
            switch(Integer.parseInt(m.typeValueID)){
                case 2:
                    holder.messageIconImageView.setImageDrawable(resource.getDrawable(R.drawable.ic_messages_deals_small));
                    holder.colorLinearLayout.setBackgroundColor(resource.getColor(R.color.blue13));
                    break;
                case 5:
                    holder.messageIconImageView.setImageDrawable(resource.getDrawable(R.drawable.ic_messages_important_small));
                    holder.colorLinearLayout.setBackgroundColor(resource.getColor(R.color.red16));
                    break;
                case 4:
                    holder.messageIconImageView.setImageDrawable(resource.getDrawable(R.drawable.ic_messages_system_small));
                    holder.colorLinearLayout.setBackgroundColor(resource.getColor(R.color.green25));
                    break;
                case 1:
                    holder.messageIconImageView.setImageDrawable(resource.getDrawable(R.drawable.ic_messages_car_small));
                    holder.colorLinearLayout.setBackgroundColor(resource.getColor(R.color.orange13));
                    break;

            }
        }

        return v;
    }

    /**
     * Caches the row's views and is kept as the row view's tag.
     */
    class ViewHolder {
        TextView titleTextView;
        TextView dateTextView;
        ImageView messageImageView;
        ImageView messageIconImageView;
        LinearLayout colorLinearLayout;
        FontAwesomeTextView openFontAwesomeTextView;
    }
}
