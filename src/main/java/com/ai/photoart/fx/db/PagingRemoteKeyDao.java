/*
 * Declares the Room operations on the PagingRemoteKey table, which stores a next cursor for each
 * pair of table name and item id. PagingRemoteKeyDaoImpl implements this interface.
 */
package com.ai.photoart.fx.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import app.db.entity.PagingRemoteKeyEntity;

import io.reactivex.Single;

import java.util.List;

@Dao
public interface PagingRemoteKeyDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertKeys(List<PagingRemoteKeyEntity> keys);

    /**
     * Both arguments must match for a row to be found.
     */
    @Query("SELECT * FROM PagingRemoteKey WHERE table_name = :tableName AND item_id = :itemId")
    Single<PagingRemoteKeyEntity> findKey(String tableName, String itemId);

    @Delete
    void deleteKeys(List<PagingRemoteKeyEntity> keys);

    @Update
    void updateKeys(List<PagingRemoteKeyEntity> keys);

    @Query("DELETE FROM PagingRemoteKey")
    void clearAll();

    /**
     * Returns how many rows were deleted, e.g. 0 when no key has that table name. A null argument
     * matches nothing, because = NULL is never true in SQL.
     */
    @Query("DELETE FROM PagingRemoteKey WHERE table_name = :tableName")
    int deleteByTableName(String tableName);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertKeys(PagingRemoteKeyEntity... remoteKeys);

    @Delete
    void deleteKeys(PagingRemoteKeyEntity... remoteKeys);

    @Update
    void updateKeys(PagingRemoteKeyEntity... remoteKeys);
}
