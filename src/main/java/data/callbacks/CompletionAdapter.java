/*
 * Adapts an e_2 handler to a ResultListener: both a and b end in listener.onComplete() and pass no
 * status on.
 */
package data.callbacks;

import client.Client.ResultListener;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.e_2;

final class CompletionAdapter implements e_2 {

    private final ResultListener listener;

    CompletionAdapter(ResultListener listener) {
        this.listener = listener;
    }

    // Failure and success are both reported to the listener as completion.
    @Override
    public final void a(Status status) {
        listener.onComplete();
    }

    @Override
    public final void b(Object obj) {
        // The cast throws ClassCastException for any non-Status argument, before the listener is
        // called.
        Status status = (Status) obj;
        listener.onComplete();
    }
}
