/*
 * Robolectric checks of MainActivity's navigation. The app starts on Home, each bottom-bar entry
 * puts its section fragment in contentContainer, and Back pops to the previous section. The second
 * test opens a result list through pubListCallBack and checks that a section tap hides the back
 * control and clears both the toolbar text and the action-bar title.
 */
package com.calralor;

import static com.calralor.AppTestSupport.actionBarTitle;
import static com.calralor.AppTestSupport.shownFragment;
import static com.calralor.AppTestSupport.startApp;
import static com.calralor.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.calralor.Activity.MainActivity;
import com.calralor.Fragment.ArticleHomeFragment;
import com.calralor.Fragment.ContactFragment;
import com.calralor.Fragment.HistoryFragment;
import com.calralor.Fragment.HomeFragment;
import com.calralor.Model.CrossRefModel;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnHomeAndOpensEachSection() throws Exception {
        MainActivity activity = startApp();
        // Home is added in onCreate when there is no saved state, so it is the first fragment
        // shown.
        assertTrue(shownFragment(activity) instanceof HomeFragment);
        assertNotNull(activity.findViewById(R.id.edtSearch));

        tap(activity, R.id.txtHistory);
        assertTrue(shownFragment(activity) instanceof HistoryFragment);
        assertNotNull(activity.findViewById(R.id.rvHistory));

        tap(activity, R.id.txtMyArticles);
        assertTrue(shownFragment(activity) instanceof ArticleHomeFragment);
        assertNotNull(activity.findViewById(R.id.rvmyArticle));

        tap(activity, R.id.txtContact);
        assertTrue(shownFragment(activity) instanceof ContactFragment);
        assertNotNull(activity.findViewById(R.id.txtEmailContact));

        tap(activity, R.id.txtHome);
        assertTrue(shownFragment(activity) instanceof HomeFragment);

        // Home was pushed last, so Back restores Contact. A child count of 1 shows that the popped
        // Home view left the container instead of sitting beside Contact.
        activity.onBackPressed();
        AppTestSupport.idle();
        assertTrue(shownFragment(activity) instanceof ContactFragment);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.contentContainer)).getChildCount());
    }

    @Test
    public void aSectionDropsTheBackControlAndTitleOfResults() throws Exception {
        MainActivity activity = startApp();
        // An empty list searched as "none" shows the back control and the title "none (0)": the
        // keyword plus the count in brackets.
        activity.pubListCallBack(new ArrayList<CrossRefModel>(), "none");
        AppTestSupport.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relBackFromScreen).getVisibility());
        assertEquals("none (0)", activity.txtToolbarTitle.getText().toString());

        tap(activity, R.id.txtMyArticles);
        assertEquals(View.GONE, activity.findViewById(R.id.relBackFromScreen).getVisibility());
        assertEquals("", activity.txtToolbarTitle.getText().toString());
        // My Articles sets no action-bar title, so the custom view stays off after
        // BaseFragment.onCreateView.
        assertEquals("", actionBarTitle(activity));

        tap(activity, R.id.txtHistory);
        assertEquals("History", actionBarTitle(activity));
        // Back rebuilds the My Articles view, and onCreateView turns the custom title off again,
        // so History's title is not left showing.
        activity.onBackPressed();
        AppTestSupport.idle();
        assertEquals("", actionBarTitle(activity));
    }
}
