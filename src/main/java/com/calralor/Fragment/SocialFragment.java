/*
 * Shows a screen of links back to the home screen, to a contact screen and to three social network
 * pages, along with a banner ad and a rewarded video ad. A social or home tap stores its target
 * name in strSelectedClickName and then calls manageAdCounter. That method raises a tap counter
 * kept through Global. On the ninth tap it plays the rewarded video, unless the purchase flag is
 * 1, and on every other tap it calls nextScreen at once. When a video does play, nextScreen runs
 * from onRewardedVideoAdClosed instead, so the chosen target must still be in strSelectedClickName
 * at that point. The contact tap skips the counter and swaps in ContactFragment.
 */
package com.calralor.Fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calralor.Activity.MainActivity;
import com.calralor.Interfaces.ClickCallBack;
import com.calralor.R;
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

public class SocialFragment extends BaseFragment implements RewardedVideoAdListener {

    private Context context;

    Global global;
    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;

    RelativeLayout relBackFromEmail, relSocialFacebook, relSocialTwitter, relSocialLinkedin;
    TextView txtBackToHome;
    private AdView mAdView;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * strSelectedClickName holds the target of the last tap and is read by nextScreen, possibly
     * only after a video has closed; any value nextScreen does not match, including the starting
     * empty string, makes it do nothing.
     */
    String strSelectedClickName = "", strSelectedAppURL = "";
    private ClickCallBack clickCallBack;

