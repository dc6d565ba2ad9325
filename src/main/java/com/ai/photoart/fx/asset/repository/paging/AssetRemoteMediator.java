/*
 * Feeds the asset paging list by fetching pages of one asset type from the remote material API and
 * writing them into the local asset table. A refresh starts from an initial key with no cursor; an
 * append looks up the cursor stored for the last loaded item's asset id; prepend is never fetched.
 * Each page is saved in one transaction, together with a remote key that pairs the page's last
 * asset id with the next cursor. The list itself reads from the database, so new rows reach the UI
 * through Room invalidation, not through this class's return values.
 */
package com.ai.photoart.fx.asset.repository.paging;

import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.paging.ExperimentalPagingApi;
import androidx.paging.LoadType;
import androidx.paging.PagingState;
import androidx.paging.rxjava2.RxRemoteMediator;

import com.ai.photoart.fx.asset.db.AssetDao;
import com.ai.photoart.fx.asset.db.AssetEntity;
import com.ai.photoart.fx.db.GenerateHistoryDb;
import com.ai.photoart.fx.db.PagingRemoteKeyDao;
import com.ai.photoart.fx.network.RetryLoginTransformers;
import com.ai.photoart.fx.StringDecoder;
import com.quametix.common.utils.LogUtils;

import app.db.entity.PagingRemoteKeyEntity;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import app.network.api.MaterialApi;

import app.asset.AssetInfo;
import app.asset.AssetPage;
import status.AssetStatusMapper;

/**
 * AssetRemoteMediator
 * 按资产类型从远程分页拉取资产，并保存到本地数据库
 */
@ExperimentalPagingApi
public class AssetRemoteMediator extends RxRemoteMediator<Integer, AssetEntity> {

    private static final String TAG = StringDecoder.decode("", "");

    @NonNull
    private final AssetDao assetDao;
    @NonNull
    private final PagingRemoteKeyDao remoteKeyDao;
    @NonNull
    private final GenerateHistoryDb database;
    @NonNull
    private final MaterialApi api;
    @NonNull
    private final String assetType;
    @IntRange(from = 1, to = 100)
    private final int apiPageSize;

    public AssetRemoteMediator(@NonNull GenerateHistoryDb database,@NonNull MaterialApi api,
                               @NonNull AssetDao assetDao,@NonNull PagingRemoteKeyDao remoteKeyDao,
                               @NonNull String assetType,@IntRange(from = 1, to = 100) int apiPageSize) {
        this.database = database;
        this.api = api;
        this.assetDao = assetDao;
        this.remoteKeyDao = remoteKeyDao;
        this.assetType = assetType;
        this.apiPageSize = apiPageSize;
    }

    /**
     * 处理每次rx发射的加载类型（REFRESH、PREPEND、APPEND）
     *
     * @param loadType 操作加载类型（REFRESH、PREPEND、APPEND）
     */
    @NonNull
    @Override
    public Single<MediatorResult> loadSingle(@NonNull LoadType loadType, @NonNull PagingState<Integer, AssetEntity> state) {
        LogUtils.verbose(TAG,StringDecoder.decode("", "")+
                assetType+StringDecoder.decode("", "")+
                loadType);

        Single<PagingRemoteKeyEntity> r;
        // r yields the remote key whose cursor selects the page to fetch.
        switch (loadType) {
            case REFRESH:
                // 为刷新创建初始请求实体
                r = Single.fromCallable(AssetRemoteMediator::createInitialRequest);
                break;
            case PREPEND:
                // 不向前加载
                return Single.just(new MediatorResult.Success(true));
            case APPEND:
                // 当用户触底后获取本地的列表的最后一条数据，使用该数据的id查询数据库
                AssetEntity lastReadEntity = state.lastItemOrNull();
                if (lastReadEntity == null) {
                    // 如果无数据结束后续分页action
                    LogUtils.verbose(TAG,StringDecoder.decode("", "") + assetType);
                    return Single.just(new MediatorResult.Success(true));
                } else {
                    // 根据资产id和分页key查询本地分页数据库
                    r = remoteKeyDao.findKey(StringDecoder.decode("", ""), String.valueOf(lastReadEntity.readAssetId()));
                }
                break;
            default:
                // 对于未知的loadType，发出异常错误
                return Single.just(
                        new MediatorResult.Error(new IllegalArgumentException(StringDecoder.decode("", "")))
                );
        }

        // Key lookup runs on the io scheduler, then fetchPage decides whether a request is needed.
        return r.subscribeOn(Schedulers.io()).flatMap(k -> fetchPage(loadType, k));
    }

    /**
     * 初始化时立即执行一次刷新
     *
     * @return 初始化动作
     */
    @NonNull
    @Override
    public Single<InitializeAction> initializeSingle() {
        // A refresh is always launched on start, even when cached rows exist.
        return Single.just(InitializeAction.LAUNCH_INITIAL_REFRESH);
    }

