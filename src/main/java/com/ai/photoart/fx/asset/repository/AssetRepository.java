/*
 * Keeps the local asset table in step with the remote material API and hands assets to callers as
 * live queries, paged lists and Rx streams. Rows are written by createAsset (which uploadFile
 * calls once its upload emits a string), by applyResponse for status changes, and by
 * AssetRemoteMediator pages inside getPagingData. An epoch counter is shared by createAsset and
 * applyResponseIfCurrent, so once reset runs they drop responses whose epoch was captured before
 * it. Network calls go through the retry-and-login transformer on the io scheduler, while the
 * DAO-only methods run synchronously on the caller's thread.
 */
package com.ai.photoart.fx.asset.repository;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.PagingSource;
import androidx.paging.rxjava2.PagingRx;

import com.ai.photoart.fx.asset.db.AssetDao;
import com.ai.photoart.fx.asset.db.AssetEntity;
import com.ai.photoart.fx.asset.repository.paging.AssetRemoteMediator;
import com.ai.photoart.fx.db.GenerateHistoryDb;
import com.ai.photoart.fx.db.PagingRemoteKeyDao;
import com.ai.photoart.fx.model.UploadFileType;
import com.ai.photoart.fx.network.RetrofitProvider;
import com.ai.photoart.fx.network.RetryLoginTransformers;
import com.ai.photoart.fx.repository.FileUploadRepository;
import com.ai.photoart.fx.repository.GenerateHistoryRepository;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;

import app.asset.AssetId;
import app.asset.AssetInfo;
import app.asset.AssetKey;
import app.asset.MaterialRegisterRequest;
import app.network.api.MaterialApi;
import status.AssetStatusMapper;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AssetRepository
 * 资源管理的远程API调用和本地数据库操作
 * 数据流：查询服务器并在本地存储结果；根据类型将查询映射到本地存储
 */
public class AssetRepository {

    public static final String TAG = StringDecoder.decode("", "");

    @NonNull
    private final AssetDao assetDao;
    @NonNull
    private final PagingRemoteKeyDao remoteKeyDao;
    @NonNull
    private final GenerateHistoryDb database;
    @NonNull
    private final MaterialApi assetApi;
    @NonNull
    private final FileUploader uploader;

    /**
     * Turns a local file path into an Observable whose emitted string uploadFile passes to
     * createAsset as the public URL.
     */
    @FunctionalInterface
    public interface FileUploader {
        @NonNull
        Observable<String> uploadLocalFile(@NonNull String localPath);
    }

    /**
     * 元数据记录，用于创建资产
     */
    public static final class AssetMetadata {
        @Nullable
        private final String name;
        @Nullable
        private final String mimeType;
        @Nullable
        private final String thumbnailUrl;
        private final int width;
        private final int height;
        private final long fileSizeBytes;
        /**
         * A null duration is sent as 0 by createAsset.
         */
        @Nullable
        private final Long durationMs;
        private final int fps;

        public AssetMetadata(@Nullable String name, @Nullable String mimeType, @Nullable String thumbnailUrl,
                             int width, int height, long fileSizeBytes, @Nullable Long durationMs, int fps) {

            this.name = name;
            this.mimeType = mimeType;
            this.thumbnailUrl = thumbnailUrl;
            this.width = width;
            this.height = height;
            this.fileSizeBytes = fileSizeBytes;
            this.durationMs = durationMs;
            this.fps = fps;
        }



        public long getFileSizeBytes() {
            return fileSizeBytes;
        }

        public int getFps() {
            return fps;
        }

        public int getHeight() {
            return height;
        }

        @Nullable
        public String getMimeType() {
            return mimeType;
        }

        @Nullable
        public String getName() {
            return name;
        }

        @Nullable
        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public int getWidth() {
            return width;
        }

        @Nullable
        public Long getDurationMs() {

            return durationMs;
        }
    }


