package lifecycle;

/**
 * A view-backed component whose life follows its view (attach, show, detach); implemented by render views.
 */
public interface ViewLifecycle {
}
