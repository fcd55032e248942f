// Stand-in for AndroidX AppCompat's AppCompatActivity: a plain framework Activity.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Adds nothing to Activity: no AppCompat delegate or support action bar.
 */
public class AppCompatActivity extends Activity {
}
