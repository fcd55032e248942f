/*
 * Wraps an e_2 handler as a Status ResultCallbackBase by passing it to the superclass, and on
 * onComplete hands StatusCodes.statusFor(0) to p1.
 */
package data.callbacks;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.e_2;
import status.StatusCodes;

final class StatusCallback extends GamesPendingResult.ResultCallbackBase<Status> {

    StatusCallback(e_2 handler) {
        super(handler);
    }

    // Completes with the status for code 0.
    @Override
    public final void onComplete() {
        p1(StatusCodes.statusFor(0));
    }
}
