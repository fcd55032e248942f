// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): texture atlas description.
package com.alrorel.texture;

import com.alrorel.core.BaseObject;

import java.util.HashMap;
import java.util.Map;

public abstract class TextureAtlasData extends BaseObject {
    public boolean autoSearch;
    public float scale = 1.0f;
    public float width;
    public float height;
    public String name;
    public String imagePath;
    public Map<String, TextureData> textures = new HashMap<>();

    public abstract TextureData generateTextureData();

    public void addTexture(TextureData value) {
        value.parent = this;
        textures.put(value.name, value);
    }

    /** The region of that name, or null. */
    public TextureData GetTexture(String textureName) {
        return textures.get(textureName);
    }

    /** Copies the description, with fresh copies of the regions that point back at this atlas. */
    public void copyFrom(TextureAtlasData value) {
        autoSearch = value.autoSearch;
        scale = value.scale;
        width = value.width;
        height = value.height;
        name = value.name;
        imagePath = value.imagePath;
        for (TextureData texture : textures.values()) {
            texture.returnToPool();
        }
        textures = new HashMap<>();
        for (TextureData texture : value.textures.values()) {
            TextureData copy = generateTextureData();
            copy.copyFrom(texture);
            addTexture(copy);
        }
    }

    @Override
    protected void onClear() {
        for (TextureData texture : textures.values()) {
            texture.returnToPool();
        }

        autoSearch = false;
        scale = 1.0f;
        width = 0.0f;
        height = 0.0f;
        name = null;
        imagePath = null;
        textures = new HashMap<>();
    }
}
