/*
 * Holds one atlas region prepared for batched drawing: a 20-float vertex array whose colour and
 * texture-coordinate slots are filled here, together with a local Transform, two rotation angles,
 * an anchor and an offset. The constructors cut the TextureRegion out of the texture, fill the
 * corner UVs and set opaque white. calTransformMatrix folds the rotation angles into transform,
 * and for skewed transforms the anchor as well, then clears dirty. getGlobalTransform runs
 * calTransformMatrix and then concatenates parentTransform into globalTransform. GdxSlot writes
 * transform and visibility from outside.
 */
package com.alrorel.libgdx;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.NumberUtils;
import com.alrorel.core.AlroRel;
import com.alrorel.geom.Matrix;
import com.alrorel.geom.Transform;

public class GdxTextureDisplay {
    private TextureRegion textureRegion;

    /**
     * Four corners of five floats each: colour at offset 2 and u, v at offsets 3 and 4, i.e.
     * indices 2/7/12/17 for colour and 3-4, 8-9, 13-14, 18-19 for UVs.
     */
    private final float[] vertices = new float[20];
    /**
     * Distance from the untrimmed source origin to the trimmed region, set by the five-argument
     * constructor.
     */
    private Vector2 offset = new Vector2();
    private Rectangle regionRect = new Rectangle();
    private Vector2 anchorPoint = new Vector2();
    private AlroRel.BlendMode blendMode;
    private Transform transform = new Transform();
    /**
     * Held by reference; setting it to null makes getGlobalTransform return the local transform
     * alone.
     */
    private Transform parentTransform = new Transform();
    private Transform globalTransform = new Transform();
    private float width;
    private float height;
    /**
     * Degrees; calTransformMatrix applies shear only while rotationX differs from rotationY.
     */
    private float rotationX = 0;
    private float rotationY = 0;
    private boolean visible;
    private boolean dirty = false;
    private float alpha = 1f;

    public GdxTextureDisplay(Texture texture, Rectangle source, boolean rotated) {
        offset = new Vector2();
        regionRect = new Rectangle();

        regionRect = new Rectangle(source); // 在图集中的位置
        // Rotated regions are packed turned by 90 degrees, so a 40x20 source occupies a 20-wide,
        // 40-tall area of the texture.
        if (rotated) {
            textureRegion = new TextureRegion(texture, (int) source.x, (int) source.y, (int) source.height, (int) source.width);
        } else {
            textureRegion = new TextureRegion(texture, (int) source.x, (int) source.y, (int) source.width, (int) source.height);
        }
        setRegion(textureRegion, rotated);
        initColor();
    }

    public GdxTextureDisplay(Texture texture, Rectangle source, boolean rotated, Vector2 sourceBounds, Vector2 sourceSize) {
        this(texture, source, rotated);
        // Centres the trimmed rectangle in the untrimmed size: sourceBounds.x=2, sourceSize.x=100
        // and source.width=60 give offset.x=2+20=22.
        offset.x = sourceBounds.x + (sourceSize.x - source.width) / 2;
        offset.y = sourceBounds.y + (sourceSize.y - source.height) / 2;
    }

    private void initColor() {
        // Opaque white packed as a float colour, written to all four corners.
        float color = com.badlogic.gdx.utils.NumberUtils.intToFloatColor(0xFF_FF_FF_FF);
        vertices[2] = color;
        vertices[7] = color;
        vertices[12] = color;
        vertices[17] = color;
    }

    private void setRegion(TextureRegion region, boolean rotated) {
        // Rotated: each corner takes the UV that the next corner has in the unrotated case, which
        // turns the sampled image by a quarter turn.
        if (rotated) {
            vertices[3] = region.getU();
            vertices[4] = region.getV();

            vertices[8] = region.getU2();
            vertices[9] = region.getV();

            vertices[13] = region.getU2();
            vertices[14] = region.getV2();

            vertices[18] = region.getU();
            vertices[19] = region.getV2();
        } else {
            vertices[3] = region.getU();
            vertices[4] = region.getV2();

            vertices[8] = region.getU();
            vertices[9] = region.getV();

            vertices[13] = region.getU2();
            vertices[14] = region.getV();

            vertices[18] = region.getU2();
            vertices[19] = region.getV2();
        }
    }

