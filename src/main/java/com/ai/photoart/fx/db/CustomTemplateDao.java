/*
 * Room data-access class for CustomTemplateRecord rows in Tb_Custom_Template. It covers whole-row
 * writes, a newest-first observable list, and lookups by primaryKey or detectTaskId. It also has a
 * query for rows whose detectTaskStatus is unset or 'processing'. The class is abstract so that
 * Room generates the implementation.
 */
package com.ai.photoart.fx.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.ai.photoart.fx.beans.CustomTemplateRecord;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Optional;

@Dao
public abstract class CustomTemplateDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertTemplateArray(CustomTemplateRecord... templates);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertTemplates(List<CustomTemplateRecord> templates);

    @Delete
    public abstract void deleteTemplateArray(CustomTemplateRecord... templates);

    @Delete
    public abstract void deleteTemplates(List<CustomTemplateRecord> templates);

    /**
     * On update, REPLACE means that if the new values clash with a unique constraint, the clashing
     * row is removed so the update can go through.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    public abstract void updateTemplateArray(CustomTemplateRecord... templates);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    public abstract void updateTemplates(List<CustomTemplateRecord> templates);

    @Query("SELECT * FROM Tb_Custom_Template ORDER BY `timestamps` DESC")
    public abstract Flowable<List<CustomTemplateRecord>> observeTemplates();

    @Query("SELECT * FROM Tb_Custom_Template WHERE `primaryKey` = (:primaryKey)")
    public abstract Optional<CustomTemplateRecord> findTemplateByKey(String primaryKey);

    /**
     * Returns a list because several templates may share one detectTaskId; the list is empty when
     * none match.
     */
    @Query("SELECT * FROM Tb_Custom_Template WHERE `detectTaskId` = (:detectTaskId)")
    public abstract List<CustomTemplateRecord> findTemplatesByDetectTaskId(String detectTaskId);

    /**
     * Emits Optional.empty() while no row has this key, then the record once it exists, and
     * queries again on each change to the table.
     */
    @Query("SELECT * FROM Tb_Custom_Template WHERE `primaryKey` = (:primaryKey)")
    public abstract Flowable<Optional<CustomTemplateRecord>> observeTemplateByKey(String primaryKey);

    /**
     * IS NULL is needed because = 'processing' never matches a NULL status, so rows with no status
     * would otherwise be skipped.
     */
    @Query("SELECT * FROM Tb_Custom_Template WHERE `detectTaskStatus` IS NULL OR `detectTaskStatus` = 'processing' ORDER BY `timestamps` DESC")
    public abstract List<CustomTemplateRecord> findPendingTemplates();
}
