/*
 * Routes a launch intent to one of three places and then finishes itself. It opens the store page
 * of this app when extra_open_play_store is true, a view of extra_external_url when that URL is
 * non-empty, and otherwise the game's AndroidLauncher. The store flag is checked first, so it wins
 * over a URL, and an intent with no extras goes straight to the game.
 */
package br.com.fennenex.apalhetaperdida;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

public class ProxyActivity extends AppCompatActivity {

    private boolean handledExternalUrl;
    private boolean openPlayStore;

    private boolean handleExternalUrl(Bundle bundle) {
        final String externalUrl = bundle.getString("extra_external_url");
        if (!TextUtils.isEmpty(externalUrl)) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(externalUrl));
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }

    private void handleIntent(Bundle bundle, String action) {
        if (bundle != null) {
            // A missing extra reads as false, so only an explicit true opens the store.
            // FLAG_ACTIVITY_NEW_TASK starts the market page in its own task.
            openPlayStore = bundle.getBoolean("extra_open_play_store");
            if (openPlayStore) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=br.com.fennenex.apalhetaperdida"));
                startActivity(intent);
                finish();
            } else {
                handledExternalUrl = handleExternalUrl(bundle);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handledExternalUrl = false;
        openPlayStore = false;
        handleIntent(getIntent().getExtras(), getIntent().getAction());
        // Both flags are reset at the start of onCreate and set only by handleIntent. The game is
        // launched only when neither path has already started an activity.
        if (!handledExternalUrl && !openPlayStore) {
            startActivity(new Intent(this, AndroidLauncher.class));
            finish();
        }
    }
}
