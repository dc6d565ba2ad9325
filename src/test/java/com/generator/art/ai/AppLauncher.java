/*
 * Runs the app under Robolectric as a probe rather than an assertion: launch() resolves the
 * launcher activity from the package manager, builds it, then applies each -Dclick step to the top
 * activity or its top dialog. After every step settle() advances the main looper and real time,
 * pushes newly started activities onto stack and pops finished ones, handing their results down;
 * print() then dumps the view tree, any new toast and optionally a picture. stack and requests are
 * kept parallel, index i of requests being the start request of stack's i-th activity.
 */
package com.generator.art.ai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app for a person, the way the launcher would: App, then the launcher activity and wherever it routes.
 * Prints the screen it lands on (views with id names, texts and sizes, the top dialog's views when one shows, and
 * toasts), then takes the steps named in -Dclick one by one (comma separated) and prints the screen after each:
 * {@code name} clicks the view with that id name (in the top dialog when one shows), {@code name:N} clicks its N-th
 * child (e.g. bottom_container:2 for the third home tab), {@code name=text} types text into that field,
 * {@code text:Words} clicks the shown view with that text (or the nearest clickable view holding it), {@code back}
 * presses back, {@code wait:S} lets S seconds pass, {@code relaunch} starts the launcher again as a person reopening
 * the app. Activities started are followed in the order they were started; the last one is on top.
 * With -Dpictures=DIR each screen printed is also drawn, as a 360x780 phone would show it, into DIR/NN-step.png.
 * Not a test: surefire's default names skip it.
 * mvn -q test -Dtest=AppLauncher [-Dclick=btn_setting,ly_redemption_code,et_input=CODE1,btn_ok,back] [-Dphotoart.server=http://127.0.0.1:8099/]
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /** The activities shown, the top one last (only it is resumed), and how each was started. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Parallel to stack: the request that started each activity, null for ones built by launch or
     * relaunch; settle removes both entries together.
     */
    private final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
    /**
     * The last toast already printed, so print reports each toast once.
     */
    private Toast lastToast;
    /**
     * Running number for picture names, raised before each file is written, so the first is 01.
     */
    private int pictures;

    @Test
    public void launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(ApplicationProvider.getApplicationContext().getPackageName());
        List<ResolveInfo> found = ApplicationProvider.getApplicationContext().getPackageManager().queryIntentActivities(main, 0);
        // The first match is taken; with no launcher activity found is empty and get(0) throws.
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        stack.add(Robolectric.buildActivity(launcher, main).setup());
        // null keeps requests as long as stack; the launched activity has no request to answer.
        requests.add(null);
        settle();
        System.out.println("=== launched " + launcher.getName() + " (application "
                + ApplicationProvider.getApplicationContext().getClass().getName() + ")");
        print("launch");
        String clicks = System.getProperty("click", "");
        // An empty click property splits into one empty step, which the blank check skips.
        for (String step : clicks.split(",")) {
            if (step.isBlank()) continue;
            step = step.trim();
            Activity shown = top();
            // Looked up before the step, so back and clicks go to the dialog rather than the
            // activity under it.
            Dialog dialog = topDialog(shown);
            if (step.equals("back")) {
                if (dialog != null) dialog.onBackPressed();
                else shown.onBackPressed();
            } else if (step.equals("relaunch")) {
                // The top is paused and stopped and every activity asked to finish; settle then
                // drops the finished ones above the bottom, and the new launch, added last, is the
                // top.
                stack.get(stack.size() - 1).pause().stop();
                for (ActivityController<? extends Activity> gone : stack) gone.get().finish();
                // Built with the same launcher intent as at start, as reopening the app would
                // send.
                stack.add(Robolectric.buildActivity(launcher, main).setup());
                requests.add(null);
            } else if (step.startsWith("text:")) {
                View root = dialog != null ? dialog.getWindow().getDecorView() : shown.getWindow().getDecorView();
                // substring(5) drops the "text:" prefix.
                View view = withText(root, step.substring(5));
                while (view != null && !view.isClickable()) view = view.getParent() instanceof View ? (View) view.getParent() : null;
                // view was walked up its parents to the first clickable one; it is null when no
                // shown view has the text or no ancestor is clickable.
                if (view == null) System.out.println("=== nothing clickable shows \"" + step.substring(5) + '"');
                else view.performClick();
            } else if (step.startsWith("wait:")) {
                // Real sleep only; the main looper is advanced by the settle that follows.
                Thread.sleep(1000L * Integer.parseInt(step.substring(5)));
            } else {
                // A limit of 2 splits only at the first : or =, so typed text may hold those
                // characters; parts has one element when neither appears.
                String[] parts = step.split("[:=]", 2);
                // Ids are looked up by name in the app's resources; getIdentifier gives 0 for an
                // unknown name, which leaves view null.
                int id = shown.getResources().getIdentifier(parts[0], "id", shown.getPackageName());
                View root = dialog != null ? dialog.getWindow().getDecorView() : shown.getWindow().getDecorView();
                View view = id == 0 ? null : root.findViewById(id);
                // For name:N the N-th child, counted from 0, replaces the view; getChildAt gives
                // null past the end, which is reported below.
                if (view instanceof ViewGroup && step.contains(":")) view = ((ViewGroup) view).getChildAt(Integer.parseInt(parts[1]));
                if (view == null) {
                    System.out.println("=== no view #" + step + " on " + (dialog != null ? "the dialog over " : "") + shown.getClass().getName());
                    continue;
                }
                // name=text sets the text through the TextView cast, which an EditText also
                // satisfies.
                if (step.contains("=")) ((TextView) view).setText(parts[1]);
                else view.performClick();
            }
            // Settling before printing lets activities the step started or finished show on stack.
            settle();
            System.out.println("=== after " + step);
            print(step);
        }
    }

    /** The first shown view (depth first) whose text is the given one. */
    private static View withText(View view, String text) {
        // A hidden view ends the search down its subtree, so only text a person could see is
        // matched.
        if (view.getVisibility() != View.VISIBLE) return null;
        // The whole text must match exactly, case included.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private Activity top() {
        // The last controller's activity is the one on top.
        return stack.get(stack.size() - 1).get();
    }

    /** The activity's dialog shown last that still shows, if any (a dialog fragment's, a bottom sheet or a plain dialog). */
    private static Dialog topDialog(Activity activity) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // Searched newest first; a dialog owned by another activity or already dismissed is
            // passed over.
            if (shown.get(i).isShowing() && shown.get(i).getOwnerActivity() == activity) return shown.get(i);
        }
        return null;
    }

    /** Lets the main looper run for a while and follows the activities started meanwhile, in the order they were
     *  started (each covers the one below), and the ones that finished (the one below gets their result and comes back
     *  on top). Rx timers run by the real clock on their own threads, so each step lets some real time pass too. */
    private void settle() throws InterruptedException {
        // Ten rounds of 100 ms real sleep plus one second of looper time each, so chains of starts
        // and finishes several steps long settle within one call.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            // The shadow hands back the most recent start first, so inserting each at index 0
            // restores the order they were started in.
            for (ShadowActivity.IntentForResult next; (next = Shadows.shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
                started.add(0, next);
            }
            // Taken before the loop pushes anything, so each message names the activity that did
            // the starting.
            String starter = top().getClass().getSimpleName();
            for (ShadowActivity.IntentForResult next : started) {
                // Intents with no explicit component are skipped, as no activity class can be
                // built from them.
                if (next.intent.getComponent() == null) continue;
                try {
                    Class<? extends Activity> cls = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
                    System.out.println("=== " + starter + " started " + cls.getSimpleName());
                    // The current top is paused and stopped before the new activity covers it, as
                    // the real lifecycle does.
                    stack.get(stack.size() - 1).pause().stop();
                    stack.add(Robolectric.buildActivity(cls, next.intent).setup());
                    // Kept in step with stack so the result can go back when this activity
                    // finishes.
                    requests.add(next);
                } catch (ClassNotFoundException e) {
                    // not an activity of this app
                }
            }
            // Walked from the top down and never reaching index 0; removing at j leaves the
            // indices below j unchanged.
            for (int j = stack.size() - 1; j > 0; j--) {
                Activity finished = stack.get(j).get();
                if (!finished.isFinishing()) continue;
                // Only the top was resumed, so only it is paused and stopped before destroy; a
                // lower one was already stopped.
                boolean wasTop = j == stack.size() - 1;
                ActivityController<? extends Activity> gone = stack.remove(j);
                (wasTop ? gone.pause().stop() : gone).destroy();
                ShadowActivity.IntentForResult request = requests.remove(j);
                // A negative requestCode marks a plain start with no result; otherwise the
                // finished activity's result code and data go to the one below it.
                if (request != null && request.requestCode >= 0) {
                    Shadows.shadowOf(stack.get(j - 1).get()).receiveResult(request.intent,
                            Shadows.shadowOf(finished).getResultCode(), Shadows.shadowOf(finished).getResultIntent());
                }
                // The new top is restarted and resumed after it got the result, the order Android
                // follows.
                if (wasTop) stack.get(stack.size() - 1).restart().resume();
            }
        }
    }

    private void print(String step) throws IOException {
        // getLatestToast keeps returning the same toast, so comparing with lastToast prints each
        // one once.
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("=== toast \"" + ShadowToast.getTextOfLatestToast() + '"');
        }
        System.out.println("=== screen " + top().getClass().getName());
        // Laid out at 1080 by 1920 before printing, so the printed sizes come from that layout,
        // not from the 360 by 780 picture below.
        print(layOut(top().getWindow().getDecorView()), "");
        Dialog dialog = topDialog(top());
        if (dialog != null) {
            System.out.println("=== dialog over it");
            print(layOut(dialog.getWindow().getDecorView()), "");
        }
        String folder = System.getProperty("pictures");
        if (folder == null) return;
        // Grey shows wherever the drawn views leave the canvas uncovered.
        Bitmap bitmap = Bitmap.createBitmap(360, 780, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.GRAY);
        // The activity is drawn first and the dialog over it, each measured and laid out at the
        // full 360 by 780.
        for (View root : dialog == null ? new View[] {top().getWindow().getDecorView()}
                : new View[] {top().getWindow().getDecorView(), dialog.getWindow().getDecorView()}) {
            root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(780, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 360, 780);
            root.draw(canvas);
        }
        // mkdirs leaves an existing folder as it is.
        new File(folder).mkdirs();
        // Named by the two-digit running number and the step with every character but letters,
        // digits and _ turned into _, so et_input=CODE1 as the third picture gives
        // 03-et_input_CODE1.png.
        try (OutputStream out = new FileOutputStream(new File(folder, String.format("%02d-%s.png", ++pictures,
                step.replaceAll("[^A-Za-z0-9_]", "_"))))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static View layOut(View root) {
        // EXACTLY specs force the root to 1080 by 1920 whatever its layout params ask.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Only ids above 0xffffff, which carry a package byte as resource ids do, are looked up;
        // smaller ones such as generated view ids are printed without a name.
        if (view.getId() > 0xffffff) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id that no resource names
            }
        }
        // Empty texts are left off the line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line.append(' ').append(view.getWidth()).append('x').append(view.getHeight()));
        // Children print two spaces deeper; hidden ones and their subtrees are dropped by the
        // visibility check at the top.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
