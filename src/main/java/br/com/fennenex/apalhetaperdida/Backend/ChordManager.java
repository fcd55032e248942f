/*
 * Runs practice mode as a singleton: an unlock flag, a count of practice sessions for the day
 * capped at five, and a 24-hour cooldown that starts once the fifth session is recorded. The
 * cooldown is counted down by TimeManager calling updateTime while this object is registered as a
 * timed object; recordPracticeSession and restoreCooldown register it, and updateTime unregisters
 * it when time runs out. The count and cooldown live in the UserData from GameContext, while
 * enablePractice, disablePractice and isPracticeUnlocked use the "unlocked" preferences. A bitmask
 * per game mode records which game types were played, and it feeds two achievements.
 */
package br.com.fennenex.apalhetaperdida.Backend;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.Enums.Achievement;
import br.com.fennenex.apalhetaperdida.Enums.GameMode;
import br.com.fennenex.apalhetaperdida.Enums.GameType;
import services.TimeListener;

public class ChordManager implements TimeListener {

    /**
     * Created on the first getInstance call, without any locking.
     */
    private static ChordManager instance;

    public static ChordManager getInstance() {
        if (instance == null)
            instance = new ChordManager();

        return instance;
    }

    /**
     * UI callbacks; every call is guarded by a null check, so a listener is optional and is
     * attached with setListener.
     */
    public interface PracticeListener{
        void onPracticeUnlocked();
        void onPracticeEnded();
        void onCooldownTick(long timeRemaining);
        void onCooldownEnd();
        void onDailyCountChanged(int dailyCount);
    }

    // Instacia listener
    private PracticeListener listener;

    private ChordManager(){
    }

    // Checa se atingiu o nível 6 do primeiro mundo para liberar a prática
    public void updateUnlockState() {
        // Index 0 is the first world. Example: unlocked level 5 gives false and 6 gives true. An
        // empty level list makes get(0) throw.
        GameContext.getInstance().getPlayerData().setPracticeUnlocked(GameContext.getInstance().getProgress().getUnlockedLevel().get(0) >= 6);
    }

    // Desativa o modo prática
    public void disablePractice(){
        Preferences pref = Gdx.app.getPreferences("unlocked");
        pref.putBoolean("practice",false);
        pref.flush();
    }

    // Restaura cooldown do modo prática
    public void restoreCooldown(long serverTime, long cooldown){

        long currentTime = TimeManager.getInstance().getGameTime().getMillis();
        // Example: 3 hours of cooldown saved at serverTime, and 1 hour has passed, leaves 2 hours.
        // When deltaTime is zero or negative, the stored cooldown is left as it is.
        long deltaTime = currentTime - serverTime;

        UserData playerData = GameContext.getInstance().getPlayerData();

        if(deltaTime > 0) {
            cooldown -= deltaTime;

            if (cooldown <= 0) {

                playerData.setPracticeCooldownEnabled(false);
                // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; it fits in an int, so the product
                // does not overflow.
                playerData.setPracticeCooldown(1000 * 60 * 60 * 24);
                playerData.setPracticeToday(0);
            }
            else {
                playerData.setPracticeCooldown(cooldown);
            }

        }

        // a cooldown that still runs counts down from here, as the one that recordPracticeSession starts
        if (playerData.isPracticeCooldownEnabled()) TimeManager.getInstance().addTimedObject(this);
    }

    public boolean isPracticeUnlocked(){
        return Gdx.app.getPreferences("unlocked").getBoolean("practice",false);
    }


