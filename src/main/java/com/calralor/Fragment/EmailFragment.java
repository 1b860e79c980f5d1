/*
 * Shows a contact form whose name, email and message are checked and then posted as JSON to
 * Constants.CONTACT_DETAILS_URL through the Volley queue from AppController, with a blocking
 * progress dialog until the reply or error arrives. A text watcher keeps currentWordCount in step
 * with the message box, and the send handler reads that count for its ten-word minimum. The back
 * bar and a successful send both swap in ContactFragment. The home link goes through
 * manageAdCounter, which counts clicks under the ADS_COUNTER preference and on every ninth count
 * plays a rewarded video before nextScreen opens MainActivity. When IN_APP_PURCHASE is 1, the
 * banner is hidden and the video is skipped.
 */
package com.calralor.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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
import com.calralor.Interfaces.ClickCallBack;
import com.calralor.R;
import com.calralor.Utils.AppController;
import com.calralor.Utils.Constants;
import com.calralor.Utils.Global;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own rewarded-video listener, so the SDK callbacks for the one rewarded instance land
 * in the methods below; only onRewardedVideoAdClosed leads to navigation, and the others only log.
 */
public class EmailFragment extends BaseFragment implements RewardedVideoAdListener {

    private ClickCallBack clickCallBack;
    private Context context;

