/*
 * Runs a contact screen whose Email, Social and Developer entries open EmailFragment,
 * SocialFragment or DevelopersFragment in R.id.contentContainer, with a rewarded video shown
 * before every ninth navigation. It also shows a banner ad and sells a premium product through the
 * Checkout billing library. The IN_APP_PURCHASE preference set to 1 marks premium; it is written
 * by a successful purchase or by the owned-purchase query made at startup, and it hides the banner
 * and skips the video. onViewCreated creates the rewarded ad and the Checkout instance, and the
 * resume, pause, destroy and activity-result methods use them, so those methods rely on that setup
 * having run. onAttach casts the host context to ClickCallBack, so a host that does not implement
 * it fails there.
 */
package com.calralor.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calralor.Activity.MyApplication;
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

import java.util.Calendar;

import javax.annotation.Nonnull;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.Purchases;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.ResponseCodes;

public class ContactFragment extends BaseFragment implements RewardedVideoAdListener {

    ImageView imgCompanyLogo;
    TextView txtEmailContact, txtSocialContact, txtDeveloperPage, txtRemoveAds, txtContactLineThree;
    private ClickCallBack clickCallBack;
    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;
    /**
     * Destination chosen by the last tap. It is read by nextScreen, possibly later when a video
     * closes; the initial empty value matches no branch, so nextScreen then does nothing.
     */
    String strSelectedClickName = "";
    String strSelectedAppURL = "";
    RelativeLayout relRedirecttoDeveloper;

    private Context context;
    Global global;
    private AdView mAdView;

