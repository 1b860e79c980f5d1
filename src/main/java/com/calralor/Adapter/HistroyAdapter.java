/*
 * Shows search-history strings in a RecyclerView and places banner-ad rows at fixed positions
 * derived from the list size; the ads are never stored in the list. getItemCount adds the ad slots
 * and getItemViewType marks every third position from 3 on as an ad. getRealPosition turns the
 * other positions back into list indices, both when binding and when reporting clicks. Term rows
 * show the text and a round badge of its first character in a random Material colour. Ad rows
 * collapse when a banner fails to load.
 */
package com.calralor.Adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.calralor.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class HistroyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener mOnItemClickListener;
    private List<String> items = new ArrayList<>();
    private Activity ctx;
    /**
     * Material palette; a colour is drawn from it on each bind.
     */
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    public interface OnItemClickListener {
        void onItemClick(int position, View v, int action);
    }
    /**
     * Keeps the caller's list; ad rows are derived from its size, not stored in it.
     */
    public HistroyAdapter(Activity context, List<String> items) {
        this.ctx = context;
        this.items = items;
    }

    /**
     * Optional; while it is unset, taps on rows and delete icons do nothing.
     */
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        // CONTENT gets the search-term row, AD the shared banner layout.
        if (viewType == CONTENT) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_term, parent, false);
            viewHolder = new ViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ad_bannner, parent, false);
            viewHolder = new ViewHolderAds(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position, so it agrees with the layout chosen in
        // onCreateViewHolder.
        if (getItemViewType(position) == CONTENT) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // Skips the ads above this row, e.g. row 4 reads item 3 and row 5 reads item 4.
            final String model = items.get(getRealPosition(position));

            viewHolder.txtSearchTerm.setText(model);
            // A new random colour is drawn at every bind, so a term's badge can change colour when
            // rebound; an empty term makes charAt(0) throw, and nothing here catches it.
            int color = mColorGenerator.getRandomColor();
            TextDrawable drawable = TextDrawable.builder().buildRound(String.valueOf(model.charAt(0)), color);
            viewHolder.imgSearchFirstWork.setImageDrawable(drawable);

            // Both handlers report the items index for the position this row was bound at: action
            // 1 for a tap on the row, action 2 for the delete icon.
            viewHolder.lvSearchTermRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(getRealPosition(position), v, 1);
                    }
                }
            });

            viewHolder.imgDeleteHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(getRealPosition(position), v, 2);
                    }
                }
            });

        } else {
            // A fresh banner request is sent on every bind, and the listener is attached right
            // after it.
            final ViewHolderAds viewHolderAds = (ViewHolderAds) holder;
            AdRequest adRequest = new AdRequest.Builder().build();
            viewHolderAds.adViewHomeScreen.loadAd(adRequest);
            viewHolderAds.adViewHomeScreen.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // A row hidden by an earlier failure shows again once an ad loads.
                    viewHolderAds.relAdsRootLayout.setVisibility(View.VISIBLE);
                    viewHolderAds.adViewHomeScreen.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // GONE on both views collapses the row so it takes no space in the list.
                    viewHolderAds.relAdsRootLayout.setVisibility(View.GONE);
                    viewHolderAds.adViewHomeScreen.setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {
                    Log.e("Banner", "onAdOpened");
                }

                @Override
                public void onAdLeftApplication() {
                    Log.e("Banner", "onAdLeftApplication");
                }

                @Override
                public void onAdClosed() {
                    Log.e("Banner", "onAdClosed");
                }
            });
        }
    }

    // Maps an adapter position to an index in items, skipping the ad rows
    private int getRealPosition(int position) {
        return position - position / LIST_AD_DELTA;
    }

    @Override
    public int getItemCount() {
        // Ads appear only with more than 3 items: one after the first three, then one after every
        // two more. For example, 7 items give 2 ads and 9 rows, with ads at 3 and 6, and position
        // 8 maps to item 6; 8 items give 3 ads and 11 rows.
        int adCount = (items.size() > 0 && items.size() > 3) ? (items.size() - 2) / (LIST_AD_DELTA - 1) : 0;
        return items.size() + adCount;
    }

    /**
     * With a spacing of 3, three terms come before the first ad and two terms sit between later
     * ads.
     */
    private static final int LIST_AD_DELTA = 3;

    private static final int AD = 1;

    private static final int CONTENT = 0;

    @Override
    public int getItemViewType(int position) {
        // Ads sit at positions 3, 6, 9 and so on, and position 0 is always content; this has to
        // agree with getRealPosition and with the ad count in getItemCount.
        return (position > 0 && position % LIST_AD_DELTA == 0) ? AD : CONTENT;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtSearchTerm;
        LinearLayout lvSearchTermRoot;
        ImageView imgSearchFirstWork,imgDeleteHistory;

        public ViewHolder(View view) {
            super(view);
            txtSearchTerm = view.findViewById(R.id.txtSearchTerm);
            imgSearchFirstWork = view.findViewById(R.id.imgSearchFirstWork);
            imgDeleteHistory = view.findViewById(R.id.imgDeleteHistory);
            lvSearchTermRoot = view.findViewById(R.id.lvSearchTermRoot);
        }

    }
    @Override
    public long getItemId(int position) {
        // Ids are positions, so ad rows and term rows share one numbering.
        return position;
    }
    /**
     * The failure callback hides relAdsRootLayout together with the AdView.
     */
    private static class ViewHolderAds extends RecyclerView.ViewHolder {
        private AdView adViewHomeScreen;
        RelativeLayout relAdsRootLayout;

        ViewHolderAds(View itemView) {
            super(itemView);
            adViewHomeScreen = itemView.findViewById(R.id.adViewHomeScreen);
            relAdsRootLayout = itemView.findViewById(R.id.relAdsRootLayout);
        }
    }
}
