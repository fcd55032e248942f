/*
 * Atlas data tied to one libGDX Texture. The constructors copy the layout fields of an already
 * parsed TextureAtlasData and pair them with a texture that is either passed in or loaded from a
 * file handle. GdxSlot borrows a pooled instance and calls copyFrom and setTexture to reuse the
 * same layout over a different texture. dispose releases the held texture.
 */
package com.alrorel.libgdx;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Disposable;
import com.alrorel.core.BaseObject;
import com.alrorel.core.AlroRel;
import com.alrorel.texture.TextureAtlasData;
import com.alrorel.texture.TextureData;

public class GdxTextureAtlas extends TextureAtlasData implements Disposable {
    private Texture texture;
    /**
     * Null until setImageFormat runs; read only when a texture is loaded from a file handle.
     */
    private Pixmap.Format imageFormat;

    public GdxTextureAtlas() {

    }

    /**
     * Maps a AlroRel pixel format to a libGDX one; any value without a case falls through to
     * RGBA8888.
     */
    public static Pixmap.Format getGdxFormat(AlroRel.PixelFormat pixelFormat) {
        Pixmap.Format format = Pixmap.Format.RGBA8888;
        // A null pixelFormat throws NullPointerException at the switch, before any case is
        // reached.
        switch (pixelFormat) {
            default:
            case RGBA8888:
                format = Pixmap.Format.RGBA8888;
                break;
            case RGBA4444:
                format = Pixmap.Format.RGBA4444;
                break;
            case RGB565:
                format = Pixmap.Format.RGB565;
                break;
            case RGB888:
                format = Pixmap.Format.RGB888;
                break;
        }

        return format;
    }


    public GdxTextureAtlas(TextureAtlasData textureAtlasData, Texture texture) {
        if (textureAtlasData != null && texture != null) {
            this.load(textureAtlasData, texture);
        }
    }

    public GdxTextureAtlas(TextureAtlasData textureAtlasData, FileHandle textureHandle) {
        if (textureAtlasData != null && textureHandle != null) {
            texture = new Texture(textureHandle, imageFormat, false);
            this.load(textureAtlasData, texture);
        }
    }

    /**
     * Copies fields one by one; the textures map is shared by reference with the source data, not
     * cloned.
     */
    private void load(TextureAtlasData data, Texture texture) {
        this.autoSearch = data.autoSearch;
        this.scale = data.scale;
        this.width = data.width;
        this.height = data.height;
        this.name = data.name;
        this.imagePath = data.imagePath;
        this.textures = data.textures;
        this.texture = texture;
    }

    public void reloadTexture(){

    }

    @Override
    public TextureData generateTextureData() {
        return BaseObject.borrowObject(TextureData.class);
    }

    public Texture getTexture() {
        return this.texture;
    }

    /**
     * Swaps the reference without disposing the previous texture.
     */
    public void setTexture(Texture texture) {
        this.texture = texture;
    }

    public Pixmap.Format getImageFormat() {
        return imageFormat;
    }

    public void setImageFormat(AlroRel.PixelFormat pixelFormat) {
        imageFormat = getGdxFormat(pixelFormat);
    }

    @Override
    public void dispose() {
        // Call at most once: the field is nulled afterwards, so a second call dereferences null.
        this.texture.dispose();
        this.texture = null;
    }
}
