/*
 * Shows search results in a RecyclerView, mixing article rows (item type 0) with banner-ad rows
 * (any other type). onBindViewHolder passes article rows to bind, and ad rows request a banner
 * once per holder. bind tints the my-article and favourite icons from CrossRefDB and builds the
 * same citation line as the saved-articles list. It also wires four click handlers that send the
 * bind-time position and a flag to the OnItemClickListener. That listener is optional: with none
 * set, taps do nothing. The citation parts live in adapter fields that each bind rewrites before
 * reading them.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calralor.CrossRefLocalDatabase.CrossRefDB;
import com.calralor.Model.CrossRefModel;
import com.calralor.R;
import com.calralor.Utils.Global;
import com.calralor.Utils.SmallBang;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SearchResultsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference; the caller's list decides the row count and the row types.
     */
    private ArrayList<CrossRefModel> items = new ArrayList<>();

    private Activity ctx;

    private OnItemClickListener mOnItemClickListener;
    Global global;

    /**
     * Scratch values for the citation line; they are only valid during the bind that set them.
     */
    private String vol, pag, pdate, date_after, issuemain, strippedIssue, pd;

    /**
     * flag tells which part was tapped: 1 the row, 2 the my-article icon, 3 the favourite icon, 4
     * the share icon.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View view, int flag);
    }

    public SearchResultsListAdapter(Activity ctx, ArrayList<CrossRefModel> items) {
        this.ctx = ctx;
        this.items = items;
        global = new Global(ctx);
        Log.e("items", items.size() + "_");

    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is the article row; 1 and any unexpected value fall back to the ad layout.
        switch (viewType) {
            case 0:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_results, parent, false);
                return new ViewHolder(view1);
            case 1:
            default:
                View v3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ad_bannner, parent, false);
                return new ViewHolderAds(v3);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        try {
            // The item is looked up by the holder's layout position, while bind receives the
            // position argument, and that argument is the value the click handlers later report.
            final CrossRefModel article = items.get(holder.getLayoutPosition());
            if (holder instanceof ViewHolder) {
                bind(holder, article, position);

            } else {

                // each ad view loads its banner only once
                ViewHolderAds holderAds = (ViewHolderAds) holder;
                if (!holderAds.isLoaded) {
                    // The flag is stored on the holder, so binding the same ad view again sends no
                    // further request, while a new ad view for this row sends its own.
                    holderAds.isLoaded = true;
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    holderAds.adViewHomeScreen.loadAd(adRequest);
                }

            }


        } catch (ParseException e) {
            // Only the ParseException that bind declares is caught here; any runtime exception
            // from binding propagates to the RecyclerView.
            e.printStackTrace();
        }
    }

    /**
     * Same conversion as in the saved-articles list: parse with inputFormat and print with
     * outputFormat, using the default locale for both; e.g. "2020-11-30" with "yyyyMMMdd" gives
     * "2020Nov30" in English.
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

    public void bind(RecyclerView.ViewHolder holder, final CrossRefModel model, final int position) throws ParseException {

        final ViewHolder vItem = (ViewHolder) holder;
        // A SmallBang is attached on every bind and kept on the holder, and the icon click
        // handlers use it to play the bang effect on the tapped view.
        vItem.mSmallBang = SmallBang.attach2Window(ctx);


        // Each icon's tint is read from its own table on every bind: pink when the DOI is already
        // saved there, the primary colour otherwise.
        if ((CrossRefDB.getInstance().ifExistsMyArticle(model.getdOI()))) {
            vItem.imgMyArticle.setColorFilter(ContextCompat.getColor(ctx, R.color.material_pink));

        } else {
            vItem.imgMyArticle.setColorFilter(ContextCompat.getColor(ctx, R.color.colorPrimary));
        }

        if ((CrossRefDB.getInstance().ifExistsFavorite(model.getdOI()))) {
            vItem.imgSearchfavourite.setColorFilter(ContextCompat.getColor(ctx, R.color.material_pink));
        } else {
            vItem.imgSearchfavourite.setColorFilter(ContextCompat.getColor(ctx, R.color.colorPrimary));
        }

        vItem.txtSerialNumber.setText(String.valueOf(model.getSerionNumber()));
        vItem.txtSearchTitle.setText(model.getTitle());
        vItem.txtauthors.setText(TextUtils.join(", ", model.getAuthor()));


        // Fields holding the text "null" count as missing. A present volume gets a trailing colon,
        // so volume 12 and page 45-50 give "12:45-50".
        if (!model.getVolume().equals("null"))
            vol = model.getVolume() + ":";
        else
            vol = " ";

        if (!model.getPage().equals("null"))
            pag = model.getPage();
        else
            pag = " ";

        pdate = String.valueOf(model.getPublishedonline());
        // If the date does not parse, the citation ends in "; " with nothing after it.
        date_after = formateDateFromstring("yyyy-MM-dd", "yyyyMMMdd", pdate);


        // A present issue takes the volume's place. After letters, colons and whitespace are
        // stripped and only the text before the first comma is kept, "Issue 4, Part 2" becomes
        // "4", and with page 10 the result is "4:10". When volume and page are both missing the
        // result is two spaces.
        if (!model.getIssue().equals("null")) {
            strippedIssue = model.getIssue().replaceAll("[a-zA-Z\\:\\s]", "");
            issuemain = strippedIssue.split("\\,")[0] + ":" + pag;
        } else {
            issuemain = vol + pag;
        }


        vItem.txtpmid.setText(model.getJournalname() + " " + issuemain + "; " + date_after);

        vItem.txtdoi.setText("DOI :" + model.getdOI());

        // An empty impact factor string is shown as N/A.
        if (model.getImpactfactor().length() != 0)
            vItem.txJournalIfValue.setText(model.getImpactfactor());
        else
            vItem.txJournalIfValue.setText("N/A");


        // Each handler captures the position passed to this bind, not a position looked up at tap
        // time.
        vItem.relSearchRootHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, view, 1);
                }
            }
        });

        vItem.imgMyArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the tap does nothing at all, not even the animation or the
                // tint. With one, the icon turns pink before the callback runs, whatever the
                // callback then does.
                if (mOnItemClickListener != null) {
                    vItem.mSmallBang.bang(view);
                    vItem.imgMyArticle.setColorFilter(ContextCompat.getColor(ctx, R.color.material_pink));
                    mOnItemClickListener.onItemClick(position, view, 2);
                }
            }
        });

        vItem.imgSearchfavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    vItem.mSmallBang.bang(view);
                    vItem.imgSearchfavourite.setColorFilter(ContextCompat.getColor(ctx, R.color.material_pink));
                    mOnItemClickListener.onItemClick(position, view, 3);
                }
            }
        });

        vItem.imgshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Share plays no animation and sets no tint; it only sends the callback with flag
                // 4.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, view, 4);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Item type 0 maps to view type 0; every other value maps to 1.
        if (items.get(position).getType() == 0)
            return 0;
        else
            return 1;
    }

    @Override
    public long getItemId(int i) {
        // Ids equal positions; this adapter never turns on stable ids, so RecyclerView does not
        // rely on them.
        return i;
    }

    /**
     * A static nested class, so it holds no reference to the adapter, and isLoaded starts false in
     * every new holder.
     */
    private static class ViewHolderAds extends RecyclerView.ViewHolder {

        private AdView adViewHomeScreen;
        RelativeLayout relAdsRootLayout;
        boolean isLoaded;

        ViewHolderAds(View view) {
            super(view);
            adViewHomeScreen = view.findViewById(R.id.adViewHomeScreen);
            relAdsRootLayout = view.findViewById(R.id.relAdsRootLayout);

        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtSerialNumber;
        TextView txtSearchTitle;
        TextView txtauthors;
        TextView txtpmid;
        TextView txtdoi;
        TextView txtJournalFactor;
        TextView txJournalIfValue;
        ImageView imgMyArticle;
        ImageView imgSearchfavourite;
        ImageView imgshare;
        SmallBang mSmallBang;
        LinearLayout lvSearchRoot;
        RelativeLayout relSearchRootHistory;


        ViewHolder(View view) {
            super(view);

            txtSerialNumber = view.findViewById(R.id.txtSerialNumber);
            txtSearchTitle = view.findViewById(R.id.txtSearchTitle);
            txtauthors = view.findViewById(R.id.txtauthors);
            txtpmid = view.findViewById(R.id.txtpmid);
            txtdoi = view.findViewById(R.id.txtdoi);
            txtJournalFactor = view.findViewById(R.id.txtJournalFactor);
            txJournalIfValue = view.findViewById(R.id.txJournalIfValue);
            imgMyArticle = view.findViewById(R.id.imgMyArticle);
            imgSearchfavourite = view.findViewById(R.id.imgSearchfavourite);
            imgshare = view.findViewById(R.id.imgshare);
            lvSearchRoot = view.findViewById(R.id.lvSearchRoot);
            relSearchRootHistory = view.findViewById(R.id.relSearchRootHistory);
        }
    }
}
