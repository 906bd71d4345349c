/*
 * Runs the app once the way the launcher would, against a folder of pages given by the site system
 * property or a default folder, so the result can be looked at by hand. It serves that folder,
 * starts MainActivity from the package's launch intent and runs the services it started. It then
 * prints the text of every view that shares the banner's parent and draws the whole window into a
 * PNG under target.
 */
package com.ralnevik.whatsplus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as its launcher does, against the pages of stubs/web/site or of the folder in -Dsite. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Rule
    public Phone phone = new Phone();

    @Test
    public void start() throws Exception {
        phone.serve(Paths.get(System.getProperty("site", "stubs/web/site")));
        Context context = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        Phone.runStartedServices();

        // Takes the banner's parent as the screen; the cast in the loop needs every child of it to
        // be a TextView.
        ViewGroup screen = (ViewGroup) activity.findViewById(R.id.banner).getParent();
        for (int i = 0; i < screen.getChildCount(); i++) {
            System.out.println(((TextView) screen.getChildAt(i)).getText());
        }
        View decor = activity.getWindow().getDecorView();
        // Sized from the decor view that setup has laid out; drawing real pixels into it relies on
        // the native graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // PNG is lossless, so the quality value of 100 has no effect; the target folder must
        // already exist or the stream fails to open.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
