// Stand-in for SimpleArcLoader, which no registry serves: a progress dialog that spins in the
// configured colour.
package com.leo.simplearcloader;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ProgressBar;

public class SimpleArcDialog extends Dialog {
    private final ProgressBar progressBar;

    public SimpleArcDialog(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        setContentView(progressBar);
    }

    public void setConfiguration(ArcConfiguration configuration) {
        if (configuration.colors.length > 0) {
            progressBar.getIndeterminateDrawable().setColorFilter(configuration.colors[0], PorterDuff.Mode.SRC_IN);
        }
    }
}