    /**
     * 使用后端支持的页面中心键尝试向网络端点请求页面
     * @param loadType 加载类型
     * @param k 后端支持的页面中心键
     */
    private SingleSource fetchPage(LoadType loadType,PagingRemoteKeyEntity k) throws Exception {
        // 除了刷新，必须有非null的对象，否则，endOfPaginationReached
        if (loadType != LoadType.REFRESH && k.getNextCursor() == null) {
            // Without a cursor no request is made and paging ends.
            LogUtils.verbose(TAG,StringDecoder.decode("", "")+loadType+StringDecoder.decode("", "")+assetType);
            return Single.just(new MediatorResult.Success(true));
        }

        LogUtils.verbose(
                TAG, StringDecoder.decode("", "") + assetType +
                StringDecoder.decode("", "") + k.getNextCursor() +
                StringDecoder.decode("", "") + apiPageSize
        );

        // A null cursor on refresh asks for the first page; singleOrError requires the call to
        // emit exactly one response.
        return api.listMaterials(assetType,null,apiPageSize,k.getNextCursor())
                .compose(RetryLoginTransformers.retryAndLogin(true, true))
                .singleOrError()
                .subscribeOn(Schedulers.io())
                .map(this::handleResponse)
                .onErrorResumeNext(this::handleError);
    }

    private MediatorResult handleResponse(AssetPage response) throws Exception {
        // Null items count as 0 for the log.
        int dataSize =0;
        if(response.getItems()!=null){
            dataSize =    response.getItems().size();
        }

        LogUtils.verbose(TAG,StringDecoder.decode("", "")+ assetType+
                StringDecoder.decode("", "")+dataSize+
                StringDecoder.decode("", "")+response.getNextCursor());

        // 在一个事务中保存本页结果
        database.runInTransaction(() -> storeResults(response));

        // 检查是否可以使用请求的实体向API请求更多数据来继续
        boolean endOfPaginationReached = TextUtils.isEmpty(response.getNextCursor());
        // An empty or null cursor ends paging even when the page had items.
        return new MediatorResult.Success(endOfPaginationReached);
    }

    /**
     * Refresh only upserts, so rows missing from the response are kept.
     */
    private void storeResults(AssetPage response){

        List<AssetInfo> animals = response.getItems();

        // An empty page stores nothing and leaves the remote keys unchanged.
        if (animals == null || animals.isEmpty()) return;

        final List<AssetEntity> entities = new ArrayList<>(animals.size());
        for (AssetInfo item : animals) {
            entities.add(toEntity(item));
        }
        // 先更新，无匹配行时再插入
        assetDao.syncAssets(entities);

        // Only the page's last item gets a key. Example: ids 30, 29, 28 with cursor c2 store key
        // 28 with c2, which an append finds when 28 is the last item loaded.
        AssetInfo last = animals.get(animals.size() - 1);

        // 将分页键更新为最后一条的id和下一页游标
        remoteKeyDao.insertKeys(new PagingRemoteKeyEntity(StringDecoder.decode("", ""),
                String.valueOf(last.getAssetId()), response.getNextCursor()));

        // Logs the type and the count of entities written.
        LogUtils.verbose(TAG,StringDecoder.decode("", "") + assetType+
                StringDecoder.decode("", "")+entities.size());
    }

    /**
     * Error results let Paging show a load error instead of ending the stream.
     */
    private SingleSource handleError(Throwable error){
        // 发生错误时返回错误结果
        LogUtils.debug(TAG,StringDecoder.decode("", "") +
                assetType + StringDecoder.decode("", "") + error);
        return Single.just(new MediatorResult.Error(error));
    }

    @NonNull
    private static AssetEntity toEntity(@NonNull AssetInfo r) {
        // The time in seconds is built for every item, but syncAssets writes it only when an item
        // is inserted, not when an existing row is updated.
        String status = AssetStatusMapper.toLocalStatus(r.getVolcAssetStatus());
        String reviewReason = TextUtils.isEmpty(r.getVolcFailReason())
                ? null
                : r.getVolcFailReason();
        long now = System.currentTimeMillis()/1000;
        return new AssetEntity(r.getAssetId(),r.getVolcAssetId(),r.getType(),status,
                r.getUrl(),r.getThumbnailUrl(),r.getName(),
                r.getMimeType(),r.getDuration(),r.getSize(),
                r.getWidth(),r.getHeight(),reviewReason,5,
                r.getCreatedAt(),null,now);
    }

    private static PagingRemoteKeyEntity createInitialRequest() throws Exception {
        // The empty id and null cursor make fetchPage request the first page.
        return new PagingRemoteKeyEntity(StringDecoder.decode("", ""), "", null);
    }
}
