/*
 * Exposes the credit history as an RxJava stream of PagingData. Pages are read from the credit DAO
 * of the database shared with GenerateHistoryRepository, while CreditHistoryRemoteMediator fetches
 * from CreditApi and fills that database as the list is scrolled.
 */
package com.ai.photoart.fx.repository;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.rxjava2.PagingRx;

import com.ai.photoart.fx.db.CreditHistoryDao;
import com.ai.photoart.fx.db.GenerateHistoryDb;
import com.ai.photoart.fx.db.PagingRemoteKeyDao;
import com.ai.photoart.fx.db.entity.CreditHistory;
import com.ai.photoart.fx.network.RetrofitProvider;
import com.ai.photoart.fx.repository.paging.CreditHistoryRemoteMediator;

import app.network.api.CreditApi;

public class CreditHistoryRepository {

    @NonNull
    private final GenerateHistoryDb database;

    @NonNull
    private final PagingRemoteKeyDao historyDao;

    @NonNull
    private final CreditHistoryDao creditDao;

    @NonNull
    private final CreditApi api;

    private static class InstanceHolder {
        /**
         * Building this singleton first builds the GenerateHistoryRepository singleton, whose
         * database it reuses.
         */
        private static final CreditHistoryRepository instance = new CreditHistoryRepository(GenerateHistoryRepository.getInstance().getDatabase(),
                RetrofitProvider.getInstance().getRetrofit().create(CreditApi.class));
    }

    public static CreditHistoryRepository getInstance() {
        return InstanceHolder.instance;
    }

    private CreditHistoryRepository(@NonNull GenerateHistoryDb database, @NonNull CreditApi api) {
        this.database = database;
        this.historyDao = database.taskRecordDao();
        this.creditDao = database.creditHistoryDao();
        this.api = api;
    }

    /**
     * pageSize controls local pages, and remotePageSize (1 to 50) is handed to the mediator for
     * each server fetch. The null initial key starts from the beginning. The lambda gives the
     * Pager a fresh paging source each time the previous one is invalidated.
     */
    public io.reactivex.Observable<PagingData<CreditHistory>> getCreditHistoryPaging(int pageSize, @IntRange(from = 1, to = 50) int remotePageSize) {
        return PagingRx.getObservable(new Pager<>(new PagingConfig(pageSize),
                null,
                new CreditHistoryRemoteMediator(database, historyDao, creditDao, api, remotePageSize),
                () -> creditDao.pagingHistories()));
    }
}
