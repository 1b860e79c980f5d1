package com.calralor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calralor.Activity.MainActivity;
import com.calralor.CrossRefLocalDatabase.CrossRefDB;
import com.calralor.Utils.Constants;
import com.calralor.Utils.Global;

import java.io.File;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import searchservice.SearchService;

/**
 * Starts the app as its users do, against the stand-in service of stubs/searchservice.
 */
public final class AppTestSupport {
    public static final String MESSAGES_FILE = "target/test-contact-messages.txt";

    private AppTestSupport() {
    }

    /** Starts the stand-in service once per JVM; call before any app code reads Constants. */
    public static synchronized void useStandInService() throws Exception {
        if (System.getProperty("calralor.service.url") == null) {
            int port = SearchService.start(0, Paths.get("stubs/searchservice/articles.json"),
                    Paths.get(MESSAGES_FILE)).getAddress().getPort();
            System.setProperty("calralor.service.url", "http://127.0.0.1:" + port);
        }
    }

    /** Starts MainActivity on an empty database, as a first start would. */
    public static MainActivity startApp() throws Exception {
        useStandInService();
        new File(CrossRefDB.strFullDbPath).delete();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the app waits for the service. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(20);
        }
    }

    public static void tap(Activity activity, int id) {
        tapIn(activity.getWindow().getDecorView(), id);
    }

    public static Fragment shownFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
    }

    /** Lays a list out as the screen would, and returns the row at that position. */
    public static View row(Activity activity, int listId, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void tapIn(View row, int id) {
        row.findViewById(id).performClick();
        idle();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The title the screens put in the action bar, empty while it shows none. */
    public static String actionBarTitle(MainActivity activity) {
        ActionBar bar = activity.getSupportActionBar();
        return (bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) == 0 ? "" : text(bar.getCustomView(), R.id.tvTitle);
    }

    /** Takes the device offline: searches and messages are not sent, rewarded videos fail to load. */
    public static void goOffline(Activity activity) {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** Makes the next counted action the ninth of the ad cycle, and forgets the videos shown. */
    public static void nextActionIsNinth(Activity activity) {
        new Global(activity).setPrefInteger(Constants.ADS_COUNTER, 8);
        ShadowLog.clear();
    }

    /** The rewarded videos opened since nextActionIsNinth. */
    public static int videosShown() {
        return ShadowLog.getLogsForTag("2").size();
    }
}
