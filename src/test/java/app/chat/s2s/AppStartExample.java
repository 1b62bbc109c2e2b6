/*
 * Starts the launcher activity from a fresh state under Robolectric with native graphics and waits
 * until the accept button exists. It then walks the decor view tree, gathers each shown non-empty
 * TextView text and checks that the terms wording is among them. Finally it lays the decor view
 * out at a fixed 720 by 1280, draws it into an ARGB bitmap and saves that as a PNG under target.
 */
package app.chat.s2s;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.chat.s2s.kotlin.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;

/**
 * The README's start example, the host's part only: with the stub server running it starts the launcher
 * AppActivity as a fresh install, prints the texts its first screen shows and writes target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartExample {

    @Test
    public void freshStartShowsTheTermsScreen() throws Exception {
        TestSupport.freshStart();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        final View root = controller.get().getWindow().getDecorView();
        // The first screen can appear only after later main-looper work, so the check waits for
        // the accept button instead of reading the tree straight after setup.
        TestSupport.idleUntil(() -> root.findViewById(R.id.button_accept_continue) != null);
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("First screen shows:\n" + texts);
        assertTrue(texts.toString().contains("Agree and continue"));
        assertTrue(texts.toString().contains("Terms of Service"));

        // Measuring and laying out explicitly gives the decor view a known size; without it
        // getWidth and getHeight could be zero, and createBitmap throws on a zero size.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the tree depth-first in child order; isShown also checks ancestors, so texts under a
     * hidden group are left out, as are empty ones, while groups are still descended.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
