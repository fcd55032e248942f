/*
 * Loads and saves level and world configuration as JSON with libGDX. It keeps two separate stores:
 * a WorldList, whose worlds each carry their own levels, and a standalone LevelList. The load
 * methods parse a JSON string or file and merge the result into the matching store, the getters
 * read from the stores, and the write methods serialize a list to an external file.
 * loadWorldArray(true) and writeWorldArray() both use the external APalhetaPerdida.json that
 * getWorldFile points at.
 */
package app.config;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.File;
import java.util.ArrayList;

public class LevelConfigIO {
    private WorldList worldArray;
    private LevelList levelArray;

    public LevelConfigIO() {
        worldArray = new WorldList();
        levelArray = new LevelList();
    }

//<editor-fold defaultstate="collapsed" desc="GETTERS">
    public File getWorldFile() {
        return Gdx.files.external("APalhetaPerdida.json").file();
    }
    public Level getLevelConfig(int worldIndex, int levelIndex){
        // Indices are list positions; an index outside a list throws IndexOutOfBoundsException
        // from ArrayList.get.
        return getLevels(worldIndex).get(levelIndex);
    }
    public ArrayList<Level> getLevels(int worldIndex){
        return worldArray.getWorlds().get(worldIndex).getLevels();
    }
    /**
     * Reads the standalone LevelList, not the levels inside any world.
     */
    public ArrayList<Level> getLevels(){
        return levelArray.getLevels();
    }
    public ArrayList<WorldData> getWorlds(){
        return worldArray.getWorlds();
    }
    public WorldList getWorldArray(){
        return worldArray;
    }
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="WriteMethods">
    public void writeWorldArray(){
        FileHandle file = Gdx.files.external("APalhetaPerdida.json");
        Json write = new Json(JsonWriter.OutputType.json);
        // Without prototypes, libGDX writes fields even when they equal a freshly constructed
        // object's values.
        write.setUsePrototypes(false);
        // Passing false overwrites the file instead of appending to it.
        file.writeString(write.toJson(worldArray), false);
    }
    public void writeWorldArray(WorldList worldArray){
        FileHandle file = Gdx.files.external("writeTestWorld.json");
        // Unlike the other writers, this uses the Json default output type rather than
        // OutputType.json.
        Json write = new Json();
        write.setUsePrototypes(false);
        file.writeString(write.toJson(worldArray), false);
    }
    public void writeLevelArray(LevelList levelArray, String name){
        FileHandle file = Gdx.files.external(name);
        Json write = new Json(JsonWriter.OutputType.json);
        write.setUsePrototypes(false);
        file.writeString(write.toJson(levelArray), false);
    }
    public void writeLevelArray(LevelList levelArray){
        FileHandle file = Gdx.files.external("writeTestLevel.json");
        Json write = new Json(JsonWriter.OutputType.json);
        write.setUsePrototypes(false);
        file.writeString(write.toJson(levelArray), false);
    }
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Load and Store">
    public void loadLevel(String input){
        Json json = new Json();
        Level levelData = json.fromJson(Level.class, input);
        // Merged by id through LevelList.addLevel, which replaces any level already at that
        // position.
        levelArray.addLevel(levelData);
        Gdx.app.log("LevelConfigIO", "world config: " + json.prettyPrint(input));
    }
    public void loadLevelArray(String input){
        Json json = new Json();
        LevelList array = json.fromJson(LevelList.class, input);
        levelArray.addLevelArray(array.getLevels());
        Gdx.app.log("LevelConfigIO", "world config: " + json.prettyPrint(input));
    }
    public void loadWorld(String input){
        Json json = new Json();
        WorldData worldData = json.fromJson(WorldData.class, input);
        worldArray.addWorld(worldData);
        Gdx.app.log("LevelConfigIO", "world config: " + json.prettyPrint(input));
    }
    public void loadWorldArray(String input){
        Json json = new Json();
        WorldList array = json.fromJson(WorldList.class, input);
        worldArray.addWorldArray(array.getWorlds());
        Gdx.app.log("LevelConfigIO", "world config: " + json.prettyPrint(input));
    }

    public void loadWorldArray(boolean external){
        Json json = new Json();
        FileHandle file;
        if(external) file = Gdx.files.external("APalhetaPerdida.json");
        else file = Gdx.files.internal("APalhetaPerdida.json");

        // The world list is replaced rather than merged, so a missing file leaves it empty.
        worldArray = new WorldList();
        if(file.exists()) {
            WorldList array = json.fromJson(WorldList.class, file);
            worldArray.addWorldArray(array.getWorlds());
        }
        Gdx.app.log("LevelConfigIO", "world config: " + "APalhetaPerdida.json");
    }
//</editor-fold>
}
