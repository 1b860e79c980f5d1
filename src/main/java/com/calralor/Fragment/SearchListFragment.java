/*
 * Lists search results passed in as arguments. It puts a placeholder row after every two articles
 * and shows the result count in the title. A row click gives an action number from 1 to 4 (open,
 * toggle My Article, toggle Favorite, share). That click goes through manageAdCounter, which keeps
 * a counter in preferences and shows a rewarded video on every ninth counted click unless the
 * purchase flag is set. The clicked model and action number are kept in fields, so nextScreen can
 * run either at once or when the video closes. The view is inflated once and reused, and the back
 * control clears the search state before leaving.
 */
package com.calralor.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calralor.Adapter.SearchResultsListAdapter;
import com.calralor.CrossRefLocalDatabase.CrossRefDB;
import com.calralor.Interfaces.ClickCallBack;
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

public class SearchListFragment extends BaseFragment implements RewardedVideoAdListener {
    /**
     * Holds the instance most recently built by newInstance, until that instance is destroyed.
     */
    public static SearchListFragment fragment;
    /**
     * Set in onAttach; the host activity must implement ClickCallBack, which receives open
     * requests.
     */
    private Context context;
    private View mView;
    /**
     * The last clicked row's model, read by nextScreen after a video closes.
     */
    CrossRefModel crossRefModel;

    private ClickCallBack clickCallBack;
    RecyclerView rvSearchResultList;
    SearchResultsListAdapter searchResultsAdapter;
    String strSelectedTerm = "";
    private ArrayList<CrossRefModel> searchResultList = new ArrayList<>();
    String searchKeyword = "";
    Global global;
    /**
     * The last click's action number, from "1" to "4", which chooses nextScreen's branch.
     */
    String strClickNumber = "";
    private RewardedVideoAd mRewardedVideoAd;

    public static SearchListFragment newInstance(ArrayList<CrossRefModel> list, String SearchKeyword) {

        Bundle args = new Bundle();
        args.putParcelableArrayList("Pubs", list);
        args.putString("SearchKey", SearchKeyword);
        // The new instance is also stored in the static field before it is returned.
        fragment = new SearchListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_search_list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only on the first call and then cached. When the fragment comes back
        // from the back stack, rows are not rebuilt and ads are not set up again.
        if (mView == null) {
            mView = inflater.inflate(getFragmentLayout(), container, false);
            global = new Global(getActivity());
            searchResultList = getArguments().getParcelableArrayList("Pubs");
            searchKeyword = getArguments().getString("SearchKey");


            // Initialize the Mobile Ads SDK.
            MobileAds.initialize(getActivity(), getResources().getString((R.string.admob_app_id)));

            //Rewarded video ad units instance
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
            mRewardedVideoAd.setRewardedVideoAdListener(this);
            loadRewardedVideoAd();

            initComponents(mView);
            Log.e("searchKeyword", searchKeyword + "_");
            if (searchResultList != null && searchResultList.size() > 0) {
                // The label caps at 200. For example, 250 results show "heart (200)" and 37 show
                // "heart (37)".
                if (searchResultList.size() > 200) {
                    searchKeyword = searchKeyword + " (200)";
                } else {
                    searchKeyword = searchKeyword + " (" + searchResultList.size() + ")";
                }
                setupToolbarDisplay(searchKeyword);


                // The articles are copied and the rows go into a new list, so the arguments keep
                // the articles alone for a recreated fragment. Type 0 marks an article, type 1 a
                // placeholder. Serial numbers count articles only.
                List<CrossRefModel> tempArticleList = new ArrayList<>();
                tempArticleList.addAll(searchResultList);
                searchResultList = new ArrayList<>();
                for (int i = 0; i < tempArticleList.size(); i++) {
                    CrossRefModel crossRefModel = tempArticleList.get(i);
                    crossRefModel.setType(0);
                    crossRefModel.setSerionNumber(i + 1);
                    searchResultList.add(crossRefModel);
                    // Rows are counted after each add. For example, two articles give size 2, and
                    // (2+1)%3 is 0, so a placeholder follows. The list runs A A P A A P, with
                    // serial numbers 1, 2, 3, 4 on the articles.
                    int remainder_NativeAd = (searchResultList.size() + 1) % 3;
                    if (remainder_NativeAd == 0) {
                        CrossRefModel articlesModel = new CrossRefModel();
                        articlesModel.setType(1);
                        searchResultList.add(articlesModel);
                    }

                }


                searchResultsAdapter = new SearchResultsListAdapter(getActivity(), searchResultList);
                rvSearchResultList.setAdapter(searchResultsAdapter);
                searchResultsAdapter.setOnItemClickListener(new SearchResultsListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View view, int clickNumber) {


                        // The position indexes the combined list, placeholders included.
                        crossRefModel = searchResultList.get(position);

                        if (clickNumber == 1) {

                            strClickNumber = "1";
                            manageAdCounter(crossRefModel);

                        } else if (clickNumber == 2) {

                            strClickNumber = "2";
                            manageAdCounter(crossRefModel);

                        } else if (clickNumber == 3) {


                            strClickNumber = "3";
                            manageAdCounter(crossRefModel);


                        } else if (clickNumber == 4) {

                            strClickNumber = "4";
                            manageAdCounter(crossRefModel);

                        }

                    }
                });
            } else {
                // An empty or missing list gives a title such as "heart (0)", and no adapter is
                // set.
                searchKeyword = searchKeyword + " (0)";
                setupToolbarDisplay(searchKeyword);
            }

