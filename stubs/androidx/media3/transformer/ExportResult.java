// Stand-in for media3 transformer's ExportResult: the result of a finished export of the stand-in Transformer.
package androidx.media3.transformer;

public final class ExportResult {

    /** Size of the output file in bytes. */
    public final long fileSizeBytes;

    ExportResult(long fileSizeBytes) {
        this.fileSizeBytes = fileSizeBytes;
    }
}
