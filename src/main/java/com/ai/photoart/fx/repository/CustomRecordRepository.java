/*
 * A thin layer over CustomGenerateDao, taken lazily from the database of
 * GenerateHistoryRepository. The save, update and getRecord calls run the query on the caller's
 * thread. delete and getAllRecords defer the work until subscription. fetchRecord, observeRecords
 * and getUnreadCount pass the DAO's change streams through as Observables. All methods share one
 * DAO instance once it is fetched.
 */
package com.ai.photoart.fx.repository;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.beans.CustomGenerateRecord;
import com.ai.photoart.fx.db.CustomGenerateDao;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

/**
 * The custom face-swap records (Tb_Custom_Generate). CustomGenerateRecordCache is this class under another name.
 */
public class CustomRecordRepository {

    private static volatile CustomRecordRepository instance;

    /**
     * Left null until getDao first runs, so creating the singleton does not touch the database.
     */
    private CustomGenerateDao dao;

    private CustomRecordRepository() {
    }

    public static CustomRecordRepository getInstance() {
        if (instance == null) {
            synchronized (CustomRecordRepository.class) {
                if (instance == null) {
                    instance = new CustomRecordRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Every method reaches the DAO through here; it is fetched on the first call and reused
     * afterwards.
     */
    private CustomGenerateDao getDao() {
        if (dao == null) {
            dao = GenerateHistoryRepository.getInstance().getDatabase().customGenerateDao();
        }
        return dao;
    }

    /**
     * The insert runs on the calling thread, so callers must choose a background thread
     * themselves.
     */
    public void saveRecords(@NonNull CustomGenerateRecord... records) {
        getDao().insertItems(records);
    }

    public void update(@NonNull CustomGenerateRecord... records) {
        getDao().updateItems(records);
    }

    /** Deletes when subscribed. */
    @NonNull
    public Completable delete(@NonNull CustomGenerateRecord record) {
        // Nothing is deleted until subscription; the DAO call runs on the thread of the
        // subscribing scheduler.
        return Completable.fromAction(() -> getDao().deleteItems(record));
    }

    public CustomGenerateRecord getRecord(String primaryKey) {
        return getDao().getRecordByPrimaryKey(primaryKey);
    }

    /** The record as it changes. */
    @NonNull
    public Observable<CustomGenerateRecord> fetchRecord(String primaryKey) {
        // The DAO stream is converted to an Observable so it fits the callers' RxJava chains.
        return getDao().observeRecordByPrimaryKey(primaryKey).toObservable();
    }

    @NonNull
    public Observable<List<CustomGenerateRecord>> observeRecords() {
        return getDao().observeAllRecords().toObservable();
    }

    @NonNull
    public Single<List<CustomGenerateRecord>> getAllRecords() {
        // The query runs at subscription, on the subscribing thread, not when this method is
        // called.
        return Single.fromCallable(() -> getDao().getAllRecords());
    }

    /** The number of records, as it changes. */
    @NonNull
    public Observable<Integer> getUnreadCount() {
        return getDao().observeCount().toObservable();
    }
}
