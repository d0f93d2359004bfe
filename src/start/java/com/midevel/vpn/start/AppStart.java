/*
 * Brings up the stub server and the VPN service, then launches whatever activity the manifest's
 * launch intent names. It pumps the main looper and started services until the loading view hides
 * or 20 seconds pass. It then prints the connect button text and every visible text found by a
 * depth-first walk of the window, and saves the drawn window as a PNG.
 */
package com.midevel.vpn.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midevel.vpn.safe.proxy.fast.secure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the app in Robolectric as Android would (its Application, then the manifest's
 * launcher activity) against the stub API server, and shows the main screen once sign-in ends.
 * Run with the README's start command; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Host.startApiServer();
        Application app = RuntimeEnvironment.getApplication();
        // The VPN service must exist before the activity starts, so that a bind made during setup
        // finds its binder registered.
        Host.vpnService(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the launch intent, so the launched activity follows the
        // manifest rather than a fixed class.
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        View loading = activity.findViewById(R.id.loading_view);
        // A timeout returns false and is not checked, so the output still follows and shows
        // whether loading ended.
        Host.waitFor(app, 20000, () -> loading.getVisibility() != View.VISIBLE);
        Host.pump(app);

        System.out.println("== " + app.getClass().getName() + " started " + activity.getClass().getName());
        System.out.println("connect button: " + ((TextView) activity.findViewById(R.id.connect_btn_text)).getText());
        System.out.println("loading view: " + (loading.getVisibility() == View.VISIBLE ? "shown" : "gone"));
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("visible texts:" + texts);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/main-screen.png; API server log: " + Host.SERVER_LOG);
    }

    private static void collectTexts(View view, StringBuilder out) {
        // An invisible view skips its whole subtree, so texts inside a hidden group are left out
        // even when their own visibility is VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
