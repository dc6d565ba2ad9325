/*
 * Holds a serializable rectangle given by integer x, y, width and height, plus float alpha and
 * rotation, through plain getters and setters that store any value unchecked.
 */
package app.model;

import java.io.Serializable;

public class Bounds implements Serializable{

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getAlpha() {
        return alpha;
    }

    public float getRotation() {
        return rotation;
    }

    public int getY() {
        return y;
    }

    public int getX() {
        return x;
    }

    private int x, y, width, height;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setX(int x) {
        this.x = x;
    }

    /**
     * Both default to 0 until set, unlike Layer's opacity, which starts at 1.0.
     */
    private float alpha, rotation;
}
