// Stand-in for AndroidX's MultiDexApplication: an Application that installs MultiDex as its
// base context is attached.
package support;

import android.app.Application;
import android.content.Context;

public class BaseApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ContextInstaller.install(this);
    }
}
