/*
 * Room DAO implementation for GenerateHistoryModel rows, extending GenerateHistoryDaoBase on top
 * of Room's connection API. The constructor builds three statement adapters, for insert, delete
 * and update. Each write method hands its models to one of them inside DBUtil.performBlocking.
 * Read methods prepare a statement, look up each column's index by name, then turn every row into
 * a GenerateHistoryModel. All SQL text and column names come from StringDecoder.decode when they
 * are needed, so each bind position here must stay in step with the placeholders of the returned
 * statement.
 */
package com.ai.photoart.fx.db;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RxRoom;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.ai.photoart.fx.beans.GenerateHistoryModel;
import com.ai.photoart.fx.StringDecoder;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HistoryDaoImpl extends GenerateHistoryDaoBase {
  // Every DBUtil and RxRoom call gets its connection and transaction from this handle.
  private final RoomDatabase database;

  // Binds a model to the six positions of the insert statement.
  private final EntityInsertAdapter<GenerateHistoryModel> insertAdapter;

  // Binds only a model's timestamps, so delete matches rows by that one value.
  private final EntityDeleteOrUpdateAdapter<GenerateHistoryModel> deleteAdapter;

  // Binds all six values and then binds timestamps again as a seventh.
  private final EntityDeleteOrUpdateAdapter<GenerateHistoryModel> updateAdapter;

  // The adapters are built once here and reused by every write call, so a change in column order
  // must be made in each of these binders.
  public HistoryDaoImpl(@NonNull final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertAdapter<GenerateHistoryModel>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          final GenerateHistoryModel entity) {
        // Positions 1 to 6 follow the argument order of the GenerateHistoryModel constructor:
        // timestamps, imagePath, businessType, styleId, gender, skinTone. timestamps is a
        // primitive long and is bound directly; each String goes in as SQL NULL when it is null.
        statement.bindLong(1, entity.getTimestamps());
        if (entity.getImagePath() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getImagePath());
        }
        if (entity.getBusinessType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getBusinessType());
        }
        if (entity.getStyleId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getStyleId());
        }
        if (entity.getGender() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getGender());
        }
        if (entity.getSkinTone() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getSkinTone());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
          // The returned text must hold six placeholders, matching the positions bound above.
          return StringDecoder.decode("","");
      }
    };
    this.deleteAdapter = new EntityDeleteOrUpdateAdapter<GenerateHistoryModel>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          final GenerateHistoryModel entity) {
        // Only one value is bound: the statement sees nothing of the model but its timestamps.
        statement.bindLong(1, entity.getTimestamps());
      }

      @Override
      @NonNull
      protected String createQuery() {
          // Its single placeholder receives the timestamps bound above.
          return StringDecoder.decode("","");
      }
    };
    this.updateAdapter = new EntityDeleteOrUpdateAdapter<GenerateHistoryModel>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          final GenerateHistoryModel entity) {
        statement.bindLong(1, entity.getTimestamps());
        if (entity.getImagePath() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getImagePath());
        }
        if (entity.getBusinessType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getBusinessType());
        }
        if (entity.getStyleId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getStyleId());
        }
        if (entity.getGender() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getGender());
        }
        if (entity.getSkinTone() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getSkinTone());
        }
        // Position 7 repeats timestamps after the six new values, so the statement's last
        // placeholder receives the same value as its first.
        statement.bindLong(7, entity.getTimestamps());
      }

      @Override
      @NonNull
      protected String createQuery() {
          // The text must hold seven placeholders to line up with the bind calls above.
          return StringDecoder.decode("","");
      }
    };
  }

  @Override
  public void clearHistory() {
    final String _sql = StringDecoder.decode("","");
    // The arguments false, true ask for a writable connection inside a transaction;
    // performBlocking waits for the lambda and returns its value, here null.
    DBUtil.performBlocking(this.database, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // step() runs the statement, and its boolean result is ignored.
        _stmt.step();
        return null;
      } finally {
        // The finally block closes the statement even when step() throws, so the prepared
        // statement is never left open.
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteByPrimaryKey(final long primaryKey) {
    final String _sql = StringDecoder.decode("","");
    DBUtil.performBlocking(this.database, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Binds the caller's key to the statement's only placeholder before running it once.
        _stmt.bindLong(1, primaryKey);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteAll(final List<GenerateHistoryModel> models) {
    DBUtil.performBlocking(this.database, false, true, (_connection) -> {
      // All models go through one transaction, so if any delete throws, the whole batch is rolled
      // back.
      deleteAdapter.handleMultiple(_connection, models);
      return null;
    });
  }

  @Override
  public void deleteArray(final GenerateHistoryModel... models) {
    DBUtil.performBlocking(this.database, false, true, (_connection) -> {
      // Varargs form of deleteAll, sharing its adapter and its transaction handling.
      deleteAdapter.handleMultiple(_connection, models);
      return null;
    });
  }

  @Override
  public List<GenerateHistoryModel> getAllHistory() {
    final String _sql = StringDecoder.decode("","");
    // Opens a read-only connection with no transaction (true, false). Returns a new list, which is
    // empty rather than null when there are no rows.
    return DBUtil.performBlocking(this.database, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // The indexes are looked up once before the loop. getColumnIndexOrThrow throws if the
        // result lacks a named column, so a schema change fails here instead of reading the wrong
        // column.
        final int _columnIndexOfTimestampsColumn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("",""));
        final int _columnIndexOfImagePathColumn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("",""));
        final int _columnIndexOfBusinessTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("",""));
        final int _columnIndexOfStyleIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("",""));
        final int _columnIndexOfGenderColumn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("",""));
        final int _columnIndexOfSkinToneColumn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("",""));
        final List<GenerateHistoryModel> _result = new ArrayList<GenerateHistoryModel>();
        // step() moves to the next row and returns false after the last one, which ends the loop.
        while (_stmt.step()) {
          final GenerateHistoryModel _item;
          final long _tmpTimestamps;
          _tmpTimestamps = _stmt.getLong(_columnIndexOfTimestampsColumn);
          final String _tmpImagePath;
          // Each text column is checked with isNull first, so SQL NULL becomes Java null.
          if (_stmt.isNull(_columnIndexOfImagePathColumn)) {
            _tmpImagePath = null;
          } else {
            _tmpImagePath = _stmt.getText(_columnIndexOfImagePathColumn);
          }
          final String _tmpBusinessType;
          if (_stmt.isNull(_columnIndexOfBusinessTypeColumn)) {
            _tmpBusinessType = null;
          } else {
            _tmpBusinessType = _stmt.getText(_columnIndexOfBusinessTypeColumn);
          }
          final String _tmpStyleId;
          if (_stmt.isNull(_columnIndexOfStyleIdColumn)) {
            _tmpStyleId = null;
          } else {
            _tmpStyleId = _stmt.getText(_columnIndexOfStyleIdColumn);
          }
          final String _tmpGender;
          if (_stmt.isNull(_columnIndexOfGenderColumn)) {
            _tmpGender = null;
          } else {
            _tmpGender = _stmt.getText(_columnIndexOfGenderColumn);
          }
          final String _tmpSkinTone;
          if (_stmt.isNull(_columnIndexOfSkinToneColumn)) {
            _tmpSkinTone = null;
          } else {
            _tmpSkinTone = _stmt.getText(_columnIndexOfSkinToneColumn);
          }
          // The arguments go in the same order the binders use.
          _item = new GenerateHistoryModel(_tmpTimestamps,_tmpImagePath,_tmpBusinessType,_tmpStyleId,_tmpGender,_tmpSkinTone);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void insertAll(final List<GenerateHistoryModel> models) {
    DBUtil.performBlocking(this.database, false, true, (_connection) -> {
      // Inserts every model in one write transaction; how conflicts are handled is set by the
      // returned insert statement.
      insertAdapter.insert(_connection, models);
      return null;
    });
  }

  @Override
  public void insertArray(final GenerateHistoryModel... models) {
    DBUtil.performBlocking(this.database, false, true, (_connection) -> {
      insertAdapter.insert(_connection, models);
      return null;
    });
  }

  @Override
  public Flowable<List<GenerateHistoryModel>> observeHistory() {
    final String _sql = StringDecoder.decode("","");
    // false means the query runs outside a transaction; the string array lists the tables whose
    // changes trigger a new run.
    return RxRoom.createFlowable(this.database, false, new String[]{StringDecoder.decode("","")}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfTimestampsColumn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("",""));
        final int _columnIndexOfImagePathColumn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("",""));
        final int _columnIndexOfBusinessTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("",""));
        final int _columnIndexOfStyleIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("",""));
        final int _columnIndexOfGenderColumn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("",""));
        final int _columnIndexOfSkinToneColumn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("",""));
        final List<GenerateHistoryModel> _result = new ArrayList<GenerateHistoryModel>();
        while (_stmt.step()) {
          final GenerateHistoryModel _item;
          final long _tmpTimestamps;
          _tmpTimestamps = _stmt.getLong(_columnIndexOfTimestampsColumn);
          final String _tmpImagePath;
          if (_stmt.isNull(_columnIndexOfImagePathColumn)) {
            _tmpImagePath = null;
          } else {
            _tmpImagePath = _stmt.getText(_columnIndexOfImagePathColumn);
          }
          final String _tmpBusinessType;
          if (_stmt.isNull(_columnIndexOfBusinessTypeColumn)) {
            _tmpBusinessType = null;
          } else {
            _tmpBusinessType = _stmt.getText(_columnIndexOfBusinessTypeColumn);
          }
          final String _tmpStyleId;
          if (_stmt.isNull(_columnIndexOfStyleIdColumn)) {
            _tmpStyleId = null;
          } else {
            _tmpStyleId = _stmt.getText(_columnIndexOfStyleIdColumn);
          }
          final String _tmpGender;
          if (_stmt.isNull(_columnIndexOfGenderColumn)) {
            _tmpGender = null;
          } else {
            _tmpGender = _stmt.getText(_columnIndexOfGenderColumn);
          }
          final String _tmpSkinTone;
          if (_stmt.isNull(_columnIndexOfSkinToneColumn)) {
            _tmpSkinTone = null;
          } else {
            _tmpSkinTone = _stmt.getText(_columnIndexOfSkinToneColumn);
          }
          _item = new GenerateHistoryModel(_tmpTimestamps,_tmpImagePath,_tmpBusinessType,_tmpStyleId,_tmpGender,_tmpSkinTone);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void upsertAll(final List<GenerateHistoryModel> models) {
    DBUtil.performBlocking(this.database, false, true, (_connection) -> {
      // Runs the update adapter's seven-value statement for each model inside one write
      // transaction.
      updateAdapter.handleMultiple(_connection, models);
      return null;
    });
  }

  @Override
  public void upsertArray(final GenerateHistoryModel... models) {
    DBUtil.performBlocking(this.database, false, true, (_connection) -> {
      updateAdapter.handleMultiple(_connection, models);
      return null;
    });
  }

  @NonNull
  public static List<Class<?>> getDependencies() {
    // Returns an immutable empty list, so the class declares no dependencies.
    return Collections.emptyList();
  }
}
