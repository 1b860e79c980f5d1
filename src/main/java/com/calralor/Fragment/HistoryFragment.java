/*
 * Shows the stored search-history terms in a list and lets the user either search a term again or
 * delete it. A repeat search goes through manageAdCounter, which may show a rewarded video first,
 * then through nextScreen's network check into callSearchTermAsync. That method POSTs the term to
 * the search API and parses the results into CrossRefModel objects. It passes them to the host
 * activity through PubListInterface. The field strSelectedTerm carries the clicked term from the
 * item click to the ad-closed callback. The host must implement PubListInterface and be an
 * AppCompatActivity, and updateToolbar also casts it to MainActivity.
 */
package com.calralor.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calralor.Activity.MainActivity;
import com.calralor.Adapter.HistroyAdapter;
import com.calralor.CrossRefLocalDatabase.CrossRefDB;
import com.calralor.Interfaces.PubListInterface;
import com.calralor.Model.CrossRefModel;
import com.calralor.R;
import com.calralor.Utils.AppController;
import com.calralor.Utils.Constants;
import com.calralor.Utils.Global;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own rewarded-video listener, registered in onViewCreated, so every ad event arrives
 * at the callbacks below.
 */
public class HistoryFragment extends BaseFragment implements RewardedVideoAdListener {
    RecyclerView rvHistory;
    /**
     * Read from the database each time the view is created. The delete branch below keeps this
     * list and the database in step.
     */
    List<String> histroyList;
    /**
     * Created only when the history list is non-empty, so it stays null for an empty history.
     */
    HistroyAdapter searchTermAdapter;
    private Context context;
    /**
     * Set in onAttach by casting the host; the search response hands its parsed results to it.
     */
    private PubListInterface pubListInterface;
    Global global;
    /**
     * A new dialog is built by each search and dismissed from that search's response or error
     * listener.
     */
    SimpleArcDialog mDialog;
    /**
     * Filled from the response envelope; ErrorId 0 is the only value treated as success.
     */
    int TotalRecords, ErrorId , RetStart, RetMax;
    /**
     * Holds the last clicked term, which onRewardedVideoAdClosed needs because it gets no
     * parameter.
     */
    String strSelectedTerm="" , ErrorDescription="";
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Cleared at the start of each search and refilled by the parser; this same instance is passed
     * to pubListCallBack every time.
     */
    ArrayList<CrossRefModel> crossRefModelArrayList = new ArrayList<>();
    int articleSerialNumber = 1;


    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    /**
     * The cast throws ClassCastException if the host activity does not implement PubListInterface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
        pubListInterface = (PubListInterface)context;
    }


    /**
     * Rebuilds the title when the fragment becomes visible, so the count reflects any change made
     * while it was hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            setupToolbarDisplay(getHistoryTitle());
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    /**
     * The order matters: global must exist before the click handlers use it, and initComponents
     * must run before rvHistory is touched below.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        global = new Global(getActivity());
        // A snapshot of the database; later deletes update both it and the database.
        histroyList = CrossRefDB.getInstance().getSearchHistroy();
        setupToolbarDisplay(getHistoryTitle());

        // REWARDED VIDEOS CODE
        MobileAds.initialize(getActivity(), getResources().getString(R.string.admob_app_id));
        // The listener is set before the first load so the load result reaches this fragment.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        mRewardedVideoAd.setRewardedVideoAdListener(this);

        loadRewardedVideoAd();
        setupToolbarDisplay(getHistoryTitle());

        initComponents(view);
        Log.e("histroyList", histroyList.size()+"_");
        // With no history the list is hidden and no adapter or click handler is attached at all.
        if(histroyList.size() == 0)
        {
            rvHistory.setVisibility(View.GONE);
        }
        else
        {
            rvHistory.setVisibility(View.VISIBLE);
            searchTermAdapter = new HistroyAdapter(getActivity(), histroyList);
            rvHistory.setAdapter(searchTermAdapter);
            searchTermAdapter.setOnItemClickListener(new HistroyAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View v, int text) {
                    // The adapter reports 1 for searching the term again and 2 for deleting it;
                    // any other value does nothing.
                    if(text ==1)
                    {
                        strSelectedTerm = histroyList.get(position);
                        manageAdCounter(strSelectedTerm);
                    }
                    else if(text == 2)
                    {
                        strSelectedTerm = histroyList.get(position);
                        global.showToastMessage("Removed from History");
                        // The row is deleted from the database before the title is rebuilt,
                        // because getHistoryTitle counts database rows rather than this list. For
                        // example, with 3 terms, one delete gives "History (2)".
                        CrossRefDB.getInstance().deleteSearchHistroy(strSelectedTerm);
                        histroyList.remove(position);
                        // Redraws every row, as positions after the removed one shift down by one.
                        searchTermAdapter.notifyDataSetChanged();
                        updateToolbar();
                        setupToolbarDisplay(getHistoryTitle());
                    }

                }
            });
        }


        // Looked up in the activity's layout, not the fragment's view, so the host layout must
        // contain this id.
        RelativeLayout relBackFromScreen = getActivity().findViewById(R.id.relBackFromScreen);
        // Go back to the previous screen
        relBackFromScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click can arrive after the fragment has left its activity, when getActivity
                // returns null.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

    }



    /**
     * Uses a vertical list with nested scrolling off, so it scrolls together with its parent.
     */
    private void initComponents(View view) {
        rvHistory = view.findViewById(R.id.rvHistory);
        rvHistory.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvHistory.setNestedScrollingEnabled(false);
    }