    //Conta uma prática para a quantidade de partidas de pratica levam acumuladas na "caixinha"
    public boolean recordPracticeSession()
    {
        // True only when this call records the fifth session and a listener is attached.
        boolean practiceIsLeached = false;
        int temp = GameContext.getInstance().getPlayerData().getPracticeToday();
        UserData playerData = GameContext.getInstance().getPlayerData();

        // Once the count reaches 5, later calls change nothing and return false until updateTime
        // sets it back to 0.
        if(temp < 5)
        {
            // Pre-increment, so a count of 4 becomes 5 here and starts the cooldown in the branch
            // below.
            playerData.setPracticeToday(++temp);

            if(temp >= 5)
            {
                playerData.setPracticeCooldownEnabled(true);
                final long cooldownTime = 1000 * 60 * 60 * 24;

                if(listener != null)
                {
                    listener.onPracticeEnded();
                    // The full-day cooldown is written only when a listener is attached; without
                    // one, updateTime counts down from whatever value UserData already holds.
                    playerData.setPracticeCooldown(cooldownTime);
                    listener.onPracticeUnlocked();
                    practiceIsLeached = true;
                }
                TimeManager.getInstance().addTimedObject(this);
            }
            else {
                if(listener != null)
                    listener.onDailyCountChanged(temp);
            }

            // Runs for every session that is counted, including the fifth.
            GameContext.getInstance().enableAudio();
        }
        return practiceIsLeached;
    }

    public void setListener(PracticeListener listener) {
        this.listener = listener;
    }


    //Marca o modo de jogo e tipo que foi jogado, guarda isso em um int atravez de bitmask
    public void markModePlayed(final GameMode gameMode, final GameType gameType){
        UserData playerData = GameContext.getInstance().getPlayerData();
        int mirror;

        if (gameMode == GameMode.SURVIVAL)
            mirror = playerData.getSurvivalPlayed();
        else
            mirror = playerData.getTimeTrialPlayed();

        int typeByte = gameType.getValue();
        // OR keeps the earlier bits, so playing the same type again leaves the mask unchanged. Any
        // mode other than SURVIVAL goes into the time-trial mask.
        mirror |= typeByte;

        if(gameMode == GameMode.SURVIVAL)
            playerData.setSurvivalPlayed(mirror);
        else
            playerData.setTimeTrialPlayed(mirror);

    }

    //Checa se o jogo pode liberar a conquista de jogar todos os tipos em um mode, usando a bitmask
    public void unlockPracticeAchievement(final GameMode gameMode){
        UserData playerData = GameContext.getInstance().getPlayerData();
        int mirror;

        if(gameMode == GameMode.SURVIVAL)
            mirror = playerData.getSurvivalPlayed();
        else
            mirror = playerData.getTimeTrialPlayed();

        final int playedAll = GameType.ALL.getValue();

        // Needs exact equality, so the mask must hold ALL's bits and no others. If the game
        // services are not ready, nothing is unlocked and a later call can retry.
        if(mirror == playedAll && MainGame.getInstance().isServicesReady()) {
            MainGame.getInstance().getGameServices().unlockAchievement(
                    gameMode == GameMode.SURVIVAL ?
                            Achievement.PRACTICE_SURVIVAL:
                            Achievement.PRACTICE_TIMETRIAL);
        }

    }

    // Desbloqueia modo prática
    public void enablePractice(){
        Preferences pref = Gdx.app.getPreferences("unlocked");
        pref.putBoolean("practice",true);
        pref.flush();
    }

    @Override
    public void updateTime(long frameTime) {
            UserData playerData = GameContext.getInstance().getPlayerData();

            boolean practiceEnabled = playerData.isPracticeCooldownEnabled();
            long practiceCooldown = playerData.getPracticeCooldown();

            if (practiceEnabled) {
                // Example: 500 ms left and a frame of 16 ms leaves 484.
                long time = practiceCooldown - frameTime;

                if(time <= 0 ) {

                    playerData.setPracticeCooldownEnabled(false);
                    final int np = 0;
                    playerData.setPracticeToday(np);

                    if(listener != null){
                        listener.onDailyCountChanged(np);
                        listener.onCooldownEnd();
                    }

                    // When the cooldown ends, it is reset to a full day for the next cycle and
                    // this object stops receiving ticks; onCooldownTick below still fires once,
                    // with that full-day value.
                    time = 1000 * 60 * 60 * 24;
                    TimeManager.getInstance().removeTimedObject(this);

                }

                playerData.setPracticeCooldown(time);

                if (listener != null)
                    listener.onCooldownTick(time);
            }
    }
}
