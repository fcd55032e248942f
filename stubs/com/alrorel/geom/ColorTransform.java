// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): colour multipliers.
package com.alrorel.geom;

public class ColorTransform {
    public float alphaMultiplier = 1;
    public float redMultiplier = 1;
    public float greenMultiplier = 1;
    public float blueMultiplier = 1;

    public void identity() {
        alphaMultiplier = 1;
        redMultiplier = 1;
        greenMultiplier = 1;
        blueMultiplier = 1;
    }

    public void copyFrom(ColorTransform value) {
        alphaMultiplier = value.alphaMultiplier;
        redMultiplier = value.redMultiplier;
        greenMultiplier = value.greenMultiplier;
        blueMultiplier = value.blueMultiplier;
    }
}
