/*
 * Implements CreditHistoryDao over a Room database by binding CreditHistory fields by position
 * into prepared statements. The constructor builds one insert, one delete and one update adapter.
 * Every write method runs one of these adapters inside a writable transaction through
 * DBUtil.performBlocking, so a batch is written whole or rolled back. Reads go through a
 * LimitOffsetPagingSource whose convertRows turns each row of a page back into a CreditHistory.
 * All statement text and column names come from StringDecoder.decode, so the bind positions used
 * here must stay in step with those statements.
 */
package com.ai.photoart.fx.db;

import androidx.annotation.NonNull;
import androidx.paging.PagingSource;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomRawQuery;
import androidx.room.paging.LimitOffsetPagingSource;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.ai.photoart.fx.db.entity.CreditHistory;
import com.ai.photoart.fx.StringDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.Continuation;

public final class CreditHistoryDaoImpl implements CreditHistoryDao {
  /**
   * Used by every write method and by the paging source, which also watches this database to know
   * when its data is stale.
   */
  private final RoomDatabase database;

  private final EntityInsertAdapter<CreditHistory> insertAdapter;

  private final EntityDeleteOrUpdateAdapter<CreditHistory> deleteAdapter;

  private final EntityDeleteOrUpdateAdapter<CreditHistory> updateAdapter;

