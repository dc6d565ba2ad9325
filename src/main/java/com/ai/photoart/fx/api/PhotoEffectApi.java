/*
 * Runs a four-stage remote image pipeline as one RxJava chain: upload a local image, submit a task
 * for it, query the task's result address, and download that result to a local file, emitting the
 * local path. Each stage wraps a blocking OkHttp call in Observable.create and ends through its
 * emitter, so one stage's output string becomes the next stage's input via flatMap. The
 * singleton's state is shared across calls: a session id made once at construction, the last
 * uploaded path with its upload result for reuse, and one lazily built client carrying common
 * headers and a cookie jar.
 */
package com.ai.photoart.fx.api;

import android.content.Context;
import android.text.TextUtils;

import app.rx.SchedulerTransformers;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.MediaFileUtils;
import com.ai.photoart.fx.network.RetrofitProvider;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.utils.PrefsUtils;
import com.google.android.gms.common.util.Base64Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaria.ad.util.AppLog;
import com.quametix.common.http.download.FileDownloader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class PhotoEffectApi {
    /**
     * Character pool for randomSuffix; each of the seven suffix characters is drawn uniformly from
     * it, so it must be non-empty or Random.nextInt throws.
     */
    private static final String ALPHABET = StringDecoder.decode("", "");

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile PhotoEffectApi instance = null;

    private final String decodedValue;
    private OkHttpClient client;
    /**
     * Base64 of the construction time in milliseconds; it stays empty if encoding throws, and it
     * is sent with every task submission.
     */
    private String sessionId = "";
    /**
     * Together with lastResultUrl this forms a one-entry cache that lets processImage skip the
     * upload when the same path comes again.
     */
    private String lastImagePath;
    private String lastResultUrl;

    public PhotoEffectApi() {
        try {
            sessionId = Base64Utils.encode(("" + System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        decodedValue = StringDecoder.decode("", "");
    }

    public static PhotoEffectApi getInstance() {
        if (instance == null) {
            synchronized (PhotoEffectApi.class) {
                if (instance == null) {
                    instance = new PhotoEffectApi();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a fresh client on every call with 90-second timeouts but no interceptor or cookie
     * jar; upload and result query use it, unlike task submission.
     */
    private OkHttpClient buildClient() {
        return new OkHttpClient.Builder().connectTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Lazily creates the client kept for task submission, which adds the common headers to each
     * request and keeps cookies between calls.
     */
    private OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(PhotoEffectApi::addCommonHeaders).cookieJar(new InMemoryCookieJar()).connectTimeout(90, TimeUnit.SECONDS)
                    .writeTimeout(90, TimeUnit.SECONDS)
                    .readTimeout(90, TimeUnit.SECONDS)
                    .build();
        }

        return client;
    }

    /**
     * 处理图片
     */
    public Observable<String> processImage(String dockId, String imagePath, String businessType, String styleId) {
        // Building the chain does no network work; requests start on subscription, but the cache
        // fields below change as soon as this method runs.
        AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

        // A null or empty path fails the stream at once instead of throwing to the caller.
        if (TextUtils.isEmpty(imagePath)) {
            return Observable.error(new Error(StringDecoder.decode("", "")));
        }

        Observable<String> imageUploadObb;
        // Reuse needs both the same path, compared ignoring case, and a non-empty stored result,
        // which only a successful uploadFile sets.
        if (imagePath.equalsIgnoreCase(lastImagePath) && !TextUtils.isEmpty(lastResultUrl)) {
            // 同一张图片
            imageUploadObb = Observable.just(lastResultUrl);
        } else {
            // 先上传图片
            imageUploadObb = uploadImage(imagePath);
            // The cache resets when the chain is built, not when the upload finishes, so after a
            // failed upload lastResultUrl stays null and the next call with the same path uploads
            // again.
            lastImagePath = imagePath;
            lastResultUrl = null;
        }

        // Stages pass one string each: upload result, result address from the task, image address
        // cut from the result body, then local path; an error at any stage skips the rest and runs
        // both logging handlers in order.
        return imageUploadObb
                //提交请求，拿到结果地址
                .<String>flatMap(tempImageUrl -> submitTaskForUpload(dockId, tempImageUrl))
                //拿到后，请求结果
                .flatMap(this::fetchResult)
                //拿到后，下载到本地,返回本地路径
                .flatMap(this::downloadImage)
                .doOnError(PhotoEffectApi::logChainError)
                .doOnError(PhotoEffectApi::logFinalError)
                .compose(SchedulerTransformers.computationToMainTransformer());
    }

    /**
     * 上传图片
     */
    private Observable<String> uploadImage(String imagePath) {
        AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", ""));
        // Deferred until subscription; uploadFile must end in exactly one terminal signal, either
        // onNext with onComplete or onError.
        return Observable.create(emitter -> uploadFile(imagePath, emitter));
    }

    /**
     * 提交
     */
    private Observable<String> submitTaskForUpload(String dockId, String tempImageUrl) throws Exception {
        // Only delegates, so submitTask's logging happens when flatMap maps the upload result.
        return submitTask(dockId, tempImageUrl);
    }

    /**
     * 提交 Task
     */
    private Observable<String> submitTask(String dockId, String tempImageUrl) {
        AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + tempImageUrl);

        AnalyticsUtils.logEventValue(StringDecoder.decode("", ""), StringDecoder.decode("", ""), dockId);
        // The log and analytics calls above run when flatMap invokes this method, while the
        // request itself runs on subscription.
        return Observable.create((emitter) -> postTaskRequest(dockId, tempImageUrl, emitter));
    }

    /**
     * 查询结果
     *
     * @return Result Url
     */
    private Observable<String> fetchResult(String resultUrl) {
        AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", ""));
        // Takes the address emitted by postTaskRequest and yields the image address that
        // queryResult finds in the reply.
        return Observable.create((emitter) -> queryResult(resultUrl, emitter));
    }

    /**
     * 下载结果到本地
     *
     * @return 本地图片路径
     */
    private Observable<String> downloadImage(String photoUrl) {
        AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", ""));
        // downloadToFile returns right after enqueuing, so the stream completes later from
        // DownloadCallback rather than from this lambda.
        return Observable.create((emitter) -> downloadToFile(photoUrl, emitter));
    }

    /**
     * 上传图片
     */
    private void uploadFile(String imagePath, ObservableEmitter emitter) throws Exception {
        // Every failure path, whether a missing body, a non-2xx code, an empty body or any
        // exception, falls through to the single error emission at the end.
        try {
            String server = RetrofitProvider.serverSetting();
            // The setting is concatenated directly, so it must end with a path separator for
            // upload to become its own path segment.
            String taskUrl = server != null ? server + "upload" : StringDecoder.decode("", "");

            MediaType mediaType = MediaType.parse(StringDecoder.decode("", ""));
            // 创建RequestBody
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart(StringDecoder.decode("", ""), System.currentTimeMillis() + StringDecoder.decode("", ""),
                            RequestBody.create(mediaType, new File(imagePath)))
                    .build();

            Request request = new Request.Builder()
                    .url(taskUrl)
                    .post(requestBody)
                    .build();

            // Synchronous execute blocks the subscribing thread; this fresh client sends none of
            // the common headers.
            Response res = buildClient().newCall(request).execute();
            if (res.body() != null) {
                // string() consumes the body, so it is read once and kept in body.
                String body = res.body().string();
                if (res.isSuccessful()) {
                    AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + body);
                    if (!TextUtils.isEmpty(body)) {
                        AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", ""));
                        // The whole reply body is taken as the uploaded image address and cached
                        // for reuse by processImage.
                        lastResultUrl = body;
                        emitter.onNext(body);
                        emitter.onComplete();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", ""));

        emitter.onError(new Error(StringDecoder.decode("", "")));
    }

    /**
     * 创建 task
     */
    private void postTaskRequest(String dockId, String tempImageUrl, ObservableEmitter emitter) throws Exception {
        // With a server setting, comboUrl builds an encoded query; otherwise the fallback
        // concatenates dockId, tempImageUrl and sessionId without URL encoding.
        String taskUrl = RetrofitProvider.serverSetting() != null ? comboUrl(dockId, tempImageUrl)
                : StringDecoder.decode("", "") + dockId + StringDecoder.decode("", "")
                + tempImageUrl + StringDecoder.decode("", "") + sessionId;
        Request request = new Request.Builder()
                .url(taskUrl)
                .header(StringDecoder.decode("", ""), StringDecoder.decode("", "") + randomSuffix())
                .get()
                .build();

        AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + taskUrl);
        try {
            // The shared client applies the interceptor's headers and any stored cookies to this
            // request.
            Response taskRes = getClient().newCall(request).execute();
            if (taskRes.body() != null) {
                String taskBody = taskRes.body().string();
                if (taskRes.isSuccessful()) {
                    try {
                        AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + taskBody);
                        JSONObject object = new JSONObject(taskBody);
                        // Success needs valid JSON with the expected key; its value, after a fixed
                        // prefix, is the result address for fetchResult, while invalid JSON or a
                        // missing key falls through to the generic error below.
                        if (object.has(StringDecoder.decode("", ""))) {
                            AnalyticsUtils.logEventValue(StringDecoder.decode("", ""), StringDecoder.decode("", ""), dockId);
                            emitter.onNext(StringDecoder.decode("", "") + object.get(StringDecoder.decode("", "")));
                            emitter.onComplete();
                            return;
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                } else {
                    // A non-2xx reply logs the body, emits its own error and returns, so the
                    // trailing error is not emitted a second time.
                    AppLog.printInfoPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + taskBody);

                    AnalyticsUtils.logEventValue(StringDecoder.decode("", ""), StringDecoder.decode("", ""), dockId);

                    emitter.onError(new Error(StringDecoder.decode("", "")));

                    return;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        AnalyticsUtils.logEventValue(StringDecoder.decode("", ""), StringDecoder.decode("", ""), dockId);
        emitter.onError(new Error(StringDecoder.decode("", "")));
    }

    /**
     * 查询结果
     */
    private void queryResult(String resultUrl, ObservableEmitter emitter) throws Exception {
        // A plain GET, the builder default, sent with a fresh client that carries no common
        // headers or cookies.
        Request taskRequest = new Request.Builder()
                .url(resultUrl)
                .build();

        AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + resultUrl);
        try {
            Response taskRes = buildClient().newCall(taskRequest).execute();
            if (taskRes.body() != null) {
                String taskBody = taskRes.body().string();
                if (taskRes.isSuccessful()) {
                    // The image address is cut from raw text: if the start marker is found at
                    // index 10 and its next end marker at 40, characters 10 to 39 are kept, start
                    // marker included.
                    int imageUrlStart = taskBody.indexOf(StringDecoder.decode("", ""));
                    // A missing marker makes substring throw StringIndexOutOfBoundsException,
                    // which the IOException catch does not handle; Observable.create passes it
                    // into the stream as an error.
                    String resultUrlTmp = taskBody.substring(imageUrlStart, taskBody.indexOf(StringDecoder.decode("", ""), imageUrlStart));
                    AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + resultUrlTmp);

                    if (!TextUtils.isEmpty(resultUrlTmp)) {
                        AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", ""));
                        emitter.onNext(resultUrlTmp);
                        emitter.onComplete();
                        return;
                    }
                } else {
                    // Only the non-2xx branch returns early; a successful reply whose cut text is
                    // empty reaches the trailing error instead.
                    AppLog.printInfoPair(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

                    AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", ""));

                    emitter.onError(new Error(StringDecoder.decode("", "")));

                    return;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", ""));

        emitter.onError(new Error(StringDecoder.decode("", "")));
    }

    /**
     * 下载文件
     */
    private void downloadToFile(String aiResultUrl, ObservableEmitter emitter) throws Exception {
        // fileName is the text after the last marker; if there is none, lastIndexOf gives -1, the
        // +1 makes it 0, and the whole address is used.
        String fileName = aiResultUrl.substring(aiResultUrl.lastIndexOf(StringDecoder.decode("", "")) + 1);
        AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + aiResultUrl);

        // Local path is the media subdirectory, a separator, current milliseconds, a fixed infix,
        // then fileName, so repeat downloads of one address get distinct names.
        String path = MediaFileUtils.getSubDirPath() + File.separator + System.currentTimeMillis() + StringDecoder.decode("", "") + fileName;
        // DownloadCallback now holds the emitter and ends the stream.
        FileDownloader.enqueueDownload(aiResultUrl, path, new DownloadCallback(this, emitter, path));
    }

    /**
     * 处理链路异常
     */
    private static void logChainError(Throwable throwable) throws Exception {
        // First of the two doOnError handlers; it only logs, and the error continues downstream
        // unchanged.
        AppLog.printInfoPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + throwable.getMessage());
    }

    /**
     * 处理最终异常
     */
    private static void logFinalError(Throwable throwable) throws Exception {
        // Runs after logChainError for the same error.
        AppLog.printInfoPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + throwable.getMessage());
    }

    /**
     * Blocking counterpart of postTaskRequest with the same address, header and parsing; it
     * returns the result address, or null for a non-2xx reply, bad JSON, a missing key or an I/O
     * failure.
     */
    private String postTaskSync(String dockId, String tempImageUrl) {
        String taskUrl = RetrofitProvider.serverSetting() != null ? comboUrl(dockId, tempImageUrl)
                : StringDecoder.decode("", "") + dockId + StringDecoder.decode("", "")
                + tempImageUrl + StringDecoder.decode("", "") + sessionId;
        Request request = new Request.Builder()
                .url(taskUrl)
                .header(StringDecoder.decode("", ""), StringDecoder.decode("", "") + randomSuffix())
                .get()
                .build();

        AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + taskUrl);
        try {
            Response taskRes = getClient().newCall(request).execute();
            if (taskRes.body() != null) {
                String taskBody = taskRes.body().string();
                if (taskRes.isSuccessful()) {
                    try {
                        AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + taskBody);
                        JSONObject object = new JSONObject(taskBody);
                        if (object.has(StringDecoder.decode("", ""))) {
                            return StringDecoder.decode("", "") + object.get(StringDecoder.decode("", ""));
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                } else {
                    AppLog.printInfoPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + taskBody);
                    return null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The apply-combo address on the server given by the server setting (paths and query names as in EffectApi).
     */
    private String comboUrl(String dockId, String tempImageUrl) {
        // HttpUrl.get throws IllegalArgumentException unless the joined base is a valid http or
        // https address; addQueryParameter encodes each value, so tempImageUrl may contain
        // reserved characters.
        return HttpUrl.get(RetrofitProvider.serverSetting() + "effect/apply-combo").newBuilder()
                .addQueryParameter("docId", dockId)
                .addQueryParameter("images[]", tempImageUrl)
                .addQueryParameter("_csrf", sessionId)
                .build().toString();
    }

    //////////////////////////////////////////////////////////////////////
    /////////////////////// Interceptor //////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    private static String pickRandomHeaderValue(Context context) {
        try {
            // Reads a JSON array of strings from preferences and picks one uniformly at random; a
            // missing, malformed or empty list falls back to the fixed value below.
            String storedValues = PrefsUtils.getString(context, StringDecoder.decode("", ""));
            ArrayList<String> values = new Gson().fromJson(storedValues, new TypeToken<ArrayList<String>>() {
            }.getType());
            if (values != null && values.size() > 0) {
                return values.get(new Random().nextInt(values.size()));
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        // 保底值
        return StringDecoder.decode("", "");
    }

    /**
     * okhttp.intercept
     */
    private static Response addCommonHeaders(Interceptor.Chain chain) throws IOException {
        try {
            // Called once per request, so each request may carry a different random value;
            // header() replaces any earlier value of the same name rather than adding a second.
            return chain.proceed(chain.request().newBuilder()
                    .header(StringDecoder.decode("", ""), pickRandomHeaderValue(App.context()))
                    .header(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    .header(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    .header(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    .header(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    .header(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    .header(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    .header(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    .header(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    .header(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    .header(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    .header(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    .build());
        } catch (IllegalArgumentException blankHiddenValue) {
            // the header names are hidden values; when blank, the request goes without them
            return chain.proceed(chain.request());
        }
    }

    private static String randomSuffix() {
        // A new Random per call; seven draws with replacement give the alphabet length to the
        // seventh power possible suffixes.
        Random random = new Random();
        StringBuilder sb = new StringBuilder(7);
        for (int i = 0; i < 7; i++) {
            sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }
}
