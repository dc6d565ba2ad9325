package com.ai.photoart.fx.asset.db;

import androidx.annotation.Nullable;
import androidx.paging.PagingSource;
import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Upsert;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Optional;

/**
 * AssetDao
 * 数据库访问接口
 */
@Dao
public interface AssetDao {

    /**
     * 批量插入或更新资产实体
     *
     * @param entities 资产实体列表
     */
    @Upsert
    void upsertAll(List<AssetEntity> entities);

    /**
     * 插入或更新单个资产实体
     *
     * @param entity 资产实体
     */
    @Upsert
    void upsert(AssetEntity entity);

    /**
     * 批量同步资产实体，采用先更新后插入的策略
     * 如果更新影响行数为0，则执行插入操作
     *
     * @param entities 资产实体列表
     */
    @Transaction
    default void syncAssets(List<AssetEntity> entities) {
        for (AssetEntity e : entities) {
            int updated = updateFields(
                    e.readAssetId(),
                    e.readVolcAssetId(),
                    e.readAssetType(),
                    e.readStatus(),
                    e.readRemoteUrl(),
                    e.readThumbnailUrl(),
                    e.readName(),
                    e.readMimeType(),
                    e.readDurationMs(),
                    e.readFileSizeBytes(),
                    e.readWidth(),
                    e.readHeight(),
                    e.readRejectReasonCode(),
                    e.readReviewWaitInterval(),
                    e.readCreatedAt()
            );
            if (updated == 0) {
                upsert(e);
            }
        }
    }

    /**
     * 根据资产类型获取分页资产列表
     * 按照本地创建时间降序，资产ID降序的顺序排列
     *
     * @param assetType 资产类型
     * @return 分页数据源
     */
    @Query("SELECT * FROM asset WHERE asset_type = :assetType ORDER BY local_created_at DESC, asset_id DESC")
    PagingSource<Integer, AssetEntity> getPagingByType(String assetType);

    /**
     * 获取处于待审核状态的资产列表
     * 按照本地创建时间升序，资产ID升序的顺序排列
     *
     * @return 待审核资产列表
     */
    @Query("SELECT * FROM asset WHERE status = 'PENDING_REVIEW' ORDER BY local_created_at ASC, asset_id ASC")
    List<AssetEntity> getPendingReview();

    /**
     * 更新资产审核结果和状态
     *
     * @param assetId          资产ID
     * @param status           新的资产状态
     * @param rejectReasonCode 拒绝原因代码，通过时为null
     * @param reviewedAt       审核时间戳，未审核时为null
     * @return 影响的行数
     */
    @Query("UPDATE asset SET status = :status, reject_reason_code = :rejectReasonCode, reviewed_at = :reviewedAt WHERE asset_id = :assetId")
    int updateStatus(int assetId, String status, @Nullable String rejectReasonCode, @Nullable Long reviewedAt);

    /**
     * 更新资产的完整字段信息
     *
     * @param assetId           资产ID
     * @param volcAssetId       火山引擎资产ID
     * @param assetType         资产类型
     * @param status            资产状态
     * @param remoteUrl         远程URL地址
     * @param thumbnailUrl      缩略图URL地址
     * @param name              资产名称
     * @param mimeType          MIME类型
     * @param durationMs        资产时长（毫秒）
     * @param fileSizeBytes     文件大小（字节）
     * @param width             资产宽度
     * @param height            资产高度
     * @param rejectReasonCode  拒绝原因代码
     * @param reviewWaitInterval 审核等待间隔
     * @param createdAt         创建时间
     * @return 影响的行数
     */
    @Query("UPDATE asset SET volc_asset_id = :volcAssetId, asset_type = :assetType, status = :status, remote_url = :remoteUrl, thumbnail_url = :thumbnailUrl, name = :name, mime_type = :mimeType, duration_ms = :durationMs, file_size_bytes = :fileSizeBytes, width = :width, height = :height, reject_reason_code = :rejectReasonCode, review_wait_interval = :reviewWaitInterval, created_at = :createdAt WHERE asset_id = :assetId")
    int updateFields(
            int assetId,
            String volcAssetId,
            String assetType,
            String status,
            @Nullable String remoteUrl,
            @Nullable String thumbnailUrl,
            @Nullable String name,
            @Nullable String mimeType,
            long durationMs,
            long fileSizeBytes,
            int width,
            int height,
            @Nullable String rejectReasonCode,
            int reviewWaitInterval,
            @Nullable String createdAt
    );

    /**
     * 根据资产ID删除单个资产
     *
     * @param assetId 资产ID
     * @return 删除的行数
     */
    @Query("DELETE FROM asset WHERE asset_id = :assetId")
    int deleteById(int assetId);

    /**
     * 根据资产ID查询资产实体
     *
     * @param assetId 资产ID
     * @return 可选的资产实体
     */
    @Query("SELECT * FROM asset WHERE asset_id = :assetId")
    Optional<AssetEntity> getById(int assetId);

    /**
     * 根据资产ID观察资产实体变化
     *
     * @param assetId 资产ID
     * @return Flowable，可观察资产实体的变化
     */
    @Query("SELECT * FROM asset WHERE asset_id = :assetId")
    Flowable<Optional<AssetEntity>> observeById(int assetId);

    /**
     * 删除所有资产数据
     *
     * @return 删除的行数
     */
    @Query("DELETE FROM asset")
    int deleteAll();
}
