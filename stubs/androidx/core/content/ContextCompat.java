// Stand-in for AndroidX's ContextCompat: getColor reads a colour resource of the context's theme.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {
    public static int getColor(Context context, int id) {
        // Context.getColor needs API 23; ContextCompat falls back to the resources below it.
        return context.getColor(id);
    }
}
