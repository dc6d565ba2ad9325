package com.ai.photoart.fx.beans;

import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.RawRes;

import com.ai.photoart.fx.common.utils.UriHelper;
import com.ai.photoart.fx.widget.ExoPlayerVideoView;

import v3.NullableMark;

public class IntroItemModel {

    @NullableMark
    private CharSequence titleText;
    @NullableMark
    private CharSequence descText;
    @NullableMark
    private String coverUri;
    @NullableMark
    private String videoUri;

    public IntroItemModel(
            @NullableMark CharSequence titleText,
            @NullableMark CharSequence descText,
            @DrawableRes int coverRes,
            @NullableMark String videoUri
    ) {
        this.titleText = titleText;
        this.descText = descText;
        this.coverUri = UriHelper.resourceUri(coverRes);
        this.videoUri = videoUri;
    }

    public IntroItemModel(
            @NullableMark CharSequence titleText,
            @NullableMark CharSequence descText,
            @DrawableRes int coverRes,
            @RawRes int videoRawId
    ) {
        this.titleText = titleText;
        this.descText = descText;
        this.coverUri = UriHelper.resourceUri(coverRes);
        this.videoUri = UriHelper.resourceUri(videoRawId);
    }

    @NullableMark
    public String getCoverUri() {
        return coverUri;
    }

    @NullableMark
    public CharSequence getDescText() {
        return descText;
    }

    @NullableMark
    public CharSequence getTitleText() {
        return titleText;
    }

    @NullableMark
    public String getVideoUri() {
        return videoUri;
    }

    public void setCoverUri(@NullableMark String coverUri) {
        this.coverUri = coverUri;
    }

    public void setDescText(@NullableMark CharSequence descText) {
        this.descText = descText;
    }

    public void setTitleText(@NullableMark CharSequence titleText) {
        this.titleText = titleText;
    }

    public void setVideoUri(@NullableMark String videoUri) {
        this.videoUri = videoUri;
    }

    public void setup(
            @NullableMark TextView tvTitle,
            @NullableMark TextView tvDesc,
            @NullableMark ExoPlayerVideoView videoView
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
                videoView.setVideoUri(videoUri);
                videoView.mute();
                videoView.play();
            }
        }
    }
}
