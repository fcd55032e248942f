/*
 * Given a Context, answers whether the app's installer is the Play Store.
 */
package services;

import android.content.Context;

/**
 * Tells where the app was installed from.
 */
public interface InstallSource {
    boolean isInstalledFromPlayStore(Context context);
}
