/*
 * Wraps the Retrofit AiApi interface in one shared instance and turns each generation feature into
 * a single request Observable. Most task creators look up the business type in StyleRepository to
 * get its URL path. If the type is unknown, they fail with NO_SUPPORT_BUSINESS after a 500 ms
 * delay. Otherwise they build either a parameter map with keys from AppSettings.key or a typed
 * request body, attach AnalyticsManager common params, and compose RetryLoginTransformers. Prompt,
 * tag, quota and face-analysis calls post a request object directly, with no business lookup and
 * no passAll step. Task creators emit a TaskPollRequest for later polling, except
 * createFacialTask, which emits a TaskResult.
 */
package com.ai.photoart.fx.repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.FacialFeature;
import com.ai.photoart.fx.beans.PhotoBean;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.exception.business.ErrorCodeBusinessException;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.model.OutputConfig;
import com.ai.photoart.fx.network.RetrofitProvider;
import com.ai.photoart.fx.network.RetryLoginTransformers;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;

import analytics.AnalyticsManager;
import app.network.api.AiApi;
import app.business.BusinessTypes;
import app.api.model.CreateTaskRequest;
import app.api.model.CreditBalance;
import app.api.model.FaceDetectResult;
import app.api.model.GenerationRequest;
import app.api.model.ImageIdPair;
import app.api.model.ImageIdRequest;
import app.api.model.KeywordRequest;
import app.api.model.PromptRequest;
import app.api.model.PromptsRequest;
import app.api.model.StyleSwapRequest;
import app.api.model.TaskPollRequest;
import app.api.model.TaskResult;
import app.api.model.VideoRequest;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PhotoGenerateApi {
	/**
	 * Created once in InstanceHolder from the Retrofit instance held by RetrofitProvider.
	 */
	@NonNull
	private final AiApi api;

	/**
	 * InstanceHolder is initialized on the first call, and class initialization runs once, so
	 * every caller gets the same object.
	 */
	public static PhotoGenerateApi getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public Observable<TaskPollRequest> createCoupleTask(String businessType, String styleId, String maleImageId, String femaleImageId) {
		PhotoStyleBusiness business = StyleRepository.getInstance().findBusiness(businessType);
		// Passing true to delay makes the error wait 500 ms as well; with false it would reach the
		// subscriber at once.
		if (business == null) return Observable.<TaskPollRequest>error(new ErrorCodeBusinessException(ErrorCode.NO_SUPPORT_BUSINESS, StringDecoder.decode("", ""))).delay(500, TimeUnit.MILLISECONDS, true);

		// Keys pass through AppSettings.key. The map becomes the body of submitMapToUrl, sent to
		// the business URL path.
		Map<String, Object> params = new HashMap<>();
		params.put(AppSettings.key(StringDecoder.decode("", ""), "style_id"), styleId);
		params.put(AppSettings.key(StringDecoder.decode("", ""), "male_image_id"), maleImageId);
		params.put(AppSettings.key(StringDecoder.decode("", ""), "female_image_id"), femaleImageId);

		return api.submitMapToUrl(business.getUrlPath(), params, AnalyticsManager.getInstance().getCommonParams()).compose(RetryLoginTransformers.retryAndLogin(true, true)).compose(RetryLoginTransformers.passAll());
	}

	/**
	 * Posts the raw prompt with no business lookup, and skips passAll.
	 */
	public Observable<PromptsRequest> optimizePrompt(String prompt) {
		return api.generatePrompt(new PromptRequest(prompt)).compose(RetryLoginTransformers.retryAndLogin(true, true));
	}

	/**
	 * The two skin-tone entries use decoded keys directly rather than AppSettings.key. The gender
	 * value itself goes through AppSettings.key, with its first argument chosen by comparing
	 * gender to a decoded string.
	 */
	public Observable<TaskPollRequest> createGirlBoyTask(String businessType, String girlImageId, String boyImageId, String girlSkinTone, String boySkinTone, String gender) {
		PhotoStyleBusiness business = StyleRepository.getInstance().findBusiness(businessType);
		if (business == null) return Observable.<TaskPollRequest>error(new ErrorCodeBusinessException(ErrorCode.NO_SUPPORT_BUSINESS, StringDecoder.decode("", ""))).delay(500, TimeUnit.MILLISECONDS, true);

		Map<String, Object> params = new HashMap<>();
		params.put(AppSettings.key(StringDecoder.decode("", ""), "girl_image_id"), girlImageId);
		params.put(AppSettings.key(StringDecoder.decode("", ""), "boy_image_id"), boyImageId);
		params.put(StringDecoder.decode("", ""), girlSkinTone);
		params.put(StringDecoder.decode("", ""), boySkinTone);
		params.put(AppSettings.key(StringDecoder.decode("", ""), "gender"), AppSettings.key(StringDecoder.decode(StringDecoder.decode("", "").equals(gender) ? "" : "", ""), gender));

		return api.submitMapToUrl(business.getUrlPath(), params, AnalyticsManager.getInstance().getCommonParams()).compose(RetryLoginTransformers.retryAndLogin(true, true)).compose(RetryLoginTransformers.passAll());
	}

	/**
	 * The language comes from RemoteConfigManager at call time, so a language change affects the
	 * next search.
	 */
	public Observable<List<String>> searchTags(String keyword, String businessType) {
		String locale = RemoteConfigManager.getInstance().getCurrentLanguage();
		return api.assistPrompt(new KeywordRequest(keyword, locale, businessType)).compose(RetryLoginTransformers.retryAndLogin(true, true));
	}

	/**
	 * The endpoint is picked only by whether any image ids are given. An empty list sends a
	 * text-only request, and otherwise the whole list goes in the list slot, even for a single
	 * image.
	 */
	public Observable<TaskPollRequest> createVideoTask(@NonNull String businessType, @NonNull String prompt, @NonNull List<String> imageIds, @NonNull OutputConfig outputConfig) {
		String url = "";
		VideoRequest videoRequest = null;
		if (imageIds.isEmpty()) {
			url = StringDecoder.decode("", "");
			videoRequest = new VideoRequest(prompt,
					null, null,
					outputConfig.getAspectRatio(), outputConfig.getResolution(),
					outputConfig.getDuration(), outputConfig.getModel());
		} else {
			url = StringDecoder.decode("", "");
			videoRequest = new VideoRequest(prompt,
					null, imageIds,
					outputConfig.getAspectRatio(), outputConfig.getResolution(),
					outputConfig.getDuration(), outputConfig.getModel());
		}

		return api.postGenToUrl(url, videoRequest, AnalyticsManager.getInstance().getCommonParams()).compose(RetryLoginTransformers.retryAndLogin(true, true)).compose(RetryLoginTransformers.passAll());
	}

	public Observable<TaskPollRequest> createMediaTask(@NonNull String businessType, @NonNull String prompt, @NonNull List<String> imageIds, @NonNull OutputConfig outputConfig) {
		String url = "";
		// Video and image generation have fixed endpoints. Every other type needs a
		// StyleRepository business for its URL, and an unknown one fails after the same 500 ms
		// delay.
		switch (BusinessTypes.fromType(businessType)) {
			case VIDEO_GENERATE:
				url = StringDecoder.decode("", "");
				break;
			case IMAGE_GENERATE:
				url = StringDecoder.decode("", "");
				break;
			default:
				PhotoStyleBusiness business = StyleRepository.getInstance().findBusiness(businessType);
				if (business == null) {
					return Observable.<TaskPollRequest>error(new ErrorCodeBusinessException(ErrorCode.NO_SUPPORT_BUSINESS, StringDecoder.decode("", ""))).delay(500, TimeUnit.MILLISECONDS, true);
				}
				url = business.getUrlPath();
				break;
		}

		// The image count picks the request shape. Zero ids sends neither slot; one id goes in the
		// single-image slot; two or more, such as ["a", "b"], go in the list slot.
		VideoRequest videoRequest = null;
		if (imageIds.isEmpty()) {
			videoRequest = new VideoRequest(prompt,
					null, null,
					outputConfig.getAspectRatio(), outputConfig.getResolution(),
					outputConfig.getDuration(), outputConfig.getModel());
		} else if (imageIds.size() == 1) {
			videoRequest = new VideoRequest(prompt,
					imageIds.get(0), null,
					outputConfig.getAspectRatio(), outputConfig.getResolution(),
					outputConfig.getDuration(), outputConfig.getModel());
		} else {
			videoRequest = new VideoRequest(prompt,
					null, imageIds,
					outputConfig.getAspectRatio(), outputConfig.getResolution(),
					outputConfig.getDuration(), outputConfig.getModel());
		}

		return api.postGenToUrl(url, videoRequest, AnalyticsManager.getInstance().getCommonParams()).compose(RetryLoginTransformers.retryAndLogin(true, true)).compose(RetryLoginTransformers.passAll());
	}


	/**
	 * ImageIdPair takes the face id first and the target second, the reverse of this method's
	 * parameter order. retryAndLogin gets false as its first argument here, unlike most calls.
	 */
	public Observable<TaskPollRequest> swapFace(String targetImageId, String faceImageId) {
		return api.customSwap(new ImageIdPair(faceImageId, targetImageId), AnalyticsManager.getInstance().getCommonParams()).compose(RetryLoginTransformers.retryAndLogin(false, true)).compose(RetryLoginTransformers.passAll());
	}

	/**
	 * The body is a typed StyleSwapRequest. The nullable per-person style ids are passed as given,
	 * and the output config supplies aspect ratio, resolution and duration but not the model.
	 */
	public Observable<TaskPollRequest> createMultiStyleTask(@NonNull String businessType, @NonNull String styleId,
													  @NonNull String maleImageId, @NonNull String femaleImageId,
													  @Nullable String maleStyleId, @Nullable String femaleStyleId,
													  @NonNull OutputConfig outputConfig) {
		PhotoStyleBusiness business = StyleRepository.getInstance().findBusiness(businessType);
		if (business == null) {
			return Observable.<TaskPollRequest>error(new ErrorCodeBusinessException(ErrorCode.NO_SUPPORT_BUSINESS, StringDecoder.decode("", "")))
					.delay(500, TimeUnit.MILLISECONDS, true);
		}

		StyleSwapRequest request = new StyleSwapRequest(
				styleId,
				maleImageId,
				femaleImageId,
				maleStyleId,
				femaleStyleId,
				outputConfig.getAspectRatio(),
				outputConfig.getResolution(),
				outputConfig.getDuration()
		);

		return api.postRequestToUrl(business.getUrlPath(), request, AnalyticsManager.getInstance().getCommonParams())
				.compose(RetryLoginTransformers.retryAndLogin(true, true))
				.compose(RetryLoginTransformers.passAll());
	}

	/**
	 * A null style id or prompt is sent as an empty string. Image and mask ids are passed as
	 * given.
	 */
	public Observable<TaskPollRequest> createInpaintTask(String businessType, String styleId, String imageId, String maskId, String prompt) {
		PhotoStyleBusiness business = StyleRepository.getInstance().findBusiness(businessType);
		if (business == null) {
			return Observable.<TaskPollRequest>error(new ErrorCodeBusinessException(ErrorCode.NO_SUPPORT_BUSINESS, StringDecoder.decode("", "")))
					.delay(500, TimeUnit.MILLISECONDS, true);
		}

		Map<String, Object> params = new HashMap<>();
		params.put(AppSettings.key(StringDecoder.decode("", ""), "style_id"), styleId == null ? "" : styleId);
		params.put(AppSettings.key(StringDecoder.decode("", ""), "image_id"), imageId);
		params.put(AppSettings.key(StringDecoder.decode("", ""), "mask_id"), maskId);
		params.put(AppSettings.key(StringDecoder.decode("", ""), "prompt"), prompt == null ? "" : prompt);


		return api.submitMapToUrl(business.getUrlPath(), params, AnalyticsManager.getInstance().getCommonParams())
				.compose(RetryLoginTransformers.retryAndLogin(true, true))
				.compose(RetryLoginTransformers.passAll());
	}

	/**
	 * The image, video and audio URL lists, together with the full output config including the
	 * model, go in a GenerationRequest posted to the business URL path.
	 */
	public Observable<TaskPollRequest> createMultimodalTask(@NonNull String businessType, @NonNull String prompt,
												@NonNull List<String> imageUrls,
												@NonNull List<String> videoUrls,
												@NonNull List<String> audioUrls,
												@NonNull OutputConfig outputConfig) {
		PhotoStyleBusiness business = StyleRepository.getInstance().findBusiness(businessType);
		if (business == null) {
			return Observable.<TaskPollRequest>error(new ErrorCodeBusinessException(ErrorCode.NO_SUPPORT_BUSINESS, StringDecoder.decode("", "")))
					.delay(500, TimeUnit.MILLISECONDS, true);
		}



		String url = business.getUrlPath();
		GenerationRequest request = new GenerationRequest(prompt, imageUrls, videoUrls, audioUrls,
				outputConfig.getAspectRatio(), outputConfig.getResolution(),
				outputConfig.getDuration(), outputConfig.getModel());

		return api.postToUrl(url, request, AnalyticsManager.getInstance().getCommonParams())
				.compose(RetryLoginTransformers.retryAndLogin(true, true))
				.compose(RetryLoginTransformers.passAll());
	}


	/**
	 * The list must not be empty, because the first photo supplies the image id and the path used
	 * to look up its saved facial features. Gender, skin tone and avatar entries are added only
	 * when that lookup finds a record.
	 */
	public Observable<TaskResult> createFacialTask(String businessType, String styleId, List<PhotoBean> photoBeanList) {
		PhotoStyleBusiness business = StyleRepository.getInstance().findBusiness(businessType);
		if (business == null) return Observable.<TaskResult>error(new ErrorCodeBusinessException(ErrorCode.NO_SUPPORT_BUSINESS, StringDecoder.decode("", ""))).delay(500, TimeUnit.MILLISECONDS, true);

		Map<String, Object> params = new HashMap<>();
		params.put(AppSettings.key(StringDecoder.decode("", ""), "style_id"), styleId);
		params.put(AppSettings.key(StringDecoder.decode("", ""), "image_id"), photoBeanList.get(0).getImageId());
		FacialFeature facialFeature = AppSettings.findFacialFeature(App.context(), photoBeanList.get(0).getPhotoPath());
		if (facialFeature != null) {
			params.put(StringDecoder.decode("", ""), facialFeature.getGender());
			params.put(StringDecoder.decode("", ""), facialFeature.getSkinTone());
			params.put(StringDecoder.decode("", ""), facialFeature.isAvatar());
		}

		// For multi-person styles, every photo, including the first, is also listed with its
		// position. Two photos give one image_id plus a face_list of two entries.
		if (business.getCategoryId() == MaterialCategory.MULTI_PERSON) {
			// 多张照片，各带位置
			List<Map<String, Object>> extraPhotosParams = new ArrayList<>();
			for (PhotoBean photoBean : photoBeanList) {
				Map<String, Object> photoParams = new HashMap<>();
				photoParams.put(AppSettings.key(StringDecoder.decode("", ""), "image_id"), photoBean.getImageId());
				photoParams.put(AppSettings.key(StringDecoder.decode("", ""), "pos"), photoBean.getPos());
				extraPhotosParams.add(photoParams);
			}
			params.put(AppSettings.key(StringDecoder.decode("", ""), "face_list"), extraPhotosParams);
		}
		// Uses the ForResult endpoint, so it emits a TaskResult instead of a poll request.
		// retryAndLogin gets false as its first argument.
		return api.submitMapToUrlForResult(business.getUrlPath(), params, AnalyticsManager.getInstance().getCommonParams())
				.compose(RetryLoginTransformers.retryAndLogin(false, true))
				.compose(RetryLoginTransformers.passAll());
	}

	public Observable<TaskPollRequest> createSingleImageTask(String businessType, String styleId,
													   String imageId, boolean isCollage) {
		PhotoStyleBusiness business = StyleRepository.getInstance().findBusiness(businessType);
		if (business == null) {
			return Observable.<TaskPollRequest>error(new ErrorCodeBusinessException(ErrorCode.NO_SUPPORT_BUSINESS, StringDecoder.decode("", "")))
					.delay(500, TimeUnit.MILLISECONDS, true);
		}

		Map<String, Object> params = new HashMap<>();
		params.put(AppSettings.key(StringDecoder.decode("", ""), "style_id"), styleId);
		params.put(AppSettings.key(StringDecoder.decode("", ""), "image_id"), imageId);
		// The flag is sent as the integer 1 or 0, not as a boolean.
		params.put(AppSettings.key(StringDecoder.decode("", ""), "is_collage"), isCollage ? 1 : 0);

		return api.submitMapToUrl(business.getUrlPath(), params, AnalyticsManager.getInstance().getCommonParams())
				.compose(RetryLoginTransformers.retryAndLogin(true, true))
				.compose(RetryLoginTransformers.passAll());
	}

	/**
	 * Counts and nullable options are packed into a CreateTaskRequest and sent to getTotalCredits,
	 * which emits the CreditBalance.
	 */
	public Observable<CreditBalance> checkInputQuota(@NonNull String businessType,
											   @Nullable String styleId,
											   @Nullable String resolution,
											   @Nullable Integer duration,
											   @Nullable String model,
											   int inputImageNum,
											   int inputVideoNum,
											   int inputAudioNum) {
		return api.getTotalCredits(new CreateTaskRequest(businessType, styleId, resolution, duration, model, inputImageNum, inputVideoNum, inputAudioNum))
				.compose(RetryLoginTransformers.retryAndLogin(true, true));
	}

	/**
	 * Sends the image id to analyzeFace and emits its FaceDetectResult directly, with no task
	 * polling.
	 */
	public Observable<FaceDetectResult> queryTaskResult(String imageId) {
		return api.analyzeFace(new ImageIdRequest(imageId)).compose(RetryLoginTransformers.retryAndLogin(false, true));
	}

	/**
	 * Private, so instances come only from InstanceHolder.
	 */
	private PhotoGenerateApi(@NonNull AiApi api) {
		this.api = api;
	}

	private static class InstanceHolder {
		private static final PhotoGenerateApi
				INSTANCE = new PhotoGenerateApi(RetrofitProvider.getInstance().getRetrofit().create(AiApi.class));
	}
}
