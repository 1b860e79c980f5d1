/*
 * Shows a list of saved articles in a RecyclerView, with a banner-ad row wherever an item's type
 * is not 0. getItemViewType picks the row kind, onCreateViewHolder inflates the matching layout
 * and onBindViewHolder fills it. An article row gets its title, authors, a favourite icon tinted
 * from the local CrossRefDB, and a citation line built from journal, issue or volume, page and a
 * reformatted publication date. Taps on the row and on its delete, favourite and share icons go
 * straight to the OnFavouriteRemoveListener given at construction. The citation pieces live in
 * adapter fields that each bind overwrites before reading them.
 */
package com.calralor.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calralor.CrossRefLocalDatabase.CrossRefDB;
import com.calralor.Interfaces.OnFavouriteRemoveListener;
import com.calralor.Model.CrossRefModel;
import com.calralor.R;
import com.calralor.Utils.SmallBang;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyArticleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener mOnItemClickListener;
    /**
     * Scratch values for the citation line; each bind sets them before it reads them, so they only
     * hold the values of the row bound last.
     */
    private String vol, pag, pdate, date_after, issuemain, strippedIssue, pd;

    public interface OnItemClickListener {
        void onItemClick(int position, View view, int flag);
    }

    /**
     * Held by reference, not copied: the caller's list decides the rows, and getItemCount and
     * getItemViewType read it directly.
     */
    private List<CrossRefModel> items = new ArrayList<>();
    private Activity ctx;
    /**
     * Receives every tap from article rows; it must not be null, because the click handlers call
     * it without a check.
     */
    private OnFavouriteRemoveListener listener;


    public MyArticleListAdapter(Activity ctx, List<CrossRefModel> items, OnFavouriteRemoveListener listener) {
        this.ctx = ctx;
        this.items = items;
        this.listener = listener;
        // Stable ids come from getItemId, which returns the position, so an item's id changes if
        // rows before it are added or removed.
        setHasStableIds(true);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is the ad row; any other value, including 0, gets the article layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ad_bannner, parent, false);
            return new ViewHolderAds(view);
        } else {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_myarticles, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        final CrossRefModel model = items.get(position);
        try {
            if (holder instanceof ViewHolder) {
                final ViewHolder viewHolder = (ViewHolder) holder;
                // With recycling off, this holder stays tied to this row, so the listeners and
                // tints set below are not carried over to another item.
                viewHolder.setIsRecyclable(false);
                viewHolder.mSmallBang = SmallBang.attach2Window(ctx);

                // Pink marks a DOI that is already in the favourites table, and the primary colour
                // marks one that is not; the tint is read from the database again on every bind.
                if ((CrossRefDB.getInstance().ifExistsFavorite(model.getdOI()))) {
                    viewHolder.imgAddtoFavorite.setColorFilter(ContextCompat.getColor(ctx, R.color.material_pink));
                } else {
                    viewHolder.imgAddtoFavorite.setColorFilter(ContextCompat.getColor(ctx, R.color.colorPrimary));
                }

                viewHolder.txtSerialNumber.setText(String.valueOf(model.getSerionNumber()));
                viewHolder.txtSearchTitle.setText(model.getTitle());
                viewHolder.txtauthors.setText(TextUtils.join(", ", model.getAuthor()));

                // Missing fields arrive as the text "null". A present volume gets a trailing colon
                // so it can be joined to the page, e.g. volume 7 and page 101 give "7:101".
                if (!model.getVolume().equals("null"))
                    vol = model.getVolume() + ":";
                else
                    vol = " ";

                if (!model.getPage().equals("null"))
                    pag = model.getPage();
                else
                    pag = " ";

                pdate = String.valueOf(model.getPublishedonline());
                // Turns an ISO date into year, short month and day; e.g. "2019-03-05" becomes
                // "2019Mar05" in an English locale, and a value that does not parse gives an empty
                // string.
                date_after = formateDateFromstring("yyyy-MM-dd", "yyyyMMMdd", pdate);


                // When an issue exists it takes the volume's place. Letters, colons and whitespace
                // are stripped and only the text before the first comma is kept, so "Issue 3,
                // Suppl" becomes "3", and with page 45 the result is "3:45". With no issue, volume
                // and page are used, and if both are missing the result is two spaces.
                if (!model.getIssue().equals("null")) {
                    strippedIssue = model.getIssue().replaceAll("[a-zA-Z\\:\\s]", "");
                    issuemain = strippedIssue.split("\\,")[0] + ":" + pag;
                } else {
                    issuemain = vol + pag;
                }


                viewHolder.txtpmid.setText(model.getJournalname() + " " + issuemain + "; " + date_after);

                viewHolder.txtdoi.setText("DOI :" + model.getdOI());

                // An empty impact factor string is shown as N/A.
                if (model.getImpactfactor().length() != 0)
                    viewHolder.txJournalIfValue.setText(model.getImpactfactor());
                else
                    viewHolder.txJournalIfValue.setText("N/A");


                viewHolder.relSearchRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.itemClick(model);
                    }
                });



                viewHolder.imgDeleteMyArticle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tint is applied before the listener is told, and nothing in this
                        // adapter resets it.
                        viewHolder.imgDeleteMyArticle.setColorFilter(ContextCompat.getColor(ctx, R.color.material_pink));
                        listener.onFavouriteRemoved(model);

                    }
                });

                viewHolder.imgAddtoFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("Its Click", "Its click");
                        // The favourite icon turns pink on tap whether or not the listener then
                        // saves the article; the next bind reads the real state again from
                        // CrossRefDB.
                        viewHolder.imgAddtoFavorite.setColorFilter(ContextCompat.getColor(ctx, R.color.material_pink));

                        listener.addToFavorite(model);

                    }
                });

                viewHolder.imgshare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewHolder.imgshare.setColorFilter(ContextCompat.getColor(ctx, R.color.material_pink));
                        listener.onShareClicked(model);
                    }
                });


            } else {


                // Any holder that is not an article row is treated as an ad row, and each bind
                // builds a new AdRequest and loads it.
                final ViewHolderAds viewHolderAds = ((ViewHolderAds) holder);
                viewHolderAds.setIsRecyclable(false);
                AdRequest adRequest = new AdRequest.Builder().build();
                viewHolderAds.adViewHomeScreen.loadAd(adRequest);


            }

        } catch (Exception e) {
            // Any exception thrown while binding, such as calling equals on a null model field, is
            // printed here, and the row keeps only what was set before the throw.
            e.printStackTrace();

        }

    }

    /**
     * Parses inputDate with inputFormat and writes it with outputFormat; both formatters use the
     * device's default locale, so month names follow that locale.
     */
    public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate) {
        Date parsed;
        String outputDate = "";

        @SuppressLint("SimpleDateFormat") SimpleDateFormat df_input = new SimpleDateFormat(inputFormat, Locale.getDefault());
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df_output = new SimpleDateFormat(outputFormat, Locale.getDefault());

        try {
            parsed = df_input.parse(inputDate);
            outputDate = df_output.format(parsed);

        } catch (ParseException e) {
            // an unparseable date yields an empty string
        }

        return outputDate;

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Items with type 0 are articles and map to view type 0; every other type value is
        // reported as 1, the ad row.
        if (items.get(position).getType() == 0)
            return 0;
        else
            return 1;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private class ViewHolderAds extends RecyclerView.ViewHolder {

        private AdView adViewHomeScreen;
        RelativeLayout relAdsRootLayout;

        ViewHolderAds(View view) {
            super(view);
            adViewHomeScreen = view.findViewById(R.id.adViewHomeScreen);
            relAdsRootLayout = view.findViewById(R.id.relAdsRootLayout);
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder{

        SmallBang mSmallBang;
        TextView txtSerialNumber;
        TextView txtSearchTitle;
        TextView txtauthors;
        TextView txtIsoAbbreviation;
        TextView txtpmid;
        TextView txtdoi;
        TextView txtJournalFactor;
        TextView txJournalIfValue;
        ImageView imgDeleteMyArticle;
        ImageView imgshare;
        ImageView imgAddtoFavorite;
        RelativeLayout relSearchRoot;


        public ViewHolder(View view) {
            super(view);
            this.txtSerialNumber = view.findViewById(R.id.txtSerialNumber);
            this.txtSearchTitle = view.findViewById(R.id.txtSearchTitle);
            this.txtauthors = view.findViewById(R.id.txtauthors);
            this.txtIsoAbbreviation = view.findViewById(R.id.txtIsoAbbreviation);
            this.txtpmid = view.findViewById(R.id.txtpmid);
            this.txtdoi = view.findViewById(R.id.txtdoi);
            this.txtJournalFactor = view.findViewById(R.id.txtJournalFactor);
            this.txJournalIfValue = view.findViewById(R.id.txJournalIfValue);
            this.imgDeleteMyArticle = view.findViewById(R.id.imgDeleteMyArticle);
            this.imgshare = view.findViewById(R.id.imgshare);
            this.imgAddtoFavorite = view.findViewById(R.id.imgAddtoFavorite);
            this.relSearchRoot = view.findViewById(R.id.relSearchRoot);
        }

    }
}
