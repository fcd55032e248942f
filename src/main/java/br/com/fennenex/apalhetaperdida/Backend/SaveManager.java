/*
 * Persists and restores the player's game state between a libGDX Preferences store named "save"
 * and an online saved-game slot reached through the game services. loadSave reads the stored
 * saveVersion and hands off to loadLegacyLocal for version 4 or to loadLocal otherwise; both push
 * the values into the GameContext singleton and, for a signed-in player, request the cloud copy.
 * The services answer through onOnlineSaveLoaded, which upgrades older cloud formats to version 9,
 * compares the result with the local UserData and then applies it, asks the ConflictPopup which
 * copy to keep, or uploads the local copy. saveLocal writes the live UserData back to Preferences
 * and, once network time is synced, mirrors it online.
 */
package br.com.fennenex.apalhetaperdida.Backend;

import br.com.fennenex.apalhetaperdida.Enums.CaseReward;
import br.com.fennenex.apalhetaperdida.Enums.Instructor2;
import br.com.fennenex.apalhetaperdida.Enums.Language;
import br.com.fennenex.apalhetaperdida.MainGame;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Json;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import services.GameServicesListener;

/**
 * Receives sign-in, sign-out, sign-in failure and saved-game callbacks from the game services, so
 * its state changes are driven by those events as well as by direct calls.
 */
public class SaveManager implements GameServicesListener
{
    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static SaveManager instance = null;

    /**
     * Gates the cloud load in onSignIn so it runs once per sign-in. onSignIn clears it after
     * loading, and onSignOut and onSignInFailed set it back to true so the next successful sign-in
     * loads again.
     */
    private boolean shouldLoad = true;
    private MainGame game;

    /**
     * Each put only changes the in-memory store until flush is called, so methods that must
     * persist right away flush before returning.
     */
    private Preferences prefs;
    /**
     * Set through setListener and may stay null. Most popup calls check for null, so without a
     * listener the conflict choices are simply not offered.
     */
    private ConflictPopup listener;

    /**
     * Notified after the cloud save is handled. addSaveListener keeps duplicates out, so each
     * listener gets one call per event.
     */
    private ArrayList<SaveListener> saveListeners;

    /**
     * UI hook for save conflicts. In onOnlineSaveLoaded the first Runnable passed to
     * showConflictPopup applies the cloud data and the second keeps and re-saves the local data.
     */
    public interface ConflictPopup {
        public void showConflictPopup(I18NBundle locale, int level, String worldName, Runnable callbackUp, Runnable callbackDown);
        public void setCloudAhead(boolean state);
        public boolean isPopupShowing();
        public void showVersionTooNew();
    }

    /**
     * onSaveLoaded fires only when cloud data replaces the local data; onSaveRefreshed fires after
     * every completed outcome, including parse failures and uploads of the local copy.
     */
    public interface SaveListener{
        void onSaveLoaded();
        void onSaveRefreshed();
    }

    /**
     * Becomes true when a stored language is read or markLanguageChosen is called. saveLocal
     * writes the "language" key only while it is true, so a language guessed from the device is
     * never persisted.
     */
    private boolean languageChosen;

    /**
     * Takes MainGame.getInstance() at construction, so MainGame must exist before the first
     * getInstance call here.
     */
    private SaveManager()
    {
        game = MainGame.getInstance();
        languageChosen = false;

        // get the user preferences object
        prefs = Gdx.app.getPreferences("save");
        saveListeners = new ArrayList<SaveListener>();
    }

    public static SaveManager getInstance(){
        if(instance == null){
            instance = new SaveManager();
        }

        return instance;
    }

    /**
     * Replaces the instructor list with five defaults. Each key is the instructor name
     * lower-cased, passed through stripAccents and suffixed with "_active", so an accented name
     * such as "é" becomes plain "e" in the key.
     */
    private void resetInstructors(){
        GameContext.getInstance().getInstructors().clear();
        GameContext.getInstance().addInstructor(new Instructor(1,1, stripAccents(Instructor2.SELINA.getInstructorName().toLowerCase()) + "_active", Instructor2.SELINA));
        GameContext.getInstance().addInstructor(new Instructor(1,1, stripAccents(Instructor2.CHARLES.getInstructorName().toLowerCase()) + "_active", Instructor2.CHARLES));
        GameContext.getInstance().addInstructor(new Instructor(0,25, stripAccents(Instructor2.ZOMBIE.getInstructorName().toLowerCase()) + "_active", Instructor2.ZOMBIE));
        GameContext.getInstance().addInstructor(new Instructor(0,50, stripAccents(Instructor2.FOFAO.getInstructorName().toLowerCase()) + "_active", Instructor2.FOFAO));
        GameContext.getInstance().addInstructor(new Instructor(0,50, stripAccents(Instructor2.LEO_EYMARD.getInstructorName().toLowerCase()) + "_active", Instructor2.LEO_EYMARD));
    }

    /**
     * Only logs which platform service is used; the data itself comes back through
     * onOnlineSaveLoaded.
     */
    private void loadFromCloud(){
        if(Gdx.app.getType() == ApplicationType.Android) {
            Gdx.app.log("Save Manager", "Loading from Google play");
        }
        else if(Gdx.app.getType() == ApplicationType.iOS){
            Gdx.app.log("Save Manager", "Loading from Game Center");
        }
        this.game.getGameServices().loadSavedGame(); //This will update the save as soon as it is received
    }

