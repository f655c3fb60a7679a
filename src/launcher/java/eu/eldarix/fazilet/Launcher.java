/*
 * Starts the app as Android would, under Robolectric (its host here): FaziletApplication, then
 * MainActivity through its lifecycle, and writes a PNG of each window it shows to target/.
 * Run: mvn test -Dtest=Launcher
 */
package eu.eldarix.fazilet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Native graphics mode makes view.draw render real pixels into the bitmap; without it the saved
 * PNGs would not show the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws IOException {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its window is laid out and sized when drawn.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs tasks still queued on the main looper, such as a dialog shown from a posted
        // runnable, before anything is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(activity.getWindow().getDecorView(), "target/screen-main.png");
        // Null when no dialog was ever created; a dismissed one is skipped by the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            screenshot(dialog.getWindow().getDecorView(), "target/screen-dialog.png");
        }
    }

    private static void screenshot(View view, String file) throws IOException {
        // Bitmap.createBitmap throws for a zero width or height, so the view must already be
        // measured and laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Launcher: wrote " + file);
    }
}
