// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): a slot: the display hung on a bone.
package com.alrorel.armature;

import com.alrorel.geom.ColorTransform;
import com.alrorel.model.DisplayData;
import com.alrorel.model.MeshData;
import com.alrorel.model.SkinSlotData;
import com.alrorel.model.SlotData;
import com.alrorel.texture.TextureData;

import java.util.ArrayList;
import java.util.List;

/**
 * The display index picks the display from the display list and its data from the skin slot data;
 * -1 shows nothing. An adapter draws through the hooks below, which Armature.advanceTime calls once
 * the bones are posed.
 */
public abstract class Slot extends TransformObject {
    protected int displayIndex;
    protected int zOrder;
    protected float pivotX;
    protected float pivotY;
    protected Object display;
    protected Object rawDisplay;
    protected Object meshDisplay;
    protected MeshData meshData;
    protected TextureData textureData;
    protected DisplayData displayData;
    protected SkinSlotData skinSlotData;
    protected List<Object> displayList = new ArrayList<>();
    protected final ColorTransform colorTransform = new ColorTransform();
    private boolean displayDirty;
    private boolean colorDirty;
    private boolean zOrderDirty;

    protected abstract void initDisplay(Object value);

    protected abstract void onUpdateDisplay();

    protected abstract void addDisplay();

    protected abstract void replaceDisplay(Object value);

    protected abstract void removeDisplay();

    protected abstract void disposeDisplay(Object value);

    protected abstract void updateMesh();

    protected abstract void updateFrame();

    protected abstract void updateTransform(boolean global);

    protected abstract void updateVisible();

    protected abstract void updateBlendMode();

    protected abstract void updateColor();

    protected abstract void updateZOrder();

    /** Called when the armature takes the slot in. */
    void init(Armature armature, Bone parent) {
        this.armature = armature;
        this.parent = parent;
        initDisplay(rawDisplay);
    }

    /** Takes the display index and colour from the slot's set-up data. */
    public void setSkinSlotData(SkinSlotData value) {
        skinSlotData = value;
        setDisplayIndex(value.slot.displayIndex);
        setColor(value.slot.color);
    }

    public SlotData getSlotData() {
        return skinSlotData.slot;
    }

    public void setDisplayList(List<Object> value) {
        displayList = new ArrayList<>(value);
        displayDirty = true;
    }

    public int getDisplayIndex() {
        return displayIndex;
    }

    public void setDisplayIndex(int value) {
        if (value != displayIndex) {
            displayIndex = value;
            displayDirty = true;
        }
    }

    public int getzOrder() {
        return zOrder;
    }

    public void setzOrder(int value) {
        zOrder = value;
        zOrderDirty = true;
    }

    public void setColor(ColorTransform value) {
        colorTransform.copyFrom(value);
        colorDirty = true;
    }

    public ColorTransform getColorTransform() {
        return colorTransform;
    }

    public Object getRawDisplay() {
        return rawDisplay;
    }

    public void setRawDisplay(Object value) {
        rawDisplay = value;
    }

    public Object getMeshDisplay() {
        return meshDisplay;
    }

    public void setMeshDisplay(Object value) {
        meshDisplay = value;
    }

    public DisplayData getDisplayData() {
        return displayData;
    }

    void update() {
        if (displayDirty) {
            displayDirty = false;
            updateDisplay();
        }
        if (colorDirty) {
            colorDirty = false;
            updateColor();
        }
        if (zOrderDirty) {
            zOrderDirty = false;
            updateZOrder();
        }

        if (displayData != null) {
            displayData.transform.toMatrix(globalTransformMatrix);
            globalTransformMatrix.concat(parent.globalTransformMatrix);
        } else {
            globalTransformMatrix.copyFrom(parent.globalTransformMatrix);
        }
        global.fromMatrix(globalTransformMatrix);
        updateTransform(false);
    }

    private void updateDisplay() {
        Object previous = display;
        display = displayIndex >= 0 && displayIndex < displayList.size() ? displayList.get(displayIndex) : null;
        displayData = skinSlotData != null && displayIndex >= 0 && displayIndex < skinSlotData.displays.size()
                ? skinSlotData.displays.get(displayIndex) : null;
        textureData = displayData != null ? displayData.texture : null;

        // The pivot in pixels of the untrimmed image; a rotated region is stored turned.
        pivotX = 0.0f;
        pivotY = 0.0f;
        if (textureData != null) {
            float width = textureData.rotated ? textureData.region.height : textureData.region.width;
            float height = textureData.rotated ? textureData.region.width : textureData.region.height;
            if (textureData.frame != null) {
                width = textureData.frame.width;
                height = textureData.frame.height;
            }
            pivotX = displayData.pivot.x * width;
            pivotY = displayData.pivot.y * height;
        }

        if (display != previous) {
            if (previous == null) {
                addDisplay();
            } else if (display == null) {
                removeDisplay();
            } else {
                replaceDisplay(previous);
            }
        }
        onUpdateDisplay();
        updateFrame();
        updateBlendMode();
    }

    @Override
    protected void onClear() {
        if (rawDisplay != null) {
            disposeDisplay(rawDisplay);
        }
        if (meshDisplay != null && meshDisplay != rawDisplay) {
            disposeDisplay(meshDisplay);
        }
        super.onClear();

        displayIndex = 0;
        zOrder = 0;
        pivotX = 0.0f;
        pivotY = 0.0f;
        display = null;
        rawDisplay = null;
        meshDisplay = null;
        meshData = null;
        textureData = null;
        displayData = null;
        skinSlotData = null;
        displayList.clear();
        colorTransform.identity();
        displayDirty = false;
        colorDirty = false;
        zOrderDirty = false;
    }
}
