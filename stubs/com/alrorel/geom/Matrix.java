// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): 2D affine matrix.
package com.alrorel.geom;

/**
 * Maps (x, y) to (a*x + c*y + tx, b*x + d*y + ty), with y pointing down as in the skeleton data.
 */
public class Matrix {
    public float a = 1;
    public float b = 0;
    public float c = 0;
    public float d = 1;
    public float tx = 0;
    public float ty = 0;

    public void identity() {
        a = 1;
        b = 0;
        c = 0;
        d = 1;
        tx = 0;
        ty = 0;
    }

    public void copyFrom(Matrix value) {
        a = value.a;
        b = value.b;
        c = value.c;
        d = value.d;
        tx = value.tx;
        ty = value.ty;
    }

    /** Appends value: the result applies this matrix first, then value. */
    public void concat(Matrix value) {
        float na = a * value.a + b * value.c;
        float nb = a * value.b + b * value.d;
        float nc = c * value.a + d * value.c;
        float nd = c * value.b + d * value.d;
        float ntx = tx * value.a + ty * value.c + value.tx;
        float nty = tx * value.b + ty * value.d + value.ty;
        a = na;
        b = nb;
        c = nc;
        d = nd;
        tx = ntx;
        ty = nty;
    }
}
