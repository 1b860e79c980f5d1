/*
 * Shows the articles saved in CrossRefDB's my-article store as a list with an ad row after every
 * second article, plus the sum of their impact factors. Each adapter action (open, remove,
 * favourite toggle, share) records its kind in strClickNumber and goes through manageAdCounter.
 * That method either calls nextScreen at once or, on the ninth counted action, shows a rewarded
 * video and calls nextScreen from onRewardedVideoAdClosed. nextScreen dispatches on
 * strClickNumber, so that field must be set before the counter runs. The host activity must
 * implement ClickCallBack.
 */
package com.calralor.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calralor.Adapter.MyArticleListAdapter;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MyArticleFragment extends BaseFragment implements RewardedVideoAdListener, OnFavouriteRemoveListener {
    private Context context;
    private ClickCallBack clickCallBack;
    RecyclerView rvmyArticle;
    MyArticleListAdapter myArticleListAdapter;
    /**
     * Holds the item from a ninth action for use once the ad closes. Other actions do not change
     * it.
     */
    CrossRefModel crossRefModel;
    Global global;
    TextView txtImpactFactor;

    private List<CrossRefModel> myArticleList;

    /**
     * The list object is created once and refilled in place by setAdsData, and each new adapter
     * receives this same list.
     */
    public MyArticleFragment() {
        myArticleList = new ArrayList<>();
    }

    public static MyArticleFragment newInstance() {
        Bundle args = new Bundle();
        MyArticleFragment myArticleFragment = new MyArticleFragment();
        myArticleFragment.setArguments(args);
        return myArticleFragment;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_my_article;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(true);
        if (this.isVisible()) {
            // we check that the fragment is becoming visible
            if (isVisibleToUser && !_hasLoadedOnce) {
                _hasLoadedOnce = true;
            } else {
                myArticleListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        global = new Global(getActivity());
        // initComponents must run before setAdsData, because setAdapter and getTotalImpactFactor
        // use the views it finds.
        initComponents(view);
        MobileAds.initialize(getActivity(),
                getResources().getString(R.string.admob_app_id));
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
        Log.e("artList",myArticleList.size()+"_");
        setAdsData();

        // This view is found in the activity's layout, not this fragment's, and is wired to back
        // navigation. The null check covers a click after the fragment is detached.
        RelativeLayout relBackFromScreen = (RelativeLayout) getActivity().findViewById(R.id.relBackFromScreen);
        relBackFromScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity()!= null){
                    getActivity().onBackPressed();
                }
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        clickCallBack = (ClickCallBack) context;
    }


    private void initComponents(View view) {
        txtImpactFactor = (TextView) view.findViewById(R.id.txtImpactFactor);
        rvmyArticle = (RecyclerView) view.findViewById(R.id.rvmyArticle);
        rvmyArticle.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvmyArticle.setNestedScrollingEnabled(false);
    }

    private void setAdsData() {
        // Trace: after A1 the size is 1 and (1+1)%3 is not 0. After A2 the size is 2 and 3%3 is 0,
        // so an ad row follows. The order is A1, A2, ad, A3, A4, ad and so on, and a single
        // article gets no ad row. Articles are type 0, numbered 1 to n by their place in the
        // stored list, and ad rows are type 1 with no number.
        List<CrossRefModel> articleList = CrossRefDB.getInstance().getMyArticle();
        myArticleList.clear();
        for (int i = 0; i < articleList.size(); i++) {
            CrossRefModel articleModel = articleList.get(i);
            articleModel.setType(0);
            articleModel.setSerionNumber(i + 1);
            myArticleList.add(articleModel);
            if ((myArticleList.size() + 1) % 3 == 0) {
                CrossRefModel crossRefModelAds = new CrossRefModel();
                crossRefModelAds.setType(1);
                myArticleList.add(crossRefModelAds);
            }
        }
        setAdapter();
    }

    private void setAdapter() {
        // A new adapter is built on each refresh. Removing the item animator makes rebuilt rows
        // appear without change animations.
        myArticleListAdapter = new MyArticleListAdapter(getActivity(), myArticleList, this);
        rvmyArticle.setItemAnimator(null);
        rvmyArticle.setAdapter(myArticleListAdapter);
        getTotalImpactFactor();
    }

    private void getTotalImpactFactor() {
        // Sums the impact factor of every row whose value is not null or empty. With 3.456 and
        // 1.2, the sum 4.656 shows as 4.66, and 5.0 shows as 5, because "#.##" keeps at most two
        // decimals and drops trailing zeros.
        Double totalIF = 0D;
        for (int i = 0; i < myArticleList.size(); i++) {
            if (!TextUtils.isEmpty(myArticleList.get(i).getImpactfactor())) {
                Double IF = Double.parseDouble(myArticleList.get(i).getImpactfactor());
                totalIF = totalIF + IF;
            }
        }
        txtImpactFactor.setText("My Total Impact Factor: " + new DecimalFormat("#.##").format(totalIF));
    }

    /**
     * Marks the first visible call of setUserVisibleHint.
     */
    private boolean _hasLoadedOnce = false;
    private RewardedVideoAd mRewardedVideoAd;

    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.admob_reward_id),
                new AdRequest.Builder().build());
    }

    private void showRewardedVideo() {
        // If no ad has loaded, the stored item is handled at once rather than after the ad.
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            nextScreen(crossRefModel);
        }
    }

    /**
     * Same nine-step cycle and preference key as HomeFragment. On the ninth action the item is kept
     * in the crossRefModel field, which nextScreen receives here and after the ad closes.
     */
    public void manageAdCounter(Object item) {


        if (global.getPrefInteger(Constants.ADS_COUNTER) == 0) {
            global.setPrefInteger(Constants.ADS_COUNTER, 1);
            nextScreen(item);
            Log.e("Count", global.getPrefInteger(Constants.ADS_COUNTER) + "_1");
        } else {
            global.setPrefInteger(Constants.ADS_COUNTER, global.getPrefInteger(Constants.ADS_COUNTER) + 1);
            Log.e("Count_1", global.getPrefInteger(Constants.ADS_COUNTER) + "_1");
            if (global.getPrefInteger(Constants.ADS_COUNTER) == 9) {
                // If the ninth item is not a CrossRefModel, the field keeps the item stored at an
                // earlier ninth action.
                if (item instanceof CrossRefModel) {
                    crossRefModel = (CrossRefModel) item;
                }
                if (global.getPrefInteger(Constants.IN_APP_PURCHASE) == 1) {
                    nextScreen(crossRefModel);
                } else {
                    // Display a rewarded video ad.
                    showRewardedVideo();
                }
                // Reset as soon as the ad is shown or the item is handled, not when the ad closes.
                global.setPrefInteger(Constants.ADS_COUNTER, 0);
            } else {
                nextScreen(item);
                Log.e("Its less than 5", "Its less than 5");
            }
        }
    }


    @Override
    public void onResume() {
        // A failure resuming the ad is printed and ignored so that the fragment still resumes.
        try {
            mRewardedVideoAd.resume(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        mRewardedVideoAd.pause(getActivity());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mRewardedVideoAd.destroy(getActivity());
        super.onDestroy();
    }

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
        // A shown ad is used up, so the next one is loaded for the next ninth action.
        loadRewardedVideoAd();
        // nextScreen handles the stored item according to the current value of strClickNumber.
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
    public void itemClick(Object item) {
        // Codes: 1 opens, 2 removes from my articles, 3 toggles favourite, 4 shares. Each code is
        // set before manageAdCounter because nextScreen reads it, possibly later when an ad
        // closes.
        strClickNumber = "1";
        manageAdCounter(item);
    }

    /**
     * Empty until the first action, and with no matching code nextScreen does nothing.
     */
    String strClickNumber = "";

    @Override
    public void onFavouriteRemoved(Object item) {
        strClickNumber = "2";
        manageAdCounter(item);
    }

    @Override
    public void addToFavorite(Object item) {
        strClickNumber = "3";
        manageAdCounter(item);
    }

    @Override
    public void onShareClicked(Object item) {
        strClickNumber = "4";
        manageAdCounter(item);
    }

    public void nextScreen(Object item) {
        // Open: hands the article URL to the host through ClickCallBack and stores "1" under
        // FRAGMENT_SELECTION. Any exception is printed and ignored.
        if (strClickNumber.equalsIgnoreCase("1")) {
            try {
                if (item instanceof CrossRefModel) {
                    String strURL = ((CrossRefModel) item).getUrl();
                    clickCallBack.clickPublistCallback(strURL, "");
                    global.setPrefString(Constants.FRAGMENT_SELECTION, "1");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (strClickNumber.equalsIgnoreCase("2")) {
            // Remove: deletes by DOI, rebuilds the list with setAdsData (which also recomputes the
            // total), and calls ArticleHomeFragment.updateCounter.
            try {
                if (item instanceof CrossRefModel) {
                    String strdOI = ((CrossRefModel) item).getdOI();
                    CrossRefDB.getInstance().deleteMyArticleSingle(strdOI);
                    global.showToastMessage("Removed from My Article");
                    setAdsData();
                    ArticleHomeFragment.updateCounter();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (strClickNumber.equalsIgnoreCase("3")) {
            if (item instanceof CrossRefModel) {
                CrossRefModel crossRefModel = (CrossRefModel) item;
                String strdOI = crossRefModel.getdOI();

                // Favourite toggle keyed by DOI: an existing entry is deleted, and otherwise the
                // model is stored as Gson JSON. The adapter is only told to redraw, because the
                // my-article list itself does not change.
                if (CrossRefDB.getInstance().ifExistsFavorite(strdOI)) {
                    global.showToastMessage("Removed from Favorite");
                    CrossRefDB.getInstance().deleteFavoriteSingle(strdOI);
                    myArticleListAdapter.notifyDataSetChanged();
                } else {
                    global.showToastMessage("Added to Favorite");
                    Gson gson = new Gson();
                    String json = gson.toJson(crossRefModel);
                    CrossRefDB.getInstance().insertFavourite(strdOI, json);
                    myArticleListAdapter.notifyDataSetChanged();
                }
            }
        } else if (strClickNumber.equalsIgnoreCase("4")) {
            if (item instanceof CrossRefModel) {
                CrossRefModel sharedModel = (CrossRefModel) item;
                // Share: sends the URL as plain text through a chooser titled "Share using".
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedModel.getUrl());
                startActivity(Intent.createChooser(shareIntent, "Share using"));
            }
        }
    }
}
