// Stand-in for SimpleArcLoader, which no registry serves: the loader's colours.
package com.leo.simplearcloader;

import android.content.Context;

public class ArcConfiguration {
    int[] colors = new int[0];

    public ArcConfiguration(Context context) {
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }
}