    public Transform calTransformMatrix() {
        Matrix transformMatrix = new Matrix();
        float x = transform.x;
        float y = transform.y;
        boolean isSkew = transform.skewX != 0 || transform.skewY != 0;
        float originX = anchorPoint.x;
        float originY = anchorPoint.y;
        if (!isSkew) {
            anchorPoint.equals(Vector2.Zero);
        }
        this.transform.toMatrix(transformMatrix);
        // Example: identity input with rotationX=90 and rotationY=0 gives cx=0, sx=-1, cy=1, sy=0,
        // so the result is a=1, b=0, c=1, d=0.
        if (this.rotationX != this.rotationY) {
            // 斜切
            float kx = -this.rotationX * 0.017453292f;
            float ky = -this.rotationY * 0.017453292f;
            float cx = MathUtils.cos(kx);
            float sx = MathUtils.sin(kx);
            float cy = MathUtils.cos(ky);
            float sy = MathUtils.sin(ky);
            float inA = transformMatrix.a;
            float inB = transformMatrix.b;
            float inC = transformMatrix.c;
            float inD = transformMatrix.d;

            transformMatrix.a = cy * inA - sx * inB; // a1 = a * cy - b * sx
            transformMatrix.c = cy * inC - sx * inD; // c1 = c * cy - d * sx

            transformMatrix.b = inA * sy + inB * cx; // b1 = a * sy + b * cx
            transformMatrix.d = inC * sy + inD * cx; // d1 = c * sy + d * cx
        }
        // Only skewed transforms shift by the anchor: with a=1, b=0, c=0, d=1 and anchor (10, 5),
        // tx drops by 10 and ty by 5.
        if (isSkew && !this.anchorPoint.equals(Vector2.Zero)) {
            transformMatrix.tx += transformMatrix.a * -originX + transformMatrix.c * -originY;
            transformMatrix.ty += transformMatrix.b * -originX + transformMatrix.d * -originY;
        }
        // The result overwrites transform, which getGlobalTransform and getTransform then return.
        this.dirty = false;
        this.transform.fromMatrix(transformMatrix);
        return this.transform;
    }

    /**
     * Returns the live vector: edits made through it affect calTransformMatrix until setAnchor
     * replaces it.
     */
    public Vector2 getAnchorPoint() {
        return anchorPoint;
    }

    public Transform getGlobalTransform() {
        this.calTransformMatrix();
        this.globalTransform.copyFrom(this.transform);
        if (this.parentTransform != null) {
            Matrix globalMatrix = new Matrix();
            Matrix parentMatrix = new Matrix();
            globalTransform.toMatrix(globalMatrix);
            parentTransform.toMatrix(parentMatrix);
            // Combines with the parent through Matrix.concat; globalTransform is reused, so
            // callers holding the returned object see it change on the next call.
            globalMatrix.concat(parentMatrix);
            globalTransform.fromMatrix(globalMatrix);
        }
        return this.globalTransform;
    }

    public Vector2 getOffset() {
        return offset;
    }

    public Vector2 getPosition() {
        // Returns a new vector; changing it does not move the display.
        return new Vector2(this.transform.x, this.transform.y);
    }

    public float getRotationX() {
        return rotationX;
    }

    public float getRotationY() {
        return rotationY;
    }

    public float getScaleX() {
        return this.transform.scaleX;
    }

    public float getScaleY() {
        return this.transform.scaleY;
    }

    public float getSkewX() {
        return this.transform.skewX;
    }

    public float getSkewY() {
        return this.transform.skewY;
    }

    public TextureRegion getTextureRegion() {
        return textureRegion;
    }

    public Transform getTransform() {
        return transform;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setAnchor(float x, float y) {
        this.anchorPoint = new Vector2(x, y);
    }

    /**
     * Channels are expected in 0..1: red=1, green=0.5, blue=0 and alpha=1 pack to 0xFF007FFF, and
     * a value above 1 spills into the next channel's byte.
     */
    public void setColor(float red, float green, float blue, float alpha) {
        // packed as ABGR: red in the lowest byte, alpha in the highest
        int abgr8888 = (int) (red * 255.0f)
                | (int) (green * 255.0f) << 8
                | (int) (blue * 255.0f) << 16
                | (int) (alpha * 255.0f) << 24;
        float vertex = NumberUtils.intToFloatColor(abgr8888);
        vertices[2] = vertex;
        vertices[7] = vertex;
        vertices[12] = vertex;
        vertices[17] = vertex;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setOffset(Vector2 offset) {
        this.offset = offset;
    }

    public void setParentTransform(Transform parentTransform) {
        if (parentTransform != this.parentTransform) {
            this.parentTransform = parentTransform;
        }
    }

    public void setPosition(Vector2 position) {
        this.transform.x = position.x;
        this.transform.y = position.y;
    }

    public void setRotationX(float rotationX) {
        this.rotationX = rotationX;
    }

    public void setRotationY(float rotationY) {
        this.rotationY = rotationY;
    }

    public void setScaleX(float x) {
        this.transform.scaleX = x;
    }

    public void setScaleY(float y) {
        this.transform.scaleY = y;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setSkewX(float skewX) {
        this.transform.skewX = skewX;
    }

    public void setSkewY(float skewY) {
        this.transform.skewY = skewY;
    }

    /**
     * Only swaps the stored region; the UVs already in vertices stay as the constructor set them.
     */
    public void setTextureRegion(TextureRegion textureRegion) {
        this.textureRegion = textureRegion;
    }

    public void setTransform(Transform transform) {
        this.transform = new Transform();
        this.transform.copyFrom(transform);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Takes a colour already packed as a float, such as one from NumberUtils.intToFloatColor, and
     * writes it to all four corners.
     */
    public void setColor(float colorFloat) {
        vertices[2] = colorFloat;
        vertices[7] = colorFloat;
        vertices[12] = colorFloat;
        vertices[17] = colorFloat;
    }
}
