/*
 * Brings HomeActivity up through Robolectric's activity controller, lets the main looper drain,
 * renders the window's root view into a bitmap saved as a PNG and prints the action bar title.
 * Nothing is asserted, so the test fails only if one of these steps throws.
 */
package de.brilefen.endlesscalendar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import de.brilefen.endlesscalendar.gui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program the way the launcher does: HomeActivity with the MAIN/LAUNCHER intent, under
 * Robolectric. Saves a picture of its window to target/home.png and prints the section title.
 * Run: mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        // An explicit component, so the intent reaches HomeActivity without any intent-filter
        // matching.
        launch.setClassName(RuntimeEnvironment.getApplication(), HomeActivity.class.getName());
        // visible() attaches the window, so the decor view is laid out with a real size before it
        // is drawn.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().visible().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View root = home.getWindow().getDecorView();
        // A zero width or height here would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target", "home.png");
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } finally {
            // Closed in finally, so a failed compress still releases the file.
            stream.close();
        }
        System.out.println("Section: " + home.getSupportActionBar().getTitle());
        System.out.println("Screen:  " + out.getAbsolutePath());
    }
}
