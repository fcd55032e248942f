/*
 * Bridges the armature Slot to a libGDX GdxTextureDisplay. The slot keeps its current display in
 * renderDisplay and writes its pivot-adjusted global matrix and its parent's visibility into that
 * display. When the armature carries a replaced texture, it also builds one copy of the atlas that
 * points at that texture. initDisplay or onUpdateDisplay must assign renderDisplay before
 * updateVisible or updateTransform(true) run, since neither checks it for null.
 */
package com.alrorel.libgdx;

import com.badlogic.gdx.graphics.Texture;
import com.alrorel.armature.Slot;
import com.alrorel.core.BaseObject;
import com.alrorel.geom.Matrix;
import com.alrorel.texture.TextureData;

public class GdxSlot extends Slot {
    /**
     * Current display as the libGDX type; assigned only by initDisplay and onUpdateDisplay.
     */
    private GdxTextureDisplay renderDisplay;

    public GdxTextureDisplay getTextureDisplay() {
        return renderDisplay;
    }

    @Override
    protected void initDisplay(Object value) {
        renderDisplay = (GdxTextureDisplay) value;
    }

    @Override
    protected void onUpdateDisplay() {
        // Prefers display and falls back to rawDisplay; a value of any other class throws
        // ClassCastException, while null leaves renderDisplay null.
        renderDisplay = (GdxTextureDisplay) (this.display != null ? this.display : rawDisplay);
    }

    @Override
    protected void addDisplay() {
    }

    @Override
    protected void replaceDisplay(Object value) {

    }

    @Override
    protected void removeDisplay() {

    }

    @Override
    protected void disposeDisplay(Object value) {
    }

    @Override
    protected void updateMesh() {

    }

    @Override
    protected void updateFrame() {
        if (meshData != null && renderDisplay != null) {
            renderDisplay.equals(meshDisplay);
        }

        TextureData textureData = this.textureData;

        if (this.displayIndex >= 0 && this.display != null && textureData != null) {
            GdxTextureAtlas textureAtlasData = (GdxTextureAtlas) textureData.parent;
            // Runs only while the armature holds no replacement atlas yet, and also needs a
            // replaced texture and display data whose texture belongs to this same atlas, so the
            // copy is made once and then kept on the armature.
            if (this.armature.getReplacedTexture() != null && this.displayData != null
                    && textureAtlasData.equals(this.displayData.texture.parent)
                    && this.armature.getReplaceTextureAtlasData() == null) {
                textureAtlasData = BaseObject.borrowObject(GdxTextureAtlas.class);
                textureAtlasData.copyFrom(this.textureData.parent);
                textureAtlasData.setTexture((Texture) this.armature.getReplacedTexture());
                this.armature.setReplaceTextureAtlasData(textureAtlasData);
            }
            updateVisible();
        }
    }

    @Override
    protected void updateTransform(boolean global) {
        if (global) {
            // Global mode ends with the display transform set to the identity matrix.
            Matrix globalTransformMatrix = new Matrix();
            this.renderDisplay.getTransform().toMatrix(globalTransformMatrix);
            globalTransformMatrix.identity();
            this.renderDisplay.getTransform().fromMatrix(globalTransformMatrix);
        } else if (this.renderDisplay != null && this.renderDisplay.getTransform() != null) {
            Matrix tempMatrix = new Matrix();
            this.renderDisplay.getTransform().toMatrix(tempMatrix);
            tempMatrix.a = this.globalTransformMatrix.a;
            tempMatrix.b = this.globalTransformMatrix.b;
            tempMatrix.c = this.globalTransformMatrix.c;
            tempMatrix.d = this.globalTransformMatrix.d;
            // Subtracts the pivot mapped through the linear part: with a=d=1, b=c=0, tx=100, ty=50
            // and pivot (10, 20), the display gets tx=90 and ty=30.
            tempMatrix.tx = this.globalTransformMatrix.tx - (this.globalTransformMatrix.a * this.pivotX + this.globalTransformMatrix.c * this.pivotY);
            tempMatrix.ty = this.globalTransformMatrix.ty - (this.globalTransformMatrix.b * this.pivotX + this.globalTransformMatrix.d * this.pivotY);
            this.renderDisplay.getTransform().fromMatrix(tempMatrix);
        }
    }

    @Override
    protected void updateVisible() {
        this.renderDisplay.setVisible(this.parent.isVisible());
    }

    @Override
    protected void updateBlendMode() {
    }

    @Override
    protected void updateColor() {
    }

    @Override
    protected void updateZOrder() {
    }

}
