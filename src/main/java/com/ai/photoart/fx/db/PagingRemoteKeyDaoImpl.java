/*
 * Implements PagingRemoteKeyDao over Room by binding each key's table name, item id and next
 * cursor by position into prepared statements. The constructor builds one insert, one delete and
 * one update adapter. Both the list and the varargs write methods run these adapters inside a
 * writable transaction through DBUtil.performBlocking. findKey and deleteByTableName prepare their
 * own statements, and findKey wraps its read in an RxJava Single. Statement text and column names
 * come from StringDecoder.decode, so the bind positions must match those statements.
 */
package com.ai.photoart.fx.db;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RxRoom;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.ai.photoart.fx.StringDecoder;

import app.db.entity.PagingRemoteKeyEntity;

import io.reactivex.Single;

import java.util.Collections;
import java.util.List;

public final class PagingRemoteKeyDaoImpl implements PagingRemoteKeyDao {
  private final RoomDatabase database;

  private final EntityInsertAdapter<PagingRemoteKeyEntity> insertAdapter;

  private final EntityDeleteOrUpdateAdapter<PagingRemoteKeyEntity> deleteAdapter;

  private final EntityDeleteOrUpdateAdapter<PagingRemoteKeyEntity> updateAdapter;

  public PagingRemoteKeyDaoImpl(@NonNull final RoomDatabase __db) {
    this.database = __db;
    // Binds table name, item id and next cursor at positions 1 to 3, with NULL for any null field,
    // so every position is set.
    this.insertAdapter = new EntityInsertAdapter<PagingRemoteKeyEntity>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final PagingRemoteKeyEntity entity) {
        if (entity.getTableNameValue() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getTableNameValue());
        }
        if (entity.getItemIdValue() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getItemIdValue());
        }
        if (entity.getNextCursor() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getNextCursor());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        return StringDecoder.decode("",
            "");
      }
    };
    // Binds only table name and item id, so a row is matched by that pair and the next cursor of
    // the passed entity plays no part.
    this.deleteAdapter = new EntityDeleteOrUpdateAdapter<PagingRemoteKeyEntity>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final PagingRemoteKeyEntity entity) {
        if (entity.getTableNameValue() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getTableNameValue());
        }
        if (entity.getItemIdValue() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getItemIdValue());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        return StringDecoder.decode("",
            "");
      }
    };
    // Positions 1 to 3 carry the new values. Positions 4 and 5 repeat table name and item id, read
    // from the same fields as 1 and 2, to pick the row to change.
    this.updateAdapter = new EntityDeleteOrUpdateAdapter<PagingRemoteKeyEntity>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final PagingRemoteKeyEntity entity) {
        if (entity.getTableNameValue() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getTableNameValue());
        }
        if (entity.getItemIdValue() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getItemIdValue());
        }
        if (entity.getNextCursor() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getNextCursor());
        }
        if (entity.getTableNameValue() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getTableNameValue());
        }
        if (entity.getItemIdValue() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getItemIdValue());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        return StringDecoder.decode("",
            "");
      }
    };
  }

  @Override
  public void insertKeys(final List<PagingRemoteKeyEntity> items) {
    final PagingRemoteKeyDaoImpl _this = this;
    // Runs in a writable transaction, so if one key fails to insert, the whole list is rolled
    // back.
    DBUtil.performBlocking(database, false, true, (_connection) -> {
      _this.insertAdapter.insert(_connection, items);
      return null;
    });
  }

  @Override
  public void deleteKeys(final List<PagingRemoteKeyEntity> items) {
    final PagingRemoteKeyDaoImpl _this = this;
    DBUtil.performBlocking(database, false, true, (_connection) -> {
      _this.deleteAdapter.handleMultiple(_connection, items);
      return null;
    });
  }

  @Override
  public void updateKeys(final List<PagingRemoteKeyEntity> items) {
    final PagingRemoteKeyDaoImpl _this = this;
    DBUtil.performBlocking(database, false, true, (_connection) -> {
      _this.updateAdapter.handleMultiple(_connection, items);
      return null;
    });
  }

  @Override
  public void clearAll() {
    final String _sql = StringDecoder.decode("",
        "");
    // No arguments are bound; the statement is stepped once and always closed in finally.
    DBUtil.performBlocking(database, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int deleteByTableName(final String tableName) {
    final String _sql = StringDecoder.decode("", "");
    return DBUtil.performBlocking(database, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null table name is bound as SQL NULL instead of as text.
        if (tableName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, tableName);
        }
        _stmt.step();
        // Reads the change count of the step just run on this same connection and transaction,
        // e.g. 3 when three keys for that table were removed.
        return SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteKeys(final PagingRemoteKeyEntity... entities) {
    final PagingRemoteKeyDaoImpl _this = this;
    DBUtil.performBlocking(database, false, true, (_connection) -> {
      _this.deleteAdapter.handleMultiple(_connection, entities);
      return null;
    });
  }

  @Override
  public Single<PagingRemoteKeyEntity> findKey(final String tableName, final String itemId) {
    final String _sql = StringDecoder.decode("",
        "");
    // The arguments true and false mean a read-only connection without a transaction.
    return RxRoom.createSingle(database, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (tableName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, tableName);
        }
        // Arguments are bound by position, with the table name at 1 and the item id at 2.
        _argIndex = 2;
        if (itemId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, itemId);
        }
        // Column indexes are found by name before stepping, so a missing column throws before any
        // row is read.
        final int _cursorIndexOfTableName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("",
            ""));
        final int _cursorIndexOfItemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("",
            ""));
        final int _cursorIndexOfNextCursor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("",
            ""));
        final PagingRemoteKeyEntity _result;
        // Only the first matching row is read, and any further rows are ignored.
        if (_stmt.step()) {
          final String _tmpTableName;
          if (_stmt.isNull(_cursorIndexOfTableName)) {
            _tmpTableName = null;
          } else {
            _tmpTableName = _stmt.getText(_cursorIndexOfTableName);
          }
          final String _tmpItemId;
          if (_stmt.isNull(_cursorIndexOfItemId)) {
            _tmpItemId = null;
          } else {
            _tmpItemId = _stmt.getText(_cursorIndexOfItemId);
          }
          final String _tmpNextCursor;
          if (_stmt.isNull(_cursorIndexOfNextCursor)) {
            _tmpNextCursor = null;
          } else {
            _tmpNextCursor = _stmt.getText(_cursorIndexOfNextCursor);
          }
          _result = new PagingRemoteKeyEntity(_tmpTableName,_tmpItemId,_tmpNextCursor);
        } else {
          // When no row matches, the result stays null, and RxRoom decides how the Single reports
          // that empty result.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void updateKeys(final PagingRemoteKeyEntity... entities) {
    final PagingRemoteKeyDaoImpl _this = this;
    DBUtil.performBlocking(database, false, true, (_connection) -> {
      _this.updateAdapter.handleMultiple(_connection, entities);
      return null;
    });
  }

  @Override
  public void insertKeys(final PagingRemoteKeyEntity... entities) {
    final PagingRemoteKeyDaoImpl _this = this;
    DBUtil.performBlocking(database, false, true, (_connection) -> {
      _this.insertAdapter.insert(_connection, entities);
      return null;
    });
  }

  /**
   * Returns an empty list because this DAO needs no type converters.
   */
  @NonNull
  public static List<Class<?>> requiredConverters() {
    return Collections.emptyList();
  }
}
