/*
 * Room data-access interface for the AiPhotoTask table. It offers whole-row insert, delete and
 * update, plus reads that return lists, Optionals, Rx Flowables or a PagingSource. Bulk UPDATE
 * statements raise or reset paging_flag and unread_flag. Most reads sort by created_at descending
 * and break ties with local_created_at. The upsert overloads take narrower entity types and write
 * them into the same AiPhotoTask table, so several models can fill in one row piece by piece.
 */
package com.ai.photoart.fx.db;

import androidx.paging.PagingSource;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;
import androidx.room.Upsert;

import com.ai.photoart.fx.db.entity.AiPhotoTask;

import app.db.entity.TaskDetailEntity;
import app.db.entity.TaskDownloadEntity;
import app.db.entity.TaskEntity;
import app.db.entity.TaskInfoEntity;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Optional;

@Dao
public interface AiPhotoTaskDao {
    /**
     * With REPLACE, a row whose primary key already exists is deleted and the new one is inserted
     * in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTaskArray(AiPhotoTask... tasks);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTasks(List<AiPhotoTask> tasks);

    @Delete
    void deleteTaskArray(AiPhotoTask... tasks);

    @Delete
    void deleteTasks(List<AiPhotoTask> tasks);

    @Update
    void updateTasks(List<AiPhotoTask> tasks);

    @Update
    void updateTaskArray(AiPhotoTask... tasks);

    /**
     * The Flowable re-emits the full list after any change to the table, not only after changes to
     * rows that match.
     */
    @Query("SELECT * FROM AiPhotoTask WHERE unread_flag = :unreadFlag ORDER BY created_at DESC, local_created_at DESC")
    Flowable<List<AiPhotoTask>> observeUnreadTasks(int unreadFlag);

    /**
     * Only rows with paging_flag above 0 appear, and higher flags sort first: a row flagged 2
     * comes before every row flagged 1, whatever its created_at.
     */
    @Query("SELECT * FROM AiPhotoTask WHERE paging_flag > 0 AND category_id IN (:categoryIds) ORDER BY paging_flag DESC, created_at DESC, local_created_at DESC")
    PagingSource<Integer, AiPhotoTask> pagingTasksByCategory(List<Integer> categoryIds);

    /**
     * Returns Optional.empty() when no row matches; with several matches, the first row of the
     * sorted result, the newest, is returned.
     */
    @Query("SELECT * FROM AiPhotoTask WHERE task_id = :taskId ORDER BY created_at DESC, local_created_at DESC")
    Optional<AiPhotoTask> findTaskById(String taskId);

    @Query("SELECT * FROM AiPhotoTask WHERE task_id = :taskId ORDER BY created_at DESC, local_created_at DESC")
    Flowable<Optional<AiPhotoTask>> observeTaskById(String taskId);

    @Query("SELECT * FROM AiPhotoTask WHERE result_path = :resultPath ORDER BY created_at DESC, local_created_at DESC")
    Optional<AiPhotoTask> findTaskByResultPath(String resultPath);

    @Query("SELECT * FROM AiPhotoTask WHERE task_status = 'processing' ORDER BY created_at DESC, local_created_at DESC")
    List<AiPhotoTask> findProcessingTasks();

    /**
     * A task is picked once its status is 'success', its local_downloaded_at is still 0 and its
     * local_created_at is positive.
     */
    @Query("SELECT * FROM AiPhotoTask WHERE task_status = 'success' AND local_downloaded_at = 0 AND local_created_at > 0 ORDER BY created_at DESC, local_created_at DESC")
    List<AiPhotoTask> findDownloadableTasks();

    /**
     * Unlike findLatestUnpagedTask, this orders by created_at before local_created_at, and LIMIT 1
     * keeps only the top row.
     */
    @Query("SELECT * FROM AiPhotoTask WHERE paging_flag = 2 AND category_id IN (:categoryIds) ORDER BY created_at DESC, local_created_at DESC LIMIT 1")
    Optional<AiPhotoTask> findLatestPagedTask(List<Integer> categoryIds);

    @Query("SELECT * FROM AiPhotoTask WHERE paging_flag = 0 AND category_id IN (:categoryIds) ORDER BY local_created_at DESC, created_at DESC LIMIT 1")
    Optional<AiPhotoTask> findLatestUnpagedTask(List<Integer> categoryIds);

    /**
     * The < guard only raises the flag: with pagingFlag 2, a row at 1 becomes 2, while a row
     * already at 2 is left unchanged.
     */
    @Query("UPDATE AiPhotoTask SET paging_flag = :pagingFlag WHERE paging_flag < :pagingFlag AND category_id IN (:categoryIds) AND task_id IN (:taskIds)")
    void markPagedByTaskIds(int pagingFlag, List<Integer> categoryIds, List<String> taskIds);

    @Query("UPDATE AiPhotoTask SET paging_flag = :pagingFlag WHERE paging_flag < :pagingFlag AND category_id IN (:categoryIds)")
    void markPagedByCategory(int pagingFlag, List<Integer> categoryIds);

    /**
     * This uses != rather than <, so it can also lower flags: with pagingFlag 1, rows at 2 go back
     * to 1.
     */
    @Query("UPDATE AiPhotoTask SET paging_flag = :pagingFlag WHERE paging_flag != :pagingFlag AND category_id IN (:categoryIds)")
    void markPagedExcludingFlag(int pagingFlag, List<Integer> categoryIds);

    /**
     * The ids come first and the flag second, the reverse of markPagedByTaskIds; like that method,
     * the < guard only raises unread_flag.
     */
    @Query("UPDATE AiPhotoTask SET unread_flag = :unreadFlag WHERE unread_flag < :unreadFlag AND task_id IN (:taskIds)")
    void markUnreadByTaskIds(List<String> taskIds, int unreadFlag);

    /**
     * Room upserts a partial entity: a row with a new primary key is inserted, and otherwise only
     * the columns of the partial class are updated, leaving the rest of the AiPhotoTask row as it
     * was. Each overload pair takes varargs or a list for the same write.
     */
    @Upsert(entity = AiPhotoTask.class)
    void upsertStates(TaskEntity... tasks);

    @Upsert(entity = AiPhotoTask.class)
    void upsertStates(List<TaskEntity> tasks);

    @Upsert(entity = AiPhotoTask.class)
    void upsertRecords(TaskDetailEntity... tasks);

    @Upsert(entity = AiPhotoTask.class)
    void upsertRecords(List<TaskDetailEntity> tasks);

    @Upsert(entity = AiPhotoTask.class)
    void upsertDownloads(TaskDownloadEntity... tasks);

    @Upsert(entity = AiPhotoTask.class)
    void upsertDownloads(List<TaskDownloadEntity> tasks);

    @Upsert(entity = AiPhotoTask.class)
    void upsertResults(TaskInfoEntity... tasks);

    @Upsert(entity = AiPhotoTask.class)
    void upsertResults(List<TaskInfoEntity> tasks);
}
