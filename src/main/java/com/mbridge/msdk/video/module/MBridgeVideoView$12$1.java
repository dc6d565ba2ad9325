/*
 * Handles a click by tagging the media view with a source code based on the clicked view's type,
 * then either reports a play click or shows the reward template click.
 */
package com.mbridge.msdk.video.module;

import android.view.View;
import android.widget.TextView;

import com.mbridge.msdk.widget.a_2;

final class MBridgeVideoView$12$1 extends a_2 {
    final MBridgeVideoView$12 parent;

    MBridgeVideoView$12$1(MBridgeVideoView$12 parent) {
        super();
        this.parent = parent;
    }

    @Override
    protected final void onNoDoubleClick(View view) {
        // TextView clicks give source 1; any other view gives 2.
        if (view instanceof TextView) {
            parent.videoView.mediaView.setTriggerClickSource(1);
        } else {
            parent.videoView.mediaView.setTriggerClickSource(2);
        }
        // A null template mode or any f() value other than 902 reports the play click; only 902
        // shows the template click.
        if (parent.videoView.mediaView.getRewardTemplateMode() == null || parent.videoView.mediaView.getRewardTemplateMode().f() != 902) {
            MBridgeVideoView.reportPlayClick(parent.videoView, "video_play_click");
        } else {
            MBridgeVideoView.showRewardTemplateClick(parent.videoView);
        }
    }
}
