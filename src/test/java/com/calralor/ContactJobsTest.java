/*
 * Robolectric tests that start MainActivity on an empty database, open the Contact section and
 * drive its screens by tapping views. They check which fragment fills contentContainer, the latest
 * toast, the intents started, and the ADS_COUNTER and IN_APP_PURCHASE preferences. The helpers
 * assert that Back returns to ContactFragment, that a tap started an ACTION_VIEW intent for a
 * given URL, or that it restarted MainActivity as a new, cleared task. The ad tests call
 * nextActionIsNinth to set the counter to 8, so the next counted action is the ninth, and then
 * count rewarded videos with videosShown.
 */
package com.calralor;

import static com.calralor.AppTestSupport.MESSAGES_FILE;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.calralor.Activity.MainActivity;
import com.calralor.Fragment.ContactFragment;
import com.calralor.Fragment.DevelopersFragment;
import com.calralor.Fragment.EmailFragment;
import com.calralor.Fragment.SearchListFragment;
import com.calralor.Fragment.SocialFragment;
import com.calralor.Utils.Constants;
import com.calralor.Utils.Global;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 11 to 16: Contact, Email, Social, the developer page, remove ads and the ad gating, from
 * MainActivity's Contact section.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
    private MainActivity activity;
    private Global global;

    @Before
    public void setUp() throws Exception {
        // startApp deletes the database file before building the activity, so each test begins
        // with no saved data.
        activity = startApp();
        global = new Global(activity);
        // Contact goes on the back stack, so Back from any of its subscreens lands here again.
        tap(activity, R.id.txtContact);
    }

    private void back() {
        activity.onBackPressed();
        // Runs pending main-looper work so the popped transaction has finished before the fragment
        // is checked.
        AppTestSupport.idle();
        assertTrue(shownFragment(activity) instanceof ContactFragment);
    }

    private void assertOpens(String url) {
        // getNextStartedActivity consumes the recorded intent, so each call checks the next one
        // started after the previous check.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private void assertRestartsMainActivity() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Flags are compared exactly, so any extra flag on the restart intent fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }

    private void type(int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private void send(String expectedToast) {
        tap(activity, R.id.txtContactSend);
        // Reads only the most recent toast, so each send must raise its own message.
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactShowsTheCopyrightYearAndOpensEmailSocialAndTheDeveloperPage() {
        // The third contact line must hold a range ending in the current year, followed by a
        // space; the text is read from the whole content view.
        assertTrue(text(activity.findViewById(android.R.id.content), R.id.txtContactLineThree)
                .contains("-" + Calendar.getInstance().get(Calendar.YEAR) + " "));
        tap(activity, R.id.txtEmailContact);
        assertTrue(shownFragment(activity) instanceof EmailFragment);
        back();
        tap(activity, R.id.txtSocialContact);
        assertTrue(shownFragment(activity) instanceof SocialFragment);
        back();
        // All three developer links must open the same page, and each is followed by a Back to
        // Contact.
        for (int developerLink : new int[]{R.id.txtDeveloperPage, R.id.imgCompanyLogo, R.id.relRedirecttoDeveloper}) {
            tap(activity, developerLink);
            assertTrue(shownFragment(activity) instanceof DevelopersFragment);
            back();
        }
    }

    @Test
    public void emailChecksEachFieldThenSendsTheMessageAndReturnsToContact() throws Exception {
        tap(activity, R.id.txtEmailContact);
        // The fields are checked in a fixed order: name, email, email format, message, then
        // message length. Each send stops at the first failing check.
        send("Please enter name");
        type(R.id.edtContactName, "Ada Reader");
        send("Please enter email address");
        // This address is rejected as invalid; the next one, with capitals, digits, a hyphen and
        // several subdomains, must pass.
        type(R.id.edtContactEmail, "ada.reader@example");
        send("Please enter valid email address");
        type(R.id.edtContactEmail, "Ada.Reader@mail.uni-2.example.org");
        send("Please enter message");
        // The double space must not add an empty word: nine words still fail the ten-word check.
        // The next message reaches ten words using a newline as one of its separators.
        type(R.id.edtContactMessage, "one two three four five six seven eight  nine");
        send("message should atleast have 10 words.");
        type(R.id.edtContactMessage, "one two three four five six seven eight nine\nten");
        tap(activity, R.id.txtContactSend);

        // The message is posted to the service over the network, so the main looper is polled
        // until the screen is back on Contact.
        waitFor(() -> shownFragment(activity) instanceof ContactFragment);
        assertEquals("Submitted successfully", ShadowToast.getTextOfLatestToast());
        // The service writes what it receives to MESSAGES_FILE; the stored text must include the
        // entered address and "Article Search".
        String stored = new String(Files.readAllBytes(Paths.get(MESSAGES_FILE)), StandardCharsets.UTF_8);
        assertTrue(stored.contains("Ada.Reader@mail.uni-2.example.org"));
        assertTrue(stored.contains("Article Search"));
    }

    @Test
    public void emailGoesBackToContactOrRestartsTheApp() {
        tap(activity, R.id.txtEmailContact);
        // relBackFromEmail returns to Contact, while txtBackToHome restarts the app with a cleared
        // task.
        tap(activity, R.id.relBackFromEmail);
        assertTrue(shownFragment(activity) instanceof ContactFragment);
        tap(activity, R.id.txtEmailContact);
        tap(activity, R.id.txtBackToHome);
        assertRestartsMainActivity();
    }

    @Test
    public void socialLinksOpenTheirPages() {
        tap(activity, R.id.txtSocialContact);
        tap(activity, R.id.relSocialFacebook);
        assertOpens("https://www.facebook.com/n/?sampleapp");
        tap(activity, R.id.relSocialTwitter);
        assertOpens("https://twitter.com/sampleapp");
        tap(activity, R.id.relSocialLinkedin);
        assertOpens("https://www.linkedin.com/company/sampleapp/");
        tap(activity, R.id.txtBackToHome);
        assertRestartsMainActivity();
        // Robolectric only records the restart intent, so the Social screen is still shown and its
        // back control still returns to Contact.
        tap(activity, R.id.relBackFromEmail);
        assertTrue(shownFragment(activity) instanceof ContactFragment);
    }

    @Test
    public void developerPageListsTheAppsAndOpensTheTappedOne() {
        tap(activity, R.id.txtDeveloperPage);
        // Rows follow the array order: row 0 is the first name and row 1 opens the second URL.
        assertEquals("Journal Finder", text(row(activity, R.id.rvMoreApps, 0), R.id.txtAppName));
        tapIn(row(activity, R.id.rvMoreApps, 1), R.id.lvMoreAppsRoot);
        assertOpens("https://example.org/apps/citation-helper");
    }

    @Test
    public void removeAdsWithoutAStoreEndsInAnErrorAndStaysUnpaid() {
        // No billing service connects under Robolectric, so the purchase ends with that error name
        // as a toast. The purchase preference stays at its default of 0.
        tap(activity, R.id.txtRemoveAds);
        assertEquals("SERVICE_NOT_CONNECTED", ShadowToast.getTextOfLatestToast());
        assertEquals(0, global.getPrefInteger(Constants.IN_APP_PURCHASE));
    }

    @Test
    public void bannersAreRequestedOnlyWhenUnpaid() {
        // An unpaid screen shows "Ad" in adView. Once IN_APP_PURCHASE is 1, the next screen opened
        // leaves the text empty.
        assertEquals("Ad", text(activity.findViewById(android.R.id.content), R.id.adView));
        global.setPrefInteger(Constants.IN_APP_PURCHASE, 1);
        tap(activity, R.id.txtSocialContact);
        assertEquals("", text(activity.findViewById(android.R.id.content), R.id.adView));
    }

    @Test
    public void everyNinthActionShowsTheRewardedVideoFirstUnlessPaid() throws Exception {
        // Each opening of Email counts one action: after the i-th tap the counter holds i, from 1
        // to 8.
        for (int i = 1; i <= 8; i++) {
            tap(activity, R.id.txtEmailContact);
            assertEquals(i, global.getPrefInteger(Constants.ADS_COUNTER));
            back();
        }
        // With the counter at 8, the next tap is the ninth action. It shows one video, still opens
        // Email, and resets the counter to 0.
        nextActionIsNinth(activity);
        tap(activity, R.id.txtEmailContact);
        assertTrue(shownFragment(activity) instanceof EmailFragment);
        assertEquals(0, global.getPrefInteger(Constants.ADS_COUNTER));
        assertEquals(1, videosShown());

        nextActionIsNinth(activity);
        // Paid users get no video on the ninth action, here a search, yet the counter still resets
        // to 0.
        global.setPrefInteger(Constants.IN_APP_PURCHASE, 1);
        tap(activity, R.id.txtHome);
        ((EditText) activity.findViewById(R.id.edtSearch)).setText("okafor");
        tap(activity, R.id.btn_search);
        // Search results come from the service, so the test waits for the list screen.
        waitFor(() -> shownFragment(activity) instanceof SearchListFragment);
        assertEquals(0, global.getPrefInteger(Constants.ADS_COUNTER));
        assertEquals(0, videosShown());
    }

    @Test
    public void theNinthEmailAndSocialTapsGoOnAfterEachVideoAndAtOnceWhenNoneLoaded() {
        tap(activity, R.id.txtEmailContact);
        // The check runs twice, so the action must also go on after a second video, not only after
        // the first one.
        for (int video = 0; video < 2; video++) {
            nextActionIsNinth(activity);
            tap(activity, R.id.txtBackToHome);
            assertRestartsMainActivity();
            assertEquals(1, videosShown());
        }
        back();
        tap(activity, R.id.txtSocialContact);
        for (int video = 0; video < 2; video++) {
            nextActionIsNinth(activity);
            tap(activity, R.id.relSocialTwitter);
            assertOpens("https://twitter.com/sampleapp");
            assertEquals(1, videosShown());
        }
        back();

        // Offline, no video loads, so the ninth tap goes on at once. Because videosShown counts
        // only since the last nextActionIsNinth, the final 0 covers this offline tap.
        goOffline(activity);
        tap(activity, R.id.txtEmailContact);
        nextActionIsNinth(activity);
        tap(activity, R.id.txtBackToHome);
        assertRestartsMainActivity();
        back();
        tap(activity, R.id.txtSocialContact);
        nextActionIsNinth(activity);
        tap(activity, R.id.relSocialLinkedin);
        assertOpens("https://www.linkedin.com/company/sampleapp/");
        assertEquals(0, videosShown());
    }
}
