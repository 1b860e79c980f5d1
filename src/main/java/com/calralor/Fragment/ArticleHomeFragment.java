/*
 * Shows a two-label switcher that swaps either a MyArticleFragment or a FavouritesFragment into
 * R.id.frame_content through the activity's support FragmentManager. When the view is built, the
 * stored FRAGMENT_SELECTION preference picks the first child, and each label tap after that
 * replaces it. The two load methods restyle both labels so that the selected one has white text on
 * bg_square_white_black and the other has colorPrimary text on bg_square_white. The "My Articles"
 * label also shows a count of stored articles from CrossRefDB, kept current through the static
 * updateCounter.
 */
package com.calralor.Fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calralor.CrossRefLocalDatabase.CrossRefDB;
import com.calralor.R;
import com.calralor.Utils.Constants;
import com.calralor.Utils.Global;

import java.util.List;

public class ArticleHomeFragment extends Fragment {

    private TabLayout tablayout;
    ViewPager viewPager;
    /**
     * Static so updateCounter can be called without an instance; it points at the view from the
     * latest onCreateView, and is cleared when that view is destroyed.
     */
    public static TextView txtMyArticleFragment;
    TextView txtFavoriteFragment;
    /**
     * Holds the child most recently committed; each load creates a new instance rather than
     * reusing this one.
     */
    Fragment fragment;
    Global global;
    FragmentManager fragmentManager;
    /**
     * Reassigned on every load; a FragmentTransaction can be committed only once, so a fresh one
     * is begun each time.
     */
    FragmentTransaction fragmentTransaction;

    public ArticleHomeFragment() { }

    public static ArticleHomeFragment newInstance() {
        return new ArticleHomeFragment();
    }

    @Override
    public void onCreate(Bundle ioState) {
        super.onCreate(ioState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View vwRootView = inflater.inflate(R.layout.fragment_myarticle, container, false);

        // Created per view and used here only to read the saved selection preference.
        global = new Global(getActivity());
        tablayout = (TabLayout) vwRootView.findViewById(R.id.article_tablayout);
        viewPager = (ViewPager) vwRootView.findViewById(R.id.article_viewPager);
        txtMyArticleFragment = (TextView) vwRootView.findViewById(R.id.txtMyArticleFragment);
        txtFavoriteFragment = (TextView) vwRootView.findViewById(R.id.txtFavoriteFragment);

        Log.e("Frag_", global.getPrefString(Constants.FRAGMENT_SELECTION)+"_");
        // The match on "1" or "2" ignores case; any other stored value falls through to the My
        // Articles default below.
        if(global.getPrefString(Constants.FRAGMENT_SELECTION).equalsIgnoreCase("1")) {
            loadMyArticleFragment();

        } else if(global.getPrefString(Constants.FRAGMENT_SELECTION).equalsIgnoreCase("2")) {
            loadFavoriteFragment();
        } else {
            loadMyArticleFragment();
        }
        // loadMyArticleFragment already refreshes the counter, so this call matters mainly on the
        // Favorites path, which does not.
        updateCounter();
        // Tapping the label that is already selected still commits a new child instance, replacing
        // the current one.
        txtMyArticleFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            loadMyArticleFragment();
            }
        });

        txtFavoriteFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            loadFavoriteFragment();
            }
        });

        return vwRootView;
    }

    /**
     * Refreshes the counter, highlights the My Articles label, then replaces frame_content with a
     * new MyArticleFragment; commit is asynchronous, so the swap happens after this method
     * returns.
     */
    private void loadMyArticleFragment() {
        updateCounter();
        txtMyArticleFragment.setTextColor(getResources().getColor(R.color.white));
        txtFavoriteFragment.setTextColor(getResources().getColor(R.color.colorPrimary));

        txtMyArticleFragment.setBackground(getResources().getDrawable(R.drawable.bg_square_white_black));
        txtFavoriteFragment.setBackground(getResources().getDrawable(R.drawable.bg_square_white));

        fragment = new MyArticleFragment();
        fragmentManager = getActivity().getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_content, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Mirror of loadMyArticleFragment with the label styles swapped; it leaves the counter text as
     * it is.
     */
    private void loadFavoriteFragment() {
        txtMyArticleFragment.setTextColor(getResources().getColor(R.color.colorPrimary));
        txtFavoriteFragment.setTextColor(getResources().getColor(R.color.white));

        txtMyArticleFragment.setBackground(getResources().getDrawable(R.drawable.bg_square_white));
        txtFavoriteFragment.setBackground(getResources().getDrawable(R.drawable.bg_square_white_black));

        fragment = new FavouritesFragment();
        fragmentManager = getActivity().getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_content, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Only position 0 maps to a fragment; any other value leaves objNewFragment null, so no
     * transaction is committed.
     */
    private void displayContentView(int pos) {
        String strTitle = getString(R.string.toolbar_myarticle);
        Fragment objNewFragment = null;
        switch (pos) {
            case 0:
                objNewFragment = new MyArticleFragment();
                break;
        }

        if(objNewFragment != null) {
            FragmentTransaction objFragTran = getActivity().getSupportFragmentManager().beginTransaction();
            objFragTran.replace(R.id.frame_content, objNewFragment);
            objFragTran.commit();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the static reference makes later updateCounter calls return early instead of
        // writing to a view that is gone.
        txtMyArticleFragment = null;
    }

    /**
     * Shows three stored articles as "My Articles (3)" and none as "My Articles ". It does nothing
     * while no view is shown, because the static TextView is set in onCreateView.
     */
    public static void updateCounter() {
        if (txtMyArticleFragment == null) {
            return;
        }
        // Only the size of this list is used, so its element type does not matter here.
        List dbData = CrossRefDB.getInstance().getMyArticle();
        if (dbData.size() > 0) {
            txtMyArticleFragment.setText("My Articles (" + dbData.size() + ")");
        } else {
            txtMyArticleFragment.setText("My Articles ");
        }
    }
}
