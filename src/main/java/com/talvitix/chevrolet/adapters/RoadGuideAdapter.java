/*
 * Shows a fixed array of RoadGuide entries as RecyclerView cards. onCreateViewHolder inflates
 * road_guide_item, and the ViewHolder finds its image and two text views once per card.
 * onBindViewHolder fills those views from the entry at the position. getItemCount returns the
 * array length, so the number of cards stays as it was at construction.
 */
package com.talvitix.chevrolet.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.objects.RoadGuide;

/**
 * RecyclerView adapter over the given RoadGuide array, one card each. Taps are handled by the
 * screen through its RecyclerItemClickListener, by position.
 */
public class RoadGuideAdapter extends RecyclerView.Adapter<RoadGuideAdapter.ViewHolder> {
    private RoadGuide[] mRoadGuides;

    /**
     * The context is not kept; only the array reference is stored. The array must not be null, or
     * getItemCount throws.
     */
    public RoadGuideAdapter(Context context, RoadGuide[] roadGuides) {
        mRoadGuides = roadGuides;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.road_guide_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RoadGuide roadGuide = mRoadGuides[position];
        // setImageResource reads image as a drawable resource id.
        holder.guideImageView.setImageResource(roadGuide.image);
        holder.titleTextView.setText(roadGuide.title);
        holder.descriptionTextView.setText(roadGuide.description);
    }

    @Override
    public int getItemCount() {
        return mRoadGuides.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView guideImageView;
        TextView titleTextView;
        TextView descriptionTextView;

        /**
         * The lookups run once per card, so each later bind only sets values on the cached views.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            guideImageView = (ImageView) itemView.findViewById(R.id.guideImageView);
            titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            descriptionTextView = (TextView) itemView.findViewById(R.id.descriptionTextView);
        }
    }
}
