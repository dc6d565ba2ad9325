/*
 * Holds an image's width, height and rotation as immutable values, built through the nested
 * Builder whose setters chain.
 */
package com.ai.photoart.fx.common.utils;

public class ImageDimensions {
    private final int width;
    private final int height;
    private final int rotation;

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public int getWidth() {
        return width;
    }

    private ImageDimensions(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    /**
     * Fields that are never set stay 0 in the built object. Each build call returns a new
     * instance, so one builder can produce several.
     */
    public static class Builder {
        private int width;
        private int height;
        private int rotation;

        public ImageDimensions build() {
            return new ImageDimensions(width, height, rotation);
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }
    }
}