    /**
     * 构造函数
     *
     * @param database 通用历史数据库
     * @param assetApi 远程API客户端
     * @param uploader 文件上传器
     */
    @VisibleForTesting
    public AssetRepository(@NonNull GenerateHistoryDb database,
                           @NonNull MaterialApi assetApi,
                           @NonNull FileUploader uploader) {
        this.database = database;
        // The remote-key DAO is taken from taskRecordDao(); reset clears its rows under this
        // class's TAG.
        this.assetDao = database.assetDao();
        this.remoteKeyDao = database.taskRecordDao();
        this.assetApi = assetApi;
        this.uploader = uploader;
    }

    /**
     * 静态内部类实现的单例模式持有者
     */
    private static class InstanceHolder {
        /**
         * The holder idiom builds the singleton on the first getInstance call, wiring the shared
         * history database, a Retrofit-created MaterialApi and uploadSingle as the uploader.
         */
        private static final AssetRepository INSTANCE = new AssetRepository(
                GenerateHistoryRepository.getInstance().getDatabase(),
                RetrofitProvider.getInstance().getRetrofit().create(MaterialApi.class),
                InstanceHolder::uploadSingle);

        private static Observable<String> uploadSingle(String localFilePath) {
            FileUploadRepository fileUploadRepository = FileUploadRepository.getInstance();
            // Every upload from the singleton is tagged as UploadFileType.ASSET.
            return fileUploadRepository.uploadFile(localFilePath, UploadFileType.ASSET);
        }
    }

    /**
     * 获取AssetRepository单例实例
     * @return AssetRepository单例
     */
    public static AssetRepository getInstance() {
        return AssetRepository.InstanceHolder.INSTANCE;
    }

    /**
     * Generation counter: reset bumps it, and writes that captured an older value are skipped.
     * Example: createAsset captures 3, reset makes it 4, so the late response is returned but
     * never stored.
     */
    @NonNull
    private final AtomicInteger epoch = new AtomicInteger(0);

    /**
     * 获取指定资产ID的远程详情
     * @param assetId 资产ID
     * @return 包含远程响应的Observable
     */
    @NonNull
    public Observable<AssetInfo> fetchAsset(int assetId) {
        // Only fetches; nothing is written locally until the caller passes the result to
        // applyResponse.
        return assetApi.getMaterialStatus(assetId)
                .compose(RetryLoginTransformers.retryAndLogin(true, true))
                .subscribeOn(Schedulers.io());
    }

    /**
     * 重置资产仓库，清除数据库并递增纪元
     */
    public void reset() {
        // Bumping the epoch before deleting makes a registration response that is saved after the
        // delete see a changed epoch and skip its insert.
        epoch.incrementAndGet();
        assetDao.deleteAll();
        remoteKeyDao.deleteByTableName(TAG);
    }

    /**
     * 获取当前纪元值
     * @return 当前纪元值
     */
    public int getEpoch() {
        return epoch.get();
    }

    /**
     * 通过资产ID请求删除资产（远程删除后删除本地）
     * @param assetId 要删除的资产ID
     * @return 包含删除影响行数的Observable
     */
    @NonNull
    public Observable<Integer> requestAssetId(int assetId) {
        // Local deletion happens only after the remote call emits; if it errors, the local row
        // stays.
        return assetApi.deleteMaterial(new AssetKey(assetId))
                .compose(RetryLoginTransformers.retryAndLogin(true, true))
                .subscribeOn(Schedulers.io())
                .map(response -> deleteById(assetId, response));
    }

    /**
     * 通过资产ID删除本地资产记录
     * @param assetId 要删除的资产ID
     * @param response 删除响应（未使用）
     * @return 删除的行数
     */
    private Integer deleteById(int assetId, AssetId response) throws Exception {
        // The response is ignored; the result is the number of rows removed, 0 when the id is not
        // stored.
        return assetDao.deleteById(assetId);
    }

    /**
     * 观察指定ID的资产实体（实况查询）
     * @param assetId 资产ID
     * @return 包含可选资产实体的Flowable
     */
    @NonNull
    public Flowable<Optional<AssetEntity>> observeAsset(int assetId) {
        // Room's Flowable emits again whenever the asset table changes, with an empty Optional
        // while no row has this id.
        return assetDao.observeById(assetId);
    }

    /**
     * 获取待审核状态的资产列表
     * @return 待审核资产列表
     */
    @NonNull
    public List<AssetEntity> getPendingAssets() {
        // Synchronous query, oldest local creation first, so it must not run where blocking is not
        // allowed.
        return assetDao.getPendingReview();
    }