            // Writes the counted title into the activity's own toolbar text as well as the custom
            // action bar view.
            TextView txtToolbarTitle = (TextView) getActivity().findViewById(R.id.txtToolbarTitle);
            txtToolbarTitle.setText(searchKeyword);
            final RelativeLayout relBackFromScreen = (RelativeLayout) getActivity().findViewById(R.id.relBackFromScreen);
            relBackFromScreen.setVisibility(View.VISIBLE);
            relBackFromScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving clears the shared search text and the stored search records before
                    // going back.
                    relBackFromScreen.setVisibility(View.GONE);
                    Constants.searchText = "";
                    CrossRefDB.getInstance().dropSearchRecordTable();
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }

                }
            });


        }

        return mView;
    }


    private void initComponents(View mView) {

        rvSearchResultList = (RecyclerView) mView.findViewById(R.id.rvSearchResultList);
        rvSearchResultList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Turns off nested scrolling so the list scrolls smoothly inside a scrolling parent.
        rvSearchResultList.setNestedScrollingEnabled(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        getActivity().invalidateOptionsMenu();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        // Removes every menu item, so this screen shows none.
        menu.clear();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home pops the back stack at once and then still falls through to the default
                // handling.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast fails at attach if the host activity does not implement ClickCallBack.
        clickCallBack=(ClickCallBack)context;


    }

    @Override
    public void setupToolbarDisplay(String title) {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater viewInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = viewInflater.inflate(R.layout.custom_action_br, null);

            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

            TextView myTitle = (TextView)
                    v.findViewById(R.id.tvTitle);
            myTitle.setText(title);
            actionBar.setCustomView(v, params);
        }


    }

    //Rewarded Video Ads
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.admob_reward_id), new AdRequest.Builder().build());
    }

    private void showRewardedVideo() {
        // Shows the video only if loading has finished. The pending action then runs from
        // onRewardedVideoAdClosed; without a video it runs at once.
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            nextScreen(crossRefModel);
        }

    }

    /**
     * The counter lives in preferences, so it carries over between screens. It goes 0→1 on a
     * click, then 2…8. At 9 it shows a video, or skips it when the purchase flag is 1, and resets
     * to 0. So clicks 9, 18 and so on meet the video.
     */
    public void manageAdCounter(CrossRefModel crossRefModel) {
        if (global.getPrefInteger((Constants.ADS_COUNTER)) == 0) {
            global.setPrefInteger(Constants.ADS_COUNTER, 1);
            nextScreen(crossRefModel);
            Log.e("Count", global.getPrefInteger((Constants.ADS_COUNTER)) + "_1");
        } else {
            global.setPrefInteger(Constants.ADS_COUNTER, global.getPrefInteger((Constants.ADS_COUNTER)) + 1);
            Log.e("Count_1", global.getPrefInteger((Constants.ADS_COUNTER)) + "_1");

            if (global.getPrefInteger((Constants.ADS_COUNTER)) == 9) {
                if (global.getPrefInteger(Constants.IN_APP_PURCHASE) == 1) {
                    nextScreen(crossRefModel);
                } else {

                    showRewardedVideo();


                }
                // Resets after the ninth click even when the video was skipped or not loaded.
                global.setPrefInteger((Constants.ADS_COUNTER), 0);
            } else {
                nextScreen(crossRefModel);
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
        mRewardedVideoAd.destroy(getActivity());
        // Clears the static field only if it still points here, so a newer instance stays stored.
        if (fragment == this) {
            fragment = null;
        }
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
        // Loads the next video, as a shown one is used up, then runs the pending action from the
        // stored model and click number, whether or not a reward was granted.
        loadRewardedVideoAd();
        nextScreen(crossRefModel);
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.e("5", "onRewarded! currency: " + rewardItem.getType() + "  amount: " + rewardItem.getAmount());
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.e("6", "onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // A failed load is only logged; later clicks find no video loaded and go straight on.
        Log.e("7", "onRewardedVideoAdFailedToLoad :" + i);

    }

    @Override
    public void onRewardedVideoCompleted() {

        Log.e("8", "onRewardedVideoCompleted");
    }

    private void nextScreen(CrossRefModel crossRefModel) {
        // Branches on the stored action number. "1" hands the URL and counted keyword to the
        // activity, "2" and "3" toggle database entries keyed by DOI, and "4" shares the URL.
        if (strClickNumber.equalsIgnoreCase("1")) {

            clickCallBack.clickPublistCallback(crossRefModel.getUrl(),searchKeyword);

        } else if (strClickNumber.equalsIgnoreCase("2")) {

            if (CrossRefDB.getInstance().ifExistsMyArticle(crossRefModel.getdOI())) {
                global.showToastMessage("Removed from My Article");
                CrossRefDB.getInstance().deleteMyArticleSingle(crossRefModel.getdOI());
                // Rows are redrawn after a removal, so the row's state matches the database again.
                searchResultsAdapter.notifyDataSetChanged();
            } else {
                global.showToastMessage("Added to My Article");
                // Stores the whole model as JSON, keyed by DOI, along with its online publish
                // date.
                CrossRefDB.getInstance().insertMyArticle(crossRefModel.getdOI(), new Gson().toJson(crossRefModel), crossRefModel.getPublishedonline());
            }
        } else if (strClickNumber.equalsIgnoreCase("3")) {
            if (CrossRefDB.getInstance().ifExistsFavorite(crossRefModel.getdOI())) {
                global.showToastMessage("Removed from Favorite");
                CrossRefDB.getInstance().deleteFavoriteSingle(crossRefModel.getdOI());
                searchResultsAdapter.notifyDataSetChanged();

            } else {
                global.showToastMessage("Added to Favorite");
                CrossRefDB.getInstance().insertFavourite(crossRefModel.getdOI(), new Gson().toJson(crossRefModel));
            }

        } else if (strClickNumber.equalsIgnoreCase("4")) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, crossRefModel.getUrl());
            // The chooser lets the user pick which app receives the plain-text URL.
            startActivity(Intent.createChooser(shareIntent, "Share using"));

        }
    }


}
