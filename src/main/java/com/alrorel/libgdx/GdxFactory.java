/*
 * Builds libGDX-backed armatures from parsed skeleton and texture-atlas data. loadAlroRelData and
 * loadTextureAtlas parse JSON text with the JSON parser and register the results under a name. The
 * protected overrides then create the libGDX types. generateSlot finds the atlas registered under
 * the package's atlas name, turns the slot's texture region into a GdxTextureDisplay through
 * generateDisplay, and fills the slot's display list, building child armatures for nested
 * displays. The same data must therefore be loaded under matching names before slots are generated
 * from it.
 */
package com.alrorel.libgdx;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.alrorel.animation.Animation;
import com.alrorel.armature.Armature;
import com.alrorel.armature.Slot;
import com.alrorel.core.BaseObject;
import com.alrorel.core.AlroRel;
import com.alrorel.factory.BaseFactory;
import com.alrorel.factory.BuildArmaturePackage;
import com.alrorel.model.DisplayData;
import com.alrorel.model.AlroRelData;
import com.alrorel.model.SkinSlotData;
import com.alrorel.model.SlotData;
import com.alrorel.parser.DataParser;
import com.alrorel.parser.JSONDataParser;
import com.alrorel.texture.TextureAtlasData;
import com.alrorel.texture.TextureData;

import java.util.ArrayList;
import java.util.List;

public class GdxFactory extends BaseFactory {

    /**
     * Used by both load methods; it is always a JSONDataParser, whichever constructor ran.
     */
    private JSONDataParser parser;

    /**
     * Passed to every parse call and never changed here, so data is loaded at its authored size.
     */
    private float scale = 1.0f ;

    private static GdxFactory instance;

    public GdxFactory(){
        super();
        parser = new JSONDataParser();
    }

    /**
     * This constructor sets the parser field from the given parser when it is a JSONDataParser,
     * and otherwise uses a new JSONDataParser.
     */
    public GdxFactory(DataParser parser){
        super(parser);
        this.parser = parser instanceof JSONDataParser ? (JSONDataParser) parser : new JSONDataParser();
    }

    /**
     * A null atlas passes the cast and returns null, as does a missing texture entry, so callers
     * can receive a null display.
     */
    private GdxTextureDisplay generateDisplay(TextureAtlasData textureAtlasData,TextureData textureData, DisplayData displayData) {
        com.alrorel.libgdx.GdxTextureAtlas gdxTextureAtlas = (com.alrorel.libgdx.GdxTextureAtlas)textureAtlasData;
        if (gdxTextureAtlas == null ||textureData==null){
            return null;
        }
        Texture texture = gdxTextureAtlas.getTexture();
        float x =    textureData.region.x;
        float y =   textureData.region.y;
        // For a rotated region the stored width and height are swapped, so the rectangle describes
        // the region as it lies in the atlas.
        float width = textureData.rotated   ? textureData.region.height : textureData.region.width;
        float height =  textureData.rotated ?textureData.region.width :textureData.region.height;

        Vector2 origin = new Vector2();
        Vector2 spriteSize = new Vector2(width,height);
        com.badlogic.gdx.math.Rectangle textureRegionRec = new com.badlogic.gdx.math.Rectangle(x,y,width,height);
        GdxTextureDisplay textureDisplay;
        // With a frame, the sprite size becomes the untrimmed frame size and the origin shifts the
        // trimmed region inside it, e.g. width 80, frame.x -5, frame.width 100 gives origin.x = 5
        // + (80 - 100) * 0.5 = -5.
        if (textureData.frame!=null){
            // 裁切模式
            origin.x = -textureData.frame.x + (width - textureData.frame.width ) * 0.5f;
            origin.y = textureData.frame.y + (textureData.frame.height - height ) * 0.5f;
            spriteSize.x = textureData.frame.width;
            spriteSize.y = textureData.frame.height;
            textureDisplay = new GdxTextureDisplay(texture, textureRegionRec, textureData.rotated, origin,spriteSize);
        }else {
            // 一般模式
            textureDisplay = new GdxTextureDisplay(texture, textureRegionRec,textureData.rotated);
        }

        float pivotX = 0;
        float pivotY = 0;
        // Without display data the pivot stays at 0,0, giving anchor 0 horizontally and 1
        // vertically.
        if (displayData != null) {
            pivotX = displayData.pivot.x;
            pivotY = displayData.pivot.y;
        }
        textureDisplay.setSize(spriteSize.x,spriteSize.y);
        // The anchor is the pivot as a fraction of the sprite size with y flipped, e.g. pivot
        // 50,25 on a 100 by 100 sprite gives anchor 0.5, 0.75.
        textureDisplay.setAnchor(pivotX/spriteSize.x,1-(pivotY/spriteSize.y));
        return textureDisplay;

    }

    /**
     * The instance is created on the first call and reused afterwards; because the constructors
     * are public, other factories can still exist beside it.
     */
    public static GdxFactory getInstance(){
        if (instance == null) {
            instance = new GdxFactory();
        }
        return instance;
    }

