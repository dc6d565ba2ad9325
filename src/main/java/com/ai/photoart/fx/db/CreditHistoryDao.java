/*
 * Room data-access interface for the CreditHistory table, with whole-row writes, a paged read and
 * a clear-all.
 */
package com.ai.photoart.fx.db;

import androidx.paging.PagingSource;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.ai.photoart.fx.db.entity.CreditHistory;

import java.util.List;

@Dao
public interface CreditHistoryDao {
    /**
     * REPLACE overwrites a row whose primary key already exists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertHistoryArray(CreditHistory... histories);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertHistories(List<CreditHistory> histories);

    @Delete
    void deleteHistoryArray(CreditHistory... histories);

    @Delete
    void deleteHistories(List<CreditHistory> histories);

    @Update
    void updateHistoryArray(CreditHistory... histories);

    @Update
    void updateHistories(List<CreditHistory> histories);

    /**
     * Serves pages newest first by created_at; Room invalidates the source when the table changes.
     */
    @Query("SELECT * FROM CreditHistory ORDER BY created_at DESC")
    PagingSource<Integer, CreditHistory> pagingHistories();

    /**
     * The DELETE has no filter, so it removes every row.
     */
    @Query("DELETE FROM CreditHistory")
    void clearHistories();
}
