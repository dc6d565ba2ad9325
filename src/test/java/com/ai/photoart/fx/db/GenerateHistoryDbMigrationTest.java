/*
 * Writes a database file by hand in the version-1 layout with raw SQLite, then opens the same file
 * through Room with every migration from 1 to 7 registered. Room chains the migrations on open.
 * The test checks that the old row survives, that the stored version becomes 7, and that the task
 * table, which version 1 lacked, accepts and returns a row.
 */
package com.ai.photoart.fx.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;

import com.ai.photoart.fx.beans.GenerateHistoryModel;
import com.ai.photoart.fx.db.entity.AiPhotoTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * A version-1 database (the generate history of the first release) opens at version 7 through the migrations,
 * keeping its rows, and has the tables of the later versions.
 */
@RunWith(RobolectricTestRunner.class)
public class GenerateHistoryDbMigrationTest {

    @Test
    public void versionOneDatabaseReachesSevenWithItsRows() {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("history-v1.db");
        // getDatabasePath does not create the databases directory, and opening a file in a missing
        // directory can fail.
        file.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        v1.execSQL("CREATE TABLE `Tb_Generate_History` (`timestamps` INTEGER NOT NULL, `imagePath` TEXT, "
                + "`businessType` TEXT, `styleId` TEXT, `gender` TEXT, `skinTone` TEXT, PRIMARY KEY(`timestamps`))");
        v1.execSQL("INSERT INTO Tb_Generate_History VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{1700000000000L, "/data/result.jpg", "portrait", "s7", "female", "light"});
        // setVersion writes SQLite's user_version, which Room compares with its schema version 7
        // to pick the migrations from 1→2 through 6→7.
        v1.setVersion(1);
        v1.close();

        // No destructive fallback is set, so a gap in this chain would make Room throw when the
        // file is first opened instead of rebuilding it.
        GenerateHistoryDb db = Room.databaseBuilder(context, GenerateHistoryDb.class, "history-v1.db")
                .addMigrations(GenerateHistoryDb.MIGRATION_1_2, GenerateHistoryDb.MIGRATION_2_3,
                        GenerateHistoryDb.MIGRATION_3_4, GenerateHistoryDb.MIGRATION_4_5,
                        GenerateHistoryDb.MIGRATION_5_6, GenerateHistoryDb.MIGRATION_6_7)
                .allowMainThreadQueries()
                .build();

        // Room opens the file lazily, so this first query is what runs the migrations.
        List<GenerateHistoryModel> rows = db.aiPhotoTaskDao().getAllHistory();
        assertEquals(1, rows.size());
        assertEquals("/data/result.jpg", rows.get(0).getImagePath());
        assertEquals(7, db.getOpenHelper().getReadableDatabase().getVersion());

        // Inserting and then finding a task proves the migrated schema holds the task table that
        // the later versions added.
        db.generateTaskDao().insertTaskArray(new AiPhotoTask("t1", null, null, 0, 9, null, null, 0f, 0L, 0L, null,
                "processing", null, null, null, null, 1L, 0L, null, 0L, 0L, 0));
        assertTrue(db.generateTaskDao().findTaskById("t1").isPresent());
        db.close();
    }
}
