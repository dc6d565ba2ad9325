/*
 * Uploads a user's custom template file and creates a local record for its server-side detection
 * task. startUpload fetches a signed upload target for the format, PUTs the file with OkHttp, and
 * requests the body template's detect task. It then saves a CustomTemplateRecord marked PROCESSING
 * with an estimated finish time, restarts TemplateTaskPoller, and observes the record by primary
 * key. Each emitted record, or null on failure, goes to recordLiveData on the main thread. Passing
 * an existing record reuses its key and cached file.
 */
package com.ai.photoart.fx.ui.custom.viewmodel;

import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.api.model.SignedBodyTemplate;
import app.api.model.TaskPollRequest;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.DetectTaskStatus;
import com.ai.photoart.fx.beans.CustomTemplateRecord;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.ImageAspectUtils;
import com.ai.photoart.fx.common.utils.MediaFileUtils;
import com.ai.photoart.fx.exception.business.ErrorCodeBusinessException;
import com.ai.photoart.fx.repository.CustomTemplateRepository;
import com.ai.photoart.fx.repository.TemplateRepository;
import com.quametix.common.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadTemplateViewModel extends ViewModel {

    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Holds the latest saved record; null means the chain failed or the observed Optional was
     * empty.
     */
    private final MutableLiveData<CustomTemplateRecord> recordLiveData = new MutableLiveData<>();
    private final TemplateRepository uploadRepository = TemplateRepository.getInstance();
    private final CustomTemplateRepository recordRepository = CustomTemplateRepository.getInstance();
    /**
     * Subscription for the whole upload chain; cancelUpload disposes it.
     */
    private Disposable pollDisposable;

    /**
     * Runs synchronously on the io thread because execute() blocks until the PUT completes. A
     * successful response emits the body template id. A failed response code or any exception
     * becomes an UPLOAD_FAILED error. Each case logs an analytics event with the file duration
     * divided by 1000.
     */
    private static ObservableSource<String> uploadFileAndCheck(String filePath, SignedBodyTemplate signedBodyTemplate) throws Exception {
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        RequestBody requestBody = RequestBody.create(new File(filePath), MediaType.parse(StringDecoder.decode("", "")));
        Request request = new Request.Builder()
                .put(requestBody)
                .url(signedBodyTemplate.getSignUrl())
                .build();
        // try-with-resources closes the response on every branch; the catch also receives
        // exceptions thrown by the analytics calls inside the try.
        try (Response response = okHttpClient.newCall(request).execute()) {
            if (response.isSuccessful()) {
                // Success
                AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""), new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
                        new Pair<>(StringDecoder.decode("", ""), String.valueOf(ImageAspectUtils.getDuration(filePath) / 1000)));
                return Observable.just(signedBodyTemplate.getBodyTemplateId());
            } else {
                // Failed
                AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""), new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
                        new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "") + response.code() + " " + response.message()),
                        new Pair<>(StringDecoder.decode("", ""), String.valueOf(ImageAspectUtils.getDuration(filePath) / 1000)));
                return Observable.error(
                        new ErrorCodeBusinessException(ErrorCode.UPLOAD_FAILED,
                                StringDecoder.decode("", "")));
            }
        } catch (Exception e) {
            AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""), new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
                    new Pair<>(StringDecoder.decode("", ""), e.getMessage()),
                    new Pair<>(StringDecoder.decode("", ""), String.valueOf(ImageAspectUtils.getDuration(filePath) / 1000)));
            return Observable.error(
                    new ErrorCodeBusinessException(ErrorCode.UPLOAD_FAILED,
                            StringDecoder.decode("", ""), e));
        }
    }

    /**
     * Runs inside map after the detect task is created; it returns the primary key that
     * startUpload then observes.
     */
    private String saveTemplateRecord(CustomTemplateRecord oldRecord, String filePath, String type, String bodyId, TaskPollRequest pollRequest) throws Exception {
        long createTime = System.currentTimeMillis();

        String primary;
        String cacheFile;

        // Existing records keep their key and cached file; a new record uses the creation time in
        // milliseconds as its key and copies the source file into the cache directory.
        if (oldRecord != null) {
            primary = oldRecord.getPrimaryKey();
            cacheFile = oldRecord.getFilePath();
        } else {
            primary = String.valueOf(createTime);
            cacheFile = MediaFileUtils.copyToCacheDir(filePath);
        }

        CustomTemplateRecord record = new CustomTemplateRecord();
        record.setPrimaryKey(primary);
        record.setTimestamps(createTime);
        record.setFormat(type);
        record.setFilePath(cacheFile);
        record.setDuration(ImageAspectUtils.getDuration(cacheFile));
        //upload success and then detect
        record.setBodyTemplateId(bodyId);
        record.setDetectTaskId(pollRequest.getTaskId());
        record.setDetectTaskUrl(pollRequest.getUrlPath());
        record.setDetectTaskType(pollRequest.getTaskType());
        record.setDetectTaskStatus(DetectTaskStatus.PROCESSING);
        // Sets when the poller starts checking; for example, a waitInterval of 8 makes isPollDue
        // false for about 8000 ms.
        record.setDetectEstimatedTime(System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(pollRequest.getWaitInterval()));

        // update is called for both new and reused keys.
        recordRepository.update(record);

        // Restarts the shared poller with a 1 s first delay and a 5 s period so the new record is
        // picked up; this cancels any loop already running.
        TemplateTaskPoller.getInstance().startPolling(1, 5, TimeUnit.SECONDS);

        return primary;
    }

    /**
     * Asks for the body template's detect task, then saves the record from the returned poll
     * request and emits its primary key.
     */
    private ObservableSource<String> createRecordAfterUpload(CustomTemplateRecord oldRecord, String filePath, String type, String bodyId) throws Exception {
        return uploadRepository.fetchBodyTemplate(bodyId)
                .map(pollRequest -> this.saveTemplateRecord(oldRecord, filePath, type, bodyId, pollRequest));
    }

    /**
     * Runs on the main thread; an empty Optional posts null, the same value the error path posts.
     */
    private void onRecordSaved(Optional<CustomTemplateRecord> value) throws Exception {
        CustomTemplateRecord customRecord = value.orElse(null);
        LogUtils.verbose(TAG, StringDecoder.decode("", "") + customRecord);
        recordLiveData.setValue(customRecord);
    }

    private void onSaveError(Throwable throwable) throws Exception {
        LogUtils.verbose(TAG, StringDecoder.decode("", "") + throwable);
        recordLiveData.setValue(null);
    }

    public MutableLiveData<CustomTemplateRecord> getTemplateLiveData() {
        return recordLiveData;
    }

    /**
     * Clearing stops only this chain; the singleton poller started in saveTemplateRecord keeps
     * running.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        cancelUpload();
    }

    /**
     * Each call cancels an unfinished upload first. observeById turns the saved primary key into
     * the record values posted by onRecordSaved.
     */
    public void startUpload(String type, String filePath, @Nullable CustomTemplateRecord oldRecord) {
        cancelUpload();
        pollDisposable = uploadRepository.fetchFormatConfig(type)
                .subscribeOn(Schedulers.io())
                .flatMap(config -> uploadFileAndCheck(filePath, config))
                .flatMap(bodyId -> createRecordAfterUpload(oldRecord, filePath, type, bodyId))
                .flatMap(recordRepository::observeById)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onRecordSaved,
                        this::onSaveError
                );
    }

    /**
     * Also clears the field when nothing is running.
     */
    private void cancelUpload() {
        if (pollDisposable != null && !pollDisposable.isDisposed()) {
            pollDisposable.dispose();
        }
        pollDisposable = null;
    }
}
