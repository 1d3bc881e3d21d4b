package com.dw.communication;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import supabase.BackendStandIn;

/**
 * The start: runs the app's launcher activity in its host, Robolectric, against the backend stand-in on this
 * machine, prints the texts of its first screen and writes a PNG of it to target/start-screen.png. It is a
 * launcher, not part of the test suite (its name keeps it out of the default run):
 * mvn -q test -Dtest=StartScreen -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {
    @Test
    public void start() throws Exception {
        BackendStandIn backend = BackendStandIn.start(0);
        // The host JVM has no Android keystore: the device's keystore stand-in takes its place.
        keystore.AndroidKeyStoreProvider.install();
        try {
            Context app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("dw_config", Context.MODE_PRIVATE).edit()
                    .putString("backend_provider", "supabase")
                    .putString("supabase_url", backend.url())
                    .putString("supabase_anon_key", backend.anonKey())
                    .commit();
            // Named, not linked: the launcher still compiles while MainActivity waits on other classes.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName("com.dw.communication.MainActivity");
            Activity activity = Robolectric.buildActivity(launcher).setup().get();
            // The launch intro (IntroView) plays its 5.2 s over the first screen, then goes.
            ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
            View root = activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collect(root, texts);
            System.out.println("First screen of " + launcher.getSimpleName() + " (backend " + backend.url() + "):");
            for (String text : texts) System.out.println("  " + text);
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 2160);
            Bitmap bitmap = Bitmap.createBitmap(1080, 2160, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + png.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) texts.add(text.getText().toString());
            else if (text.getHint() != null && text.getHint().length() > 0) texts.add("[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
