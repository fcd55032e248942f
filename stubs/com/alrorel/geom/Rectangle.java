// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): rectangle.
package com.alrorel.geom;

public class Rectangle {
    public float x;
    public float y;
    public float width;
    public float height;

    public void clear() {
        x = 0;
        y = 0;
        width = 0;
        height = 0;
    }
}
