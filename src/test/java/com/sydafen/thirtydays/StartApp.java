/*
 * Starts MainActivity the way the tests do, prints every text found on its decor view with line
 * breaks flattened, and draws that view into a PNG file.
 */
package com.sydafen.thirtydays;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sydafen.thirtydays.activities.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (README): launches MainActivity against the plans server stand-in, waits for the
 * plans, prints the texts on screen and writes target/start.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Plans server stand-in at " + server.baseUrl());
        MainActivity activity = startMain();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen shows:");
        for (String text : texts(screen)) System.out.println("  " + text.replace("\n", " "));

        // Native graphics mode makes draw produce real pixels; the bitmap takes the decor view's
        // laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            // The quality 100 has no effect for PNG, which is lossless; the target folder must
            // already exist, or FileOutputStream throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
