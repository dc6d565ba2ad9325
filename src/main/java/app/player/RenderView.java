/*
 * Generic wrapper, extending ViewLifecycle, that binds a value of type T to an Android View, with
 * placeholder, visibility and explicit initialize and destroy steps.
 */
package app.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

import lifecycle.ViewLifecycle;

public interface RenderView<T> extends ViewLifecycle {
     View getView();
     void initialize();
     void setPlaceholder(Drawable drawable);
     /**
      * The context arrives as a WeakReference, so implementations must allow for it having been
      * cleared.
      */
     void bind(T value, WeakReference<Context> context, boolean self);
     void setVisible(boolean visible);
     void destroy();
}