    public static SocialFragment newInstance() {
        return new SocialFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host activity must implement ClickCallBack, or this cast throws ClassCastException
        // while the fragment attaches.
        clickCallBack = (ClickCallBack) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The title is set only when the fragment becomes visible, by passing the string resource
        // to the base class's setupToolbarDisplay.
        if (isVisibleToUser) {
            setupToolbarDisplay(getString(R.string.title_favorites));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // global and mFragmentManager must be set before any click listener below can fire, since
        // manageAdCounter and loadContactFragment use them.
        global = new Global(getActivity());
        mFragmentManager = getActivity().getSupportFragmentManager();

        initComponents(view);
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(getActivity(), getResources().getString(R.string.admob_app_id));
        // The fragment registers as the listener so onRewardedVideoAdClosed can finish the pending
        // navigation, and it starts loading a video at once so one may be ready by the ninth tap.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();


        AdView adView1 = new AdView(getActivity());
        adView1.setAdSize(AdSize.LARGE_BANNER);
        adView1.setAdUnitId(getResources().getString(R.string.admob_banner_id));

        // mAdView comes from the layout and is destroyed in onDestroy, whether or not an ad was
        // requested for it.
        mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // A stored purchase value of 1 means the banner is never requested, and is hidden.
        if (global.getPrefInteger(Constants.IN_APP_PURCHASE) == 1) {
            mAdView.setVisibility(View.GONE);
        } else {
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when when the user is about to return
                    // to the app after tapping on an ad.
                }
            });
        }

        // The contact link navigates directly and never adds to the ad counter.
        relBackFromEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadContactFragment();
            }
        });
        // Each tap records its target before manageAdCounter runs, because nextScreen may be
        // called later from the ad-close callback and reads the name only then.
        txtBackToHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strSelectedClickName = "Home";
                manageAdCounter();
            }
        });
        relSocialFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strSelectedClickName = "Facebook";
                manageAdCounter();
            }
        });
        relSocialTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strSelectedClickName = "Twitter";
                manageAdCounter();
            }
        });
        relSocialLinkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strSelectedClickName = "Linkedin";
                manageAdCounter();
            }
        });
    }

    /**
     * Replaces whatever is in contentContainer with a new ContactFragment and adds the step to the
     * back stack, so Back returns to this screen.
     */
    private void loadContactFragment() {
        ContactFragment contactFragment = new ContactFragment();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.contentContainer, contactFragment);
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.commit();
    }

    /**
     * Counts runs of non-whitespace characters. For example, "  ab c" gives 2, because the count
     * rises only at 'a' and at 'c', the characters that follow whitespace. An empty string gives
     * 0, and null throws NullPointerException.
     */
    public static long wordcount(String inputString) {
        long wordCount = 0;
        boolean previousWasWhitespace = true;
        for (int i = 0; i < inputString.length(); i++) {
            boolean isWhitespace = Character.isWhitespace(inputString.charAt(i));
            // a word starts where a non-whitespace char follows whitespace or the start of the string
            if (previousWasWhitespace && !isWhitespace) {
                wordCount++;
            }
            previousWasWhitespace = isWhitespace;
        }
        return wordCount;
    }

    private void initComponents(View view) {
        relBackFromEmail = (RelativeLayout) view.findViewById(R.id.relBackFromEmail);
        txtBackToHome = (TextView) view.findViewById(R.id.txtBackToHome);
        relSocialFacebook = (RelativeLayout) view.findViewById(R.id.relSocialFacebook);
        relSocialTwitter = (RelativeLayout) view.findViewById(R.id.relSocialTwitter);
        relSocialLinkedin = (RelativeLayout) view.findViewById(R.id.relSocialLinkedin);
    }

    /**
     * For Home, starts MainActivity in a new task with the old task cleared, dropping the back
     * stack, and plays a slide transition. For each social name, opens its page with an
     * ACTION_VIEW intent that the system hands to an app able to view it. Names are compared
     * ignoring case.
     */
    public void nextScreen() {
        if (strSelectedClickName.equalsIgnoreCase("Home")) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (strSelectedClickName.equalsIgnoreCase("Facebook")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/n/?sampleapp"));
            startActivity(intent);
        } else if (strSelectedClickName.equalsIgnoreCase("Twitter")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/sampleapp"));
            startActivity(intent);
        } else if (strSelectedClickName.equalsIgnoreCase("Linkedin")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.linkedin.com/company/sampleapp/"));
            startActivity(intent);
        }
    }

    /**
     * Requests a fresh video under the reward unit id; the outcome arrives in
     * onRewardedVideoAdLoaded or onRewardedVideoAdFailedToLoad.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.admob_reward_id), new AdRequest.Builder().build());
    }

    /**
     * When no video has loaded yet, none is shown and the tapped navigation happens at once.
     */
    private void showRewardedVideo() {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            nextScreen();
        }
    }

    /**
     * Counts navigation taps in the ADS_COUNTER preference. Traced from 0: tap 1 sets the counter
     * to 1 and navigates, and taps 2 to 8 raise it to 8 and navigate. Tap 9 raises it to 9, shows
     * the video (or navigates at once if the purchase flag is 1) and resets the counter to 0, so
     * the cycle repeats on every ninth tap.
     */
    public void manageAdCounter() {
        if (global.getPrefInteger(Constants.ADS_COUNTER) == 0) {
            global.setPrefInteger(Constants.ADS_COUNTER, 1);
            nextScreen();
        } else {
            global.setPrefInteger(Constants.ADS_COUNTER, global.getPrefInteger(Constants.ADS_COUNTER) + 1);
            Log.e("Count_1", global.getPrefInteger(Constants.ADS_COUNTER) + "_1");
            if (global.getPrefInteger(Constants.ADS_COUNTER) == 9) {
                if (global.getPrefInteger(Constants.IN_APP_PURCHASE) == 1) {
                    nextScreen();
                } else {
                    showRewardedVideo();
                }
                // The reset happens whether the video was shown or skipped, so the next tap takes
                // the 0 branch again.
                global.setPrefInteger(Constants.ADS_COUNTER, 0);
            } else {
                nextScreen();
                Log.e("Its less than 5", "Its less than 5");
            }
        }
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
        // Navigation after the ad happens here, whether or not the reward was granted. A shown
        // video is used up, so the next one is loaded.
        loadRewardedVideoAd();
        nextScreen();
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // The reward's type and amount are only logged; nothing is granted here, and navigation
        // waits for the close callback.
        Log.e("5", "onRewarded! currency: " + reward.getType() + "  amount: " + reward.getAmount());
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
        // Passes the fragment's resume to the rewarded ad, with the activity as context.
        mRewardedVideoAd.resume(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        // Passes the fragment's pause to the rewarded ad before the base class pauses.
        mRewardedVideoAd.pause(getActivity());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the rewarded ad and the banner before the base class tears down.
        mRewardedVideoAd.destroy(getActivity());
        mAdView.destroy();
        super.onDestroy();
    }

    @Override
    protected int getFragmentLayout() {
        // The layout must provide adView and the ids looked up in initComponents, or the listener
        // setup in onViewCreated fails with NullPointerException.
        return R.layout.activity_contact_social;
    }
}
