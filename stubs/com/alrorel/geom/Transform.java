// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): decomposed 2D transform.
package com.alrorel.geom;

/**
 * Position, skew (radians) and scale. skewY is the rotation of the x axis, skewX that of the y axis;
 * equal skews are a plain rotation.
 */
public class Transform {
    public float x;
    public float y;
    public float skewX;
    public float skewY;
    public float scaleX = 1;
    public float scaleY = 1;

    public Transform identity() {
        x = 0;
        y = 0;
        skewX = 0;
        skewY = 0;
        scaleX = 1;
        scaleY = 1;
        return this;
    }

    public Transform copyFrom(Transform value) {
        x = value.x;
        y = value.y;
        skewX = value.skewX;
        skewY = value.skewY;
        scaleX = value.scaleX;
        scaleY = value.scaleY;
        return this;
    }

    public float getRotation() {
        return skewY;
    }

    public Transform toMatrix(Matrix matrix) {
        matrix.a = (float) Math.cos(skewY) * scaleX;
        matrix.b = (float) Math.sin(skewY) * scaleX;
        matrix.c = (float) -Math.sin(skewX) * scaleY;
        matrix.d = (float) Math.cos(skewX) * scaleY;
        matrix.tx = x;
        matrix.ty = y;
        return this;
    }

    public Transform fromMatrix(Matrix matrix) {
        x = matrix.tx;
        y = matrix.ty;
        scaleX = (float) Math.sqrt(matrix.a * matrix.a + matrix.b * matrix.b);
        scaleY = (float) Math.sqrt(matrix.c * matrix.c + matrix.d * matrix.d);
        skewY = (float) Math.atan2(matrix.b, matrix.a);
        if (matrix.a * matrix.d - matrix.b * matrix.c < 0) {
            // A mirrored matrix: the y axis carries the flip.
            scaleY = -scaleY;
            skewX = (float) Math.atan2(matrix.c, -matrix.d);
        } else {
            skewX = (float) Math.atan2(-matrix.c, matrix.d);
        }
        return this;
    }
}
