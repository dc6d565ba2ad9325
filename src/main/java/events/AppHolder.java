/*
 * Carries no data: the single shared instance is itself the event, so subscribers only need to
 * match its type.
 */
package events;

/**
 * Posted once the user's consent answer is known (given, refused or not askable), so the launch and the ads may go on.
 */
public final class AppHolder {
    private static final AppHolder INSTANCE = new AppHolder();

    private AppHolder() {
    }

    public static AppHolder get() {
        return INSTANCE;
    }
}
