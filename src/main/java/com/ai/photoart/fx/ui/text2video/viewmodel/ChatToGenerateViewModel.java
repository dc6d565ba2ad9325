/*
 * Turns a chat-style generation request into a server task. Reference paths from the model are
 * split into already-remote ones and local files to upload, and the upload results are written
 * back into their original positions. One of three repository calls is then chosen by business
 * type to create the task. The resulting TaskPollRequest is saved through AiTaskRepository with a
 * map from uploaded address to local path, and its task id is posted as the result. The whole Rx
 * chain is held through setCallbackDisposable, with success and failure routed to handleSuccess
 * and handleError.
 */
package com.ai.photoart.fx.ui.text2video.viewmodel;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;

import app.rx.SchedulerTransformers;

import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.MediaRefUtils;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.model.ChatToGenerateModel;
import com.ai.photoart.fx.model.MultiRefItem;
import com.ai.photoart.fx.repository.AiTaskRepository;
import com.ai.photoart.fx.ui.photo.basic.BasePhotoViewModel;
import com.ai.photoart.fx.utils.FileUtils;
import com.ai.photoart.fx.material.model.MaterialCategory;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import app.business.BusinessTypes;

import app.api.model.TaskPollRequest;

import app.business.ModelDescriptor;

public class ChatToGenerateViewModel extends BasePhotoViewModel<ModelDescriptor, String> {

    /** The readable stand-in for the hidden prefix the Seedance pages put before a chosen asset's id. */
    public static final String ASSET_PREFIX = "asset://";

    /**
     * Entry point when no MultiRefItem list is available; the empty list reaches
     * MediaRefUtils.buildPrompt on the multimodal path.
     */
    public void generate(@NonNull Context context, @NonNull ModelDescriptor business, @NonNull ChatToGenerateModel model) {
        generateWithUploads(context, business, model, Collections.emptyList());
    }

