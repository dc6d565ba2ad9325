/*
 * Declares the Room queries and writes for the Tb_Custom_Generate table of CustomGenerateRecord
 * rows, and Room supplies the implementation from these annotations. The plain methods return
 * their result once and block the calling thread. The Flowable methods emit again whenever the
 * table changes. Queries that return lists sort by timestamps in descending order, so the newest
 * records come first.
 */
package com.ai.photoart.fx.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.ai.photoart.fx.beans.CustomGenerateRecord;

import io.reactivex.Flowable;

import java.util.List;

@Deprecated
@Dao
public abstract class CustomGenerateDao {

    /**
     * The explicit IS NULL test is needed because != compared with NULL is never true in SQL, so
     * rows without a status yet would otherwise be left out.
     */
    @Query("SELECT * FROM Tb_Custom_Generate WHERE `faceSwapTaskStatus` IS NULL OR (`faceSwapTaskStatus` != 'success' AND `faceSwapTaskStatus` != 'failed') ORDER BY `timestamps` DESC")
    public abstract List<CustomGenerateRecord> getUnfinishedRecords();

    @Query("SELECT * FROM Tb_Custom_Generate ORDER BY `timestamps` DESC")
    public abstract List<CustomGenerateRecord> getAllRecords();

    /**
     * Returns one record, or null when no row has this key.
     */
    @Query("SELECT * FROM Tb_Custom_Generate WHERE `primaryKey` = (:primaryKey)")
    public abstract CustomGenerateRecord getRecordByPrimaryKey(String primaryKey);

    /**
     * Returns a list because more than one row may carry the same task id.
     */
    @Query("SELECT * FROM Tb_Custom_Generate WHERE `faceSwapTaskId` = (:faceSwapTaskId)")
    public abstract List<CustomGenerateRecord> getRecordsByFaceSwapTaskId(String faceSwapTaskId);

    @Query("SELECT * FROM Tb_Custom_Generate ORDER BY `timestamps` DESC")
    public abstract Flowable<List<CustomGenerateRecord>> observeAllRecords();

    @Query("SELECT * FROM Tb_Custom_Generate WHERE `primaryKey` = (:primaryKey)")
    public abstract Flowable<CustomGenerateRecord> observeRecordByPrimaryKey(String primaryKey);

    @Query("SELECT COUNT(*) FROM Tb_Custom_Generate")
    public abstract Flowable<Integer> observeCount();

    /**
     * Returns only failed rows with consumedCredit greater than 0; a failed row with 0 credit is
     * excluded.
     */
    @Query("SELECT * FROM Tb_Custom_Generate WHERE `faceSwapTaskStatus` == 'failed' AND `consumedCredit` > 0 ORDER BY `timestamps` DESC")
    public abstract List<CustomGenerateRecord> getFailedRecordsWithCredit();

    @Query("DELETE FROM Tb_Custom_Generate")
    public abstract void deleteAll();

    /**
     * REPLACE deletes any row with a clashing key and writes the new one, so inserting an existing
     * record overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertItems(CustomGenerateRecord... items);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertItems(List<CustomGenerateRecord> items);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    public abstract void updateItems(CustomGenerateRecord... items);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    public abstract void updateItems(List<CustomGenerateRecord> items);

    @Delete
    public abstract void deleteItems(List<CustomGenerateRecord> items);

    @Delete
    public abstract void deleteItems(CustomGenerateRecord... items);
}
