/*
 * Stores and reads GenerateTaskRecord rows through Room. Three adapters are built once in the
 * constructor and turn an entity's fields into bound statement parameters for insert, delete and
 * update. Each query method prepares a statement, maps its rows back into GenerateTaskRecord
 * objects and closes the statement. Every SQL text and column name comes from StringDecoder.decode
 * where it is used. Write methods run through DBUtil.performBlocking on a writable connection
 * inside a transaction, and one-shot reads run read-only without one; the two observe methods and
 * countTaskRecords instead return RxRoom Flowables that run their query again when the named table
 * changes.
 */
package com.ai.photoart.fx.db;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RxRoom;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.GenerateTaskRecord;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds one database handle and three adapters, all final and set in the constructor. No method
 * keeps a statement between calls: each prepares its own and closes it in a finally block, so the
 * only state shared across calls is in these four fields.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class GenerateTaskRecordDaoImpl extends GenerateTaskRecordDao {
  // Passed to DBUtil.performBlocking and RxRoom.createFlowable on every call. It supplies the
  // connection each lambda receives and, for the Flowables, the table-change tracking that makes
  // them query again.
  private final RoomDatabase __db;

  // Shared by insertTaskRecords and insert. For each entity it binds fourteen parameters, in the
  // order set by its bind method, into the statement its createQuery returns.
  private final EntityInsertAdapter<GenerateTaskRecord> __insertAdapterOfGenerateTaskRecord;

  // Shared by deleteTaskRecords and delete. It binds a single parameter per entity, the taskId, so
  // that value is the only per-record input the delete statement receives.
  private final EntityDeleteOrUpdateAdapter<GenerateTaskRecord> __deleteAdapterOfGenerateTaskRecord;

  // Shared by updateTaskRecords and update. It binds fifteen parameters per entity: the same
  // fourteen values as the insert adapter, then taskId a second time.
  private final EntityDeleteOrUpdateAdapter<GenerateTaskRecord> __updateAdapterOfGenerateTaskRecord;

  // Builds the three adapters once. They hold no connection of their own; each DAO method hands
  // them the connection that performBlocking opens for that call, so constructing this object
  // touches no database.
  public GenerateTaskRecordDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Anonymous insert adapter: bind fills one prepared statement per entity, and createQuery
    // supplies the text that statement is prepared from.
    this.__insertAdapterOfGenerateTaskRecord = new EntityInsertAdapter<GenerateTaskRecord>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          final GenerateTaskRecord entity) {
        // Each String getter is checked first because bindText takes non-null text; a null field
        // is written as SQL NULL in its slot instead. Positions 1 to 14 must line up with the
        // placeholders in the createQuery text, since reordering either side shifts values into
        // the wrong columns.
        if (entity.getTaskId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getTaskId());
        }
        if (entity.getTaskUrl() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTaskUrl());
        }
        if (entity.getTaskType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getTaskType());
        }
        if (entity.getTaskStatus() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getTaskStatus());
        }
        // categoryId comes from a primitive int, so it is bound straight through bindLong with no
        // null branch and is never stored as NULL; a category of 7 is stored as the integer 7.
        statement.bindLong(5, entity.getCategoryId());
        if (entity.getBusinessType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getBusinessType());
        }
        if (entity.getStyleId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getStyleId());
        }
        if (entity.getPreviewPath() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getPreviewPath());
        }
        if (entity.getResultPath() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getResultPath());
        }
        if (entity.getResultError() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getResultError());
        }
        if (entity.getRequestBodyJson() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getRequestBodyJson());
        }
        // The three time values are primitive longs bound as they are at positions 12, 13 and 14,
        // with no unit conversion here; they must be read back with getLong in the same units.
        statement.bindLong(12, entity.getCreateTime());
        statement.bindLong(13, entity.getUpdateTime());
        statement.bindLong(14, entity.getEstimatedTime());
      }

      @Override
      @NonNull
      protected String createQuery() {
        return StringDecoder.decode("",
        		"");
      }
    };
    // Anonymous delete adapter, used through handleMultiple, which binds and runs its statement
    // once per entity in the given collection.
    this.__deleteAdapterOfGenerateTaskRecord = new EntityDeleteOrUpdateAdapter<GenerateTaskRecord>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          final GenerateTaskRecord entity) {
        // A null taskId binds SQL NULL rather than throwing, so deleting an entity without an id
        // still runs the statement with a NULL argument.
        if (entity.getTaskId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getTaskId());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // Supplies the delete statement text; it must take exactly the one placeholder that bind
        // fills with taskId.
        return StringDecoder.decode("",
        		"");
      }
    };
    // Anonymous update adapter; handleMultiple binds and runs it once per entity, like the delete
    // adapter.
    this.__updateAdapterOfGenerateTaskRecord = new EntityDeleteOrUpdateAdapter<GenerateTaskRecord>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          final GenerateTaskRecord entity) {
        // Positions 1 to 14 repeat the insert adapter's layout field for field, so any column
        // added to one adapter must be added at the matching position in the other to keep both
        // consistent.
        if (entity.getTaskId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getTaskId());
        }
        if (entity.getTaskUrl() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTaskUrl());
        }
        if (entity.getTaskType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getTaskType());
        }
        if (entity.getTaskStatus() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getTaskStatus());
        }
        statement.bindLong(5, entity.getCategoryId());
        if (entity.getBusinessType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getBusinessType());
        }
        if (entity.getStyleId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getStyleId());
        }
        if (entity.getPreviewPath() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getPreviewPath());
        }
        if (entity.getResultPath() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getResultPath());
        }
        if (entity.getResultError() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getResultError());
        }
        if (entity.getRequestBodyJson() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getRequestBodyJson());
        }
        statement.bindLong(12, entity.getCreateTime());
        statement.bindLong(13, entity.getUpdateTime());
        statement.bindLong(14, entity.getEstimatedTime());
        // taskId is bound a second time at position 15, after all fourteen column values, so the
        // update statement text must place this extra placeholder last.
        if (entity.getTaskId() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getTaskId());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // Supplies the update statement text; it must hold fifteen placeholders to match the
        // positions bind writes.
        return StringDecoder.decode("",
        		"");
      }
    };
  }

  // Empty because every value this DAO binds or reads is a String, int or long that
  // SQLiteStatement handles directly, so no type converter classes are needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // performBlocking is called with read-only false and in-transaction true, so every item in the
  // list is written inside one transaction; if inserting any item throws, the rows already written
  // in this call are rolled back with it. An empty list opens the transaction and writes nothing.
  @Override
  public void insertTaskRecords(final List<GenerateTaskRecord> items) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfGenerateTaskRecord.insert(_connection, items);
      return null;
    });
  }

  // Same path as insertTaskRecords, taking the entities as varargs; calling it with no arguments
  // passes an empty array and writes no rows.
  @Override
  public void insert(final GenerateTaskRecord... items) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfGenerateTaskRecord.insert(_connection, items);
      return null;
    });
  }

  // Deletes each listed record through the delete adapter inside one writable transaction, so a
  // failure partway leaves none of this call's deletes in place.
  @Override
  public void deleteTaskRecords(final List<GenerateTaskRecord> items) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deleteAdapterOfGenerateTaskRecord.handleMultiple(_connection, items);
      return null;
    });
  }

  // Varargs form of deleteTaskRecords, running through the same adapter and transaction settings.
  @Override
  public void delete(final GenerateTaskRecord... items) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deleteAdapterOfGenerateTaskRecord.handleMultiple(_connection, items);
      return null;
    });
  }

  // Runs the update adapter for each listed record inside one writable transaction; each entity's
  // fifteen parameters are bound fresh before its statement is run.
  @Override
  public void updateTaskRecords(final List<GenerateTaskRecord> items) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfGenerateTaskRecord.handleMultiple(_connection, items);
      return null;
    });
  }

  // Varargs form of updateTaskRecords with the same adapter and transaction settings.
  @Override
  public void update(final GenerateTaskRecord... items) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfGenerateTaskRecord.handleMultiple(_connection, items);
      return null;
    });
  }

  // Runs one fixed statement with no bound parameters inside a writable transaction; nothing from
  // the caller changes which rows it affects.
  @Override
  public void clearCustomGenerate() {
    // The text is decoded before the lambda and captured by it, so it is decoded once per call.
    final String _sql = StringDecoder.decode("",
        "");
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // A single step runs the statement; its boolean result is not read because no row is
        // expected back.
        _stmt.step();
      } finally {
        // Closing in finally frees the prepared statement even when step throws, so a failed run
        // does not leave it open on the connection.
        _stmt.close();
      }
      return null;
    });
  }

  // Read-only call without a transaction. It always returns a new ArrayList, empty rather than
  // null when the query yields no rows.
  @Override
  public List<GenerateTaskRecord> getAllTaskRecords() {
    final String _sql = StringDecoder.decode("",
        "");
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column positions are looked up by name once, before any row is read, and reused for
        // every row. getColumnIndexOrThrow throws if the result lacks a name, so a query that
        // drops a column fails on its first call instead of reading the wrong field.
        final int _columnIndexOfTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfBusinessType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfPreviewPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfRequestBodyJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfEstimatedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final List<GenerateTaskRecord> _result = new ArrayList<GenerateTaskRecord>();
        // step moves to the next row and returns false after the last one, so the loop builds
        // exactly one record per returned row.
        while (_stmt.step()) {
          final String _tmpTaskId;
          // isNull is checked before getText so that a NULL cell comes back as a Java null instead
          // of being read as text.
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null;
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId);
          }
          final String _tmpTaskUrl;
          if (_stmt.isNull(_columnIndexOfTaskUrl)) {
            _tmpTaskUrl = null;
          } else {
            _tmpTaskUrl = _stmt.getText(_columnIndexOfTaskUrl);
          }
          final String _tmpTaskType;
          if (_stmt.isNull(_columnIndexOfTaskType)) {
            _tmpTaskType = null;
          } else {
            _tmpTaskType = _stmt.getText(_columnIndexOfTaskType);
          }
          final String _tmpTaskStatus;
          if (_stmt.isNull(_columnIndexOfTaskStatus)) {
            _tmpTaskStatus = null;
          } else {
            _tmpTaskStatus = _stmt.getText(_columnIndexOfTaskStatus);
          }
          final int _tmpCategoryId;
          // The column is read as a long and narrowed to int, which keeps only the low 32 bits: a
          // stored 4294967303 becomes 7, while any value within int range comes back unchanged.
          // There is no null check, and SQLite returns 0 for a NULL integer cell.
          _tmpCategoryId = (int) (_stmt.getLong(_columnIndexOfCategoryId));
          final String _tmpBusinessType;
          if (_stmt.isNull(_columnIndexOfBusinessType)) {
            _tmpBusinessType = null;
          } else {
            _tmpBusinessType = _stmt.getText(_columnIndexOfBusinessType);
          }
          final String _tmpStyleId;
          if (_stmt.isNull(_columnIndexOfStyleId)) {
            _tmpStyleId = null;
          } else {
            _tmpStyleId = _stmt.getText(_columnIndexOfStyleId);
          }
          final String _tmpPreviewPath;
          if (_stmt.isNull(_columnIndexOfPreviewPath)) {
            _tmpPreviewPath = null;
          } else {
            _tmpPreviewPath = _stmt.getText(_columnIndexOfPreviewPath);
          }
          // The constructor takes only the first eight values, and the remaining six are set
          // through setters afterwards. A value moved into the constructor must therefore be read
          // before this line.
          final GenerateTaskRecord _item = new GenerateTaskRecord(_tmpTaskId,_tmpTaskUrl,_tmpTaskType,_tmpTaskStatus,_tmpCategoryId,_tmpBusinessType,_tmpStyleId,_tmpPreviewPath);
          final String _tmpResultPath;
          if (_stmt.isNull(_columnIndexOfResultPath)) {
            _tmpResultPath = null;
          } else {
            _tmpResultPath = _stmt.getText(_columnIndexOfResultPath);
          }
          // Result path, error text and request body may each be NULL in the row and are passed to
          // their setters as null.
          _item.setResultPath(_tmpResultPath);
          final String _tmpResultError;
          if (_stmt.isNull(_columnIndexOfResultError)) {
            _tmpResultError = null;
          } else {
            _tmpResultError = _stmt.getText(_columnIndexOfResultError);
          }
          _item.setResultError(_tmpResultError);
          final String _tmpRequestBodyJson;
          if (_stmt.isNull(_columnIndexOfRequestBodyJson)) {
            _tmpRequestBodyJson = null;
          } else {
            _tmpRequestBodyJson = _stmt.getText(_columnIndexOfRequestBodyJson);
          }
          _item.setRequestBodyJson(_tmpRequestBodyJson);
          final long _tmpCreateTime;
          // Like categoryId, the three longs are read without an isNull check, so a NULL cell
          // arrives as 0.
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime);
          _item.setCreateTime(_tmpCreateTime);
          final long _tmpUpdateTime;
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime);
          _item.setUpdateTime(_tmpUpdateTime);
          final long _tmpEstimatedTime;
          _tmpEstimatedTime = _stmt.getLong(_columnIndexOfEstimatedTime);
          _item.setEstimatedTime(_tmpEstimatedTime);
          // Rows are appended in the order step returns them, so list order is whatever order the
          // query yields.
          _result.add(_item);
        }
        return _result;
      } finally {
        // The statement is closed in finally after the list is built or if mapping throws, for
        // example when a column lookup fails.
        _stmt.close();
      }
    });
  }

  // Binds the given path as the query's single parameter and maps at most one row; it returns null
  // when the query yields no row.
  @Override
  public GenerateTaskRecord findTaskRecordByResultPath(final String resultPath) {
    final String _sql = StringDecoder.decode("",
        "");
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // SQLite parameter positions start at 1, so the only argument goes in the first slot.
        int _argIndex = 1;
        // A null path is bound as SQL NULL instead of being passed to bindText, which takes
        // non-null text.
        if (resultPath == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, resultPath);
        }
        // The same fourteen column lookups as in getAllTaskRecords; the query must return every
        // one of these columns or the lookup throws before any row is read.
        final int _columnIndexOfTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfBusinessType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfPreviewPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfRequestBodyJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfEstimatedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final GenerateTaskRecord _result;
        // Only one step is taken, so only the first row the query returns is mapped and any
        // further rows are ignored.
        if (_stmt.step()) {
          final String _tmpTaskId;
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null;
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId);
          }
          final String _tmpTaskUrl;
          if (_stmt.isNull(_columnIndexOfTaskUrl)) {
            _tmpTaskUrl = null;
          } else {
            _tmpTaskUrl = _stmt.getText(_columnIndexOfTaskUrl);
          }
          final String _tmpTaskType;
          if (_stmt.isNull(_columnIndexOfTaskType)) {
            _tmpTaskType = null;
          } else {
            _tmpTaskType = _stmt.getText(_columnIndexOfTaskType);
          }
          final String _tmpTaskStatus;
          if (_stmt.isNull(_columnIndexOfTaskStatus)) {
            _tmpTaskStatus = null;
          } else {
            _tmpTaskStatus = _stmt.getText(_columnIndexOfTaskStatus);
          }
          final int _tmpCategoryId;
          _tmpCategoryId = (int) (_stmt.getLong(_columnIndexOfCategoryId));
          final String _tmpBusinessType;
          if (_stmt.isNull(_columnIndexOfBusinessType)) {
            _tmpBusinessType = null;
          } else {
            _tmpBusinessType = _stmt.getText(_columnIndexOfBusinessType);
          }
          final String _tmpStyleId;
          if (_stmt.isNull(_columnIndexOfStyleId)) {
            _tmpStyleId = null;
          } else {
            _tmpStyleId = _stmt.getText(_columnIndexOfStyleId);
          }
          final String _tmpPreviewPath;
          if (_stmt.isNull(_columnIndexOfPreviewPath)) {
            _tmpPreviewPath = null;
          } else {
            _tmpPreviewPath = _stmt.getText(_columnIndexOfPreviewPath);
          }
          // _result is assigned in both branches, as its final declaration requires; the setters
          // below fill the six values the constructor does not take.
          _result = new GenerateTaskRecord(_tmpTaskId,_tmpTaskUrl,_tmpTaskType,_tmpTaskStatus,_tmpCategoryId,_tmpBusinessType,_tmpStyleId,_tmpPreviewPath);
          final String _tmpResultPath;
          if (_stmt.isNull(_columnIndexOfResultPath)) {
            _tmpResultPath = null;
          } else {
            _tmpResultPath = _stmt.getText(_columnIndexOfResultPath);
          }
          _result.setResultPath(_tmpResultPath);
          final String _tmpResultError;
          if (_stmt.isNull(_columnIndexOfResultError)) {
            _tmpResultError = null;
          } else {
            _tmpResultError = _stmt.getText(_columnIndexOfResultError);
          }
          _result.setResultError(_tmpResultError);
          final String _tmpRequestBodyJson;
          if (_stmt.isNull(_columnIndexOfRequestBodyJson)) {
            _tmpRequestBodyJson = null;
          } else {
            _tmpRequestBodyJson = _stmt.getText(_columnIndexOfRequestBodyJson);
          }
          _result.setRequestBodyJson(_tmpRequestBodyJson);
          final long _tmpCreateTime;
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime);
          _result.setCreateTime(_tmpCreateTime);
          final long _tmpUpdateTime;
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime);
          _result.setUpdateTime(_tmpUpdateTime);
          final long _tmpEstimatedTime;
          _tmpEstimatedTime = _stmt.getLong(_columnIndexOfEstimatedTime);
          _result.setEstimatedTime(_tmpEstimatedTime);
        } else {
          // No matching row: the method returns null, so callers must check before using the
          // result.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Maps rows exactly as getAllTaskRecords does. No parameter is bound, so which rows come back
  // depends only on the statement text and the stored values, not on anything the caller passes.
  @Override
  public List<GenerateTaskRecord> findTimedOutTaskRecords() {
    final String _sql = StringDecoder.decode("",
        "");
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfBusinessType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfPreviewPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfRequestBodyJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfEstimatedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        // A new list is built on each call, so changing the returned list has no effect on later
        // calls.
        final List<GenerateTaskRecord> _result = new ArrayList<GenerateTaskRecord>();
        while (_stmt.step()) {
          final String _tmpTaskId;
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null;
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId);
          }
          final String _tmpTaskUrl;
          if (_stmt.isNull(_columnIndexOfTaskUrl)) {
            _tmpTaskUrl = null;
          } else {
            _tmpTaskUrl = _stmt.getText(_columnIndexOfTaskUrl);
          }
          final String _tmpTaskType;
          if (_stmt.isNull(_columnIndexOfTaskType)) {
            _tmpTaskType = null;
          } else {
            _tmpTaskType = _stmt.getText(_columnIndexOfTaskType);
          }
          final String _tmpTaskStatus;
          if (_stmt.isNull(_columnIndexOfTaskStatus)) {
            _tmpTaskStatus = null;
          } else {
            _tmpTaskStatus = _stmt.getText(_columnIndexOfTaskStatus);
          }
          final int _tmpCategoryId;
          // Same narrowing as elsewhere: the low 32 bits of the stored value become the int
          // category id.
          _tmpCategoryId = (int) (_stmt.getLong(_columnIndexOfCategoryId));
          final String _tmpBusinessType;
          if (_stmt.isNull(_columnIndexOfBusinessType)) {
            _tmpBusinessType = null;
          } else {
            _tmpBusinessType = _stmt.getText(_columnIndexOfBusinessType);
          }
          final String _tmpStyleId;
          if (_stmt.isNull(_columnIndexOfStyleId)) {
            _tmpStyleId = null;
          } else {
            _tmpStyleId = _stmt.getText(_columnIndexOfStyleId);
          }
          final String _tmpPreviewPath;
          if (_stmt.isNull(_columnIndexOfPreviewPath)) {
            _tmpPreviewPath = null;
          } else {
            _tmpPreviewPath = _stmt.getText(_columnIndexOfPreviewPath);
          }
          // The entity is built from the first eight values, then its other six are set below
          // before it is added.
          final GenerateTaskRecord _item = new GenerateTaskRecord(_tmpTaskId,_tmpTaskUrl,_tmpTaskType,_tmpTaskStatus,_tmpCategoryId,_tmpBusinessType,_tmpStyleId,_tmpPreviewPath);
          final String _tmpResultPath;
          if (_stmt.isNull(_columnIndexOfResultPath)) {
            _tmpResultPath = null;
          } else {
            _tmpResultPath = _stmt.getText(_columnIndexOfResultPath);
          }
          _item.setResultPath(_tmpResultPath);
          final String _tmpResultError;
          if (_stmt.isNull(_columnIndexOfResultError)) {
            _tmpResultError = null;
          } else {
            _tmpResultError = _stmt.getText(_columnIndexOfResultError);
          }
          _item.setResultError(_tmpResultError);
          final String _tmpRequestBodyJson;
          if (_stmt.isNull(_columnIndexOfRequestBodyJson)) {
            _tmpRequestBodyJson = null;
          } else {
            _tmpRequestBodyJson = _stmt.getText(_columnIndexOfRequestBodyJson);
          }
          _item.setRequestBodyJson(_tmpRequestBodyJson);
          final long _tmpCreateTime;
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime);
          _item.setCreateTime(_tmpCreateTime);
          final long _tmpUpdateTime;
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime);
          _item.setUpdateTime(_tmpUpdateTime);
          final long _tmpEstimatedTime;
          _tmpEstimatedTime = _stmt.getLong(_columnIndexOfEstimatedTime);
          _item.setEstimatedTime(_tmpEstimatedTime);
          _result.add(_item);
        }
        // The list is returned still open to changes and may be empty when no row is selected.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Read-only and parameterless like findTimedOutTaskRecords; row selection rests on the statement
  // text alone, and each returned row is mapped into a new record.
  @Override
  public List<GenerateTaskRecord> findProcessingTaskRecords() {
    final String _sql = StringDecoder.decode("",
        "");
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfBusinessType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfPreviewPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfRequestBodyJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfEstimatedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final List<GenerateTaskRecord> _result = new ArrayList<GenerateTaskRecord>();
        // One record per row, mapped field by field with the same null handling as the other list
        // queries.
        while (_stmt.step()) {
          final String _tmpTaskId;
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null;
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId);
          }
          final String _tmpTaskUrl;
          if (_stmt.isNull(_columnIndexOfTaskUrl)) {
            _tmpTaskUrl = null;
          } else {
            _tmpTaskUrl = _stmt.getText(_columnIndexOfTaskUrl);
          }
          final String _tmpTaskType;
          if (_stmt.isNull(_columnIndexOfTaskType)) {
            _tmpTaskType = null;
          } else {
            _tmpTaskType = _stmt.getText(_columnIndexOfTaskType);
          }
          final String _tmpTaskStatus;
          if (_stmt.isNull(_columnIndexOfTaskStatus)) {
            _tmpTaskStatus = null;
          } else {
            _tmpTaskStatus = _stmt.getText(_columnIndexOfTaskStatus);
          }
          final int _tmpCategoryId;
          _tmpCategoryId = (int) (_stmt.getLong(_columnIndexOfCategoryId));
          final String _tmpBusinessType;
          if (_stmt.isNull(_columnIndexOfBusinessType)) {
            _tmpBusinessType = null;
          } else {
            _tmpBusinessType = _stmt.getText(_columnIndexOfBusinessType);
          }
          final String _tmpStyleId;
          if (_stmt.isNull(_columnIndexOfStyleId)) {
            _tmpStyleId = null;
          } else {
            _tmpStyleId = _stmt.getText(_columnIndexOfStyleId);
          }
          final String _tmpPreviewPath;
          if (_stmt.isNull(_columnIndexOfPreviewPath)) {
            _tmpPreviewPath = null;
          } else {
            _tmpPreviewPath = _stmt.getText(_columnIndexOfPreviewPath);
          }
          final GenerateTaskRecord _item = new GenerateTaskRecord(_tmpTaskId,_tmpTaskUrl,_tmpTaskType,_tmpTaskStatus,_tmpCategoryId,_tmpBusinessType,_tmpStyleId,_tmpPreviewPath);
          final String _tmpResultPath;
          if (_stmt.isNull(_columnIndexOfResultPath)) {
            _tmpResultPath = null;
          } else {
            _tmpResultPath = _stmt.getText(_columnIndexOfResultPath);
          }
          _item.setResultPath(_tmpResultPath);
          final String _tmpResultError;
          if (_stmt.isNull(_columnIndexOfResultError)) {
            _tmpResultError = null;
          } else {
            _tmpResultError = _stmt.getText(_columnIndexOfResultError);
          }
          _item.setResultError(_tmpResultError);
          final String _tmpRequestBodyJson;
          if (_stmt.isNull(_columnIndexOfRequestBodyJson)) {
            _tmpRequestBodyJson = null;
          } else {
            _tmpRequestBodyJson = _stmt.getText(_columnIndexOfRequestBodyJson);
          }
          _item.setRequestBodyJson(_tmpRequestBodyJson);
          final long _tmpCreateTime;
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime);
          _item.setCreateTime(_tmpCreateTime);
          final long _tmpUpdateTime;
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime);
          _item.setUpdateTime(_tmpUpdateTime);
          final long _tmpEstimatedTime;
          _tmpEstimatedTime = _stmt.getLong(_columnIndexOfEstimatedTime);
          _item.setEstimatedTime(_tmpEstimatedTime);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Binds taskId as the single parameter but still returns a list, so every row the query yields
  // for that id is mapped, not just the first.
  @Override
  public List<GenerateTaskRecord> findProcessingTaskRecordsById(final String taskId) {
    final String _sql = StringDecoder.decode("",
        "");
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null taskId is bound as SQL NULL rather than handed to bindText.
        if (taskId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, taskId);
        }
        final int _columnIndexOfTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfBusinessType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfPreviewPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfRequestBodyJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfEstimatedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final List<GenerateTaskRecord> _result = new ArrayList<GenerateTaskRecord>();
        // Unlike findTaskRecordByResultPath, this loops over all rows instead of taking one step.
        while (_stmt.step()) {
          final String _tmpTaskId;
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null;
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId);
          }
          final String _tmpTaskUrl;
          if (_stmt.isNull(_columnIndexOfTaskUrl)) {
            _tmpTaskUrl = null;
          } else {
            _tmpTaskUrl = _stmt.getText(_columnIndexOfTaskUrl);
          }
          final String _tmpTaskType;
          if (_stmt.isNull(_columnIndexOfTaskType)) {
            _tmpTaskType = null;
          } else {
            _tmpTaskType = _stmt.getText(_columnIndexOfTaskType);
          }
          final String _tmpTaskStatus;
          if (_stmt.isNull(_columnIndexOfTaskStatus)) {
            _tmpTaskStatus = null;
          } else {
            _tmpTaskStatus = _stmt.getText(_columnIndexOfTaskStatus);
          }
          final int _tmpCategoryId;
          _tmpCategoryId = (int) (_stmt.getLong(_columnIndexOfCategoryId));
          final String _tmpBusinessType;
          if (_stmt.isNull(_columnIndexOfBusinessType)) {
            _tmpBusinessType = null;
          } else {
            _tmpBusinessType = _stmt.getText(_columnIndexOfBusinessType);
          }
          final String _tmpStyleId;
          if (_stmt.isNull(_columnIndexOfStyleId)) {
            _tmpStyleId = null;
          } else {
            _tmpStyleId = _stmt.getText(_columnIndexOfStyleId);
          }
          final String _tmpPreviewPath;
          if (_stmt.isNull(_columnIndexOfPreviewPath)) {
            _tmpPreviewPath = null;
          } else {
            _tmpPreviewPath = _stmt.getText(_columnIndexOfPreviewPath);
          }
          final GenerateTaskRecord _item = new GenerateTaskRecord(_tmpTaskId,_tmpTaskUrl,_tmpTaskType,_tmpTaskStatus,_tmpCategoryId,_tmpBusinessType,_tmpStyleId,_tmpPreviewPath);
          final String _tmpResultPath;
          if (_stmt.isNull(_columnIndexOfResultPath)) {
            _tmpResultPath = null;
          } else {
            _tmpResultPath = _stmt.getText(_columnIndexOfResultPath);
          }
          _item.setResultPath(_tmpResultPath);
          final String _tmpResultError;
          if (_stmt.isNull(_columnIndexOfResultError)) {
            _tmpResultError = null;
          } else {
            _tmpResultError = _stmt.getText(_columnIndexOfResultError);
          }
          _item.setResultError(_tmpResultError);
          final String _tmpRequestBodyJson;
          if (_stmt.isNull(_columnIndexOfRequestBodyJson)) {
            _tmpRequestBodyJson = null;
          } else {
            _tmpRequestBodyJson = _stmt.getText(_columnIndexOfRequestBodyJson);
          }
          _item.setRequestBodyJson(_tmpRequestBodyJson);
          final long _tmpCreateTime;
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime);
          _item.setCreateTime(_tmpCreateTime);
          final long _tmpUpdateTime;
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime);
          _item.setUpdateTime(_tmpUpdateTime);
          final long _tmpEstimatedTime;
          _tmpEstimatedTime = _stmt.getLong(_columnIndexOfEstimatedTime);
          _item.setEstimatedTime(_tmpEstimatedTime);
          _result.add(_item);
        }
        // Returns an empty list when nothing matches, never null.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // RxRoom.createFlowable with in-transaction false runs the lambda when subscribed and again
  // after each change reported for the listed table. Each run builds a fresh list, and nothing is
  // queried until something subscribes.
  @Override
  public Flowable<List<GenerateTaskRecord>> observeAllTaskRecords() {
    final String _sql = StringDecoder.decode("",
        "");
    // The decoded array names the table whose changes trigger a new query; if it does not cover
    // what the query reads, changes there produce no new emission.
    return RxRoom.createFlowable(__db, false, new String[] {StringDecoder.decode("", "")}, (_connection) -> {
      // The statement is prepared and closed on every run, so no statement stays open between
      // emissions.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfBusinessType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfPreviewPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfRequestBodyJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfEstimatedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        // Each run starts a new list, so every emission is a full result that does not depend on
        // earlier ones.
        final List<GenerateTaskRecord> _result = new ArrayList<GenerateTaskRecord>();
        while (_stmt.step()) {
          final String _tmpTaskId;
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null;
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId);
          }
          final String _tmpTaskUrl;
          if (_stmt.isNull(_columnIndexOfTaskUrl)) {
            _tmpTaskUrl = null;
          } else {
            _tmpTaskUrl = _stmt.getText(_columnIndexOfTaskUrl);
          }
          final String _tmpTaskType;
          if (_stmt.isNull(_columnIndexOfTaskType)) {
            _tmpTaskType = null;
          } else {
            _tmpTaskType = _stmt.getText(_columnIndexOfTaskType);
          }
          final String _tmpTaskStatus;
          if (_stmt.isNull(_columnIndexOfTaskStatus)) {
            _tmpTaskStatus = null;
          } else {
            _tmpTaskStatus = _stmt.getText(_columnIndexOfTaskStatus);
          }
          final int _tmpCategoryId;
          _tmpCategoryId = (int) (_stmt.getLong(_columnIndexOfCategoryId));
          final String _tmpBusinessType;
          if (_stmt.isNull(_columnIndexOfBusinessType)) {
            _tmpBusinessType = null;
          } else {
            _tmpBusinessType = _stmt.getText(_columnIndexOfBusinessType);
          }
          final String _tmpStyleId;
          if (_stmt.isNull(_columnIndexOfStyleId)) {
            _tmpStyleId = null;
          } else {
            _tmpStyleId = _stmt.getText(_columnIndexOfStyleId);
          }
          final String _tmpPreviewPath;
          if (_stmt.isNull(_columnIndexOfPreviewPath)) {
            _tmpPreviewPath = null;
          } else {
            _tmpPreviewPath = _stmt.getText(_columnIndexOfPreviewPath);
          }
          final GenerateTaskRecord _item = new GenerateTaskRecord(_tmpTaskId,_tmpTaskUrl,_tmpTaskType,_tmpTaskStatus,_tmpCategoryId,_tmpBusinessType,_tmpStyleId,_tmpPreviewPath);
          final String _tmpResultPath;
          if (_stmt.isNull(_columnIndexOfResultPath)) {
            _tmpResultPath = null;
          } else {
            _tmpResultPath = _stmt.getText(_columnIndexOfResultPath);
          }
          _item.setResultPath(_tmpResultPath);
          final String _tmpResultError;
          if (_stmt.isNull(_columnIndexOfResultError)) {
            _tmpResultError = null;
          } else {
            _tmpResultError = _stmt.getText(_columnIndexOfResultError);
          }
          _item.setResultError(_tmpResultError);
          final String _tmpRequestBodyJson;
          if (_stmt.isNull(_columnIndexOfRequestBodyJson)) {
            _tmpRequestBodyJson = null;
          } else {
            _tmpRequestBodyJson = _stmt.getText(_columnIndexOfRequestBodyJson);
          }
          _item.setRequestBodyJson(_tmpRequestBodyJson);
          final long _tmpCreateTime;
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime);
          _item.setCreateTime(_tmpCreateTime);
          final long _tmpUpdateTime;
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime);
          _item.setUpdateTime(_tmpUpdateTime);
          final long _tmpEstimatedTime;
          _tmpEstimatedTime = _stmt.getLong(_columnIndexOfEstimatedTime);
          _item.setEstimatedTime(_tmpEstimatedTime);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Reactive form of a single-record lookup: binds taskId at position 1 and maps at most one row
  // on each run triggered by a change to the listed table.
  @Override
  public Flowable<GenerateTaskRecord> observeTaskRecordById(final String taskId) {
    final String _sql = StringDecoder.decode("",
        "");
    return RxRoom.createFlowable(__db, false, new String[] {StringDecoder.decode("", "")}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The id captured from the call is bound again on every run, so the same id is used for
        // the Flowable's whole lifetime.
        if (taskId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, taskId);
        }
        final int _columnIndexOfTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfBusinessType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfPreviewPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfRequestBodyJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfEstimatedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final GenerateTaskRecord _result;
        // Only the first row of each run is mapped and later rows are ignored.
        if (_stmt.step()) {
          final String _tmpTaskId;
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null;
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId);
          }
          final String _tmpTaskUrl;
          if (_stmt.isNull(_columnIndexOfTaskUrl)) {
            _tmpTaskUrl = null;
          } else {
            _tmpTaskUrl = _stmt.getText(_columnIndexOfTaskUrl);
          }
          final String _tmpTaskType;
          if (_stmt.isNull(_columnIndexOfTaskType)) {
            _tmpTaskType = null;
          } else {
            _tmpTaskType = _stmt.getText(_columnIndexOfTaskType);
          }
          final String _tmpTaskStatus;
          if (_stmt.isNull(_columnIndexOfTaskStatus)) {
            _tmpTaskStatus = null;
          } else {
            _tmpTaskStatus = _stmt.getText(_columnIndexOfTaskStatus);
          }
          final int _tmpCategoryId;
          _tmpCategoryId = (int) (_stmt.getLong(_columnIndexOfCategoryId));
          final String _tmpBusinessType;
          if (_stmt.isNull(_columnIndexOfBusinessType)) {
            _tmpBusinessType = null;
          } else {
            _tmpBusinessType = _stmt.getText(_columnIndexOfBusinessType);
          }
          final String _tmpStyleId;
          if (_stmt.isNull(_columnIndexOfStyleId)) {
            _tmpStyleId = null;
          } else {
            _tmpStyleId = _stmt.getText(_columnIndexOfStyleId);
          }
          final String _tmpPreviewPath;
          if (_stmt.isNull(_columnIndexOfPreviewPath)) {
            _tmpPreviewPath = null;
          } else {
            _tmpPreviewPath = _stmt.getText(_columnIndexOfPreviewPath);
          }
          _result = new GenerateTaskRecord(_tmpTaskId,_tmpTaskUrl,_tmpTaskType,_tmpTaskStatus,_tmpCategoryId,_tmpBusinessType,_tmpStyleId,_tmpPreviewPath);
          final String _tmpResultPath;
          if (_stmt.isNull(_columnIndexOfResultPath)) {
            _tmpResultPath = null;
          } else {
            _tmpResultPath = _stmt.getText(_columnIndexOfResultPath);
          }
          _result.setResultPath(_tmpResultPath);
          final String _tmpResultError;
          if (_stmt.isNull(_columnIndexOfResultError)) {
            _tmpResultError = null;
          } else {
            _tmpResultError = _stmt.getText(_columnIndexOfResultError);
          }
          _result.setResultError(_tmpResultError);
          final String _tmpRequestBodyJson;
          if (_stmt.isNull(_columnIndexOfRequestBodyJson)) {
            _tmpRequestBodyJson = null;
          } else {
            _tmpRequestBodyJson = _stmt.getText(_columnIndexOfRequestBodyJson);
          }
          _result.setRequestBodyJson(_tmpRequestBodyJson);
          final long _tmpCreateTime;
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime);
          _result.setCreateTime(_tmpCreateTime);
          final long _tmpUpdateTime;
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime);
          _result.setUpdateTime(_tmpUpdateTime);
          final long _tmpEstimatedTime;
          _tmpEstimatedTime = _stmt.getLong(_columnIndexOfEstimatedTime);
          _result.setEstimatedTime(_tmpEstimatedTime);
        } else {
          // When a run yields no row, the lambda returns null instead of a record.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Emits an Integer read from the first column of the first row each time the listed table
  // changes.
  @Override
  public Flowable<Integer> countTaskRecords() {
    final String _sql = StringDecoder.decode("",
        "");
    return RxRoom.createFlowable(__db, false, new String[] {StringDecoder.decode("", "")}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          // A NULL cell gives a null Integer instead of 0, so this path differs from the primitive
          // reads used in the entity mapping.
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            // The long is narrowed to int, so a value of 5 is emitted as 5, and only the low 32
            // bits survive for values beyond int range.
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          // No row at all also yields null, the same result as a NULL cell.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }
}
