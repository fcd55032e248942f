/*
 * Connects the game's PlatformServices calls to Google sign-in, saved games, achievements and
 * Android store and share intents. signIn tries a silent sign-in first and falls back to the
 * interactive intent under request code 4453, whose result the hosting activity passes to
 * onActivityResult. Both paths then request the value stored as playerId and notify the listeners.
 * The account field is the shared sign-in state: save, load and achievement calls do nothing while
 * it is null, and signOut clears it. Loaded save data and sign-in changes reach the game only
 * through the listener list.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import br.com.fennenex.apalhetaperdida.Enums.Achievement;
import br.com.fennenex.apalhetaperdida.Enums.Tier;
import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.R;

import com.badlogic.gdx.utils.Array;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import e4.k_2;
import e4.l_2;

import services.GameServicesListener;
import services.PlatformServices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GamesServicesManager implements PlatformServices {

    private Activity activity;
    /**
     * Filled by addListener, which rejects an instance already present, so each listener is
     * notified once per event.
     */
    private Array<GameServicesListener> listeners;

    private ConnectivityManager connectivityManager;

    /**
     * Null until the first sign-in callback, then set to the requested value, or to an empty
     * string on failure or sign-out.
     */
    private String playerId;
    /**
     * Non-null exactly while signed in; isSignedIn checks only this field.
     */
    private GoogleSignInAccount account;
    private GoogleSignInClient signInClient;

    /**
     * Assigned after each successful sign-in and used here only to request the player id.
     */
    private k_2 savedGamesClient;

    /**
     * Only caches the connectivity service; no sign-in happens until signIn is called.
     */
    public GamesServicesManager(Activity activity) {
        this.activity = activity;
        this.listeners = new Array<GameServicesListener>();
        this.connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Writes asynchronously to the same slot name and open arguments that loadSnapshot reads.
     * Failures are only logged and sent to analytics, so callers get no result.
     */
    private void saveSnapshot(final byte[] data) {
        // Open the save slot and overwrite its contents unless there is a conflict.
        e4.d_2.c(activity.getApplicationContext(), account)
                .e("APalhetaPerdidaSaveSlot", true, 3)
                .e(new v4.e_2() {
                    @Override
                    public void d(Exception e) {
                        MainGame.getInstance().getAnalyticsTracker().logEvent("saveManager", "save", "error", null);
                        Log.e("GAMES SERVICES ANDROID", "Error while opening Snapshot.", e);
                    }
                })
                .h(new v4.a_2<l_2.a_2<i4.a_2>, Void>() {
                    @Override
                    public Void a(v4.i_2<l_2.a_2<i4.a_2>> task) {
                        l_2.a_2<i4.a_2> result = task.k();
                        // On a conflict the case is only logged and nothing is written for this
                        // call.
                        if (result.b()) {
                            MainGame.getInstance().getAnalyticsTracker().logEvent("saveManager", "save", "conflict", null);
                        } else {
                            // There was no conflict, so overwrite the snapshot.
                            i4.a_2 snapshot = result.a();
                            // Replaces the snapshot contents before committing it with a metadata
                            // change built with no fields set.
                            snapshot.e1().f0(data);
                            i4.g_2 metadataChange = new i4.g_2.a_2().a();
                            e4.d_2.c(activity.getApplicationContext(), account).a(snapshot, metadataChange);
                        }
                        return null;
                    }
                });
    }

    /**
     * Hands the bytes to each listener in the order they were added.
     */
    private void dispatchLoadedData(byte[] data) {
        if (this.listeners != null) {
            for (GameServicesListener listener : this.listeners) {
                listener.onOnlineSaveLoaded(data);
            }
        }
    }

    /**
     * The data is not returned but delivered later through dispatchLoadedData.
     */
    private void loadSnapshot() {
        // open the saved game using its name.
        e4.d_2.c(activity.getApplicationContext(), account)
                .e("APalhetaPerdidaSaveSlot", true, 3)
                .e(new v4.e_2() {
                    @Override
                    public void d(Exception e) {
                        MainGame.getInstance().getAnalyticsTracker().logEvent("saveManager", "load", "error", null);
                        Log.e("GAMES SERVICES ANDROID", "Error while opening Snapshot.", e);
                    }
                })
                .h(new v4.a_2<l_2.a_2<i4.a_2>, Void>() {
                    @Override
                    public Void a(v4.i_2<l_2.a_2<i4.a_2>> task) {
                        l_2.a_2<i4.a_2> result = task.k();
                        if (result.b()) {
                            MainGame.getInstance().getAnalyticsTracker().logEvent("saveManager", "load", "conflict", null);
                        } else {
                            // There is data, read the contents from the saved game.
                            i4.a_2 snapshot = result.a();
                            try {
                                // A read failure is caught here, so listeners get no callback at
                                // all in that case.
                                byte[] data = snapshot.e1().O();
                                dispatchLoadedData(data);
                            } catch (IOException e) {
                                MainGame.getInstance().getAnalyticsTracker().logEvent("saveManager", "load", "error", null);
                                Log.e("GAMES SERVICES ANDROID", "Error while reading Snapshot.", e);
                            }
                        }
                        return null;
                    }
                });
    }

    @Override
    public void openStorePage() {
        // The target comes from the store_url string resource; FLAG_ACTIVITY_NEW_TASK opens it in
        // a new task.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(this.activity.getResources().getString(R.string.store_url)));
        activity.startActivity(intent);
    }

    /**
     * Writes the tier's share picture as a JPEG under the app's files/images directory, then
     * offers it through a share chooser with the share link text.
     */
    @Override
    public void shareImage(Tier tier) {
        int drawableId = 0;
        switch (tier) {
            case BRONZE:
                drawableId = R.drawable.share_bronze;
                break;
            case SILVER:
                drawableId = R.drawable.share_silver;
                break;
            case GOLD:
                drawableId = R.drawable.share_gold;
                break;
            case DARK:
                drawableId = R.drawable.share_dark;
                break;
        }
        Bitmap bm = BitmapFactory.decodeResource(this.activity.getResources(), drawableId);
        // The id is formatted with %s, so an id "x" gives the file name "xpick.jpg".
        String imageName = String.format("%spick.jpg", tier.getId());
        File path = new File(this.activity.getFilesDir(), "images");
        // The result of mkdir is ignored, so an already existing directory does not stop the
        // write.
        path.mkdir();
        File file = new File(path, imageName);

        try {
            FileOutputStream out = new FileOutputStream(file);
            // 100 is the highest JPEG quality setting.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The authority string must match a FileProvider declared for the app, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(this.activity, "br.com.fennenex.apalhetaperdida.fileprovider", file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, this.activity.getResources().getString(R.string.share_link));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/jpeg");
        // Lets the receiving app read the content URI without file permissions of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        this.activity.startActivity(Intent.createChooser(intent, this.activity.getResources().getString(R.string.share)));
    }

    @Override
    public void removeListener(GameServicesListener listener) {
        // Compares by identity, matching the check in addListener.
        this.listeners.removeValue(listener, true);
    }

    @Override
    public void addListener(GameServicesListener listener) {
        if (!this.listeners.contains(listener, true))
            this.listeners.add(listener);
    }

    @Override
    public boolean isSignedIn() {
        return this.account != null;
    }

    @Override
    public boolean isNetworkAvailable() {
        NetworkInfo networkInfo = this.connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // unavailable.
        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
    }

    @Override
    public void loadSavedGame() {
        // When signed out, nothing is loaded and listeners receive no callback.
        if (this.isSignedIn()) {
            this.loadSnapshot();
        }
    }

    /**
     * Keeps the client in signInClient because the interactive fallback and signOut both use it.
     */
    @Override
    public void signIn() {
        GoogleSignInOptions.Builder signInOptionsBuild = new GoogleSignInOptions.Builder(GoogleSignInOptions.u);
        signInOptionsBuild.d(b4.b_2.e);
        GoogleSignInOptions signInOptions = signInOptionsBuild.a();

        this.signInClient = GoogleSignIn.getClient(activity, signInOptions);

        final v4.i_2<GoogleSignInAccount> task = signInClient.silentSignIn();
        task.c(new v4.d_2<GoogleSignInAccount>() {
            @Override
            public void a(v4.i_2<GoogleSignInAccount> task) {
                // On success the account is stored and the player id is requested; failure of
                // either step starts the interactive flow, whose result arrives in
                // onActivityResult.
                if (task.n()) {
                    account = task.k();
                    savedGamesClient = e4.d_2.b(activity.getApplicationContext(), account);
                    savedGamesClient.d().c(new v4.d_2<String>() {
                        @Override
                        public void a(v4.i_2<String> task) {
                            if (task.n()) {
                                playerId = task.k();
                                notifyLoadSucceeded();
                            } else {
                                // Clearing the account makes isSignedIn false again before the
                                // interactive attempt.
                                playerId = "";
                                account = null;
                                Intent signInIntent = signInClient.getSignInIntent();
                                activity.startActivityForResult(signInIntent, 4453);
                            }
                        }
                    });

                } else {
                    /* Silent sign-in failed, so start the interactive sign-in flow. */
                    Intent signInIntent = signInClient.getSignInIntent();
                    activity.startActivityForResult(signInIntent, 4453);
                }
            }
        });
    }

    @Override
    public void unlockAchievement(Achievement achievement) {
        // Signed-out calls are ignored rather than queued.
        if (this.isSignedIn()) {
            e4.d_2.a(this.activity.getApplicationContext(), this.account).c(achievement.getAndroidId());
        }
    }

    @Override
    public String getPlayerId() {
        return this.playerId;
    }

    @Override
    public void signOut() {
        // Listeners are notified before playerId and account are cleared, so a listener calling
        // isSignedIn or getPlayerId during onSignOut still sees the signed-in values.
        if (this.isSignedIn()) {
            this.signInClient.y();
            if (this.listeners != null) {
                for (GameServicesListener listener : listeners) {
                    listener.onSignOut();
                }
            }
            this.playerId = "";
            this.account = null;
        }
    }

    @Override
    public void saveGame(byte[] data) {
        // Data is dropped when signed out.
        if (this.isSignedIn()) {
            this.saveSnapshot(data);
        }
    }

    /**
     * Calls onSignInFailed on each listener after a failed interactive sign-in or player id
     * request.
     */
    public void notifyLoadFailed() {
        if (this.listeners != null) {
            for (GameServicesListener listener : listeners) {
                listener.onSignInFailed();
            }
        }
    }

    /**
     * Calls onSignIn on each listener once the player id has been stored.
     */
    public void notifyLoadSucceeded() {
        if (this.listeners != null) {
            for (GameServicesListener listener : listeners) {
                listener.onSignIn();
            }
        }
    }

    /**
     * Only request code 4453 is handled, and the result code rc is not used.
     */
    public void onActivityResult(int requestCode, int rc, Intent data) {
        if (requestCode == 4453) {
            p3.b_2 result = n3.a_2.b.a(data);

            // On success the account goes through the same player id request as silent sign-in,
            // except that a failure there reports onSignInFailed instead of relaunching the
            // intent.
            if (result != null && result.b()) {
                account = result.a();
                savedGamesClient = e4.d_2.b(activity.getApplicationContext(), account);
                savedGamesClient.d().c(new v4.d_2<String>() {
                    @Override
                    public void a(v4.i_2<String> task) {
                        if (task.n()) {
                            playerId = task.k();
                            notifyLoadSucceeded();
                        } else {
                            playerId = "";
                            account = null;
                            notifyLoadFailed();
                        }
                    }
                });
            } else {
                // A non-empty status message is shown in a dialog; a null result skips the dialog,
                // and listeners hear of the failure either way.
                if (result != null) {
                    String error = result.getStatus().l1();
                    if (error != null && !error.isEmpty()) {
                        new AlertDialog.Builder(activity).f(error).g(android.R.string.ok, null).k();
                    }
                }
                this.notifyLoadFailed();
            }
        }
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
