// Stand-in for AndroidX's MultiDex.install: on API 21 and later the runtime loads every dex file
// of the app itself, so there is nothing left to install.
package support;

import android.content.Context;

public class ContextInstaller {
    public static void install(Context context) {
    }
}