    // 任务生成
    public void generateWithUploads(@NonNull Context context, @NonNull ModelDescriptor business, @NonNull ChatToGenerateModel model, @NonNull List<MultiRefItem> uploadedItems) {
        // Logs an analytics event tagged with the business name before any upload starts, so it
        // fires even if the request later fails.
        AnalyticsUtils.logPairEvent(
                StringDecoder.decode("", ""),
                new Pair<>(StringDecoder.decode("", ""), business.getName()),
                new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        List<String> imagePaths = model.getImagePaths();
        List<String> videoPaths = model.getVideoPaths();
        List<String> audioPaths = model.getAudioPaths();

        final int imageSize = imagePaths.size();
        final int videoSize = videoPaths.size();
        final int audioSize = audioPaths.size();
        // All three lists share one slot array: images take indices 0 to imageSize-1, then videos,
        // then audio. buildGenerateRequest relies on the same ranges to split them back apart.
        final int size = imageSize + videoSize + audioSize;

        // 遍历所有参考素材，提取远程地址，收集待上传文件；
        // 对于本地文件，将uri提出来等待上传后再处理
        String[] imagePathList = new String[size];
        final ArrayList<String> localPathList = new ArrayList<>();
        for (int i = 0; i < size; ++i) {
            String path = null;
            if (i < imageSize) {
                path = imagePaths.get(i);
            } else if (i - imageSize < videoSize) {
                path = videoPaths.get(i - imageSize);
            } else {
                path = audioPaths.get(i - imageSize - videoSize);
            }

            if (path != null) {
                // Remote URLs and ASSET_PREFIX ids are used as they are; every other path is
                // queued for upload and its slot left null for later backfill.
                if (FileUtils.isRemoteUrl(path) || path.startsWith(ASSET_PREFIX)) {
                    imagePathList[i] = path;
                } else {
                    localPathList.add(path);
                }
            }
        }

        // Example: images [remote A, local B], videos [local C] and no audio give slots [A, null,
        // null] and localPathList [B, C]; the upload results then fill the two null slots in that
        // order.
        setCallbackDisposable(uploadImages(localPathList)
                .flatMap(imageSignatureList ->
                        buildGenerateRequest(imagePathList, localPathList, imageSize, videoSize, business, context, model, uploadedItems, imageSignatureList)
                ).compose(SchedulerTransformers.computationToMainTransformer())
                .subscribe(
                        result -> handleSuccess(business, result),
                        error -> handleError(business, error)
                ));
    }

    /**
     * Takes imageSignatureList and localPaths from the front, one pair per null slot, so the
     * upload results must come back in the same order as localPaths. Continuing the example,
     * results [sB, sC] turn the slots into [A, sB, sC] and the map into {sB to B, sC to C}. The
     * split then gives imageUrls [A, sB] and videoUrls [sC].
     */
    private ObservableSource<String> buildGenerateRequest(String[] paths, ArrayList<String> localPaths, int imageSize, int videoSize, ModelDescriptor business, Context context, ChatToGenerateModel model, List<MultiRefItem> uploadedItems, List<String> imageSignatureList) throws Exception {
        LinkedHashMap<String, String> uploadedPhotoMap = new LinkedHashMap<>();
        // 回填上传后的素材地址
        for (int i = 0; i < paths.length; ++i) {
            if (paths[i] == null) {
                // The assignment inside put writes the uploaded address into the array and keys
                // the map by it, with the local path it replaced as value; LinkedHashMap keeps
                // slot order.
                uploadedPhotoMap.put(paths[i] = imageSignatureList.remove(0), localPaths.remove(0));
            }
        }

        ArrayList<String> imageUrls = new ArrayList<>();
        ArrayList<String> videoUrls = new ArrayList<>();
        ArrayList<String> audioUrls = new ArrayList<>();
        // 遍历并回填对应参考素材地址
        for (int i = 0; i < paths.length; ++i) {
            String path = paths[i];
            if (i < imageSize) {
                imageUrls.add(path);
            } else if (i - imageSize < videoSize) {
                videoUrls.add(path);
            } else {
                audioUrls.add(path);
            }
        }

        Observable<TaskPollRequest> request;
        // Text-to-video and any multi-reference business send images, videos and audio plus a
        // prompt rebuilt from uploadedItems. The other two branches send only imageUrls with the
        // raw prompt, so video and audio references are not passed on there.
        if (Objects.equals(business.getName(), BusinessTypes.TEXT_TO_VIDEO.getName())
                || BusinessTypes.getCategory(business.getName()) == BusinessTypes.MULTI_REFERENCE) {
            String processedPrompt = MediaRefUtils.buildPrompt(context, model.getPrompt(), uploadedItems);
            request = getRepository().createMultimodalTask(
                    business.getName(),
                    processedPrompt,
                    imageUrls,
                    videoUrls,
                    audioUrls,
                    model.getOutputConfig()
            );
        } else {
            // In the single-type branch, a DIRECT_PROMPT model selects createVideoTask and every
            // other model selects createMediaTask.
            if (business.getModel() == MaterialCategory.DIRECT_PROMPT) {
                request = getRepository().createVideoTask(
                        business.getName(),
                        model.getPrompt(),
                        imageUrls,
                        model.getOutputConfig()
                );
            } else {
                request = getRepository().createMediaTask(
                        business.getName(),
                        model.getPrompt(),
                        imageUrls,
                        model.getOutputConfig()
                );
            }
        }

        // Saving happens inside map, so the task is stored before its id reaches the subscriber.
        return request.map(taskPollRequest -> requestGeneration(business, uploadedPhotoMap, taskPollRequest));
    }

    /**
     * Records the created task with the current time and the uploaded-to-local map, then returns
     * the task id that becomes the posted result.
     */
    private static String requestGeneration(ModelDescriptor business, LinkedHashMap<String, String> uploadedPhotoMap, TaskPollRequest taskPollRequest) throws Exception {
        // 生成任务
        AiTaskRepository.getInstance().saveGeneratedTask(
                business.getModel(),
                business.getName(),
                null,
                "",
                uploadedPhotoMap,
                System.currentTimeMillis(),
                taskPollRequest
        );
        return taskPollRequest.getTaskId();
    }

    private void handleSuccess(ModelDescriptor business, String requestId) throws Exception {
        postResult(business, requestId);
    }
}
