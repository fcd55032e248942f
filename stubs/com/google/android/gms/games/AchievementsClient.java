// Stand-in for Play Games' AchievementsClient: c(id) is unlock. Unlocked achievements are kept
// per player in the app's preferences, where the Play Games account would keep them.
package com.google.android.gms.games;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class AchievementsClient {
    private final SharedPreferences store;
    private final String key;

    public AchievementsClient(Context context, String accountId) {
        this.store = context.getSharedPreferences("play_games_stand_in", Context.MODE_PRIVATE);
        this.key = accountId + "/achievements";
    }

    public void c(String achievementId) {
        Set<String> unlocked = new HashSet<>(store.getStringSet(key, new HashSet<String>()));
        unlocked.add(achievementId);
        store.edit().putStringSet(key, unlocked).apply();
    }

    public boolean isUnlocked(String achievementId) {
        return store.getStringSet(key, new HashSet<String>()).contains(achievementId);
    }
}
