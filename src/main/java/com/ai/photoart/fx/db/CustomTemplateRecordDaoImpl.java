/*
 * Stores and loads CustomTemplateRecord rows through Room. The constructor builds three statement
 * adapters that bind a record's fields by position for insert, delete and update, and each write
 * method hands one of them to DBUtil.performBlocking on the shared RoomDatabase inside a
 * transaction. Each read method prepares its query, resolves thirteen column indexes by name, and
 * copies every returned row into a new CustomTemplateRecord, turning SQL NULL into null for the
 * String fields. The two observe methods give the same row mapping to RxRoom, so their Flowables
 * query again when the listed table changes. Every SQL text, column name and table name comes from
 * StringDecoder.decode.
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

import com.ai.photoart.fx.beans.CustomTemplateRecord;
import com.ai.photoart.fx.StringDecoder;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CustomTemplateRecordDaoImpl extends CustomTemplateDao {
  // Every method runs against this database: one-shot reads and writes go through
  // DBUtil.performBlocking, and the observing queries go through RxRoom.createFlowable, so all of
  // them share its connections and change tracking.
  private final RoomDatabase __db;

  // Fills all thirteen record fields into the insert statement. Both insertTemplates and
  // insertTemplateArray use it; they differ only in taking a List or a varargs array.
  private final EntityInsertAdapter<CustomTemplateRecord> __insertAdapterOfCustomTemplateRecord;

  // Binds only the primary key, so a delete selects its target by key alone; every other field on
  // the records passed in is ignored.
  private final EntityDeleteOrUpdateAdapter<CustomTemplateRecord> __deleteAdapterOfCustomTemplateRecord;

  // Binds the thirteen field values followed by the primary key a second time, fourteen slots in
  // all.
  private final EntityDeleteOrUpdateAdapter<CustomTemplateRecord> __updateAdapterOfCustomTemplateRecord;

  // The adapters are built once and keep no state between calls. Every write method reuses the
  // same instance, and only the connection passed in changes from call to call.
  public CustomTemplateRecordDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Insert adapter; the slot numbers used in bind must match the placeholder order in the text
    // returned by createQuery, because SQLite binds values by position and not by column name.
    this.__insertAdapterOfCustomTemplateRecord = new EntityInsertAdapter<CustomTemplateRecord>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          final CustomTemplateRecord entity) {
        // A null String field is bound as SQL NULL and not as empty text, and each read path maps
        // NULL back to null. A null value therefore comes back from a write and read unchanged.
        if (entity.getPrimaryKey() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getPrimaryKey());
        }
        // The numeric getters (timestamps, duration, detectEstimatedTime, usedCount) are bound
        // with bindLong and no null branch, so this adapter never writes NULL into those four
        // columns.
        statement.bindLong(2, entity.getTimestamps());
        if (entity.getFormat() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getFormat());
        }
        if (entity.getFilePath() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getFilePath());
        }
        // Example of the slot layout: a record with format null, filePath "p" and duration 30 puts
        // NULL at 3, "p" at 4 and 30 at 5. The update adapter repeats this same numbering for
        // slots 1 to 13.
        statement.bindLong(5, entity.getDuration());
        if (entity.getBodyTemplateId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getBodyTemplateId());
        }
        if (entity.getDetectTaskId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getDetectTaskId());
        }
        if (entity.getDetectTaskUrl() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getDetectTaskUrl());
        }
        if (entity.getDetectTaskType() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getDetectTaskType());
        }
        if (entity.getDetectTaskStatus() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getDetectTaskStatus());
        }
        if (entity.getDetectTaskError() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getDetectTaskError());
        }
        // Slots 12 and 13 end the row. Adding a column means adding a slot here, the same slot in
        // the update adapter ahead of its key slot, a placeholder in each statement text, and a
        // mapping step in every read method.
        statement.bindLong(12, entity.getDetectEstimatedTime());
        statement.bindLong(13, entity.getUsedCount());
      }

      @Override
      @NonNull
      protected String createQuery() {
        // Insert statement text; it must accept the thirteen positions that bind fills, or binding
        // slot 13 fails. How a duplicate primary key is handled is set by this text, not by the
        // Java code.
        return StringDecoder.decode("", "");
      }
    };
    // Delete adapter. handleMultiple binds and executes this one-slot statement for each record in
    // turn and adds up the affected-row counts.
    this.__deleteAdapterOfCustomTemplateRecord = new EntityDeleteOrUpdateAdapter<CustomTemplateRecord>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          final CustomTemplateRecord entity) {
        if (entity.getPrimaryKey() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getPrimaryKey());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // Delete statement text; its first placeholder receives the key bound above.
        return StringDecoder.decode("", "");
      }
    };
    // Update adapter. Its first thirteen slots use exactly the insert adapter's order, so a change
    // to one binder must be made in the other as well.
    this.__updateAdapterOfCustomTemplateRecord = new EntityDeleteOrUpdateAdapter<CustomTemplateRecord>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          final CustomTemplateRecord entity) {
        if (entity.getPrimaryKey() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getPrimaryKey());
        }
        // From here to slot 13 the values and positions are the same as in the insert bind, in the
        // same order.
        statement.bindLong(2, entity.getTimestamps());
        if (entity.getFormat() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getFormat());
        }
        if (entity.getFilePath() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getFilePath());
        }
        statement.bindLong(5, entity.getDuration());
        if (entity.getBodyTemplateId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getBodyTemplateId());
        }
        if (entity.getDetectTaskId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getDetectTaskId());
        }
        if (entity.getDetectTaskUrl() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getDetectTaskUrl());
        }
        if (entity.getDetectTaskType() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getDetectTaskType());
        }
        if (entity.getDetectTaskStatus() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getDetectTaskStatus());
        }
        if (entity.getDetectTaskError() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getDetectTaskError());
        }
        statement.bindLong(12, entity.getDetectEstimatedTime());
        statement.bindLong(13, entity.getUsedCount());
        // Slot 14 is a second copy of the key. Both copies come from getPrimaryKey, so the key
        // written back always equals the key bound here. For example, a record keyed "a1" binds
        // "a1" at 1 and again at 14.
        if (entity.getPrimaryKey() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getPrimaryKey());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // Update statement text; it must have fourteen positions, thirteen for field values in
        // insert order and the fourteenth for the key, or binding slot 14 fails.
        return StringDecoder.decode("", "");
      }
    };
  }

  // Deletes each record in the list by its primary key inside one write transaction, so an
  // exception partway through rolls back the deletes already done in this call. The lambda returns
  // null, so the row count reported by handleMultiple is dropped.
  @Override
  public void deleteTemplates(final List<CustomTemplateRecord> historyModels) {
    // The flags are readOnly false and inTransaction true. performBlocking holds the calling
    // thread until the work and its commit finish.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deleteAdapterOfCustomTemplateRecord.handleMultiple(_connection, historyModels);
      return null;
    });
  }

  // Varargs form of deleteTemplates with the same transaction. A call with no arguments passes an
  // empty array, so handleMultiple binds nothing and no row is removed.
  @Override
  public void deleteTemplateArray(final CustomTemplateRecord... historyModels) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deleteAdapterOfCustomTemplateRecord.handleMultiple(_connection, historyModels);
      return null;
    });
  }

  // Returns every row produced by this method's query, in the order the query yields them, each
  // copied into a new record. This method binds no arguments, so which rows come back depends only
  // on the query text. No rows gives an empty list, never null.
  @Override
  public List<CustomTemplateRecord> findPendingTemplates() {
    // The query text is fetched once per call, outside the lambda, and the lambda captures it.
    final String _sql = StringDecoder.decode("", "");
    // The flags are readOnly true and inTransaction false, so the read runs as one statement on
    // the calling thread without an explicit transaction.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column positions are looked up by name in the prepared result, so the select list may
        // put the columns in any order. getColumnIndexOrThrow throws when a name is missing, and
        // the finally block still closes the statement.
        final int _columnIndexOfPrimaryKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTimestamps = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFormat = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfBodyTemplateId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectTaskUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectTaskType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectTaskStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectTaskError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectEstimatedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfUsedCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final List<CustomTemplateRecord> _result = new ArrayList<CustomTemplateRecord>();
        // step moves forward one row per pass and returns false after the last row, so an empty
        // result never enters the loop body.
        while (_stmt.step()) {
          final CustomTemplateRecord _item = new CustomTemplateRecord();
          final String _tmpPrimaryKey;
          // isNull is checked before getText so that a NULL column becomes a Java null in the
          // record.
          if (_stmt.isNull(_columnIndexOfPrimaryKey)) {
            _tmpPrimaryKey = null;
          } else {
            _tmpPrimaryKey = _stmt.getText(_columnIndexOfPrimaryKey);
          }
          _item.setPrimaryKey(_tmpPrimaryKey);
          final long _tmpTimestamps;
          // Integer columns are read with getLong and no isNull check; SQLite turns a NULL into 0
          // for an integer read, so a NULL timestamps value arrives as 0.
          _tmpTimestamps = _stmt.getLong(_columnIndexOfTimestamps);
          _item.setTimestamps(_tmpTimestamps);
          final String _tmpFormat;
          if (_stmt.isNull(_columnIndexOfFormat)) {
            _tmpFormat = null;
          } else {
            _tmpFormat = _stmt.getText(_columnIndexOfFormat);
          }
          _item.setFormat(_tmpFormat);
          final String _tmpFilePath;
          if (_stmt.isNull(_columnIndexOfFilePath)) {
            _tmpFilePath = null;
          } else {
            _tmpFilePath = _stmt.getText(_columnIndexOfFilePath);
          }
          _item.setFilePath(_tmpFilePath);
          final int _tmpDuration;
          // Narrowing long to int keeps only the low 32 bits. A stored 4294967297 (2^32 + 1) comes
          // back as 1, and 2147483648 comes back as -2147483648.
          _tmpDuration = (int) (_stmt.getLong(_columnIndexOfDuration));
          _item.setDuration(_tmpDuration);
          final String _tmpBodyTemplateId;
          if (_stmt.isNull(_columnIndexOfBodyTemplateId)) {
            _tmpBodyTemplateId = null;
          } else {
            _tmpBodyTemplateId = _stmt.getText(_columnIndexOfBodyTemplateId);
          }
          _item.setBodyTemplateId(_tmpBodyTemplateId);
          final String _tmpDetectTaskId;
          if (_stmt.isNull(_columnIndexOfDetectTaskId)) {
            _tmpDetectTaskId = null;
          } else {
            _tmpDetectTaskId = _stmt.getText(_columnIndexOfDetectTaskId);
          }
          _item.setDetectTaskId(_tmpDetectTaskId);
          final String _tmpDetectTaskUrl;
          if (_stmt.isNull(_columnIndexOfDetectTaskUrl)) {
            _tmpDetectTaskUrl = null;
          } else {
            _tmpDetectTaskUrl = _stmt.getText(_columnIndexOfDetectTaskUrl);
          }
          _item.setDetectTaskUrl(_tmpDetectTaskUrl);
          final String _tmpDetectTaskType;
          if (_stmt.isNull(_columnIndexOfDetectTaskType)) {
            _tmpDetectTaskType = null;
          } else {
            _tmpDetectTaskType = _stmt.getText(_columnIndexOfDetectTaskType);
          }
          _item.setDetectTaskType(_tmpDetectTaskType);
          final String _tmpDetectTaskStatus;
          if (_stmt.isNull(_columnIndexOfDetectTaskStatus)) {
            _tmpDetectTaskStatus = null;
          } else {
            _tmpDetectTaskStatus = _stmt.getText(_columnIndexOfDetectTaskStatus);
          }
          _item.setDetectTaskStatus(_tmpDetectTaskStatus);
          final String _tmpDetectTaskError;
          if (_stmt.isNull(_columnIndexOfDetectTaskError)) {
            _tmpDetectTaskError = null;
          } else {
            _tmpDetectTaskError = _stmt.getText(_columnIndexOfDetectTaskError);
          }
          _item.setDetectTaskError(_tmpDetectTaskError);
          final long _tmpDetectEstimatedTime;
          _tmpDetectEstimatedTime = _stmt.getLong(_columnIndexOfDetectEstimatedTime);
          _item.setDetectEstimatedTime(_tmpDetectEstimatedTime);
          final int _tmpUsedCount;
          // usedCount is narrowed the same way as duration, so a stored 2147483648 reads back as
          // -2147483648.
          _tmpUsedCount = (int) (_stmt.getLong(_columnIndexOfUsedCount));
          _item.setUsedCount(_tmpUsedCount);
          _result.add(_item);
        }
        // The list is a new ArrayList built in full before the statement closes, and nothing else
        // in this class keeps a reference to it.
        return _result;
      } finally {
        // Closing in finally releases the prepared statement whether mapping succeeds or a column
        // lookup throws.
        _stmt.close();
      }
    });
  }

  // Maps rows the same way as findPendingTemplates, but its query takes the detect task id as
  // argument 1. The result is a list, so several rows sharing one id each become an element, and
  // no match gives an empty list.
  @Override
  public List<CustomTemplateRecord> findTemplatesByDetectTaskId(final String detectTaskId) {
    final String _sql = StringDecoder.decode("", "");
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null id is bound as SQL NULL rather than skipped, so position 1 is always filled; what
        // a NULL argument matches depends on the query text.
        if (detectTaskId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, detectTaskId);
        }
        final int _columnIndexOfPrimaryKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTimestamps = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFormat = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfBodyTemplateId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectTaskUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectTaskType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectTaskStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectTaskError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectEstimatedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfUsedCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final List<CustomTemplateRecord> _result = new ArrayList<CustomTemplateRecord>();
        // Each pass appends one record in query order, so three rows with the same task id yield a
        // list of three.
        while (_stmt.step()) {
          final CustomTemplateRecord _item = new CustomTemplateRecord();
          final String _tmpPrimaryKey;
          if (_stmt.isNull(_columnIndexOfPrimaryKey)) {
            _tmpPrimaryKey = null;
          } else {
            _tmpPrimaryKey = _stmt.getText(_columnIndexOfPrimaryKey);
          }
          _item.setPrimaryKey(_tmpPrimaryKey);
          final long _tmpTimestamps;
          _tmpTimestamps = _stmt.getLong(_columnIndexOfTimestamps);
          _item.setTimestamps(_tmpTimestamps);
          final String _tmpFormat;
          if (_stmt.isNull(_columnIndexOfFormat)) {
            _tmpFormat = null;
          } else {
            _tmpFormat = _stmt.getText(_columnIndexOfFormat);
          }
          _item.setFormat(_tmpFormat);
          final String _tmpFilePath;
          if (_stmt.isNull(_columnIndexOfFilePath)) {
            _tmpFilePath = null;
          } else {
            _tmpFilePath = _stmt.getText(_columnIndexOfFilePath);
          }
          _item.setFilePath(_tmpFilePath);
          final int _tmpDuration;
          _tmpDuration = (int) (_stmt.getLong(_columnIndexOfDuration));
          _item.setDuration(_tmpDuration);
          final String _tmpBodyTemplateId;
          if (_stmt.isNull(_columnIndexOfBodyTemplateId)) {
            _tmpBodyTemplateId = null;
          } else {
            _tmpBodyTemplateId = _stmt.getText(_columnIndexOfBodyTemplateId);
          }
          _item.setBodyTemplateId(_tmpBodyTemplateId);
          final String _tmpDetectTaskId;
          if (_stmt.isNull(_columnIndexOfDetectTaskId)) {
            _tmpDetectTaskId = null;
          } else {
            _tmpDetectTaskId = _stmt.getText(_columnIndexOfDetectTaskId);
          }
          _item.setDetectTaskId(_tmpDetectTaskId);
          final String _tmpDetectTaskUrl;
          if (_stmt.isNull(_columnIndexOfDetectTaskUrl)) {
            _tmpDetectTaskUrl = null;
          } else {
            _tmpDetectTaskUrl = _stmt.getText(_columnIndexOfDetectTaskUrl);
          }
          _item.setDetectTaskUrl(_tmpDetectTaskUrl);
          final String _tmpDetectTaskType;
          if (_stmt.isNull(_columnIndexOfDetectTaskType)) {
            _tmpDetectTaskType = null;
          } else {
            _tmpDetectTaskType = _stmt.getText(_columnIndexOfDetectTaskType);
          }
          _item.setDetectTaskType(_tmpDetectTaskType);
          final String _tmpDetectTaskStatus;
          if (_stmt.isNull(_columnIndexOfDetectTaskStatus)) {
            _tmpDetectTaskStatus = null;
          } else {
            _tmpDetectTaskStatus = _stmt.getText(_columnIndexOfDetectTaskStatus);
          }
          _item.setDetectTaskStatus(_tmpDetectTaskStatus);
          final String _tmpDetectTaskError;
          if (_stmt.isNull(_columnIndexOfDetectTaskError)) {
            _tmpDetectTaskError = null;
          } else {
            _tmpDetectTaskError = _stmt.getText(_columnIndexOfDetectTaskError);
          }
          _item.setDetectTaskError(_tmpDetectTaskError);
          final long _tmpDetectEstimatedTime;
          _tmpDetectEstimatedTime = _stmt.getLong(_columnIndexOfDetectEstimatedTime);
          _item.setDetectEstimatedTime(_tmpDetectEstimatedTime);
          final int _tmpUsedCount;
          _tmpUsedCount = (int) (_stmt.getLong(_columnIndexOfUsedCount));
          _item.setUsedCount(_tmpUsedCount);
          _result.add(_item);
        }
        // The list is returned even when empty; callers never receive null from this method.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Looks up a single record by its key, blocking and read-only, without a transaction. It returns
  // Optional.empty when the query yields no row.
  @Override
  public Optional<CustomTemplateRecord> findTemplateByKey(final String primaryKey) {
    final String _sql = StringDecoder.decode("", "");
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (primaryKey == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, primaryKey);
        }
        final int _columnIndexOfPrimaryKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTimestamps = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFormat = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfBodyTemplateId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectTaskUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectTaskType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectTaskStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectTaskError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectEstimatedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfUsedCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final CustomTemplateRecord _result;
        // step is called once and not looped, so if the query yields more than one row, only the
        // first is mapped and the rest are ignored.
        if (_stmt.step()) {
          _result = new CustomTemplateRecord();
          final String _tmpPrimaryKey;
          if (_stmt.isNull(_columnIndexOfPrimaryKey)) {
            _tmpPrimaryKey = null;
          } else {
            _tmpPrimaryKey = _stmt.getText(_columnIndexOfPrimaryKey);
          }
          _result.setPrimaryKey(_tmpPrimaryKey);
          final long _tmpTimestamps;
          _tmpTimestamps = _stmt.getLong(_columnIndexOfTimestamps);
          _result.setTimestamps(_tmpTimestamps);
          final String _tmpFormat;
          if (_stmt.isNull(_columnIndexOfFormat)) {
            _tmpFormat = null;
          } else {
            _tmpFormat = _stmt.getText(_columnIndexOfFormat);
          }
          _result.setFormat(_tmpFormat);
          final String _tmpFilePath;
          if (_stmt.isNull(_columnIndexOfFilePath)) {
            _tmpFilePath = null;
          } else {
            _tmpFilePath = _stmt.getText(_columnIndexOfFilePath);
          }
          _result.setFilePath(_tmpFilePath);
          final int _tmpDuration;
          _tmpDuration = (int) (_stmt.getLong(_columnIndexOfDuration));
          _result.setDuration(_tmpDuration);
          final String _tmpBodyTemplateId;
          if (_stmt.isNull(_columnIndexOfBodyTemplateId)) {
            _tmpBodyTemplateId = null;
          } else {
            _tmpBodyTemplateId = _stmt.getText(_columnIndexOfBodyTemplateId);
          }
          _result.setBodyTemplateId(_tmpBodyTemplateId);
          final String _tmpDetectTaskId;
          if (_stmt.isNull(_columnIndexOfDetectTaskId)) {
            _tmpDetectTaskId = null;
          } else {
            _tmpDetectTaskId = _stmt.getText(_columnIndexOfDetectTaskId);
          }
          _result.setDetectTaskId(_tmpDetectTaskId);
          final String _tmpDetectTaskUrl;
          if (_stmt.isNull(_columnIndexOfDetectTaskUrl)) {
            _tmpDetectTaskUrl = null;
          } else {
            _tmpDetectTaskUrl = _stmt.getText(_columnIndexOfDetectTaskUrl);
          }
          _result.setDetectTaskUrl(_tmpDetectTaskUrl);
          final String _tmpDetectTaskType;
          if (_stmt.isNull(_columnIndexOfDetectTaskType)) {
            _tmpDetectTaskType = null;
          } else {
            _tmpDetectTaskType = _stmt.getText(_columnIndexOfDetectTaskType);
          }
          _result.setDetectTaskType(_tmpDetectTaskType);
          final String _tmpDetectTaskStatus;
          if (_stmt.isNull(_columnIndexOfDetectTaskStatus)) {
            _tmpDetectTaskStatus = null;
          } else {
            _tmpDetectTaskStatus = _stmt.getText(_columnIndexOfDetectTaskStatus);
          }
          _result.setDetectTaskStatus(_tmpDetectTaskStatus);
          final String _tmpDetectTaskError;
          if (_stmt.isNull(_columnIndexOfDetectTaskError)) {
            _tmpDetectTaskError = null;
          } else {
            _tmpDetectTaskError = _stmt.getText(_columnIndexOfDetectTaskError);
          }
          _result.setDetectTaskError(_tmpDetectTaskError);
          final long _tmpDetectEstimatedTime;
          _tmpDetectEstimatedTime = _stmt.getLong(_columnIndexOfDetectEstimatedTime);
          _result.setDetectEstimatedTime(_tmpDetectEstimatedTime);
          final int _tmpUsedCount;
          _tmpUsedCount = (int) (_stmt.getLong(_columnIndexOfUsedCount));
          _result.setUsedCount(_tmpUsedCount);
        } else {
          // No row: _result is set to null, and Optional.ofNullable below turns that into
          // Optional.empty.
          _result = null;
        }
        // ofNullable is needed because _result is null on the no-row branch, where Optional.of
        // would throw a NullPointerException.
        return Optional.ofNullable(_result);
      } finally {
        _stmt.close();
      }
    });
  }

  // Inserts each listed record inside one transaction. The insert adapter binds and executes its
  // statement once per item, in list order, so an exception on a later item rolls back the earlier
  // ones.
  @Override
  public void insertTemplates(final List<CustomTemplateRecord> items) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // What happens when an item's key already exists in the table depends on the insert
      // statement text from createQuery, not on this call.
      __insertAdapterOfCustomTemplateRecord.insert(_connection, items);
      return null;
    });
  }

  // Varargs form of insertTemplates with the same single transaction; an empty array inserts
  // nothing.
  @Override
  public void insertTemplateArray(final CustomTemplateRecord... items) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfCustomTemplateRecord.insert(_connection, items);
      return null;
    });
  }

  // Returns a Flowable that queries nothing until it is subscribed. It then runs the same row
  // mapping as findPendingTemplates and runs it again each time Room reports a change to the named
  // table, emitting a new list each time.
  @Override
  public Flowable<List<CustomTemplateRecord>> observeTemplates() {
    final String _sql = StringDecoder.decode("", "");
    // The false argument means the query runs without a transaction. The String array names the
    // table whose changes trigger a new query; it holds one entry, so writes to any other table
    // cause no new emission.
    return RxRoom.createFlowable(__db, false, new String[] {StringDecoder.decode("", "")}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfPrimaryKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTimestamps = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFormat = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfBodyTemplateId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectTaskUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectTaskType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectTaskStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectTaskError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectEstimatedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfUsedCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        // A new list is built on every emission, so a list a subscriber already holds is never
        // modified later.
        final List<CustomTemplateRecord> _result = new ArrayList<CustomTemplateRecord>();
        while (_stmt.step()) {
          final CustomTemplateRecord _item = new CustomTemplateRecord();
          final String _tmpPrimaryKey;
          if (_stmt.isNull(_columnIndexOfPrimaryKey)) {
            _tmpPrimaryKey = null;
          } else {
            _tmpPrimaryKey = _stmt.getText(_columnIndexOfPrimaryKey);
          }
          _item.setPrimaryKey(_tmpPrimaryKey);
          final long _tmpTimestamps;
          _tmpTimestamps = _stmt.getLong(_columnIndexOfTimestamps);
          _item.setTimestamps(_tmpTimestamps);
          final String _tmpFormat;
          if (_stmt.isNull(_columnIndexOfFormat)) {
            _tmpFormat = null;
          } else {
            _tmpFormat = _stmt.getText(_columnIndexOfFormat);
          }
          _item.setFormat(_tmpFormat);
          final String _tmpFilePath;
          if (_stmt.isNull(_columnIndexOfFilePath)) {
            _tmpFilePath = null;
          } else {
            _tmpFilePath = _stmt.getText(_columnIndexOfFilePath);
          }
          _item.setFilePath(_tmpFilePath);
          final int _tmpDuration;
          _tmpDuration = (int) (_stmt.getLong(_columnIndexOfDuration));
          _item.setDuration(_tmpDuration);
          final String _tmpBodyTemplateId;
          if (_stmt.isNull(_columnIndexOfBodyTemplateId)) {
            _tmpBodyTemplateId = null;
          } else {
            _tmpBodyTemplateId = _stmt.getText(_columnIndexOfBodyTemplateId);
          }
          _item.setBodyTemplateId(_tmpBodyTemplateId);
          final String _tmpDetectTaskId;
          if (_stmt.isNull(_columnIndexOfDetectTaskId)) {
            _tmpDetectTaskId = null;
          } else {
            _tmpDetectTaskId = _stmt.getText(_columnIndexOfDetectTaskId);
          }
          _item.setDetectTaskId(_tmpDetectTaskId);
          final String _tmpDetectTaskUrl;
          if (_stmt.isNull(_columnIndexOfDetectTaskUrl)) {
            _tmpDetectTaskUrl = null;
          } else {
            _tmpDetectTaskUrl = _stmt.getText(_columnIndexOfDetectTaskUrl);
          }
          _item.setDetectTaskUrl(_tmpDetectTaskUrl);
          final String _tmpDetectTaskType;
          if (_stmt.isNull(_columnIndexOfDetectTaskType)) {
            _tmpDetectTaskType = null;
          } else {
            _tmpDetectTaskType = _stmt.getText(_columnIndexOfDetectTaskType);
          }
          _item.setDetectTaskType(_tmpDetectTaskType);
          final String _tmpDetectTaskStatus;
          if (_stmt.isNull(_columnIndexOfDetectTaskStatus)) {
            _tmpDetectTaskStatus = null;
          } else {
            _tmpDetectTaskStatus = _stmt.getText(_columnIndexOfDetectTaskStatus);
          }
          _item.setDetectTaskStatus(_tmpDetectTaskStatus);
          final String _tmpDetectTaskError;
          if (_stmt.isNull(_columnIndexOfDetectTaskError)) {
            _tmpDetectTaskError = null;
          } else {
            _tmpDetectTaskError = _stmt.getText(_columnIndexOfDetectTaskError);
          }
          _item.setDetectTaskError(_tmpDetectTaskError);
          final long _tmpDetectEstimatedTime;
          _tmpDetectEstimatedTime = _stmt.getLong(_columnIndexOfDetectEstimatedTime);
          _item.setDetectEstimatedTime(_tmpDetectEstimatedTime);
          final int _tmpUsedCount;
          _tmpUsedCount = (int) (_stmt.getLong(_columnIndexOfUsedCount));
          _item.setUsedCount(_tmpUsedCount);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Emits an Optional instead of a bare record because a Flowable cannot emit null. A missing row
  // arrives as Optional.empty, and a later write to the watched table can then bring a present
  // value.
  @Override
  public Flowable<Optional<CustomTemplateRecord>> observeTemplateByKey(final String primaryKey) {
    final String _sql = StringDecoder.decode("", "");
    return RxRoom.createFlowable(__db, false, new String[] {StringDecoder.decode("", "")}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // The lambda prepares a new statement on each run, so the captured key is bound again
        // every time the query repeats.
        int _argIndex = 1;
        if (primaryKey == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, primaryKey);
        }
        final int _columnIndexOfPrimaryKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTimestamps = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFormat = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfBodyTemplateId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectTaskUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectTaskType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectTaskStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectTaskError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfDetectEstimatedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfUsedCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final Optional<CustomTemplateRecord> __optional;
        if (_stmt.step()) {
          final CustomTemplateRecord _tmpItem;
          _tmpItem = new CustomTemplateRecord();
          final String _tmpPrimaryKey;
          if (_stmt.isNull(_columnIndexOfPrimaryKey)) {
            _tmpPrimaryKey = null;
          } else {
            _tmpPrimaryKey = _stmt.getText(_columnIndexOfPrimaryKey);
          }
          _tmpItem.setPrimaryKey(_tmpPrimaryKey);
          final long _tmpTimestamps;
          _tmpTimestamps = _stmt.getLong(_columnIndexOfTimestamps);
          _tmpItem.setTimestamps(_tmpTimestamps);
          final String _tmpFormat;
          if (_stmt.isNull(_columnIndexOfFormat)) {
            _tmpFormat = null;
          } else {
            _tmpFormat = _stmt.getText(_columnIndexOfFormat);
          }
          _tmpItem.setFormat(_tmpFormat);
          final String _tmpFilePath;
          if (_stmt.isNull(_columnIndexOfFilePath)) {
            _tmpFilePath = null;
          } else {
            _tmpFilePath = _stmt.getText(_columnIndexOfFilePath);
          }
          _tmpItem.setFilePath(_tmpFilePath);
          final int _tmpDuration;
          _tmpDuration = (int) (_stmt.getLong(_columnIndexOfDuration));
          _tmpItem.setDuration(_tmpDuration);
          final String _tmpBodyTemplateId;
          if (_stmt.isNull(_columnIndexOfBodyTemplateId)) {
            _tmpBodyTemplateId = null;
          } else {
            _tmpBodyTemplateId = _stmt.getText(_columnIndexOfBodyTemplateId);
          }
          _tmpItem.setBodyTemplateId(_tmpBodyTemplateId);
          final String _tmpDetectTaskId;
          if (_stmt.isNull(_columnIndexOfDetectTaskId)) {
            _tmpDetectTaskId = null;
          } else {
            _tmpDetectTaskId = _stmt.getText(_columnIndexOfDetectTaskId);
          }
          _tmpItem.setDetectTaskId(_tmpDetectTaskId);
          final String _tmpDetectTaskUrl;
          if (_stmt.isNull(_columnIndexOfDetectTaskUrl)) {
            _tmpDetectTaskUrl = null;
          } else {
            _tmpDetectTaskUrl = _stmt.getText(_columnIndexOfDetectTaskUrl);
          }
          _tmpItem.setDetectTaskUrl(_tmpDetectTaskUrl);
          final String _tmpDetectTaskType;
          if (_stmt.isNull(_columnIndexOfDetectTaskType)) {
            _tmpDetectTaskType = null;
          } else {
            _tmpDetectTaskType = _stmt.getText(_columnIndexOfDetectTaskType);
          }
          _tmpItem.setDetectTaskType(_tmpDetectTaskType);
          final String _tmpDetectTaskStatus;
          if (_stmt.isNull(_columnIndexOfDetectTaskStatus)) {
            _tmpDetectTaskStatus = null;
          } else {
            _tmpDetectTaskStatus = _stmt.getText(_columnIndexOfDetectTaskStatus);
          }
          _tmpItem.setDetectTaskStatus(_tmpDetectTaskStatus);
          final String _tmpDetectTaskError;
          if (_stmt.isNull(_columnIndexOfDetectTaskError)) {
            _tmpDetectTaskError = null;
          } else {
            _tmpDetectTaskError = _stmt.getText(_columnIndexOfDetectTaskError);
          }
          _tmpItem.setDetectTaskError(_tmpDetectTaskError);
          final long _tmpDetectEstimatedTime;
          _tmpDetectEstimatedTime = _stmt.getLong(_columnIndexOfDetectEstimatedTime);
          _tmpItem.setDetectEstimatedTime(_tmpDetectEstimatedTime);
          final int _tmpUsedCount;
          _tmpUsedCount = (int) (_stmt.getLong(_columnIndexOfUsedCount));
          _tmpItem.setUsedCount(_tmpUsedCount);
          // The record was just created and is never null, so ofNullable here always yields a
          // present Optional.
          __optional = Optional.ofNullable(_tmpItem);
        } else {
          // No row for the key: an empty Optional is emitted instead of nothing, so subscribers
          // also learn when a record disappears.
          __optional = Optional.empty();
        }
        return __optional;
      } finally {
        _stmt.close();
      }
    });
  }

  // Writes each listed record inside one transaction. Every field is bound, nulls included, so the
  // statement gets each record's full state and not only the fields that changed.
  @Override
  public void updateTemplates(final List<CustomTemplateRecord> items) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfCustomTemplateRecord.handleMultiple(_connection, items);
      return null;
    });
  }

  // Varargs form of updateTemplates with the same single transaction and the same full-row binding
  // per record.
  @Override
  public void updateTemplateArray(final CustomTemplateRecord... items) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfCustomTemplateRecord.handleMultiple(_connection, items);
      return null;
    });
  }

  // Returns an empty list: every value read or written here goes straight through bindText,
  // bindLong, getText or getLong, so this DAO needs no type converter classes.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
