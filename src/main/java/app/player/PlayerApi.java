/*
 * Hides a media player behind one interface. Callers set a data source and optional progress
 * controller, control playback with start, pause, seekTo, stop, reset and release, and query play,
 * mute and prepared state, position, duration, buffering and render size. Nested listener
 * interfaces report preparation, buffering, completion and progress, video size changes and
 * play-state changes. ProgressController receives data-loading and progress information. Drawing
 * goes through the RenderView it returns.
 */
package app.player;

import model.PlayerInfo;

/**
 * Abstract media player
 */
public interface PlayerApi {
    boolean setDataSource(com.bykv.vk.openvk.qdl.qdl.qdl.lnr.a_2 dataSource);

    void setProgressController(ProgressController progressController);

    void setOptionInt(boolean isContinuePlay, int option);

    void setOptionString(boolean isContinuePlay, String option);

    boolean setSpeed(float speed);

    boolean isPlaying();

    boolean isMute();

    boolean isPrepared();

    PlayerInfo logInfo();

    int getRenderViewWidth();

    int getRenderViewHeight();

    void seekTo(long timeMs);

    long getCurrentPosition();

    long getDuration();

    RenderView getRenderView();

    long getBufferedPosition();

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    interface PlayerEventListener {
        void onPrepared();

        void onBufferingStart();

        void onBufferingEnd();

        void onCompletion();

        /**
         * Carries the playback position and the buffered position together.
         */
        void onProgressUpdate(long pos, long bufferPos);
    }

    interface ProgressController {
        void onClearInfo();

        void onStartLoadData(long position, int type);

        void onUpdateInfo(long progress, long playerCurrentTime);

        void onStopLoadData(long position, int type);
    }

    interface VideoSizeListener {
        void onVideoSizeChanged(int width, int height);
    }

    interface PlayStateListener {
        void onPlayStateChanged(boolean self);
    }
}
