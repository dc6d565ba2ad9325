/*
 * Holds one intro page's title, description, cover URI and optional video URI, and binds them to
 * views through setup. Both constructors build the cover URI from a drawable resource with
 * UriHelper.resourceUri. The video comes either from a given string or from a raw resource
 * converted the same way. setup tolerates missing views and null URIs, so a page may show text
 * only or a cover without a video.
 */
package com.ai.photoart.fx.beans;

import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.RawRes;

import com.ai.photoart.fx.common.utils.UriHelper;
import com.ai.photoart.fx.widget.ExoPlayerVideoView;

import androidx.annotation.Nullable;

public class IntroItemModel {

    @Nullable
    private CharSequence titleText;
    @Nullable
    private CharSequence descText;
    @Nullable
    private String coverUri;
    @Nullable
    private String videoUri;

    /**
     * Takes the video as a ready URI string; passing null leaves the page without a video.
     */
    public IntroItemModel(
            @Nullable CharSequence titleText,
            @Nullable CharSequence descText,
            @DrawableRes int coverRes,
            @Nullable String videoUri
    ) {
        this.titleText = titleText;
        this.descText = descText;
        this.coverUri = UriHelper.resourceUri(coverRes);
        this.videoUri = videoUri;
    }

    /**
     * Takes a bundled raw video, so both the cover and video URIs come from resource ids.
     */
    public IntroItemModel(
            @Nullable CharSequence titleText,
            @Nullable CharSequence descText,
            @DrawableRes int coverRes,
            @RawRes int videoRawId
    ) {
        this.titleText = titleText;
        this.descText = descText;
        this.coverUri = UriHelper.resourceUri(coverRes);
        this.videoUri = UriHelper.resourceUri(videoRawId);
    }

    @Nullable
    public String getCoverUri() {
        return coverUri;
    }

    @Nullable
    public CharSequence getDescText() {
        return descText;
    }

    @Nullable
    public CharSequence getTitleText() {
        return titleText;
    }

    @Nullable
    public String getVideoUri() {
        return videoUri;
    }

    public void setCoverUri(@Nullable String coverUri) {
        this.coverUri = coverUri;
    }

    public void setDescText(@Nullable CharSequence descText) {
        this.descText = descText;
    }

    public void setTitleText(@Nullable CharSequence titleText) {
        this.titleText = titleText;
    }

    public void setVideoUri(@Nullable String videoUri) {
        this.videoUri = videoUri;
    }

    /**
     * Skips each null view. The cover is set before the video, and a null video URI leaves the
     * view showing only the cover.
     */
    public void setup(
            @Nullable TextView tvTitle,
            @Nullable TextView tvDesc,
            @Nullable ExoPlayerVideoView videoView
    ) {
        if (null != tvTitle) {
            tvTitle.setText(titleText);
        }
        if (null != tvDesc) {
            tvDesc.setText(descText);
        }
        if (null != videoView) {
            if (null != coverUri) {
                videoView.loadCover(coverUri);
            }
            if (null != videoUri) {
                // The video is muted before play is called, so playback starts without sound.
                videoView.setVideoUri(videoUri);
                videoView.mute();
                videoView.play();
            }
        }
    }
}
