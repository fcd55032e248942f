// Stand-in for AndroidX's ViewCompat: setAlpha sets the view's opacity.
package androidx.core.view;

import android.view.View;

public class ViewCompat {
    public static void setAlpha(View view, float value) {
        view.setAlpha(value);
    }
}