    /**
     * 根据类型创建资产分页数据源
     * @param type 资产类型
     * @return 分页数据源
     */
    @SuppressLint("UnsafeOptInUsageError")
    @NonNull
    public PagingSource<Integer, AssetEntity> getPagingSource2(@NonNull String type) {
        // Local-only source with no remote mediator, so nothing is fetched from the network.
        return assetDao.getPagingByType(type);
    }

    /**
     * 创建资产分页数据，支持远程中介
     * @param assetType 资产类型
     * @param pageSize 本地分页大小
     * @param remotePageSize 远程API页面大小（1-100）
     * @return 包含资产列表的PagingData
     */
    @SuppressLint("UnsafeOptInUsageError")
    @NonNull
    public Observable<PagingData<AssetEntity>> getPagingData(
            @NonNull String assetType,
            int pageSize,
            @IntRange(from = 1, to = 100) int remotePageSize) {
        // Pages of pageSize rows come from the database while the mediator fetches remotePageSize
        // items per call; for example, 20 and 50 show 20 rows per local page and store 50 per
        // network call. The factory returns a fresh source each time, because a Room source is
        // single-use and is invalidated when the mediator writes.
        return PagingRx.getObservable(new Pager<>(new PagingConfig(pageSize),
                null,
                new AssetRemoteMediator(database,assetApi, assetDao,remoteKeyDao,assetType,remotePageSize),
                () -> this.getPagingSource(assetType)));
    }

    /**
     * 获取指定类型的分页数据源
     * @param assetType 资产类型
     * @return 分页数据源
     */
    private PagingSource getPagingSource(String assetType) {
        return assetDao.getPagingByType(assetType);
    }

    /**
     * 创建远程资产并在本地存储（如果纪元未更改）
     * @param assetType 资产类型
     * @param publicUrl 可访问资产的URL
     * @param metadata 资产元数据
     * @return 包含创建后资产实体的Observable
     */
    @NonNull
    public Observable<AssetEntity> createAsset(@NonNull String assetType,
                                             @NonNull String publicUrl,
                                             @NonNull AssetMetadata metadata) {
        // The epoch is captured before the network call so saveResponse can tell whether reset ran
        // while it was in flight.
        final int capturedEpoch = epoch.get();
        long duration = 0L;
        if(metadata.getDurationMs() != null)
        {
         duration = metadata.getDurationMs().longValue();
        }
        // The request carries type, URL, name, MIME type, thumbnail, width, height, size and
        // duration.
        MaterialRegisterRequest request = new MaterialRegisterRequest(assetType,
                publicUrl,metadata.getName(),metadata.getMimeType(),
                metadata.getThumbnailUrl() ,metadata.getWidth() ,metadata.getHeight(),metadata.getFileSizeBytes(),duration);

        // Register, retry or log in as needed, then map the response to an entity and store it.
        return assetApi.registerMaterial(request)
                .compose(RetryLoginTransformers.retryAndLogin(true, true))
                .subscribeOn(Schedulers.io())
                .map(r -> saveResponse(capturedEpoch, r));
    }

    /**
     * 保存注册响应到本地数据库（带事务）
     * @param capturedEpoch 捕获的纪元值
     * @param response 资产注册返回结果
     * @return 本地存储的资产实体
     */
    private AssetEntity saveResponse(int capturedEpoch,AssetInfo response) throws Exception {
        final AssetEntity entity = toEntity(response);
        // After a reset the entity is still emitted to the caller but not written, so the cleared
        // table stays empty.
        if (this.epoch.get() == capturedEpoch) {
            database.runInTransaction(() -> saveAsset(entity));
        }
        return entity;
    }

