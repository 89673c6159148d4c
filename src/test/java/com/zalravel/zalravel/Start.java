/*
 * Builds SplashActivity through Robolectric and waits up to ten seconds for it to start another
 * activity. It then builds that activity from the recorded intent and lets the main looper settle.
 * Each screen is measured and laid out at 480 by 800, drawn into a bitmap and written as a PNG.
 */
package com.zalravel.zalravel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalravel.zalravel.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the host's part. With the backend replacement running, Android's steps are taken as a phone
 * takes them: ZalraVelApplication, SplashActivity, then the screen it opens; each screen's class is printed and a
 * PNG of it saved under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
    @Test
    public void start() throws Exception {
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        save(splash);
        final Intent[] next = new Intent[1];
        // The lambda stores the intent while it tests it, so the array holds that intent once
        // await returns.
        await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // The class named in the intent's component is loaded by name, so whatever screen the
        // splash chooses is built with its own intent extras.
        Activity screen = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        await(() -> true);
        save(screen);
    }

    static void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measure and layout must run before draw; without them the view tree has no size and
        // draws nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getName() + " -> " + file);
    }
}
