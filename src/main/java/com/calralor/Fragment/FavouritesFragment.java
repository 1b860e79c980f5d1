/*
 * Lists the saved favourites from CrossRefDB in a RecyclerView with an ad row after every two
 * entries, and handles the four actions the adapter reports back. Each action stores a code in
 * strClickNumber (1 open, 2 remove, 3 toggle My Article, 4 share) and then calls manageAdCounter,
 * which uses the same ADS_COUNTER preference as EmailFragment and on the ninth count shows a
 * rewarded video first. nextScreen reads the code and performs the action, either at once or from
 * onRewardedVideoAdClosed with the model held in crossRefModel. For that reason the code and the
 * model must be set before the counter runs.
 */
package com.calralor.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.calralor.Adapter.FavoritesAdapter;
import com.calralor.CrossRefLocalDatabase.CrossRefDB;
import com.calralor.Interfaces.ClickCallBack;
import com.calralor.Interfaces.OnFavouriteRemoveListener;
import com.calralor.Model.CrossRefModel;
import com.calralor.R;
import com.calralor.Utils.Constants;
import com.calralor.Utils.Global;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts both as its own rewarded-video listener and as the adapter's listener; setAdapter hands
 * this fragment to the adapter.
 */
public class FavouritesFragment extends BaseFragment implements RewardedVideoAdListener,OnFavouriteRemoveListener {
    RecyclerView rvfavourite;
    FavoritesAdapter favoritesAdapter;
    /**
     * Adapter rows: favourites with type 0 and ad placeholders with type 1; the adapter is given
     * this same list object, which setAdsData clears and refills.
     */
    private List<CrossRefModel> favouriteList = new ArrayList<>();

    /**
     * When nextScreen runs, it holds the code of the most recent click.
     */
    String strClickNumber = "";
    private ClickCallBack clickCallBack;
    private Context context;
    /**
     * Set on the first visible hint, so that first call skips the adapter refresh.
     */
    private boolean _hasLoadedOnce = false;

    /**
     * Model kept on the ninth click for use after the ad; on that click, an argument that is not a
     * CrossRefModel leaves the earlier value in place.
     */
    CrossRefModel crossRefModel;
    Global global;
    private RewardedVideoAd mRewardedVideoAd;

    CrossRefDB crossRefDB;

    public FavouritesFragment() {
        // Required empty public constructor
    }

