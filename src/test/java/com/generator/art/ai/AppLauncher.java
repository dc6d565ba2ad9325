package com.generator.art.ai;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/**
 * Starts the app for a person, the way the launcher would: App, then the launcher activity and wherever it routes.
 * Prints the screen it lands on (views with id names and texts), then clicks the views named in -Dclick (comma
 * separated id names; name:N clicks the N-th child of that view, e.g. bottom_container:2 for the third home tab)
 * one by one and prints the screen after each. Not a test: surefire's default names skip it.
 * mvn -q test -Dtest=AppLauncher [-Dclick=btn_setting] [-Dphotoart.server=http://127.0.0.1:8099/]
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(ApplicationProvider.getApplicationContext().getPackageName());
        List<ResolveInfo> found = ApplicationProvider.getApplicationContext().getPackageManager().queryIntentActivities(main, 0);
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, main).setup();
        Activity shown = settle(controller.get());
        System.out.println("=== launched " + launcher.getName() + " (application "
                + ApplicationProvider.getApplicationContext().getClass().getName() + ")");
        print(shown);
        String clicks = System.getProperty("click", "");
        for (String name : clicks.split(",")) {
            if (name.isBlank()) continue;
            String[] parts = name.trim().split(":");
            int id = shown.getResources().getIdentifier(parts[0], "id", shown.getPackageName());
            View view = id == 0 ? null : shown.getWindow().getDecorView().findViewById(id);
            if (view instanceof ViewGroup && parts.length > 1) view = ((ViewGroup) view).getChildAt(Integer.parseInt(parts[1]));
            if (view == null) {
                System.out.println("=== no view #" + name + " on " + shown.getClass().getName());
                continue;
            }
            view.performClick();
            shown = settle(shown);
            System.out.println("=== after click on " + name);
            print(shown);
        }
    }

    /** Lets the main looper run for a while, then follows the activities started meanwhile. Rx timers run by the
     *  real clock on their own threads, so each step lets some real time pass too. */
    private static Activity settle(Activity current) throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = Shadows.shadowOf(current).getNextStartedActivity();
            while (next != null && next.getComponent() != null) {
                try {
                    Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    System.out.println("=== " + current.getClass().getSimpleName() + " started " + cls.getSimpleName());
                    current = Robolectric.buildActivity(cls, next).setup().get();
                } catch (ClassNotFoundException e) {
                    break;
                }
                next = Shadows.shadowOf(current).getNextStartedActivity();
            }
        }
        View root = current.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return current;
    }

    private static void print(Activity activity) {
        System.out.println("=== screen " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id that no resource names
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
