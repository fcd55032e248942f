/*
 * Mutable float x/y pair that starts at the origin and can be reset or copied.
 */
package com.alrorel.geom;

public class Point {
    public float x;
    public float y;

    public Point() {
        x = 0;
        y = 0;
    }

    public void clear() {
        x = 0;
        y = 0;
    }

    public void copyFrom(Point value) {
        this.x = value.x;
        this.y = value.y;
    }
}
