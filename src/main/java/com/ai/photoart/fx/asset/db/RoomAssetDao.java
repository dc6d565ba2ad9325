/*
 * Stores and reads AssetEntity rows through Room by turning each AssetDao call into prepared
 * SQLite statements. Each public method hands a private static helper to DBUtil.performBlocking:
 * reads get a read-only connection with no transaction, and writes get a writable connection
 * inside a transaction. Each helper prepares its statement, binds positional arguments, steps, and
 * closes it in a finally block. Four readers copy the same 17 columns into the AssetEntity
 * constructor in one fixed order, and writes report their effect through getTotalChangedRows.
 * observeById re-queries through an RxJava Flowable, and getPagingByType loads pages through a
 * Room paging source.
 */
package com.ai.photoart.fx.asset.db;

import androidx.annotation.NonNull;
import androidx.paging.PagingSource;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.EntityUpsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomRawQuery;
import androidx.room.RxRoom;
import androidx.room.paging.LimitOffsetPagingSource;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.ai.photoart.fx.StringDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import io.reactivex.Flowable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/**
 * Unchecked warnings are suppressed because the helpers return raw Optional and List types into
 * generic lambdas, and convertRows invokes a raw Function1 binder.
 */
@SuppressWarnings("unchecked")
public final class RoomAssetDao implements AssetDao {
  /**
   * Every public method passes this database to DBUtil, RxRoom or the paging source, so all work
   * shares its connections, transactions and invalidation tracking.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by upsert and upsertAll. It pairs an insert adapter
   * with an update adapter that binds the same entity.
   */
  private final EntityUpsertAdapter<AssetEntity> __upsertAdapterOfAssetEntity;

