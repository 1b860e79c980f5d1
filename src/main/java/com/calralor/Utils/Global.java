/*
 * Wraps one activity for toasts, keyboard hiding and network checks, and reads and writes the
 * CrossRefPref shared preferences. Every instance opens the same preferences file, so a value set
 * through one Global is read by any other, as the tests rely on.
 */
package com.calralor.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Toasts, the keyboard, the network check and the app's preferences, for one activity.
 */
public class Global {
    private static final String PREF_NAME = "CrossRefPref";
    private Activity activity;
    private SharedPreferences preferences;

    public Global(Activity activity) {
        this.activity = activity;
        preferences = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void hideKeyboard(Activity activity) {
        // With no focused view there is no window token, so nothing is hidden.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showToastMessage(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public int getPrefInteger(String key) {
        // A missing key reads as 0; ADS_COUNTER and IN_APP_PURCHASE are kept this way, so an
        // unpaid user needs no stored value.
        return preferences.getInt(key, 0);
    }

    public void setPrefInteger(String key, int value) {
        // apply writes to disk in the background, but the new value is readable at once through
        // any instance.
        preferences.edit().putInt(key, value).apply();
    }

    public String getPrefString(String key) {
        // A missing key reads as the empty string.
        return preferences.getString(key, "");
    }

    public void setPrefString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null with no active network, which is the state goOffline forces
        // in the tests.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isTablet(Context context) {
        // Masks out the size bits, so the large and xlarge layout sizes both count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
