/*
 * Implements the Room database for GenerateHistoryDb. It supplies an open delegate that creates,
 * drops and checks the schema at version 7, plus an invalidation tracker and a clear routine that
 * are each given nine table names, and one lazily built DAO per accessor. Room drives the delegate
 * during opening: createAllTables runs on a new database, onPreMigrate and onPostMigrate surround
 * migrations, onValidateSchema compares each expected table with the live one, and onOpen starts
 * change tracking. Every SQL statement, table name and column name comes from StringDecoder.decode
 * at run time rather than from a literal. The eight DAO accessors share this object's monitor for
 * one-time construction and then return the cached instance.
 */
package com.ai.photoart.fx.db;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.asset.db.AssetDao;
import com.ai.photoart.fx.asset.db.RoomAssetDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Unchecked and deprecation warnings are silenced for the generic maps and Room calls below. Every
 * DAO field in the class starts null and is filled at most once, by its own accessor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class GenerateHistoryDb_Impl extends GenerateHistoryDb {
  // Cache for the AiPhotoTaskDaoImpl returned by generateHistoryDao. It is volatile so a thread
  // that sees it non-null outside the lock also sees the fully constructed object.
  private volatile AiPhotoTaskDao historyDao;

  // Cache for the CreditHistoryDaoImpl returned by customTemplateDao. It is volatile for the same
  // lock-free first read as the other DAO fields.
  private volatile CreditHistoryDao styleDao;

  // Cache for the CustomGenerateRecordDaoImpl returned by customGenerateDao. It stays null until
  // that accessor runs for the first time.
  private volatile CustomGenerateDao promptDao;

  // Cache for the CustomTemplateRecordDaoImpl returned by generateTaskDao. The field type is
  // CustomTemplateDao, which is also the key used for it in getRequiredTypeConverters.
  private volatile CustomTemplateDao assetDao;

  // Cache for the HistoryDaoImpl returned by aiPhotoTaskDao. Its converter list comes from
  // HistoryDaoImpl.getDependencies, not getRequiredConverters.
  private volatile GenerateHistoryDaoBase resultDao;

  // Cache for the GenerateTaskRecordDaoImpl returned by creditHistoryDao. It is written only
  // inside the synchronized block of that accessor.
  private volatile GenerateTaskRecordDao imageDao;

  // Cache for the PagingRemoteKeyDaoImpl returned by taskRecordDao. It is set once and never
  // cleared.
  private volatile PagingRemoteKeyDao taskDao;

  // Cache for the RoomAssetDao returned by assetDao. That DAO type comes from the asset package,
  // yet it runs on this same database.
  private volatile AssetDao configDao;

  // Builds the delegate that Room consults while opening the database file. It decides how tables
  // are created, dropped, migrated around and checked.
  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // The first argument, 7, is the schema version that Room compares with the version stored in
    // the file to choose between creating, migrating or plain opening. The two decoded strings
    // fill the identity-hash slots, which Room stores and checks to notice a schema change made
    // without a version bump.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(7, StringDecoder.decode("", ""), StringDecoder.decode("", "")) {
      // Called on an empty database. After it, onCreate runs and the schema is then checked
      // against onValidateSchema.
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // Runs the eleven decoded statements one by one in the order written. If a later statement
        // refers to something an earlier one makes, reordering them breaks creation, so keep the
        // sequence when editing.
        SQLite.execSQL(connection, StringDecoder.decode("", ""));
        SQLite.execSQL(connection, StringDecoder.decode("", ""));
        SQLite.execSQL(connection, StringDecoder.decode("", ""));
        SQLite.execSQL(connection, StringDecoder.decode("", ""));
        SQLite.execSQL(connection, StringDecoder.decode("", ""));
        SQLite.execSQL(connection, StringDecoder.decode("", ""));
        SQLite.execSQL(connection, StringDecoder.decode("", ""));
        SQLite.execSQL(connection, StringDecoder.decode("", ""));
        SQLite.execSQL(connection, StringDecoder.decode("", ""));
        SQLite.execSQL(connection, StringDecoder.decode("", ""));
        SQLite.execSQL(connection, StringDecoder.decode("", ""));
      }

      // Used when the database is rebuilt destructively, so createAllTables can run on a clean
      // file afterwards.
      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Runs nine decoded statements in sequence. If any of them fails, the exception leaves the
        // remaining statements unrun.
        SQLite.execSQL(connection, StringDecoder.decode("", ""));
        SQLite.execSQL(connection, StringDecoder.decode("", ""));
        SQLite.execSQL(connection, StringDecoder.decode("", ""));
        SQLite.execSQL(connection, StringDecoder.decode("", ""));
        SQLite.execSQL(connection, StringDecoder.decode("", ""));
        SQLite.execSQL(connection, StringDecoder.decode("", ""));
        SQLite.execSQL(connection, StringDecoder.decode("", ""));
        SQLite.execSQL(connection, StringDecoder.decode("", ""));
        SQLite.execSQL(connection, StringDecoder.decode("", ""));
      }

      // No seed rows or extra setup are added after creation, so a fresh database holds only what
      // createAllTables made.
      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      // Runs each time a connection finishes opening, after any creation or migration.
      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Hooks the invalidation tracker to this connection so that writes to the tracked tables
        // reach observers. Without it, observable queries on this database would not be told to
        // refresh.
        internalInitInvalidationTracker(connection);
      }

      // Runs before Room applies migration steps.
      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Drops full-text sync triggers ahead of migrations so that steps which rebuild tables do
        // not fire them mid-change.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      // No work is needed after migrations, because onValidateSchema still checks the resulting
      // tables.
      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      // Checks nine tables one after another, each with the same four steps: list the expected
      // columns, give empty foreign-key and index sets, read the live table and compare the two.
      // It returns a failure for the first table that differs, or success after the last one
      // matches.
      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // Expected columns of the first table. The map's capacity of 6 equals the six columns put
        // into it, and the same holds for every later block.
        final Map<String, TableInfo.Column> _columnsCredits = new HashMap<String, TableInfo.Column>(6);
        // The column arguments are name, declared type, not-null flag, primary-key position,
        // default value and origin. Position 1 marks the only key column here, and 0 on the other
        // five means they are outside the key and may hold null.
        _columnsCredits.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCredits.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCredits.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCredits.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCredits.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCredits.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // An empty expected set means this table must have no foreign keys. The same holds for all
        // nine tables, which fits the false passed to performClear below.
        final Set<TableInfo.ForeignKey> _foreignKeysCredits = new HashSet<TableInfo.ForeignKey>(0);
        // The expected description lists no indices for this table.
        final Set<TableInfo.Index> _indicesCredits = new HashSet<TableInfo.Index>(0);
        // Combines the decoded table name with the expected columns, keys and indices into one
        // description, ready to compare with the live table.
        final TableInfo _infoCredits = new TableInfo(StringDecoder.decode("", ""), _columnsCredits, _foreignKeysCredits, _indicesCredits);
        // Reads the live table's actual columns, keys and indices from the connection under the
        // decoded name.
        final TableInfo _existingCredits = TableInfo.read(connection, StringDecoder.decode("", ""));
        // Any difference stops validation at this table. Tables later in the method are then not
        // checked, so one bad table hides the state of the rest.
        if (!_infoCredits.equals(_existingCredits)) {
          // A false result carries a message built from both descriptions, expected first and then
          // live, so the mismatch can be read off the error Room raises.
          return new RoomOpenDelegate.ValidationResult(false, StringDecoder.decode("", "") + _infoCredits + StringDecoder.decode("", "") + _existingCredits);
        }
        // Second table, thirteen columns. The first is the sole primary key, and five columns in
        // total are not null, this key included.
        final Map<String, TableInfo.Column> _columnsHistory = new HashMap<String, TableInfo.Column>(13);
        _columnsHistory.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // This column is not null but has no default, so every insert must give it a value.
        _columnsHistory.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistory.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistory.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistory.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistory.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistory.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistory.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistory.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistory.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistory.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistory.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistory.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysHistory = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistory = new TableInfo(StringDecoder.decode("", ""), _columnsHistory, _foreignKeysHistory, _indicesHistory);
        // Same read-and-compare step as for the first table, under this block's decoded name.
        final TableInfo _existingHistory = TableInfo.read(connection, StringDecoder.decode("", ""));
        if (!_infoHistory.equals(_existingHistory)) {
          return new RoomOpenDelegate.ValidationResult(false, StringDecoder.decode("", "") + _infoHistory + StringDecoder.decode("", "") + _existingHistory);
        }
        // Third table, fourteen columns. The first is the key, and six columns in all carry the
        // not-null flag.
        final Map<String, TableInfo.Column> _columnsHistoryPaging = new HashMap<String, TableInfo.Column>(14);
        _columnsHistoryPaging.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryPaging.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryPaging.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryPaging.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryPaging.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryPaging.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryPaging.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryPaging.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryPaging.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryPaging.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryPaging.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryPaging.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryPaging.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryPaging.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysHistoryPaging = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesHistoryPaging = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistoryPaging = new TableInfo(StringDecoder.decode("", ""), _columnsHistoryPaging, _foreignKeysHistoryPaging, _indicesHistoryPaging);
        // Reads the live table under the decoded name to compare it with the fourteen expected
        // columns.
        final TableInfo _existingHistoryPaging = TableInfo.read(connection, StringDecoder.decode("", ""));
        if (!_infoHistoryPaging.equals(_existingHistoryPaging)) {
          return new RoomOpenDelegate.ValidationResult(false, StringDecoder.decode("", "") + _infoHistoryPaging + StringDecoder.decode("", "") + _existingHistoryPaging);
        }
        // Fourth table, five columns. The key column and two others are not null, and the
        // remaining two may hold null.
        final Map<String, TableInfo.Column> _columnsPrompts = new HashMap<String, TableInfo.Column>(5);
        _columnsPrompts.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrompts.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrompts.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrompts.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrompts.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysPrompts = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesPrompts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPrompts = new TableInfo(StringDecoder.decode("", ""), _columnsPrompts, _foreignKeysPrompts, _indicesPrompts);
        final TableInfo _existingPrompts = TableInfo.read(connection, StringDecoder.decode("", ""));
        if (!_infoPrompts.equals(_existingPrompts)) {
          return new RoomOpenDelegate.ValidationResult(false, StringDecoder.decode("", "") + _infoPrompts + StringDecoder.decode("", "") + _existingPrompts);
        }
        // Fifth table, six columns. Three of them are not null: the key and two more.
        final Map<String, TableInfo.Column> _columnsSpaces = new HashMap<String, TableInfo.Column>(6);
        _columnsSpaces.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpaces.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpaces.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpaces.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpaces.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpaces.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysSpaces = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesSpaces = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSpaces = new TableInfo(StringDecoder.decode("", ""), _columnsSpaces, _foreignKeysSpaces, _indicesSpaces);
        final TableInfo _existingSpaces = TableInfo.read(connection, StringDecoder.decode("", ""));
        if (!_infoSpaces.equals(_existingSpaces)) {
          return new RoomOpenDelegate.ValidationResult(false, StringDecoder.decode("", "") + _infoSpaces + StringDecoder.decode("", "") + _existingSpaces);
        }
        // Sixth table, fourteen columns. Five are not null, counting the key, and none declares a
        // default value.
        final Map<String, TableInfo.Column> _columnsTemplate = new HashMap<String, TableInfo.Column>(14);
        _columnsTemplate.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplate.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplate.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplate.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplate.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplate.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplate.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplate.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplate.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplate.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplate.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplate.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplate.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplate.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysTemplate = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesTemplate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTemplate = new TableInfo(StringDecoder.decode("", ""), _columnsTemplate, _foreignKeysTemplate, _indicesTemplate);
        final TableInfo _existingTemplate = TableInfo.read(connection, StringDecoder.decode("", ""));
        if (!_infoTemplate.equals(_existingTemplate)) {
          return new RoomOpenDelegate.ValidationResult(false, StringDecoder.decode("", "") + _infoTemplate + StringDecoder.decode("", "") + _existingTemplate);
        }
        // Seventh and widest table, twenty-two columns. Eleven are not null, and ten of those also
        // declare a default value.
        final Map<String, TableInfo.Column> _columnsTemplates = new HashMap<String, TableInfo.Column>(22);
        _columnsTemplates.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplates.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplates.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // A non-null fifth argument gives the default value the live column must report. If the
        // create statement's default for this column changes without this argument changing too,
        // validation fails.
        _columnsTemplates.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, StringDecoder.decode("", ""), TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplates.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, StringDecoder.decode("", ""), TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplates.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplates.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplates.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, StringDecoder.decode("", ""), TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplates.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, StringDecoder.decode("", ""), TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplates.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, StringDecoder.decode("", ""), TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplates.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplates.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplates.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplates.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplates.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplates.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The two not-null columns here also carry defaults, so inserts that leave them out still
        // fill them.
        _columnsTemplates.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, StringDecoder.decode("", ""), TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplates.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, StringDecoder.decode("", ""), TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplates.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplates.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, StringDecoder.decode("", ""), TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplates.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, StringDecoder.decode("", ""), TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplates.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, StringDecoder.decode("", ""), TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysTemplates = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesTemplates = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTemplates = new TableInfo(StringDecoder.decode("", ""), _columnsTemplates, _foreignKeysTemplates, _indicesTemplates);
        final TableInfo _existingTemplates = TableInfo.read(connection, StringDecoder.decode("", ""));
        if (!_infoTemplates.equals(_existingTemplates)) {
          return new RoomOpenDelegate.ValidationResult(false, StringDecoder.decode("", "") + _infoTemplates + StringDecoder.decode("", "") + _existingTemplates);
        }
        // Eighth table, only three columns, and the only one with a two-column primary key.
        final Map<String, TableInfo.Column> _columnsTasks = new HashMap<String, TableInfo.Column>(3);
        _columnsTasks.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Key position 2 makes this the second part of a composite key with the column above. A
        // row is then unique only by the pair, so two rows may share either value alone.
        _columnsTasks.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        // The one column outside the key, and it may be null.
        _columnsTasks.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysTasks = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesTasks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTasks = new TableInfo(StringDecoder.decode("", ""), _columnsTasks, _foreignKeysTasks, _indicesTasks);
        final TableInfo _existingTasks = TableInfo.read(connection, StringDecoder.decode("", ""));
        if (!_infoTasks.equals(_existingTasks)) {
          return new RoomOpenDelegate.ValidationResult(false, StringDecoder.decode("", "") + _infoTasks + StringDecoder.decode("", "") + _existingTasks);
        }
        // Ninth table, seventeen columns. Ten are not null, and seven of those declare defaults.
        final Map<String, TableInfo.Column> _columnsTemplateRecords = new HashMap<String, TableInfo.Column>(17);
        _columnsTemplateRecords.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateRecords.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateRecords.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateRecords.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, StringDecoder.decode("", ""), TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateRecords.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateRecords.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateRecords.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateRecords.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateRecords.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, StringDecoder.decode("", ""), TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateRecords.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, StringDecoder.decode("", ""), TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateRecords.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, StringDecoder.decode("", ""), TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateRecords.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, StringDecoder.decode("", ""), TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateRecords.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateRecords.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, StringDecoder.decode("", ""), TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateRecords.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateRecords.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The last expected column, with a not-null flag and a default value like the other
        // defaulted columns in this table.
        _columnsTemplateRecords.put(StringDecoder.decode("", ""), new TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, StringDecoder.decode("", ""), TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysTemplateRecords = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesTemplateRecords = new HashSet<TableInfo.Index>(0);
        // Builds the expected description for the ninth and final table checked.
        final TableInfo _infoTemplateRecords = new TableInfo(StringDecoder.decode("", ""), _columnsTemplateRecords, _foreignKeysTemplateRecords, _indicesTemplateRecords);
        final TableInfo _existingTemplateRecords = TableInfo.read(connection, StringDecoder.decode("", ""));
        // Last mismatch exit. Passing it means all nine tables matched.
        if (!_infoTemplateRecords.equals(_existingTemplateRecords)) {
          return new RoomOpenDelegate.ValidationResult(false, StringDecoder.decode("", "") + _infoTemplateRecords + StringDecoder.decode("", "") + _existingTemplateRecords);
        }
        // Reached only when every one of the nine comparisons succeeded. A true result carries no
        // message.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  // Builds the tracker that records which tables a write touched and tells observers that depend
  // on them.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // An empty map means no tables are registered as full-text shadow tables.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // No views are registered, so observers are notified only by the tables passed in below.
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The nine decoded names are the tables tracked for changes. A table that is left out here
    // never tells its observers about writes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
  }

  // Deletes the rows from the tables named here while keeping the schema.
  @Override
  public void clearAllTables() {
    // The first argument, false, tells Room that no foreign keys need handling during the clear,
    // which fits the empty foreign-key sets in onValidateSchema. The nine decoded names are the
    // tables that get emptied.
    super.performClear(false, StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
  }

  // Room uses this map to check that the builder was given every converter class each DAO needs.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each of the eight DAO types to the converter list its implementation reports. The
    // methods called differ by class (getDependencies, getRequiredConverters or
    // requiredConverters), but each supplies one list.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The key is the DAO type returned by aiPhotoTaskDao. Its list comes from the same
    // implementation class that the accessor builds.
    _typeConvertersMap.put(GenerateHistoryDaoBase.class, HistoryDaoImpl.getDependencies());
    _typeConvertersMap.put(CustomTemplateDao.class, CustomTemplateRecordDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CustomGenerateDao.class, CustomGenerateRecordDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CreditHistoryDao.class, CreditHistoryDaoImpl.requiredConverters());
    _typeConvertersMap.put(GenerateTaskRecordDao.class, GenerateTaskRecordDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AiPhotoTaskDao.class, AiPhotoTaskDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(PagingRemoteKeyDao.class, PagingRemoteKeyDaoImpl.requiredConverters());
    // The asset DAO joins the same check through RoomAssetDao.getDependencies.
    _typeConvertersMap.put(AssetDao.class, RoomAssetDao.getDependencies());
    return _typeConvertersMap;
  }

  // Names the classes that auto-migrations need as specs.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // The returned set is empty, so no spec instances must be registered for this database.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns the automatic migration steps for this database.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // The returned list is empty, so this class adds no automatic migration steps between schema
    // versions.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Returns the one AiPhotoTaskDaoImpl held in historyDao and builds it on the first call. The
  // same double-checked pattern repeats in every accessor below.
  @Override
  public AiPhotoTaskDao generateHistoryDao() {
    // Fast path without locking: once the field is set, every later call returns here.
    if (historyDao != null) {
      return historyDao;
    } else {
      // Locks this database object, so the accessors never build two DAOs at the same time, even
      // different ones.
      synchronized(this) {
        // Checked again under the lock, because another thread may have built the DAO after the
        // first check. Without this check, two instances could be made and one of them lost.
        if(historyDao == null) {
          // Passes this database to the DAO so its queries run on this instance's connections.
          historyDao = new AiPhotoTaskDaoImpl(this);
        }
        // Returning inside the lock hands back whichever instance won, whether this thread built
        // it or another did.
        return historyDao;
      }
    }
  }

  // Returns the one CreditHistoryDaoImpl held in styleDao, built on the first call with the same
  // locking as generateHistoryDao.
  @Override
  public CreditHistoryDao customTemplateDao() {
    if (styleDao != null) {
      return styleDao;
    } else {
      synchronized(this) {
        if(styleDao == null) {
          // Created at most once for each database object, since the null check above runs under
          // the lock.
          styleDao = new CreditHistoryDaoImpl(this);
        }
        return styleDao;
      }
    }
  }

  // Returns the one CustomGenerateRecordDaoImpl held in promptDao, built lazily under the same
  // monitor as the other DAOs.
  @Override
  public CustomGenerateDao customGenerateDao() {
    if (promptDao != null) {
      return promptDao;
    } else {
      synchronized(this) {
        if(promptDao == null) {
          // Only the first caller to reach this point while the field is still null creates the
          // DAO.
          promptDao = new CustomGenerateRecordDaoImpl(this);
        }
        return promptDao;
      }
    }
  }

  // Returns the one CustomTemplateRecordDaoImpl held in assetDao, typed as CustomTemplateDao,
  // using the same two-step null check.
  @Override
  public CustomTemplateDao generateTaskDao() {
    if (assetDao != null) {
      return assetDao;
    } else {
      synchronized(this) {
        if(assetDao == null) {
          // Built once and then reused by every later call on this database object.
          assetDao = new CustomTemplateRecordDaoImpl(this);
        }
        return assetDao;
      }
    }
  }

  // Returns the one HistoryDaoImpl held in resultDao, typed as GenerateHistoryDaoBase. It is built
  // on first use under the shared lock.
  @Override
  public GenerateHistoryDaoBase aiPhotoTaskDao() {
    if (resultDao != null) {
      return resultDao;
    } else {
      synchronized(this) {
        if(resultDao == null) {
          // Receives this database, like every DAO built here.
          resultDao = new HistoryDaoImpl(this);
        }
        return resultDao;
      }
    }
  }

  // Returns the one GenerateTaskRecordDaoImpl held in imageDao, lazily built with the same
  // double-checked locking.
  @Override
  public GenerateTaskRecordDao creditHistoryDao() {
    if (imageDao != null) {
      return imageDao;
    } else {
      synchronized(this) {
        if(imageDao == null) {
          // Created only while imageDao is still null under the lock, so there is at most one.
          imageDao = new GenerateTaskRecordDaoImpl(this);
        }
        return imageDao;
      }
    }
  }

  // Returns the one PagingRemoteKeyDaoImpl held in taskDao, built on demand under the database's
  // monitor.
  @Override
  public PagingRemoteKeyDao taskRecordDao() {
    if (taskDao != null) {
      return taskDao;
    } else {
      synchronized(this) {
        if(taskDao == null) {
          // Its converter list comes from PagingRemoteKeyDaoImpl.requiredConverters, in
          // getRequiredTypeConverters.
          taskDao = new PagingRemoteKeyDaoImpl(this);
        }
        return taskDao;
      }
    }
  }

  // Returns the one RoomAssetDao held in configDao, built lazily like the other seven accessors.
  @Override
  public AssetDao assetDao() {
    if (configDao != null) {
      return configDao;
    } else {
      synchronized(this) {
        if(configDao == null) {
          // The asset DAO is built with this database too, so its changes go through the same
          // invalidation tracker.
          configDao = new RoomAssetDao(this);
        }
        return configDao;
      }
    }
  }
}
