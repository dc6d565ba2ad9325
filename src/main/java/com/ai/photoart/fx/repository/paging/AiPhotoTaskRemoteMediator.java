/*
 * Acts as Paging's remote mediator for one category's task list. REFRESH fetches from the start,
 * APPEND continues from the cursor stored against the last loaded task, and PREPEND always reports
 * the end. Each page is written in one transaction: the tasks are upserted, their paging_flag is
 * set, and the next cursor is stored under the page's last task id in the shared remote key table.
 * A missing or empty cursor ends APPEND. Request failures are returned as MediatorResult.Error, so
 * Paging can offer a retry instead of the stream failing.
 */
package com.ai.photoart.fx.repository.paging;

import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.paging.ExperimentalPagingApi;
import androidx.paging.LoadType;
import androidx.paging.PagingState;
import androidx.paging.rxjava2.RxRemoteMediator;

import com.ai.photoart.fx.db.AiPhotoTaskDao;
import com.ai.photoart.fx.db.GenerateHistoryDb;
import com.ai.photoart.fx.db.PagingRemoteKeyDao;
import com.ai.photoart.fx.db.entity.AiPhotoTask;
import com.ai.photoart.fx.model.CategoryType;
import com.ai.photoart.fx.network.RetryLoginTransformers;

import app.api.model.TaskInfo;
import app.api.model.TaskPage;
import app.api.model.TemplateQuery;
import app.db.entity.PagingRemoteKeyEntity;
import app.db.entity.TaskInfoEntity;
import app.network.api.TaskApi;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the task history of one category from the server into the AiPhotoTask table.
 * paging_flag: 0 = not yet listed (a task made here since the last refresh), 1 = listed, 2 = on the first page.
 */
@ExperimentalPagingApi
public class AiPhotoTaskRemoteMediator extends RxRemoteMediator<Integer, AiPhotoTask> {

    /**
     * Namespaces this mediator's rows in the shared remote key table; CreditHistoryRemoteMediator
     * uses its own class name, so the two sets of keys do not mix.
     */
    private static final String KEY_TABLE = AiPhotoTask.class.getName();

    @NonNull
    private final GenerateHistoryDb database;
    @NonNull
    private final TaskApi api;
    @NonNull
    private final AiPhotoTaskDao taskDao;
    @NonNull
    private final PagingRemoteKeyDao remoteKeyDao;
    @NonNull
    private final CategoryType type;
    private final int pageSize;

    public AiPhotoTaskRemoteMediator(@NonNull GenerateHistoryDb database, @NonNull TaskApi api,
                                     @NonNull AiPhotoTaskDao taskDao, @NonNull PagingRemoteKeyDao remoteKeyDao,
                                     @NonNull CategoryType type, @IntRange(from = 1, to = 100) int pageSize) {
        this.database = database;
        this.api = api;
        this.taskDao = taskDao;
        this.remoteKeyDao = remoteKeyDao;
        this.type = type;
        this.pageSize = pageSize;
    }

    @NonNull
    @Override
    public Single<MediatorResult> loadSingle(@NonNull LoadType loadType, @NonNull PagingState<Integer, AiPhotoTask> state) {
        // Pages are only fetched forward from the newest item, so there is never anything to
        // prepend.
        if (loadType == LoadType.PREPEND) {
            return Single.just(new MediatorResult.Success(true));
        }
        Single<String> cursor;
        if (loadType == LoadType.REFRESH) {
            // An empty string stands for no cursor; fetchPage sends it as null, asking for the
            // first page.
            cursor = Single.just("");
        } else {
            AiPhotoTask last = state.lastItemOrNull();
            // With nothing loaded there is no task whose key could give a cursor, so APPEND is
            // reported as finished.
            if (last == null) {
                return Single.just(new MediatorResult.Success(true));
            }
            // Both a missing key row (a failed lookup) and a stored null cursor become an empty
            // string, which fetchPage treats as the end of the list.
            cursor = remoteKeyDao.findKey(KEY_TABLE, last.getTaskId())
                    .map(key -> key.getNextCursor() == null ? "" : key.getNextCursor())
                    .onErrorReturnItem("");
        }
        // subscribeOn(io) starts the key lookup and the request chain off the main thread.
        return cursor.subscribeOn(Schedulers.io())
                .flatMap(c -> fetchPage(loadType, c));
    }

    private Single<MediatorResult> fetchPage(LoadType loadType, String cursor) {
        // If the last stored page had no next cursor, the result is "" and APPEND answers
        // end-of-pagination without any request.
        if (loadType == LoadType.APPEND && cursor.isEmpty()) {
            return Single.just(new MediatorResult.Success(true));
        }
        // singleOrError fails if the request stream emits no item or more than one; observeOn(io)
        // keeps storePage's database writes off the network callback thread.
        return api.fetchTaskHistory(new TemplateQuery(type.getValue(), pageSize, cursor.isEmpty() ? null : cursor))
                .compose(RetryLoginTransformers.retryAndLogin(true, true))
                .singleOrError()
                .observeOn(Schedulers.io())
                .map(page -> storePage(loadType, page))
                .onErrorReturn(MediatorResult.Error::new);
    }

    private MediatorResult storePage(LoadType loadType, TaskPage page) {
        List<TaskInfo> list = page.getList() == null ? new ArrayList<>() : page.getList();
        // A page that claims more items but gives no cursor is treated as the last page, since no
        // further request could be built from it.
        String nextCursor = page.getHasMore() && !TextUtils.isEmpty(page.getNextCursor()) ? page.getNextCursor() : null;
        // Upsert, flags and key are written together, so observers of the table never see a page
        // without its flags or its key.
        database.runInTransaction(() -> {
            List<TaskInfoEntity> tasks = new ArrayList<>();
            List<String> taskIds = new ArrayList<>();
            for (TaskInfo info : list) {
                tasks.add(info.toTaskCreateParams());
                taskIds.add(info.getTaskId());
            }
            // Upserting keeps rows the server did not list, such as tasks created locally since
            // the last refresh, and updates the listed ones.
            taskDao.upsertResults(tasks);
            if (loadType == LoadType.REFRESH) {
                // Runs before the refreshed page's tasks are flagged 2, the value reserved for the
                // first page.
                taskDao.markPagedExcludingFlag(1, type.getValue());
                taskDao.markPagedByTaskIds(2, type.getValue(), taskIds);
            } else {
                // Appended pages are only flagged 1, meaning listed.
                taskDao.markPagedByTaskIds(1, type.getValue(), taskIds);
            }
            // An empty page has no task id to store the cursor under, so no key is written.
            if (!taskIds.isEmpty()) {
                remoteKeyDao.insertKeys(new PagingRemoteKeyEntity(KEY_TABLE, taskIds.get(taskIds.size() - 1), nextCursor));
            }
        });
        // End of pagination is reported exactly when no next cursor was kept.
        return new MediatorResult.Success(nextCursor == null);
    }
}
