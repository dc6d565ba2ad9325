package com.ai.photoart.fx.asset.review;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.asset.db.AssetEntity;
import com.ai.photoart.fx.asset.repository.AssetRepository;
import com.ai.photoart.fx.common.utils.CommonUtils;
import com.quametix.common.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Periodically loads the pending assets from the repository and fetches those whose review wait
 * interval has elapsed. Each fetched result is applied together with the repository epoch that
 * was read when the batch was loaded; fetch failures are swallowed so the next cycle retries.
 */
public class ReviewManager {

    private static final String TAG = StringDecoder.decode("", "");

    /** Tick interval while idle (no pending assets). */
    public static final long IDLE_DELAY_MINUTES = 1L;
    /** Delay before the first poll when polling is restarted for a focus asset. */
    public static final long INITIAL_DELAY_SECONDS = 3L;
    /** Interval between polls used when polling is restarted for a focus asset. */
    public static final long PERIOD_SECONDS = 2L;
    /** Upper bound on concurrent server requests within a single tick. */
    public static final int MAX_CONCURRENT_ASSETS = 5;

    private static class InstanceHolder {
        private static final ReviewManager INSTANCE = new ReviewManager(
                AssetRepository.getInstance(),
                Schedulers.io(),
                Schedulers.computation());
    }

    public static ReviewManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Pairs a pending asset with the repository epoch read when the batch was loaded.
     */
    private static final class AssetEpoch {
        @NonNull
        final AssetEntity asset;
        final int epoch;

        AssetEpoch(@NonNull AssetEntity asset, int epoch) {
            this.asset = asset;
            this.epoch = epoch;
        }
    }

    @NonNull
    private final AssetRepository repository;
    @NonNull
    private final Scheduler subscribeScheduler;
    @NonNull
    private final Scheduler timerScheduler;
    @NonNull
    private final AtomicReference<Integer> focusAssetId = new AtomicReference<>(null);

    @Nullable
    private Disposable subscription;

    @VisibleForTesting
    public ReviewManager(@NonNull AssetRepository repository,
                         @NonNull Scheduler subscribeScheduler,
                         @NonNull Scheduler timerScheduler) {
        this.repository = repository;
        this.subscribeScheduler = subscribeScheduler;
        this.timerScheduler = timerScheduler;
    }

    /**
     * {@code readReviewWaitInterval} is the wait in seconds. An asset is due once that many
     * seconds have elapsed since {@code readLocalCreatedAt}; negative intervals are clamped to zero.
     */
    @VisibleForTesting
    static boolean isDue(@NonNull AssetEntity entity, long nowMs) {
        final long intervalSec = Math.max(0L, entity.readReviewWaitInterval());
        final long dueAtMs = TimeUnit.SECONDS.toMillis(entity.readLocalCreatedAt() + intervalSec);
        return nowMs >= dueAtMs;
    }

    public synchronized void start(long initialDelay, long period, @NonNull TimeUnit unit) {
        if (subscription != null && !subscription.isDisposed()) {
            return;
        }

        final AtomicBoolean hasPending = new AtomicBoolean(false);

        subscription = Observable.defer(() -> {
                    final int epoch = repository.getEpoch();      // capture the epoch
                    final List<AssetEntity> pending = new ArrayList<>(repository.getPendingAssets());
                    hasPending.set(!pending.isEmpty());

                    // Review the focused asset first when it's pending.
                    final Integer focusId = focusAssetId.get();
                    if (focusId != null) {
                        moveFocusedToFront(pending, focusId);
                    }

                    final List<AssetEpoch> tagged = new ArrayList<>(pending.size());
                    for (AssetEntity entity : pending) {
                        tagged.add(new AssetEpoch(entity, epoch));
                    }
                    return Observable.fromIterable(tagged);
                })
                .subscribeOn(subscribeScheduler)
                .filter(tagged -> isDue(tagged.asset, System.currentTimeMillis()))
                .flatMap(tagged -> {
                    final int assetId = tagged.asset.readAssetId();
                    final int epoch = tagged.epoch;               // carry per-asset
                    return repository.fetchAsset(assetId)
                            .flatMap(assetInfo -> {
                                repository.applyResponseIfCurrent(assetId, assetInfo, epoch);
                                LogUtils.verbose(TAG, StringDecoder.decode("", "") + assetId
                                        + StringDecoder.decode("", "") + assetInfo.getVolcAssetStatus());
                                return Observable.just(assetId);
                            })
                            .onErrorReturnItem(assetId);
                }, true, MAX_CONCURRENT_ASSETS)
                .repeatWhen(completed -> completed.flatMap(o -> {
                    // Poll again after the period while assets were pending, otherwise after the idle delay.
                    return hasPending.get()
                            ? Observable.timer(period, unit, timerScheduler)
                            : Observable.timer(IDLE_DELAY_MINUTES, TimeUnit.MINUTES, timerScheduler);
                }))
                // Logs failures outside the per-item fetch; the stream is resubscribed after the period.
                .doOnError(t -> CommonUtils.error(StringDecoder.decode("", ""), t))
                .retryWhen(errors -> errors.flatMap(t ->
                        Observable.timer(period, unit, timerScheduler)))
                .delaySubscription(initialDelay, unit, timerScheduler)
                .subscribe(assetId -> LogUtils.verbose(TAG,
                        StringDecoder.decode("", "") + assetId));
    }

    public synchronized void stop() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        subscription = null;
    }

    /**
     * Sets the asset to review first; a non-null id restarts polling.
     */
    public void setFocusAsset(@Nullable Integer assetId) {
        focusAssetId.set(assetId);
        if (assetId != null) {
            stop();
            start(INITIAL_DELAY_SECONDS, PERIOD_SECONDS, TimeUnit.SECONDS);
        }
    }

    /**
     * Promotes {@code focusId} from the pending snapshot to index 0 without disturbing the
     * relative order of the other entries. Asset not present is a no-op.
     */
    @VisibleForTesting
    static void moveFocusedToFront(@NonNull List<AssetEntity> entities, int focusId) {
        for (int i = 0; i < entities.size(); i++) {
            if (entities.get(i).readAssetId() == focusId) {
                if (i > 0) {
                    entities.add(0, entities.remove(i));
                }
                return;
            }
        }
    }
}
