/*
 * Starts a magic-fill job: it logs an analytics event, uploads the photo and its mask, creates an
 * inpaint task from the uploaded paths, saves that task locally and hands its id back to the base
 * view model. The work is one Rx chain: uploadImages feeds buildUploadRequest, which maps the
 * created task through uploadMask. Only after that does the chain switch schedulers for delivery.
 * Success goes to postResult and failure to handleError, both keyed by the same style.
 */
package com.ai.photoart.fx.ui.magicfill.viewmodel;

import android.util.Pair;

import app.rx.SchedulerTransformers;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.repository.AiTaskRepository;
import com.ai.photoart.fx.ui.photo.basic.BasePhotoViewModel;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import app.api.model.TaskPollRequest;

import androidx.annotation.NonNull;

public class MagicFillUploadViewModel extends BasePhotoViewModel<PhotoStyle, String> {

	public void submitMagicFill(@NonNull PhotoStyle photoStyle, @NonNull String photoPath,
								@NonNull String photoMaskPath,
								@NonNull String prompt) {
		AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
				Pair.create(StringDecoder.decode("", ""), photoStyle.getBusinessType()),
				Pair.create(StringDecoder.decode("", ""), photoStyle.getStyleId()),
				Pair.create(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

		// Order matters: the photo is first and the mask second, and buildUploadRequest reads the
		// uploaded list by those same indices.
		List<String> pathList = Arrays.asList(photoPath, photoMaskPath);
		// Only the task id reaches the subscriber; any failure in the upload, the task creation or
		// the local save ends in onUploadError.
		setCallbackDisposable(
				uploadImages(pathList)
						.flatMap(uploadPathList -> buildUploadRequest(photoStyle,
								prompt, photoPath, photoMaskPath,
								uploadPathList))
						.compose(SchedulerTransformers.computationToMainTransformer())
						.subscribe(taskId -> onUploadSuccess(photoStyle, taskId),
								e -> onUploadError(photoStyle, e))
		);
	}

	private io.reactivex.ObservableSource<String> buildUploadRequest(PhotoStyle photoStyle, String prompt,
											String originalPhotoPath, String photoMaskPath,
											List<String> uploadedPathList) throws Exception {
		// Index 0 is taken as the uploaded photo and index 1 as the uploaded mask, so a result
		// list with fewer than two entries throws here and the error reaches onUploadError.
		String uploadedPath = uploadedPathList.get(0);
		String uploadedMaskPath = uploadedPathList.get(1);
		return getRepository()
				.createInpaintTask(
						photoStyle.getBusinessType(),
						photoStyle.getStyleId(),
						uploadedPath,
						uploadedMaskPath,
						prompt
				)
				.map(task -> uploadMask(uploadedPath, originalPhotoPath,
						uploadedMaskPath, photoMaskPath,
						photoStyle,
						task));
	}

	private static String uploadMask(String uploadPath,
									 String originalPhotoPath,
									 String uploadedMaskPath,
									 String photoMaskPath, PhotoStyle photoStyle,
									 TaskPollRequest task) throws Exception {
		// Maps each uploaded path to the local file it came from; LinkedHashMap keeps the photo
		// entry ahead of the mask entry, and equal uploaded paths would collapse into one entry.
		LinkedHashMap<String, String> uploadedPathMap = new LinkedHashMap<>();
		uploadedPathMap.put(uploadPath, originalPhotoPath);
		uploadedPathMap.put(uploadedMaskPath, photoMaskPath);
		AiTaskRepository.getInstance()
				.saveGeneratedTask(photoStyle.getCategoryId(),
						photoStyle.getBusinessType(),
						photoStyle.getStyleId(),
						photoStyle.getPreviewListPic(),
						uploadedPathMap,
						System.currentTimeMillis(),
						task);
		return task.getTaskId();
	}

	private void onUploadSuccess(PhotoStyle photoStyle, String taskId) throws Exception {
		postResult(photoStyle, taskId);
	}

	private void onUploadError(PhotoStyle photoStyle, Throwable e) throws Exception {
		handleError(photoStyle, e);
	}
}
