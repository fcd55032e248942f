// Stand-in for AndroidX AppCompat's AlertDialog, over the framework's AlertDialog. The Builder's
// f() is setMessage, g() setPositiveButton and k() show.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog {
    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public Builder f(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder g(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        /**
         * Returns the framework dialog, where AppCompat's show returns its own AlertDialog.
         */
        public android.app.AlertDialog k() {
            return builder.show();
        }
    }
}
