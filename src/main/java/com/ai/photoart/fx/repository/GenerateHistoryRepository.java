/*
 * Opens the Room database that holds generation history and, when needed, runs up to three
 * one-time data conversions on a background thread. getInstance builds one shared repository, and
 * its constructor opens the database. Each conversion is checked against a flag in
 * AppSettings.MigrationPrefs before the background job starts, and is marked done only after its
 * work returns. The conversions run in a fixed order: legacy history and custom face-swap rows
 * become GenerateTaskRecord rows; then processing records are reset and polling restarts; then
 * every GenerateTaskRecord becomes an AiPhotoTask. Each conversion writes its new rows and deletes
 * the old ones inside one transaction.
 */
package com.ai.photoart.fx.repository;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.room.Room;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.CustomGenerateRecord;
import com.ai.photoart.fx.beans.GenerateHistoryModel;
import com.ai.photoart.fx.beans.GenerateTaskRecord;
import com.ai.photoart.fx.common.utils.ImageAspectUtils;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.db.GenerateHistoryDb;
import com.ai.photoart.fx.db.entity.AiPhotoTask;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.task.TaskResultSyncer;
import com.ai.photoart.fx.ui.photo.basic.StyleBusinessHelper;

import app.business.BusinessTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GenerateHistoryRepository {

    /**
     * Set by initDatabase; getDatabase reopens it if it is still null.
     */
    private GenerateHistoryDb database;

    private static GenerateHistoryRepository instance;

    private GenerateHistoryRepository() {
        initDatabase();
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from each building a repository with its own database handle.
     */
    public static GenerateHistoryRepository getInstance() {
        if (instance == null) {
            synchronized (GenerateHistoryRepository.class) {
                if (instance == null) {
                    instance = new GenerateHistoryRepository();
                }
            }
        }
        return instance;
    }

    private void initDatabase() {
        // The registered migrations chain schema versions 1 through 7.
        // fallbackToDestructiveMigration makes Room drop and recreate the tables when no path
        // exists from the stored version, which loses all history.
        database = Room.databaseBuilder(
                        App.context(),
                        GenerateHistoryDb.class,
                        AppSettings.key(StringDecoder.decode("", ""), "generate_history.db"))
                .fallbackToDestructiveMigration()
                .addMigrations(GenerateHistoryDb.MIGRATION_1_2)

                .addMigrations(GenerateHistoryDb.MIGRATION_2_3)

                .addMigrations(GenerateHistoryDb.MIGRATION_3_4)

                .addMigrations(GenerateHistoryDb.MIGRATION_4_5)

                .addMigrations(GenerateHistoryDb.MIGRATION_5_6)

                .addMigrations(GenerateHistoryDb.MIGRATION_6_7)
                .build();

        // 更新老的数据结构
        AppSettings.MigrationPrefs.MigrationKey legacyHistoryKey = new AppSettings.MigrationPrefs.MigrationKey(2, 3, 1);

        AppSettings.MigrationPrefs.MigrationKey taskResetKey = new AppSettings.MigrationPrefs.MigrationKey(4, 4, 1);

        AppSettings.MigrationPrefs.MigrationKey recordsToTasksKey = new AppSettings.MigrationPrefs.MigrationKey(4, 5, 1);

        // The flags are read on the calling thread and captured by the lambda, so the background
        // job runs only the conversions that were pending at startup.
        boolean needLegacyHistory = AppSettings.MigrationPrefs.isMigrationPending(App.context(), legacyHistoryKey);
        boolean needTaskReset = AppSettings.MigrationPrefs.isMigrationPending(App.context(), taskResetKey);
        boolean needRecordsToTasks = AppSettings.MigrationPrefs.isMigrationPending(App.context(), recordsToTasksKey);
        if (needLegacyHistory || needTaskReset || needRecordsToTasks) {
            // These steps run one after another on a single thread, and the order matters.
            // convertRecordsToTasks reads the GenerateTaskRecord table, so rows produced by the
            // legacy conversion and rows reset just before are carried into AiPhotoTask in the
            // same run.
            ThreadUtils.runInBackground(() -> {
                if (needLegacyHistory) {
                    // 更新老的数据结构
                    convertLegacyHistory(database);
                    // The flag is marked only after the conversion returns. If the conversion
                    // throws, this line is skipped and the conversion stays pending for the next
                    // start.
                    AppSettings.MigrationPrefs.markMigrationDone(App.context(), legacyHistoryKey);
                }

                if (needTaskReset) {
                    // 重置未完成的任务，并重新开始轮询
                    resetUnfinishedTasks(database);
                    AppSettings.MigrationPrefs.markMigrationDone(App.context(), taskResetKey);

                    // Polling starts only when the reset ran, and after its flag is stored.
                    TaskResultSyncer.getInstance().startWaitingPolling(null, 3, 10, TimeUnit.SECONDS);
                }

                if (needRecordsToTasks) {
                    convertRecordsToTasks(database);
                    AppSettings.MigrationPrefs.markMigrationDone(App.context(), recordsToTasksKey);
                }
            });
        }
    }

    @WorkerThread
    private void convertLegacyHistory(@NonNull GenerateHistoryDb database) {
        final ArrayList<GenerateTaskRecord> records = new ArrayList<>();
        List<GenerateHistoryModel> legacyHistoryList = database.aiPhotoTaskDao().getAllHistory();
        for (GenerateHistoryModel legacyHistory : legacyHistoryList) {
            String businessType = legacyHistory.getBusinessType();

            // The first match wins. A null type gives PORTRAIT. The enhance, swap, edit and
            // retouch types are matched exactly, and four decoded prefixes are tried in order.
            // Anything else falls back to the saved image's aspect ratio: a ratio of 0.805 is
            // within 0.01 of 4/5 and gives PORTRAIT, while 0.5625 gives FREE_SIZE.
            MaterialCategory materialCategory = MaterialCategory.PORTRAIT;
            if (businessType == null) {
                materialCategory = MaterialCategory.PORTRAIT;
            } else if (businessType.equals(BusinessTypes.PHOTO_ENHANCE.getType())) {
                materialCategory = MaterialCategory.PHOTO_ENHANCE;
            } else if (businessType.equals(BusinessTypes.SWAP_TEMPLATE.getType())) {
                materialCategory = MaterialCategory.SWAP_TEMPLATE;
            } else if (businessType.equals(BusinessTypes.PHOTO_EDIT.getType())
                    || businessType.equals(BusinessTypes.PHOTO_RETOUCH.getType())
            ) {
                materialCategory = MaterialCategory.PHOTO_EDIT;
            } else if (businessType.startsWith(StringDecoder.decode("", ""))) {
                materialCategory = MaterialCategory.MULTI_PERSON;
            } else if (businessType.startsWith(StringDecoder.decode("", ""))) {
                materialCategory = MaterialCategory.ART_STYLE;
            } else if (businessType.startsWith(StringDecoder.decode("", ""))) {
                materialCategory = MaterialCategory.FREE_SIZE;
            } else if (businessType.startsWith(StringDecoder.decode("", ""))) {
                materialCategory = MaterialCategory.PHOTO_EFFECT;
            } else {
                float imageAspectRatio = ImageAspectUtils.getAspectRatio(legacyHistory.getImagePath());
                if (Math.abs(imageAspectRatio - 4f / 5) < 0.01f) {
                    // 4:5
                    materialCategory = MaterialCategory.PORTRAIT;
                } else {
                    materialCategory = MaterialCategory.FREE_SIZE;
                }
            }

            // The legacy row has no server id, so the task id is built from a decoded prefix plus
            // the row's timestamp. The status is a fixed decoded value, and the URL and preview
            // fields stay null.
            GenerateTaskRecord record = new GenerateTaskRecord(
                    StringDecoder.decode("", "") + legacyHistory.getTimestamps(),
                    null,
                    null,
                    StringDecoder.decode("", ""),
                    materialCategory.getId(),
                    businessType,
                    legacyHistory.getStyleId(),
                    null
            );
            record.setCreateTime(legacyHistory.getTimestamps());
            record.setResultPath(legacyHistory.getImagePath());
            records.add(record);
        }

        List<CustomGenerateRecord> customGenerateRecords = database.customGenerateDao().getAllRecords();
        for (CustomGenerateRecord customGenerateRecord : customGenerateRecords) {
            GenerateTaskRecord record;
            // A custom record with no face-swap task id gets a synthetic id from its timestamp and
            // a fixed status. Otherwise the server task id and its stored status are kept.
            if (customGenerateRecord.getFaceSwapTaskId() == null) {
                record = new GenerateTaskRecord(
                        StringDecoder.decode("", "") + customGenerateRecord.getTimestamps(),
                        StringDecoder.decode("", ""),
                        null,
                        StringDecoder.decode("", ""),
                        BusinessTypes.FACE_SWAP.getCategory().getId(),
                        BusinessTypes.FACE_SWAP.getType(),
                        null,
                        customGenerateRecord.getTemplateFilePath()
                );
            } else {
                record = new GenerateTaskRecord(
                        customGenerateRecord.getFaceSwapTaskId(),
                        StringDecoder.decode("", ""),
                        null,
                        customGenerateRecord.getFaceSwapTaskStatus(),
                        BusinessTypes.FACE_SWAP.getCategory().getId(),
                        BusinessTypes.FACE_SWAP.getType(),
                        null,
                        customGenerateRecord.getTemplateFilePath()
                );
            }

            record.setCreateTime(customGenerateRecord.getTimestamps());
            record.setResultPath(customGenerateRecord.getResultFilePath());
            records.add(record);
        }

        // 插入新的数据
        database.runInTransaction(() -> saveConvertedRecords(database, records));
    }

    @WorkerThread
    private void resetUnfinishedTasks(@NonNull GenerateHistoryDb database) {
        // Returns early when nothing is processing, so no empty transaction runs. Each record's
        // status and error are overwritten with fixed decoded values and then written back
        // together.
        List<GenerateTaskRecord> unfinished = database.generateHistoryDao().findProcessingTaskRecords();
        if (unfinished.isEmpty()) return;

        for (GenerateTaskRecord task : unfinished) {
            task.setTaskStatus(StringDecoder.decode("", ""));
            task.setResultError(StringDecoder.decode("", ""));
        }

        database.runInTransaction(() -> updateTaskRecords(database, unfinished));
    }

    @WorkerThread
    private void convertRecordsToTasks(@NonNull GenerateHistoryDb database) {
        final ArrayList<AiPhotoTask> tasks = new ArrayList<>();
        // Times are stored in milliseconds here but in seconds on AiPhotoTask, so 5000 ms becomes
        // 5. The category is recomputed by StyleBusinessHelper from the stored category id and
        // business type.
        List<GenerateTaskRecord> records = database.generateHistoryDao().getAllTaskRecords();

        AiPhotoTask task;
        for (GenerateTaskRecord record : records) {
            String taskId = record.getTaskId();

            // The result time is the update time only when a result path exists, and 0 otherwise.
            task = new AiPhotoTask(
                    taskId,
                    record.getTaskType(),
                    record.getTaskUrl(),
                    0,
                    StyleBusinessHelper.getMaterialCategory(record.getCategoryId(), record.getBusinessType()).getId(),
                    record.getBusinessType(),
                    record.getStyleId(),
                    0f,
                    0,
                    0,
                    null,
                    record.getTaskStatus(),
                    record.getResultError(),
                    null,
                    record.getPreviewPath(),
                    null,
                    TimeUnit.MILLISECONDS.toSeconds(record.getCreateTime()),
                    TimeUnit.MILLISECONDS.toSeconds(record.getUpdateTime()),
                    record.getResultPath(),
                    !TextUtils.isEmpty(record.getResultPath()) ? TimeUnit.MILLISECONDS.toSeconds(record.getUpdateTime()) : 0,
                    0,
                    0);
            tasks.add(task);
        }

        // 插入新的数据
        database.runInTransaction(() -> insertAiPhotoTasks(database, tasks, records));
    }

    /**
     * Inserting the new records and clearing both legacy tables share one transaction. A failure
     * therefore rolls back everything, and the legacy rows remain for a retry.
     */
    private static void saveConvertedRecords(GenerateHistoryDb database, ArrayList records) {
        database.generateHistoryDao().insertTaskRecords(records);

        database.aiPhotoTaskDao().clearHistory();
        database.customGenerateDao().deleteAll();
    }

    private static void updateTaskRecords(GenerateHistoryDb database, List unfinished) {
        database.generateHistoryDao().updateTaskRecords(unfinished);
    }

    /**
     * The tasks are inserted and their source records deleted together, so no row ends up in both
     * tables or in neither.
     */
    private static void insertAiPhotoTasks(GenerateHistoryDb database, ArrayList tasks, List<GenerateTaskRecord> records) {
        database.generateTaskDao().insertTasks(tasks);
        database.generateHistoryDao().deleteTaskRecords(records);
    }

    /**
     * The constructor already sets the database, so this usually returns the same handle.
     * Reopening through initDatabase also re-reads the migration flags.
     */
    public GenerateHistoryDb getDatabase() {
        if (database == null) {
            initDatabase();
        }
        return database;
    }
}
