package com.calralor.Utils;

import android.app.Activity;
import android.view.View;

/**
 * A burst on a tapped icon: the icon swells and springs back.
 */
public class SmallBang {

    public static SmallBang attach2Window(Activity activity) {
        return new SmallBang();
    }

    public void bang(final View view) {
        view.animate().scaleX(1.4f).scaleY(1.4f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(150);
            }
        });
    }
}
