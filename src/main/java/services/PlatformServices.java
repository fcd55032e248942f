/*
 * Calls into the platform's game services. signIn and loadSavedGame return nothing.
 * GameServicesListener objects registered through addListener are told of sign-in changes and
 * loaded saves, and removeListener stops that. saveGame takes the save as raw bytes.
 */
package services;

import br.com.fennenex.apalhetaperdida.Enums.Achievement;
import br.com.fennenex.apalhetaperdida.Enums.Tier;

/**
 * Play Games services: sign-in, cloud save, achievements, sharing and the store page.
 */
public interface PlatformServices {
    void openStorePage();

    void shareImage(Tier tier);

    void removeListener(GameServicesListener listener);

    void addListener(GameServicesListener listener);

    boolean isSignedIn();

    boolean isNetworkAvailable();

    void loadSavedGame();

    void signIn();

    void unlockAchievement(Achievement achievement);

    String getPlayerId();

    void signOut();

    void saveGame(byte[] data);
}
