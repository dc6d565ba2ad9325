/*
 * Reads HTTP error response bodies and request bodies into small values for diagnostics, and only
 * when their media type subtype is recognised as JSON. Both methods cap reading at 16 KB and
 * return null on any failure, so callers never see an exception from them. Response bodies are
 * peeked through a cloned buffer so their content stays unread. The parsed error body keeps just a
 * result code and an error message.
 */
package com.ai.photoart.fx.network;

import androidx.annotation.Nullable;

import com.ai.photoart.fx.StringDecoder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import app.api.model.ApiResponse;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * 错误响应体读取工具类
 * 
 */
public class ErrorBodyReader {
    
    /** 最大读取字节数限制 (16KB) */
    private static final long MAX_BODY_BYTES = 16 * 1024;
    
    /**
     * 判断媒体类型是否为JSON
     * 
     * @param mediaType 媒体类型
     * @return 是否为JSON类型
     */
    private static boolean isJsonMediaType(@Nullable MediaType mediaType) {
        if (mediaType == null) {
            return false;
        }

        // Only the subtype is tested, by substring, so the main type and parameters such as
        // charset do not affect the result.
        return mediaType.subtype().contains(StringDecoder.decode("", ""));
    }
    
    /**
     * 安全解析HTTP响应体为ApiResponse<Void>
     * 
     * @param responseBody HTTP响应体
     * @return 解析成功返回ApiResponse<Void>，解析失败返回null
     */
    @Nullable
    public static ApiResponse<Void> parseErrorResponse(@Nullable ResponseBody responseBody) {
        if (responseBody == null || !isJsonMediaType(responseBody.contentType())) {
            return null;
        }
        
        try {
            long contentLength = responseBody.contentLength();
            // A declared length above the cap returns null without reading anything.
            if (contentLength > MAX_BODY_BYTES) {
                // big response
                return null;
            }

            BufferedSource source = responseBody.source();

            // An unknown length (-1) or zero asks for up to 16 KB; for example, a declared
            // 500-byte body asks for exactly 500. The boolean result of request is ignored, so a
            // shorter stream just yields whatever was buffered.
            source.request(contentLength <= 0 || contentLength >= MAX_BODY_BYTES ? MAX_BODY_BYTES : contentLength);
            Buffer buffer = source.buffer();

            // Reads from a clone so the bytes stay in the source's buffer and the body can still
            // be consumed normally afterwards.
            String json = buffer.clone().readString(StandardCharsets.UTF_8);
            
            JsonObject jsonObject = new Gson().fromJson(json, JsonObject.class);
            
            // A missing code field becomes 0 and a missing message field becomes null. A
            // non-object or unparsable body throws instead and ends in the catch below.
            int retCode = jsonObject.has(StringDecoder.decode("", ""))
                    ? jsonObject.get(StringDecoder.decode("", "")).getAsInt() : 0;
            String retInfo = jsonObject.has(StringDecoder.decode("", ""))
                    ? jsonObject.get(StringDecoder.decode("", "")).getAsString() : null;

            // The data slot is always null, to match the Void type parameter.
            return new ApiResponse<>(retCode, retInfo, null);
            
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * 安全读取OkHttp请求体内容
     * 
     * @param requestBody OkHttp请求体
     * @return 请求体内容字符串，读取失败返回null
     */
    @Nullable
    public static String readRequestBody(@Nullable RequestBody requestBody) {
        if (requestBody == null || !isJsonMediaType(requestBody.contentType())) {
            return null;
        }
        
        try {
            long contentLength = requestBody.contentLength();
            // Unlike the response path, an unknown length is refused here, because writeTo would
            // copy the whole body into memory.
            if (contentLength == -1 || contentLength > MAX_BODY_BYTES) {
                return null;
            }

            Buffer buffer = new Buffer();

            requestBody.writeTo(buffer);

            return buffer.readString(StandardCharsets.UTF_8);

        } catch (Exception e) {
            return null;
        }
    }
}
