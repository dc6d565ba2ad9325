/*
 * Fetches a task's detail through AiTaskRepository and rewrites it as a BaseResponse with code 200
 * whose data holds only result_url. The old record screens can then read it in the reply form they
 * already use. Errors from the detail request pass through unchanged as onError.
 */
package com.ai.photoart.fx.repository;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.beans.VideoFaceswapResultResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quametix.common.http.beans.BaseResponse;

import app.api.model.TaskInfo;

import io.reactivex.Observable;

/**
 * The result of an old-style video face swap record (Tb_Custom_Generate): asked of the server's task
 * detail, answered in the common reply form the record screens read.
 */
public class FaceSwapRepository {

    private static volatile FaceSwapRepository instance;

    private final Gson gson = new Gson();

    private FaceSwapRepository() {
    }

    public static FaceSwapRepository getInstance() {
        if (instance == null) {
            synchronized (FaceSwapRepository.class) {
                if (instance == null) {
                    instance = new FaceSwapRepository();
                }
            }
        }
        return instance;
    }

    @NonNull
    public Observable<BaseResponse<VideoFaceswapResultResponse>> queryFaceSwapResult(String faceSwapTaskId) {
        return AiTaskRepository.getInstance().fetchTaskDetail(faceSwapTaskId).map(this::toResponse);
    }

    /**
     * The reply is built as JSON and then converted with the full generic type, so data becomes a
     * VideoFaceswapResultResponse; a null result address becomes a JSON null and so a null field.
     */
    private BaseResponse<VideoFaceswapResultResponse> toResponse(@NonNull TaskInfo info) {
        JsonObject data = new JsonObject();
        data.addProperty("result_url", info.getResultUrl());
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.add("data", data);
        return gson.fromJson(reply, new TypeToken<BaseResponse<VideoFaceswapResultResponse>>() {
        }.getType());
    }
}
