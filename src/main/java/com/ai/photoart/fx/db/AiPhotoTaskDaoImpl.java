/*
 * Implements the AiPhotoTaskDao contract on a RoomDatabase, mapping rows to AiPhotoTask objects
 * and writing either whole AiPhotoTask rows or four narrower entity types. Each read prepares a
 * statement on a connection lent by DBUtil.performBlocking, DBUtil.performSuspending or
 * RxRoom.createFlowable, resolves 22 column indices by name, steps the rows and builds one
 * AiPhotoTask per row with the same 22-argument constructor order. Each write runs through
 * DBUtil.performBlocking inside a transaction, either via one of the adapters built once in the
 * constructor or via a statement assembled per call with one placeholder per list element. All SQL
 * text and column names come from StringDecoder.decode, so every bind index here must stay in step
 * with that text. The only shared state is the database reference and seven adapters, all final
 * and set before any method runs.
 */
package com.ai.photoart.fx.db;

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
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.db.entity.AiPhotoTask;

import app.db.entity.TaskDetailEntity;
import app.db.entity.TaskDownloadEntity;
import app.db.entity.TaskEntity;
import entity.TaskInfoEntity;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/**
 * The class keeps no mutable state of its own: the database and the adapters are final, and every
 * query method prepares and closes its own statement, so thread safety rests on how RoomDatabase
 * hands out connections. Unchecked and deprecation warnings are silenced for the raw adapter and
 * paging types used below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AiPhotoTaskDaoImpl implements AiPhotoTaskDao {
  // Database that lends connections to every read and write below; every performBlocking,
  // performSuspending, createFlowable and LimitOffsetPagingSource call is given this same
  // reference.
  private final RoomDatabase __db;

  // Writes full AiPhotoTask rows, binding all 22 columns in the order the insert statement text
  // expects; used only by the two insertTasks overloads.
  private final EntityInsertAdapter<AiPhotoTask> __insertAdapterOfAiPhotoTask;

  // Binds only the task id, so it serves the deleteTasks overloads and affects at most the rows
  // whose key column matches each entity's id.
  private final EntityDeleteOrUpdateAdapter<AiPhotoTask> __deleteAdapterOfAiPhotoTask;

  // Rewrites every column of an existing AiPhotoTask row, then binds the id once more as the key;
  // used by the updateTasks overloads.
  private final EntityDeleteOrUpdateAdapter<AiPhotoTask> __updateAdapterOfAiPhotoTask;

  // Writes the TaskDetailEntity subset of columns, inserting first and updating on conflict, so
  // callers can store a partial record without first reading the row.
  private final EntityUpsertAdapter<TaskDetailEntity> __upsertAdapterOfTaskDetailEntity;

  // Upsert adapter for TaskEntity, which carries only five values: id, status, error message,
  // result URL and a local timestamp.
  private final EntityUpsertAdapter<TaskEntity> __upsertAdapterOfTaskEntity;

  // Upsert adapter for TaskInfoEntity, the widest partial entity at fourteen bound values.
  private final EntityUpsertAdapter<TaskInfoEntity> __upsertAdapterOfTaskInfoEntity;

  // Upsert adapter for TaskDownloadEntity, covering only id, result path and a downloaded-at
  // timestamp.
  private final EntityUpsertAdapter<TaskDownloadEntity> __upsertAdapterOfTaskDownloadEntity;

  // Builds every adapter eagerly so write methods never allocate them per call; each adapter pairs
  // a createQuery text with a bind method, and the bind indices in each pair must match the
  // placeholder order of its own text.
  public AiPhotoTaskDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Anonymous insert adapter whose bind fills placeholders 1 to 22 in entity constructor order;
    // adding a column means editing this bind, the update bind and every row reader below
    // together.
    this.__insertAdapterOfAiPhotoTask = new EntityInsertAdapter<AiPhotoTask>() {
      @Override
      @NonNull
      protected String createQuery() {
        // The statement text is resolved through StringDecoder each time the adapter asks for it;
        // bind below assumes exactly 22 parameters in it.
        return StringDecoder.decode("", "");
      }

      // Called once per entity passed to insert, on the same prepared statement, so every index
      // must be rebound each time, including explicit NULLs, or stale values from the previous
      // entity would leak in.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final AiPhotoTask entity) {
        // Nullable String getters are checked first because bindText takes a non-null value; a
        // null id is bound as SQL NULL rather than skipped, keeping later indices aligned.
        if (entity.getTaskId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getTaskId());
        }
        if (entity.getTaskType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTaskType());
        }
        if (entity.getTaskUrlPath() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getTaskUrlPath());
        }
        // Wait interval and category id are int getters widened to long for bindLong, so any int
        // value survives the write unchanged.
        statement.bindLong(4, entity.getTaskWaitInterval());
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
        // Credits are bound as a double; the readers below cast back to float, so a value that is
        // exact in float round-trips exactly.
        statement.bindDouble(8, entity.getTotalCredits());
        statement.bindLong(9, entity.getCreatedAt());
        statement.bindLong(10, entity.getFinishedAt());
        if (entity.getRequestParams() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getRequestParams());
        }
        if (entity.getTaskStatus() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getTaskStatus());
        }
        if (entity.getTaskErrorMsg() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getTaskErrorMsg());
        }
        if (entity.getResultUrl() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getResultUrl());
        }
        if (entity.getPreviewUri() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getPreviewUri());
        }
        // The image path map is serialized to one string by StringMapConverter before binding; the
        // converter's result is checked for null because a null text is bound as SQL NULL.
        final String _tmp_1 = StringMapConverter.mapToString(entity.getParamsImagePathMap());
        if (_tmp_1 == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, _tmp_1);
        }
        // Local created and asked timestamps are longs bound directly with no null path, since
        // primitive getters cannot be null.
        statement.bindLong(17, entity.getLocalCreatedAt());
        statement.bindLong(18, entity.getLocalAskedAt());
        if (entity.getResultPath() == null) {
          statement.bindNull(19);
        } else {
          statement.bindText(19, entity.getResultPath());
        }
        statement.bindLong(20, entity.getLocalDownloadedAt());
        statement.bindLong(21, entity.getUnreadFlag());
        // Index 22 is the last placeholder; readers read the paging value back as an int through a
        // cast, while the unread value at 21 is kept as a long.
        statement.bindLong(22, entity.getPagingFlag());
      }
    };
    // Delete adapter for AiPhotoTask; handleMultiple runs its single-parameter statement once per
    // entity in the given array or list.
    this.__deleteAdapterOfAiPhotoTask = new EntityDeleteOrUpdateAdapter<AiPhotoTask>() {
      @Override
      @NonNull
      protected String createQuery() {
        return StringDecoder.decode("", "");
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final AiPhotoTask entity) {
        // Only the id is bound, so two entities with the same id delete the same row and the
        // second run affects nothing.
        if (entity.getTaskId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getTaskId());
        }
      }
    };
    // Update adapter: indices 1 to 22 mirror the insert bind exactly, and index 23 carries the
    // key, so a statement with 23 parameters is required.
    this.__updateAdapterOfAiPhotoTask = new EntityDeleteOrUpdateAdapter<AiPhotoTask>() {
      @Override
      @NonNull
      protected String createQuery() {
        return StringDecoder.decode("", "");
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final AiPhotoTask entity) {
        if (entity.getTaskId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getTaskId());
        }
        if (entity.getTaskType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTaskType());
        }
        if (entity.getTaskUrlPath() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getTaskUrlPath());
        }
        statement.bindLong(4, entity.getTaskWaitInterval());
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
        statement.bindDouble(8, entity.getTotalCredits());
        statement.bindLong(9, entity.getCreatedAt());
        statement.bindLong(10, entity.getFinishedAt());
        if (entity.getRequestParams() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getRequestParams());
        }
        if (entity.getTaskStatus() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getTaskStatus());
        }
        if (entity.getTaskErrorMsg() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getTaskErrorMsg());
        }
        if (entity.getResultUrl() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getResultUrl());
        }
        if (entity.getPreviewUri() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getPreviewUri());
        }
        final String _tmp_1 = StringMapConverter.mapToString(entity.getParamsImagePathMap());
        if (_tmp_1 == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, _tmp_1);
        }
        statement.bindLong(17, entity.getLocalCreatedAt());
        statement.bindLong(18, entity.getLocalAskedAt());
        if (entity.getResultPath() == null) {
          statement.bindNull(19);
        } else {
          statement.bindText(19, entity.getResultPath());
        }
        statement.bindLong(20, entity.getLocalDownloadedAt());
        statement.bindLong(21, entity.getUnreadFlag());
        statement.bindLong(22, entity.getPagingFlag());
        // The id is bound a second time at 23 as the row selector; with a null id the selector is
        // NULL as well.
        if (entity.getTaskId() == null) {
          statement.bindNull(23);
        } else {
          statement.bindText(23, entity.getTaskId());
        }
      }
    };
    // Upsert for TaskDetailEntity pairs an insert adapter with an update adapter;
    // EntityUpsertAdapter tries the insert and falls back to the update when the insert hits a
    // unique-key conflict.
    this.__upsertAdapterOfTaskDetailEntity = new EntityUpsertAdapter<TaskDetailEntity>(
        new EntityInsertAdapter<TaskDetailEntity>() {
          @Override
          @NonNull
          protected String createQuery() {
            return StringDecoder.decode("", "");
          }

          // Binds eleven values: id, type, URL path, wait interval, category, business type, style
          // id, status, preview URI, serialized image map and local creation time; columns outside
          // this set are not written by the insert half.
          @Override
          protected void bind(@NonNull final SQLiteStatement statement,
              @NonNull final TaskDetailEntity entity) {
            if (entity.getTaskIdValue() == null) {
              statement.bindNull(1);
            } else {
              statement.bindText(1, entity.getTaskIdValue());
            }
            if (entity.getTaskTypeValue() == null) {
              statement.bindNull(2);
            } else {
              statement.bindText(2, entity.getTaskTypeValue());
            }
            if (entity.getTaskUrlPathValue() == null) {
              statement.bindNull(3);
            } else {
              statement.bindText(3, entity.getTaskUrlPathValue());
            }
            statement.bindLong(4, entity.getTaskWaitIntervalValue());
            statement.bindLong(5, entity.getCategoryIdValue());
            if (entity.getBusinessTypeValue() == null) {
              statement.bindNull(6);
            } else {
              statement.bindText(6, entity.getBusinessTypeValue());
            }
            if (entity.getStyleIdValue() == null) {
              statement.bindNull(7);
            } else {
              statement.bindText(7, entity.getStyleIdValue());
            }
            if (entity.getTaskStatusValue() == null) {
              statement.bindNull(8);
            } else {
              statement.bindText(8, entity.getTaskStatusValue());
            }
            if (entity.getPreviewUriValue() == null) {
              statement.bindNull(9);
            } else {
              statement.bindText(9, entity.getPreviewUriValue());
            }
            // Same map serialization as the AiPhotoTask adapters, so text written here reads back
            // through StringMapConverter.stringToMap in every row reader.
            final String _tmp = StringMapConverter.mapToString(entity.getParamsImagePathMapValue());
            if (_tmp == null) {
              statement.bindNull(10);
            } else {
              statement.bindText(10, _tmp);
            }
            statement.bindLong(11, entity.getLocalCreatedAtValue());
          }
        }, new EntityDeleteOrUpdateAdapter<TaskDetailEntity>() {
          // Update half of the TaskDetailEntity upsert; it runs only when the insert half fails
          // with a key conflict.
          @Override
          @NonNull
          protected String createQuery() {
            return StringDecoder.decode("", "");
          }

          // Rebinds the same eleven values as the insert half at indices 1 to 11, then the id
          // again at 12 as the key.
          @Override
          protected void bind(@NonNull final SQLiteStatement statement,
              @NonNull final TaskDetailEntity entity) {
            if (entity.getTaskIdValue() == null) {
              statement.bindNull(1);
            } else {
              statement.bindText(1, entity.getTaskIdValue());
            }
            if (entity.getTaskTypeValue() == null) {
              statement.bindNull(2);
            } else {
              statement.bindText(2, entity.getTaskTypeValue());
            }
            if (entity.getTaskUrlPathValue() == null) {
              statement.bindNull(3);
            } else {
              statement.bindText(3, entity.getTaskUrlPathValue());
            }
            statement.bindLong(4, entity.getTaskWaitIntervalValue());
            statement.bindLong(5, entity.getCategoryIdValue());
            if (entity.getBusinessTypeValue() == null) {
              statement.bindNull(6);
            } else {
              statement.bindText(6, entity.getBusinessTypeValue());
            }
            if (entity.getStyleIdValue() == null) {
              statement.bindNull(7);
            } else {
              statement.bindText(7, entity.getStyleIdValue());
            }
            if (entity.getTaskStatusValue() == null) {
              statement.bindNull(8);
            } else {
              statement.bindText(8, entity.getTaskStatusValue());
            }
            if (entity.getPreviewUriValue() == null) {
              statement.bindNull(9);
            } else {
              statement.bindText(9, entity.getPreviewUriValue());
            }
            final String _tmp = StringMapConverter.mapToString(entity.getParamsImagePathMapValue());
            if (_tmp == null) {
              statement.bindNull(10);
            } else {
              statement.bindText(10, _tmp);
            }
            statement.bindLong(11, entity.getLocalCreatedAtValue());
            // Index 12 holds the key; if the id is null the selector is NULL.
            if (entity.getTaskIdValue() == null) {
              statement.bindNull(12);
            } else {
              statement.bindText(12, entity.getTaskIdValue());
            }
          }
        });
    // Upsert for TaskEntity: the insert half binds five values, the update half six, the sixth
    // being the id as key.
    this.__upsertAdapterOfTaskEntity = new EntityUpsertAdapter<TaskEntity>(new EntityInsertAdapter<TaskEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return StringDecoder.decode("", "");
      }

      // Binds id, status, error message, result URL and the local asked-at time at indices 1 to 5.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final TaskEntity entity) {
        if (entity.getTaskIdValue() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getTaskIdValue());
        }
        if (entity.getTaskStatusValue() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTaskStatusValue());
        }
        if (entity.getTaskErrorMsgValue() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getTaskErrorMsgValue());
        }
        if (entity.getResultUrlValue() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getResultUrlValue());
        }
        // The asked-at time is a primitive long and always bound, so an upsert from this entity
        // always writes that field.
        statement.bindLong(5, entity.getLocalAskedAtValue());
      }
    }, new EntityDeleteOrUpdateAdapter<TaskEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return StringDecoder.decode("", "");
      }

      // Update half for TaskEntity; same five values at 1 to 5, id again at 6.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final TaskEntity entity) {
        if (entity.getTaskIdValue() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getTaskIdValue());
        }
        if (entity.getTaskStatusValue() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTaskStatusValue());
        }
        if (entity.getTaskErrorMsgValue() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getTaskErrorMsgValue());
        }
        if (entity.getResultUrlValue() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getResultUrlValue());
        }
        statement.bindLong(5, entity.getLocalAskedAtValue());
        // Key binding for the TaskEntity update; must remain the last index.
        if (entity.getTaskIdValue() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getTaskIdValue());
        }
      }
    });
    // Upsert for TaskInfoEntity: fourteen values on insert and fifteen on update, the fifteenth
    // being the id.
    this.__upsertAdapterOfTaskInfoEntity = new EntityUpsertAdapter<TaskInfoEntity>(new EntityInsertAdapter<TaskInfoEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return StringDecoder.decode("", "");
      }

      // This entity mixes getter styles: some values come from plain getters such as getTaskType
      // and others from Value-suffixed getters such as getCategoryIdValue; the bind order, not the
      // getter names, fixes which placeholder each lands in.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final TaskInfoEntity entity) {
        if (entity.getTaskId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getTaskId());
        }
        if (entity.getTaskType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTaskType());
        }
        if (entity.getTaskUrlPath() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getTaskUrlPath());
        }
        statement.bindLong(4, entity.getTaskWaitInterval());
        statement.bindLong(5, entity.getCategoryIdValue());
        if (entity.getBusinessType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getBusinessType());
        }
        if (entity.getStyleIdValue() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getStyleIdValue());
        }
        // Credits go through bindDouble, matching the AiPhotoTask adapters at the same index 8.
        statement.bindDouble(8, entity.getTotalCredits());
        statement.bindLong(9, entity.getCreatedAtValue());
        statement.bindLong(10, entity.getFinishedAtValue());
        if (entity.getRequestParams() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getRequestParams());
        }
        if (entity.getTaskStatus() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getTaskStatus());
        }
        if (entity.getTaskErrorMsgValue() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getTaskErrorMsgValue());
        }
        if (entity.getResultUrl() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getResultUrl());
        }
      }
    }, new EntityDeleteOrUpdateAdapter<TaskInfoEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return StringDecoder.decode("", "");
      }

      // Update half for TaskInfoEntity, repeating indices 1 to 14 exactly as the insert half does.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final TaskInfoEntity entity) {
        if (entity.getTaskId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getTaskId());
        }
        if (entity.getTaskType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTaskType());
        }
        if (entity.getTaskUrlPath() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getTaskUrlPath());
        }
        statement.bindLong(4, entity.getTaskWaitInterval());
        statement.bindLong(5, entity.getCategoryIdValue());
        if (entity.getBusinessType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getBusinessType());
        }
        if (entity.getStyleIdValue() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getStyleIdValue());
        }
        statement.bindDouble(8, entity.getTotalCredits());
        statement.bindLong(9, entity.getCreatedAtValue());
        statement.bindLong(10, entity.getFinishedAtValue());
        if (entity.getRequestParams() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getRequestParams());
        }
        if (entity.getTaskStatus() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getTaskStatus());
        }
        if (entity.getTaskErrorMsgValue() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getTaskErrorMsgValue());
        }
        if (entity.getResultUrl() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getResultUrl());
        }
        // Index 15 is the key; keep it last if columns are added above it.
        if (entity.getTaskId() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getTaskId());
        }
      }
    });
    // Upsert for TaskDownloadEntity: three values on insert, four on update with the id appended
    // as the key.
    this.__upsertAdapterOfTaskDownloadEntity = new EntityUpsertAdapter<TaskDownloadEntity>(
        new EntityInsertAdapter<TaskDownloadEntity>() {
          @Override
          @NonNull
          protected String createQuery() {
            return StringDecoder.decode("", "");
          }

          // Binds id, result path and the local downloaded-at time; the timestamp has no null
          // path.
          @Override
          protected void bind(@NonNull final SQLiteStatement statement,
              @NonNull final TaskDownloadEntity entity) {
            if (entity.getTaskIdValue() == null) {
              statement.bindNull(1);
            } else {
              statement.bindText(1, entity.getTaskIdValue());
            }
            if (entity.getResultPathValue() == null) {
              statement.bindNull(2);
            } else {
              statement.bindText(2, entity.getResultPathValue());
            }
            // The downloaded-at time is a primitive long, so an upsert from this entity always
            // writes it, including zero.
            statement.bindLong(3, entity.getLocalDownloadedAtValue());
          }
        }, new EntityDeleteOrUpdateAdapter<TaskDownloadEntity>() {
          @Override
          @NonNull
          protected String createQuery() {
            return StringDecoder.decode("", "");
          }

          // Update half for TaskDownloadEntity; the id at index 4 selects the row.
          @Override
          protected void bind(@NonNull final SQLiteStatement statement,
              @NonNull final TaskDownloadEntity entity) {
            if (entity.getTaskIdValue() == null) {
              statement.bindNull(1);
            } else {
              statement.bindText(1, entity.getTaskIdValue());
            }
            if (entity.getResultPathValue() == null) {
              statement.bindNull(2);
            } else {
              statement.bindText(2, entity.getResultPathValue());
            }
            statement.bindLong(3, entity.getLocalDownloadedAtValue());
            // Key binding at index 4, after the three value bindings.
            if (entity.getTaskIdValue() == null) {
              statement.bindNull(4);
            } else {
              statement.bindText(4, entity.getTaskIdValue());
            }
          }
        });
  }

  // Returns a Flowable that reruns the single-row query each time the table named in the array is
  // invalidated and emits the mapped row. The result is wrapped in Optional because RxJava 2
  // forbids null emissions, so a missing row is emitted as an empty Optional instead of breaking
  // the stream.
  @Override
  public Flowable<Optional<AiPhotoTask>> observeTaskById(final String taskId) {
    final String _sql = StringDecoder.decode("", "");
    // The second argument false means the query runs outside a transaction; the string array lists
    // the table whose writes trigger a fresh emission.
    return RxRoom.createFlowable(__db, false, new String[] {StringDecoder.decode("", "")}, (connection) -> {
      final String _sql_1 = StringDecoder.decode("", "");
      // A fresh statement is prepared on each run, since the lambda executes again for every
      // invalidation.
      final SQLiteStatement _stmt = connection.prepare(_sql_1);
      try {
        int _argIndex = 1;
        // A null taskId is bound as SQL NULL, which keeps the single placeholder filled instead of
        // leaving it unbound.
        if (taskId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, taskId);
        }
        // Each column index is looked up by name and throws if the name is absent from the result,
        // so the select's column order can change without breaking the mapping, but a renamed or
        // dropped column fails at once.
        final int _columnIndexOfTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskUrlPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskWaitInterval = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfBusinessType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTotalCredits = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFinishedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfRequestParams = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskErrorMsg = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfPreviewUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfParamsImagePathMap = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfLocalCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfLocalAskedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfLocalDownloadedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfUnreadFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfPagingFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        // Holds either the first row or an empty Optional; only one step is taken, so any further
        // matching rows are ignored.
        final Optional<AiPhotoTask> _result;
        // step returns false when no row matched, which falls through to the empty Optional.
        if (_stmt.step()) {
          final String _tmpTaskId;
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null;
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId);
          }
          final String _tmpTaskType;
          if (_stmt.isNull(_columnIndexOfTaskType)) {
            _tmpTaskType = null;
          } else {
            _tmpTaskType = _stmt.getText(_columnIndexOfTaskType);
          }
          final String _tmpTaskUrlPath;
          if (_stmt.isNull(_columnIndexOfTaskUrlPath)) {
            _tmpTaskUrlPath = null;
          } else {
            _tmpTaskUrlPath = _stmt.getText(_columnIndexOfTaskUrlPath);
          }
          final int _tmpTaskWaitInterval;
          // Integer columns come back as long and are cast to int; a stored value outside the int
          // range keeps only its low 32 bits.
          _tmpTaskWaitInterval = (int) (_stmt.getLong(_columnIndexOfTaskWaitInterval));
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
          final float _tmpTotalCredits;
          // Credits are read as double and narrowed to float to match the constructor, which can
          // lose precision stored by bindDouble.
          _tmpTotalCredits = (float) (_stmt.getDouble(_columnIndexOfTotalCredits));
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpFinishedAt;
          _tmpFinishedAt = _stmt.getLong(_columnIndexOfFinishedAt);
          final String _tmpRequestParams;
          if (_stmt.isNull(_columnIndexOfRequestParams)) {
            _tmpRequestParams = null;
          } else {
            _tmpRequestParams = _stmt.getText(_columnIndexOfRequestParams);
          }
          final String _tmpTaskStatus;
          if (_stmt.isNull(_columnIndexOfTaskStatus)) {
            _tmpTaskStatus = null;
          } else {
            _tmpTaskStatus = _stmt.getText(_columnIndexOfTaskStatus);
          }
          final String _tmpTaskErrorMsg;
          if (_stmt.isNull(_columnIndexOfTaskErrorMsg)) {
            _tmpTaskErrorMsg = null;
          } else {
            _tmpTaskErrorMsg = _stmt.getText(_columnIndexOfTaskErrorMsg);
          }
          final String _tmpResultUrl;
          if (_stmt.isNull(_columnIndexOfResultUrl)) {
            _tmpResultUrl = null;
          } else {
            _tmpResultUrl = _stmt.getText(_columnIndexOfResultUrl);
          }
          final String _tmpPreviewUri;
          if (_stmt.isNull(_columnIndexOfPreviewUri)) {
            _tmpPreviewUri = null;
          } else {
            _tmpPreviewUri = _stmt.getText(_columnIndexOfPreviewUri);
          }
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfParamsImagePathMap)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfParamsImagePathMap);
          }
          final LinkedHashMap<String, String> _tmpParamsImagePathMap;
          // The serialized image map text, or null when the column is NULL, is passed to
          // stringToMap to rebuild the LinkedHashMap expected by the constructor.
          _tmpParamsImagePathMap = StringMapConverter.stringToMap(_tmp);
          final long _tmpLocalCreatedAt;
          _tmpLocalCreatedAt = _stmt.getLong(_columnIndexOfLocalCreatedAt);
          final long _tmpLocalAskedAt;
          _tmpLocalAskedAt = _stmt.getLong(_columnIndexOfLocalAskedAt);
          final String _tmpResultPath;
          if (_stmt.isNull(_columnIndexOfResultPath)) {
            _tmpResultPath = null;
          } else {
            _tmpResultPath = _stmt.getText(_columnIndexOfResultPath);
          }
          final long _tmpLocalDownloadedAt;
          _tmpLocalDownloadedAt = _stmt.getLong(_columnIndexOfLocalDownloadedAt);
          // Unread is kept as a long here while the paging value just below is narrowed to int,
          // matching the AiPhotoTask constructor's parameter types.
          final long _tmpUnreadFlag;
          _tmpUnreadFlag = _stmt.getLong(_columnIndexOfUnreadFlag);
          final int _tmpPagingFlag;
          _tmpPagingFlag = (int) (_stmt.getLong(_columnIndexOfPagingFlag));
          // Arguments follow the same 22-position order the insert adapter binds, so a column
          // reordering in the entity must be mirrored here and in every other reader.
          final AiPhotoTask _tmpItem = new AiPhotoTask(_tmpTaskId,_tmpTaskType,_tmpTaskUrlPath,_tmpTaskWaitInterval,_tmpCategoryId,_tmpBusinessType,_tmpStyleId,_tmpTotalCredits,_tmpCreatedAt,_tmpFinishedAt,_tmpRequestParams,_tmpTaskStatus,_tmpTaskErrorMsg,_tmpResultUrl,_tmpPreviewUri,_tmpParamsImagePathMap,_tmpLocalCreatedAt,_tmpLocalAskedAt,_tmpResultPath,_tmpLocalDownloadedAt,_tmpUnreadFlag,_tmpPagingFlag);
          _result = Optional.ofNullable(_tmpItem);
        } else {
          // Optional.ofNullable(null) yields an empty Optional, which is what the Flowable emits
          // when no row matched.
          _result = Optional.ofNullable(null);
        }
        return _result;
      } finally {
        // Closing in finally frees the statement even when a column lookup throws or the
        // constructor rejects a value.
        _stmt.close();
      }
    });
  }

  // Blocks the calling thread until the query finishes and returns every row it yields, as a new
  // ArrayList that is empty, never null, when nothing matches; the statement takes no parameters.
  @Override
  public List<AiPhotoTask> findDownloadableTasks() {
    final String _sql = StringDecoder.decode("", "");
    // Arguments true, false mean a read-only connection outside any transaction; the lambda's
    // return value becomes the method's result.
    return DBUtil.performBlocking(__db, true, false, (connection) -> {
      final String _sql_1 = StringDecoder.decode("", "");
      final SQLiteStatement _stmt = connection.prepare(_sql_1);
      try {
        final int _columnIndexOfTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskUrlPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskWaitInterval = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfBusinessType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTotalCredits = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFinishedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfRequestParams = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskErrorMsg = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfPreviewUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfParamsImagePathMap = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfLocalCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfLocalAskedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfLocalDownloadedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfUnreadFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfPagingFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        // Rows are appended in the order the statement yields them, so any ordering comes from the
        // query text.
        final List<AiPhotoTask> _result = new ArrayList<AiPhotoTask>();
        // Each step advances one row; the loop ends when step returns false, and every row goes
        // through the same 22-column mapping.
        while (_stmt.step()) {
          final String _tmpTaskId;
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null;
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId);
          }
          final String _tmpTaskType;
          if (_stmt.isNull(_columnIndexOfTaskType)) {
            _tmpTaskType = null;
          } else {
            _tmpTaskType = _stmt.getText(_columnIndexOfTaskType);
          }
          final String _tmpTaskUrlPath;
          if (_stmt.isNull(_columnIndexOfTaskUrlPath)) {
            _tmpTaskUrlPath = null;
          } else {
            _tmpTaskUrlPath = _stmt.getText(_columnIndexOfTaskUrlPath);
          }
          final int _tmpTaskWaitInterval;
          _tmpTaskWaitInterval = (int) (_stmt.getLong(_columnIndexOfTaskWaitInterval));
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
          final float _tmpTotalCredits;
          _tmpTotalCredits = (float) (_stmt.getDouble(_columnIndexOfTotalCredits));
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpFinishedAt;
          _tmpFinishedAt = _stmt.getLong(_columnIndexOfFinishedAt);
          final String _tmpRequestParams;
          if (_stmt.isNull(_columnIndexOfRequestParams)) {
            _tmpRequestParams = null;
          } else {
            _tmpRequestParams = _stmt.getText(_columnIndexOfRequestParams);
          }
          final String _tmpTaskStatus;
          if (_stmt.isNull(_columnIndexOfTaskStatus)) {
            _tmpTaskStatus = null;
          } else {
            _tmpTaskStatus = _stmt.getText(_columnIndexOfTaskStatus);
          }
          final String _tmpTaskErrorMsg;
          if (_stmt.isNull(_columnIndexOfTaskErrorMsg)) {
            _tmpTaskErrorMsg = null;
          } else {
            _tmpTaskErrorMsg = _stmt.getText(_columnIndexOfTaskErrorMsg);
          }
          final String _tmpResultUrl;
          if (_stmt.isNull(_columnIndexOfResultUrl)) {
            _tmpResultUrl = null;
          } else {
            _tmpResultUrl = _stmt.getText(_columnIndexOfResultUrl);
          }
          final String _tmpPreviewUri;
          if (_stmt.isNull(_columnIndexOfPreviewUri)) {
            _tmpPreviewUri = null;
          } else {
            _tmpPreviewUri = _stmt.getText(_columnIndexOfPreviewUri);
          }
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfParamsImagePathMap)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfParamsImagePathMap);
          }
          final LinkedHashMap<String, String> _tmpParamsImagePathMap;
          _tmpParamsImagePathMap = StringMapConverter.stringToMap(_tmp);
          final long _tmpLocalCreatedAt;
          _tmpLocalCreatedAt = _stmt.getLong(_columnIndexOfLocalCreatedAt);
          final long _tmpLocalAskedAt;
          _tmpLocalAskedAt = _stmt.getLong(_columnIndexOfLocalAskedAt);
          final String _tmpResultPath;
          if (_stmt.isNull(_columnIndexOfResultPath)) {
            _tmpResultPath = null;
          } else {
            _tmpResultPath = _stmt.getText(_columnIndexOfResultPath);
          }
          final long _tmpLocalDownloadedAt;
          _tmpLocalDownloadedAt = _stmt.getLong(_columnIndexOfLocalDownloadedAt);
          final long _tmpUnreadFlag;
          _tmpUnreadFlag = _stmt.getLong(_columnIndexOfUnreadFlag);
          final int _tmpPagingFlag;
          _tmpPagingFlag = (int) (_stmt.getLong(_columnIndexOfPagingFlag));
          final AiPhotoTask _item;
          _item = new AiPhotoTask(_tmpTaskId,_tmpTaskType,_tmpTaskUrlPath,_tmpTaskWaitInterval,_tmpCategoryId,_tmpBusinessType,_tmpStyleId,_tmpTotalCredits,_tmpCreatedAt,_tmpFinishedAt,_tmpRequestParams,_tmpTaskStatus,_tmpTaskErrorMsg,_tmpResultUrl,_tmpPreviewUri,_tmpParamsImagePathMap,_tmpLocalCreatedAt,_tmpLocalAskedAt,_tmpResultPath,_tmpLocalDownloadedAt,_tmpUnreadFlag,_tmpPagingFlag);
          _result.add(_item);
        }
        // Returned list belongs to the caller; no copy of it is kept here.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Same shape as findDownloadableTasks: a blocking, parameterless read that maps every row into a
  // new list; only the decoded statement text differs.
  @Override
  public List<AiPhotoTask> findProcessingTasks() {
    final String _sql = StringDecoder.decode("", "");
    // Read-only and non-transactional, as for every blocking read in this class.
    return DBUtil.performBlocking(__db, true, false, (connection) -> {
      final String _sql_1 = StringDecoder.decode("", "");
      final SQLiteStatement _stmt = connection.prepare(_sql_1);
      try {
        final int _columnIndexOfTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskUrlPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskWaitInterval = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfBusinessType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTotalCredits = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFinishedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfRequestParams = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskErrorMsg = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfPreviewUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfParamsImagePathMap = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfLocalCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfLocalAskedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfLocalDownloadedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfUnreadFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfPagingFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        // An empty list, not null, is returned when the query yields no rows.
        final List<AiPhotoTask> _result = new ArrayList<AiPhotoTask>();
        while (_stmt.step()) {
          final String _tmpTaskId;
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null;
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId);
          }
          final String _tmpTaskType;
          if (_stmt.isNull(_columnIndexOfTaskType)) {
            _tmpTaskType = null;
          } else {
            _tmpTaskType = _stmt.getText(_columnIndexOfTaskType);
          }
          final String _tmpTaskUrlPath;
          if (_stmt.isNull(_columnIndexOfTaskUrlPath)) {
            _tmpTaskUrlPath = null;
          } else {
            _tmpTaskUrlPath = _stmt.getText(_columnIndexOfTaskUrlPath);
          }
          final int _tmpTaskWaitInterval;
          _tmpTaskWaitInterval = (int) (_stmt.getLong(_columnIndexOfTaskWaitInterval));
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
          final float _tmpTotalCredits;
          _tmpTotalCredits = (float) (_stmt.getDouble(_columnIndexOfTotalCredits));
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpFinishedAt;
          _tmpFinishedAt = _stmt.getLong(_columnIndexOfFinishedAt);
          final String _tmpRequestParams;
          if (_stmt.isNull(_columnIndexOfRequestParams)) {
            _tmpRequestParams = null;
          } else {
            _tmpRequestParams = _stmt.getText(_columnIndexOfRequestParams);
          }
          final String _tmpTaskStatus;
          if (_stmt.isNull(_columnIndexOfTaskStatus)) {
            _tmpTaskStatus = null;
          } else {
            _tmpTaskStatus = _stmt.getText(_columnIndexOfTaskStatus);
          }
          final String _tmpTaskErrorMsg;
          if (_stmt.isNull(_columnIndexOfTaskErrorMsg)) {
            _tmpTaskErrorMsg = null;
          } else {
            _tmpTaskErrorMsg = _stmt.getText(_columnIndexOfTaskErrorMsg);
          }
          final String _tmpResultUrl;
          if (_stmt.isNull(_columnIndexOfResultUrl)) {
            _tmpResultUrl = null;
          } else {
            _tmpResultUrl = _stmt.getText(_columnIndexOfResultUrl);
          }
          final String _tmpPreviewUri;
          if (_stmt.isNull(_columnIndexOfPreviewUri)) {
            _tmpPreviewUri = null;
          } else {
            _tmpPreviewUri = _stmt.getText(_columnIndexOfPreviewUri);
          }
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfParamsImagePathMap)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfParamsImagePathMap);
          }
          final LinkedHashMap<String, String> _tmpParamsImagePathMap;
          _tmpParamsImagePathMap = StringMapConverter.stringToMap(_tmp);
          final long _tmpLocalCreatedAt;
          _tmpLocalCreatedAt = _stmt.getLong(_columnIndexOfLocalCreatedAt);
          final long _tmpLocalAskedAt;
          _tmpLocalAskedAt = _stmt.getLong(_columnIndexOfLocalAskedAt);
          final String _tmpResultPath;
          if (_stmt.isNull(_columnIndexOfResultPath)) {
            _tmpResultPath = null;
          } else {
            _tmpResultPath = _stmt.getText(_columnIndexOfResultPath);
          }
          final long _tmpLocalDownloadedAt;
          _tmpLocalDownloadedAt = _stmt.getLong(_columnIndexOfLocalDownloadedAt);
          final long _tmpUnreadFlag;
          _tmpUnreadFlag = _stmt.getLong(_columnIndexOfUnreadFlag);
          final int _tmpPagingFlag;
          _tmpPagingFlag = (int) (_stmt.getLong(_columnIndexOfPagingFlag));
          final AiPhotoTask _item;
          _item = new AiPhotoTask(_tmpTaskId,_tmpTaskType,_tmpTaskUrlPath,_tmpTaskWaitInterval,_tmpCategoryId,_tmpBusinessType,_tmpStyleId,_tmpTotalCredits,_tmpCreatedAt,_tmpFinishedAt,_tmpRequestParams,_tmpTaskStatus,_tmpTaskErrorMsg,_tmpResultUrl,_tmpPreviewUri,_tmpParamsImagePathMap,_tmpLocalCreatedAt,_tmpLocalAskedAt,_tmpResultPath,_tmpLocalDownloadedAt,_tmpUnreadFlag,_tmpPagingFlag);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Blocking single-row lookup keyed by a result path; returns an empty Optional when the query
  // yields no row, and only the first row when it yields several.
  @Override
  public Optional<AiPhotoTask> findTaskByResultPath(final String resultPath) {
    final String _sql = StringDecoder.decode("", "");
    return DBUtil.performBlocking(__db, true, false, (connection) -> {
      final String _sql_1 = StringDecoder.decode("", "");
      final SQLiteStatement _stmt = connection.prepare(_sql_1);
      try {
        int _argIndex = 1;
        // A null path is bound as SQL NULL; whether that can match depends on the statement text.
        if (resultPath == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, resultPath);
        }
        final int _columnIndexOfTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskUrlPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskWaitInterval = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfBusinessType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTotalCredits = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFinishedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfRequestParams = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskErrorMsg = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfPreviewUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfParamsImagePathMap = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfLocalCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfLocalAskedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfLocalDownloadedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfUnreadFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfPagingFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final Optional<AiPhotoTask> _result;
        // Only the first row is mapped; any further rows are left unread and discarded when the
        // statement closes.
        if (_stmt.step()) {
          final String _tmpTaskId;
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null;
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId);
          }
          final String _tmpTaskType;
          if (_stmt.isNull(_columnIndexOfTaskType)) {
            _tmpTaskType = null;
          } else {
            _tmpTaskType = _stmt.getText(_columnIndexOfTaskType);
          }
          final String _tmpTaskUrlPath;
          if (_stmt.isNull(_columnIndexOfTaskUrlPath)) {
            _tmpTaskUrlPath = null;
          } else {
            _tmpTaskUrlPath = _stmt.getText(_columnIndexOfTaskUrlPath);
          }
          final int _tmpTaskWaitInterval;
          _tmpTaskWaitInterval = (int) (_stmt.getLong(_columnIndexOfTaskWaitInterval));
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
          final float _tmpTotalCredits;
          _tmpTotalCredits = (float) (_stmt.getDouble(_columnIndexOfTotalCredits));
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpFinishedAt;
          _tmpFinishedAt = _stmt.getLong(_columnIndexOfFinishedAt);
          final String _tmpRequestParams;
          if (_stmt.isNull(_columnIndexOfRequestParams)) {
            _tmpRequestParams = null;
          } else {
            _tmpRequestParams = _stmt.getText(_columnIndexOfRequestParams);
          }
          final String _tmpTaskStatus;
          if (_stmt.isNull(_columnIndexOfTaskStatus)) {
            _tmpTaskStatus = null;
          } else {
            _tmpTaskStatus = _stmt.getText(_columnIndexOfTaskStatus);
          }
          final String _tmpTaskErrorMsg;
          if (_stmt.isNull(_columnIndexOfTaskErrorMsg)) {
            _tmpTaskErrorMsg = null;
          } else {
            _tmpTaskErrorMsg = _stmt.getText(_columnIndexOfTaskErrorMsg);
          }
          final String _tmpResultUrl;
          if (_stmt.isNull(_columnIndexOfResultUrl)) {
            _tmpResultUrl = null;
          } else {
            _tmpResultUrl = _stmt.getText(_columnIndexOfResultUrl);
          }
          final String _tmpPreviewUri;
          if (_stmt.isNull(_columnIndexOfPreviewUri)) {
            _tmpPreviewUri = null;
          } else {
            _tmpPreviewUri = _stmt.getText(_columnIndexOfPreviewUri);
          }
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfParamsImagePathMap)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfParamsImagePathMap);
          }
          final LinkedHashMap<String, String> _tmpParamsImagePathMap;
          _tmpParamsImagePathMap = StringMapConverter.stringToMap(_tmp);
          final long _tmpLocalCreatedAt;
          _tmpLocalCreatedAt = _stmt.getLong(_columnIndexOfLocalCreatedAt);
          final long _tmpLocalAskedAt;
          _tmpLocalAskedAt = _stmt.getLong(_columnIndexOfLocalAskedAt);
          final String _tmpResultPath;
          if (_stmt.isNull(_columnIndexOfResultPath)) {
            _tmpResultPath = null;
          } else {
            _tmpResultPath = _stmt.getText(_columnIndexOfResultPath);
          }
          final long _tmpLocalDownloadedAt;
          _tmpLocalDownloadedAt = _stmt.getLong(_columnIndexOfLocalDownloadedAt);
          final long _tmpUnreadFlag;
          _tmpUnreadFlag = _stmt.getLong(_columnIndexOfUnreadFlag);
          final int _tmpPagingFlag;
          _tmpPagingFlag = (int) (_stmt.getLong(_columnIndexOfPagingFlag));
          final AiPhotoTask _tmpItem = new AiPhotoTask(_tmpTaskId,_tmpTaskType,_tmpTaskUrlPath,_tmpTaskWaitInterval,_tmpCategoryId,_tmpBusinessType,_tmpStyleId,_tmpTotalCredits,_tmpCreatedAt,_tmpFinishedAt,_tmpRequestParams,_tmpTaskStatus,_tmpTaskErrorMsg,_tmpResultUrl,_tmpPreviewUri,_tmpParamsImagePathMap,_tmpLocalCreatedAt,_tmpLocalAskedAt,_tmpResultPath,_tmpLocalDownloadedAt,_tmpUnreadFlag,_tmpPagingFlag);
          _result = Optional.ofNullable(_tmpItem);
        } else {
          // No row gives Optional.empty through ofNullable(null).
          _result = Optional.ofNullable(null);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Blocking counterpart of observeTaskById: same binding of one text parameter and same mapping,
  // but it runs once on the caller's thread instead of emitting on every table change.
  @Override
  public Optional<AiPhotoTask> findTaskById(final String taskId) {
    final String _sql = StringDecoder.decode("", "");
    return DBUtil.performBlocking(__db, true, false, (connection) -> {
      final String _sql_1 = StringDecoder.decode("", "");
      final SQLiteStatement _stmt = connection.prepare(_sql_1);
      try {
        int _argIndex = 1;
        if (taskId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, taskId);
        }
        final int _columnIndexOfTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskUrlPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskWaitInterval = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfBusinessType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTotalCredits = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFinishedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfRequestParams = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskErrorMsg = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfPreviewUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfParamsImagePathMap = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfLocalCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfLocalAskedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfLocalDownloadedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfUnreadFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfPagingFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final Optional<AiPhotoTask> _result;
        // A single step decides between the mapped row and an empty Optional.
        if (_stmt.step()) {
          final String _tmpTaskId;
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null;
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId);
          }
          final String _tmpTaskType;
          if (_stmt.isNull(_columnIndexOfTaskType)) {
            _tmpTaskType = null;
          } else {
            _tmpTaskType = _stmt.getText(_columnIndexOfTaskType);
          }
          final String _tmpTaskUrlPath;
          if (_stmt.isNull(_columnIndexOfTaskUrlPath)) {
            _tmpTaskUrlPath = null;
          } else {
            _tmpTaskUrlPath = _stmt.getText(_columnIndexOfTaskUrlPath);
          }
          final int _tmpTaskWaitInterval;
          _tmpTaskWaitInterval = (int) (_stmt.getLong(_columnIndexOfTaskWaitInterval));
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
          final float _tmpTotalCredits;
          _tmpTotalCredits = (float) (_stmt.getDouble(_columnIndexOfTotalCredits));
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpFinishedAt;
          _tmpFinishedAt = _stmt.getLong(_columnIndexOfFinishedAt);
          final String _tmpRequestParams;
          if (_stmt.isNull(_columnIndexOfRequestParams)) {
            _tmpRequestParams = null;
          } else {
            _tmpRequestParams = _stmt.getText(_columnIndexOfRequestParams);
          }
          final String _tmpTaskStatus;
          if (_stmt.isNull(_columnIndexOfTaskStatus)) {
            _tmpTaskStatus = null;
          } else {
            _tmpTaskStatus = _stmt.getText(_columnIndexOfTaskStatus);
          }
          final String _tmpTaskErrorMsg;
          if (_stmt.isNull(_columnIndexOfTaskErrorMsg)) {
            _tmpTaskErrorMsg = null;
          } else {
            _tmpTaskErrorMsg = _stmt.getText(_columnIndexOfTaskErrorMsg);
          }
          final String _tmpResultUrl;
          if (_stmt.isNull(_columnIndexOfResultUrl)) {
            _tmpResultUrl = null;
          } else {
            _tmpResultUrl = _stmt.getText(_columnIndexOfResultUrl);
          }
          final String _tmpPreviewUri;
          if (_stmt.isNull(_columnIndexOfPreviewUri)) {
            _tmpPreviewUri = null;
          } else {
            _tmpPreviewUri = _stmt.getText(_columnIndexOfPreviewUri);
          }
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfParamsImagePathMap)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfParamsImagePathMap);
          }
          final LinkedHashMap<String, String> _tmpParamsImagePathMap;
          _tmpParamsImagePathMap = StringMapConverter.stringToMap(_tmp);
          final long _tmpLocalCreatedAt;
          _tmpLocalCreatedAt = _stmt.getLong(_columnIndexOfLocalCreatedAt);
          final long _tmpLocalAskedAt;
          _tmpLocalAskedAt = _stmt.getLong(_columnIndexOfLocalAskedAt);
          final String _tmpResultPath;
          if (_stmt.isNull(_columnIndexOfResultPath)) {
            _tmpResultPath = null;
          } else {
            _tmpResultPath = _stmt.getText(_columnIndexOfResultPath);
          }
          final long _tmpLocalDownloadedAt;
          _tmpLocalDownloadedAt = _stmt.getLong(_columnIndexOfLocalDownloadedAt);
          final long _tmpUnreadFlag;
          _tmpUnreadFlag = _stmt.getLong(_columnIndexOfUnreadFlag);
          final int _tmpPagingFlag;
          _tmpPagingFlag = (int) (_stmt.getLong(_columnIndexOfPagingFlag));
          final AiPhotoTask _tmpItem = new AiPhotoTask(_tmpTaskId,_tmpTaskType,_tmpTaskUrlPath,_tmpTaskWaitInterval,_tmpCategoryId,_tmpBusinessType,_tmpStyleId,_tmpTotalCredits,_tmpCreatedAt,_tmpFinishedAt,_tmpRequestParams,_tmpTaskStatus,_tmpTaskErrorMsg,_tmpResultUrl,_tmpPreviewUri,_tmpParamsImagePathMap,_tmpLocalCreatedAt,_tmpLocalAskedAt,_tmpResultPath,_tmpLocalDownloadedAt,_tmpUnreadFlag,_tmpPagingFlag);
          _result = Optional.ofNullable(_tmpItem);
        } else {
          _result = Optional.ofNullable(null);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Emits a fresh list every time the observed table is invalidated, with the int flag bound as
  // the sole parameter; an empty list is emitted when no row matches.
  @Override
  public Flowable<List<AiPhotoTask>> observeUnreadTasks(final int unreadFlag) {
    final String _sql = StringDecoder.decode("", "");
    // Runs outside a transaction; the one-table array decides which writes trigger a re-query.
    return RxRoom.createFlowable(__db, false, new String[] {StringDecoder.decode("", "")}, (connection) -> {
      final String _sql_1 = StringDecoder.decode("", "");
      final SQLiteStatement _stmt = connection.prepare(_sql_1);
      try {
        int _argIndex = 1;
        // The int argument is widened to long for bindLong, so any int value binds exactly.
        _stmt.bindLong(_argIndex, unreadFlag);
        final int _columnIndexOfTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskUrlPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskWaitInterval = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfBusinessType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTotalCredits = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFinishedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfRequestParams = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskErrorMsg = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfPreviewUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfParamsImagePathMap = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfLocalCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfLocalAskedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfLocalDownloadedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfUnreadFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfPagingFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        // A new list is built on every emission, so subscribers never share a list between
        // emissions.
        final List<AiPhotoTask> _result = new ArrayList<AiPhotoTask>();
        while (_stmt.step()) {
          final String _tmpTaskId;
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null;
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId);
          }
          final String _tmpTaskType;
          if (_stmt.isNull(_columnIndexOfTaskType)) {
            _tmpTaskType = null;
          } else {
            _tmpTaskType = _stmt.getText(_columnIndexOfTaskType);
          }
          final String _tmpTaskUrlPath;
          if (_stmt.isNull(_columnIndexOfTaskUrlPath)) {
            _tmpTaskUrlPath = null;
          } else {
            _tmpTaskUrlPath = _stmt.getText(_columnIndexOfTaskUrlPath);
          }
          final int _tmpTaskWaitInterval;
          _tmpTaskWaitInterval = (int) (_stmt.getLong(_columnIndexOfTaskWaitInterval));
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
          final float _tmpTotalCredits;
          _tmpTotalCredits = (float) (_stmt.getDouble(_columnIndexOfTotalCredits));
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpFinishedAt;
          _tmpFinishedAt = _stmt.getLong(_columnIndexOfFinishedAt);
          final String _tmpRequestParams;
          if (_stmt.isNull(_columnIndexOfRequestParams)) {
            _tmpRequestParams = null;
          } else {
            _tmpRequestParams = _stmt.getText(_columnIndexOfRequestParams);
          }
          final String _tmpTaskStatus;
          if (_stmt.isNull(_columnIndexOfTaskStatus)) {
            _tmpTaskStatus = null;
          } else {
            _tmpTaskStatus = _stmt.getText(_columnIndexOfTaskStatus);
          }
          final String _tmpTaskErrorMsg;
          if (_stmt.isNull(_columnIndexOfTaskErrorMsg)) {
            _tmpTaskErrorMsg = null;
          } else {
            _tmpTaskErrorMsg = _stmt.getText(_columnIndexOfTaskErrorMsg);
          }
          final String _tmpResultUrl;
          if (_stmt.isNull(_columnIndexOfResultUrl)) {
            _tmpResultUrl = null;
          } else {
            _tmpResultUrl = _stmt.getText(_columnIndexOfResultUrl);
          }
          final String _tmpPreviewUri;
          if (_stmt.isNull(_columnIndexOfPreviewUri)) {
            _tmpPreviewUri = null;
          } else {
            _tmpPreviewUri = _stmt.getText(_columnIndexOfPreviewUri);
          }
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfParamsImagePathMap)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfParamsImagePathMap);
          }
          final LinkedHashMap<String, String> _tmpParamsImagePathMap;
          _tmpParamsImagePathMap = StringMapConverter.stringToMap(_tmp);
          final long _tmpLocalCreatedAt;
          _tmpLocalCreatedAt = _stmt.getLong(_columnIndexOfLocalCreatedAt);
          final long _tmpLocalAskedAt;
          _tmpLocalAskedAt = _stmt.getLong(_columnIndexOfLocalAskedAt);
          final String _tmpResultPath;
          if (_stmt.isNull(_columnIndexOfResultPath)) {
            _tmpResultPath = null;
          } else {
            _tmpResultPath = _stmt.getText(_columnIndexOfResultPath);
          }
          final long _tmpLocalDownloadedAt;
          _tmpLocalDownloadedAt = _stmt.getLong(_columnIndexOfLocalDownloadedAt);
          final long _tmpUnreadFlag;
          _tmpUnreadFlag = _stmt.getLong(_columnIndexOfUnreadFlag);
          final int _tmpPagingFlag;
          _tmpPagingFlag = (int) (_stmt.getLong(_columnIndexOfPagingFlag));
          final AiPhotoTask _item;
          _item = new AiPhotoTask(_tmpTaskId,_tmpTaskType,_tmpTaskUrlPath,_tmpTaskWaitInterval,_tmpCategoryId,_tmpBusinessType,_tmpStyleId,_tmpTotalCredits,_tmpCreatedAt,_tmpFinishedAt,_tmpRequestParams,_tmpTaskStatus,_tmpTaskErrorMsg,_tmpResultUrl,_tmpPreviewUri,_tmpParamsImagePathMap,_tmpLocalCreatedAt,_tmpLocalAskedAt,_tmpResultPath,_tmpLocalDownloadedAt,_tmpUnreadFlag,_tmpPagingFlag);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Builds a statement around a variable-length parameter list, then returns at most the first row
  // it yields, mapped to AiPhotoTask.
  @Override
  public Optional<AiPhotoTask> findLatestUnpagedTask(final List<Integer> categoryIdList) {
    // The SQL is assembled per call because the number of placeholders depends on the list's size.
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append(StringDecoder.decode("", ""));
    // A null list still reserves one placeholder so the statement stays well formed; that slot is
    // later bound to NULL. For a list of three ids the count is 3.
    final int _inputSize = (categoryIdList == null) ? 1 : categoryIdList.size();
    // appendPlaceholders writes the given count of question marks separated by commas, for example
    // three yields ?,?,? between the two decoded fragments.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(StringDecoder.decode("", ""));
    final String _sql = _stringBuilder.toString();
    // The fully built SQL is captured by the lambda, so it is prepared exactly as assembled.
    return DBUtil.performBlocking(__db, true, false, (connection) -> {
      final SQLiteStatement _stmt = connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The null branch fills the one reserved placeholder, matching the count of 1 chosen
        // above.
        if (categoryIdList == null) {
          _stmt.bindNull(_argIndex);
        } else {
          for (Integer _item : categoryIdList) {
            // Individual null elements bind as NULL so the running index stays in step with the
            // placeholder count.
            if (_item == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindLong(_argIndex, _item);
            }
            // Indices advance once per element starting from 1, so a list [5, 9] fills ?1 = 5 and
            // ?2 = 9.
            _argIndex++;
          }
        }
        final int _columnIndexOfTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskUrlPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskWaitInterval = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfBusinessType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTotalCredits = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFinishedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfRequestParams = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskErrorMsg = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfPreviewUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfParamsImagePathMap = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfLocalCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfLocalAskedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfLocalDownloadedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfUnreadFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfPagingFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final Optional<AiPhotoTask> _result;
        // Only the first row is taken; the order that makes it the chosen one lies in the
        // statement text.
        if (_stmt.step()) {
          final String _tmpTaskId;
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null;
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId);
          }
          final String _tmpTaskType;
          if (_stmt.isNull(_columnIndexOfTaskType)) {
            _tmpTaskType = null;
          } else {
            _tmpTaskType = _stmt.getText(_columnIndexOfTaskType);
          }
          final String _tmpTaskUrlPath;
          if (_stmt.isNull(_columnIndexOfTaskUrlPath)) {
            _tmpTaskUrlPath = null;
          } else {
            _tmpTaskUrlPath = _stmt.getText(_columnIndexOfTaskUrlPath);
          }
          final int _tmpTaskWaitInterval;
          _tmpTaskWaitInterval = (int) (_stmt.getLong(_columnIndexOfTaskWaitInterval));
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
          final float _tmpTotalCredits;
          _tmpTotalCredits = (float) (_stmt.getDouble(_columnIndexOfTotalCredits));
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpFinishedAt;
          _tmpFinishedAt = _stmt.getLong(_columnIndexOfFinishedAt);
          final String _tmpRequestParams;
          if (_stmt.isNull(_columnIndexOfRequestParams)) {
            _tmpRequestParams = null;
          } else {
            _tmpRequestParams = _stmt.getText(_columnIndexOfRequestParams);
          }
          final String _tmpTaskStatus;
          if (_stmt.isNull(_columnIndexOfTaskStatus)) {
            _tmpTaskStatus = null;
          } else {
            _tmpTaskStatus = _stmt.getText(_columnIndexOfTaskStatus);
          }
          final String _tmpTaskErrorMsg;
          if (_stmt.isNull(_columnIndexOfTaskErrorMsg)) {
            _tmpTaskErrorMsg = null;
          } else {
            _tmpTaskErrorMsg = _stmt.getText(_columnIndexOfTaskErrorMsg);
          }
          final String _tmpResultUrl;
          if (_stmt.isNull(_columnIndexOfResultUrl)) {
            _tmpResultUrl = null;
          } else {
            _tmpResultUrl = _stmt.getText(_columnIndexOfResultUrl);
          }
          final String _tmpPreviewUri;
          if (_stmt.isNull(_columnIndexOfPreviewUri)) {
            _tmpPreviewUri = null;
          } else {
            _tmpPreviewUri = _stmt.getText(_columnIndexOfPreviewUri);
          }
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfParamsImagePathMap)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfParamsImagePathMap);
          }
          final LinkedHashMap<String, String> _tmpParamsImagePathMap;
          _tmpParamsImagePathMap = StringMapConverter.stringToMap(_tmp);
          final long _tmpLocalCreatedAt;
          _tmpLocalCreatedAt = _stmt.getLong(_columnIndexOfLocalCreatedAt);
          final long _tmpLocalAskedAt;
          _tmpLocalAskedAt = _stmt.getLong(_columnIndexOfLocalAskedAt);
          final String _tmpResultPath;
          if (_stmt.isNull(_columnIndexOfResultPath)) {
            _tmpResultPath = null;
          } else {
            _tmpResultPath = _stmt.getText(_columnIndexOfResultPath);
          }
          final long _tmpLocalDownloadedAt;
          _tmpLocalDownloadedAt = _stmt.getLong(_columnIndexOfLocalDownloadedAt);
          final long _tmpUnreadFlag;
          _tmpUnreadFlag = _stmt.getLong(_columnIndexOfUnreadFlag);
          final int _tmpPagingFlag;
          _tmpPagingFlag = (int) (_stmt.getLong(_columnIndexOfPagingFlag));
          final AiPhotoTask _tmpItem = new AiPhotoTask(_tmpTaskId,_tmpTaskType,_tmpTaskUrlPath,_tmpTaskWaitInterval,_tmpCategoryId,_tmpBusinessType,_tmpStyleId,_tmpTotalCredits,_tmpCreatedAt,_tmpFinishedAt,_tmpRequestParams,_tmpTaskStatus,_tmpTaskErrorMsg,_tmpResultUrl,_tmpPreviewUri,_tmpParamsImagePathMap,_tmpLocalCreatedAt,_tmpLocalAskedAt,_tmpResultPath,_tmpLocalDownloadedAt,_tmpUnreadFlag,_tmpPagingFlag);
          _result = Optional.ofNullable(_tmpItem);
        } else {
          _result = Optional.ofNullable(null);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Same construction as findLatestUnpagedTask: placeholders sized to the list, NULL for a null
  // list, then at most one mapped row.
  @Override
  public Optional<AiPhotoTask> findLatestPagedTask(final List<Integer> categoryIdList) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append(StringDecoder.decode("", ""));
    // One placeholder is reserved for a null list and bound to NULL below; an empty list reserves
    // none and binds nothing.
    final int _inputSize = (categoryIdList == null) ? 1 : categoryIdList.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(StringDecoder.decode("", ""));
    final String _sql = _stringBuilder.toString();
    return DBUtil.performBlocking(__db, true, false, (connection) -> {
      final SQLiteStatement _stmt = connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Binding starts at index 1 because the decoded prefix carries no parameters of its own as
        // far as this binding goes.
        if (categoryIdList == null) {
          _stmt.bindNull(_argIndex);
        } else {
          for (Integer _item : categoryIdList) {
            if (_item == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
          }
        }
        final int _columnIndexOfTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskUrlPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskWaitInterval = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfBusinessType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTotalCredits = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfFinishedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfRequestParams = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfTaskErrorMsg = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfPreviewUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfParamsImagePathMap = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfLocalCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfLocalAskedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfResultPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfLocalDownloadedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfUnreadFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final int _columnIndexOfPagingFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
        final Optional<AiPhotoTask> _result;
        if (_stmt.step()) {
          final String _tmpTaskId;
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null;
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId);
          }
          final String _tmpTaskType;
          if (_stmt.isNull(_columnIndexOfTaskType)) {
            _tmpTaskType = null;
          } else {
            _tmpTaskType = _stmt.getText(_columnIndexOfTaskType);
          }
          final String _tmpTaskUrlPath;
          if (_stmt.isNull(_columnIndexOfTaskUrlPath)) {
            _tmpTaskUrlPath = null;
          } else {
            _tmpTaskUrlPath = _stmt.getText(_columnIndexOfTaskUrlPath);
          }
          final int _tmpTaskWaitInterval;
          _tmpTaskWaitInterval = (int) (_stmt.getLong(_columnIndexOfTaskWaitInterval));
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
          final float _tmpTotalCredits;
          _tmpTotalCredits = (float) (_stmt.getDouble(_columnIndexOfTotalCredits));
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpFinishedAt;
          _tmpFinishedAt = _stmt.getLong(_columnIndexOfFinishedAt);
          final String _tmpRequestParams;
          if (_stmt.isNull(_columnIndexOfRequestParams)) {
            _tmpRequestParams = null;
          } else {
            _tmpRequestParams = _stmt.getText(_columnIndexOfRequestParams);
          }
          final String _tmpTaskStatus;
          if (_stmt.isNull(_columnIndexOfTaskStatus)) {
            _tmpTaskStatus = null;
          } else {
            _tmpTaskStatus = _stmt.getText(_columnIndexOfTaskStatus);
          }
          final String _tmpTaskErrorMsg;
          if (_stmt.isNull(_columnIndexOfTaskErrorMsg)) {
            _tmpTaskErrorMsg = null;
          } else {
            _tmpTaskErrorMsg = _stmt.getText(_columnIndexOfTaskErrorMsg);
          }
          final String _tmpResultUrl;
          if (_stmt.isNull(_columnIndexOfResultUrl)) {
            _tmpResultUrl = null;
          } else {
            _tmpResultUrl = _stmt.getText(_columnIndexOfResultUrl);
          }
          final String _tmpPreviewUri;
          if (_stmt.isNull(_columnIndexOfPreviewUri)) {
            _tmpPreviewUri = null;
          } else {
            _tmpPreviewUri = _stmt.getText(_columnIndexOfPreviewUri);
          }
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfParamsImagePathMap)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfParamsImagePathMap);
          }
          final LinkedHashMap<String, String> _tmpParamsImagePathMap;
          _tmpParamsImagePathMap = StringMapConverter.stringToMap(_tmp);
          final long _tmpLocalCreatedAt;
          _tmpLocalCreatedAt = _stmt.getLong(_columnIndexOfLocalCreatedAt);
          final long _tmpLocalAskedAt;
          _tmpLocalAskedAt = _stmt.getLong(_columnIndexOfLocalAskedAt);
          final String _tmpResultPath;
          if (_stmt.isNull(_columnIndexOfResultPath)) {
            _tmpResultPath = null;
          } else {
            _tmpResultPath = _stmt.getText(_columnIndexOfResultPath);
          }
          final long _tmpLocalDownloadedAt;
          _tmpLocalDownloadedAt = _stmt.getLong(_columnIndexOfLocalDownloadedAt);
          final long _tmpUnreadFlag;
          _tmpUnreadFlag = _stmt.getLong(_columnIndexOfUnreadFlag);
          final int _tmpPagingFlag;
          _tmpPagingFlag = (int) (_stmt.getLong(_columnIndexOfPagingFlag));
          final AiPhotoTask _tmpItem = new AiPhotoTask(_tmpTaskId,_tmpTaskType,_tmpTaskUrlPath,_tmpTaskWaitInterval,_tmpCategoryId,_tmpBusinessType,_tmpStyleId,_tmpTotalCredits,_tmpCreatedAt,_tmpFinishedAt,_tmpRequestParams,_tmpTaskStatus,_tmpTaskErrorMsg,_tmpResultUrl,_tmpPreviewUri,_tmpParamsImagePathMap,_tmpLocalCreatedAt,_tmpLocalAskedAt,_tmpResultPath,_tmpLocalDownloadedAt,_tmpUnreadFlag,_tmpPagingFlag);
          _result = Optional.ofNullable(_tmpItem);
        } else {
          _result = Optional.ofNullable(null);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Tells the database which converter classes must be supplied at build time; the list is empty
  // because StringMapConverter is invoked here only through static calls, so no instance has to be
  // provided.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Inserts all given entities in one write transaction; a failure on any entity rolls back the
  // whole batch.
  @Override
  public void insertTasks(final AiPhotoTask... items) {
    // Arguments false, true request a writable connection and wrap the block in a transaction; the
    // lambda returns null because there is no result.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      this.__insertAdapterOfAiPhotoTask.insert(_connection, items);
      return null;
    });
  }

  // List overload of insertTasks with identical transaction behaviour.
  @Override
  public void insertTasks(final List<AiPhotoTask> items) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      this.__insertAdapterOfAiPhotoTask.insert(_connection, items);
      return null;
    });
  }

  // Runs the delete statement once per entity inside one transaction; the affected-row count from
  // handleMultiple is discarded.
  @Override
  public void deleteTasks(final AiPhotoTask... items) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // handleMultiple binds each entity's id in turn and executes the prepared statement for
      // each.
      this.__deleteAdapterOfAiPhotoTask.handleMultiple(_connection, items);
      return null;
    });
  }

  // List overload; an empty list executes nothing but still opens and commits a transaction.
  @Override
  public void deleteTasks(final List<AiPhotoTask> items) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      this.__deleteAdapterOfAiPhotoTask.handleMultiple(_connection, items);
      return null;
    });
  }

  // Rewrites every column of each entity's row inside one transaction; rows whose id matches
  // nothing are left untouched and no error is reported.
  @Override
  public void updateTasks(final AiPhotoTask... items) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // Row count returned by handleMultiple is ignored, so callers cannot tell whether any row
      // was actually updated.
      this.__updateAdapterOfAiPhotoTask.handleMultiple(_connection, items);
      return null;
    });
  }

  // List overload of updateTasks with the same semantics.
  @Override
  public void updateTasks(final List<AiPhotoTask> items) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      this.__updateAdapterOfAiPhotoTask.handleMultiple(_connection, items);
      return null;
    });
  }

  // Executes a write whose SQL takes the flag twice, then every category id, then every task id;
  // the statement is stepped once and its affected-row count is discarded.
  @Override
  public void markPagedByTaskIds(final int flag, final List<Integer> categoryIds,
      final List<String> taskIds) {
    final StringBuilder _stringBuilder = new StringBuilder();
    // Five fixed fragments come before the first placeholder list; the binding below assumes they
    // hold exactly two parameters.
    _stringBuilder.append(StringDecoder.decode("", ""));
    _stringBuilder.append(StringDecoder.decode("", ""));
    _stringBuilder.append(StringDecoder.decode("", ""));
    _stringBuilder.append(StringDecoder.decode("", ""));
    _stringBuilder.append(StringDecoder.decode("", ""));
    // Category placeholder count: the list size, or 1 for null so a NULL can still be bound.
    final int _inputSize = (categoryIds == null) ? 1 : categoryIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(StringDecoder.decode("", ""));
    // Task id placeholder count, computed the same way and appended after the next fixed fragment.
    final int _inputSize_1 = (taskIds == null) ? 1 : taskIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(StringDecoder.decode("", ""));
    final String _sql = _stringBuilder.toString();
    // Writes run on a writable connection inside a transaction, so the update is applied
    // atomically.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Flag goes to index 1 and again to index 2; both slots must hold the same value for this
        // method.
        _stmt.bindLong(_argIndex, flag);
        // Indices are set explicitly rather than counted, so the category list always starts at 3
        // regardless of what precedes it.
        _argIndex = 2;
        _stmt.bindLong(_argIndex, flag);
        _argIndex = 3;
        // Category ids fill indices 3 onward, or index 3 gets NULL when the list itself is null.
        if (categoryIds == null) {
          _stmt.bindNull(_argIndex);
        } else {
          for (Integer _item : categoryIds) {
            if (_item == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
          }
        }
        // Task ids start right after the category block: with flag 1, categories [4, 7] and ids
        // [a, b, c], indices 1-2 hold 1, 3-4 hold 4 and 7, and 5-7 hold a, b, c. A null category
        // list gives a size of 1, so ids start at 4.
        _argIndex = 3 + _inputSize;
        // A null id list binds NULL at its single reserved slot.
        if (taskIds == null) {
          _stmt.bindNull(_argIndex);
        } else {
          for (String _item_1 : taskIds) {
            if (_item_1 == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindText(_argIndex, _item_1);
            }
            _argIndex++;
          }
        }
        // A single step executes the write; the statement has no result rows to read.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Same flag-twice then category-list binding as markPagedByTaskIds but with no task id list, so
  // the statement ends after the category placeholders and one trailing fragment.
  @Override
  public void markPagedByCategory(final int flag, final List<Integer> categoryIds) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append(StringDecoder.decode("", ""));
    _stringBuilder.append(StringDecoder.decode("", ""));
    _stringBuilder.append(StringDecoder.decode("", ""));
    _stringBuilder.append(StringDecoder.decode("", ""));
    _stringBuilder.append(StringDecoder.decode("", ""));
    // One placeholder per category, or one NULL slot when the list is null.
    final int _inputSize = (categoryIds == null) ? 1 : categoryIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(StringDecoder.decode("", ""));
    final String _sql = _stringBuilder.toString();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Flag is bound at 1 and 2; the category block starts at 3.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, flag);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, flag);
        // From index 3, each category id takes the next index; with [2, 3] that is ?3 = 2 and ?4 =
        // 3.
        _argIndex = 3;
        if (categoryIds == null) {
          _stmt.bindNull(_argIndex);
        } else {
          for (Integer _item : categoryIds) {
            if (_item == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
          }
        }
        // Executes the write once and returns without reading a row count.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Binding is identical to markPagedByCategory; only the decoded statement text differs, so the
  // two methods differ only in what that text does with the same parameters.
  @Override
  public void markPagedExcludingFlag(final int flag, final List<Integer> categoryIds) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append(StringDecoder.decode("", ""));
    _stringBuilder.append(StringDecoder.decode("", ""));
    _stringBuilder.append(StringDecoder.decode("", ""));
    _stringBuilder.append(StringDecoder.decode("", ""));
    _stringBuilder.append(StringDecoder.decode("", ""));
    // Placeholder count follows the same null-as-one rule as the other list methods.
    final int _inputSize = (categoryIds == null) ? 1 : categoryIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(StringDecoder.decode("", ""));
    final String _sql = _stringBuilder.toString();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Both leading slots receive the same flag value before the category ids from index 3.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, flag);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, flag);
        _argIndex = 3;
        if (categoryIds == null) {
          _stmt.bindNull(_argIndex);
        } else {
          for (Integer _item : categoryIds) {
            if (_item == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
          }
        }
        // Single execution step; nothing is returned to the caller.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Binds the flag at 1 and 2 and then each task id as text from 3; note that the parameter order
  // of the Java method, ids first, differs from the binding order.
  @Override
  public void markUnreadByTaskIds(final List<String> taskIds, final int flag) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append(StringDecoder.decode("", ""));
    _stringBuilder.append(StringDecoder.decode("", ""));
    _stringBuilder.append(StringDecoder.decode("", ""));
    _stringBuilder.append(StringDecoder.decode("", ""));
    _stringBuilder.append(StringDecoder.decode("", ""));
    // One placeholder per task id; a null list still reserves one slot.
    final int _inputSize = (taskIds == null) ? 1 : taskIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(StringDecoder.decode("", ""));
    final String _sql = _stringBuilder.toString();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // The flag occupies indices 1 and 2 regardless of the argument order in the signature.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, flag);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, flag);
        _argIndex = 3;
        if (taskIds == null) {
          _stmt.bindNull(_argIndex);
        } else {
          // Each id binds as text, or NULL for a null element; for ids [x, y] the statement gets
          // ?3 = x and ?4 = y.
          for (String _item : taskIds) {
            if (_item == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindText(_argIndex, _item);
            }
            _argIndex++;
          }
        }
        // Executes the write once; the affected-row count is not read.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Inserts or updates each TaskDetailEntity inside one transaction, writing only that entity's
  // eleven columns.
  @Override
  public void upsertRecords(final TaskDetailEntity... items) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // upsert tries each entity's insert and falls back to the update on a key conflict, per
      // entity.
      this.__upsertAdapterOfTaskDetailEntity.upsert(_connection, items);
      return null;
    });
  }

  // List overload of upsertRecords with the same per-entity insert-or-update behaviour.
  @Override
  public void upsertRecords(final List<TaskDetailEntity> items) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      this.__upsertAdapterOfTaskDetailEntity.upsert(_connection, items);
      return null;
    });
  }

  // Upserts TaskEntity records, touching only their five columns, inside one transaction.
  @Override
  public void upsertStates(final TaskEntity... items) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      this.__upsertAdapterOfTaskEntity.upsert(_connection, items);
      return null;
    });
  }

  // List overload; an empty list commits an empty transaction.
  @Override
  public void upsertStates(final List<TaskEntity> items) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      this.__upsertAdapterOfTaskEntity.upsert(_connection, items);
      return null;
    });
  }

  // Upserts TaskInfoEntity records; their fourteen columns are written and the rest of an existing
  // row is left to the update statement text.
  @Override
  public void upsertResults(final TaskInfoEntity... items) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      this.__upsertAdapterOfTaskInfoEntity.upsert(_connection, items);
      return null;
    });
  }

  // List overload of upsertResults.
  @Override
  public void upsertResults(final List<TaskInfoEntity> items) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      this.__upsertAdapterOfTaskInfoEntity.upsert(_connection, items);
      return null;
    });
  }

  // Upserts TaskDownloadEntity records, writing id, result path and downloaded-at time in one
  // transaction.
  @Override
  public void upsertDownloads(final TaskDownloadEntity... items) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      this.__upsertAdapterOfTaskDownloadEntity.upsert(_connection, items);
      return null;
    });
  }

  // List overload of upsertDownloads.
  @Override
  public void upsertDownloads(final List<TaskDownloadEntity> items) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      this.__upsertAdapterOfTaskDownloadEntity.upsert(_connection, items);
      return null;
    });
  }

  // Returns a PagingSource that loads pages of a category-filtered query; each load runs the base
  // SQL with limit and offset applied by LimitOffsetPagingSource and maps the rows of that page
  // only.
  @Override
  public PagingSource<Integer, AiPhotoTask> pagingTasksByCategory(
      final List<Integer> categoryIdList) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append(StringDecoder.decode("", ""));
    // Placeholder count for the category list, 1 when the list is null so a NULL can be bound.
    final int _inputSize = (categoryIdList == null) ? 1 : categoryIdList.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(StringDecoder.decode("", ""));
    final String _sql = _stringBuilder.toString();
    // Binder is kept as a function rather than applied at once, because the paging source prepares
    // a new statement for every page and count query and must rebind the same values each time.
    final Function1<SQLiteStatement, Unit> _statementBinder = (_stmt) -> {
      int _argIndex = 1;
      if (categoryIdList == null) {
        _stmt.bindNull(_argIndex);
      } else {
        for (Integer _item : categoryIdList) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
      }
      // Unit.INSTANCE is returned because the binder is typed as a Kotlin Function1 to Unit.
      return Unit.INSTANCE;
    };
    // Pairs the SQL with its binder so the paging source can derive limited and counting queries
    // from one object.
    final RoomRawQuery _rawQuery = new RoomRawQuery(_sql, _statementBinder);
    // The third argument names the table the paging source watches; a write to it invalidates this
    // source so the pager creates a fresh one.
    return new LimitOffsetPagingSource<AiPhotoTask>(_rawQuery, __db, StringDecoder.decode("", "")) {
      // Called by the paging source with the query already limited to the current page, so
      // itemCount rows at most reach the mapper.
      @Override
      @NonNull
      protected Object convertRows(@NonNull final RoomRawQuery limitOffsetQuery,
          final int itemCount, @NonNull final Continuation<? super List<? extends AiPhotoTask>> $completion) {
        // A suspending read on a read-only connection outside a transaction; the Object return is
        // the suspend marker or the final list, handed back through the continuation.
        return DBUtil.performSuspending(__db, true, false, (_connection) -> {
          // The page query's own SQL is prepared, not the base _sql, so the limit and offset are
          // part of it.
          final SQLiteStatement _stmt = _connection.prepare(limitOffsetQuery.getSql());
          // The page query's binding function supplies every parameter, including the category ids
          // from the binder above, before the first step.
          limitOffsetQuery.getBindingFunction().invoke(_stmt);
          try {
            final int _columnIndexOfTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfTaskType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfTaskUrlPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfTaskWaitInterval = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfBusinessType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfTotalCredits = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfFinishedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfRequestParams = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfTaskStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfTaskErrorMsg = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfResultUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfPreviewUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfParamsImagePathMap = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfLocalCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfLocalAskedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfResultPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfLocalDownloadedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfUnreadFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final int _columnIndexOfPagingFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""));
            final List<AiPhotoTask> _result = new ArrayList<AiPhotoTask>();
            // Rows of one page are mapped exactly as in the other readers, through the same 22
            // column lookups and constructor order.
            while (_stmt.step()) {
              final String _tmpTaskId;
              if (_stmt.isNull(_columnIndexOfTaskId)) {
                _tmpTaskId = null;
              } else {
                _tmpTaskId = _stmt.getText(_columnIndexOfTaskId);
              }
              final String _tmpTaskType;
              if (_stmt.isNull(_columnIndexOfTaskType)) {
                _tmpTaskType = null;
              } else {
                _tmpTaskType = _stmt.getText(_columnIndexOfTaskType);
              }
              final String _tmpTaskUrlPath;
              if (_stmt.isNull(_columnIndexOfTaskUrlPath)) {
                _tmpTaskUrlPath = null;
              } else {
                _tmpTaskUrlPath = _stmt.getText(_columnIndexOfTaskUrlPath);
              }
              final int _tmpTaskWaitInterval;
              _tmpTaskWaitInterval = (int) (_stmt.getLong(_columnIndexOfTaskWaitInterval));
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
              final float _tmpTotalCredits;
              _tmpTotalCredits = (float) (_stmt.getDouble(_columnIndexOfTotalCredits));
              final long _tmpCreatedAt;
              _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
              final long _tmpFinishedAt;
              _tmpFinishedAt = _stmt.getLong(_columnIndexOfFinishedAt);
              final String _tmpRequestParams;
              if (_stmt.isNull(_columnIndexOfRequestParams)) {
                _tmpRequestParams = null;
              } else {
                _tmpRequestParams = _stmt.getText(_columnIndexOfRequestParams);
              }
              final String _tmpTaskStatus;
              if (_stmt.isNull(_columnIndexOfTaskStatus)) {
                _tmpTaskStatus = null;
              } else {
                _tmpTaskStatus = _stmt.getText(_columnIndexOfTaskStatus);
              }
              final String _tmpTaskErrorMsg;
              if (_stmt.isNull(_columnIndexOfTaskErrorMsg)) {
                _tmpTaskErrorMsg = null;
              } else {
                _tmpTaskErrorMsg = _stmt.getText(_columnIndexOfTaskErrorMsg);
              }
              final String _tmpResultUrl;
              if (_stmt.isNull(_columnIndexOfResultUrl)) {
                _tmpResultUrl = null;
              } else {
                _tmpResultUrl = _stmt.getText(_columnIndexOfResultUrl);
              }
              final String _tmpPreviewUri;
              if (_stmt.isNull(_columnIndexOfPreviewUri)) {
                _tmpPreviewUri = null;
              } else {
                _tmpPreviewUri = _stmt.getText(_columnIndexOfPreviewUri);
              }
              final String _tmp;
              if (_stmt.isNull(_columnIndexOfParamsImagePathMap)) {
                _tmp = null;
              } else {
                _tmp = _stmt.getText(_columnIndexOfParamsImagePathMap);
              }
              final LinkedHashMap<String, String> _tmpParamsImagePathMap;
              _tmpParamsImagePathMap = StringMapConverter.stringToMap(_tmp);
              final long _tmpLocalCreatedAt;
              _tmpLocalCreatedAt = _stmt.getLong(_columnIndexOfLocalCreatedAt);
              final long _tmpLocalAskedAt;
              _tmpLocalAskedAt = _stmt.getLong(_columnIndexOfLocalAskedAt);
              final String _tmpResultPath;
              if (_stmt.isNull(_columnIndexOfResultPath)) {
                _tmpResultPath = null;
              } else {
                _tmpResultPath = _stmt.getText(_columnIndexOfResultPath);
              }
              final long _tmpLocalDownloadedAt;
              _tmpLocalDownloadedAt = _stmt.getLong(_columnIndexOfLocalDownloadedAt);
              final long _tmpUnreadFlag;
              _tmpUnreadFlag = _stmt.getLong(_columnIndexOfUnreadFlag);
              final int _tmpPagingFlag;
              _tmpPagingFlag = (int) (_stmt.getLong(_columnIndexOfPagingFlag));
              final AiPhotoTask _item_1;
              _item_1 = new AiPhotoTask(_tmpTaskId,_tmpTaskType,_tmpTaskUrlPath,_tmpTaskWaitInterval,_tmpCategoryId,_tmpBusinessType,_tmpStyleId,_tmpTotalCredits,_tmpCreatedAt,_tmpFinishedAt,_tmpRequestParams,_tmpTaskStatus,_tmpTaskErrorMsg,_tmpResultUrl,_tmpPreviewUri,_tmpParamsImagePathMap,_tmpLocalCreatedAt,_tmpLocalAskedAt,_tmpResultPath,_tmpLocalDownloadedAt,_tmpUnreadFlag,_tmpPagingFlag);
              _result.add(_item_1);
            }
            // The page list is returned to the paging source, which pairs it with next and
            // previous keys.
            return _result;
          } finally {
            _stmt.close();
          }
        }, $completion);
      }
    };
  }
}
