/*
 * Feeds Paging's credit history list, following the same request and key scheme as the task
 * mediator. Here a refresh empties the table in the same transaction that inserts the first page.
 * Keys are stored under the text form of the last stored row's id. An APPEND with nothing loaded
 * yet reports that the end is not reached, so paging stays open until the refresh lands.
 */
package com.ai.photoart.fx.repository.paging;

import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.paging.ExperimentalPagingApi;
import androidx.paging.LoadType;
import androidx.paging.PagingState;
import androidx.paging.rxjava2.RxRemoteMediator;

import com.ai.photoart.fx.db.CreditHistoryDao;
import com.ai.photoart.fx.db.GenerateHistoryDb;
import com.ai.photoart.fx.db.PagingRemoteKeyDao;
import com.ai.photoart.fx.db.entity.CreditHistory;
import com.ai.photoart.fx.network.RetryLoginTransformers;

import app.api.model.CreditHistoryPage;
import app.api.model.CreditRecord;
import app.api.model.PageRequest;
import app.db.entity.PagingRemoteKeyEntity;
import app.network.api.CreditApi;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the credit history from the server into the CreditHistory table; a refresh replaces what was stored.
 */
@ExperimentalPagingApi
public class CreditHistoryRemoteMediator extends RxRemoteMediator<Integer, CreditHistory> {

    /**
     * Keeps this mediator's rows in the shared remote key table apart from those of other
     * mediators.
     */
    private static final String KEY_TABLE = CreditHistory.class.getName();

    @NonNull
    private final GenerateHistoryDb database;
    @NonNull
    private final PagingRemoteKeyDao remoteKeyDao;
    @NonNull
    private final CreditHistoryDao creditDao;
    @NonNull
    private final CreditApi api;
    private final int pageSize;

    public CreditHistoryRemoteMediator(@NonNull GenerateHistoryDb database, @NonNull PagingRemoteKeyDao remoteKeyDao,
                                       @NonNull CreditHistoryDao creditDao, @NonNull CreditApi api,
                                       @IntRange(from = 1, to = 50) int pageSize) {
        this.database = database;
        this.remoteKeyDao = remoteKeyDao;
        this.creditDao = creditDao;
        this.api = api;
        this.pageSize = pageSize;
    }

    @NonNull
    @Override
    public Single<MediatorResult> loadSingle(@NonNull LoadType loadType, @NonNull PagingState<Integer, CreditHistory> state) {
        // Credit pages only run forward from the newest record, so prepending always ends at once.
        if (loadType == LoadType.PREPEND) {
            return Single.just(new MediatorResult.Success(true));
        }
        Single<String> cursor;
        if (loadType == LoadType.REFRESH) {
            cursor = Single.just("");
        } else {
            CreditHistory last = state.lastItemOrNull();
            if (last == null) {
                // nothing shown yet (the refresh has not landed): the end is not known, so APPEND must not be closed
                return Single.just(new MediatorResult.Success(false));
            }
            // The id is looked up in text form, which must match the String.valueOf form storePage
            // writes.
            cursor = remoteKeyDao.findKey(KEY_TABLE, String.valueOf(last.getId()))
                    .map(key -> key.getNextCursor() == null ? "" : key.getNextCursor())
                    .onErrorReturnItem("");
        }
        // The key lookup and the request start on the io scheduler rather than the caller's
        // thread.
        return cursor.subscribeOn(Schedulers.io())
                .flatMap(c -> fetchPage(loadType, c));
    }

    private Single<MediatorResult> fetchPage(LoadType loadType, String cursor) {
        // An APPEND whose key held no cursor means the last page was already stored, so no request
        // is made.
        if (loadType == LoadType.APPEND && cursor.isEmpty()) {
            return Single.just(new MediatorResult.Success(true));
        }
        // A null cursor asks the server for the first page.
        return api.getCreditHistory(new PageRequest(pageSize, cursor.isEmpty() ? null : cursor))
                .compose(RetryLoginTransformers.retryAndLogin(true, true))
                .singleOrError()
                .observeOn(Schedulers.io())
                .map(page -> storePage(loadType, page))
                .onErrorReturn(MediatorResult.Error::new);
    }

    private MediatorResult storePage(LoadType loadType, CreditHistoryPage page) {
        List<CreditRecord> list = page.getList() == null ? new ArrayList<>() : page.getList();
        // A page that claims more items but gives no cursor counts as the last page.
        String nextCursor = page.getHasMore() && !TextUtils.isEmpty(page.getNextCursor()) ? page.getNextCursor() : null;
        database.runInTransaction(() -> {
            if (loadType == LoadType.REFRESH) {
                // Clearing inside the same transaction as the insert means readers see either the
                // old rows or the new page, never an empty table in between.
                creditDao.clearHistories();
            }
            List<CreditHistory> histories = new ArrayList<>();
            for (CreditRecord record : list) {
                histories.add(record.toCreditHistory());
            }
            creditDao.insertHistories(histories);
            // An empty page has no row to key its cursor by, so no key is written.
            if (!histories.isEmpty()) {
                remoteKeyDao.insertKeys(new PagingRemoteKeyEntity(KEY_TABLE,
                        String.valueOf(histories.get(histories.size() - 1).getId()), nextCursor));
            }
        });
        // The list ends when no next cursor was kept; a refresh that returns one page without more
        // ends appending too.
        return new MediatorResult.Success(nextCursor == null);
    }
}
