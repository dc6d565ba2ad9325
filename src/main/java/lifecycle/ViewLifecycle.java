package lifecycle;

/**
 * Marks a view-backed component whose life follows its host (render views of app.player).
 */
public interface ViewLifecycle {
}