    /**
     * Fills GameContext from Preferences key by key. A missing key or an empty string leaves the
     * corresponding Progress value untouched. Saves from version 7 on store the level lists as
     * Gson JSON of ArrayList<IntArray>, while older ones stored a libGDX Array<IntArray>, so both
     * the parse type and the conversion depend on localVersion.
     */
    private void loadLocal(int localVersion)
    {
        Progress localProgress = GameContext.getInstance().getProgress();

        // Missing integer keys read as 0, which is the first world.
        localProgress.setUnlockedWorld(prefs.getInteger("unlockedWorld", 0));
        localProgress.setUnlockedHardWorld(prefs.getInteger("unlockedHardWorld", 0));
        localProgress.setUnlockedWorldAnimationPlayed(prefs.getInteger("unlockedWorldAnimation", 0));

        //GSON -- GET Instance of the API
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();

        Type collectionLevel;

        // One TypeToken serves all four level lists (stars, hard stars, times, hard times), so
        // they must all share the same format for a given version.
        if(localVersion >= 7)
            collectionLevel = new TypeToken<ArrayList<IntArray>>(){}.getType();
        else
            collectionLevel = new TypeToken<Array<IntArray>>(){}.getType();
        // Used for the per-world hard-mode flags read further down.
        Type collectionBoolean = new TypeToken<ArrayList<Boolean>>(){}.getType();

        String unlockedLevelString = prefs.getString("unlockedLevel", "");
        // The empty-string default marks a key that was never written, so parsing is skipped
        // instead of feeding Gson an empty input.
        if(!unlockedLevelString.equals("")){
            localProgress.setUnlockedLevel(gson.fromJson(unlockedLevelString, IntArray.class));
        }

        String unlockedHardLevelString = prefs.getString("unlockedHardLevel", "");
        if(!unlockedHardLevelString.equals("")){
            localProgress.setUnlockedHardLevel(gson.fromJson(unlockedHardLevelString, IntArray.class));
        }

        String levelPicks = prefs.getString("levelStars", "");
        if(!levelPicks.equals(""))
        {
            if(localVersion >= 7)
            {
                // An empty parsed list is ignored, so Progress keeps its current contents rather
                // than losing every world's entries.
                ArrayList lvlPicks = gson.fromJson(levelPicks, collectionLevel);
                if(lvlPicks.size() > 0)
                    localProgress.setLevelPicks(lvlPicks);
            }
            else
            {
                // A libGDX Array is converted by copying it into a typed IntArray[] and then into
                // a new resizable ArrayList, which is what setLevelPicks expects.
                Array lvlPicks = gson.fromJson(levelPicks, collectionLevel);
                if(lvlPicks.size > 0)
                    localProgress.setLevelPicks(new ArrayList<>(Arrays.asList((IntArray[]) lvlPicks.toArray(IntArray.class))));
            }
        }

        String hardlevelPicks = prefs.getString("hardLevelStars", "");
        if(!hardlevelPicks.equals(""))
        {
            if(localVersion >= 7)
            {
                ArrayList lvlPicks = gson.fromJson(hardlevelPicks, collectionLevel);
                if(lvlPicks.size() > 0)
                    localProgress.setHardLevelPicks(lvlPicks);
            }
            else
            {
                Array lvlPicks = gson.fromJson(hardlevelPicks, collectionLevel);
                if(lvlPicks.size > 0)
                    localProgress.setHardLevelPicks(new ArrayList<>(Arrays.asList((IntArray[]) lvlPicks.toArray(IntArray.class))));
            }
        }

        String levelTime = prefs.getString("levelTime", "");
        if(!levelTime.equals(""))
        {
            if(localVersion >= 7)
            {
                ArrayList levelTimeArray = gson.fromJson(levelTime, collectionLevel);

                if(levelTimeArray.size() > 0)
                    localProgress.setLevelTime(levelTimeArray);
            }
            else
            {
                Array levelTimeArray = gson.fromJson(levelTime, collectionLevel);

                if(levelTimeArray.size > 0)
                    localProgress.setLevelTime(new ArrayList<>(Arrays.asList((IntArray[]) levelTimeArray.toArray(IntArray.class))));
            }
        }

        String instructor2List = prefs.getString("instructors", "");
        if(!instructor2List.equals("")){
            // Starts as an empty list so a parse failure in the try block falls through to
            // resetInstructors below.
            List<Instructor> instructorArray = new ArrayList<Instructor>();

            try{
                instructorArray = gson.fromJson(instructor2List, new TypeToken<ArrayList<Instructor>>(){}.getType());
            }catch (Exception ex){
                Gdx.app.log("Save Manager","Load Instructors Error");
            }

            // An empty or unreadable instructor list is replaced by the five defaults, so the game
            // never starts with no instructors.
            if(instructorArray.size() > 0){
                GameContext.getInstance().setInstructors(instructorArray);
            } else {
                resetInstructors();
            }
        } else
        {
            resetInstructors();
        }

        // The "firstRun" key holds the hard-mode flag written by saveLocal. A stored instructor is
        // restored only when hard mode was off. For example, a save made in hard mode has firstRun
        // true, so this takes the else branch, selects SELINA and turns hard mode back on.
        String instructor2 = prefs.getString("instructor");
        if(!instructor2.equals("") && !prefs.getBoolean("firstRun")) {
            GameContext.getInstance().selectInstructorByName(instructor2);
            game.setHardMode(false);
        }
        else {
            GameContext.getInstance().selectInstructorByName(Instructor2.SELINA.getInstructorName());
            game.setHardMode(true);
        }

        String hardlevelTime = prefs.getString("hardLevelTime", "");
        if(!hardlevelTime.equals(""))
        {
            if(localVersion >= 7)
            {
                ArrayList levelTimeArray = gson.fromJson(hardlevelTime, collectionLevel);

                if(levelTimeArray.size() > 0)
                    localProgress.setHardLevelTime(levelTimeArray);
            }

            else
            {
                Array levelTimeArray = gson.fromJson(hardlevelTime, collectionLevel);

                if(levelTimeArray.size > 0)
                    localProgress.setHardLevelTime(new ArrayList<>(Arrays.asList((IntArray[]) levelTimeArray.toArray(IntArray.class))));
            }
        }



        String worldAwards = prefs.getString("worldAwards", "");
        if(!worldAwards.equals(""))
        {
            localProgress.setWorldAwards(gson.fromJson(worldAwards, IntArray.class));
        }

        String hardWorldAwards = prefs.getString("hardWorldAwards", "");
        if(!hardWorldAwards.equals(""))
        {
            localProgress.setHardWorldAwards(gson.fromJson(hardWorldAwards, IntArray.class));
        }

        GameContext gameContext = GameContext.getInstance();

        // A missing key reads as 0 gold.
        gameContext.setGold(prefs.getInteger("currentGold"));

        // A missing key reads as an empty string, for which Gson returns null, so the
        // learned-chord list is replaced only when something was actually stored.
        ChordList learnedChordsList = gson.fromJson(prefs.getString("learnedChords"), ChordList.class);
        if(learnedChordsList != null)
            gameContext.setLearnedChordList(learnedChordsList);

        long dailyRewardVideoLastDate = prefs.getLong("dailyRewardVideoLastDate", 0);
        gameContext.getPlayerData().setDailyRewardVideoLastDate(dailyRewardVideoLastDate);

        // Both helpers read "saveLocalTime" and their own timer keys, so they restore elapsed time
        // relative to the last local save.
        loadRewardVideoTime();
        loadEnergy();

        // Three reward-case slots, indexed 0 to 2, matching the loop in saveLocal that writes
        // them.
        for(int i = 0; i < 3; i++)
            loadRewardCase(i);

        // Asks for the cloud copy only when already signed in; the reply goes to
        // onOnlineSaveLoaded, which compares it with whatever GameContext holds at that moment.
        if(game.getGameServices().isSignedIn())
            this.game.getGameServices().loadSavedGame(); //This will update the save as soon as it is received

        // Missing keys give a start time of 0, a count of 0 and a forever flag of false.
        gameContext.getPlayerData().setInfiniteEnergy(new InfiniteEnergy(prefs.getLong("infiniteEnergy"), prefs.getInteger("infiniteEnergyCount"), prefs.getBoolean("infiniteEnergyForever")));

        boolean soundOption = prefs.getBoolean("soundOption", true);
        gameContext.setSoundOption(soundOption);
        // The music player follows the stored option at once; sound defaults to on when the key is
        // missing.
        MusicPlayer.getInstance().setEnabled(soundOption);

        gameContext.setFirstHelp(prefs.getBoolean("firstHelp", true));

        // A missing key reads as an empty string and parses to null, which leads to the default of
        // three false flags.
        ArrayList<Boolean> worldHardList = gson.fromJson(prefs.getString("worldHardSelected"), collectionBoolean);

        if(worldHardList != null)
            gameContext.setWorldHardSelectedList(worldHardList);
        else
            gameContext.setWorldHardSelectedList(new ArrayList<>(Arrays.asList(false, false, false)));

        // A stored language ordinal wins. Otherwise the device language is mapped by name, falling
        // back to English when the device reports none, and languageChosen stays false so the
        // guess is not saved.
        if(prefs.contains("language"))
        {
            MainGame.getInstance().setLanguage(Language.fromOrdinal(prefs.getInteger("language")), false);
            languageChosen = true;
        }
        else
        {
            String languageString = game.getDeviceLanguage();

            Language language;
            if (languageString != null)
            {
                language = Language.fromName(languageString);
            }
            else
                language = Language.ENGLISH;

            game.setLanguage(language, false);
            languageChosen = false;

        }

        int practiceToday = prefs.getInteger("practiceToday", 0);
        gameContext.getPlayerData().setPracticeToday(practiceToday);

        int dailyReward = prefs.getInteger("dailyRewardedVideo", 0);
        gameContext.getPlayerData().setNumberOfDailyRewardVideoLastDate(dailyReward);

        boolean practiceUnlocked = prefs.getBoolean("practiceUnlocked", false);
        gameContext.getPlayerData().setPracticeUnlocked(practiceUnlocked);

        boolean practiceCooldown = prefs.getBoolean("practiceCooldownEnabled", false);
        // While the practice cooldown is active, the daily practice counter is zeroed instead of
        // keeping the stored value.
        if(practiceCooldown)
        {
            gameContext.getPlayerData().setPracticeToday(0);
        }

        gameContext.getPlayerData().setPracticeCooldownEnabled(practiceCooldown);

        // one day in milliseconds by default
        long practiceCooldownTime = prefs.getLong("practiceCooldownTime", 86400000L);
        // Reads as 0 when no local save has ever been written.
        long saveTime = prefs.getLong("saveLocalTime");

        // Hands the cooldown length and the last save time to the chord manager, which restores
        // the remaining cooldown from them.
        GameContext.getInstance().getChordManager().restoreCooldown(saveTime, practiceCooldownTime);

        int survivalPlayed = prefs.getInteger("survivalPlayed", 0);
        gameContext.getPlayerData().setSurvivalPlayed(survivalPlayed);

        // The key is spelled exactly as saveLocal writes it; changing either spelling alone would
        // make stored counts read as 0.
        int timetirialPlayed = prefs.getInteger("timetiralPlayed", 0);
        gameContext.getPlayerData().setTimeTrialPlayed(timetirialPlayed);

        // Read only in this loader; version 4 saves go through loadLegacyLocal, which leaves this
        // flag as it is.
        boolean leftHanded = prefs.getBoolean("leftHanded", false);
        gameContext.getPlayerData().setLeftHanded(leftHanded);
    }

