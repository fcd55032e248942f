// Stand-in for Play Games' PlayersClient: d() is getCurrentPlayerId, a stable id of the account.
package e4;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import v4.i_2;

public class k_2 {
    private final GoogleSignInAccount account;

    public k_2(GoogleSignInAccount account) {
        this.account = account;
    }

    public i_2<String> d() {
        if (account == null) {
            return i_2.forException(new IllegalStateException("4: SIGN_IN_REQUIRED"));
        }
        // The player id here is only the account id with a p in front, while Play Games gives each
        // player an id of its own, unrelated to the account id.
        return i_2.forResult("p" + account.getId());
    }
}
