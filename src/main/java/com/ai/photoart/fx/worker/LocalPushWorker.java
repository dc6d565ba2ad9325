/*
 * A daily WorkManager job that posts one local notification built from the global config's
 * local-push recommends. schedule enqueues a unique periodic request. Each run of doWork picks a
 * recommend by day count and builds small and expanded custom views, fetching their images
 * synchronously through Glide. It then posts under one fixed id, with a tap intent from
 * SplashActivity.createPushIntent. Nothing is posted when the list is empty or notifications are
 * blocked.
 */
package com.ai.photoart.fx.worker;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ai.photoart.fx.SplashActivity;
import com.ai.photoart.fx.beans.GlobalConfig;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Once a day posts a local notification for one of the config's local-push recommends; tapping it
 * opens the app on that recommend (SplashActivity.createPushIntent).
 */
public class LocalPushWorker extends Worker {

    /**
     * The unique work name. Together with KEEP, it means repeated schedule calls leave the
     * existing period untouched.
     */
    private static final String WORK_NAME = LocalPushWorker.class.getName();
    private static final String CHANNEL_ID = LocalPushWorker.class.getSimpleName();
    /**
     * Fixed id: each new post replaces the previous one. The same number is the PendingIntent
     * request code.
     */
    private static final int NOTIFICATION_ID = 1001;

    public LocalPushWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void schedule(@NonNull Context context) {
        // Runs about once a day. The initial delay keeps a first post from coming on the day of
        // scheduling.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(LocalPushWorker.class, 1, TimeUnit.DAYS)
                .setInitialDelay(1, TimeUnit.DAYS)
                .build();
        WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        // A missing config or list counts as success, so the periodic work continues and tries
        // again the next day.
        GlobalConfig config = StyleRepository.getInstance().getGlobalConfig();
        List<PhotoStyleRecommend> pushes = config != null ? config.getLocalPush() : null;
        if (pushes == null || pushes.isEmpty() || !canNotify(context)) {
            return Result.success();
        }
        // take the pushes in turn, one a day
        int index = (int) ((System.currentTimeMillis() / TimeUnit.DAYS.toMillis(1)) % pushes.size());
        // The day count since the epoch, modulo the list size, rotates through the list. Example:
        // day 19000 with 3 recommends picks index 1, and the next day index 2.
        showNotification(context, pushes.get(index));
        return Result.success();
    }

    private static boolean canNotify(Context context) {
        // From API 33 on, the runtime notification permission must be granted. On every level, the
        // app's notifications must also be enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    private void showNotification(Context context, PhotoStyleRecommend recommend) {
        // The channel must exist before notifying on API 26+.
        createChannel(context);

        RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.notification_local_push);
        smallView.setTextViewText(R.id.tv_title, recommend.getTitleText());
        smallView.setTextViewText(R.id.tv_intro, recommend.getIntroText());
        smallView.setTextViewText(R.id.tv_button, recommend.getButtonText());
        // Blocking image load, allowed because doWork runs off the main thread. If it fails, the
        // layout's own icon stays.
        Bitmap icon = loadBitmap(context, recommend.getPromoteIcon());
        if (icon != null) {
            smallView.setImageViewBitmap(R.id.iv_icon, icon);
        }

        RemoteViews bigView = new RemoteViews(context.getPackageName(), R.layout.notification_local_push_big);
        bigView.setTextViewText(R.id.tv_title, recommend.getTitleText());
        bigView.setTextViewText(R.id.tv_intro, recommend.getIntroText());
        Bitmap image = loadBitmap(context, recommend.getPromoteRes());
        if (image != null) {
            bigView.setImageViewBitmap(R.id.iv_img, image);
        }

        Intent intent = SplashActivity.createPushIntent(context, recommend);
        // FLAG_UPDATE_CURRENT puts the newest recommend's extras into the reused PendingIntent.
        // FLAG_IMMUTABLE stops others from changing them.
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The title and text are also set plainly, for places that do not show the custom views.
        // DecoratedCustomViewStyle wraps the custom views in the system header.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(recommend.getTitleText())
                .setContentText(recommend.getIntroText())
                .setCustomContentView(smallView)
                .setCustomBigContentView(bigView)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }

    private static void createChannel(Context context) {
        // Channels only exist from API 26. Creating one again under the same id is allowed, so
        // this runs before every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.local_push_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    @Nullable
    private static Bitmap loadBitmap(Context context, @Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            // Waits at most 30 seconds. Any failure, including a timeout, returns null and the
            // notification goes out without that image.
            return Glide.with(context).asBitmap().load(url).submit().get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            return null;
        }
    }
}
