/*
 * Holds an artboard's layer list, four rectangular regions (mask, background, border and
 * foreground) and visible and locked flags. These are plain properties with getters and setters,
 * and no logic is added to what Document provides.
 */
package app.model;

import app.base.Document;
import java.util.ArrayList;

public class Artboard extends Document{
    public ArrayList<Layer> getLayers() {
        return layers;
    }

    public Bounds getMask() {
        return mask;
    }

    public Bounds getBackground() {
        return background;
    }

    public Bounds getBorder() {
        return border;
    }

    public Bounds getForeground() {
        return foreground;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Stored by reference: setLayers keeps the caller's list and getLayers returns that same list,
     * so edits through either are shared. It is null until set.
     */
    private ArrayList<Layer> layers;
    /**
     * Each region is null until its setter is called.
     */
    private Bounds mask, background, border, foreground;
    /**
     * Both start false until set.
     */
    private boolean visible, locked;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setLayers(ArrayList<Layer> layers) {
        this.layers = layers;
    }

    public void setMask(Bounds mask) {
        this.mask = mask;
    }

    public void setBackground(Bounds background) {
        this.background = background;
    }

    public void setBorder(Bounds border) {
        this.border = border;
    }

    public void setForeground(Bounds foreground) {
        this.foreground = foreground;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
