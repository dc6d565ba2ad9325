// Stand-in for media3 transformer's ProgressHolder: the progress (0..100) of an export.
package androidx.media3.transformer;

public final class ProgressHolder {
    public int progress;
}
