/*
 * Declares the app's Room database: nine entity classes make up its schema at version 7, and Room
 * generates each DAO behind the abstract accessors. The Migration constants move an existing
 * database forward one version at a time from 1 to 7. Each one runs its statements in order
 * through execHidden. The last step then uses the open delegate of the generated
 * GenerateHistoryDb_Impl to create the schema's tables on the database being upgraded.
 */
package com.ai.photoart.fx.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.driver.SupportSQLiteConnection;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.asset.db.AssetDao;
import com.ai.photoart.fx.asset.db.AssetEntity;
import com.ai.photoart.fx.beans.CreditHistoryModel;
import com.ai.photoart.fx.beans.CustomGenerateRecord;
import com.ai.photoart.fx.beans.CustomTemplateRecord;
import com.ai.photoart.fx.beans.GenerateHistoryModel;
import com.ai.photoart.fx.beans.GenerateTaskRecord;
import com.ai.photoart.fx.db.entity.AiPhotoTask;
import com.ai.photoart.fx.db.entity.CreditHistory;

import app.db.entity.PagingRemoteKeyEntity;

/**
 * Once version is raised, a version-7 database can only be opened with a Migration starting at 7.
 * Room also checks the migrated schema against these entities.
 */
@Database(
        entities = {
                GenerateHistoryModel.class, CustomTemplateRecord.class, CustomGenerateRecord.class,
                CreditHistoryModel.class, CreditHistory.class,GenerateTaskRecord.class, AiPhotoTask.class,PagingRemoteKeyEntity.class,AssetEntity.class
        },
        version = 7
)
public abstract class GenerateHistoryDb extends RoomDatabase {

    // Room implements each accessor from its return type alone, and the method name plays no part.
    // So this one returns a GenerateTaskRecordDao, while generateTaskDao returns an
    // AiPhotoTaskDao.
    public abstract GenerateTaskRecordDao generateHistoryDao();

    public abstract CustomTemplateDao customTemplateDao();

    public abstract CustomGenerateDao customGenerateDao();

    public abstract CreditHistoryDao creditHistoryDao();

    public abstract AiPhotoTaskDao generateTaskDao();
    public abstract GenerateHistoryDaoBase aiPhotoTaskDao();

    public abstract PagingRemoteKeyDao taskRecordDao();

    public abstract AssetDao assetDao();

    // Room picks a Migration by its start and end versions and chains them. A database at version
    // 3 therefore runs 3 to 4, 4 to 5, 5 to 6 and 6 to 7, in that order.
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            execHidden(database, StringDecoder.decode("", ""));

            execHidden(database, StringDecoder.decode("", ""));

            execHidden(database, 
                StringDecoder.decode("", "")
            );
        }
    };

    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            execHidden(database, StringDecoder.decode("", ""));
        }
    };

    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            execHidden(database, StringDecoder.decode("", ""));
            execHidden(database, StringDecoder.decode("", ""));
            execHidden(database, StringDecoder.decode("", ""));
            execHidden(database, StringDecoder.decode("", ""));
            execHidden(database, StringDecoder.decode("", ""));
            execHidden(database, StringDecoder.decode("", ""));
        }
    };
    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            execHidden(database, StringDecoder.decode("", ""));
            execHidden(database, StringDecoder.decode("", ""));
        }
    };
    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            execHidden(database, StringDecoder.decode("", ""));
        }
    };
    public static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            execHidden(database, StringDecoder.decode("", ""));
            // Runs after the statement above, so whatever that statement created is already in
            // place when the table-creation statements are applied.
            createMissingTables(database);
        }
    };

    // The migration statements are hidden strings, blank in this build: a blank one is skipped, and the last
    // step creates, with Room's statements for the entities above, the tables the database still lacks.
    private static void execHidden(SupportSQLiteDatabase database, String sql) {
        // trim() makes whitespace-only text count as blank too, so execSQL is only called with
        // some non-space text.
        if (!sql.trim().isEmpty()) {
            database.execSQL(sql);
        }
    }

    private static void createMissingTables(SupportSQLiteDatabase database) {
        // The Impl instance is built only to reach its open delegate. The cast exposes
        // createAllTables, and SupportSQLiteConnection wraps the migrating database so that
        // connection-based call runs against it.
        GenerateHistoryDb schema = new GenerateHistoryDb_Impl();
        ((RoomOpenDelegate) schema.createOpenDelegate()).createAllTables(new SupportSQLiteConnection(database));
    }
}