  public CreditHistoryDaoImpl(@NonNull final RoomDatabase __db) {
    this.database = __db;
    // Binds one entity as id, credit, type, payment id, task id and created-at at positions 1 to
    // 6. A null string is bound as SQL NULL rather than skipped, so every position is set on each
    // row.
    this.insertAdapter = new EntityInsertAdapter<CreditHistory>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final CreditHistory entity) {
        statement.bindLong(1, entity.getId());
        // The float credit is widened to double for binding, e.g. 2.5f is stored as 2.5.
        statement.bindDouble(2, entity.getCredit());
        if (entity.getType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getType());
        }
        if (entity.getPaymentId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getPaymentId());
        }
        if (entity.getTaskId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getTaskId());
        }
        statement.bindLong(6, entity.getCreatedAt());
      }

      @Override
      @NonNull
      protected String createQuery() {
        return StringDecoder.decode("",
            "");
      }
    };
    // Binds only the id, so a delete matches rows by id alone and the other fields of the passed
    // entity play no part.
    this.deleteAdapter = new EntityDeleteOrUpdateAdapter<CreditHistory>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final CreditHistory entity) {
        statement.bindLong(1, entity.getId());
      }

      @Override
      @NonNull
      protected String createQuery() {
        return StringDecoder.decode("",
            "");
      }
    };
    // Binds the same six values as the insert adapter, then repeats the id at position 7 to pick
    // the row to change; both id positions read the same field.
    this.updateAdapter = new EntityDeleteOrUpdateAdapter<CreditHistory>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final CreditHistory entity) {
        statement.bindLong(1, entity.getId());
        statement.bindDouble(2, entity.getCredit());
        if (entity.getType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getType());
        }
        if (entity.getPaymentId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getPaymentId());
        }
        if (entity.getTaskId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getTaskId());
        }
        statement.bindLong(6, entity.getCreatedAt());
        statement.bindLong(7, entity.getId());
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
  public void insertHistories(final List<CreditHistory> items) {
    final CreditHistoryDaoImpl _this = this;
    // The arguments false and true mean a writable connection inside a transaction, so if one item
    // fails, the earlier inserts from the same list are rolled back too.
    DBUtil.performBlocking(database, false, true, (_connection) -> {
      _this.insertAdapter.insert(_connection, items);
      return null;
    });
  }

  @Override
  public void deleteHistories(final List<CreditHistory> items) {
    final CreditHistoryDaoImpl _this = this;
    DBUtil.performBlocking(database, false, true, (_connection) -> {
      // handleMultiple runs the delete once per item, so an empty list executes nothing.
      _this.deleteAdapter.handleMultiple(_connection, items);
      return null;
    });
  }

  @Override
  public void updateHistories(final List<CreditHistory> items) {
    final CreditHistoryDaoImpl _this = this;
    DBUtil.performBlocking(database, false, true, (_connection) -> {
      _this.updateAdapter.handleMultiple(_connection, items);
      return null;
    });
  }

  @Override
  public void clearHistories() {
    // This statement binds no arguments; it is stepped once and closed in finally even if the step
    // throws.
    final String _sql = StringDecoder.decode("",
        "");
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
  public PagingSource<Integer, CreditHistory> pagingHistories() {
    // _sql is the query without paging; LimitOffsetPagingSource adds its own limit and offset for
    // each page load. The second decoded string names the tables whose changes invalidate the
    // source.
    final String _sql = StringDecoder.decode("", "");
    final RoomRawQuery _rawStartQuery = new RoomRawQuery(_sql);
    return new LimitOffsetPagingSource<CreditHistory>(_rawStartQuery, database,
        StringDecoder.decode("", "")) {
      @Override
      protected Object convertRows(final RoomRawQuery limitOffsetQuery, final int itemCount,
          final Continuation<? super List<? extends CreditHistory>> $completion) {
        // Page rows are read on a read-only connection without a transaction (true, false), and
        // the call suspends instead of blocking the caller.
        return DBUtil.performSuspending(CreditHistoryDaoImpl.this.database, true, false, (_connection) -> {
          final SQLiteStatement _stmt = _connection.prepare(limitOffsetQuery.getSql());
          // Binds the limit and offset that the paging source placed into this page's query before
          // any row is stepped.
          limitOffsetQuery.getBindingFunction().invoke(_stmt);
          try {
            // Column indexes are looked up by name once per page, so a missing column throws
            // before any row is read.
            final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("",
                ""));
            final int _cursorIndexOfCredit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("",
                ""));
            final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("",
                ""));
            final int _cursorIndexOfPaymentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("",
                ""));
            final int _cursorIndexOfTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("",
                ""));
            final int _cursorIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("",
                ""));
            final List<CreditHistory> _result = new ArrayList<CreditHistory>();
            while (_stmt.step()) {
              final long _tmpId;
              _tmpId = _stmt.getLong(_cursorIndexOfId);
              final float _tmpCredit;
              // The value is read as double and narrowed to float, so digits beyond float
              // precision are lost, e.g. 0.1 comes back as the nearest float.
              _tmpCredit = (float) (_stmt.getDouble(_cursorIndexOfCredit));
              final String _tmpType;
              // Each nullable text column is checked for NULL first, so an absent value becomes
              // null in the entity instead of being read as text.
              if (_stmt.isNull(_cursorIndexOfType)) {
                _tmpType = null;
              } else {
                _tmpType = _stmt.getText(_cursorIndexOfType);
              }
              final String _tmpPaymentId;
              if (_stmt.isNull(_cursorIndexOfPaymentId)) {
                _tmpPaymentId = null;
              } else {
                _tmpPaymentId = _stmt.getText(_cursorIndexOfPaymentId);
              }
              final String _tmpTaskId;
              if (_stmt.isNull(_cursorIndexOfTaskId)) {
                _tmpTaskId = null;
              } else {
                _tmpTaskId = _stmt.getText(_cursorIndexOfTaskId);
              }
              final long _tmpCreatedAt;
              _tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt);
              _result.add(new CreditHistory(_tmpId,_tmpCredit,_tmpType,_tmpPaymentId,_tmpTaskId,_tmpCreatedAt));
            }
            return _result;
          } finally {
            _stmt.close();
          }
        }, $completion);
      }
    };
  }

  @Override
  public void updateItems(final CreditHistory... entities) {
    final CreditHistoryDaoImpl _this = this;
    DBUtil.performBlocking(database, false, true, (_connection) -> {
      // The varargs overloads share the adapters of the list overloads and behave the same way.
      _this.updateAdapter.handleMultiple(_connection, entities);
      return null;
    });
  }

  @Override
  public void insertItems(final CreditHistory... entities) {
    final CreditHistoryDaoImpl _this = this;
    DBUtil.performBlocking(database, false, true, (_connection) -> {
      _this.insertAdapter.insert(_connection, entities);
      return null;
    });
  }

  @Override
  public void deleteItems(final CreditHistory... entities) {
    final CreditHistoryDaoImpl _this = this;
    DBUtil.performBlocking(database, false, true, (_connection) -> {
      _this.deleteAdapter.handleMultiple(_connection, entities);
      return null;
    });
  }

  /**
   * Returns an empty list because none of this DAO's columns needs a type converter.
   */
  @NonNull
  public static List<Class<?>> requiredConverters() {
    return Collections.emptyList();
  }
}
