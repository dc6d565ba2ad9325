package app.rx;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.example.rxutils";
    public static final String BUILD_TYPE = "release";
}
