/*
 * Draws an armature's slots through a libGDX Batch, turning each slot's global transform into the
 * position, rotation and scale of one textured quad. render walks the slot list in order. For each
 * slot it refreshes the texture display's local and parent transforms before reading its global
 * transform, tints the batch with the slot colour, draws, and then resets the tint. The width and
 * height fields keep the region size of the last slot drawn.
 */
package com.alrorel.libgdx;

import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.alrorel.armature.Armature;
import com.alrorel.armature.Slot;
import com.alrorel.core.AlroRel;
import com.alrorel.geom.Transform;

/**
 * 龙骨渲染器
 */
public class GdxAlrorelRenderer {

    private boolean preMultipliedAlpha = true;
    private ShapeRenderer shapeRenderer;
    /**
     * Overwritten for every slot drawn, so after render these hold the texture region size of the
     * last slot in the list that was not skipped.
     */
    private float width;
    private float height;
    public GdxAlrorelRenderer(){
        shapeRenderer = new ShapeRenderer();
    }

    public float getBatchWidth() {
        return width;
    }

    public float getBatchHeight() {
        return height;
    }

    private void setBatchBlend(SpriteBatch batch, AlroRel.BlendMode blendMode) {
        switch (blendMode) {
            case ADD:
                if (preMultipliedAlpha) {
                    batch.setBlendFunction(GL30.GL_ONE, GL30.GL_ONE);
                } else {
                    batch.setBlendFunction(GL30.GL_SRC_ALPHA, GL30.GL_ONE);
                }
            default:
                break;
        }
    }

    public void render(Batch batch, Armature armature, Vector2 renderPos, float alpha) {
        // 绘制插槽
        for (int i = 0; i < armature.getSlots().size(); i++) {
            Slot slot = armature.getSlots().get(i);
            // Every slot must be a GdxSlot, which is what GdxFactory creates; any other Slot type
            // makes this cast throw.
            GdxSlot slotDisplay = (GdxSlot) slot;
            GdxTextureDisplay textureDisplay = (GdxTextureDisplay)slotDisplay.getTextureDisplay();
            // A slot is skipped, without touching the batch colour, when it has no texture
            // display, no display transform or no display data.
            if (textureDisplay == null || textureDisplay.getTransform() == null|| slot.getDisplayData() == null) {
                continue;
            }
            // Both transforms must be set before getGlobalTransform is read, or the quad would use
            // the previous frame's pose.
            textureDisplay.setTransform(slot.getDisplayData().transform);
            textureDisplay.setParentTransform(slot.getParent().global);

            Transform mtx =textureDisplay.getGlobalTransform();
            float x = (float) mtx.x;
            // Y and rotation are both negated, mirroring the armature's vertical axis into the
            // batch's coordinates.
            float y = (float) -mtx.y;

            float rotation = (float)-mtx.getRotation();
            float scaleX = (float) mtx.scaleX;
            float scaleY = (float) mtx.scaleY;

            float px = (float) slot.getDisplayData().pivot.x;
            float py = (float) slot.getDisplayData().pivot.y;

            float width = textureDisplay.getTextureRegion().getRegionWidth();
            float height = textureDisplay.getTextureRegion().getRegionHeight();
            this.width = width;
            this.height = height;
            // Alpha outside 0..1 is ignored and the slot's own alpha multiplier is used; otherwise
            // they multiply, e.g. multiplier 0.8 with alpha 0.5 gives 0.4, while alpha 2 leaves
            // 0.8.
            batch.setColor(slotDisplay.getColorTransform().redMultiplier,
                    slotDisplay.getColorTransform().greenMultiplier,
                    slotDisplay.getColorTransform().blueMultiplier,
                    (alpha<0||alpha>1)?slotDisplay.getColorTransform().alphaMultiplier:slotDisplay.getColorTransform().alphaMultiplier * alpha
            );
            // The pivot is a fraction of the region size: px 0.5 on a 100-wide region moves the
            // quad 50 units left of the bone position, and renderPos then offsets the whole
            // armature.
            x = renderPos.x + (x-px* width);
            y = y-py*height+renderPos.y;
            // Using the region centre as origin makes scale and rotation pivot about the middle of
            // the quad.
            float originX =width/2;
            float originY = height/2;
            // The rotation is in radians, so it is converted to degrees as Batch.draw expects.
            batch.draw(textureDisplay.getTextureRegion(),x,y,originX,originY,width,height,scaleX,scaleY,rotation*MathUtils.radDeg);
            // Reset to opaque white so the last slot's tint does not carry into later draws the
            // caller makes on the same batch.
            batch.setColor(1,1,1,1);
        }
    }
}
