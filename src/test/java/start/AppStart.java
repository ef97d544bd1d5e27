/*
 * Runs the app under Robolectric as a manual start and reports what the screen shows. start
 * resolves the launcher activity from the manifest and builds either the launcher intent or a VIEW
 * intent. It then starts the content providers, drains the main looper, and sets the activity up.
 * After that it advances the looper alongside real time for ten seconds before printing the
 * binding state and the screen's texts and saving a PNG. startProviders is also called from other
 * tests' setup, while printTexts and save walk and draw the decor view.
 */
package start;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.drabefen.control.DrabeFenServiceConnection;
import app.drabefen.control.MediaSession;
import de.solnotia.intercomlib.app.IntercomApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host for the README's start command: starts the app under Robolectric as Android does when the launcher
 * icon is tapped (the Application class and the launcher activity, both from the manifest), or with a deep link
 * (-Dlink=scheme://route/path) as a VIEW intent to the same activity. After 10 s it prints whether the DrabeFen
 * platform (its stand-in, installed by TestIntercomApp) is bound and the main screen still open, the texts that the
 * screen shows, and saves a PNG of it (-Dpng, default target/screen.png). It is run only by name (-Dtest=AppStart): the app's
 * own classes do the work.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        // The first activity that matches MAIN/LAUNCHER in this package is used. An empty result
        // throws IndexOutOfBoundsException here.
        ResolveInfo info = pm.queryIntentActivities(launcher, 0).get(0);
        Intent intent = launcher;
        // Without -Dlink the property is empty, and the launcher intent is used unchanged.
        String link = System.getProperty("link", "");
        if (!link.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        }
        // The explicit class is set on whichever intent was chosen, so a deep link always goes to
        // the launcher activity instead of being resolved through intent filters.
        intent.setClassName(pkg, info.activityInfo.name);
        startProviders();
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Starting " + info.activityInfo.name + (link.isEmpty() ? "" : " with " + link));

        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // the platform's connection, queued at the app's start, comes before the screen's setup (as on a phone)
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // the app's own threads (discovery, the live tab's watchdog of the platform session) run in real time
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // audioSession may be null; the check below reports a null session as not connected.
        MediaSession session = IntercomApp.audioSession;
        System.out.println("DrabeFen platform: " + (DrabeFenServiceConnection.commonApi != null ? "bound" : "not bound")
                + ", session " + (session != null && session.connected ? "connected" : "not connected"));
        System.out.println("Main screen after 10 s: " + (activity.isFinishing() ? "closed" : "open"));

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen texts:");
        printTexts(root);
        File png = new File(System.getProperty("png", "target/screen.png"));
        save(root, png);
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    /** Starts the manifest's content providers (e.g. FirebaseInitProvider), as Android does for a new process. */
    public static void startProviders() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        for (ProviderInfo provider : pm.getPackageInfo(pkg, PackageManager.GET_PROVIDERS).providers) {
            @SuppressWarnings("unchecked")
            Class<? extends ContentProvider> providerClass = (Class<? extends ContentProvider>) Class.forName(provider.name);
            Robolectric.buildContentProvider(providerClass).create(provider);
        }
    }

    static void printTexts(View view) {
        // An invisible or gone view is skipped together with all its children, so only texts that
        // can be seen are printed; empty texts are left out as well.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    static void save(View root, File file) throws Exception {
        // A decor view that was never laid out has zero size. In that case 1080 by 2340 pixels are
        // used, because createBitmap rejects a width or height of zero.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 2340;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // getAbsoluteFile comes first so that a bare name such as screen.png still has a parent
        // directory. The null check covers a file placed at the file system root.
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