    private AdView mAdView;
    EditText edtContactName, edtContactEmail, edtContactMessage;
    TextView txtContactSend, txtBackToHome;
    /**
     * nextScreen compares strSelectedClickName with "Home"; the home link sets it just before the
     * click is counted.
     */
    String strSelectedClickName = "", strSelectedAppURL = "";
    RelativeLayout relBackFromEmail;
    String strContactName = "", strContactEmail = "", strContactMessage = "";
    Global global;
    FragmentTransaction mFragmentTransaction;
    FragmentManager mFragmentManager;
    SimpleArcDialog mDialog;
    Integer ErrorId;
    /**
     * Word count of the message box, kept current by textWatcher and checked against 10 on send;
     * it starts at 0, so an untouched box fails that check.
     */
    long currentWordCount;
    String ErrorDescription = "",
            emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]+";

    /**
     * The single rewarded-ad object fetched in onViewCreated; onResume, onPause and onDestroy pass
     * the lifecycle on to it.
     */
    private RewardedVideoAd mRewardedVideoAd;

    public EmailFragment() {
        // Required empty public constructor
    }

    public static EmailFragment newInstance() {

        return new EmailFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host activity must implement ClickCallBack, or attaching throws ClassCastException.
        this.clickCallBack = (ClickCallBack) context;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.activity_contact_email;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The toolbar title is set only when the fragment turns visible; a false hint leaves the
        // title as it is.
        if (isVisibleToUser) {
            setupToolbarDisplay(getString(R.string.title_favorites));
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Global and the fragment manager must exist before any listener below can fire, since the
        // click handlers use them for preferences, toasts, the network check and transactions.
        global = new Global(getActivity());
        mFragmentManager = getActivity().getSupportFragmentManager();

        initComponents(view);

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(getActivity(), getResources().getString(R.string.admob_app_id));

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());

        // The listener is registered before loadAd so that the load callbacks reach this fragment.
        mRewardedVideoAd.setRewardedVideoAdListener(this);

        // Preloads now so a video may be ready by the ninth counted click; if it is not,
        // showRewardedVideo navigates straight away.
        loadRewardedVideoAd();

        AdView adView = new AdView(getActivity());
        adView.setAdSize(AdSize.LARGE_BANNER);
        adView.setAdUnitId(getResources().getString(R.string.admob_banner_id));

        // The banner that is shown or hidden is the adView declared in the layout.
        mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        // The banner request is only sent when IN_APP_PURCHASE is not 1; at 1 the banner is hidden.
        if (global.getPrefInteger(Constants.IN_APP_PURCHASE) == 1) {
            mAdView.setVisibility(View.GONE);
        } else {
            mAdView.loadAd(adRequest);

            // Every callback is empty, so the banner's outcome has no effect on the screen.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdClicked() {
                }
            });
        }

        // Attached before any typing, so currentWordCount follows every change to the message box.
        edtContactMessage.addTextChangedListener(textWatcher);

        // The back bar builds a new replace transaction to ContactFragment instead of popping the
        // back stack.
        relBackFromEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadContactFragment();
            }
        });

        txtBackToHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The destination must be set before manageAdCounter runs, because nextScreen may
                // run now or later from onRewardedVideoAdClosed, and it reads this field at that
                // time.
                strSelectedClickName = "Home";
                strSelectedAppURL = "";

                manageAdCounter();
            }
        });


        //Send
        txtContactSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Inputs are trimmed, so a field holding only spaces counts as empty.
                strContactName = edtContactName.getText().toString().trim();
                strContactEmail = edtContactEmail.getText().toString().trim();
                strContactMessage = edtContactMessage.getText().toString().trim();

                // The checks run in order and stop at the first failure, each with its own toast;
                // for example, a valid name and email with the message "thanks for the help" gets
                // past the empty check but has 4 words, so the 10-word toast appears.
                if (strContactName.isEmpty()) {
                    global.showToastMessage("Please enter name");
                } else if (strContactEmail.isEmpty()) {
                    global.showToastMessage("Please enter email address");
                } else if (!strContactEmail.matches(emailPattern)) {
                    global.showToastMessage("Please enter valid email address");
                } else if (strContactMessage.isEmpty()) {
                    global.showToastMessage("Please enter message");

                } else if (currentWordCount < 10) {
                    global.showToastMessage("message should atleast have 10 words.");

                } else {

                    // The network is checked only after every field passes, so an offline user
                    // still sees field errors first.
                    if (global.isNetworkAvailable()) {
                        callContactAsync(strContactName,strContactEmail, strContactMessage);

                    } else {
                        global.showToastMessage("No internet connection");
                    }
                }
            }
        });


    }

    /**
     * Replaces whatever is in contentContainer with a new ContactFragment and adds the step to the
     * back stack, so Back from there returns to this form; the back bar and a successful
     * submission both call it.
     */
    private void loadContactFragment() {
        ContactFragment contactFragment = new ContactFragment();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.contentContainer, contactFragment);
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.commit();

    }

    /**
     * Only onTextChanged does work: it recounts the whole current text on every edit, so pastes
     * and deletions keep the count right as well as single keystrokes.
     */
    TextWatcher textWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e("Current_Word", "Words:" + wordcount(s.toString()));
            currentWordCount = wordcount(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Counts runs of non-whitespace characters. "inWord" is true while inside a word, so only the
     * first character of each run is counted. For example, "  two   words " gives 2, and an empty
     * or all-blank string gives 0.
     */
    public static long wordcount(String s) {
        boolean inWord = false;
        int count = 0;

        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                if (!inWord) {
                    count++;
                }
                inWord = true;
            } else {
                inWord = false;
            }
        }
        return count;
    }

    /**
     * Looks up the form views by id; it must run before onViewCreated attaches listeners, or those
     * calls would hit null fields.
     */
    private void initComponents(View view) {

        edtContactName = view.findViewById(R.id.edtContactName);
        edtContactEmail = view.findViewById(R.id.edtContactEmail);
        edtContactMessage = view.findViewById(R.id.edtContactMessage);

        txtContactSend = view.findViewById(R.id.txtContactSend);
        txtBackToHome = view.findViewById(R.id.txtBackToHome);

        relBackFromEmail = view.findViewById(R.id.relBackFromEmail);


    }

    /**
     * Shows a progress dialog the user cannot cancel, then posts the form. The error listener, the
     * success path and the JSON-parse catch each dismiss it, and those are the only places it
     * closes.
     */
    private void callContactAsync(String strContactName,String strContactEmail, String strContactMessage) {
        mDialog = new SimpleArcDialog(getActivity());
        ArcConfiguration configuration = new ArcConfiguration(getActivity());
        configuration.setColors(new int[]{getResources()
                .getColor(R.color.colorPrimary)});
        mDialog.setConfiguration(configuration);
        mDialog.setCancelable(false);
        mDialog.show();
        RequestQueue requestQueue = AppController.getInstance(getActivity()).getRequestQueue();
        Response.ErrorListener errorListener = new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                // NetworkError gets the no-connection toast; any other VolleyError, such as an
                // error response from the server, gets the generic retry toast.
                if (error instanceof NetworkError) {
                    mDialog.dismiss();
                    global.showToastMessage( "No internet connection");
                } else {

                    mDialog.dismiss();
                    global.showToastMessage("Something went wrong, Please try again ");

                }
            }
        };
       // The body keys are the server's field names; CompanyId goes as the string "0" and AppName
       // comes from resources.
       JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put("Name", strContactName);
            jsonobject.put("Email", strContactEmail);
            jsonobject.put("Comments",strContactMessage );
            jsonobject.put("CompanyId", "0");
            jsonobject.put("AppName",getString(R.string.app_name));
            jsonobject.put("PhoneType","Android");
        } catch (JSONException e) {
            // If a put throws, the trace is printed and the request still goes out with the fields
            // added before the failure.
            e.printStackTrace();
        }
        // The request is built with a URL and a body; the getMethod override below returns POST,
        // so it is sent as POST whatever the constructor would choose.
        JsonObjectRequest req = new JsonObjectRequest(Constants.CONTACT_DETAILS_URL, jsonobject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // The dialog closes first, so it goes away whatever the body holds.
                        mDialog.dismiss();
                        Log.e("The resonse", response + "_");
                        try {
                            // ErrorId 0 means the message was stored; any other value keeps the
                            // screen open and shows the server's ErrorDescription. If either field
                            // is missing, the exception skips both and the screen stays open.
                            ErrorDescription = response.getString("ErrorDescription");
                            ErrorId = response.getInt("ErrorId");

                            if (ErrorId == 0) {
                                global.showToastMessage("Submitted successfully");
                                // On success the form is left by swapping in ContactFragment.
                                loadContactFragment();
                            } else {
                                global.showToastMessage(ErrorDescription);
                            }



                        } catch (JSONException e) {
                            mDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, errorListener) {
            @Override
            public Priority getPriority() {
                return Priority.NORMAL;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Labels the body as JSON for the server.
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            public int getMethod() {
                return Request.Method.POST;
            }
        };
        requestQueue.add(req);
    }

    /**
     * When strSelectedClickName is "Home", starts MainActivity with NEW_TASK and CLEAR_TASK, which
     * clear the current task so MainActivity becomes its new root, then plays the
     * slide-in-from-right transition.
     */
    public void nextScreen() {
        Intent intentOnBlockTapped = null;

        if (strSelectedClickName.equalsIgnoreCase("Home")) {
            intentOnBlockTapped = new Intent(getActivity(), MainActivity.class);
            intentOnBlockTapped.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        startActivity(intentOnBlockTapped);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * A rewarded ad plays once, so a load runs when the view is created and again after each
     * close.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.admob_reward_id),
                new AdRequest.Builder().build());
    }

    /**
     * If no video is ready, because loading failed or is still running, it navigates at once so
     * the click is not lost.
     */
    private void showRewardedVideo() {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            nextScreen();
        }
    }

    /**
     * Counts navigation clicks under the ADS_COUNTER preference. From 0, click 1 sets 1 and
     * navigates, clicks 2 to 8 raise the count and navigate, and click 9 reaches 9, takes the ad
     * path and resets to 0, so click 10 starts over. FavouritesFragment reads and writes the same
     * key, so clicks on either screen move the one count.
     */
    public void manageAdCounter() {
        if (global.getPrefInteger(Constants.ADS_COUNTER) == 0) {
            global.setPrefInteger(Constants.ADS_COUNTER, 1);
            nextScreen();

        } else {
            global.setPrefInteger(Constants.ADS_COUNTER, global.getPrefInteger(Constants.ADS_COUNTER) + 1);
            Log.e("Count_1", global.getPrefInteger(Constants.ADS_COUNTER) + "_1");

            // Users with IN_APP_PURCHASE set to 1 skip the video and navigate directly. Otherwise
            // navigation waits for onRewardedVideoAdClosed, or goes at once with no video loaded.
            if (global.getPrefInteger(Constants.ADS_COUNTER) == 9) {

                //Visible ads after the regular interval
                if (global.getPrefInteger(Constants.IN_APP_PURCHASE) == 1) {
                    nextScreen();
                } else {
                    // showRewardedVideo only starts the video and returns; the reset just after
                    // runs at once, while navigation waits for onRewardedVideoAdClosed.
                    showRewardedVideo();
                }

                //Reset Counter in preference
                 global.setPrefInteger(Constants.ADS_COUNTER, 0);

            } else {
                nextScreen();
                Log.e("Its less than 5", "Its less than 5");

            }
        }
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

    /**
     * This is where navigation resumes after the rewarded video shown by manageAdCounter. A shown
     * video is used up, so the next one is loaded.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        Log.e("4", "onRewardedVideoAdClosed");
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

    @Override
    public void onResume() {
        // The rewarded ad follows the fragment's lifecycle through resume here, pause and destroy
        // below.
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
        // The layout banner is destroyed even when the purchase flag hid it, since it was looked
        // up either way.
        mAdView.destroy();
        super.onDestroy();
    }

}
