/*
 * Room data-access class, marked @Deprecated, for GenerateTaskRecord rows in Tb_Generate_Task. It
 * covers whole-row writes and full listings newest first by createTime. It also has lookups by
 * taskId or resultPath, filters on taskStatus 'processing' and resultError 'local_timeout', and an
 * observable row count.
 */
package com.ai.photoart.fx.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.ai.photoart.fx.beans.GenerateTaskRecord;

import io.reactivex.Flowable;

import java.util.List;

@Deprecated
@Dao
public abstract class GenerateTaskRecordDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertTaskRecordArray(GenerateTaskRecord... taskRecords);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertTaskRecords(List<GenerateTaskRecord> taskRecords);

    @Delete
    public abstract void deleteTaskRecordArray(GenerateTaskRecord... taskRecords);

    @Delete
    public abstract void deleteTaskRecords(List<GenerateTaskRecord> taskRecords);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    public abstract void updateTaskRecordArray(GenerateTaskRecord... taskRecords);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    public abstract void updateTaskRecords(List<GenerateTaskRecord> taskRecords);

    @Query("SELECT * FROM Tb_Generate_Task ORDER BY createTime DESC")
    public abstract List<GenerateTaskRecord> getAllTaskRecords();

    @Query("SELECT * FROM Tb_Generate_Task ORDER BY createTime DESC")
    public abstract Flowable<List<GenerateTaskRecord>> observeAllTaskRecords();

    /**
     * Sorts oldest updateTime first, since ascending is SQLite's default order.
     */
    @Query("SELECT * FROM Tb_Generate_Task WHERE `taskStatus` == 'processing' ORDER BY updateTime")
    public abstract List<GenerateTaskRecord> findProcessingTaskRecords();

    /**
     * Returns only the records with this taskId that are still 'processing'; SQLite treats == the
     * same as =.
     */
    @Query("SELECT * FROM Tb_Generate_Task WHERE `taskId` == (:taskId) AND `taskStatus` == 'processing' ORDER BY updateTime ASC")
    public abstract List<GenerateTaskRecord> findProcessingTaskRecordsById(String taskId);

    /**
     * This is not wrapped in Optional: Room's Flowable emits nothing while no row matches, and
     * emits the record once one does.
     */
    @Query("SELECT * FROM Tb_Generate_Task WHERE `taskId` = (:taskId)")
    public abstract Flowable<GenerateTaskRecord> observeTaskRecordById(String taskId);

    /**
     * Returns null when no row has this resultPath, so callers must check for it.
     */
    @Query("SELECT * FROM Tb_Generate_Task WHERE `resultPath` = (:resultPath)")
    public abstract GenerateTaskRecord findTaskRecordByResultPath(String resultPath);

    @Query("SELECT * FROM Tb_Generate_Task WHERE `resultError` == 'local_timeout' ORDER BY updateTime")
    public abstract List<GenerateTaskRecord> findTimedOutTaskRecords();

    /**
     * Emits the current count, then a new count after each change to the table.
     */
    @Query("SELECT COUNT(*) FROM Tb_Generate_Task")
    public abstract Flowable<Integer> countTaskRecords();

    /**
     * Deletes every row of Tb_Custom_Generate, with no filter.
     */
    @Query("DELETE FROM Tb_Custom_Generate")
    public abstract void clearCustomGenerate();
}
