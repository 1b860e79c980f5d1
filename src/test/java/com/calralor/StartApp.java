/*
 * Starts MainActivity and draws its window's decor view onto a bitmap of the view's own size. It
 * then writes the bitmap as a PNG to target/screen.png, with Robolectric's native graphics mode so
 * the drawing produces real pixels.
 */
package com.calralor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calralor.Activity.MainActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: MainActivity in Robolectric, against the stand-in service, drawn
 * to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppTestSupport.startApp();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist. The quality argument of 100 is ignored for lossless PNG.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }
}