    /**
     * 将远程响应映射为资产实体
     * @param r 远程响应
     * @return 映射后的资产实体
     */
    @NonNull
    private static AssetEntity toEntity(@NonNull AssetInfo r) {
        // The remote review status is mapped to a local status, an empty fail reason becomes null,
        // and the current time is taken in whole seconds.
        String status = AssetStatusMapper.toLocalStatus(r.getVolcAssetStatus());
        String reviewReason = TextUtils.isEmpty(r.getVolcFailReason())
                ? null
                : r.getVolcFailReason();
        long now = System.currentTimeMillis()/1000;
        // Arguments follow the updateFields column order, with 5 in the review wait interval
        // position; the last two are null and the current time.
        return new AssetEntity(r.getAssetId(),r.getVolcAssetId(),r.getType(),status,
                r.getUrl(),r.getThumbnailUrl(),r.getName(),
                r.getMimeType(),r.getDuration(),r.getSize(),
                r.getWidth(),r.getHeight(),reviewReason,5,
                r.getCreatedAt(),null,now);
    }

    /**
     * 将资产实体保存到数据库
     * @param entity 要保存的资产实体
     */
    private void saveAsset(AssetEntity entity) {
        // syncAssets updates first and inserts only when no row matched, so an existing row keeps
        // the columns updateFields leaves out, such as reviewed_at and local_created_at.
        assetDao.syncAssets(Collections.singletonList(entity));
    }

    /**
     * 上传本地文件，创建资产，并在单条数据库事务中应用响应
     * @param assetType 资产类型
     * @param localFilePath 本地文件路径
     * @param metadata 资产元数据
     * @return 包含持久化资产实体的Observable
     */
    @NonNull
    public Observable<AssetEntity> uploadFile(@NonNull String assetType,
                                            @NonNull String localFilePath,
                                            @NonNull AssetMetadata metadata) {

        // If the upload errors, no registration is made; the epoch is captured when the URL
        // arrives, not when the upload starts.
        return uploader.uploadLocalFile(localFilePath)
                .flatMap(url -> uploadAndCreate(assetType, metadata, url));
    }

    /**
     * 根据URL创建资产
     * @param assetType 资产类型
     * @param metadata 资产元数据
     * @param resp URL
     * @return 创建后的Observable
     */
    private ObservableSource<AssetEntity> uploadAndCreate(String assetType, AssetMetadata metadata, String resp) throws Exception {
        // Also used as the flatMap function, so each emitted URL leads to one registration.
        return createAsset(assetType, resp, metadata);
    }

    /**
     * 为已知assetId应用远程响应中的状态变更
     * @param assetId 资产ID
     * @param response 远程响应
     */
    public void applyResponse(int assetId, @NonNull AssetInfo response) {
        // Uses the current epoch, so the check in applyResponseIfCurrent passes unless reset runs
        // between the two reads.
        applyResponseIfCurrent(assetId, response, this.epoch.get());
    }

    /**
     * 仅当纪元匹配时应用远程响应中的状态变更
     * @param assetId 资产ID
     * @param response 远程响应
     * @param capturedEpoch 期望的纪元值
     */
    public void applyResponseIfCurrent(int assetId,
                                       @NonNull AssetInfo response,
                                       int capturedEpoch) {
        // Stale responses are dropped without touching the table.
        if (this.epoch.get() != capturedEpoch) return;

        String status = AssetStatusMapper.toLocalStatus(response.getVolcAssetStatus());
        String rejectReason = TextUtils.isEmpty(response.getVolcFailReason())
                ? null
                : response.getVolcFailReason();
        Long reviewedAt = null;

        // 仅当审核结束且本地资产仍处于待审核状态时记录审核时间
        if (AssetStatusMapper.isReviewFinished(status) && (boolean)assetDao.getById(assetId).map(AssetRepository::isPendingReview).orElse(false)){
            reviewedAt = System.currentTimeMillis() / 1000;
        }

        // Returns the count of rows changed, which is 0 when the id is not stored; the count is
        // not used here.
        assetDao.updateStatus(assetId, status, rejectReason, reviewedAt);
    }

    /**
     * 检查资产当前状态是否为待审核
     * @param a 资产实体
     * @return true 如果状态为待审核，false 否则
     */
    private static Boolean isPendingReview(AssetEntity a){
        // True only when the stored status equals the string AppSettings.key returns for these
        // arguments.
        return AppSettings.key(StringDecoder.decode("", ""), AssetStatusMapper.PENDING_REVIEW).equals(a.readStatus());
    }
}