    public static FavouritesFragment newInstance() {
        FavouritesFragment fragment = new FavouritesFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(true);
        if (this.isVisible()) {
            // we check that the fragment is becoming visible
            if (isVisibleToUser && !_hasLoadedOnce) {

                // Later calls while the view is visible, whatever the hint, redraw the rows from
                // favouriteList without reloading it.
                _hasLoadedOnce = true;
            } else {
                favoritesAdapter.notifyDataSetChanged();

            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbarDisplay(getString(R.string.title_favorites));

        global = new Global(getActivity());

        initComponents(view);

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(getActivity(), getResources().getString(R.string.admob_app_id));

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());

        mRewardedVideoAd.setRewardedVideoAdListener(this);

        loadRewardedVideoAd();


        Log.e("favouriteList", favouriteList.size() + "_");



        // Builds the rows and the adapter; initComponents must run first, because it sets up
        // rvfavourite.
        setAdsData();

        // The back bar is looked up in the activity's layout, not in this fragment's view, so the
        // host must contain relBackFromScreen; the null check covers clicks after the fragment is
        // detached.
        RelativeLayout relBackFromScreen=  (RelativeLayout) getActivity().findViewById(R.id.relBackFromScreen);
        relBackFromScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(getActivity() != null) {

                    getActivity().onBackPressed();
                }


            }
        });

    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement ClickCallBack or attaching throws ClassCastException; action
        // code 1 opens URLs through it.
        this.clickCallBack = (ClickCallBack) context;
    }

    private void initComponents(View view) {

        rvfavourite = (RecyclerView) view.findViewById(R.id.rvfavourite);

        rvfavourite.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvfavourite.setNestedScrollingEnabled(false);


    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_favourite;
    }

    /**
     * Rebuilds the rows from the database, marking each returned model as type 0 in place and
     * numbering only favourites from 1. An ad row is added whenever the list size reaches 2, 5, 8
     * and so on: three favourites give f1, f2, ad, f3 numbered 1, 2, 3, and four end f3, f4, ad.
     * No favourites give an empty list. Each call ends by creating a new adapter.
     */
    private void setAdsData() {

        List<CrossRefModel> data = CrossRefDB.getInstance().getFavourites();


        favouriteList.clear();
        int count = 1;
        for (int i = 0; i < data.size(); i++) {
            CrossRefModel favouriteModel = data.get(i);
            favouriteModel.setType(0);
            favouriteModel.setSerionNumber(count++);
            favouriteList.add(favouriteModel);

            // Insert an ad row after every two entries
            if ((favouriteList.size() + 1) % 3 == 0) {

                // An ad row is a fresh model with only its type set.
                CrossRefModel adModel = new CrossRefModel();
                adModel.setType(1);
                favouriteList.add(adModel);

            }

        }

        setAdapter();
    }


    private void setAdapter() {

        // Each call binds a new adapter to favouriteList with this fragment as listener.
        favoritesAdapter = new FavoritesAdapter(getActivity(), favouriteList,this);
        rvfavourite.setItemAnimator(null);
        rvfavourite.setAdapter(favoritesAdapter);

    }
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.admob_reward_id),
                new AdRequest.Builder().build());
    }

    /**
     * With no loaded video, the remembered action runs straight away on crossRefModel.
     */
    private void showRewardedVideo() {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            nextScreen(crossRefModel);
        }
    }

    /**
     * Counts like EmailFragment.manageAdCounter on the shared ADS_COUNTER key: 0 becomes 1 and
     * acts at once, counts 2 to 8 act at once, and count 9 takes the ad path and resets to 0. On
     * the ad path the action runs on crossRefModel, not on the argument.
     */
    public void manageAdCounter(Object onClickObject) {
        if (global.getPrefInteger(Constants.ADS_COUNTER) == 0) {
            global.setPrefInteger(Constants.ADS_COUNTER, 1);
            nextScreen(onClickObject);
            Log.e("Count", global.getPrefInteger(Constants.ADS_COUNTER) + "_1");

        } else {
            global.setPrefInteger(Constants.ADS_COUNTER, global.getPrefInteger(Constants.ADS_COUNTER) + 1);
            Log.e("Count_1", global.getPrefInteger(Constants.ADS_COUNTER) + "_1");

            if (global.getPrefInteger(Constants.ADS_COUNTER) == 9) {


                Log.e("Its 5", "Its 5");

                // Remember the clicked item for after the ad
                if (onClickObject instanceof CrossRefModel) {
                    crossRefModel = (CrossRefModel) onClickObject;
                }

                //Visible ads after the regular interval
                if (global.getPrefInteger(Constants.IN_APP_PURCHASE) == 1) {
                    nextScreen(crossRefModel);
                } else {
                    // The reset below runs at once; the action itself waits for
                    // onRewardedVideoAdClosed.
                    showRewardedVideo();
                }

                //Reset Counter in preference
                global.setPrefInteger(Constants.ADS_COUNTER, 0);

            } else {
                nextScreen(onClickObject);
                Log.e("Its less than 5", "Its less than 5");

            }
        }
    }


    @Override
    public void onResume() {
        mRewardedVideoAd.resume(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        mRewardedVideoAd.pause(getActivity());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Only the rewarded ad is released here.
        mRewardedVideoAd.destroy(getActivity());
        super.onDestroy();
    }

    //Rewarded Ads

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.e("1", "onRewardedVideoAdLoaded");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.e("2", "onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.e("3", "onRewardedVideoStarted");

    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.e("4", "onRewardedVideoAdClosed");
        // Loads the next ad, as a shown one is used up, and replays the action held in
        // strClickNumber with the model remembered when the ad was triggered.
        loadRewardedVideoAd();
        nextScreen(crossRefModel);
    }

    @Override
    public void onRewarded(RewardItem reward) {
        Log.e("5", "onRewarded! currency: " + reward.getType() + "  amount: " +
                reward.getAmount());
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.e("6", "onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.e("7", "onRewardedVideoAdFailedToLoad :" + errorCode);
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.e("8", "onRewardedVideoCompleted");
    }

    @Override
    public void itemClick(Object onClickObject) {
        // Each adapter callback records its code before counting, because nextScreen may run only
        // after an ad and reads the code then.
        strClickNumber = "1";
        manageAdCounter(onClickObject);
    }

    @Override
    public void onFavouriteRemoved( Object onClickObject) {
        // Code 2 deletes the favourite by DOI and rebuilds the rows.
        strClickNumber = "2";

        manageAdCounter(onClickObject);
    }

    @Override
    public void addToFavorite(Object onClickObject) {
        // Code 3 toggles the item in My Article, not in favourites.
        strClickNumber = "3";

        manageAdCounter(onClickObject);
    }

    @Override
    public void onShareClicked(Object onClickObject) {
        // Code 4 shares the item's URL.
        strClickNumber = "4";
        manageAdCounter(onClickObject);

    }



    /**
     * Dispatches on strClickNumber, and each code acts only when sender is a CrossRefModel. Codes
     * 1 and 2 print and swallow any exception; codes 3 and 4 catch nothing.
     */
    public void nextScreen(Object sender) {

        if (strClickNumber.equalsIgnoreCase("1")) {
            try {
                if (sender instanceof CrossRefModel) {
                    CrossRefModel crossRefModel = (CrossRefModel) sender;
                    String strURL = crossRefModel.getUrl();
                    // Hands the URL to the host with an empty second argument, then stores "2"
                    // under FRAGMENT_SELECTION.
                    clickCallBack.clickPublistCallback(strURL, "");

                    global.setPrefString(Constants.FRAGMENT_SELECTION,"2");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (strClickNumber.equalsIgnoreCase("2")) {

            try {
                if (sender instanceof CrossRefModel) {
                    CrossRefModel crossRefModel = (CrossRefModel) sender;
                    String strDoi = crossRefModel.getdOI();

                    // Deletion is keyed by DOI; setAdsData then rebuilds the rows and adapter, so
                    // ad positions and serial numbers close up around the removed entry.
                    CrossRefDB.getInstance().deleteFavoriteSingle(strDoi);
                    global.showToastMessage("Removed from favorite");
                    setAdsData();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        else if (strClickNumber.equalsIgnoreCase("3")) {

            if (sender instanceof CrossRefModel) {
                CrossRefModel crossRefModel = (CrossRefModel) sender;
                String id = crossRefModel.getdOI();
                Log.e("valueDate1", crossRefModel.getPublishedonline() + "_");

                // Toggles by DOI: an existing My Article entry is deleted; otherwise the whole
                // model is stored as Gson JSON together with its publishedonline value. Both
                // branches redraw the rows and call ArticleHomeFragment.updateCounter.
                boolean ifExists = CrossRefDB.getInstance().ifExistsMyArticle(id);
                if (ifExists) {

                    global.showToastMessage("Removed from My Article");
                    CrossRefDB.getInstance().deleteMyArticleSingle(id);
                    favoritesAdapter.notifyDataSetChanged();

                    ArticleHomeFragment.updateCounter();

                } else {

                    global.showToastMessage("Added to My Article");
                    Gson gson = new Gson();
                    String publishedOnline = crossRefModel.getPublishedonline();
                    Log.e("valueDate", publishedOnline + "_");
                    CrossRefDB.getInstance().insertMyArticle(id, gson.toJson(crossRefModel), publishedOnline);
                    favoritesAdapter.notifyDataSetChanged();

                    ArticleHomeFragment.updateCounter();
                }
            }
        }

        else if (strClickNumber.equalsIgnoreCase("4")) {

            if (sender instanceof CrossRefModel) {
                CrossRefModel crossRefModel = (CrossRefModel) sender;
                // Sends the URL as plain text through the system chooser titled "Share using".
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = crossRefModel.getUrl();
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share using"));

            }


        }

    }

}
