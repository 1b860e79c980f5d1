/*
 * Drives MainActivity through its search screens by typing a term, tapping search and, where
 * results come back, waiting for SearchListFragment to show. It then checks what the user would
 * see (action bar and toolbar titles, list rows, toasts, started intents) against what the
 * CrossRefDB singleton holds: the stored results, the history, and the My Article and favourite
 * entries. Each test starts from the activity that setUp obtains through startApp. The helpers
 * build on one another: search adds a wait to typeAndSearch, and backFromResults expects a results
 * list to be showing.
 */
package com.calralor;

import static com.calralor.AppTestSupport.actionBarTitle;
import static com.calralor.AppTestSupport.goOffline;
import static com.calralor.AppTestSupport.nextActionIsNinth;
import static com.calralor.AppTestSupport.row;
import static com.calralor.AppTestSupport.shownFragment;
import static com.calralor.AppTestSupport.startApp;
import static com.calralor.AppTestSupport.tap;
import static com.calralor.AppTestSupport.tapIn;
import static com.calralor.AppTestSupport.text;
import static com.calralor.AppTestSupport.videosShown;
import static com.calralor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.calralor.Activity.MainActivity;
import com.calralor.CrossRefLocalDatabase.CrossRefDB;
import com.calralor.Fragment.HomeFragment;
import com.calralor.Fragment.SearchDetailsFragment;
import com.calralor.Fragment.SearchListFragment;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 1 to 8: search, the results list, an article, its My Article, favourite and share
 * controls, the restore of stored results, and history, from MainActivity against the stand-in
 * service.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    /**
     * The screen under test; recreatedResultsKeepTheirRowsAndCount replaces it with the instance
     * from its own controller.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = startApp();
    }

    /**
     * Does not wait, so tests that expect a toast or no navigation call this directly.
     */
    private void typeAndSearch(String term) {
        ((EditText) activity.findViewById(R.id.edtSearch)).setText(term);
        tap(activity, R.id.btn_search);
    }

    /**
     * A term with no results never shows the list fragment and would not meet this condition, so
     * such tests use typeAndSearch instead.
     */
    private void search(String term) throws Exception {
        typeAndSearch(term);
        waitFor(() -> shownFragment(activity) instanceof SearchListFragment);
    }

    /**
     * Fails at once if the back control leaves some screen other than home in view.
     */
    private void backFromResults() {
        tap(activity, R.id.relBackFromScreen);
        assertTrue(shownFragment(activity) instanceof HomeFragment);
    }

    /**
     * The title takes the form "term (count)" and must match on both the action bar and the
     * activity's own toolbar text view. The second search of the same term leaves one history
     * entry, so a repeated term is not added again.
     */
    @Test
    public void searchStoresTheTermOnceAndShowsTheResultsUnderItsTitle() throws Exception {
        search("protein");
        assertEquals("protein (5)", actionBarTitle(activity));
        assertEquals("protein (5)", activity.txtToolbarTitle.getText().toString());
        assertEquals(5, CrossRefDB.getInstance().getSearchCrossrefList().size());

        backFromResults();
        search("protein");
        assertEquals(Arrays.asList("protein"), CrossRefDB.getInstance().getSearchHistroy());
    }

    /**
     * A term of spaces only is refused as blank: it gives a toast, leaves history empty and does
     * not navigate.
     */
    @Test
    public void blankInputIsRefused() {
        typeAndSearch("   ");
        assertEquals("Please enter some value", ShadowToast.getTextOfLatestToast());
        assertTrue(CrossRefDB.getInstance().getSearchHistroy().isEmpty());
        assertTrue(shownFragment(activity) instanceof HomeFragment);
    }

    /**
     * The toast comes only after the asynchronous reply, hence the wait, yet the term is already
     * in history.
     */
    @Test
    public void noMatchToastsAndStaysHomeWithTheTermInHistory() throws Exception {
        typeAndSearch("quasar");
        waitFor(() -> "No result found. try with different keyword".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shownFragment(activity) instanceof HomeFragment);
        assertEquals(Arrays.asList("quasar"), CrossRefDB.getInstance().getSearchHistroy());
    }

    /**
     * The offline toast shows without any wait, and the term is still recorded although no request
     * is made.
     */
    @Test
    public void offlineSearchIsRecordedButNotSent() {
        goOffline(activity);
        typeAndSearch("climate");
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("climate"), CrossRefDB.getInstance().getSearchHistroy());
    }

    /**
     * Five articles plus an ad row after every second one give 7 rows, with the ads at positions 2
     * and 5. Serial numbers count articles, not rows, so row 3 shows "3" and row 6 shows "5". The
     * citation line reads "journal volume:pages; yearMonDay", and a missing impact factor shows
     * "N/A".
     */
    @Test
    public void resultRowsShowTheArticleWithAnAdRowAfterEveryTwo() throws Exception {
        search("protein");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvSearchResultList);
        assertEquals(7, list.getAdapter().getItemCount());

        View first = row(activity, R.id.rvSearchResultList, 0);
        assertEquals("1", text(first, R.id.txtSerialNumber));
        assertEquals("Amara Okafor, Lukas Brandt, Mei Tanaka", text(first, R.id.txtauthors));
        assertEquals("J Mol Dyn 3:101-118; 2021Mar14", text(first, R.id.txtpmid));
        assertEquals("DOI :10.5555/jmd.2021.0101", text(first, R.id.txtdoi));
        assertEquals("3.214", text(first, R.id.txJournalIfValue));

        View second = row(activity, R.id.rvSearchResultList, 1);
        assertEquals("Plant Sig Rep 8:44-57; 2019Jul02", text(second, R.id.txtpmid));
        assertEquals("N/A", text(second, R.id.txJournalIfValue));

        assertEquals("Ad", text(row(activity, R.id.rvSearchResultList, 2), R.id.adViewHomeScreen));
        View third = row(activity, R.id.rvSearchResultList, 3);
        assertEquals("3", text(third, R.id.txtSerialNumber));
        assertEquals("Cell Methods 4:12-25; 2022Nov08", text(third, R.id.txtpmid));
        assertEquals("Comp Biol Lett 9:300-312; 2018Sep22", text(row(activity, R.id.rvSearchResultList, 4), R.id.txtpmid));
        assertEquals("Ad", text(row(activity, R.id.rvSearchResultList, 5), R.id.adViewHomeScreen));
        assertEquals("5", text(row(activity, R.id.rvSearchResultList, 6), R.id.txtSerialNumber));

        // Setting the same adapter again makes the rows bind afresh, so this checks that position
        // 2 is still an ad after rebinding.
        list.setAdapter(list.getAdapter());
        assertEquals("Ad", text(row(activity, R.id.rvSearchResultList, 2), R.id.adViewHomeScreen));
    }

    /**
     * A record without authors or impact factor still gets a row, with empty authors and "N/A" in
     * place of the impact factor.
     */
    @Test
    public void aRecordThatLacksFieldsIsStillListed() throws Exception {
        search("tidal");
        assertEquals("tidal (1)", actionBarTitle(activity));
        View first = row(activity, R.id.rvSearchResultList, 0);
        assertEquals("Tidal Marsh Accretion from Archived Survey Sheets", text(first, R.id.txtSearchTitle));
        assertEquals("", text(first, R.id.txtauthors));
        assertEquals("N/A", text(first, R.id.txJournalIfValue));
    }

    /**
     * The test builds its own controller so that it can call recreate, which returns a new
     * activity instance. The reference must be refreshed, or the checks would read the destroyed
     * screen.
     */
    @Test
    public void recreatedResultsKeepTheirRowsAndCount() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        search("protein");
        activity = screen.recreate().get();
        assertEquals("protein (5)", actionBarTitle(activity));
        assertEquals(7, ((RecyclerView) activity.findViewById(R.id.rvSearchResultList)).getAdapter().getItemCount());
    }

    /**
     * Leaving the results both empties the stored results and hides the back control.
     */
    @Test
    public void theBackControlDropsTheStoredResults() throws Exception {
        search("protein");
        backFromResults();
        assertTrue(CrossRefDB.getInstance().getSearchCrossrefList().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.relBackFromScreen).getVisibility());
    }

    /**
     * Row 1 is the second article, and its WebView loads the PDF address as given. Inside the
     * page, a link to a .pdf file such as paper7.pdf is wrapped in the online document viewer with
     * the target URL-encoded (":" becomes %3A and "/" becomes %2F). Any other link loads
     * unchanged.
     */
    @Test
    public void tappingAResultOpensItsPageAndPdfLinksGoThroughTheViewer() throws Exception {
        search("protein");
        tapIn(row(activity, R.id.rvSearchResultList, 1), R.id.relSearchRootHistory);
        assertTrue(shownFragment(activity) instanceof SearchDetailsFragment);
        WebView page = (WebView) activity.findViewById(R.id.wvSearchResultsDetails);
        assertEquals("https://example.org/files/paper2.pdf", shadowOf(page).getLastLoadedUrl());
        assertEquals("Article Search -> protein (5)", actionBarTitle(activity));

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/files/paper7.pdf");
        assertEquals("http://drive.google.com/viewerng/viewer?embedded=true&url=https%3A%2F%2Fexample.org%2Ffiles%2Fpaper7.pdf",
                shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/articles/a");
        assertEquals("https://example.org/articles/a", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * The article's DOI is the key. A first tap adds the article with its title, and a second tap
     * removes it, each with its own toast.
     */
    @Test
    public void myArticleAndFavouriteIconsToggleTheArticle() throws Exception {
        search("protein");
        String doi = "10.5555/jmd.2021.0101";
        tapIn(row(activity, R.id.rvSearchResultList, 0), R.id.imgMyArticle);
        assertEquals("Added to My Article", ShadowToast.getTextOfLatestToast());
        assertTrue(CrossRefDB.getInstance().ifExistsMyArticle(doi));
        assertEquals("Folding Kinetics of a Small Heat-Shock Protein in Crowded Solutions",
                CrossRefDB.getInstance().getMyArticle().get(0).getTitle());
        tapIn(row(activity, R.id.rvSearchResultList, 0), R.id.imgMyArticle);
        assertEquals("Removed from My Article", ShadowToast.getTextOfLatestToast());
        assertFalse(CrossRefDB.getInstance().ifExistsMyArticle(doi));

        tapIn(row(activity, R.id.rvSearchResultList, 0), R.id.imgSearchfavourite);
        assertEquals("Added to Favorite", ShadowToast.getTextOfLatestToast());
        assertTrue(CrossRefDB.getInstance().ifExistsFavorite(doi));
        tapIn(row(activity, R.id.rvSearchResultList, 0), R.id.imgSearchfavourite);
        assertEquals("Removed from Favorite", ShadowToast.getTextOfLatestToast());
        assertFalse(CrossRefDB.getInstance().ifExistsFavorite(doi));
    }

    /**
     * Row 3 is an article rather than an ad, because the ad sits at row 2. The chooser wraps a
     * plain-text intent whose text is that article's URL.
     */
    @Test
    public void shareOffersTheArticleUrlAsPlainText() throws Exception {
        search("protein");
        tapIn(row(activity, R.id.rvSearchResultList, 3), R.id.imgshare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("https://example.org/articles/cm-2022-0405", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * While results are stored, the Home control shows the results list again, with its count,
     * instead of the home screen.
     */
    @Test
    public void homeHandsStoredResultsBackWhenItComesBack() throws Exception {
        search("climate");
        tap(activity, R.id.txtHome);
        assertTrue(shownFragment(activity) instanceof SearchListFragment);
        assertEquals("climate (4)", actionBarTitle(activity));
    }

    /**
     * History rows follow insertion order, each with a TextDrawable badge. A delete updates both
     * titles and the list, and a tap on a term runs the search again, which needs the asynchronous
     * wait.
     */
    @Test
    public void historyRerunsATermAndDeletesOne() throws Exception {
        CrossRefDB.getInstance().InsertSearchHistroy("protein");
        CrossRefDB.getInstance().InsertSearchHistroy("climate");
        tap(activity, R.id.txtHistory);
        assertEquals("History (2)", actionBarTitle(activity));
        View first = row(activity, R.id.rvHistory, 0);
        assertEquals("protein", text(first, R.id.txtSearchTerm));
        assertTrue(((ImageView) first.findViewById(R.id.imgSearchFirstWork)).getDrawable() instanceof TextDrawable);

        tapIn(first, R.id.imgDeleteHistory);
        assertEquals("Removed from History", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("climate"), CrossRefDB.getInstance().getSearchHistroy());
        assertEquals("History (1)", activity.txtToolbarTitle.getText().toString());
        assertEquals("History (1)", actionBarTitle(activity));
        assertEquals("climate", text(row(activity, R.id.rvHistory, 0), R.id.txtSearchTerm));

        tapIn(row(activity, R.id.rvHistory, 0), R.id.lvSearchTermRoot);
        waitFor(() -> shownFragment(activity) instanceof SearchListFragment);
        assertEquals("climate (4)", actionBarTitle(activity));
    }

    /**
     * Each round must add exactly one toast (the cumulative count is 1 and then 2) and show one
     * video. The loop variable is copied into toasts because a lambda can only capture an
     * effectively final local. Offline, the offline toast shows at once and no video plays.
     */
    @Test
    public void theNinthSearchRunsAfterEachVideoAndAtOnceWhenNoneLoaded() throws Exception {
        for (int search = 1; search <= 2; search++) {
            nextActionIsNinth(activity);
            typeAndSearch("quasar");
            int toasts = search;
            waitFor(() -> ShadowToast.shownToastCount() == toasts);
            assertEquals(1, videosShown());
        }
        goOffline(activity);
        // Returns to the home screen before the offline round.
        tap(activity, R.id.txtHome);
        nextActionIsNinth(activity);
        typeAndSearch("quasar");
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(0, videosShown());
    }

    /**
     * The first marked tap adds the article and the second removes it, each after one video.
     * Offline, the share chooser still starts and no video plays.
     */
    @Test
    public void theNinthRowActionRunsAfterEachVideoAndAtOnceWhenNoneLoaded() throws Exception {
        search("protein");
        for (boolean added : new boolean[]{true, false}) {
            nextActionIsNinth(activity);
            tapIn(row(activity, R.id.rvSearchResultList, 0), R.id.imgMyArticle);
            assertEquals(added, CrossRefDB.getInstance().ifExistsMyArticle("10.5555/jmd.2021.0101"));
            assertEquals(1, videosShown());
        }
        goOffline(activity);
        // With results stored, this brings the results list back, so row 0 is again the first
        // article.
        tap(activity, R.id.txtHome);
        nextActionIsNinth(activity);
        tapIn(row(activity, R.id.rvSearchResultList, 0), R.id.imgshare);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(0, videosShown());
    }

    /**
     * The same check as for search, driven by taps on a history row. The single stored term gives
     * no match, so each round ends in one more toast.
     */
    @Test
    public void theNinthHistoryTapSearchesAfterEachVideoAndAtOnceWhenNoneLoaded() throws Exception {
        CrossRefDB.getInstance().InsertSearchHistroy("quasar");
        tap(activity, R.id.txtHistory);
        for (int search = 1; search <= 2; search++) {
            nextActionIsNinth(activity);
            tapIn(row(activity, R.id.rvHistory, 0), R.id.lvSearchTermRoot);
            int toasts = search;
            waitFor(() -> ShadowToast.shownToastCount() == toasts);
            assertEquals(1, videosShown());
        }
        // Going offline happens before tapping History again, so the rebuilt list still holds the
        // term.
        goOffline(activity);
        tap(activity, R.id.txtHistory);
        nextActionIsNinth(activity);
        tapIn(row(activity, R.id.rvHistory, 0), R.id.lvSearchTermRoot);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(0, videosShown());
    }
}
