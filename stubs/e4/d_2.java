// Stand-in for Play Games' Games entry point: a() is getAchievementsClient, b() getPlayersClient,
// c() getSnapshotsClient, each for the signed-in account.
package e4;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;

public class d_2 {
    public static AchievementsClient a(Context context, GoogleSignInAccount account) {
        return new AchievementsClient(context, account.getId());
    }

    /**
     * b() ignores its context in this stub, while Play Games builds its players client from the
     * context it is given.
     */
    public static k_2 b(Context context, GoogleSignInAccount account) {
        return new k_2(account);
    }

    public static l_2 c(Context context, GoogleSignInAccount account) {
        return new l_2(context, account.getId());
    }
}