    public static ContactFragment newInstance() {
        return new ContactFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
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
        if (isVisibleToUser) {
            // Sets the toolbar title only when the fragment becomes visible, not when it is
            // hidden.
            setupToolbarDisplay(getString(R.string.title_favorites));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        global = new Global(getActivity());

        // Kept for nextScreen, which commits the destination fragments through the activity's
        // manager.
        mFragmentManager = getActivity().getSupportFragmentManager();

        // Must run before the listeners below are attached, because it looks up four of the
        // clickable views.
        initComponents(view);

        // The SDK is initialized with the app id before any ad request is made.
        MobileAds.initialize(getActivity(),getResources().getString(R.string.admob_app_id));

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        // Loading starts at once so that a video may already be ready when the counter reaches
        // nine.
        loadRewardedVideoAd();

        final AdView adView = new AdView(getActivity());
        adView.setAdSize(AdSize.LARGE_BANNER);
        adView.setAdUnitId(getResources().getString(R.string.admob_banner_id));

        billing = MyApplication.getInstance().getBilling();
        mCheckout = Checkout.forActivity(getActivity(), billing);
        // start must come before whenReady and startPurchaseFlow, and stop is called in onDestroy.
        mCheckout.start();


        mCheckout.whenReady(new Checkout.EmptyListener() {
            @Override
            public void onReady(@Nonnull BillingRequests requests) {
                // The result arrives asynchronously through PurchaseListener, so the banner check
                // below may read the premium flag before this query updates it.
                requests.getAllPurchases("inapp", new PurchaseListener());
            }
        });

        imgCompanyLogo = (ImageView) view.findViewById(R.id.imgCompanyLogo);
        mAdView = (AdView) view.findViewById(R.id.adView);
        relRedirecttoDeveloper = (RelativeLayout) view.findViewById(R.id.relRedirecttoDeveloper);

        txtContactLineThree = (TextView) view.findViewById(R.id.txtContactLineThree);

        int year = Calendar.getInstance().get(Calendar.YEAR);
        txtContactLineThree.setText("Copyright \u00a9 2014-"+ year+ " Example Labs. All rights reserved. ");

        AdRequest adRequest = new AdRequest.Builder()
                .build();




        // With the premium flag at 1, the banner request is never made, and the banner is hidden.
        if(global.getPrefInteger(Constants.IN_APP_PURCHASE) == 1) {
            mAdView.setVisibility(View.GONE);
        } else {
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                }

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
            });
        }



        // Each contact tap records its destination and then hands off to manageAdCounter, which
        // decides whether to navigate now or after a video.
        txtEmailContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strSelectedClickName = "Email";
                strSelectedAppURL = "";
                manageAdCounter();

            }
        });

        txtSocialContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strSelectedClickName = "Social";
                strSelectedAppURL = "";
                manageAdCounter();

            }
        });
        txtDeveloperPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strSelectedClickName = "Developer";
                strSelectedAppURL = "";
                manageAdCounter();

            }
        });

        // Remove Ads goes straight to the purchase flow and does not count toward the ad counter.
        txtRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               removeAds();
            }
        });

        // The logo and the surrounding row lead to the developer page, just as txtDeveloperPage
        // does.
        imgCompanyLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strSelectedClickName = "Developer";
                strSelectedAppURL = "";
                manageAdCounter();
            }
        });

        relRedirecttoDeveloper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strSelectedClickName = "Developer";
                strSelectedAppURL = "";
                manageAdCounter();
            }
        });


    }

    private void initComponents(View vwRootView) {
        txtEmailContact = (TextView)vwRootView.findViewById(R.id.txtEmailContact);
        txtSocialContact = (TextView)vwRootView.findViewById(R.id.txtSocialContact);
        txtRemoveAds = (TextView)vwRootView.findViewById(R.id.txtRemoveAds);
        txtDeveloperPage = (TextView)vwRootView.findViewById(R.id.txtDeveloperPage);
    }

    /**
     * The outcome is reported asynchronously through onRewardedVideoAdLoaded or
     * onRewardedVideoAdFailedToLoad.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.admob_reward_id),
                new AdRequest.Builder().build());
    }

    /**
     * When a video is shown, navigation is deferred to onRewardedVideoAdClosed; otherwise it
     * happens now, so a tap always leads somewhere.
     */
    private void showRewardedVideo() {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            nextScreen();
        }

    }

    /**
     * The counter lives in preferences and survives restarts. Starting from 0, tap 1 stores 1 and
     * taps 2 to 8 store 2 to 8, all navigating at once. Tap 9 reaches 9, shows the video unless
     * premium, and resets to 0. When the video path is taken, navigation waits for the ad to
     * close. If no video is loaded, that tap navigates at once.
     */
    public void manageAdCounter() {
        if(global.getPrefInteger(Constants.ADS_COUNTER) == 0) {
            global.setPrefInteger(Constants.ADS_COUNTER, 1);
            nextScreen();
        } else {
            // Reads the value, adds one and writes it back; the reset at nine keeps the stored
            // value within 0 to 8 between taps when it starts from 0.
            global.setPrefInteger(Constants.ADS_COUNTER, (global.getPrefInteger(Constants.ADS_COUNTER)+1));
            Log.e("Count_1",global.getPrefInteger(Constants.ADS_COUNTER)+"_1");
            if(global.getPrefInteger(Constants.ADS_COUNTER) == 9) {
                if(global.getPrefInteger(Constants.IN_APP_PURCHASE) == 1) {
                    nextScreen();
                } else {
                    showRewardedVideo();
                }
                // The reset happens as soon as show() returns, before the video closes, so the
                // next cycle starts immediately.
                global.setPrefInteger(Constants.ADS_COUNTER, 0);
            } else {
                nextScreen();
                Log.e("Its less than 5", "Its less than 5");
            }
        }
    }


    /**
     * Each destination is a new fragment that replaces contentContainer and is added to the back
     * stack, so Back returns to this screen. Names are compared without regard to case, and an
     * unknown name does nothing.
     */
    public void nextScreen() {
        if (strSelectedClickName.equalsIgnoreCase("Email")) {
            EmailFragment EmailFragmentDestn = new EmailFragment();
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.contentContainer, EmailFragmentDestn);
            mFragmentTransaction.addToBackStack(null);
            mFragmentTransaction.commit();
        } else if (strSelectedClickName.equalsIgnoreCase("Social")) {
            SocialFragment SocialFragmentDestn = new SocialFragment();
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.contentContainer, SocialFragmentDestn);
            mFragmentTransaction.addToBackStack(null);
            mFragmentTransaction.commit();
        } else if (strSelectedClickName.equalsIgnoreCase("Developer")) {
            DevelopersFragment DeveloperFragmentDestn = new DevelopersFragment();
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.contentContainer, DeveloperFragmentDestn);
            mFragmentTransaction.addToBackStack(null);
            mFragmentTransaction.commit();
        }
    }


    public void removeAds() {
        // PURCHASE_TOKEN is the product id bought here; the null argument passes no developer
        // payload.
        mCheckout.startPurchaseFlow("inapp", PURCHASE_TOKEN, null, new RequestListener<Purchase>() {
            @Override
            public void onSuccess(@Nonnull Purchase result) {
                // The flag is stored, but the banner stays as it is, because its visibility is
                // decided only in onViewCreated.
                Toast.makeText(getActivity(), "Re-start app and Enjoy Ad-free", Toast.LENGTH_LONG).show();
                global.setPrefInteger(Constants.IN_APP_PURCHASE, 1);
            }

            @Override
            public void onError(int response, @Nonnull Exception e) {
                // Shows the library's readable name for the billing response code.
                Toast.makeText(getActivity(), ResponseCodes.toString(response), Toast.LENGTH_LONG).show();
            }
        });

    }


    /**
     * Can only set the premium flag, never clear it; errors are ignored, so a failed query leaves
     * the flag unchanged.
     */
    class PurchaseListener extends EmptyRequestListener<Purchases> {
        @Override
        public void onSuccess(@Nonnull Purchases purchases) {
            if(purchases.hasPurchase(PURCHASE_TOKEN)) {
                global.setPrefInteger(Constants.IN_APP_PURCHASE, 1);
            }
        }

        @Override
        public void onError(int response, @Nonnull Exception e) {
        }

    }


    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_contact;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is required so that Checkout receives the result of a purchase flow started
        // from this fragment.
        mCheckout.onActivityResult(requestCode, resultCode, data);
    }

    static final String SHARED_PREF_ID = "forpremiumdata";
    static final String SHARED_KEY = "ispurchased";

    Billing billing;
    private RewardedVideoAd mRewardedVideoAd;
    private ActivityCheckout mCheckout;

    /**
     * Product id used both to start the purchase and to check ownership in PurchaseListener.
     */
    final static String PURCHASE_TOKEN = "premium_purchase1";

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
        // Navigation continues when the ad closes, whether or not a reward was earned. A shown ad
        // is used up, so the next one is loaded.
        loadRewardedVideoAd();
        nextScreen();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.e("5", "onRewarded! currency: " + rewardItem.getType() + "  amount: " +
                rewardItem.getAmount());

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.e("6", "onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.e("7", "onRewardedVideoAdFailedToLoad :"+i);
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.e("8", "onRewardedVideoCompleted");
    }

    @Override
    public void onResume() {
        // The rewarded ad follows the host activity's lifecycle; this relies on mRewardedVideoAd
        // having been created in onViewCreated.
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
        // Releases both ads and stops the Checkout instance that was started in onViewCreated.
        mRewardedVideoAd.destroy(getActivity());
        mAdView.destroy();
        mCheckout.stop();
        super.onDestroy();
    }
}
