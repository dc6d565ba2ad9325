/*
 * Callback contract for the life of a render view: creation, attachment, readiness, visibility
 * changes, detachment and removal. It also covers page scrolling and selection, surface size
 * changes, and the creation and destruction of the SurfaceTexture or SurfaceHolder behind the
 * view. Every callback receives the RenderView it concerns, so one listener can serve several
 * views.
 */
package app.player;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.View;

public interface PlayerViewListener {

    void onViewCreated(RenderView renderView, View view);

    void onViewAttached(RenderView renderView, View view);

    void onViewDetached(RenderView renderView, View view);

    void onViewRemoved(RenderView renderView, View view);

    void onViewReady(RenderView renderView, View view);

    void onViewVisibilityChanged(RenderView renderView, View view, boolean isVisibleToUser, boolean self);

    void onPageScrolled(RenderView renderView, int position, boolean isScrolled);

    void onPageSelected(RenderView renderView, int position);

    void onSurfaceSizeChanged(RenderView renderView, int position);

    void onSurfaceTextureCreated(RenderView renderView, SurfaceTexture surfaceTexture);

    void onSurfaceTextureDestroyed(RenderView renderView, SurfaceTexture surfaceTexture);

    void onSurfaceHolderCreated(RenderView renderView, SurfaceHolder surfaceHolder);

    void onSurfaceHolderDestroyed(RenderView renderView, SurfaceHolder surfaceHolder);
}
