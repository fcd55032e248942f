// Stand-in for Play services' Task, as the remote-config caller names it: completes once with a
// result or an exception; listeners are called on the main thread once it has completed.
package v4;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AsyncResult<T> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<CompletionListener<T>> listeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized T getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public AsyncResult<T> addCompletionListener(CompletionListener<T> listener) {
        synchronized (this) {
            listeners.add(listener);
            if (!complete) return this;
        }
        dispatch();
        return this;
    }

    public void setResult(T value) {
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            result = value;
            complete = true;
        }
        dispatch();
    }

    public void setException(Exception e) {
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            exception = e;
            complete = true;
        }
        dispatch();
    }

    private void dispatch() {
        final List<CompletionListener<T>> toCall;
        synchronized (this) {
            toCall = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (final CompletionListener<T> listener : toCall) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(AsyncResult.this);
                }
            });
        }
    }
}
