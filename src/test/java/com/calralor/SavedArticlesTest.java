/*
 * Robolectric tests of the My Articles section. Articles are saved straight into CrossRefDB as
 * Gson JSON keyed by DOI; then the section is opened and its two tabs in frame_content are checked
 * for counts, the impact-factor total, row text and an ad row. They also cover the favourite,
 * remove, share and open actions. openSavedArticleAndComeBack taps the first row, checks that the
 * detail WebView loaded the article URL, and pops back to ArticleHomeFragment. The ninth-action
 * tests use nextActionIsNinth and goOffline to check that a delete runs after a rewarded video, or
 * at once when none loads or the user has paid.
 */
package com.calralor;

import static com.calralor.AppTestSupport.goOffline;
import static com.calralor.AppTestSupport.nextActionIsNinth;
import static com.calralor.AppTestSupport.row;
import static com.calralor.AppTestSupport.shownFragment;
import static com.calralor.AppTestSupport.startApp;
import static com.calralor.AppTestSupport.tap;
import static com.calralor.AppTestSupport.tapIn;
import static com.calralor.AppTestSupport.text;
import static com.calralor.AppTestSupport.videosShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.calralor.Activity.MainActivity;
import com.calralor.CrossRefLocalDatabase.CrossRefDB;
import com.calralor.Fragment.ArticleHomeFragment;
import com.calralor.Fragment.FavouritesFragment;
import com.calralor.Fragment.MyArticleFragment;
import com.calralor.Fragment.SearchDetailsFragment;
import com.calralor.Model.CrossRefModel;
import com.calralor.Utils.Constants;
import com.calralor.Utils.Global;
import com.google.gson.Gson;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 9 and 10: My Articles and Favourites in MainActivity's My Articles section, with articles
 * saved through the app's own CrossRefDB calls.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedArticlesTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = startApp();
    }

    /** Newer dates list first. */
    private static CrossRefModel article(String doi, String date, String impactFactor) {
        CrossRefModel model = new CrossRefModel();
        model.setdOI(doi);
        model.setTitle("Title of " + doi);
        model.setAuthor(Arrays.asList("Ann Lee", "Bo Chan"));
        model.setVolume("4");
        // The issue is the text "null"; the expected row text "J Test 4:10-20; 2021May01" has no
        // issue part for it.
        model.setIssue("null");
        model.setPage("10-20");
        model.setJournalname("J Test");
        // An ISO date, listed in rows as the year, short month and day, so 2021-05-01 shows as
        // 2021May01.
        model.setPublishedonline(date);
        model.setUrl("https://example.org/" + doi);
        model.setImpactfactor(impactFactor);
        return model;
    }

    private static void saveMyArticle(CrossRefModel model) {
        // My Articles are stored with their published date, which sets their order; favourites are
        // stored without one.
        CrossRefDB.getInstance().insertMyArticle(model.getdOI(), new Gson().toJson(model), model.getPublishedonline());
    }

    private static void saveFavourite(CrossRefModel model) {
        CrossRefDB.getInstance().insertFavourite(model.getdOI(), new Gson().toJson(model));
    }

    private String shownText(int id) {
        return text(activity.findViewById(android.R.id.content), id);
    }

    private Fragment shownTab() {
        // The tab fragment sits in frame_content, inside ArticleHomeFragment, which fills
        // contentContainer.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    private void openSavedArticleAndComeBack(int listId, String doi) {
        // relSearchRoot is the tappable root of a result row; tapping it opens the article page.
        tapIn(row(activity, listId, 0), R.id.relSearchRoot);
        assertTrue(shownFragment(activity) instanceof SearchDetailsFragment);
        WebView page = (WebView) activity.findViewById(R.id.wvSearchResultsDetails);
        assertEquals("https://example.org/" + doi, shadowOf(page).getLastLoadedUrl());
        activity.onBackPressed();
        AppTestSupport.idle();
        assertTrue(shownFragment(activity) instanceof ArticleHomeFragment);
    }

    @Test
    public void myArticlesListsTheSavedArticlesWithTheirCountAndImpactFactorTotal() {
        saveMyArticle(article("a1", "2021-05-01", "3.456"));
        saveMyArticle(article("a2", "2020-05-01", "1.2"));
        saveMyArticle(article("a3", "2019-05-01", ""));
        tap(activity, R.id.txtMyArticles);

        assertTrue(shownTab() instanceof MyArticleFragment);
        // The heading shows the count of saved articles, 3 here.
        assertEquals("My Articles (3)", shownText(R.id.txtMyArticleFragment));
        // 3.456 + 1.2 = 4.656, shown rounded to two places as 4.66; the empty impact factor adds
        // nothing.
        assertEquals("My Total Impact Factor: 4.66", shownText(R.id.txtImpactFactor));
        // Three articles plus one ad row make four adapter items.
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.rvmyArticle)).getAdapter().getItemCount());
        assertEquals("Title of a1", text(row(activity, R.id.rvmyArticle, 0), R.id.txtSearchTitle));
        assertEquals("J Test 4:10-20; 2021May01", text(row(activity, R.id.rvmyArticle, 0), R.id.txtpmid));
        // The ad takes position 2, so the third article moves to position 3 but keeps serial
        // number 3.
        assertEquals("Ad", text(row(activity, R.id.rvmyArticle, 2), R.id.adViewHomeScreen));
        assertEquals("3", text(row(activity, R.id.rvmyArticle, 3), R.id.txtSerialNumber));
        // An empty impact factor is shown as N/A.
        assertEquals("N/A", text(row(activity, R.id.rvmyArticle, 3), R.id.txJournalIfValue));

        openSavedArticleAndComeBack(R.id.rvmyArticle, "a1");
        // The tab is remembered across the detail page: FRAGMENT_SELECTION holds "1" for My
        // Articles.
        assertEquals("1", new Global(activity).getPrefString(Constants.FRAGMENT_SELECTION));
        assertTrue(shownTab() instanceof MyArticleFragment);
    }

    @Test
    public void myArticlesRemovesByDoiTogglesFavouriteAndShares() {
        saveMyArticle(article("a1", "2021-05-01", "3.456"));
        saveMyArticle(article("a2", "2020-05-01", "1.2"));
        tap(activity, R.id.txtMyArticles);

        // Row 1 is a2, the older article; the same icon adds it to favourites and then removes it.
        tapIn(row(activity, R.id.rvmyArticle, 1), R.id.imgAddtoFavorite);
        assertEquals("Added to Favorite", ShadowToast.getTextOfLatestToast());
        assertTrue(CrossRefDB.getInstance().ifExistsFavorite("a2"));
        tapIn(row(activity, R.id.rvmyArticle, 1), R.id.imgAddtoFavorite);
        assertEquals("Removed from Favorite", ShadowToast.getTextOfLatestToast());
        assertFalse(CrossRefDB.getInstance().ifExistsFavorite("a2"));

        tapIn(row(activity, R.id.rvmyArticle, 1), R.id.imgshare);
        // The share intent arrives wrapped in a chooser, under EXTRA_INTENT, with the article URL
        // as its text.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.org/a2", share.getStringExtra(Intent.EXTRA_TEXT));

        // Row 0 is a1, so deleting it leaves only a2; the count drops to 1 and the total to 1.2.
        tapIn(row(activity, R.id.rvmyArticle, 0), R.id.imgDeleteMyArticle);
        assertEquals("Removed from My Article", ShadowToast.getTextOfLatestToast());
        assertFalse(CrossRefDB.getInstance().ifExistsMyArticle("a1"));
        assertTrue(CrossRefDB.getInstance().ifExistsMyArticle("a2"));
        assertEquals("My Articles (1)", shownText(R.id.txtMyArticleFragment));
        assertEquals("My Total Impact Factor: 1.2", shownText(R.id.txtImpactFactor));
        assertEquals("Title of a2", text(row(activity, R.id.rvmyArticle, 0), R.id.txtSearchTitle));
    }

    @Test
    public void theNinthActionActsOnTheTappedArticleAfterEachAdOrAtOnceWhenNoneLoadedOrPaid() {
        for (int i = 1; i <= 4; i++) {
            // Dates run from 2021-05-04 for a1 down to 2021-05-01 for a4, so a1 lists first and
            // each delete of row 0 removes the next DOI in turn.
            saveMyArticle(article("a" + i, "2021-05-0" + (5 - i), "1"));
        }
        tap(activity, R.id.txtMyArticles);
        Global global = new Global(activity);

        // Twice, so a delete must also go through after a second video and the counter must reset
        // each time.
        for (String doi : new String[]{"a1", "a2"}) {
            nextActionIsNinth(activity);
            tapIn(row(activity, R.id.rvmyArticle, 0), R.id.imgDeleteMyArticle);
            assertFalse(CrossRefDB.getInstance().ifExistsMyArticle(doi));
            assertEquals(0, global.getPrefInteger(Constants.ADS_COUNTER));
            assertEquals(1, videosShown());
        }

        goOffline(activity);
        // Taps the My Articles tab again, with the device offline, before the next ninth delete.
        tap(activity, R.id.txtMyArticleFragment);
        nextActionIsNinth(activity);
        tapIn(row(activity, R.id.rvmyArticle, 0), R.id.imgDeleteMyArticle);
        assertFalse(CrossRefDB.getInstance().ifExistsMyArticle("a3"));

        nextActionIsNinth(activity);
        // Paid: the ninth delete runs with no video.
        global.setPrefInteger(Constants.IN_APP_PURCHASE, 1);
        tapIn(row(activity, R.id.rvmyArticle, 0), R.id.imgDeleteMyArticle);
        assertFalse(CrossRefDB.getInstance().ifExistsMyArticle("a4"));
        // With no articles left, the heading drops the count but keeps its trailing space.
        assertEquals("My Articles ", shownText(R.id.txtMyArticleFragment));
        assertEquals(0, videosShown());
    }

    @Test
    public void favouritesOpenRemoveToggleMyArticleAndShare() {
        saveFavourite(article("a1", "2021-05-01", "2.5"));
        saveFavourite(article("a2", "2020-05-01", "1.5"));
        tap(activity, R.id.txtMyArticles);
        tap(activity, R.id.txtFavoriteFragment);
        assertTrue(shownTab() instanceof FavouritesFragment);
        // Two favourites plus one ad row make three items.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rvfavourite)).getAdapter().getItemCount());
        // Favourites list newest first by the time they were saved, which can fall in one second.
        String first = CrossRefDB.getInstance().getFavourites().get(0).getdOI();
        String second = CrossRefDB.getInstance().getFavourites().get(1).getdOI();

        // The first favourite gets added to My Articles, then removed by a second tap, and the My
        // Articles heading follows each change.
        tapIn(row(activity, R.id.rvfavourite, 0), R.id.imgAddtoMyArticle);
        assertEquals("Added to My Article", ShadowToast.getTextOfLatestToast());
        assertTrue(CrossRefDB.getInstance().ifExistsMyArticle(first));
        assertEquals("My Articles (1)", shownText(R.id.txtMyArticleFragment));
        tapIn(row(activity, R.id.rvfavourite, 0), R.id.imgAddtoMyArticle);
        assertEquals("Removed from My Article", ShadowToast.getTextOfLatestToast());
        assertEquals("My Articles ", shownText(R.id.txtMyArticleFragment));

        tapIn(row(activity, R.id.rvfavourite, 1), R.id.imgshare);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.org/" + second, share.getStringExtra(Intent.EXTRA_TEXT));

        openSavedArticleAndComeBack(R.id.rvfavourite, first);
        // The tab is remembered as "2" for Favourites, so the same tab is shown on return.
        assertEquals("2", new Global(activity).getPrefString(Constants.FRAGMENT_SELECTION));
        assertTrue(shownTab() instanceof FavouritesFragment);

        // The favourites delete reuses the imgDeleteMyArticle id, and it removes only the tapped
        // favourite.
        tapIn(row(activity, R.id.rvfavourite, 1), R.id.imgDeleteMyArticle);
        assertEquals("Removed from favorite", ShadowToast.getTextOfLatestToast());
        assertFalse(CrossRefDB.getInstance().ifExistsFavorite(second));
        assertTrue(CrossRefDB.getInstance().ifExistsFavorite(first));
    }

    @Test
    public void theNinthFavouriteActionRunsAfterEachAdAndAtOnceWhenNoneLoaded() {
        for (String doi : new String[]{"a1", "a2", "a3"}) {
            saveFavourite(article(doi, "2021-05-01", "1"));
        }
        tap(activity, R.id.txtMyArticles);
        tap(activity, R.id.txtFavoriteFragment);
        // Three favourites: each ninth delete after a video leaves 2, then 1.
        for (int left = 2; left >= 1; left--) {
            nextActionIsNinth(activity);
            tapIn(row(activity, R.id.rvfavourite, 0), R.id.imgDeleteMyArticle);
            assertEquals(left, CrossRefDB.getInstance().getFavourites().size());
            assertEquals(1, videosShown());
        }
        goOffline(activity);
        // Offline, no video loads, so the last delete empties the list at once and no video is
        // counted.
        tap(activity, R.id.txtFavoriteFragment);
        nextActionIsNinth(activity);
        tapIn(row(activity, R.id.rvfavourite, 0), R.id.imgDeleteMyArticle);
        assertTrue(CrossRefDB.getInstance().getFavourites().isEmpty());
        assertEquals(0, videosShown());
    }
}
