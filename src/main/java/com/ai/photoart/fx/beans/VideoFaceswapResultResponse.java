/*
 * One-field holder for the result_url string; it is null until set, and its accessors keep the
 * underscore name.
 */
package com.ai.photoart.fx.beans;

/**
 * Server answer to a video face swap result query: where the made video is.
 */
public class VideoFaceswapResultResponse {

    private String result_url;

    public VideoFaceswapResultResponse() {
    }

    public String getResult_url() {
        return result_url;
    }

    public void setResult_url(String result_url) {
        this.result_url = result_url;
    }
}
