/*
 * Runs a publication search: a tap on the search button reads the trimmed term, and
 * manageAdCounter counts taps under the Constants.ADS_COUNTER preference so that every ninth tap
 * shows a rewarded video first, unless IN_APP_PURCHASE is 1. nextScreen then records the term in
 * the search history and, when online, callSearchTermAsync posts it to Constants.SEARCH_TERM_API
 * behind a modal progress dialog. Parsed results become CrossRefModel objects, which are stored
 * through CrossRefDB and passed to the host activity through PubListInterface. The strSearchTerm
 * field carries the term from the tap to nextScreen, including the deferred call made when the ad
 * closes.
 */
package com.calralor.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calralor.CrossRefLocalDatabase.CrossRefDB;
import com.calralor.Interfaces.ClickCallBack;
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

public class HomeFragment extends BaseFragment implements RewardedVideoAdListener {
    private Context context;
    private ClickCallBack clickCallBack;
    private PubListInterface pubListInterface;
    EditText edtSearch;
    Button btn_search;

    /**
     * Term from the latest tap. nextScreen reads it, so the search that runs after a rewarded ad
     * uses the term typed before the ad. It is reset to empty when stored results are restored.
     */
    String strSearchTerm = "";
    Global global;
    SimpleArcDialog mDialog;
    /**
     * ErrorId, ErrorDescription and TotalRecords hold the values from the last response.
     * articleSerialNumber starts at 1 and grows by one per parsed record across searches, while
     * the serial numbers put on the models come from the loop index instead.
     */
    String ErrorDescription = "";
    int ErrorId, TotalRecords, RetMax, RetStart, articleSerialNumber = 1;

    private RewardedVideoAd mRewardedVideoAd;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_home;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            setupToolbarDisplay(getString(R.string.app_name));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // These casts throw ClassCastException unless the host activity implements both
        // ClickCallBack and PubListInterface.
        clickCallBack = (ClickCallBack) context;
        pubListInterface = (PubListInterface) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the keyboard hidden when the page opens, and makes the window pan rather than
        // resize when the keyboard does appear.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        global = new Global(getActivity());
        global.hideKeyboard(getActivity());
        setupToolbarDisplay(getString(R.string.app_name));
        MobileAds.initialize(context, getString(R.string.admob_app_id));

        MobileAds.initialize(getActivity(),
                getResources().getString(R.string.admob_app_id));
        // Each fragment gets one rewarded ad instance with itself as listener. Loading starts at
        // once so that an ad may be ready by the ninth tap.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();

