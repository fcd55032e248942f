// Stand-in for AndroidX's ContextCompat.getColor: a colour resource of the context's theme.
package compat;

import android.content.Context;

public class ColorResolver {
    public static int getColor(Context context, int id) {
        // Context.getColor is called directly, which needs API level 23, while
        // ContextCompat.getColor also works on older levels.
        return context.getColor(id);
    }
}
