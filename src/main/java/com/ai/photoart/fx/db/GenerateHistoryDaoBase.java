/*
 * Room data access for the old Tb_Generate_History table; Room generates the implementation.
 */
package com.ai.photoart.fx.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ai.photoart.fx.beans.GenerateHistoryModel;

import java.util.List;

/**
 * Legacy generate history (Tb_Generate_History), read once when it is moved into Tb_Generate_Task.
 */
@Deprecated
@Dao
public abstract class GenerateHistoryDaoBase {

    /**
     * Loads the whole table in one list, newest rows first.
     */
    @Query("SELECT * FROM Tb_Generate_History ORDER BY timestamps DESC")
    public abstract List<GenerateHistoryModel> getAllHistory();

    /**
     * A row whose primary key already exists is overwritten, not duplicated.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertArray(GenerateHistoryModel... models);

    @Query("DELETE FROM Tb_Generate_History")
    public abstract void clearHistory();
}