    @Override
    protected Armature generateArmature(BuildArmaturePackage dataPackage) {
        // The armature comes from the object pool, and one GdxArmatureDisplay fills all three
        // display roles passed to init.
        Armature armature = BaseObject.borrowObject(Armature.class);
        GdxArmatureDisplay armatureDisplay = new GdxArmatureDisplay();
        armature.init(
                dataPackage.armature,
                dataPackage.skin,
                armatureDisplay,
                armatureDisplay,
                armatureDisplay
        );

        // The animation must be attached before it is linked back to the armature and given the
        // armature's animation data.
        armature.setAnimation(BaseObject.borrowObject(Animation.class));
        armatureDisplay.setArmature(armature);
        armature.getAnimation().setArmature(armature);
        armature.getAnimation().setAnimations(dataPackage.armature.animations);
        return armature;
    }

    @Override
    protected Slot generateSlot(BuildArmaturePackage dataPackage,  SkinSlotData slotData,Armature armature) {
        GdxSlot slot = BaseObject.borrowObject(GdxSlot.class);
        SlotData slotData2 = slotData.slot;
        DisplayData displayData = slotData.getDisplay(slotData2.name);
        // The atlas name falls back to the data name, so an atlas loaded under the same name as
        // its skeleton data is found without naming it.
        String textureAtlasName = dataPackage.textureAtlasName;
        if (textureAtlasName == null)
        {
            textureAtlasName = dataPackage.dataName;
        }
        TextureAtlasData textureAtlasData = null;
        // The first atlas whose name matches wins. The map must hold a list for this name with a
        // match, since textureAtlasData is used right after the loop.
        for (TextureAtlasData atlasData : textureAtlasDataMap.get(textureAtlasName)) {
            if (atlasData.name.equals(textureAtlasName)) {
                textureAtlasData = atlasData;
                break;
            }
        }

        List<Object> displayList = new ArrayList<>();

        // The texture is looked up by slot name, not by display name, and the raw and mesh
        // displays share that one object.
        TextureData textureData = textureAtlasData.GetTexture(slotData2.name);
        GdxTextureDisplay textureDisplay = generateDisplay(textureAtlasData, textureData, displayData);
        slot.name = slotData2.name;
        slot.setRawDisplay(textureDisplay);
        slot.setMeshDisplay(slot.getRawDisplay());
        slot.setSkinSlotData(slotData);
        // The loop appends one entry per display, and resizeList afterwards only pads any
        // shortfall with null, so display indices match the real displays.
        for (DisplayData displayData1 : slotData.displays) {
            // IMAGE and MESH entries fill in a missing texture from the same data name before
            // adding the shared display. ARMATURE entries build and start a child armature, adding
            // null when the build fails.
            switch (displayData1.type) {
                case IMAGE:
                    if (displayData1.texture == null) {
                        displayData1.texture = getTextureData(dataPackage.dataName, displayData1.name);
                    }
                    displayList.add(slot.getRawDisplay());
                    break;
                case MESH:
                    if (displayData1.texture == null) {
                        displayData1.texture = getTextureData(dataPackage.dataName, displayData1.name);
                    }
                    displayList.add(slot.getMeshDisplay());
                    break;
                case ARMATURE:
                    Armature childArmature = buildArmature(displayData1.name, dataPackage.dataName);
                    if (childArmature != null) {
                        childArmature.getAnimation().play();
                    }

                    displayList.add(childArmature);
                    break;
                default:
                    displayList.add(AlroRel.DisplayType.IMAGE);
                    break;
            }
        }
        AlroRel.resizeList(displayList, slotData.displays.size(),  null);
        slot.setDisplayList(displayList);
        // The slot takes its draw order from the slot data.
        slot.setzOrder(slotData2.zOrder);
        return slot;
    }

    @Override
    protected TextureAtlasData generateTextureAtlasData(TextureAtlasData textureAtlasData, Object textureAtlas) {
        // An existing atlas gets the given texture attached; otherwise a pooled GdxTextureAtlas is
        // returned without one and the texture argument goes unused.
        if (textureAtlasData != null) {
            ((GdxTextureAtlas) textureAtlasData).setTexture((Texture) textureAtlas);
        }
        else {
            textureAtlasData = BaseObject.borrowObject(GdxTextureAtlas.class);
        }
        return textureAtlasData;
    }

    public AlroRelData loadAlroRelData(FileHandle filehandle, String name ){
        // Data already registered under this name is returned as is, so on a cache hit the file is
        // never read.
        AlroRelData alroRelData = getAlroRelData(name);
        if (alroRelData!=null){
            return alroRelData;
        }
        // 加载骨骼数据
        alroRelData = parser.parseAlroRelData(filehandle.readString(),scale);
        addAlroRelData(alroRelData,name);
        return alroRelData;
    }

    public TextureAtlasData  loadTextureAtlas(FileHandle filehandle,FileHandle textureFileHandle, String name){
        // Unlike skeleton data there is no cache check, so every call parses the atlas again and
        // creates a new GPU texture.
        GdxTextureAtlas textureAtlasData = new GdxTextureAtlas();
        // 加载纹理图集
        parser.parseTextureAtlasData(filehandle.readString(),textureAtlasData,scale);
        // Creating a Texture needs libGDX's GL context, so this method must run on the rendering
        // thread.
        textureAtlasData.setTexture(new Texture(textureFileHandle));
        // The texture is attached only after parsing, then set to clamp at its edges and filter
        // linearly before the atlas is registered.
        textureAtlasData.getTexture().setWrap(Texture.TextureWrap.ClampToEdge,Texture.TextureWrap.ClampToEdge);
        textureAtlasData.getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        addTextureAtlasData(textureAtlasData,name);
        return textureAtlasData;
    }

}
