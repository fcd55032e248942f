// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): base of the data parsers.
package com.alrorel.parser;

import com.alrorel.model.AlroRelData;
import com.alrorel.texture.TextureAtlasData;

public abstract class DataParser {
    protected static final float DEG_RAD = (float) (Math.PI / 180.0);

    public abstract AlroRelData parseAlroRelData(String rawData, float scale);

    public abstract void parseTextureAtlasData(String rawData, TextureAtlasData textureAtlasData, float scale);
}
