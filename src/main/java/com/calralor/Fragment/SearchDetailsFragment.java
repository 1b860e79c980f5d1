/*
 * Shows one search result page in a WebView and keeps a non-cancelable loading dialog up while
 * pages load. newInstance stores the URL and keyword, onCreate reads them back, and onViewCreated
 * sets the title, configures the WebView, installs its clients and starts the load. The
 * WebViewClient keeps every link inside this WebView, opens the first .pdf link through an
 * embedded document viewer, and uses the isPdf flag so that link is not wrapped twice. The back
 * key steps back through WebView history before the screen itself is left.
 */
package com.calralor.Fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.calralor.R;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;

/**
 * Shows one search result page in a WebView. The ArticleUrl argument is loaded directly as the start
 * URL, and SearchKeyword only builds the toolbar title.
 */
public class SearchDetailsFragment extends BaseFragment {
    private Context context;
    String ArticleUrl, SearchKeyword;
    WebView wvSearchResultsDetails;
    SimpleArcDialog mDialog;
    /**
     * True means the next link containing ".pdf" will be wrapped in the viewer. It is cleared
     * while a wrapped load runs, and set back when a page whose URL contains ".pdf" finishes or
     * when the user goes back.
     */
    private boolean isPdf = true;


    public static SearchDetailsFragment newInstance(String ArticleUrl, String SearchKeyword) {
        Bundle args = new Bundle();
        // The URL is stored under "PubId", and onCreate reads that same key, so the two must stay
        // in step.
        args.putString("PubId", ArticleUrl);
        args.putString("SearchKeyword", SearchKeyword);
        SearchDetailsFragment fragment = new SearchDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_search_details;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance; without arguments, getArguments
        // returns null here.
        ArticleUrl = getArguments().getString("PubId");
        SearchKeyword = getArguments().getString("SearchKeyword");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // For example, an app name "App" and the keyword "heart" give the title "App -> heart".
        String SearchDetailsTitle = getString(R.string.app_name) + " -> " + SearchKeyword;
        setupToolbarDisplay(SearchDetailsTitle);
        Log.e("ArticleUrl", ArticleUrl + "_");
        wvSearchResultsDetails = (WebView) view.findViewById(R.id.wvSearchResultsDetails);
        // Only the release of the back key is consumed, and only when the WebView has history. The
        // press and every other case return false, so the activity can still handle back.
        wvSearchResultsDetails.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (wvSearchResultsDetails.canGoBack()) {
                            // Re-arms PDF wrapping, so a .pdf link on the earlier page opens in
                            // the viewer again.
                            isPdf = true;
                            wvSearchResultsDetails.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        mDialog = new SimpleArcDialog(getActivity());
        ArcConfiguration configuration = new ArcConfiguration(getActivity());
        // A one-color array makes the arc spin in the primary color only.
        configuration.setColors(new int[]{
                getResources().getColor(R.color.colorPrimary)
        });
        mDialog.setConfiguration(configuration);
        mDialog.setCancelable(false);
        // Not cancelable, so it stays until onPageFinished or onDestroyView dismisses it.
        mDialog.show();

        wvSearchResultsDetails.getSettings().setJavaScriptEnabled(true);
        // Overview mode with a wide viewport zooms the page out to fit the screen width.
        wvSearchResultsDetails.getSettings().setLoadWithOverviewMode(true);
        wvSearchResultsDetails.getSettings().setUseWideViewPort(true);
        wvSearchResultsDetails.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        wvSearchResultsDetails.setScrollbarFadingEnabled(false);
        wvSearchResultsDetails.getSettings().setBuiltInZoomControls(true);

        wvSearchResultsDetails.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        wvSearchResultsDetails.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("webloading", "shouldOverrideUrlLoading" + url);
                // For example, with isPdf true, the link ".../a.pdf" loads the viewer URL with the
                // link encoded as its url parameter, and isPdf goes false. While it is false, a
                // .pdf link loads as is.
                if (url.contains(".pdf") && isPdf) {
                    isPdf = false;
                    view.loadUrl("http://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(url));
                } else {
                    view.loadUrl(url);
                }
                // Returning true stops the WebView from handling the link itself; the loadUrl call
                // above has already started it here.
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                Log.e("webloading", "onLoadResource");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (url.contains(".pdf")) {
                    isPdf = true;
                }
                Log.e("webloading", "onPageFinished");
                // A failure while dismissing is only printed. The WebView is made visible the
                // first time the dialog closes.
                try {
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                        wvSearchResultsDetails.setVisibility(View.VISIBLE);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("webloading", "onPageStarted");
                Log.e("urlurl", "url  " + url);
                // Shows the dialog again for each new navigation, so every page load has a loader
                // until it finishes.
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
                super.onPageStarted(view, url, favicon);
            }
        });

        // A URL loaded from code does not pass through shouldOverrideUrlLoading, so a start URL
        // ending in .pdf is not wrapped.
        wvSearchResultsDetails.loadUrl(ArticleUrl);
        // Shows the activity's back control, which is looked up in the activity layout rather than
        // in this fragment's view.
        RelativeLayout relBackFromScreen = (RelativeLayout) getActivity().findViewById(R.id.relBackFromScreen);
        relBackFromScreen.setVisibility(View.VISIBLE);

    }

    @Override
    public void onDestroyView() {
        // A page still loading when the screen goes leaves the dialog up; it goes with the view.
        mDialog.dismiss();
        super.onDestroyView();
    }


}