        edtSearch = (EditText) view.findViewById(R.id.edtSearch);
        btn_search = (Button) view.findViewById(R.id.btn_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs on every tap before the term is checked, so the search record table is
                // asked for even when the term turns out empty.
                CrossRefDB.getInstance().createSearchRecordtable();
                strSearchTerm = edtSearch.getText().toString().trim();
                // Kept globally so that onActivityCreated can pass the same term back along with
                // restored results.
                Constants.searchText = strSearchTerm;
                // An empty or all-space term only shows a toast and does not advance the ad
                // counter.
                if (strSearchTerm.isEmpty()) {
                    global.showToastMessage("Please enter some value");
                } else {
                    manageAdCounter();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // If CrossRefDB still holds results from an earlier search, they go straight back to
            // the host with the saved term, and the box is cleared for a new query. An empty list
            // leaves the page as it is.
            ArrayList<CrossRefModel> searchCrossrefList = CrossRefDB.getInstance().getSearchCrossrefList();
            if (searchCrossrefList.size() > 0) {
                pubListInterface.pubListCallBack(searchCrossrefList, Constants.searchText);
                edtSearch.setText("");
                edtSearch.requestFocus();
                edtSearch.setCursorVisible(true);
                strSearchTerm = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callSearchTermAsync(final String strSearchTerm) {
        // A new dialog that the user cannot cancel is built for each search. Only the response and
        // error listeners below dismiss it, so each of their paths has to call dismiss.
        mDialog = new SimpleArcDialog(getActivity());
        ArcConfiguration configuration = new ArcConfiguration(getActivity());
        configuration.setColors(new int[]{getResources().getColor(R.color.colorPrimary)});
        mDialog.setConfiguration(configuration);
        mDialog.setCancelable(false);
        mDialog.show();
        RequestQueue queue = AppController.getInstance(getActivity()).getRequestQueue();
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // NetworkError, which covers failures to connect, gets its own message. Any other
                // failure shows a generic toast followed by the error's text.
                if (error instanceof NetworkError) {
                    mDialog.dismiss();
                    global.showToastMessage("No internet connection");
                } else {
                    mDialog.dismiss();
                    global.showToastMessage("Something went wrong, Please try again ");
                    global.showToastMessage(error.toString());
                }
            }
        };
        // Request body, e.g. for the term cancer: {"Query":"cancer","Page":"0","Rows":200}. Page
        // is sent as a string and Rows as a number, asking for page 0 with 200 rows.
        JSONObject jsonRequest = new JSONObject();

        try {
            jsonRequest.put("Query", strSearchTerm);
            jsonRequest.put("Page", "0");
            jsonRequest.put("Rows", 200);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The response listener fills this list. It is final so the anonymous listener can reach
        // it, and it is created anew for each search so that results from two searches never mix.
        final ArrayList<CrossRefModel> crossRefModelArrayList = new ArrayList<>();
        JsonObjectRequest request = new JsonObjectRequest(Constants.SEARCH_TERM_API, jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                mDialog.dismiss();
                JSONObject jsonObjectError;
                try {
                    // TotalRecords and the Error object must both be present. A missing key throws
                    // JSONException, which is caught below, where the user is told that something
                    // went wrong.
                    TotalRecords = response.getInt("TotalRecords");
                    jsonObjectError = response.getJSONObject("Error");
                    ErrorId = jsonObjectError.getInt("ErrorId");
                    ErrorDescription = jsonObjectError.getString("ErrorDescription");
                    // Only ErrorId 0 counts as success. Any other id shows a fixed no-result
                    // toast, and ErrorDescription is kept in its field but not shown.
                    if (ErrorId == 0) {
                        JSONArray jsonArray = response.getJSONArray("results");
                        // An empty results array skips the loop, so an empty list is still stored
                        // and handed to the host.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                CrossRefModel crossRefModel = new CrossRefModel();

                                // articleSerialNumber grows through the loop, but the model's
                                // number is i + 1, so the first record of every response is
                                // numbered 1.
                                articleSerialNumber++;
                                crossRefModel.setSerionNumber(i + 1);
                                crossRefModel.setTitle(jsonObject.optString("Title"));
                                crossRefModel.setdOI(jsonObject.optString("DOI"));
                                crossRefModel.setVolume(jsonObject.optString("Volume"));
                                // A field missing from a record reads as empty, and missing authors
                                // as none, so the record is still stored and shown.
                                JSONArray authorsArray = jsonObject.has("Author") ? jsonObject.getJSONArray("Author") : new JSONArray();
                                if (authorsArray != null) {
                                    List<String> authorsList = new ArrayList<>();
                                    for (int m = 0; m < authorsArray.length(); m++) {
                                        authorsList.add(authorsArray.getString(m));
                                    }
                                    crossRefModel.setAuthor(authorsList);
                                }
                                crossRefModel.setPage(jsonObject.optString("Page"));
                                crossRefModel.setJournalname(jsonObject.optString("JournalName"));
                                crossRefModel.setIssue(jsonObject.optString("Issue"));
                                crossRefModel.setPublishedonline(jsonObject.optString("PublishedOnline"));
                                crossRefModel.setUrl(jsonObject.optString("URL"));
                                crossRefModel.setFulljournalname(jsonObject.optString("FullJournalName"));
                                crossRefModel.setIssn(jsonObject.optString("ISSN"));
                                crossRefModel.setIssntype(jsonObject.optString("ISSNType"));
                                crossRefModel.setImpactfactor(jsonObject.optString("ImpactFactor"));
                                crossRefModelArrayList.add(crossRefModel);
                            }
                        }
                        // Results are saved to CrossRefDB first, then handed to the host together
                        // with the term that was searched.
                        CrossRefDB.getInstance().insertSearchResult(crossRefModelArrayList);
                        pubListInterface.pubListCallBack(crossRefModelArrayList, strSearchTerm);
                    } else {
                        global.showToastMessage("No result found. try with different keyword");
                    }
                } catch (JSONException jsonEx) {
                    mDialog.dismiss();
                    global.showToastMessage("Something went wrong, Please try again ");
                    jsonEx.printStackTrace();
                }
            }
        }, errorListener) {
            // These overrides fix the priority at NORMAL, send a Content-Type of application/json,
            // and force the POST method.
            @Override
            public Priority getPriority() {
                return Priority.NORMAL;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            public int getMethod() {
                return Method.POST;
            }
        };

        // Add the request to the RequestQueue.
        queue.add(request);
    }

    /**
     * Loads an ad under the reward unit id. The outcome arrives through the listener callbacks
     * below.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.admob_reward_id),
                new AdRequest.Builder().build());
    }

    /**
     * When the ad is shown, the search is not run here but from onRewardedVideoAdClosed.
     */
    private void showRewardedVideo() {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            nextScreen();
        }
    }

    /**
     * Counter trace from a stored 0: tap 1 sets it to 1 and searches, and taps 2 to 8 raise it to
     * 8 and search. Tap 9 raises it to 9, shows the ad or searches at once, and sets it back to 0,
     * so tap 10 starts over at 1.
     */
    public void manageAdCounter() {
        if (global.getPrefInteger(Constants.ADS_COUNTER) == 0) {
            global.setPrefInteger(Constants.ADS_COUNTER, 1);
            nextScreen();
        } else {
            global.setPrefInteger(Constants.ADS_COUNTER, global.getPrefInteger(Constants.ADS_COUNTER) + 1);
            if (global.getPrefInteger(Constants.ADS_COUNTER) == 9) {
                // An IN_APP_PURCHASE value of 1 skips the ad and searches straight away.
                if (global.getPrefInteger(Constants.IN_APP_PURCHASE) == 1) {
                    nextScreen();
                } else {
                    // If the ad has not loaded, showRewardedVideo searches at once. The counter is
                    // reset below either way.
                    showRewardedVideo();
                }
                // The reset runs as soon as show() returns, not when the ad closes.
                global.setPrefInteger(Constants.ADS_COUNTER, 0);
            } else {
                nextScreen();
            }
        }
    }

    @Override
    public void setupToolbarDisplay(String strActionBarTitle) {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customActionBar = inflator.inflate(R.layout.custom_action_br, null);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            TextView txtTitle = (TextView) customActionBar.findViewById(R.id.tvTitle);
            txtTitle.setText(strActionBarTitle);
            actionBar.setCustomView(customActionBar, params);
        }
    }

    @Override
    public void onResume() {
        // Forwarding resume, pause and destroy keeps the ad instance in step with the fragment
        // lifecycle.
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

    /**
     * Apart from the closed callback, these listener methods only log. A failed load leaves no ad
     * loaded, so the ninth tap then searches without an ad.
     */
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
        // A shown ad is used up, so the next one is loaded for the next ninth tap. On the ninth tap
        // the search runs only after the ad closes, whether or not a reward was granted.
        loadRewardedVideoAd();
        nextScreen();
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

    private void nextScreen() {
        // The term is added to the search history only if it is not already there, and this
        // happens even when the device is offline.
        if (!CrossRefDB.getInstance().ifExistsSearchTerm(strSearchTerm)) {
            CrossRefDB.getInstance().InsertSearchHistroy(strSearchTerm);
        }


        // Without a network only a toast is shown, and the ad counter has already been advanced by
        // then.
        if (global.isNetworkAvailable()) {
            callSearchTermAsync(strSearchTerm);
        } else {
            global.showToastMessage("No internet connection");
        }
    }
}
