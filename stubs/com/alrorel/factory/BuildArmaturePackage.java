// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): what one buildArmature call builds from.
package com.alrorel.factory;

import com.alrorel.model.ArmatureData;
import com.alrorel.model.SkinData;

public class BuildArmaturePackage {
    public String dataName;
    public String textureAtlasName;
    public ArmatureData armature;
    public SkinData skin;
}
