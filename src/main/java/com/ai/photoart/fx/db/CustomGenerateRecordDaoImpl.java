/*
 * Maps CustomGenerateRecord objects to and from database rows through Room's connection-based API.
 * Three adapters built once in the constructor hold the insert, delete and update SQL, and each
 * binds entity fields to fixed parameter positions. The write methods hand an adapter a connection
 * inside a blocking write transaction. Each read method prepares its SQL, resolves fourteen column
 * indices by name, then steps through the rows and builds one record per row, turning NULL text
 * into null. The observe methods run the same mapping inside RxRoom Flowables that rerun the query
 * when the named table changes. All SQL text, table names and column names come from StringDecoder
 * calls at the point of use.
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
import com.ai.photoart.fx.beans.CustomGenerateRecord;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO behind the abstract CustomGenerateDao. It holds no open connection or statement between
 * calls. Each method borrows a connection from the database for one unit of work, and every
 * statement it prepares is closed in a finally block before the connection goes back.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CustomGenerateRecordDaoImpl extends CustomGenerateDao {
  // Database whose connections every method borrows. RxRoom also uses it to watch for changes to
  // the tables that the observe methods name.
  private final RoomDatabase __db;

  // Holds the insert SQL and the fourteen-parameter binding. Both insertItems overloads reuse it,
  // so the binding below must always stay in step with that SQL.
  private final EntityInsertAdapter<CustomGenerateRecord> __insertAdapterOfCustomGenerateRecord;

  // Binds only the primary key. Deletion therefore matches rows by key alone, and every other
  // field of a passed record is ignored.
  private final EntityDeleteOrUpdateAdapter<CustomGenerateRecord> __deleteAdapterOfCustomGenerateRecord;

  // Binds all fourteen fields, then the key again, so a record is written back over the row found
  // by its key.
  private final EntityDeleteOrUpdateAdapter<CustomGenerateRecord> __updateAdapterOfCustomGenerateRecord;

  // Only builds the three adapters; nothing is prepared here. An adapter asks for its createQuery
  // text when it prepares a statement on the connection passed to it, so a bad SQL string fails at
  // the first write, not at construction.
  public CustomGenerateRecordDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Positions 1 to 14 must line up with the placeholder order in this adapter's SQL. If you move
    // a bind call without changing the SQL, values are written into the wrong columns and nothing
    // reports it.
    this.__insertAdapterOfCustomGenerateRecord = new EntityInsertAdapter<CustomGenerateRecord>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          final CustomGenerateRecord entity) {
        // A null key is written as NULL instead of being skipped. One prepared statement can serve
        // several entities in a batch, and SQLite keeps old bindings across a reset, so an
        // explicit NULL keeps the previous entity's value from leaking in.
        if (entity.getPrimaryKey() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getPrimaryKey());
        }
        // Timestamps come from a primitive getter, so there is no null branch; the value is bound
        // as a 64-bit integer exactly as returned.
        statement.bindLong(2, entity.getTimestamps());
        if (entity.getTemplateFormat() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getTemplateFormat());
        }
        if (entity.getTemplateFilePath() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getTemplateFilePath());
        }
        // The int duration is widened to long for binding. Reads narrow it back with an int cast,
        // so values stay exact in both directions.
        statement.bindLong(5, entity.getTemplateDuration());
        // Every String field in this binding gets the same null-or-text branch, for the same
        // reason as the key: it overwrites whatever the previous entity in the batch left at that
        // position.
        if (entity.getTemplateDetectTaskId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getTemplateDetectTaskId());
        }
        if (entity.getFaceImagePath() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getFaceImagePath());
        }
        if (entity.getFaceSwapTaskId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getFaceSwapTaskId());
        }
        if (entity.getFaceSwapTaskStatus() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getFaceSwapTaskStatus());
        }
        if (entity.getFaceSwapTaskError() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getFaceSwapTaskError());
        }
        // The second timestamp is bound like the first, as a plain long with no null case.
        statement.bindLong(11, entity.getResultTimestamps());
        if (entity.getResultFilePath() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getResultFilePath());
        }
        // Result duration and consumed credit, both ints, take the last two positions; the insert
        // SQL must list their columns last and in this order.
        statement.bindLong(13, entity.getResultDuration());
        statement.bindLong(14, entity.getConsumedCredit());
      }

      @Override
      @NonNull
      protected String createQuery() {
        // The insert SQL is taken from StringDecoder each time it is asked for. It must contain
        // exactly fourteen placeholders in the column order bound above.
        return StringDecoder.decode("", "");
      }
    };
    // The delete binding has a single parameter. The SQL below must use it to select the row by
    // primary key.
    this.__deleteAdapterOfCustomGenerateRecord = new EntityDeleteOrUpdateAdapter<CustomGenerateRecord>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          final CustomGenerateRecord entity) {
        // With a null key, NULL is bound. Whether that matches any row depends on how the delete
        // SQL compares the key.
        if (entity.getPrimaryKey() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getPrimaryKey());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // The delete SQL must contain exactly one placeholder, at position 1.
        return StringDecoder.decode("", "");
      }
    };
    // The update binding repeats the insert binding for positions 1 to 14 and adds the key at
    // position 15. The update SQL must therefore have fifteen placeholders in that order.
    this.__updateAdapterOfCustomGenerateRecord = new EntityDeleteOrUpdateAdapter<CustomGenerateRecord>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          final CustomGenerateRecord entity) {
        if (entity.getPrimaryKey() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getPrimaryKey());
        }
        // Same primitive handling as in the insert binding; the positions here must match the
        // column list of the update SQL.
        statement.bindLong(2, entity.getTimestamps());
        if (entity.getTemplateFormat() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getTemplateFormat());
        }
        if (entity.getTemplateFilePath() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getTemplateFilePath());
        }
        statement.bindLong(5, entity.getTemplateDuration());
        if (entity.getTemplateDetectTaskId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getTemplateDetectTaskId());
        }
        if (entity.getFaceImagePath() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getFaceImagePath());
        }
        if (entity.getFaceSwapTaskId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getFaceSwapTaskId());
        }
        if (entity.getFaceSwapTaskStatus() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getFaceSwapTaskStatus());
        }
        if (entity.getFaceSwapTaskError() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getFaceSwapTaskError());
        }
        // Positions 11 to 14 mirror the insert binding. Any column added to the record must be
        // added to both bindings and to all three queries.
        statement.bindLong(11, entity.getResultTimestamps());
        if (entity.getResultFilePath() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getResultFilePath());
        }
        statement.bindLong(13, entity.getResultDuration());
        statement.bindLong(14, entity.getConsumedCredit());
        // The key is bound a second time for the part of the update SQL that selects the row.
        // Positions 1 and 15 take the same getter, so a record is matched by its current key. If
        // no row has that key, nothing is written and no error is raised here.
        if (entity.getPrimaryKey() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getPrimaryKey());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // The update SQL text also comes from StringDecoder and must hold all fifteen placeholders
        // in the order bound above.
        return StringDecoder.decode("", "");
      }
    };
  }

  // Returns an empty list, so these mappings need no TypeConverter instances. Every column is read
  // and written directly as text or as a 64-bit integer.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Runs with read-only false and in-transaction true. The whole batch shares one transaction, so
  // if any step throws, none of the rows in that call are kept. Empty varargs prepare the
  // statement but write no row. The call blocks the calling thread until the transaction ends.
  @Override
  public void insertItems(final CustomGenerateRecord... list) {
    // The adapter prepares the insert statement on this connection and runs it once for each
    // entity.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfCustomGenerateRecord.insert(_connection, list);
      // The block must return a value to fit the functional type performBlocking expects, so null
      // stands for "no result".
      return null;
    });
  }

  // Same as the varargs overload; the list is walked in iteration order inside one transaction.
  @Override
  public void insertItems(final List<CustomGenerateRecord> list) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfCustomGenerateRecord.insert(_connection, list);
      return null;
    });
  }

  // handleMultiple runs the key-only delete for each record and returns the total count of
  // affected rows. That count is dropped here, so a record whose key is not stored is skipped
  // silently.
  @Override
  public void deleteItems(final CustomGenerateRecord... list) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deleteAdapterOfCustomGenerateRecord.handleMultiple(_connection, list);
      return null;
    });
  }

  // List form of the delete. Duplicates in the list are harmless: once the first delete removes
  // the row, the second affects zero rows.
  @Override
  public void deleteItems(final List<CustomGenerateRecord> list) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deleteAdapterOfCustomGenerateRecord.handleMultiple(_connection, list);
      return null;
    });
  }

  // Updates every passed record inside one write transaction. The affected-row count from
  // handleMultiple is discarded, so callers cannot tell a missing row from an updated one.
  @Override
  public void updateItems(final CustomGenerateRecord... list) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfCustomGenerateRecord.handleMultiple(_connection, list);
      return null;
    });
  }

  // List form of the update, with the same transaction and ignored-count behaviour as the varargs
  // form.
  @Override
  public void updateItems(final List<CustomGenerateRecord> list) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfCustomGenerateRecord.handleMultiple(_connection, list);
      return null;
    });
  }

  // Runs one fixed statement from StringDecoder with no parameters, inside a write transaction.
  @Override
  public void deleteAll() {
    final String _sql = StringDecoder.decode("", "");
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // A single step executes the statement; no rows are read back.
        _stmt.step();
        return null;
      } finally {
        // The finally block closes the statement even when step throws, so the statement is never
        // left open.
        _stmt.close();
      }
    });
  }

  // Runs with read-only true and outside a transaction. It builds a new ArrayList on each call;
  // with no matching rows it returns an empty list, never null.
  @Override
  public List<CustomGenerateRecord> getAllRecords() {
    final String _sql = StringDecoder.decode("", "");
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // The statement is prepared on the borrowed connection and must be closed before the block
      // returns; the finally below ensures that.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // All fourteen column indices are looked up by name once, before any row is read.
        // getColumnIndexOrThrow throws when a name is missing from the result, so the SELECT must
        // return every column the record needs, under these names.
        final int _columnIndexOfPrimaryKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTimestamps = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTemplateFormat = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTemplateFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTemplateDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTemplateDetectTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFaceImagePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFaceSwapTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFaceSwapTaskStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFaceSwapTaskError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultTimestamps = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfConsumedCredit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        // Rows are appended in the order the statement yields them; the SQL alone decides any
        // ordering.
        final List<CustomGenerateRecord> _result = new ArrayList<CustomGenerateRecord>();
        // Each step moves to the next row and returns false after the last one, which ends the
        // loop.
        while (_stmt.step()) {
          final CustomGenerateRecord _item;
          final String _tmpPrimaryKey;
          // Text columns are tested with isNull first, so a stored NULL becomes a Java null rather
          // than being read as text.
          if (_stmt.isNull(_columnIndexOfPrimaryKey)) {
            _tmpPrimaryKey = null;
          } else {
            _tmpPrimaryKey = _stmt.getText(_columnIndexOfPrimaryKey);
          }
          final long _tmpTimestamps;
          // Integer columns are read with no null test; SQLite returns 0 for a NULL read as an
          // integer, so a NULL timestamp arrives as 0.
          _tmpTimestamps = _stmt.getLong(_columnIndexOfTimestamps);
          final String _tmpTemplateFormat;
          if (_stmt.isNull(_columnIndexOfTemplateFormat)) {
            _tmpTemplateFormat = null;
          } else {
            _tmpTemplateFormat = _stmt.getText(_columnIndexOfTemplateFormat);
          }
          final String _tmpTemplateFilePath;
          if (_stmt.isNull(_columnIndexOfTemplateFilePath)) {
            _tmpTemplateFilePath = null;
          } else {
            _tmpTemplateFilePath = _stmt.getText(_columnIndexOfTemplateFilePath);
          }
          final int _tmpTemplateDuration;
          // The stored 64-bit value is narrowed to int by keeping its low 32 bits. For example,
          // 4294967301 (2^32 + 5) comes back as 5, so values outside the int range do not survive
          // a round trip.
          _tmpTemplateDuration = (int) (_stmt.getLong(_columnIndexOfTemplateDuration));
          final String _tmpTemplateDetectTaskId;
          if (_stmt.isNull(_columnIndexOfTemplateDetectTaskId)) {
            _tmpTemplateDetectTaskId = null;
          } else {
            _tmpTemplateDetectTaskId = _stmt.getText(_columnIndexOfTemplateDetectTaskId);
          }
          final String _tmpFaceImagePath;
          if (_stmt.isNull(_columnIndexOfFaceImagePath)) {
            _tmpFaceImagePath = null;
          } else {
            _tmpFaceImagePath = _stmt.getText(_columnIndexOfFaceImagePath);
          }
          final String _tmpFaceSwapTaskId;
          if (_stmt.isNull(_columnIndexOfFaceSwapTaskId)) {
            _tmpFaceSwapTaskId = null;
          } else {
            _tmpFaceSwapTaskId = _stmt.getText(_columnIndexOfFaceSwapTaskId);
          }
          final String _tmpFaceSwapTaskStatus;
          if (_stmt.isNull(_columnIndexOfFaceSwapTaskStatus)) {
            _tmpFaceSwapTaskStatus = null;
          } else {
            _tmpFaceSwapTaskStatus = _stmt.getText(_columnIndexOfFaceSwapTaskStatus);
          }
          final String _tmpFaceSwapTaskError;
          if (_stmt.isNull(_columnIndexOfFaceSwapTaskError)) {
            _tmpFaceSwapTaskError = null;
          } else {
            _tmpFaceSwapTaskError = _stmt.getText(_columnIndexOfFaceSwapTaskError);
          }
          final long _tmpResultTimestamps;
          _tmpResultTimestamps = _stmt.getLong(_columnIndexOfResultTimestamps);
          final String _tmpResultFilePath;
          if (_stmt.isNull(_columnIndexOfResultFilePath)) {
            _tmpResultFilePath = null;
          } else {
            _tmpResultFilePath = _stmt.getText(_columnIndexOfResultFilePath);
          }
          final int _tmpResultDuration;
          _tmpResultDuration = (int) (_stmt.getLong(_columnIndexOfResultDuration));
          final int _tmpConsumedCredit;
          // The consumed credit is narrowed the same way, and a NULL in that column reads as 0.
          _tmpConsumedCredit = (int) (_stmt.getLong(_columnIndexOfConsumedCredit));
          // Arguments go in the order of CustomGenerateRecord's fourteen-parameter constructor.
          // Swapping two same-typed values, such as the two timestamps, would compile and still
          // corrupt the data.
          _item = new CustomGenerateRecord(_tmpPrimaryKey,_tmpTimestamps,_tmpTemplateFormat,_tmpTemplateFilePath,_tmpTemplateDuration,_tmpTemplateDetectTaskId,_tmpFaceImagePath,_tmpFaceSwapTaskId,_tmpFaceSwapTaskStatus,_tmpFaceSwapTaskError,_tmpResultTimestamps,_tmpResultFilePath,_tmpResultDuration,_tmpConsumedCredit);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Same blocking read and row mapping as getAllRecords. Which rows count is decided entirely by
  // the filter in the decoded SQL, which takes no bound parameters.
  @Override
  public List<CustomGenerateRecord> getUnfinishedRecords() {
    final String _sql = StringDecoder.decode("", "");
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column indices are resolved by name, so the result columns may appear in any order as
        // long as all fourteen names are present.
        final int _columnIndexOfPrimaryKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTimestamps = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTemplateFormat = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTemplateFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTemplateDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTemplateDetectTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFaceImagePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFaceSwapTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFaceSwapTaskStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFaceSwapTaskError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultTimestamps = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfConsumedCredit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final List<CustomGenerateRecord> _result = new ArrayList<CustomGenerateRecord>();
        // Each row yields one new record; with no rows the method returns an empty list.
        while (_stmt.step()) {
          final CustomGenerateRecord _item;
          final String _tmpPrimaryKey;
          if (_stmt.isNull(_columnIndexOfPrimaryKey)) {
            _tmpPrimaryKey = null;
          } else {
            _tmpPrimaryKey = _stmt.getText(_columnIndexOfPrimaryKey);
          }
          final long _tmpTimestamps;
          _tmpTimestamps = _stmt.getLong(_columnIndexOfTimestamps);
          final String _tmpTemplateFormat;
          if (_stmt.isNull(_columnIndexOfTemplateFormat)) {
            _tmpTemplateFormat = null;
          } else {
            _tmpTemplateFormat = _stmt.getText(_columnIndexOfTemplateFormat);
          }
          final String _tmpTemplateFilePath;
          if (_stmt.isNull(_columnIndexOfTemplateFilePath)) {
            _tmpTemplateFilePath = null;
          } else {
            _tmpTemplateFilePath = _stmt.getText(_columnIndexOfTemplateFilePath);
          }
          final int _tmpTemplateDuration;
          // Narrowing int casts apply here as in getAllRecords: only the low 32 bits of the stored
          // duration are kept.
          _tmpTemplateDuration = (int) (_stmt.getLong(_columnIndexOfTemplateDuration));
          final String _tmpTemplateDetectTaskId;
          if (_stmt.isNull(_columnIndexOfTemplateDetectTaskId)) {
            _tmpTemplateDetectTaskId = null;
          } else {
            _tmpTemplateDetectTaskId = _stmt.getText(_columnIndexOfTemplateDetectTaskId);
          }
          final String _tmpFaceImagePath;
          if (_stmt.isNull(_columnIndexOfFaceImagePath)) {
            _tmpFaceImagePath = null;
          } else {
            _tmpFaceImagePath = _stmt.getText(_columnIndexOfFaceImagePath);
          }
          final String _tmpFaceSwapTaskId;
          if (_stmt.isNull(_columnIndexOfFaceSwapTaskId)) {
            _tmpFaceSwapTaskId = null;
          } else {
            _tmpFaceSwapTaskId = _stmt.getText(_columnIndexOfFaceSwapTaskId);
          }
          final String _tmpFaceSwapTaskStatus;
          if (_stmt.isNull(_columnIndexOfFaceSwapTaskStatus)) {
            _tmpFaceSwapTaskStatus = null;
          } else {
            _tmpFaceSwapTaskStatus = _stmt.getText(_columnIndexOfFaceSwapTaskStatus);
          }
          final String _tmpFaceSwapTaskError;
          if (_stmt.isNull(_columnIndexOfFaceSwapTaskError)) {
            _tmpFaceSwapTaskError = null;
          } else {
            _tmpFaceSwapTaskError = _stmt.getText(_columnIndexOfFaceSwapTaskError);
          }
          final long _tmpResultTimestamps;
          _tmpResultTimestamps = _stmt.getLong(_columnIndexOfResultTimestamps);
          final String _tmpResultFilePath;
          if (_stmt.isNull(_columnIndexOfResultFilePath)) {
            _tmpResultFilePath = null;
          } else {
            _tmpResultFilePath = _stmt.getText(_columnIndexOfResultFilePath);
          }
          final int _tmpResultDuration;
          _tmpResultDuration = (int) (_stmt.getLong(_columnIndexOfResultDuration));
          final int _tmpConsumedCredit;
          _tmpConsumedCredit = (int) (_stmt.getLong(_columnIndexOfConsumedCredit));
          // The constructor argument order matches the other read methods; keep all of them in
          // step when the record's fields change.
          _item = new CustomGenerateRecord(_tmpPrimaryKey,_tmpTimestamps,_tmpTemplateFormat,_tmpTemplateFilePath,_tmpTemplateDuration,_tmpTemplateDetectTaskId,_tmpFaceImagePath,_tmpFaceSwapTaskId,_tmpFaceSwapTaskStatus,_tmpFaceSwapTaskError,_tmpResultTimestamps,_tmpResultFilePath,_tmpResultDuration,_tmpConsumedCredit);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Another read-only, non-transactional list query with no parameters. The rows returned depend
  // only on the decoded SQL; the mapping is the same fourteen columns.
  @Override
  public List<CustomGenerateRecord> getFailedRecordsWithCredit() {
    final String _sql = StringDecoder.decode("", "");
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // If any of these names is absent from the query result, the method throws before reading
        // any row.
        final int _columnIndexOfPrimaryKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTimestamps = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTemplateFormat = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTemplateFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTemplateDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTemplateDetectTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFaceImagePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFaceSwapTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFaceSwapTaskStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFaceSwapTaskError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultTimestamps = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfConsumedCredit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final List<CustomGenerateRecord> _result = new ArrayList<CustomGenerateRecord>();
        // Loops until step returns false, building one record per row; zero rows give an empty
        // list.
        while (_stmt.step()) {
          final CustomGenerateRecord _item;
          final String _tmpPrimaryKey;
          if (_stmt.isNull(_columnIndexOfPrimaryKey)) {
            _tmpPrimaryKey = null;
          } else {
            _tmpPrimaryKey = _stmt.getText(_columnIndexOfPrimaryKey);
          }
          final long _tmpTimestamps;
          _tmpTimestamps = _stmt.getLong(_columnIndexOfTimestamps);
          final String _tmpTemplateFormat;
          if (_stmt.isNull(_columnIndexOfTemplateFormat)) {
            _tmpTemplateFormat = null;
          } else {
            _tmpTemplateFormat = _stmt.getText(_columnIndexOfTemplateFormat);
          }
          final String _tmpTemplateFilePath;
          if (_stmt.isNull(_columnIndexOfTemplateFilePath)) {
            _tmpTemplateFilePath = null;
          } else {
            _tmpTemplateFilePath = _stmt.getText(_columnIndexOfTemplateFilePath);
          }
          final int _tmpTemplateDuration;
          _tmpTemplateDuration = (int) (_stmt.getLong(_columnIndexOfTemplateDuration));
          final String _tmpTemplateDetectTaskId;
          if (_stmt.isNull(_columnIndexOfTemplateDetectTaskId)) {
            _tmpTemplateDetectTaskId = null;
          } else {
            _tmpTemplateDetectTaskId = _stmt.getText(_columnIndexOfTemplateDetectTaskId);
          }
          final String _tmpFaceImagePath;
          if (_stmt.isNull(_columnIndexOfFaceImagePath)) {
            _tmpFaceImagePath = null;
          } else {
            _tmpFaceImagePath = _stmt.getText(_columnIndexOfFaceImagePath);
          }
          final String _tmpFaceSwapTaskId;
          if (_stmt.isNull(_columnIndexOfFaceSwapTaskId)) {
            _tmpFaceSwapTaskId = null;
          } else {
            _tmpFaceSwapTaskId = _stmt.getText(_columnIndexOfFaceSwapTaskId);
          }
          final String _tmpFaceSwapTaskStatus;
          if (_stmt.isNull(_columnIndexOfFaceSwapTaskStatus)) {
            _tmpFaceSwapTaskStatus = null;
          } else {
            _tmpFaceSwapTaskStatus = _stmt.getText(_columnIndexOfFaceSwapTaskStatus);
          }
          final String _tmpFaceSwapTaskError;
          if (_stmt.isNull(_columnIndexOfFaceSwapTaskError)) {
            _tmpFaceSwapTaskError = null;
          } else {
            _tmpFaceSwapTaskError = _stmt.getText(_columnIndexOfFaceSwapTaskError);
          }
          final long _tmpResultTimestamps;
          _tmpResultTimestamps = _stmt.getLong(_columnIndexOfResultTimestamps);
          final String _tmpResultFilePath;
          if (_stmt.isNull(_columnIndexOfResultFilePath)) {
            _tmpResultFilePath = null;
          } else {
            _tmpResultFilePath = _stmt.getText(_columnIndexOfResultFilePath);
          }
          final int _tmpResultDuration;
          _tmpResultDuration = (int) (_stmt.getLong(_columnIndexOfResultDuration));
          final int _tmpConsumedCredit;
          // Credit is read as a 64-bit integer and narrowed to int, so a NULL credit reads as 0,
          // which matters when the caller sums or compares credits.
          _tmpConsumedCredit = (int) (_stmt.getLong(_columnIndexOfConsumedCredit));
          _item = new CustomGenerateRecord(_tmpPrimaryKey,_tmpTimestamps,_tmpTemplateFormat,_tmpTemplateFilePath,_tmpTemplateDuration,_tmpTemplateDetectTaskId,_tmpFaceImagePath,_tmpFaceSwapTaskId,_tmpFaceSwapTaskStatus,_tmpFaceSwapTaskError,_tmpResultTimestamps,_tmpResultFilePath,_tmpResultDuration,_tmpConsumedCredit);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // The one parameter is bound before the first step, because SQLite reads bindings when the
  // statement starts executing. The result is a list, so several rows with the same task id are
  // all returned.
  @Override
  public List<CustomGenerateRecord> getRecordsByFaceSwapTaskId(final String faceSwapTaskId) {
    final String _sql = StringDecoder.decode("", "");
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Parameters start at position 1; this is the only placeholder the decoded SQL is expected
        // to contain.
        int _argIndex = 1;
        // A null id is bound as NULL. How the query's comparison treats NULL decides whether any
        // row matches; this code passes it through unchanged.
        if (faceSwapTaskId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, faceSwapTaskId);
        }
        final int _columnIndexOfPrimaryKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTimestamps = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTemplateFormat = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTemplateFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTemplateDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTemplateDetectTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFaceImagePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFaceSwapTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFaceSwapTaskStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFaceSwapTaskError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultTimestamps = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfConsumedCredit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        // Unlike the key lookups, this collects every matching row, in the order the statement
        // yields them.
        final List<CustomGenerateRecord> _result = new ArrayList<CustomGenerateRecord>();
        while (_stmt.step()) {
          final CustomGenerateRecord _item;
          final String _tmpPrimaryKey;
          if (_stmt.isNull(_columnIndexOfPrimaryKey)) {
            _tmpPrimaryKey = null;
          } else {
            _tmpPrimaryKey = _stmt.getText(_columnIndexOfPrimaryKey);
          }
          final long _tmpTimestamps;
          _tmpTimestamps = _stmt.getLong(_columnIndexOfTimestamps);
          final String _tmpTemplateFormat;
          if (_stmt.isNull(_columnIndexOfTemplateFormat)) {
            _tmpTemplateFormat = null;
          } else {
            _tmpTemplateFormat = _stmt.getText(_columnIndexOfTemplateFormat);
          }
          final String _tmpTemplateFilePath;
          if (_stmt.isNull(_columnIndexOfTemplateFilePath)) {
            _tmpTemplateFilePath = null;
          } else {
            _tmpTemplateFilePath = _stmt.getText(_columnIndexOfTemplateFilePath);
          }
          final int _tmpTemplateDuration;
          _tmpTemplateDuration = (int) (_stmt.getLong(_columnIndexOfTemplateDuration));
          final String _tmpTemplateDetectTaskId;
          if (_stmt.isNull(_columnIndexOfTemplateDetectTaskId)) {
            _tmpTemplateDetectTaskId = null;
          } else {
            _tmpTemplateDetectTaskId = _stmt.getText(_columnIndexOfTemplateDetectTaskId);
          }
          final String _tmpFaceImagePath;
          if (_stmt.isNull(_columnIndexOfFaceImagePath)) {
            _tmpFaceImagePath = null;
          } else {
            _tmpFaceImagePath = _stmt.getText(_columnIndexOfFaceImagePath);
          }
          final String _tmpFaceSwapTaskId;
          if (_stmt.isNull(_columnIndexOfFaceSwapTaskId)) {
            _tmpFaceSwapTaskId = null;
          } else {
            _tmpFaceSwapTaskId = _stmt.getText(_columnIndexOfFaceSwapTaskId);
          }
          final String _tmpFaceSwapTaskStatus;
          if (_stmt.isNull(_columnIndexOfFaceSwapTaskStatus)) {
            _tmpFaceSwapTaskStatus = null;
          } else {
            _tmpFaceSwapTaskStatus = _stmt.getText(_columnIndexOfFaceSwapTaskStatus);
          }
          final String _tmpFaceSwapTaskError;
          if (_stmt.isNull(_columnIndexOfFaceSwapTaskError)) {
            _tmpFaceSwapTaskError = null;
          } else {
            _tmpFaceSwapTaskError = _stmt.getText(_columnIndexOfFaceSwapTaskError);
          }
          final long _tmpResultTimestamps;
          _tmpResultTimestamps = _stmt.getLong(_columnIndexOfResultTimestamps);
          final String _tmpResultFilePath;
          if (_stmt.isNull(_columnIndexOfResultFilePath)) {
            _tmpResultFilePath = null;
          } else {
            _tmpResultFilePath = _stmt.getText(_columnIndexOfResultFilePath);
          }
          final int _tmpResultDuration;
          _tmpResultDuration = (int) (_stmt.getLong(_columnIndexOfResultDuration));
          final int _tmpConsumedCredit;
          _tmpConsumedCredit = (int) (_stmt.getLong(_columnIndexOfConsumedCredit));
          // Each matching row becomes a separate record; the list is empty, never null, when
          // nothing matches.
          _item = new CustomGenerateRecord(_tmpPrimaryKey,_tmpTimestamps,_tmpTemplateFormat,_tmpTemplateFilePath,_tmpTemplateDuration,_tmpTemplateDetectTaskId,_tmpFaceImagePath,_tmpFaceSwapTaskId,_tmpFaceSwapTaskStatus,_tmpFaceSwapTaskError,_tmpResultTimestamps,_tmpResultFilePath,_tmpResultDuration,_tmpConsumedCredit);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Binds the key, steps once, and maps only that first row. Any further rows the SQL might return
  // are ignored, and null is returned when there is no row at all.
  @Override
  public CustomGenerateRecord getRecordByPrimaryKey(final String primaryKey) {
    final String _sql = StringDecoder.decode("", "");
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // The key is bound at position 1 before stepping; a null key is bound as NULL, not
        // skipped.
        int _argIndex = 1;
        if (primaryKey == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, primaryKey);
        }
        // Indices are resolved even when no row comes back, so a SELECT missing a column throws
        // even for an absent key.
        final int _columnIndexOfPrimaryKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTimestamps = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTemplateFormat = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTemplateFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTemplateDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTemplateDetectTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFaceImagePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFaceSwapTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFaceSwapTaskStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFaceSwapTaskError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultTimestamps = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfConsumedCredit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final CustomGenerateRecord _result;
        // A single step: true means the first row is available to read, false means no row
        // matched.
        if (_stmt.step()) {
          final String _tmpPrimaryKey;
          if (_stmt.isNull(_columnIndexOfPrimaryKey)) {
            _tmpPrimaryKey = null;
          } else {
            _tmpPrimaryKey = _stmt.getText(_columnIndexOfPrimaryKey);
          }
          final long _tmpTimestamps;
          _tmpTimestamps = _stmt.getLong(_columnIndexOfTimestamps);
          final String _tmpTemplateFormat;
          if (_stmt.isNull(_columnIndexOfTemplateFormat)) {
            _tmpTemplateFormat = null;
          } else {
            _tmpTemplateFormat = _stmt.getText(_columnIndexOfTemplateFormat);
          }
          final String _tmpTemplateFilePath;
          if (_stmt.isNull(_columnIndexOfTemplateFilePath)) {
            _tmpTemplateFilePath = null;
          } else {
            _tmpTemplateFilePath = _stmt.getText(_columnIndexOfTemplateFilePath);
          }
          final int _tmpTemplateDuration;
          _tmpTemplateDuration = (int) (_stmt.getLong(_columnIndexOfTemplateDuration));
          final String _tmpTemplateDetectTaskId;
          if (_stmt.isNull(_columnIndexOfTemplateDetectTaskId)) {
            _tmpTemplateDetectTaskId = null;
          } else {
            _tmpTemplateDetectTaskId = _stmt.getText(_columnIndexOfTemplateDetectTaskId);
          }
          final String _tmpFaceImagePath;
          if (_stmt.isNull(_columnIndexOfFaceImagePath)) {
            _tmpFaceImagePath = null;
          } else {
            _tmpFaceImagePath = _stmt.getText(_columnIndexOfFaceImagePath);
          }
          final String _tmpFaceSwapTaskId;
          if (_stmt.isNull(_columnIndexOfFaceSwapTaskId)) {
            _tmpFaceSwapTaskId = null;
          } else {
            _tmpFaceSwapTaskId = _stmt.getText(_columnIndexOfFaceSwapTaskId);
          }
          final String _tmpFaceSwapTaskStatus;
          if (_stmt.isNull(_columnIndexOfFaceSwapTaskStatus)) {
            _tmpFaceSwapTaskStatus = null;
          } else {
            _tmpFaceSwapTaskStatus = _stmt.getText(_columnIndexOfFaceSwapTaskStatus);
          }
          final String _tmpFaceSwapTaskError;
          if (_stmt.isNull(_columnIndexOfFaceSwapTaskError)) {
            _tmpFaceSwapTaskError = null;
          } else {
            _tmpFaceSwapTaskError = _stmt.getText(_columnIndexOfFaceSwapTaskError);
          }
          final long _tmpResultTimestamps;
          _tmpResultTimestamps = _stmt.getLong(_columnIndexOfResultTimestamps);
          final String _tmpResultFilePath;
          if (_stmt.isNull(_columnIndexOfResultFilePath)) {
            _tmpResultFilePath = null;
          } else {
            _tmpResultFilePath = _stmt.getText(_columnIndexOfResultFilePath);
          }
          final int _tmpResultDuration;
          _tmpResultDuration = (int) (_stmt.getLong(_columnIndexOfResultDuration));
          final int _tmpConsumedCredit;
          _tmpConsumedCredit = (int) (_stmt.getLong(_columnIndexOfConsumedCredit));
          // The record is built from the first row only.
          _result = new CustomGenerateRecord(_tmpPrimaryKey,_tmpTimestamps,_tmpTemplateFormat,_tmpTemplateFilePath,_tmpTemplateDuration,_tmpTemplateDetectTaskId,_tmpFaceImagePath,_tmpFaceSwapTaskId,_tmpFaceSwapTaskStatus,_tmpFaceSwapTaskError,_tmpResultTimestamps,_tmpResultFilePath,_tmpResultDuration,_tmpConsumedCredit);
        } else {
          // No row gives null, so callers must handle a missing record.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // The Flowable runs the block when subscribed and again each time the listed table is marked
  // changed, emitting a fresh list each time. Writes through this DAO's transactional methods are
  // what mark it changed. The block runs outside a transaction, as the false argument shows.
  @Override
  public Flowable<List<CustomGenerateRecord>> observeAllRecords() {
    final String _sql = StringDecoder.decode("", "");
    // The decoded table name decides which writes cause a re-query. It must name the table that
    // the decoded SQL reads, or the stream stops tracking changes.
    return RxRoom.createFlowable(__db, false, new String[] {StringDecoder.decode("", "")}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Each rerun prepares a new statement and resolves the column indices again, so nothing
        // from an earlier emission is reused.
        final int _columnIndexOfPrimaryKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTimestamps = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTemplateFormat = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTemplateFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTemplateDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTemplateDetectTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFaceImagePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFaceSwapTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFaceSwapTaskStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFaceSwapTaskError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultTimestamps = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfConsumedCredit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final List<CustomGenerateRecord> _result = new ArrayList<CustomGenerateRecord>();
        // Every emission is a new list built from all current rows; an empty table emits an empty
        // list.
        while (_stmt.step()) {
          final CustomGenerateRecord _item;
          final String _tmpPrimaryKey;
          if (_stmt.isNull(_columnIndexOfPrimaryKey)) {
            _tmpPrimaryKey = null;
          } else {
            _tmpPrimaryKey = _stmt.getText(_columnIndexOfPrimaryKey);
          }
          final long _tmpTimestamps;
          _tmpTimestamps = _stmt.getLong(_columnIndexOfTimestamps);
          final String _tmpTemplateFormat;
          if (_stmt.isNull(_columnIndexOfTemplateFormat)) {
            _tmpTemplateFormat = null;
          } else {
            _tmpTemplateFormat = _stmt.getText(_columnIndexOfTemplateFormat);
          }
          final String _tmpTemplateFilePath;
          if (_stmt.isNull(_columnIndexOfTemplateFilePath)) {
            _tmpTemplateFilePath = null;
          } else {
            _tmpTemplateFilePath = _stmt.getText(_columnIndexOfTemplateFilePath);
          }
          final int _tmpTemplateDuration;
          _tmpTemplateDuration = (int) (_stmt.getLong(_columnIndexOfTemplateDuration));
          final String _tmpTemplateDetectTaskId;
          if (_stmt.isNull(_columnIndexOfTemplateDetectTaskId)) {
            _tmpTemplateDetectTaskId = null;
          } else {
            _tmpTemplateDetectTaskId = _stmt.getText(_columnIndexOfTemplateDetectTaskId);
          }
          final String _tmpFaceImagePath;
          if (_stmt.isNull(_columnIndexOfFaceImagePath)) {
            _tmpFaceImagePath = null;
          } else {
            _tmpFaceImagePath = _stmt.getText(_columnIndexOfFaceImagePath);
          }
          final String _tmpFaceSwapTaskId;
          if (_stmt.isNull(_columnIndexOfFaceSwapTaskId)) {
            _tmpFaceSwapTaskId = null;
          } else {
            _tmpFaceSwapTaskId = _stmt.getText(_columnIndexOfFaceSwapTaskId);
          }
          final String _tmpFaceSwapTaskStatus;
          if (_stmt.isNull(_columnIndexOfFaceSwapTaskStatus)) {
            _tmpFaceSwapTaskStatus = null;
          } else {
            _tmpFaceSwapTaskStatus = _stmt.getText(_columnIndexOfFaceSwapTaskStatus);
          }
          final String _tmpFaceSwapTaskError;
          if (_stmt.isNull(_columnIndexOfFaceSwapTaskError)) {
            _tmpFaceSwapTaskError = null;
          } else {
            _tmpFaceSwapTaskError = _stmt.getText(_columnIndexOfFaceSwapTaskError);
          }
          final long _tmpResultTimestamps;
          _tmpResultTimestamps = _stmt.getLong(_columnIndexOfResultTimestamps);
          final String _tmpResultFilePath;
          if (_stmt.isNull(_columnIndexOfResultFilePath)) {
            _tmpResultFilePath = null;
          } else {
            _tmpResultFilePath = _stmt.getText(_columnIndexOfResultFilePath);
          }
          final int _tmpResultDuration;
          _tmpResultDuration = (int) (_stmt.getLong(_columnIndexOfResultDuration));
          final int _tmpConsumedCredit;
          _tmpConsumedCredit = (int) (_stmt.getLong(_columnIndexOfConsumedCredit));
          // The same fourteen-argument mapping as the blocking reads; keep it in step with them
          // when fields change.
          _item = new CustomGenerateRecord(_tmpPrimaryKey,_tmpTimestamps,_tmpTemplateFormat,_tmpTemplateFilePath,_tmpTemplateDuration,_tmpTemplateDetectTaskId,_tmpFaceImagePath,_tmpFaceSwapTaskId,_tmpFaceSwapTaskStatus,_tmpFaceSwapTaskError,_tmpResultTimestamps,_tmpResultFilePath,_tmpResultDuration,_tmpConsumedCredit);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // The key is captured by the lambda and bound again on every rerun, since each run prepares a
  // new statement. The Flowable follows one record as the listed table changes.
  @Override
  public Flowable<CustomGenerateRecord> observeRecordByPrimaryKey(final String primaryKey) {
    final String _sql = StringDecoder.decode("", "");
    return RxRoom.createFlowable(__db, false, new String[] {StringDecoder.decode("", "")}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // The key goes in position 1 before the first step; a null key is bound as NULL.
        int _argIndex = 1;
        if (primaryKey == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, primaryKey);
        }
        // Column lookups throw on a missing name, which would fail the stream rather than one
        // call.
        final int _columnIndexOfPrimaryKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTimestamps = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTemplateFormat = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTemplateFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTemplateDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTemplateDetectTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFaceImagePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFaceSwapTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFaceSwapTaskStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFaceSwapTaskError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultTimestamps = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfConsumedCredit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final CustomGenerateRecord _result;
        // Only the first row is read on each rerun, as in the blocking key lookup.
        if (_stmt.step()) {
          final String _tmpPrimaryKey;
          if (_stmt.isNull(_columnIndexOfPrimaryKey)) {
            _tmpPrimaryKey = null;
          } else {
            _tmpPrimaryKey = _stmt.getText(_columnIndexOfPrimaryKey);
          }
          final long _tmpTimestamps;
          _tmpTimestamps = _stmt.getLong(_columnIndexOfTimestamps);
          final String _tmpTemplateFormat;
          if (_stmt.isNull(_columnIndexOfTemplateFormat)) {
            _tmpTemplateFormat = null;
          } else {
            _tmpTemplateFormat = _stmt.getText(_columnIndexOfTemplateFormat);
          }
          final String _tmpTemplateFilePath;
          if (_stmt.isNull(_columnIndexOfTemplateFilePath)) {
            _tmpTemplateFilePath = null;
          } else {
            _tmpTemplateFilePath = _stmt.getText(_columnIndexOfTemplateFilePath);
          }
          final int _tmpTemplateDuration;
          _tmpTemplateDuration = (int) (_stmt.getLong(_columnIndexOfTemplateDuration));
          final String _tmpTemplateDetectTaskId;
          if (_stmt.isNull(_columnIndexOfTemplateDetectTaskId)) {
            _tmpTemplateDetectTaskId = null;
          } else {
            _tmpTemplateDetectTaskId = _stmt.getText(_columnIndexOfTemplateDetectTaskId);
          }
          final String _tmpFaceImagePath;
          if (_stmt.isNull(_columnIndexOfFaceImagePath)) {
            _tmpFaceImagePath = null;
          } else {
            _tmpFaceImagePath = _stmt.getText(_columnIndexOfFaceImagePath);
          }
          final String _tmpFaceSwapTaskId;
          if (_stmt.isNull(_columnIndexOfFaceSwapTaskId)) {
            _tmpFaceSwapTaskId = null;
          } else {
            _tmpFaceSwapTaskId = _stmt.getText(_columnIndexOfFaceSwapTaskId);
          }
          final String _tmpFaceSwapTaskStatus;
          if (_stmt.isNull(_columnIndexOfFaceSwapTaskStatus)) {
            _tmpFaceSwapTaskStatus = null;
          } else {
            _tmpFaceSwapTaskStatus = _stmt.getText(_columnIndexOfFaceSwapTaskStatus);
          }
          final String _tmpFaceSwapTaskError;
          if (_stmt.isNull(_columnIndexOfFaceSwapTaskError)) {
            _tmpFaceSwapTaskError = null;
          } else {
            _tmpFaceSwapTaskError = _stmt.getText(_columnIndexOfFaceSwapTaskError);
          }
          final long _tmpResultTimestamps;
          _tmpResultTimestamps = _stmt.getLong(_columnIndexOfResultTimestamps);
          final String _tmpResultFilePath;
          if (_stmt.isNull(_columnIndexOfResultFilePath)) {
            _tmpResultFilePath = null;
          } else {
            _tmpResultFilePath = _stmt.getText(_columnIndexOfResultFilePath);
          }
          final int _tmpResultDuration;
          _tmpResultDuration = (int) (_stmt.getLong(_columnIndexOfResultDuration));
          final int _tmpConsumedCredit;
          _tmpConsumedCredit = (int) (_stmt.getLong(_columnIndexOfConsumedCredit));
          _result = new CustomGenerateRecord(_tmpPrimaryKey,_tmpTimestamps,_tmpTemplateFormat,_tmpTemplateFilePath,_tmpTemplateDuration,_tmpTemplateDetectTaskId,_tmpFaceImagePath,_tmpFaceSwapTaskId,_tmpFaceSwapTaskStatus,_tmpFaceSwapTaskError,_tmpResultTimestamps,_tmpResultFilePath,_tmpResultDuration,_tmpConsumedCredit);
        } else {
          // When the key has no row, the block returns null; RxRoom decides how a null result
          // reaches subscribers.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Watches the listed table and, on each change, reads one value from the first column of the
  // first row by position, with no name lookup.
  @Override
  public Flowable<Integer> observeCount() {
    // The decoded SQL must put the wanted value in column 0, since that position is read with no
    // name check.
    final String _sql = StringDecoder.decode("", "");
    return RxRoom.createFlowable(__db, false, new String[] {StringDecoder.decode("", "")}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          // Gives null when the first column holds NULL; otherwise the long is narrowed to int and
          // boxed.
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            // The cast keeps the low 32 bits, so the value is exact only while it fits in an int.
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          // A query that yields no row produces null, the same as a NULL value, so the two cases
          // look alike to RxRoom.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }
}
