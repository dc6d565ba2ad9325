/*
 * Describes one serializable layer: its label and text, four string lists (tags, aliases, inputs
 * and outputs), an opacity, a blend mode and five boolean flags. Every member is a plain getter or
 * setter with no validation, so callers must supply consistent values. Strings, ArrayLists and the
 * enum are all serializable, so a whole Layer can go through Java serialization, lists included.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Layer implements Serializable {

    /**
     * Java serialization writes enum constants by name, so renaming a constant breaks reading
     * layers saved earlier, while reordering constants does not.
     */
    public enum BlendMode {
        BLEND_TYPE_NONE,
        BLEND_TYPE_SCREEN,
        BLEND_TYPE_OVERLAY,
        BLEND_TYPE_MULTIPLY,
        BLEND_TYPE_SOFT_LIGHT,
        BLEND_TYPE_HARD_LIGHT,
        BLEND_TYPE_COLOR_BURN,
        BLEND_TYPE_LIGHTEN,
        BLEND_TYPE_COLOR_DODGE,
        BLEND_TYPE_COLOR
    }

    private String label, text;
    /**
     * Each list is null until set and is kept and returned by reference, never copied, so a
     * caller's later edits show up in the layer.
     */
    private ArrayList<String> tags, aliases, inputs, outputs;
    /**
     * The only field with a non-default starting value; setOpacity stores any float, including
     * values outside 0 to 1, without clamping.
     */
    private float opacity = 1.0f;
    /**
     * Null until setBlendMode is called; nothing here maps null to BLEND_TYPE_NONE.
     */
    private BlendMode blendMode;
    /**
     * All five start false, so a newly built layer reports isVisible() as false until
     * setVisible(true) is called.
     */
    private boolean visible, selected, animated, expanded, muted;

    public void setInputs(ArrayList<String> inputs) {
        this.inputs = inputs;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setOutputs(ArrayList<String> outputs) {
        this.outputs = outputs;
    }

    public void setAliases(ArrayList<String> aliases) {
        this.aliases = aliases;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setBlendMode(BlendMode blendMode) {
        this.blendMode = blendMode;
    }

    public String getLabel() {
        return label;
    }

    public String getText() {
        return text;
    }

    public ArrayList<String> getInputs() {
        return inputs;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public ArrayList<String> getOutputs() {
        return outputs;
    }

    public ArrayList<String> getAliases() {
        return aliases;
    }

    public float getOpacity() {
        return opacity;
    }

    public BlendMode getBlendMode() {
        return blendMode;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isAnimated() {
        return animated;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
