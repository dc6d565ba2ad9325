/*
 * Lets the user pick an audio file from the device media store as one step of a chained flow, then
 * returns the file's content Uri together with the business type from the step input. onCreate
 * reads the limits from the input and builds the list. It then either loads the first page or, if
 * access is missing, asks for it. Pages are queried on a background thread and handed back to
 * onPageLoaded on the UI thread, which appends them to audioItems. The shared fields currentPage,
 * loading and hasMore control when the scroll listener fetches the next page. A tapped item is
 * checked against the size and duration limits before the step completes.
 */
package com.ai.photoart.fx.ui.custom.basic;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.AudioItem;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.PermissionUtils;
import com.ai.photoart.fx.contract.chain.ChainHostActivity;
import com.ai.photoart.fx.contract.media.step.AudioSelectStep;
import com.ai.photoart.fx.databinding.ActivityAudioSelectBinding;
import com.ai.photoart.fx.databinding.ItemMediaLoadingBinding;
import com.ai.photoart.fx.material.limits.RangeLimiter;
import com.ai.photoart.fx.material.limits.RejectionReporter;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.generator.art.ai.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class AudioSelectActivity extends ChainHostActivity<AudioSelectStep.Input, AudioSelectStep.Output> {

    private static final int REQUEST_CODE_AUDIO_PERMISSION = 100;
    /**
     * Used when the system would show a rationale. A denial reported under this code does not
     * redirect the user to the app settings screen.
     */
    private static final int REQUEST_CODE_SETTINGS = 200;
    private static final String selectionKey = StringDecoder.decode("", "");
    private static final String selectionArgs = StringDecoder.decode("", "");
    public static final String[] requiredPermissions;

    static {
        // The permission asked for depends on the platform level: one entry from TIRAMISU up, a
        // different one below it.
        requiredPermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{StringDecoder.decode("", "")}
                : new String[]{StringDecoder.decode("", "")};
    }

    /**
     * readCursorItems looks up columns by the same names through named(), so any change here must
     * be made there as well, or getColumnIndexOrThrow will throw inside the load.
     */
    private static final String[] projection = {
            named(StringDecoder.decode("", ""), MediaStore.Audio.Media._ID),
            named(StringDecoder.decode("", ""), MediaStore.Audio.Media.DISPLAY_NAME),
            named(StringDecoder.decode("", ""), MediaStore.Audio.Media.SIZE),
            named(StringDecoder.decode("", ""), MediaStore.Audio.Media.DURATION),
            named(StringDecoder.decode("", ""), MediaStore.Audio.Media.DATA),
    };

    /** A column or query-argument name whose hidden text is blank here falls back to the platform's name for it. */
    private static String named(String hidden, String platformName) {
        return hidden.isEmpty() ? platformName : hidden;
    }

    private ActivityAudioSelectBinding binding;
    private ItemMediaLoadingBinding loadingBinding;
    private AudioAdapter adapter;
    private String businessType;
    private long maxSizeBytes;
    private long minDurationMs;
    private long maxDurationMs;
    private final ArrayList<AudioItem> audioItems = new ArrayList<>();
    /**
     * A 1-based number for the next page to fetch; it advances only when that page's results are
     * accepted.
     */
    private int currentPage = 1;
    /**
     * Replaced by the remote-config count just before page 1 is fetched; later pages reuse that
     * value, so their offsets stay consistent.
     */
    private int pageSize = 60;
    /**
     * Set while a page query is in flight, so scroll and resume events cannot start a second load
     * of the same page.
     */
    private boolean loading = false;
    // 是否已经加载过初始数据
    private boolean loadedOnce = false;
    /**
     * True when the last page came back full; the footer text and the scroll listener both depend
     * on it.
     */
    private boolean hasMore = false;
    private boolean permissionGranted = true;
    private boolean rationaleShown = false;

    private void onAudioItemSelected(AudioItem item) {
        if (item == null) {
            return;
        }
        validateAndSelect(item);
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void onPermissionButtonClicked(View v) {
        requestAudioPermission();
    }

    /**
     * Runs on the UI thread. Results for a page number other than currentPage are dropped, so a
     * late or repeated delivery cannot append the same rows twice. The whole accumulated list is
     * passed to the adapter each time.
     */
    private void onPageLoaded(int page, boolean loadedMore, ArrayList<AudioItem> newItems) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        if (currentPage != page) {
            return;
        }
        hasMore = loadedMore;
        currentPage++;
        audioItems.addAll(newItems);
        adapter.setItems(audioItems);
        loading = false;
        loadedOnce = true;
        updateLoadingFooter();
    }

    /**
     * currentPage is not advanced, so the next attempt asks for the same page again.
     */
    private void onPageLoadFailed() {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        loading = false;
        updateLoadingFooter();
    }

    /**
     * Remaining scroll distance is range minus (offset plus extent). For example, range 5000,
     * offset 3200 and extent 1600 leave 200 px, which is within a quarter of a 2000 px screen
     * (500), so this returns true.
     */
    protected boolean isNearBottom(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }
        int computeVerticalScrollExtent = recyclerView.computeVerticalScrollExtent();
        int computeVerticalScrollOffset = recyclerView.computeVerticalScrollOffset();
        int computeVerticalScrollRange = recyclerView.computeVerticalScrollRange();
        return computeVerticalScrollRange - (computeVerticalScrollOffset + computeVerticalScrollExtent) <= DisplayUtils.getScreenHeight(this) / 4;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The input is checked before anything is inflated; without a usable input the screen
        // closes at once.
        if (!readInputConfig()) {
            finish();
            return;
        }
        binding = ActivityAudioSelectBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupListeners();
        if (hasAudioPermission()) {
            permissionGranted = true;
            loadNextPage();
        } else {
            permissionGranted = false;
            // 请求一次权限
            if (AppSettings.isFirstCountZero(this)) {
                AppSettings.incrementFirstCount(this);
                requestAudioPermission();
                // The panel is hidden while the system prompt is up; updatePermissionView shows it
                // again if the request is denied.
                binding.viewPermission.getRoot().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_AUDIO_PERMISSION && requestCode != REQUEST_CODE_SETTINGS) {
            return;
        }
        // Whether the request is treated as granted depends on a fresh check, not on grantResults.
        if (hasAudioPermission()) {
            updatePermissionView();
            loadNextPage();
        } else {
            updatePermissionView();
            // When the request used the non-settings code and no rationale would now be shown, the
            // user is sent to the app settings screen to grant access there.
            if (requestCode != REQUEST_CODE_SETTINGS && !shouldShowPermissionRationale()) {
                DisplayUtils.openAppSettings(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 重新校验权限
        if (hasAudioPermission() && !loadedOnce) {
            updatePermissionView();
            loadNextPage();
        }
    }

    /**
     * Runs off the UI thread. The offset is (page - 1) * pageSize, so page 3 with 60 per page
     * starts at row 120. From platform R up, the limit and offset go in a query Bundle; below
     * that, they are added to the sort-order string. Any exception is reported and routed to
     * onPageLoadFailed on the UI thread.
     */
    private void loadAudioPage(int page) {
        try {
            ArrayList<AudioItem> newItems = new ArrayList<>();
            int rows = 0;
            int offset = (page - 1) * pageSize;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bundle qb = new Bundle();
                qb.putString(StringDecoder.decode("", ""), selectionArgs);
                qb.putInt(named(StringDecoder.decode("", ""), ContentResolver.QUERY_ARG_LIMIT), pageSize);
                qb.putInt(named(StringDecoder.decode("", ""), ContentResolver.QUERY_ARG_OFFSET), offset);
                try (Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        qb,
                        null)
                ) {
                    if (cursor != null) {
                        // rows counts every returned row, including rows that readCursorItems
                        // skips for having no duration. So 60 rows with 5 skipped still count as a
                        // full page.
                        rows = cursor.getCount();
                        readCursorItems(cursor, newItems);
                    }
                }
            } else {
                String sortOrder = StringDecoder.decode("", "")
                        + pageSize
                        + StringDecoder.decode("", "") + offset;

                try (Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        null,
                        null,
                        sortOrder
                )) {
                    if (cursor != null) {
                        rows = cursor.getCount();
                        readCursorItems(cursor, newItems);
                    }
                }
            }
            // A final page of exactly pageSize rows leaves hasMore true. The next query then
            // returns 0 rows and sets it to false.
            boolean loadedMore = rows >= pageSize;
            runOnUiThread(() -> onPageLoaded(page, loadedMore, newItems));
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            runOnUiThread(this::onPageLoadFailed);
        }
    }

    /**
     * Called on the UI thread. The page number is copied before the thread starts, so the worker
     * and onPageLoaded agree on which page this is.
     */
    private void loadNextPage() {
        try {
            if (loading) {
                return;
            }
            loading = true;
            updateLoadingFooter();
            if (currentPage == 1) {
                pageSize = RemoteConfigManager.getInstance().getPreloadCount();
            }
            final int page = currentPage;
            new Thread(() -> loadAudioPage(page)).start();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void validateAndSelect(AudioItem item) {
        // 先检查大小
        if (maxSizeBytes > 0 && item.size > 0 && item.size >= maxSizeBytes) {
            CommonDialogFragment.showSimpleDialog(
                    getSupportFragmentManager(),
                    getString(R.string.audio_size_limit_tip, (maxSizeBytes / (1024 * 1024)) + StringDecoder.decode("", "")),
                    null);
            return;
        }
        RangeLimiter.RangeResult result = RangeLimiter.checkRange(item.duration, minDurationMs, maxDurationMs);
        if (result instanceof RangeLimiter.RangeResult.OutOfRange) {
            RejectionReporter.logRejectionDetail(StringDecoder.decode("", ""), (RangeLimiter.RangeResult.OutOfRange) result);
            CommonDialogFragment.showSimpleDialog(getSupportFragmentManager(),
                    getString(R.string.audio_duration_range_tip, minDurationMs / 1000, maxDurationMs / 1000),
                    null);
            return;
        }

        // Only the content Uri and the business type go back to the chain; the stored path is not
        // passed on.
        complete(new AudioSelectStep.Output(item.contentUri, businessType));
    }

    /**
     * Rows with a duration of 0 or less are skipped. A null name or path becomes an empty string,
     * and each item's Uri is built by appending its id to the external audio collection Uri.
     */
    private void readCursorItems(Cursor cursor, ArrayList<AudioItem> list) {
        int idCol = cursor.getColumnIndexOrThrow(named(StringDecoder.decode("", ""), MediaStore.Audio.Media._ID));
        int nameCol = cursor.getColumnIndexOrThrow(named(StringDecoder.decode("", ""), MediaStore.Audio.Media.DISPLAY_NAME));
        int sizeCol = cursor.getColumnIndexOrThrow(named(StringDecoder.decode("", ""), MediaStore.Audio.Media.SIZE));
        int durCol = cursor.getColumnIndexOrThrow(named(StringDecoder.decode("", ""), MediaStore.Audio.Media.DURATION));
        int pathCol = cursor.getColumnIndexOrThrow(named(StringDecoder.decode("", ""), MediaStore.Audio.Media.DATA));
        while (cursor.moveToNext()) {
            long id = cursor.getLong(idCol);
            String name = cursor.getString(nameCol);
            long size = cursor.getLong(sizeCol);
            long duration = cursor.getLong(durCol);
            String data = cursor.getString(pathCol);
            if (duration <= 0) {
                continue;
            }
            if (name == null) {
                name = "";
            }
            if (data == null) {
                data = "";
            }
            Uri contentUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            AudioItem item = new AudioItem(id, name, size, duration, contentUri, data);
            list.add(item);
        }
    }

    /**
     * input comes from the chain host. A missing input or a null business type makes onCreate
     * finish the screen.
     */
    private boolean readInputConfig() {
        if (input == null) {
            return false;
        }
        businessType = input.getBusinessType();
        maxSizeBytes = input.getConfig().getMaxSizeBytes();
        minDurationMs = input.getConfig().getMinDurationMs();
        maxDurationMs = input.getConfig().getMaxDurationMs();
        return businessType != null;
    }

    private void requestAudioPermission() {
        // The request code records whether a rationale applied when the request was made;
        // onRequestPermissionsResult uses it to decide whether to open the settings screen.
        PermissionUtils.requestPermissions(this, shouldShowPermissionRationale() ? REQUEST_CODE_SETTINGS : REQUEST_CODE_AUDIO_PERMISSION, requiredPermissions);
    }

    /**
     * Does nothing before setupRecyclerView creates the footer. The text goes by priority:
     * loading, then more available, then all loaded. The footer starts invisible and becomes
     * visible on its first update.
     */
    private void updateLoadingFooter() {
        if (loadingBinding == null) {
            return;
        }
        if (loading) {
            loadingBinding.tvLoading.setText(getString(R.string.loading));
        } else if (hasMore) {
            loadingBinding.tvLoading.setText(getString(R.string.pull_up_to_load_more));
        } else {
            loadingBinding.tvLoading.setText(getString(R.string.all_loaded));
        }
        loadingBinding.layoutLoading.setVisibility(View.VISIBLE);
        loadingBinding.executePendingBindings();
    }

    private boolean hasAudioPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return PermissionUtils.isGranted(StringDecoder.decode("", ""), this);
        }
        return PermissionUtils.isGranted(StringDecoder.decode("", ""), this);
    }

    private boolean shouldShowPermissionRationale() {
        return PermissionUtils.shouldShowRationale(this, requiredPermissions);
    }

    private void updatePermissionView() {
        // Can run after a permission result arrives late, so it guards against a screen that is
        // already closing.
        if (binding == null || isDestroyed() || isFinishing()) {
            return;
        }
        boolean hasPermission = hasAudioPermission();
        binding.viewPermission.getRoot().setVisibility(hasPermission ? View.GONE : View.VISIBLE);
    }

    private void setupRecyclerView() {
        adapter = new AudioAdapter();
        adapter.setOnItemClickListener(this::onAudioItemSelected);
        loadingBinding = ItemMediaLoadingBinding.inflate(getLayoutInflater(), binding.audioRecyclerView, false);
        loadingBinding.layoutLoading.setVisibility(View.INVISIBLE);
        adapter.addFooter(new DataBoundViewHolder<>(loadingBinding), true);
        // With no item animator, rows appended in bulk by onPageLoaded are not animated.
        binding.audioRecyclerView.setItemAnimator(null);
        binding.audioRecyclerView.setAdapter(adapter);
        binding.audioRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page is fetched only once scrolling stops near the bottom, access is
                // held, the last page was full and no load is running.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isNearBottom(recyclerView)
                            && hasAudioPermission()
                            && hasMore && !loading) {
                        loadNextPage();
                    }
                }
            }
        });
        updatePermissionView();
    }

    private void setupListeners() {
        binding.btnBack.setOnClickListener(this::onBackClicked);
        binding.viewPermission.tvTitle.setText(R.string.dialog_permission_audios);
        binding.viewPermission.tvContent.setText(R.string.dialog_permission_audios_tip);
        binding.viewPermission.btnAllow.setOnClickListener(this::onPermissionButtonClicked);
        // Must run before onCreate's permission branch, because loadNextPage and onPageLoaded use
        // the adapter and the footer that this creates.
        setupRecyclerView();
    }

}