    /**
     * Every outcome (success, error response, parse failure and network error) dismisses the
     * dialog shown here.
     */
    private void callSearchTermAsync(final String strSearchTerm) {
        mDialog = new SimpleArcDialog(getActivity());
        ArcConfiguration configuration = new ArcConfiguration(getActivity());
        configuration.setColors(new int[]{getResources().getColor(R.color.colorPrimary)});
        mDialog.setConfiguration(configuration);
        // Not cancelable, so the user waits until a listener dismisses it.
        mDialog.setCancelable(false);
        mDialog.show();

        crossRefModelArrayList.clear();

        RequestQueue requestQueue = AppController.getInstance(getActivity()).getRequestQueue();
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override public void onErrorResponse(final VolleyError error) {
                // A NetworkError gets the no-connection message; any other Volley error, such as a
                // timeout or a server error, gets the generic one.
                if (error instanceof NetworkError) {
                    mDialog.dismiss();
                    global.showToastMessage("No internet connection");
                } else {
                    mDialog.dismiss();
                    global.showToastMessage("Something went wrong, Please try again ");
                }
            }
        };


        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Query",strSearchTerm);
            // Page is sent as the string "0" and Rows as the number 200, which asks for up to 200
            // results at a time.
            jsonObject.put("Page","0");
            jsonObject.put("Rows",200);


        } catch (JSONException e) {
            e.printStackTrace();

        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                Constants.SEARCH_TERM_API, jsonObject,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        mDialog.dismiss();
                        Log.e("The resonse", response.toString()+"_");
                        try {
                            // A missing key in the envelope throws JSONException, which abandons
                            // the parse with a message. A field missing from a result reads as
                            // empty, and missing authors as none.
                            TotalRecords = response.getInt("TotalRecords");

                            JSONObject jsonObjectError = response.getJSONObject("Error");
                            ErrorId = jsonObjectError.getInt("ErrorId");
                            ErrorDescription = jsonObjectError.getString("ErrorDescription");

                            // On a non-zero ErrorId the results array is never read and nothing is
                            // passed to the host; the dialog was already dismissed above.
                            if(ErrorId ==0)
                            {
                                JSONArray jsonArray = response.getJSONArray("results");
                                // An empty results array still reaches pubListCallBack, with an
                                // empty list.
                                if(jsonArray.length()>0)
                                {
                                    for(int i=0;i<jsonArray.length();i++)
                                    {
                                        JSONObject jsonObjectOuter = jsonArray.getJSONObject(i);
                                        CrossRefModel crossRefModel = new CrossRefModel();

                                        articleSerialNumber++;
                                        // Numbering restarts at 1 for each response, so the third
                                        // result gets 3.
                                        crossRefModel.setSerionNumber(i + 1);
                                        crossRefModel.setTitle(jsonObjectOuter.optString("Title"));
                                        crossRefModel.setdOI(jsonObjectOuter.optString("DOI"));
                                        crossRefModel.setVolume(jsonObjectOuter.optString("Volume"));

                                        // A result without Author gets an empty author list rather
                                        // than none.
                                        JSONArray jsonArrayAuthor = jsonObjectOuter.has("Author") ? jsonObjectOuter.getJSONArray("Author") : new JSONArray();
                                        if(jsonArrayAuthor != null)
                                        {
                                            List<String> ListAuthor = new ArrayList<String>();
                                            for(int j = 0; j < jsonArrayAuthor.length(); j++)
                                                ListAuthor.add(jsonArrayAuthor.getString(j));

                                            crossRefModel.setAuthor(ListAuthor);
                                        }
                                        crossRefModel.setPage(jsonObjectOuter.optString("Page"));
                                        crossRefModel.setJournalname(jsonObjectOuter.optString("JournalName"));
                                        crossRefModel.setIssue(jsonObjectOuter.optString("Issue"));
                                        crossRefModel.setPublishedonline(jsonObjectOuter.optString("PublishedOnline"));
                                        crossRefModel.setUrl(jsonObjectOuter.optString("URL"));
                                        crossRefModel.setFulljournalname(jsonObjectOuter.optString("FullJournalName"));
                                        crossRefModel.setIssn(jsonObjectOuter.optString("ISSN"));
                                        crossRefModel.setIssntype(jsonObjectOuter.optString("ISSNType"));
                                        crossRefModel.setImpactfactor(jsonObjectOuter.optString("ImpactFactor"));

                                        crossRefModelArrayList.add(crossRefModel);
                                    }
                                }
                                // Runs only after every result parsed; a JSONException partway
                                // leaves the list partly filled but never delivered.
                                pubListInterface.pubListCallBack(crossRefModelArrayList,strSearchTerm);
                            }
                            else
                                global.showToastMessage("No result found. try with different keyword");

                        } catch (JSONException e) {
                            // The dialog was already dismissed at the top of onResponse; this
                            // covers any parse failure in the envelope or a result.
                            mDialog.dismiss();
                            global.showToastMessage("Something went wrong, Please try again ");
                            e.printStackTrace();
                        }
                    }
                }, errorListener)

        {
            @Override
            public Priority getPriority()
            {
                return Priority.NORMAL;
            }

            // Declares a JSON body to match the jsonObject sent as the request body.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                final Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            public int getMethod() {
                return Request.Method.POST;
            }


        };
        // Volley runs the request off the main thread and delivers both listeners back on the main
        // thread, where the dialog and toasts are touched.
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_history;
    }


    /**
     * Inflates a fresh custom title view on every call and replaces the previous one. It needs
     * getActivity to be a non-null AppCompatActivity.
     */
    @Override
    public void setupToolbarDisplay(String title) {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.custom_action_br, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER);
            TextView tvTitle=(TextView)v.findViewById(R.id.tvTitle);
            tvTitle.setText(title);
            actionBar.setCustomView(v, layout);
        }
    }

    /**
     * Reads the database on every call; the local list hides the field of the same name. For
     * example, 4 stored terms give "History (4)" and none gives "History".
     */
    public String getHistoryTitle() {
        final List<String> histroyList = CrossRefDB.getInstance().getSearchHistroy();
        String StrVal = "History";
        if (histroyList.size() > 0) {
            StrVal = "History" + " (" + histroyList.size() + ")";
        }

        return StrVal;
    }

    /**
     * Writes the same counted title into MainActivity's own title view, so context must be a
     * MainActivity.
     */
    private void updateToolbar() {
        if (Global.isTablet(context)) {
            ((MainActivity) context).txtToolbarTitle.setText( getHistoryTitle());
        } else {
            ((MainActivity) context).txtToolbarTitle.setText(getHistoryTitle());
        }
    }



    /**
     * The outcome arrives through onRewardedVideoAdLoaded or onRewardedVideoAdFailedToLoad; once
     * loaded, isLoaded turns true.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.admob_reward_id), new AdRequest.Builder().build());
    }

    private void showRewardedVideo() {
        // Searches at once if no ad has finished loading yet.
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            nextScreen(strSelectedTerm);
        }
    }

    /**
     * The stored counter makes every ninth search take the ad path. Tracing from 0: the first
     * click sets 1, the next seven raise it to 8, and all of these search at once. The ninth click
     * reaches 9, takes the ad path, and resets to 0.
     */
    public void manageAdCounter(String strSearchTerm)
    {
        // A zero counter means a fresh cycle, so this click counts as search 1.
        if((global.getPrefInteger(Constants.ADS_COUNTER)) == 0) {
            global.setPrefInteger(Constants.ADS_COUNTER, 1);
            nextScreen(strSearchTerm);
            Log.e("Count", global.getPrefInteger(Constants.ADS_COUNTER)+"_1");
        } else {
            global.setPrefInteger(Constants.ADS_COUNTER, global.getPrefInteger(Constants.ADS_COUNTER) + 1);
            Log.e("Count_1", global.getPrefInteger(Constants.ADS_COUNTER)+"_1");
            // Only an exact 9 takes the ad path; the reset below keeps the counter from passing
            // it.
            if((global.getPrefInteger(Constants.ADS_COUNTER)) == 9) {
                // A stored purchase flag of 1 skips the ad and searches at once.
                if(global.getPrefInteger(Constants.IN_APP_PURCHASE) == 1)
                {
                    nextScreen(strSearchTerm);
                }
                else
                {
                    // With an ad loaded no search runs here. It runs from onRewardedVideoAdClosed,
                    // which reads strSelectedTerm, so that field must still hold this term when
                    // the ad closes.
                    showRewardedVideo();
                }
                // Reset whether or not an ad was actually shown, which starts the next nine-search
                // cycle.
                global.setPrefInteger(Constants.ADS_COUNTER,0);

            } else {
                // Counts 2 through 8 reach here and search without an ad.
                nextScreen(strSearchTerm);
                Log.e("Its less than 5", "Its less than 5");
            }
        }

    }

    /**
     * Forwards the fragment's resume, pause and destroy to the ad object, which was created in
     * onViewCreated.
     */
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
        // Loads the next ad, as a shown one is used up, and resumes the search held back by
        // manageAdCounter. It uses the last term stored in strSelectedTerm, not a parameter.
        loadRewardedVideoAd();
        nextScreen(strSelectedTerm);
    }

    /**
     * The reward is only logged; the search resumes from the close callback whether or not a
     * reward was earned.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.e("5", "onRewarded! currency: " + rewardItem.getType() + "  amount: " +
                rewardItem.getAmount());
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.e("6", "onRewardedVideoAdLeftApplication");
    }

    /**
     * After a failed load isLoaded stays false, so showRewardedVideo searches straight away
     * instead.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.e("7", "onRewardedVideoAdFailedToLoad :" + i);
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.e("8", "onRewardedVideoCompleted");
    }

    /**
     * Without a network only a toast is shown: no dialog appears and the shared result list is not
     * cleared.
     */
    private void nextScreen(String strSearchTerm)
    {
        if (global.isNetworkAvailable()) {
            callSearchTermAsync(strSearchTerm);
        } else {

            global.showToastMessage("No internet connection");
        }
    }

}
