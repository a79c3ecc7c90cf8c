/*
 * Launches MainActivity under Robolectric with native graphics and sends its HTTP and HTTPS
 * traffic through a local proxy port. It then runs the main looper until an ImageView inside the
 * banner has a drawable or 20 seconds pass. Finally it renders the decor view to a PNG and prints
 * the visible texts in view-tree order.
 */
package com.belnebex.androidqushuiyin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnebex.androidqushuiyin.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * The start, not a test: launches the app as Android would, against the API stand-in
 * (java stubs/server/ApiServer.java, port 8099 or -Dapi.port; its certificate trusted), writes target/start.png and
 * prints what the home screen shows. Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", System.getProperty("api.port", "8099"));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", System.getProperty("api.port", "8099"));
        // trusts the certificate that the API stand-in made (-Dapi.keystore, default <tmp>/apiserver-tls.p12)
        HttpsURLConnection.setDefaultSSLSocketFactory(TestServer.tls(new File(System.getProperty("api.keystore",
                new File(System.getProperty("java.io.tmpdir"), "apiserver-tls.p12").getPath())), "apiserver")
                .getSocketFactory());
        // The launch intent comes from the package manager, as a launch from the home screen
        // would, rather than being a bare activity intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        View banner = activity.findViewById(R.id.banner);
        // Each pass runs callbacks queued on the main looper, such as results posted from network
        // threads, then sleeps 20 ms so those threads can progress. On timeout the loop just ends,
        // and the printed banner state shows false.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!bannerShown(banner) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        // setup has already laid out the decor view, so its size follows the qualifiers: 360x640
        // dp at xhdpi density 2 gives a 720x1280 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the target folder must already exist, or
        // the stream cannot open.
        File file = new File("target", "start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("banner loaded: " + bannerShown(banner));
        System.out.println("screen: " + file.getAbsolutePath());
        printTexts(root);
    }

    /**
     * Depth-first search that returns true as soon as any ImageView in the subtree has a drawable;
     * other leaf views count as false.
     */
    private static boolean bannerShown(View view) {
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            return drawable != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (bannerShown(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their text is printed; lines come out in
        // depth-first order with two spaces of indent.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