  /**
   * The constructor only stores the database and assembles adapter objects. Nothing touches the
   * database until one of the methods runs.
   */
  public RoomAssetDao(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Room's EntityUpsertAdapter first runs the insert adapter's statement for an entity. If that
    // fails on a unique-constraint conflict, it runs the update adapter's statement for the same
    // entity instead.
    this.__upsertAdapterOfAssetEntity = new EntityUpsertAdapter<AssetEntity>(new EntityInsertAdapter<AssetEntity>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final AssetEntity entity) {
        // Slots 1 to 17 follow the same field order that the readers pass to the AssetEntity
        // constructor, from assetId first to localCreatedAt last. The insert statement's
        // placeholders must keep this order, or values land in the wrong columns without any error
        // when their types happen to be compatible.
        statement.bindLong(1, entity.readAssetId());
        // Each nullable text field is checked first, so a null becomes SQL NULL instead of being
        // handed to bindText.
        if (entity.readVolcAssetId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.readVolcAssetId());
        }
        if (entity.readAssetType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.readAssetType());
        }
        if (entity.readStatus() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.readStatus());
        }
        if (entity.readRemoteUrl() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.readRemoteUrl());
        }
        if (entity.readThumbnailUrl() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.readThumbnailUrl());
        }
        if (entity.readName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.readName());
        }
        if (entity.readMimeType() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.readMimeType());
        }
        // Duration, size, width and height are bound with bindLong and no null check, so they are
        // never stored as NULL from here. The int fields are widened to long.
        statement.bindLong(9, entity.readDurationMs());
        statement.bindLong(10, entity.readFileSizeBytes());
        statement.bindLong(11, entity.readWidth());
        statement.bindLong(12, entity.readHeight());
        if (entity.readRejectReasonCode() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.readRejectReasonCode());
        }
        // reviewWaitInterval is an int widened to long for binding, and it is never bound as NULL.
        statement.bindLong(14, entity.readReviewWaitInterval());
        if (entity.readCreatedAt() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.readCreatedAt());
        }
        // reviewedAt is the only numeric field with a null check. A null becomes SQL NULL, and
        // anything else is unboxed into bindLong. The readers mirror this with isNull, so a
        // missing review time comes back as null and not as 0.
        if (entity.readReviewedAt() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.readReviewedAt());
        }
        // localCreatedAt fills the last of the 17 slots with no null check.
        statement.bindLong(17, entity.readLocalCreatedAt());
      }

      @Override
      @NonNull
      protected String createQuery() {
        // The statement this returns must take exactly the 17 positional parameters bound above.
        // Binding an index past the statement's parameter count fails at run time.
        return StringDecoder.decode("", "");
      }
    }, new EntityDeleteOrUpdateAdapter<AssetEntity>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final AssetEntity entity) {
        // The update binding repeats slots 1 to 17 in the insert order, so the two adapters stay
        // interchangeable for the same entity.
        statement.bindLong(1, entity.readAssetId());
        if (entity.readVolcAssetId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.readVolcAssetId());
        }
        if (entity.readAssetType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.readAssetType());
        }
        if (entity.readStatus() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.readStatus());
        }
        if (entity.readRemoteUrl() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.readRemoteUrl());
        }
        if (entity.readThumbnailUrl() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.readThumbnailUrl());
        }
        if (entity.readName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.readName());
        }
        if (entity.readMimeType() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.readMimeType());
        }
        statement.bindLong(9, entity.readDurationMs());
        statement.bindLong(10, entity.readFileSizeBytes());
        statement.bindLong(11, entity.readWidth());
        statement.bindLong(12, entity.readHeight());
        if (entity.readRejectReasonCode() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.readRejectReasonCode());
        }
        statement.bindLong(14, entity.readReviewWaitInterval());
        if (entity.readCreatedAt() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.readCreatedAt());
        }
        if (entity.readReviewedAt() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.readReviewedAt());
        }
        statement.bindLong(17, entity.readLocalCreatedAt());
        // assetId is bound a second time as parameter 18, after the 17 column values. If the
        // update statement's parameter count changes, this index has to move with it.
        statement.bindLong(18, entity.readAssetId());
      }

      @Override
      @NonNull
      protected String createQuery() {
        // Unlike the insert statement, the statement this returns must accept 18 positional
        // parameters.
        return StringDecoder.decode("", "");
      }
    });
  }

  /**
   * Forwards every argument unchanged to insertAssetRow on the connection the caller supplies. It
   * opens no transaction of its own, so the caller owns both the connection and the transaction,
   * as updateFields does. It returns the changed-row count.
   */
  public static Integer insertAsset(String volcAssetId, String assetType, String status,
      String remoteUrl, String thumbnailUrl, String name, String mimeType, long durationMs,
      long fileSizeBytes, int width, int height, String rejectReasonCode, int reviewWaitInterval,
      String createdAt, int assetId, SQLiteConnection __connection) {
    return insertAssetRow( volcAssetId,  assetType,  status,
       remoteUrl,  thumbnailUrl,  name,  mimeType,  durationMs,
       fileSizeBytes,  width,  height,  rejectReasonCode,  reviewWaitInterval, 
       createdAt,  assetId,  __connection);
  }

  /**
   * The returned list comes from Collections.emptyList, which is immutable, so adding to it throws
   * UnsupportedOperationException.
   */
  @NonNull
  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }

  @Override
  public Optional<AssetEntity> getById(final int assetId) {
    final java.lang.String _sql = StringDecoder.decode("", "");
    // The read runs on a read-only connection with no transaction and blocks the calling thread
    // until loadById returns. It yields Optional.empty when no row matches assetId.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      return loadById(assetId,_connection);
    });
  }

  @Override
  public List<AssetEntity> getPendingReview() {
    final java.lang.String _sql = StringDecoder.decode("", "");
    // queryAll binds no parameters, so any row selection lives entirely in its statement. The
    // result is an empty list when nothing matches.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      return queryAll(_connection);
    });
  }

  @Override
  public int updateStatus(final int assetId, final String status, final String rejectReasonCode,
      final Long reviewedAt) {
    final java.lang.String _sql = StringDecoder.decode("", "");
    // Runs on a writable connection inside a transaction. The returned count is 0 when the
    // statement changed no row, for example when no row has this assetId.
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // The argument order differs from this method's signature: assetId moves to the end,
      // matching the helper, which binds it last in slot 4.
      return updateReviewStatusInner(status,rejectReasonCode,reviewedAt,assetId,_connection);
    });
  }

  @Override
  public int updateFields(final int assetId, final String volcAssetId, final String assetType,
      final String status, final String remoteUrl, final String thumbnailUrl, final String name,
      final String mimeType, final long durationMs, final long fileSizeBytes, final int width,
      final int height, final String rejectReasonCode, final int reviewWaitInterval,
      final String createdAt) {
    final java.lang.String _sql = StringDecoder.decode("", "");
    // Runs inside a write transaction. reviewedAt and localCreatedAt are not parameters here, so
    // this path cannot set them.
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // assetId is passed after createdAt to match insertAsset's parameter order, not first as in
      // this method's signature. Reordering either signature without the other would silently swap
      // values of the same type.
      return insertAsset(volcAssetId,assetType,status,remoteUrl,thumbnailUrl,name,mimeType,durationMs,fileSizeBytes,width,height,rejectReasonCode,reviewWaitInterval,createdAt,assetId,_connection);
    });
  }

  @Override
  public int deleteById(final int assetId) {
    final java.lang.String _sql = StringDecoder.decode("", "");
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // The returned count is 0 when no row carries this assetId. The delete runs inside its own
      // write transaction.
      return deleteByIdRow(assetId,_connection);
    });
  }

  @Override
  public int deleteAll() {
    final java.lang.String _sql = StringDecoder.decode("", "");
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // The returned count is the number of rows the statement removed, as reported by the
      // connection right after it steps.
      return deleteAllRows(_connection);
    });
  }

  @Override
  public Flowable<Optional<AssetEntity>> observeById(final int assetId) {
    final java.lang.String _sql = StringDecoder.decode("", "");
    // createFlowable runs fetchById when subscribed and again whenever Room's invalidation tracker
    // sees a write to the single table named in the array. Each emission is an Optional because
    // RxJava 2 Flowables cannot emit null, so a missing row shows up as Optional.empty.
    return RxRoom.createFlowable(__db, false, new java.lang.String[] {StringDecoder.decode("", "")}, (_connection) -> {
      return fetchById(assetId,_connection);
    });
  }

  @Override
  public PagingSource<Integer, AssetEntity> getPagingByType(final String type) {
    final java.lang.String _sql = StringDecoder.decode("", "");
    // The raw query pairs the statement text with a binder function. The paging source replays
    // this binder for every page it loads, so the captured type value is bound again each time.
    final RoomRawQuery _rawQuery = new RoomRawQuery(StringDecoder.decode("", ""), new Function1<SQLiteStatement, Unit>() {
      @Override
      @NonNull
      public Unit invoke(@NonNull final SQLiteStatement _stmt) {
        // The query takes one parameter. A null type is bound as SQL NULL and is not skipped.
        int _argIndex = 1;
        if (type == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, type);
        }
        return Unit.INSTANCE;
      }
    });
    // LimitOffsetPagingSource counts rows, adds the page limit and offset to the query, and hands
    // each page query to convertRows. It also listens for invalidation of the named table, and
    // once invalidated the source must be replaced by a new one.
    return new LimitOffsetPagingSource<AssetEntity>(_rawQuery, __db, StringDecoder.decode("", "")) {
      @Override
      protected Object convertRows(final RoomRawQuery limitOffsetQuery, final int itemCount,
          final Continuation<? super List<? extends AssetEntity>> $completion) {
        // Each page is read on a read-only connection with no transaction. performSuspending
        // resumes $completion with the list, so this returns the suspension marker and not the
        // list itself.
        return DBUtil.performSuspending(RoomAssetDao.this.__db, true, false, (_connection) -> {
          // The SQL and binder come from limitOffsetQuery and not from _rawQuery, because only the
          // paging source's query carries the current page's limit and offset.
          final java.lang.String _sql = limitOffsetQuery.getSql();
          final SQLiteStatement _stmt = _connection.prepare(_sql);
          Function1 _bindingFunction = limitOffsetQuery.getBindingFunction();
          _bindingFunction.invoke(_stmt);
          try {
            // Column positions are looked up by name once per page, before any row is read.
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from
            // the result.
            final int _columnIndexOfAssetId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfVolcAssetId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfAssetType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfRemoteUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfThumbnailUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfMimeType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfDurationMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfFileSizeBytes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfWidth = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfHeight = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfRejectReasonCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfReviewWaitInterval = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfReviewedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfLocalCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final List<AssetEntity> _result = new ArrayList<AssetEntity>();
            // step returns false once the rows run out, so a page past the end yields an empty
            // list without an exception.
            while (_stmt.step()) {
              final AssetEntity _item;
              final int _tmpAssetId;
              // The id is read as a long and narrowed to int. A stored value outside int range
              // wraps: 4294967301, which is 2^32 + 5, becomes 5.
              _tmpAssetId = (int) (_stmt.getLong(_columnIndexOfAssetId));
              final String _tmpVolcAssetId;
              if (_stmt.isNull(_columnIndexOfVolcAssetId)) {
                _tmpVolcAssetId = null;
              } else {
                _tmpVolcAssetId = _stmt.getText(_columnIndexOfVolcAssetId);
              }
              final String _tmpAssetType;
              if (_stmt.isNull(_columnIndexOfAssetType)) {
                _tmpAssetType = null;
              } else {
                _tmpAssetType = _stmt.getText(_columnIndexOfAssetType);
              }
              final String _tmpStatus;
              if (_stmt.isNull(_columnIndexOfStatus)) {
                _tmpStatus = null;
              } else {
                _tmpStatus = _stmt.getText(_columnIndexOfStatus);
              }
              final String _tmpRemoteUrl;
              if (_stmt.isNull(_columnIndexOfRemoteUrl)) {
                _tmpRemoteUrl = null;
              } else {
                _tmpRemoteUrl = _stmt.getText(_columnIndexOfRemoteUrl);
              }
              final String _tmpThumbnailUrl;
              if (_stmt.isNull(_columnIndexOfThumbnailUrl)) {
                _tmpThumbnailUrl = null;
              } else {
                _tmpThumbnailUrl = _stmt.getText(_columnIndexOfThumbnailUrl);
              }
              final String _tmpName;
              if (_stmt.isNull(_columnIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = _stmt.getText(_columnIndexOfName);
              }
              final String _tmpMimeType;
              if (_stmt.isNull(_columnIndexOfMimeType)) {
                _tmpMimeType = null;
              } else {
                _tmpMimeType = _stmt.getText(_columnIndexOfMimeType);
              }
              final long _tmpDurationMs;
              // Numeric columns other than reviewedAt are read without an isNull check. SQLite's
              // integer read returns 0 for NULL, so a NULL stored in one of these columns comes
              // back as 0.
              _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs);
              final long _tmpFileSizeBytes;
              _tmpFileSizeBytes = _stmt.getLong(_columnIndexOfFileSizeBytes);
              final int _tmpWidth;
              // Width, height and reviewWaitInterval go through the same long-to-int narrowing as
              // the id, so out-of-range values wrap.
              _tmpWidth = (int) (_stmt.getLong(_columnIndexOfWidth));
              final int _tmpHeight;
              _tmpHeight = (int) (_stmt.getLong(_columnIndexOfHeight));
              final String _tmpRejectReasonCode;
              if (_stmt.isNull(_columnIndexOfRejectReasonCode)) {
                _tmpRejectReasonCode = null;
              } else {
                _tmpRejectReasonCode = _stmt.getText(_columnIndexOfRejectReasonCode);
              }
              final int _tmpReviewWaitInterval;
              _tmpReviewWaitInterval = (int) (_stmt.getLong(_columnIndexOfReviewWaitInterval));
              final String _tmpCreatedAt;
              if (_stmt.isNull(_columnIndexOfCreatedAt)) {
                _tmpCreatedAt = null;
              } else {
                _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
              }
              // The isNull check keeps an unset review time as null. Reading it directly with
              // getLong would turn it into 0.
              final Long _tmpReviewedAt;
              if (_stmt.isNull(_columnIndexOfReviewedAt)) {
                _tmpReviewedAt = null;
              } else {
                _tmpReviewedAt = _stmt.getLong(_columnIndexOfReviewedAt);
              }
              final long _tmpLocalCreatedAt;
              _tmpLocalCreatedAt = _stmt.getLong(_columnIndexOfLocalCreatedAt);
              // The 17 values must be passed in AssetEntity's constructor order. This order
              // matches the adapters' binding slots, so an entity written by upsert reads back
              // field for field.
              _item = new AssetEntity(_tmpAssetId,_tmpVolcAssetId,_tmpAssetType,_tmpStatus,_tmpRemoteUrl,_tmpThumbnailUrl,_tmpName,_tmpMimeType,_tmpDurationMs,_tmpFileSizeBytes,_tmpWidth,_tmpHeight,_tmpRejectReasonCode,_tmpReviewWaitInterval,_tmpCreatedAt,_tmpReviewedAt,_tmpLocalCreatedAt);
              _result.add(_item);
            }
            return _result;
          } finally {
            // Closing in finally releases the native statement even when a column lookup or a row
            // conversion throws partway through a page.
            _stmt.close();
          }
        },$completion);
      }
    };
  }

  @Override
  public void upsert(final AssetEntity asset) {
    // The write runs in its own transaction. The lambda's null result exists only because
    // performBlocking needs a return value, and it is discarded.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      return upsertInTx(asset,_connection);
    });
  }

  @Override
  public void upsertAll(final List<AssetEntity> assets) {
    // The whole list is upserted in one transaction, so an exception on any entity rolls back the
    // entities already written in the same call.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      return upsertAllInTx(assets,_connection);
    });
  }

  @Override
  public void syncAssets(final List<AssetEntity> items) {
    // Routing the default implementation through performBlocking makes everything it does on this
    // thread part of one write transaction. An exception from it propagates out of this call.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      return replaceAllDefault(items,_connection);
    });
  }

  /**
   * Returns null only to fill the lambda's result type. The adapter works directly on the
   * connection of the surrounding transaction.
   */
  private Object upsertInTx(final AssetEntity asset, SQLiteConnection _connection) {
    __upsertAdapterOfAssetEntity.upsert(_connection, asset);
    return null;
  }

  /**
   * The list is raw. The adapter upserts its elements one by one in iteration order on the same
   * connection, falling back to an update for each conflicting entity.
   */
  private Object upsertAllInTx(final List assets, SQLiteConnection _connection) {
    __upsertAdapterOfAssetEntity.upsert(_connection, assets);
    return null;
  }

  // Runs the interface's default implementation inside the write transaction.
  private Unit replaceAllDefault(List items, SQLiteConnection _connection) {
    // AssetDao.super calls the interface's default body directly. Calling syncAssets(items) here
    // would dispatch back to this override and recurse without end.
    AssetDao.super.syncAssets(items);
    return Unit.INSTANCE;
  }

  /**
   * Serves observeById and performs the same single-row mapping as loadById, so a column change
   * must be applied to both of them and to the two list readers.
   */
  private static Optional fetchById(int assetId, SQLiteConnection _connection) {
    final java.lang.String _sql = StringDecoder.decode("", "");
    // The statement is compiled on the supplied connection and closed in the finally block
    // whatever happens while binding or reading.
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      int _argIndex = 1;
      // assetId is widened to long and fills the query's single parameter slot.
      _stmt.bindLong(_argIndex, assetId);
      // All 17 column positions are resolved before stepping, so a missing column throws even when
      // no row matches.
      final int _columnIndexOfAssetId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfVolcAssetId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfAssetType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfRemoteUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfThumbnailUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfMimeType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfDurationMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfFileSizeBytes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfWidth = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfHeight = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfRejectReasonCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfReviewWaitInterval = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfReviewedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfLocalCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final AssetEntity _result;
      // step is called only once: only the first matching row is read, and any further rows are
      // ignored.
      if (_stmt.step()) {
        final int _tmpAssetId;
        _tmpAssetId = (int) (_stmt.getLong(_columnIndexOfAssetId));
        final String _tmpVolcAssetId;
        if (_stmt.isNull(_columnIndexOfVolcAssetId)) {
          _tmpVolcAssetId = null;
        } else {
          _tmpVolcAssetId = _stmt.getText(_columnIndexOfVolcAssetId);
        }
        final String _tmpAssetType;
        if (_stmt.isNull(_columnIndexOfAssetType)) {
          _tmpAssetType = null;
        } else {
          _tmpAssetType = _stmt.getText(_columnIndexOfAssetType);
        }
        final String _tmpStatus;
        if (_stmt.isNull(_columnIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _stmt.getText(_columnIndexOfStatus);
        }
        final String _tmpRemoteUrl;
        if (_stmt.isNull(_columnIndexOfRemoteUrl)) {
          _tmpRemoteUrl = null;
        } else {
          _tmpRemoteUrl = _stmt.getText(_columnIndexOfRemoteUrl);
        }
        final String _tmpThumbnailUrl;
        if (_stmt.isNull(_columnIndexOfThumbnailUrl)) {
          _tmpThumbnailUrl = null;
        } else {
          _tmpThumbnailUrl = _stmt.getText(_columnIndexOfThumbnailUrl);
        }
        final String _tmpName;
        if (_stmt.isNull(_columnIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _stmt.getText(_columnIndexOfName);
        }
        final String _tmpMimeType;
        if (_stmt.isNull(_columnIndexOfMimeType)) {
          _tmpMimeType = null;
        } else {
          _tmpMimeType = _stmt.getText(_columnIndexOfMimeType);
        }
        final long _tmpDurationMs;
        _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs);
        final long _tmpFileSizeBytes;
        _tmpFileSizeBytes = _stmt.getLong(_columnIndexOfFileSizeBytes);
        final int _tmpWidth;
        _tmpWidth = (int) (_stmt.getLong(_columnIndexOfWidth));
        final int _tmpHeight;
        _tmpHeight = (int) (_stmt.getLong(_columnIndexOfHeight));
        final String _tmpRejectReasonCode;
        if (_stmt.isNull(_columnIndexOfRejectReasonCode)) {
          _tmpRejectReasonCode = null;
        } else {
          _tmpRejectReasonCode = _stmt.getText(_columnIndexOfRejectReasonCode);
        }
        final int _tmpReviewWaitInterval;
        _tmpReviewWaitInterval = (int) (_stmt.getLong(_columnIndexOfReviewWaitInterval));
        final String _tmpCreatedAt;
        if (_stmt.isNull(_columnIndexOfCreatedAt)) {
          _tmpCreatedAt = null;
        } else {
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
        }
        final Long _tmpReviewedAt;
        if (_stmt.isNull(_columnIndexOfReviewedAt)) {
          _tmpReviewedAt = null;
        } else {
          _tmpReviewedAt = _stmt.getLong(_columnIndexOfReviewedAt);
        }
        final long _tmpLocalCreatedAt;
        _tmpLocalCreatedAt = _stmt.getLong(_columnIndexOfLocalCreatedAt);
        _result = new AssetEntity(_tmpAssetId,_tmpVolcAssetId,_tmpAssetType,_tmpStatus,_tmpRemoteUrl,_tmpThumbnailUrl,_tmpName,_tmpMimeType,_tmpDurationMs,_tmpFileSizeBytes,_tmpWidth,_tmpHeight,_tmpRejectReasonCode,_tmpReviewWaitInterval,_tmpCreatedAt,_tmpReviewedAt,_tmpLocalCreatedAt);
      } else {
        // No matching row leaves the result null, which Optional.ofNullable turns into
        // Optional.empty.
        _result = null;
      }
      return Optional.ofNullable(_result);
    } finally {
      _stmt.close();
    }
  }

  /**
   * Binds status, rejectReasonCode and reviewedAt to slots 1 to 3, using SQL NULL for nulls, and
   * assetId to slot 4. It then steps once and returns the changed-row count.
   */
  private static Integer updateReviewStatusInner(String status, String rejectReasonCode,
      Long reviewedAt, int assetId, SQLiteConnection _connection) {
    final java.lang.String _sql = StringDecoder.decode("", "");
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      int _argIndex = 1;
      if (status == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, status);
      }
      // Slot indexes are assigned explicitly before each bind, so reordering these blocks without
      // changing the numbers keeps the same slot mapping.
      _argIndex = 2;
      if (rejectReasonCode == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, rejectReasonCode);
      }
      _argIndex = 3;
      if (reviewedAt == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, reviewedAt);
      }
      _argIndex = 4;
      _stmt.bindLong(_argIndex, assetId);
      // A single step runs the statement to completion because it returns no rows.
      _stmt.step();
      // getTotalChangedRows reads SQLite's changes(), which counts rows modified by the most
      // recent write on this connection. It must therefore be read right after step, before any
      // other write runs on the connection.
      return SQLiteConnectionUtil.getTotalChangedRows(_connection);
    } finally {
      _stmt.close();
    }
  }

  /**
   * Uses 15 slots: the 14 field values, then assetId in slot 15. This slot order differs from the
   * adapters' order, where assetId is slot 1 and volcAssetId slot 2, so the two statements'
   * placeholders follow different orders.
   */
  private static Integer insertAssetRow(String volcAssetId, String assetType, String status,
      String remoteUrl, String thumbnailUrl, String name, String mimeType, long durationMs,
      long fileSizeBytes, int width, int height, String rejectReasonCode, int reviewWaitInterval,
      String createdAt, int assetId, SQLiteConnection _connection) {
    final java.lang.String _sql = StringDecoder.decode("", "");
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      // Every slot number is written out explicitly, so the placeholders in the statement must be
      // numbered to match these assignments and not the order of the method's parameters.
      int _argIndex = 1;
      if (volcAssetId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, volcAssetId);
      }
      _argIndex = 2;
      if (assetType == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, assetType);
      }
      _argIndex = 3;
      if (status == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, status);
      }
      _argIndex = 4;
      if (remoteUrl == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, remoteUrl);
      }
      _argIndex = 5;
      if (thumbnailUrl == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, thumbnailUrl);
      }
      _argIndex = 6;
      if (name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, name);
      }
      _argIndex = 7;
      if (mimeType == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, mimeType);
      }
      // Duration, size, width and height are primitives here, so they are never NULL, and the int
      // values are widened to long.
      _argIndex = 8;
      _stmt.bindLong(_argIndex, durationMs);
      _argIndex = 9;
      _stmt.bindLong(_argIndex, fileSizeBytes);
      _argIndex = 10;
      _stmt.bindLong(_argIndex, width);
      _argIndex = 11;
      _stmt.bindLong(_argIndex, height);
      _argIndex = 12;
      if (rejectReasonCode == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, rejectReasonCode);
      }
      _argIndex = 13;
      _stmt.bindLong(_argIndex, reviewWaitInterval);
      _argIndex = 14;
      if (createdAt == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, createdAt);
      }
      // assetId is bound after all 14 field values, and reviewedAt and localCreatedAt have no slot
      // in this statement.
      _argIndex = 15;
      _stmt.bindLong(_argIndex, assetId);
      _stmt.step();
      // The count comes from changes() for this statement alone, so it is 0 when no row was
      // affected.
      return SQLiteConnectionUtil.getTotalChangedRows(_connection);
    } finally {
      _stmt.close();
    }
  }

  /**
   * Binds the id, steps once, and returns how many rows were removed. The count is 0 when no row
   * matched.
   */
  private static Integer deleteByIdRow(int assetId, SQLiteConnection _connection) {
    final java.lang.String _sql = StringDecoder.decode("", "");
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, assetId);
      _stmt.step();
      return SQLiteConnectionUtil.getTotalChangedRows(_connection);
    } finally {
      _stmt.close();
    }
  }

  /**
   * Takes no parameters. The count it returns is every row the statement removed.
   */
  private static Integer deleteAllRows(SQLiteConnection _connection) {
    final java.lang.String _sql = StringDecoder.decode("", "");
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      // step runs the statement to completion, and changes() is read immediately after so no other
      // write can alter the count.
      _stmt.step();
      return SQLiteConnectionUtil.getTotalChangedRows(_connection);
    } finally {
      _stmt.close();
    }
  }

  /**
   * Serves getById with a body identical to fetchById. It returns Optional.empty when the first
   * step finds no row.
   */
  private static Optional loadById(int assetId, SQLiteConnection _connection) {
    final java.lang.String _sql = StringDecoder.decode("", "");
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      int _argIndex = 1;
      // assetId is the query's only parameter and is bound before the column positions are
      // resolved.
      _stmt.bindLong(_argIndex, assetId);
      final int _columnIndexOfAssetId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfVolcAssetId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfAssetType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfRemoteUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfThumbnailUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfMimeType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfDurationMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfFileSizeBytes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfWidth = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfHeight = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfRejectReasonCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfReviewWaitInterval = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfReviewedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfLocalCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final AssetEntity _result;
      // Only the first row is converted. Additional matches, if any, are never stepped to.
      if (_stmt.step()) {
        final int _tmpAssetId;
        _tmpAssetId = (int) (_stmt.getLong(_columnIndexOfAssetId));
        final String _tmpVolcAssetId;
        if (_stmt.isNull(_columnIndexOfVolcAssetId)) {
          _tmpVolcAssetId = null;
        } else {
          _tmpVolcAssetId = _stmt.getText(_columnIndexOfVolcAssetId);
        }
        final String _tmpAssetType;
        if (_stmt.isNull(_columnIndexOfAssetType)) {
          _tmpAssetType = null;
        } else {
          _tmpAssetType = _stmt.getText(_columnIndexOfAssetType);
        }
        final String _tmpStatus;
        if (_stmt.isNull(_columnIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _stmt.getText(_columnIndexOfStatus);
        }
        final String _tmpRemoteUrl;
        if (_stmt.isNull(_columnIndexOfRemoteUrl)) {
          _tmpRemoteUrl = null;
        } else {
          _tmpRemoteUrl = _stmt.getText(_columnIndexOfRemoteUrl);
        }
        final String _tmpThumbnailUrl;
        if (_stmt.isNull(_columnIndexOfThumbnailUrl)) {
          _tmpThumbnailUrl = null;
        } else {
          _tmpThumbnailUrl = _stmt.getText(_columnIndexOfThumbnailUrl);
        }
        final String _tmpName;
        if (_stmt.isNull(_columnIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _stmt.getText(_columnIndexOfName);
        }
        final String _tmpMimeType;
        if (_stmt.isNull(_columnIndexOfMimeType)) {
          _tmpMimeType = null;
        } else {
          _tmpMimeType = _stmt.getText(_columnIndexOfMimeType);
        }
        final long _tmpDurationMs;
        _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs);
        final long _tmpFileSizeBytes;
        _tmpFileSizeBytes = _stmt.getLong(_columnIndexOfFileSizeBytes);
        final int _tmpWidth;
        _tmpWidth = (int) (_stmt.getLong(_columnIndexOfWidth));
        final int _tmpHeight;
        _tmpHeight = (int) (_stmt.getLong(_columnIndexOfHeight));
        final String _tmpRejectReasonCode;
        if (_stmt.isNull(_columnIndexOfRejectReasonCode)) {
          _tmpRejectReasonCode = null;
        } else {
          _tmpRejectReasonCode = _stmt.getText(_columnIndexOfRejectReasonCode);
        }
        final int _tmpReviewWaitInterval;
        _tmpReviewWaitInterval = (int) (_stmt.getLong(_columnIndexOfReviewWaitInterval));
        final String _tmpCreatedAt;
        if (_stmt.isNull(_columnIndexOfCreatedAt)) {
          _tmpCreatedAt = null;
        } else {
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
        }
        final Long _tmpReviewedAt;
        if (_stmt.isNull(_columnIndexOfReviewedAt)) {
          _tmpReviewedAt = null;
        } else {
          _tmpReviewedAt = _stmt.getLong(_columnIndexOfReviewedAt);
        }
        final long _tmpLocalCreatedAt;
        _tmpLocalCreatedAt = _stmt.getLong(_columnIndexOfLocalCreatedAt);
        _result = new AssetEntity(_tmpAssetId,_tmpVolcAssetId,_tmpAssetType,_tmpStatus,_tmpRemoteUrl,_tmpThumbnailUrl,_tmpName,_tmpMimeType,_tmpDurationMs,_tmpFileSizeBytes,_tmpWidth,_tmpHeight,_tmpRejectReasonCode,_tmpReviewWaitInterval,_tmpCreatedAt,_tmpReviewedAt,_tmpLocalCreatedAt);
      } else {
        _result = null;
      }
      return Optional.ofNullable(_result);
    } finally {
      _stmt.close();
    }
  }

  /**
   * Serves getPendingReview. It binds nothing, collects every row the statement yields, and
   * returns an empty list when there are none.
   */
  private static List queryAll(SQLiteConnection _connection) {
    final java.lang.String _sql = StringDecoder.decode("", "");
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      // The same 17 column names are resolved here as in the other readers, and any missing column
      // throws before the first row is read.
      final int _columnIndexOfAssetId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfVolcAssetId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfAssetType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfRemoteUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfThumbnailUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfMimeType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfDurationMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfFileSizeBytes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfWidth = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfHeight = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfRejectReasonCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfReviewWaitInterval = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfReviewedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final int _columnIndexOfLocalCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
      final List<AssetEntity> _result = new ArrayList<AssetEntity>();
      // Each step produces one new AssetEntity, so the list keeps the order in which the statement
      // returns rows.
      while (_stmt.step()) {
        final AssetEntity _item;
        final int _tmpAssetId;
        _tmpAssetId = (int) (_stmt.getLong(_columnIndexOfAssetId));
        final String _tmpVolcAssetId;
        if (_stmt.isNull(_columnIndexOfVolcAssetId)) {
          _tmpVolcAssetId = null;
        } else {
          _tmpVolcAssetId = _stmt.getText(_columnIndexOfVolcAssetId);
        }
        final String _tmpAssetType;
        if (_stmt.isNull(_columnIndexOfAssetType)) {
          _tmpAssetType = null;
        } else {
          _tmpAssetType = _stmt.getText(_columnIndexOfAssetType);
        }
        final String _tmpStatus;
        if (_stmt.isNull(_columnIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _stmt.getText(_columnIndexOfStatus);
        }
        final String _tmpRemoteUrl;
        if (_stmt.isNull(_columnIndexOfRemoteUrl)) {
          _tmpRemoteUrl = null;
        } else {
          _tmpRemoteUrl = _stmt.getText(_columnIndexOfRemoteUrl);
        }
        final String _tmpThumbnailUrl;
        if (_stmt.isNull(_columnIndexOfThumbnailUrl)) {
          _tmpThumbnailUrl = null;
        } else {
          _tmpThumbnailUrl = _stmt.getText(_columnIndexOfThumbnailUrl);
        }
        final String _tmpName;
        if (_stmt.isNull(_columnIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _stmt.getText(_columnIndexOfName);
        }
        final String _tmpMimeType;
        if (_stmt.isNull(_columnIndexOfMimeType)) {
          _tmpMimeType = null;
        } else {
          _tmpMimeType = _stmt.getText(_columnIndexOfMimeType);
        }
        final long _tmpDurationMs;
        _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs);
        final long _tmpFileSizeBytes;
        _tmpFileSizeBytes = _stmt.getLong(_columnIndexOfFileSizeBytes);
        final int _tmpWidth;
        _tmpWidth = (int) (_stmt.getLong(_columnIndexOfWidth));
        final int _tmpHeight;
        _tmpHeight = (int) (_stmt.getLong(_columnIndexOfHeight));
        final String _tmpRejectReasonCode;
        if (_stmt.isNull(_columnIndexOfRejectReasonCode)) {
          _tmpRejectReasonCode = null;
        } else {
          _tmpRejectReasonCode = _stmt.getText(_columnIndexOfRejectReasonCode);
        }
        final int _tmpReviewWaitInterval;
        _tmpReviewWaitInterval = (int) (_stmt.getLong(_columnIndexOfReviewWaitInterval));
        final String _tmpCreatedAt;
        if (_stmt.isNull(_columnIndexOfCreatedAt)) {
          _tmpCreatedAt = null;
        } else {
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
        }
        final Long _tmpReviewedAt;
        if (_stmt.isNull(_columnIndexOfReviewedAt)) {
          _tmpReviewedAt = null;
        } else {
          _tmpReviewedAt = _stmt.getLong(_columnIndexOfReviewedAt);
        }
        final long _tmpLocalCreatedAt;
        _tmpLocalCreatedAt = _stmt.getLong(_columnIndexOfLocalCreatedAt);
        _item = new AssetEntity(_tmpAssetId,_tmpVolcAssetId,_tmpAssetType,_tmpStatus,_tmpRemoteUrl,_tmpThumbnailUrl,_tmpName,_tmpMimeType,_tmpDurationMs,_tmpFileSizeBytes,_tmpWidth,_tmpHeight,_tmpRejectReasonCode,_tmpReviewWaitInterval,_tmpCreatedAt,_tmpReviewedAt,_tmpLocalCreatedAt);
        _result.add(_item);
      }
      // The list holds fully built entities, so it stays valid after the finally block closes the
      // statement.
      return _result;
    } finally {
      _stmt.close();
    }
  }
}
