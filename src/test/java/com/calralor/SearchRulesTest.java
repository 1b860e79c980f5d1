/*
 * Checks the rules the search screens depend on, calling CrossRefDB and MainActivity directly
 * rather than through taps. It covers storing search results (authors joined and split, the table
 * emptied or dropped), the results title and its count limit, the citation line when the volume
 * and date fields hold odd values, and where history places its ad rows.
 */
package com.calralor;

import static com.calralor.AppTestSupport.actionBarTitle;
import static com.calralor.AppTestSupport.row;
import static com.calralor.AppTestSupport.startApp;
import static com.calralor.AppTestSupport.tap;
import static com.calralor.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.calralor.Activity.MainActivity;
import com.calralor.CrossRefLocalDatabase.CrossRefDB;
import com.calralor.Model.CrossRefModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the search jobs rest on: stored results, the results title, and history's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = startApp();
    }

    /**
     * Builds an article whose volume is the literal text "null", whose date cannot be parsed and
     * whose impact factor is empty, so these tests can show how such values are displayed.
     */
    private static CrossRefModel article(String doi, List<String> authors) {
        CrossRefModel model = new CrossRefModel();
        model.setdOI(doi);
        model.setTitle("Title of " + doi);
        model.setAuthor(authors);
        model.setVolume("null");
        model.setIssue("7");
        model.setPage("1-9");
        model.setJournalname("J Test");
        model.setPublishedonline("not a date");
        model.setUrl("https://example.org/" + doi);
        model.setImpactfactor("");
        return model;
    }

    /**
     * Results are written only after createSearchRecordtable. An author list is stored joined and
     * comes back split, so an empty list returns as one empty string. Creating the table again
     * empties it, and after a drop the read gives an empty list.
     */
    @Test
    public void storedResultsComeBackWithAuthorsJoinedAndSplitUntilDropped() {
        CrossRefDB db = CrossRefDB.getInstance();
        db.createSearchRecordtable();
        db.insertSearchResult(new ArrayList<>(Arrays.asList(
                article("d1", Arrays.asList("Ann Lee", "Bo Chan")), article("d2", Collections.<String>emptyList()))));

        List<CrossRefModel> stored = db.getSearchCrossrefList();
        assertEquals(2, stored.size());
        assertEquals(Arrays.asList("Ann Lee", "Bo Chan"), stored.get(0).getAuthor());
        assertEquals("Title of d1", stored.get(0).getTitle());
        assertEquals("https://example.org/d1", stored.get(0).getUrl());
        assertEquals(Arrays.asList(""), stored.get(1).getAuthor());

        db.createSearchRecordtable();
        assertTrue(db.getSearchCrossrefList().isEmpty());
        db.insertSearchResult(new ArrayList<>(Arrays.asList(article("d3", Arrays.asList("X")))));
        db.dropSearchRecordTable();
        assertTrue(db.getSearchCrossrefList().isEmpty());
    }

    /**
     * pubListCallBack is called without any search, and idle lets the posted UI work run. Zero
     * articles still give "(0)", and 201 give "(200)". The citation keeps the issue 7 before the
     * colon where the volume is "null", and the unparsable date leaves nothing after "; ".
     */
    @Test
    public void resultsTitleCountsArticlesUpTo200AndAnUnreadableDateLeavesTheLineOpen() {
        activity.pubListCallBack(new ArrayList<CrossRefModel>(), "none");
        AppTestSupport.idle();
        assertEquals("none (0)", actionBarTitle(activity));

        ArrayList<CrossRefModel> many = new ArrayList<>();
        for (int i = 0; i < 201; i++) {
            many.add(article("d" + i, Arrays.asList("Ann Lee")));
        }
        activity.pubListCallBack(many, "many");
        AppTestSupport.idle();
        assertEquals("many (200)", actionBarTitle(activity));
        assertEquals("J Test 7:1-9; ", text(row(activity, R.id.rvSearchResultList, 0), R.id.txtpmid));
    }

    /**
     * With no history the title has no count. Eight terms plus ad rows at positions 3, 6 and 9
     * give 11 rows, so term4 sits at row 4 and term8 at row 10.
     */
    @Test
    public void historyPutsAnAdRowAfterTheFirstThreeTermsThenEveryTwoAndShowsEveryTerm() {
        tap(activity, R.id.txtHistory);
        assertEquals("History", actionBarTitle(activity));

        for (int i = 1; i <= 8; i++) {
            CrossRefDB.getInstance().InsertSearchHistroy("term" + i);
        }
        // Going Home and back rebuilds the history list so that it shows the terms just inserted.
        tap(activity, R.id.txtHome);
        tap(activity, R.id.txtHistory);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvHistory);
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("term3", text(row(activity, R.id.rvHistory, 2), R.id.txtSearchTerm));
        assertEquals("Ad", text(row(activity, R.id.rvHistory, 3), R.id.adViewHomeScreen));
        assertEquals("term4", text(row(activity, R.id.rvHistory, 4), R.id.txtSearchTerm));
        assertEquals("Ad", text(row(activity, R.id.rvHistory, 9), R.id.adViewHomeScreen));
        assertEquals("term8", text(row(activity, R.id.rvHistory, 10), R.id.txtSearchTerm));
    }
}
