/*
 * Runs the app's start end to end as a demo: AppStart is set up, its consent dialog is accepted if
 * one shows, and the screen it starts is built from that very intent. Each screen's view tree is
 * printed, and then the home screen is drawn to a PNG file. The print helper walks a tree depth
 * first, skipping views that are gone and naming each view by class, resource id and text. Nothing
 * is asserted, so the printed output and the image are the result.
 */
package cn.melrenia.qjm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import testsupport.Async;
import testsupport.Server;
import testsupport.TestApp;

/**
 * Starts the app as a person would: the launcher activity AppStart under Robolectric (with the
 * Application from the manifest), against the stand-in server; agrees to the consent dialog, goes
 * on to the home screen and prints what each screen shows, and draws the home screen to
 * target/run-app/main.png. Run with: mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        Server.start();
        TestApp.reset();
        // The androidx startup provider is created by hand so that the components it initialises
        // are ready before AppStart runs.
        Robolectric.setupContentProvider(InitializationProvider.class, "cn.melrenia.qjm.androidx-startup");

        AppStart splash = Robolectric.buildActivity(AppStart.class).setup().get();
        System.out.println("== AppStart");
        print(splash.getWindow().getDecorView(), "  ");
        Dialog consent = ShadowDialog.getLatestDialog();
        // The dialog shows only on a first run; on a later run the code goes straight to the wait
        // below.
        if (consent != null) {
            System.out.println("== consent dialog");
            print(consent.getWindow().getDecorView(), "  ");
            consent.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        }
        Async.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();

        // The next screen is built from the intent AppStart actually sent, looked up by its class
        // name, so the run follows whichever screen the splash chose.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // 100 passes of main-looper idling with 20 ms sleeps, about two seconds in all, give
        // background loads time to post their results before the tree is printed.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        View root = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName());
        print(root, "  ");

        // The decor view is not attached to a real window, so it is measured and laid out at 1080
        // by 1920 by hand and then drawn into a bitmap of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/run-app/main.png");
        // mkdirs creates the output folder when it is missing; its return value is not checked.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== drawn to " + png.getPath());
    }

    /**
     * Prints one line per visible view, indenting two spaces per level, and recurses into view
     * groups; a view that is gone is skipped together with its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        String name = view.getClass().getSimpleName();
        String id = "";
        try {
            // getResourceEntryName throws for an id that has no resource entry, and the catch
            // turns that into an empty id.
            id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException noName) {
            // a view without an id, or with one made at run time
        }
        // Text is printed only for TextViews, including subclasses such as buttons, and only when
        // the text is not empty.
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0 ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + name + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
