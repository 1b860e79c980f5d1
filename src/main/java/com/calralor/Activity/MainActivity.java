/*
 * Single activity that swaps every screen into contentContainer. The four bottom-bar entries share
 * one click listener: it hides the results back control, clears txtToolbarTitle, then shows a new
 * section fragment. The two callback methods let fragments open a result list or an article page
 * the same way. showFragment pushes each replacement on the back stack, so Back returns to the
 * screen before; only the first Home, added in onCreate, is not on the stack. Activity results are
 * forwarded to whichever fragment fills the container.
 */
package com.calralor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.calralor.Fragment.ArticleHomeFragment;
import com.calralor.Fragment.ContactFragment;
import com.calralor.Fragment.HistoryFragment;
import com.calralor.Fragment.HomeFragment;
import com.calralor.Fragment.SearchDetailsFragment;
import com.calralor.Fragment.SearchListFragment;
import com.calralor.Interfaces.ClickCallBack;
import com.calralor.Interfaces.PubListInterface;
import com.calralor.Model.CrossRefModel;
import com.calralor.R;

import java.util.ArrayList;

/**
 * Hosts every screen in contentContainer. The bar at the bottom opens Home, History, My Articles
 * and Contact; the fragments open results and articles through the two callbacks.
 */
public class MainActivity extends AppCompatActivity implements ClickCallBack, PubListInterface {
    /**
     * Cleared on every section tap. The results list writes its keyword and count here, for
     * example "none (0)" for an empty list searched as "none".
     */
    public TextView txtToolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The built-in title is hidden; a screen shows its title either in txtToolbarTitle or
        // through the custom view that BaseFragment.setupToolbarDisplay installs.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        txtToolbarTitle = (TextView) findViewById(R.id.txtToolbarTitle);

        // One listener serves all four entries and dispatches by view id; an id that no case
        // matches only gets the clearing steps.
        View.OnClickListener sectionClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A section starts without the back control and title of the screen before it.
                findViewById(R.id.relBackFromScreen).setVisibility(View.GONE);
                txtToolbarTitle.setText("");
                switch (view.getId()) {
                    case R.id.txtHome:
                        showFragment(HomeFragment.newInstance());
                        break;
                    case R.id.txtHistory:
                        showFragment(HistoryFragment.newInstance());
                        break;
                    case R.id.txtMyArticles:
                        showFragment(ArticleHomeFragment.newInstance());
                        break;
                    case R.id.txtContact:
                        showFragment(ContactFragment.newInstance());
                        break;
                }
            }
        };
        findViewById(R.id.txtHome).setOnClickListener(sectionClick);
        findViewById(R.id.txtHistory).setOnClickListener(sectionClick);
        findViewById(R.id.txtMyArticles).setOnClickListener(sectionClick);
        findViewById(R.id.txtContact).setOnClickListener(sectionClick);

        // Only on a fresh start: after recreation the fragment manager restores the shown fragment
        // itself, and adding Home again would put a second one in the container. Home is not put
        // on the back stack, so Back from it leaves the activity.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, HomeFragment.newInstance()).commit();
        }
    }

    /** Every screen after the first goes on the back stack, so Back retraces them. */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.contentContainer, fragment);
        // A null name means entries are only popped one at a time by Back, never as a named group.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The purchase flow is started for the activity, so its result is handed on to the screen.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        // Null only when nothing fills the container yet.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void clickPublistCallback(String strArticleUrl, String strSearchKeyword) {
        // Opens the article page for a tapped result; the keyword travels with it to the details
        // screen.
        showFragment(SearchDetailsFragment.newInstance(strArticleUrl, strSearchKeyword));
    }

    @Override
    public void pubListCallBack(ArrayList<CrossRefModel> allArticleList, String searchKeyword) {
        // Opens the list of search results as a new back-stack entry, so Back returns to the
        // search screen.
        showFragment(SearchListFragment.newInstance(allArticleList, searchKeyword));
    }
}
