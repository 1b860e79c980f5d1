/*
 * Binds a list of CrossRefModel entries to a RecyclerView, where each entry is either an article
 * or a banner-ad slot depending on its type. Article rows show the serial number, title, authors,
 * DOI and impact factor. They also show a citation line built from the journal, the issue or
 * volume, the page and a reformatted publication date. The bookmark icon is tinted by a CrossRefDB
 * lookup on the DOI. Taps on the row and on its delete, add and share icons pass the bound model
 * to the OnFavouriteRemoveListener given to the constructor. Ad entries load a new banner each
 * time they are bound.
 */
package com.calralor.Adapter;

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

public class FavoritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener mOnItemClickListener;

    /**
     * Scratch values for the citation line; onBindViewHolder rewrites vol, pag, pdate, date_after
     * and issuemain for every article row before reading them, so no value carries from one row to
     * the next.
     */
    private String vol,pag,pdate,date_after,issuemain,strippedIssue;
    CrossRefDB crossRefDB;
    private String pd;
    private List<CrossRefModel> items = new ArrayList<>();
    private Activity ctx;
    public interface OnItemClickListener {
        void onItemClick(int position, View v, int action);
    }
    private OnFavouriteRemoveListener listener;
    /**
     * Keeps the caller's list itself, so ad entries must already be placed in it; stable ids are
     * switched on, with ids coming from getItemId.
     */
    public FavoritesAdapter(Activity context, List<CrossRefModel> items, OnFavouriteRemoveListener listener) {
        this.ctx = context;
        this.items = items;
        this.listener = listener;
        setHasStableIds(true);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type AD gets the banner layout; every other type gets the favourite article row.
        if (viewType == AD) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ad_bannner, parent, false);
            return new ViewHolderAds(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_favorite, parent, false);
            return new ViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Ad entries are real elements of items, so the lookup runs for both row kinds; it sits
        // outside both try blocks, so a bad position is not caught here.
        final CrossRefModel model = items.get(position);
        try {
            if (holder instanceof ViewHolder) {
                try {
                    final ViewHolder viewHolder = (ViewHolder) holder;
                    // A non-recyclable holder is never reused for another position, so the tints
                    // set by the click handlers stay on this row's view.
                    viewHolder.setIsRecyclable(false);
                    viewHolder.mSmallBang = SmallBang.attach2Window(ctx);
                    // Articles already saved under this DOI show a pink bookmark; others show the
                    // primary colour.
                    boolean isExits =  CrossRefDB.getInstance().ifExistsMyArticle(model.getdOI());
                    if(isExits)
                        viewHolder.imgAddtoMyArticle.setColorFilter(ContextCompat.getColor(ctx, R.color.material_pink));
                    else
                        viewHolder.imgAddtoMyArticle.setColorFilter(ContextCompat.getColor(ctx, R.color.colorPrimary));

                    viewHolder.txtSerialNumber.setText(String.valueOf(model.getSerionNumber()));
                    viewHolder.txtSearchTitle.setText(model.getTitle());
                    viewHolder.txtauthors.setText(TextUtils.join(", ", model.getAuthor()));

                    // A missing volume or page arrives as the text "null" and becomes a single
                    // space; a Java null here would throw, and the inner catch would leave the
                    // rest of the row unbound.
                    if(!model.getVolume().equals("null"))
                        vol = model.getVolume()+":";
                    else
                        vol = " ";

                    if(!model.getPage().equals("null"))
                        pag = model.getPage();
                    else
                        pag = " ";

                    pdate = String.valueOf(model.getPublishedonline());
                    // A yyyy-MM-dd value becomes a four-digit year, an abbreviated month name in
                    // the default locale and a two-digit day, with no separators; unparsable text,
                    // including "null", gives an empty string.
                    date_after = formateDateFromstring("yyyy-MM-dd","yyyyMMMdd",pdate);


                    if(!model.getIssue().equals("null")) {
                        // Letters, colons and whitespace are removed and only the part before the
                        // first comma is kept, then the page is added; the volume is not used in
                        // this branch. For example, "Issue 4, Suppl 2" with page "123-130" becomes
                        // "4,2", then "4", giving "4:123-130".
                        strippedIssue = model.getIssue().replaceAll("[a-zA-Z\\:\\s]","");
                        issuemain = strippedIssue.split("\\,")[0]+":"+pag;
                    }
                    else
                    {
                        // Without an issue, volume and page are joined, e.g. "12:" and "45-50"
                        // give "12:45-50"; if both are missing the result is two spaces.
                        issuemain = vol+pag;
                    }



                    viewHolder.txtdoi.setText("DOI :" + model.getdOI());

                    // An empty impact factor shows N/A.
                    if(model.getImpactfactor().length() != 0)
                        viewHolder.txJournalIfValue.setText(model.getImpactfactor());
                    else
                        viewHolder.txJournalIfValue.setText("N/A");

                    // Journal name, a space, the issue or volume part, "; " and then the formatted
                    // date, which may be empty.
                    viewHolder.txtpmid.setText((model.getJournalname()+" "+issuemain+"; "+date_after));
                    // Each handler captures model rather than the position, so it acts on the
                    // article this row was bound to.
                    viewHolder.relSearchRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.itemClick(model);
                        }
                    });

                    viewHolder.imgDeleteMyArticle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.e("Its Click","Its click");
                            // The icon turns pink before the listener is called, and nothing here
                            // resets that tint.
                            viewHolder.imgDeleteMyArticle.setColorFilter(ContextCompat.getColor(ctx, R.color.material_pink));
                            listener.onFavouriteRemoved(model);
                        }
                    });


                    viewHolder.imgAddtoMyArticle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.e("Its Click","Its click");
                            viewHolder.imgAddtoMyArticle.setColorFilter(ContextCompat.getColor(ctx, R.color.material_pink));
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
                }catch (Exception e){
                    e.printStackTrace();
                }

            } else {
                // Any holder that is not an article holder is treated as an ad holder, also kept
                // out of recycling, and it sends a fresh AdRequest on each bind.
                ViewHolderAds viewHolderAds = (ViewHolderAds) holder;
                viewHolderAds.setIsRecyclable(false);
                AdRequest adRequest = new AdRequest.Builder().build();
                viewHolderAds.adViewHomeScreen.loadAd(adRequest);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // The count includes ad entries, since they are stored in items.
        return items.size();
    }

    private static final int LIST_AD_DELTA = 3;
    private static final int AD = 1;
    private static final int CONTENT = 0;

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks an article; any other value makes the entry an ad row.
        return (items.get(position).getType() == 0) ? CONTENT : AD;
    }

    /**
     * Parses inputDate with inputFormat and re-renders it with outputFormat, both in the default
     * locale; a ParseException is swallowed and the empty string returned, and parse ignores any
     * text after a matching prefix.
     */
    public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate){
        Date parsed = null;
        String outputDate = "";
        SimpleDateFormat df_input = new SimpleDateFormat(inputFormat, Locale.getDefault());
        SimpleDateFormat df_output = new SimpleDateFormat(outputFormat, Locale.getDefault());
        try {
            parsed = df_input.parse(inputDate);
            outputDate = df_output.format(parsed);
        } catch (ParseException e) {
        }
        return outputDate;
    }

    /**
     * Views are looked up once per inflated row; mSmallBang is replaced on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtSerialNumber,txtSearchTitle,txtauthors,txtIsoAbbreviation,txtpmid,txtdoi,txtJournalFactor,txJournalIfValue;
        RelativeLayout relSearchRoot;
        ImageView imgAddtoMyArticle,imgDeleteMyArticle,imgshare;
        SmallBang mSmallBang;
        public ViewHolder(View view) {
            super(view);
            txtSerialNumber = view.findViewById(R.id.txtSerialNumber);
            txtSearchTitle = view.findViewById(R.id.txtSearchTitle);
            txtauthors = view.findViewById(R.id.txtauthors);
            txtIsoAbbreviation = view.findViewById(R.id.txtIsoAbbreviation);
            txtpmid = view.findViewById(R.id.txtpmid);
            txtdoi = view.findViewById(R.id.txtdoi);
            txtJournalFactor = view.findViewById(R.id.txtJournalFactor);
            txJournalIfValue = view.findViewById(R.id.txJournalIfValue);
            imgAddtoMyArticle = view.findViewById(R.id.imgAddtoMyArticle);
            imgDeleteMyArticle = view.findViewById(R.id.imgDeleteMyArticle);
            imgshare = view.findViewById(R.id.imgshare);
            relSearchRoot = view.findViewById(R.id.relSearchRoot);
        }

    }

    @Override
    public long getItemId(int position) {
        // With stable ids on, each id is the slot position rather than the article, so an
        // article's id shifts when entries before it are removed.
        return position;
    }

    /**
     * Banner row: the AdView plus its root layout.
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
