// Stand-in for media3 transformer's Composition: the one item the stand-in Transformer exports.
package androidx.media3.transformer;

public final class Composition {

    public final EditedMediaItem editedMediaItem;

    Composition(EditedMediaItem editedMediaItem) {
        this.editedMediaItem = editedMediaItem;
    }
}