    /**
     * Reads version 4 Preferences, whose values were written with libGDX Json rather than Gson,
     * using the same keys as loadLocal. It restores neither the daily reward-video date and count
     * nor the left-handed flag, and when the device gives no language it falls back to Portuguese
     * instead of English.
     */
    private void loadLegacyLocal()
    {
        Progress localProgress = GameContext.getInstance().getProgress();

        localProgress.setUnlockedWorld(prefs.getInteger("unlockedWorld", 0));
        localProgress.setUnlockedHardWorld(prefs.getInteger("unlockedHardWorld", 0));
        localProgress.setUnlockedWorldAnimationPlayed(prefs.getInteger("unlockedWorldAnimation", 0));

        Json json = new Json();
        json.setUsePrototypes(false);
        String unlockedLevelString = prefs.getString("unlockedLevel", "");
        if(!unlockedLevelString.equals("")){
            localProgress.setUnlockedLevel(json.fromJson(IntArray.class, unlockedLevelString));
        }

        String unlockedHardLevelString = prefs.getString("unlockedHardLevel", "");
        if(!unlockedHardLevelString.equals("")){
            localProgress.setUnlockedHardLevel(json.fromJson(IntArray.class, unlockedHardLevelString));
        }

        String levelPicks = prefs.getString("levelStars", "");
        if(!levelPicks.equals(""))
        {
            // The libGDX Json result carries no element type here, so the entries are copied into
            // a typed IntArray[] before becoming the ArrayList Progress stores.
            Array lvlPicks = json.fromJson(Array.class, levelPicks);
            if(lvlPicks.size > 0)
                localProgress.setLevelPicks(new ArrayList<>(Arrays.asList((IntArray[]) lvlPicks.toArray(IntArray.class))));
        }

        String hardlevelPicks = prefs.getString("hardLevelStars", "");
        if(!hardlevelPicks.equals(""))
        {
            Array lvlPicks = json.fromJson(Array.class, hardlevelPicks);
            if(lvlPicks.size > 0)
                localProgress.setHardLevelPicks(new ArrayList<>(Arrays.asList((IntArray[]) lvlPicks.toArray(IntArray.class))));
        }

        String levelTime = prefs.getString("levelTime", "");
        if(!levelTime.equals(""))
        {
            Array levelTimeArray = json.fromJson(Array.class, levelTime);
            if(levelTimeArray.size > 0)
                localProgress.setLevelTime(new ArrayList<>(Arrays.asList((IntArray[]) levelTimeArray.toArray(IntArray.class))));
        }

        String instructor2List = prefs.getString("instructors", "");
        if(!instructor2List.equals("")){
            List<Instructor> instructorArray = new ArrayList<Instructor>();

            try{
                // Parse errors are caught and leave the empty list, which sends control to
                // resetInstructors below.
                instructorArray = json.fromJson(List.class, instructor2List);
            }catch (Exception ex){
                Gdx.app.log("Save Manager","Load Instructors Error");
            }

            if(instructorArray.size() > 0){
                GameContext.getInstance().setInstructors(instructorArray);
            } else {
                resetInstructors();
            }
        } else
        {
            resetInstructors();
        }

        // Same rule as in loadLocal: a stored instructor is used only when the stored hard-mode
        // flag is false; otherwise SELINA and hard mode are set.
        String instructor2 = prefs.getString("instructor");
        if(!instructor2.equals("") && !prefs.getBoolean("firstRun")) {
            GameContext.getInstance().selectInstructorByName(instructor2);
            game.setHardMode(false);
        }
        else {
            GameContext.getInstance().selectInstructorByName(Instructor2.SELINA.getInstructorName());
            game.setHardMode(true);
        }

        String hardlevelTime = prefs.getString("hardLevelTime", "");
        if(!hardlevelTime.equals(""))
        {
            Array levelTimeArray = json.fromJson(Array.class, hardlevelTime);
            if(levelTimeArray.size > 0)
                localProgress.setHardLevelTime(new ArrayList<>(Arrays.asList((IntArray[]) levelTimeArray.toArray(IntArray.class))));
        }

        String worldAwards = prefs.getString("worldAwards", "");
        if(!worldAwards.equals(""))
        {
            localProgress.setWorldAwards(json.fromJson(IntArray.class, worldAwards));
        }

        String hardWorldAwards = prefs.getString("hardWorldAwards", "");
        if(!hardWorldAwards.equals(""))
        {
            localProgress.setHardWorldAwards(json.fromJson(IntArray.class, hardWorldAwards));
        }

        GameContext gameContext = GameContext.getInstance();

        gameContext.setGold(prefs.getInteger("currentGold"));

        ChordList learnedChordsList = json.fromJson(ChordList.class, prefs.getString("learnedChords"));
        if(learnedChordsList != null)
            gameContext.setLearnedChordList(learnedChordsList);

        loadRewardVideoTime();
        loadEnergy();

        for(int i = 0; i < 3; i++)
            loadRewardCase(i);

        if(game.getGameServices().isSignedIn())
            this.game.getGameServices().loadSavedGame(); //This will update the save as soon as it is received

        gameContext.getPlayerData().setInfiniteEnergy(new InfiniteEnergy(prefs.getLong("infiniteEnergy"), prefs.getInteger("infiniteEnergyCount"), prefs.getBoolean("infiniteEnergyForever")));

        boolean soundOption = prefs.getBoolean("soundOption", true);
        gameContext.setSoundOption(soundOption);
        MusicPlayer.getInstance().setEnabled(soundOption);

        gameContext.setFirstHelp(prefs.getBoolean("firstHelp", true));

        // The Array of Booleans is copied into a typed Boolean[] and then into a resizable
        // ArrayList for GameContext.
        Array worldHardList = json.fromJson(Array.class, prefs.getString("worldHardSelected"));
        if(worldHardList != null)
            gameContext.setWorldHardSelectedList(new ArrayList<>(Arrays.asList((Boolean[]) worldHardList.toArray(Boolean.class))));
        else
            gameContext.setWorldHardSelectedList(new ArrayList<>(Arrays.asList(false, false, false)));

        if(prefs.contains("language"))
        {
            MainGame.getInstance().setLanguage(Language.fromOrdinal(prefs.getInteger("language")), false);
            languageChosen = true;
        }
        else
        {
            String languageString = game.getDeviceLanguage();

            Language language;
            if (languageString != null)
            {
                language = Language.fromName(languageString);
            }
            else
                language = Language.PORTUGUESE;

            game.setLanguage(language, false);
            languageChosen = false;

        }

        int practiceToday = prefs.getInteger("practiceToday", 0);
        gameContext.getPlayerData().setPracticeToday(practiceToday);

        boolean practiceUnlocked = prefs.getBoolean("practiceUnlocked", false);
        gameContext.getPlayerData().setPracticeUnlocked(practiceUnlocked);

        boolean practiceCooldown = prefs.getBoolean("practiceCooldownEnabled", false);
        if(practiceCooldown)
        {
            gameContext.getPlayerData().setPracticeToday(0);
        }

        gameContext.getPlayerData().setPracticeCooldownEnabled(practiceCooldown);

        // one day in milliseconds by default
        long practiceCooldownTime = prefs.getLong("practiceCooldownTime", 86400000L);
        long saveTime = prefs.getLong("saveLocalTime");

        GameContext.getInstance().getChordManager().restoreCooldown(saveTime, practiceCooldownTime);

        int survivalPlayed = prefs.getInteger("survivalPlayed", 0);
        gameContext.getPlayerData().setSurvivalPlayed(survivalPlayed);

        int timetirialPlayed = prefs.getInteger("timetiralPlayed", 0);
        gameContext.getPlayerData().setTimeTrialPlayed(timetirialPlayed);
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and the regex then
     * drops every non-ASCII character. For example "é" becomes "e" followed by a combining accent,
     * which is removed, leaving "e"; characters with no ASCII base letter disappear entirely.
     */
    private static String stripAccents(String s)
    {
        s = Normalizer.normalize(s, Normalizer.Form.NFD);
        s = s.replaceAll("[^\\p{ASCII}]", "");
        return s;
    }

    // Uploads the player data to game services, prefixed with the save version
    private void saveOnline(boolean keepInstructor) {
        // Players who are not signed in upload nothing; the local Preferences copy is all that is
        // written.
        if(this.game.getGameServices().isSignedIn()) {
            Gdx.app.log("Save Manager", "saveOnline - Save to Game Services");
            // Stamped into the data before serializing so the uploaded JSON carries version 9 as
            // well as the byte prefix.
            GameContext.getInstance().getPlayerData().setSaveVersion(9);

            // Optionally leave the selected instructor out of the uploaded save
            Instructor selectedInstructor = GameContext.getInstance().getPlayerData().getInstructorSelected();
            if(!keepInstructor)
                GameContext.getInstance().getPlayerData().setInstructorSelected(null);

            byte[] rawSaveData = GameContext.getInstance().getPlayerData().getJson().getBytes();
            // Layout is a 4-byte big-endian int 9 followed by the JSON bytes. For example, 100
            // bytes of JSON become 104 bytes starting 0, 0, 0, 9. Because byte 0 is then not '{',
            // onOnlineSaveLoaded can tell prefixed saves from bare JSON.
            byte[] intBytes = ByteBuffer.allocate(rawSaveData.length + 4).putInt(9).put(rawSaveData).array();
            Gdx.app.log("Save Manager", "saveOnline size in bytes: " + intBytes.length);

            this.game.getGameServices().saveGame(intBytes);

            if(!keepInstructor)
                GameContext.getInstance().getPlayerData().setInstructorSelected(selectedInstructor);
        }
    }

    public void setPromotionalPopup(boolean promotionalPopup)
    {
        // Flushed at once, so the flag survives even if saveLocal never runs afterwards.
        prefs.putBoolean("promotionalPopup", promotionalPopup);
        prefs.flush();
    }

    public void setSoundOption(boolean soundOption)
    {
        // Only the Preferences key changes here; GameContext and the music player are not touched,
        // and the next saveLocal overwrites this key from the player data's own sound option.
        prefs.putBoolean("soundOption", soundOption);
        prefs.flush();
    }

    public void setListener(ConflictPopup popup) {
        this.listener = popup;
    }

    /**
     * Lets the next saveLocal write the current language into the "language" key.
     */
    public void markLanguageChosen()
    {
        languageChosen = true;
    }

    /**
     * Reflects the last sign-in or sign-out recorded by onSignIn and onSignOut, so it survives
     * restarts and defaults to false.
     */
    public boolean isGameServicesLoggedIn()
    {
        return prefs.getBoolean("gameServicesLoggedIn", false);
    }

    public void addSaveListener(SaveListener listener)
    {
        // contains uses equals, so registering the same listener twice has no effect.
        if(!saveListeners.contains(listener))
            saveListeners.add(listener);
    }

    //Clear save online
    public void clearOnlineSave(){
        // Uploads a zero-length payload. When that payload is loaded again, onOnlineSaveLoaded
        // finds no save and uploads the local one.
        if(this.game.getGameServices().isSignedIn()) {
            byte[] blankSave = new byte[0];
            this.game.getGameServices().saveGame(blankSave);
        }
    }

    public boolean isLanguageChosen() {
        return languageChosen;
    }

    /**
     * Records the login for isGameServicesLoggedIn, then fetches the cloud save only on the first
     * sign-in since the last sign-out or failure.
     */
    @Override
    public void onSignIn()
    {
        prefs.putBoolean("gameServicesLoggedIn", true);
        prefs.flush();

        if(shouldLoad){
            Gdx.app.log("Save Manager", "Sign in - loading");
            loadFromCloud();
            shouldLoad = false;
        } else {
            Gdx.app.log("Save Manager", "Sign in - NOT loading");
        }
    }

    /**
     * Chooses the loader by stored save version. A missing key counts as version 9, so a fresh
     * install goes through loadLocal with defaults. Versions below 4 reset the game, version 4
     * uses the libGDX Json loader, and every version above 4, including versions newer than 9,
     * goes to loadLocal.
     */
    public void loadSave()
    {
        int version = prefs.getInteger("saveVersion", 9);

        if(version < 4)
            GameContext.resetGame();
        else if((version == 9) || (version >= 4)) {
            // For versions 4 through 7, an infinite-energy period started less than a day ago gets
            // its count set to 1 before loading. For example, a start three hours ago gives
            // timeStart = 10,800,000, which is below 86,400,000, so the count becomes 1. A missing
            // start time reads 0, which makes timeStart the whole device time and skips the
            // change.
            if(version < 8)
            {

                long initialTime = prefs.getLong("infiniteEnergy");
                long timeStart = TimeManager.getInstance().getDeviceTime().getMillis() - initialTime;

                // less than one day
                if (timeStart < 86400000L) {
                    prefs.putLong("infiniteEnergyCount", 1);
                    prefs.flush();
                }
            }

            if(version == 4)
                loadLegacyLocal();
            else
                loadLocal(version);
        }
    }

    @Override
    public void onOnlineSaveLoaded(byte[] cloudSave)
    {
        // The locale is needed for the world titles and popups shown below.
        I18NBundle locale = game.getLocaleBundle();

        // Holds the local data as it was before any cloud data is applied, for the ID and
        // compareTo checks below.
        final UserData offlineData = GameContext.getInstance().getPlayerData();
        // Stays empty when the payload is null, empty, or 1 to 4 bytes not starting with '{'; the
        // empty string leads to the final branch, which uploads the local save.
        String jsonPlayerData = new String();

        //CHECK VERSION 9 - set to 9 if less
        // 123 is '{', a save without the version prefix
        if (cloudSave != null && cloudSave.length > 4 && cloudSave[0] != 123) {
            // Reads the big-endian int that saveOnline wrote with ByteBuffer.putInt.
            int version = ByteBuffer.wrap(cloudSave).getInt(0);

            // A newer cloud format is never parsed. The popup is shown with level 0, an empty
            // world name and no callbacks, and the early return leaves local data as it is and
            // notifies no SaveListener.
            if(version > 9)
            {
                Gdx.app.log("Save Manager", "Online Save Version is greater - update app or quit");
                if (listener != null) {
                    listener.showConflictPopup(locale, 0, "", null , null);

                    listener.showVersionTooNew();
                }
                return;
            }

            // Versions 4 to 8 are rebuilt as version 9 UserData JSON; a version 9 payload is
            // copied as is and matches none of the inner branches.
            if (version >= 4) //convert save to version 9
            {
                // Drops the 4-byte version prefix; the bytes are decoded with the platform default
                // charset, the same one getBytes used when uploading.
                String data = new String(Arrays.copyOfRange(cloudSave, 4, cloudSave.length));
                jsonPlayerData = data;

                // Versions 4 and below this branch were written with libGDX Json as PlayerSave, so
                // they must be read with the same serializer before being rebuilt as UserData.
                if(version < 5)
                {
                    //Goes from PlayerSave to UserData
                    Json converterJson = new Json();

                    PlayerSave legacyData = converterJson.fromJson(PlayerSave.class, data);
                    UserData player = new UserData(legacyData);

                    // Applies the same less-than-a-day rule to infinite energy that loadSave
                    // applies to local Preferences.
                    long initialTime = player.getInfiniteEnergy().getInitialTime();
                    long timeStart = TimeManager.getInstance().getDeviceTime().getMillis() - initialTime;

                    if (timeStart < 86400000L) {
                        player.getInfiniteEnergy().setCount(1);
                    }

                    player.setSaveVersion(9);

                    data = player.getJson();

                    jsonPlayerData = data;
                }
                else if(version < 7)
                {
                    //Goes from PlayerSave to UserData
                    Gson converterGson = new Gson();

                    PlayerSave legacyData = converterGson.fromJson(data, PlayerSave.class);
                    UserData player = new UserData(legacyData);

                    long initialTime = player.getInfiniteEnergy().getInitialTime();
                    long timeStart = TimeManager.getInstance().getDeviceTime().getMillis() - initialTime;

                    if (timeStart < 86400000L)
                    {
                        player.getInfiniteEnergy().setCount(1);
                    }

                    player.setSaveVersion(9);

                    data = player.getJson();

                    jsonPlayerData = data;
                }

                else if(version < 8)
                {
                    // Version 7 is already UserData and only needs the infinite-energy adjustment
                    // and the new version stamp.
                    Gson converterGson = new Gson();
                    UserData fixPlayerData = converterGson.fromJson(data, UserData.class);

                    // saves at version 7
                    long initialTime = fixPlayerData.getInfiniteEnergy().getInitialTime();
                    long timeStart = TimeManager.getInstance().getDeviceTime().getMillis() - initialTime;

                    if (timeStart < 86400000L) {
                        fixPlayerData.getInfiniteEnergy().setCount(1);
                    }

                    fixPlayerData.setSaveVersion(9);

                    data = fixPlayerData.getJson();

                    jsonPlayerData = data;
                }
                else if(version < 9)
                {
                    // Version 8 needs only the version stamp changed to 9.
                    Gson converterGson = new Gson();
                    UserData fixPlayerData = converterGson.fromJson(data, UserData.class);

                    fixPlayerData.setSaveVersion(9);

                    jsonPlayerData = fixPlayerData.getJson();
                }

            }
            else
            {
                // versions below 4 are no longer supported
                clearOnlineSave();
                // With the slot cleared, the empty string sends control to the final branch, which
                // uploads the local save.
                jsonPlayerData = "";
            }
        }
        else if (cloudSave != null && cloudSave.length > 0 && cloudSave[0] == 123) {
            // A save without the version prefix is the JSON payload itself.
            jsonPlayerData = new String(cloudSave);
        }

        // Any parse failure in this block is caught below; local data then stays and listeners get
        // only onSaveRefreshed.
        if(!jsonPlayerData.isEmpty())
        {
            Gson gson = new Gson();
            Gdx.app.log("Save Manager", "Loaded Online saved game: " + jsonPlayerData);

            try
            {
                final UserData onlineData = gson.fromJson(jsonPlayerData, UserData.class);

                Gdx.app.log("Save Manager", "Offline world:" + offlineData.getProgress().getUnlockedWorld() + " level: " + offlineData.getProgress().getUnlockedLevel() + " stars: " + offlineData.getProgress().getLevelPicks());
                Gdx.app.log("Save Manager", "Online world:" + onlineData.getProgress().getUnlockedWorld() + " level: " + onlineData.getProgress().getUnlockedLevel() + " stars: " + onlineData.getProgress().getLevelPicks());
                // The equality result is only logged; the decision uses compareTo further down.
                Gdx.app.log("Save Manager", "isEqual:" + gson.toJson(offlineData.getProgress()).equals(gson.toJson(onlineData.getProgress())));

                // Every converted payload is stamped 9, so the other branches are reached only by
                // data whose JSON itself carries another version, such as a bare '{' payload.
                if(onlineData.getSaveVersion() == 9)
                {

                    String world;

                    // Worlds 0 to 3 map to localized title keys; any other index leaves the
                    // popup's world name empty.
                    switch (onlineData.getProgress().getUnlockedWorld())
                    {
                        case 0:
                            world = locale.format("titleWorld1");
                            break;
                        case 1:
                            world =  locale.format("titleWorld2");
                            break;
                        case 2:
                            world =  locale.format("titleWorld3");
                            break;
                        case 3:
                            world =  locale.format("titleWorld4");
                            break;
                        default: world =  "";
                    }

                    // The level shown in the popup is the unlocked world's highest unlocked level
                    // plus one. For example, unlocked world 1 with unlockedLevel [10, 4] gives max
                    // 4 and level 5. An index past the end of the list throws, which lands in the
                    // catch below.
                    final int max = onlineData.getProgress().getUnlockedLevel().get(onlineData.getProgress().getUnlockedWorld());
                    final int level = max + 1;
                    final String worldName = world;

                    // Applies the cloud data: it replaces the player data, restores the timers,
                    // energy, reward cases and practice cooldown relative to the cloud network
                    // time, notifies listeners, settles the instructor and mode, and ends with
                    // saveLocal so Preferences match the new data.
                    final Runnable up = new Runnable() {
                        @Override
                        public void run() {
                            // Language comes from the cloud data here, so the applied save keeps
                            // its own language.
                            game.setLanguage(onlineData.getLanguage(), true);

                            GameContext.getInstance().setPlayerData(onlineData);

                            // Each restored timer is measured from the cloud save's network time,
                            // so time that passed since that save counts down correctly.
                            long saveutcTime = onlineData.getNetworkTime();

                            GameContext.getInstance().getRewardVideoTimer().restoreTime(saveutcTime, onlineData.getRewardVideoTimeLeft());

                            EnergyRegen energyManager = GameContext.getInstance().getEnergyManager();
                            int localEnergy = onlineData.getEnergy();
                            long saveTime = onlineData.getEnergyTimeLeft();

                            energyManager.setEnergy(localEnergy);
                            energyManager.restoreEnergyOffline(saveutcTime, saveTime);

                            // Expects the cloud data to hold at least three reward-case slots;
                            // each slot's size, time and state ordinal are passed on.
                            for(int i = 0; i < 3; i++)
                            {
                                AwardCaseSlot caseSlot = onlineData.getRewardCaseList().get(i);

                                GameContext.getInstance().setRewardCase(i, caseSlot.getAwardSize(), onlineData.getNetworkTime(), caseSlot.getCurrentTime(), caseSlot.getCaseSlotState().ordinal());
                            }
                            long practiceCooldown = onlineData.getPracticeCooldown();
                            GameContext.getInstance().getChordManager().restoreCooldown(saveutcTime, practiceCooldown);

                            // Listeners run before the instructor defaults below, so they see the
                            // instructors exactly as loaded from the cloud.
                            for(SaveListener listener: saveListeners)
                            {
                                listener.onSaveLoaded();
                                listener.onSaveRefreshed();
                            }

                            if(onlineData.getInstructors() == null || onlineData.getInstructors().size() == 0)
                                resetInstructors();

                            // A cloud save without an instructor is treated like the local rule:
                            // hard mode on with SELINA selected.
                            boolean isStudentSet = (onlineData.getInstructorSelected() != null)? true:false;

                            if(!isStudentSet)
                            {
                                game.setHardMode(true);
                                GameContext.getInstance().selectInstructorByName(Instructor2.SELINA.getInstructorName());
                            }
                            else
                            {
                                game.setHardMode(false);
                                GameContext.getInstance().setInstructorSelected(onlineData.getInstructorSelected());
                            }
                            // Passing isStudentSet means that, without an instructor, saveLocal
                            // writes no "instructor" key and uploads the save with the instructor
                            // left out.
                            saveLocal(isStudentSet);

                            game.refreshLevelSelect(true,true);
                        }
                    };

                    // localID comes from the signed-in account; cloudID is read from GameContext's
                    // current player data, which still holds the local save's stored ID, because
                    // setPlayerData runs only inside up.
                    String localID = MainGame.getInstance().getGameServices().getPlayerId();
                    String cloudID = GameContext.getInstance().getPlayerData().getPlayerId();

                    // A save from another player asks which one to keep (not on iOS)
                    if(!cloudID.isEmpty() && !cloudID.equals(localID) && Gdx.app.getType() != ApplicationType.iOS)
                    {
                        if(!cloudID.equals(localID)) {
                            if (listener != null) {
                                // Keeping the local copy rewrites Preferences and, when network
                                // time is synced, uploads the local data over the cloud copy, then
                                // refreshes listeners and the level select.
                                listener.showConflictPopup(locale, level, worldName, up, new Runnable() {
                                    @Override
                                    public void run() {
                                        saveLocal(true);

                                        for (SaveListener listener : saveListeners) {
                                            listener.onSaveRefreshed();
                                        }

                                        MainGame.getInstance().refreshLevelSelect(true, true);
                                    }
                                });
                            }

                            listener.setCloudAhead(true);

                            Gdx.app.log("Save Manager", "Show Confirmation Popup - different ID");
                        }
                    }
                    else
                    {
                        // store the signed-in player's ID in the offline data
                        offlineData.setPlayerId(localID);

                        //Shows a Conflict only if the ID is Available
                        if(game.getGameServices().isSignedIn())
                        {
                            // Any non-zero result asks the player to choose; only equal data is
                            // applied directly. The sign of the result is not used.
                            int compared = offlineData.compareTo(onlineData);

                            Gdx.app.log("Save Manager", "Compared: " + compared);

                            if(compared != 0)
                            {
                                if (listener != null) {
                                    listener.showConflictPopup(locale, level, worldName, up, new Runnable() {
                                        @Override
                                        public void run() {
                                            saveLocal(true);

                                            for (SaveListener listener : saveListeners) {
                                                listener.onSaveRefreshed();
                                            }

                                            MainGame.getInstance().refreshLevelSelect(true, true);
                                        }
                                    });
                                }

                                // The cloud-ahead flag is cleared only when the popup actually
                                // appeared.
                                if(listener != null && listener.isPopupShowing()) {
                                    Gdx.app.log("Save Manager", "Show Confirmation Popup - Online progress greater than offline");
                                    listener.setCloudAhead(false);
                                }
                            }
                            else
                            {
                                //Online == Offline
                                up.run();
                            }
                        }
                    }
                }
                else if(onlineData.getSaveVersion() > 9)
                {
                    Gdx.app.log("Save Manager", "Online Save Version is greater - update app or quit - should not reach here");
                }
                else
                {
                    // The parsed cloud data is not applied; the local data is uploaded with
                    // version 9 in its place.
                    Gdx.app.log("Save Manager", "Online Save Version is lower - needs to be updated");
                    saveOnline(true); //This converts a save to version 9

                    for (SaveListener listener : saveListeners)
                    {
                        listener.onSaveRefreshed();
                    }

                }
            }
            catch(Exception e)
            {
                // Local data is left unchanged after a parse failure; listeners still get a
                // refresh so waiting screens can continue.
                Gdx.app.log("Save Manager", "ParseException");
                e.printStackTrace();

                for(SaveListener listener: saveListeners)
                    listener.onSaveRefreshed();
            }
        } else {
            //NEW CLOUD SAVE - NO SAVE FILE FOUND
            //It needs to be created with the current local Properties
            Gdx.app.log("Save Manager", "No save online found");

            // With no usable cloud save, the local copy is uploaded so the slot is filled for the
            // next load.
            saveOnline(true);

            for(SaveListener listener: saveListeners)
                listener.onSaveRefreshed();
        }
    }

    /**
     * Each slot's keys carry its index as a suffix, such as "caseSize0", while "saveNetworkTime"
     * is shared by all slots. Missing keys read as 0, which gives ordinal 0 for size and state.
     */
    public void loadRewardCase(int i)
    {
        CaseReward caseSlot = CaseReward.fromOrdinal(prefs.getInteger("caseSize" + i));

        long saveTime = prefs.getLong("saveNetworkTime");
        long caseTime = prefs.getLong("caseTime" + i);

        int state = prefs.getInteger("caseState" + i);
        GameContext.getInstance().setRewardCase(i, caseSlot , saveTime, caseTime, state);
    }

    @Override
    public void onSignOut()
    {
        // Resetting these makes the next successful sign-in load the cloud save again and clears
        // the stored login state.
        shouldLoad = true;

        prefs.putBoolean("gameServicesNoPopupLogin", false);
        prefs.putBoolean("gameServicesLoggedIn", false);
        prefs.flush();
    }

    /**
     * On desktop the energy is always set to 30 and nothing is read. Elsewhere the stored energy
     * is set first, then restoreEnergyOffline applies the time since the last local save together
     * with the stored regeneration timer.
     */
    public void loadEnergy()
    {
        EnergyRegen energyManager = GameContext.getInstance().getEnergyManager();

        if(Gdx.app.getType() != ApplicationType.Desktop)
        {
            int localEnergy = prefs.getInteger("currentEnergy", 0);
            long saveTime = prefs.getLong("saveLocalTime", 0);
            long energyTimeLeft = prefs.getLong("energyTimeLeft", 0);

            energyManager.setEnergy(localEnergy);
            energyManager.restoreEnergyOffline(saveTime, energyTimeLeft);
        }
        else
        {
            energyManager.setEnergy(30);
        }
    }

    /**
     * Reads the in-progress session written by saveGameState with the same libGDX Json settings;
     * markGameNotPlaying checks the result for null before using it.
     */
    public GameSession loadGameState()
    {
        Json json = new Json();
        json.setUsePrototypes(false);
        GameSession gameSession = json.fromJson(GameSession.class, prefs.getString("gameState"));
        return gameSession;
    }

    @Override
    public void onSignInFailed()
    {
        // Allows the next successful sign-in to load the cloud save.
        shouldLoad = true;
    }

    /**
     * Restores the reward-video timer from the last local save time and the time that was left;
     * both default to 0 when never saved.
     */
    public void loadRewardVideoTime() {
        GameContext gameContext = GameContext.getInstance();
        long saveTime = prefs.getLong("saveLocalTime", 0);
        long rewardVideoLeftTime = prefs.getLong("rewardVideoTimeLeft", 0);
        gameContext.getRewardVideoTimer().restoreTime(saveTime, rewardVideoLeftTime);
    }

    public boolean isPromotionalPopup()
    {
        return prefs.getBoolean("promotionalPopup", false);
    }

    /**
     * Writes the live UserData to Preferences in two flushes. conflictSave decides whether the
     * selected instructor is written locally and whether it is kept in the upload. Case times,
     * network time and the upload are written only when NTP is synced.
     */
    public void saveLocal(boolean conflictSave)
    {
        Gson gson = new Gson();

        UserData playerData = GameContext.getInstance().getPlayerData();
        // Copies the learned chords from GameContext into the player data so both the Preferences
        // entry and the upload carry the current list.
        playerData.setLearnedChordList(GameContext.getInstance().getLearnedChordList());
        playerData.setLocalTime(TimeManager.getInstance().getGameTime().getMillis());

        // The player ID is refreshed only while signed in; otherwise the previously stored ID
        // stays in the data.
        if(MainGame.getInstance().getGameServices().isSignedIn())
        {
            playerData.setPlayerId(MainGame.getInstance().getGameServices().getPlayerId());
            prefs.putString("playerID", playerData.getPlayerId());
        }

        // loadEnergy, loadRewardVideoTime and loadLocal measure elapsed time from this value.
        prefs.putLong("saveLocalTime",playerData.getLocalTime());
        prefs.putLong("rewardVideoTimeLeft", playerData.getRewardVideoTimeLeft());
        prefs.putLong("dailyRewardVideoLastDate", playerData.getDailyRewardVideoLastDate());
        prefs.putInteger("currentEnergy", playerData.getEnergy());
        prefs.putLong("energyTimeLeft", playerData.getEnergyTimeLeft());

        prefs.putInteger("currentGold", playerData.getGold());
        prefs.putString("learnedChords", gson.toJson(playerData.getLearnedChordList()));
        prefs.putString("worldHardSelected", gson.toJson(playerData.getWorldHardSelected()));

        prefs.putInteger("unlockedWorld", playerData.getProgress().getUnlockedWorld());
        prefs.putInteger("unlockedHardWorld", playerData.getProgress().getUnlockedHardWorld());
        prefs.putInteger("unlockedWorldAnimation", playerData.getProgress().getUnlockedWorldAnimationPlayed());

        prefs.putString("unlockedLevel", gson.toJson(playerData.getProgress().getUnlockedLevel()));
        prefs.putString("unlockedHardLevel", gson.toJson(playerData.getProgress().getUnlockedHardLevel()));

        prefs.putString("levelStars", gson.toJson(playerData.getProgress().getLevelPicks()));
        prefs.putString("hardLevelStars", gson.toJson(playerData.getProgress().getHardLevelPicks()));

        prefs.putString("levelTime", gson.toJson(playerData.getProgress().getLevelTime()));
        prefs.putString("hardLevelTime", gson.toJson(playerData.getProgress().getHardLevelTime()));

        prefs.putString("worldAwards", gson.toJson(playerData.getProgress().getWorldAwards()));
        prefs.putString("hardWorldAwards", gson.toJson(playerData.getProgress().getHardWorldAwards()));

        prefs.putBoolean("practiceUnlocked", playerData.isPracticeUnlocked());
        prefs.putBoolean("practiceCooldownEnabled", playerData.isPracticeCooldownEnabled());
        prefs.putLong("practiceCooldownTime", playerData.getPracticeCooldown());
        prefs.putInteger("practiceToday", playerData.getPracticeToday());

        prefs.putInteger("survivalPlayed", playerData.getSurvivalPlayed());
        prefs.putInteger("timetiralPlayed", playerData.getTimeTrialPlayed());

        prefs.putLong("infiniteEnergy", playerData.getInfiniteEnergy().getInitialTime());
        prefs.putBoolean("infiniteEnergyForever", playerData.getInfiniteEnergy().isForever());
        prefs.putInteger("infiniteEnergyCount", playerData.getInfiniteEnergy().getCount());

        prefs.putBoolean("soundOption", playerData.isSoundOption());
        prefs.putBoolean("firstHelp", playerData.isFirstHelp());

        prefs.putString("worldAwards", gson.toJson(playerData.getProgress().getWorldAwards()));
        prefs.putString("instructors", gson.toJson(playerData.getInstructors()));

        // Marks these Preferences as the current format, so loadSave reads them with loadLocal(9).
        prefs.putInteger("saveVersion", 9);

        prefs.putInteger("dailyRewardedVideo", playerData.getNumberOfDailyRewardVideoLastDate());
        // The "firstRun" key stores the hard-mode flag; the loaders read it to choose between the
        // stored instructor and SELINA.
        prefs.putBoolean("firstRun", game.isHardMode());
        prefs.putBoolean("leftHanded", playerData.isLeftHanded());

        // Without conflictSave the stored "instructor" key keeps its earlier value instead of
        // being updated.
        if(playerData.getInstructorSelected() != null && conflictSave == true)
            prefs.putString("instructor", playerData.getInstructorSelected().getInstructorName());

        // Only an explicitly chosen language is persisted, so a device-derived one is detected
        // again on the next load.
        if(languageChosen)
        {
            if(playerData.getLanguage() != null)
                prefs.putInteger("language", playerData.getLanguage().ordinal());
        }

        // The core keys are committed before the case-slot and network-time writes, which are
        // flushed again at the end.
        prefs.flush();

        for(int i = 0; i < 3; i++)
        {
            AwardCaseSlot caseSlot = playerData.getRewardCaseList().get(i);

            prefs.putInteger("case" + i, i);
            prefs.putInteger("caseSize" + i, caseSlot.getAwardSize().ordinal());
            prefs.putInteger("caseState" + i, caseSlot.getCaseSlotState().ordinal());

            // Case times are updated only with a synced clock, matching "saveNetworkTime", which
            // is also written only then, so loadRewardCase reads a time pair from the same save.
            if(TimeManager.getInstance().isNtpSynced())
                prefs.putLong("caseTime" + i, caseSlot.getCurrentTime());
        }

        // Only a synced save clears offline energy and uploads; without sync the energy spent
        // offline is kept in "offlineEnergy" and nothing goes online.
        if(TimeManager.getInstance().isNtpSynced())
        {
            playerData.setNetworkTime(TimeManager.getInstance().getNtpTime().getMillis());
            playerData.setEnergySpentOffline(0);
            prefs.putLong("saveNetworkTime", playerData.getNetworkTime());
            prefs.putInteger("offlineEnergy", 0);

            saveOnline(conflictSave);
        }
        else
            prefs.putInteger("offlineEnergy", playerData.getEnergySpentOffline());

        prefs.flush();
    }

    /**
     * Loads the stored session, clears its playing flag and writes it back; nothing happens when
     * no session is stored.
     */
    public void markGameNotPlaying(){
        GameSession gameSession = loadGameState();
        if(gameSession != null)
        {
            gameSession.setPlaying(false);
            saveGameState(gameSession);
        }
    }

    /**
     * Serialized with libGDX Json, the same serializer loadGameState uses, and flushed at once.
     */
    public void saveGameState(GameSession gameSession)
    {
        Json json = new Json();
        json.setUsePrototypes(false);

        prefs.putString("gameState", json.toJson(gameSession));
        prefs.flush();
    }
}
