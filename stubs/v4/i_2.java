// Stand-in for Play services' Task: completes once with a result or an exception; listeners and
// continuations run on the main thread once it has completed. k() is getResult, n() isSuccessful,
// c() addOnCompleteListener, e() addOnFailureListener, h() continueWith.
package v4;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class i_2<T> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    public static <T> i_2<T> forResult(T value) {
        i_2<T> task = new i_2<>();
        task.setResult(value);
        return task;
    }

    public static <T> i_2<T> forException(Exception e) {
        i_2<T> task = new i_2<>();
        task.setException(e);
        return task;
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean n() {
        return complete && exception == null;
    }

    public synchronized T k() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        // A failed task's result throws a plain RuntimeException wrapping the exception in this
        // stub. Play services throws RuntimeExecutionException, a subclass that callers may catch
        // by that type.
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public i_2<T> c(final d_2<T> listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                listener.a(i_2.this);
            }
        });
        return this;
    }

    public i_2<T> e(final e_2 listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                if (exception != null) listener.d(exception);
            }
        });
        return this;
    }

    public <R> i_2<R> h(final a_2<T, R> continuation) {
        final i_2<R> next = new i_2<>();
        whenComplete(new Runnable() {
            @Override
            public void run() {
                try {
                    next.setResult(continuation.a(i_2.this));
                } catch (Exception e) {
                    next.setException(e);
                }
            }
        });
        return next;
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

    private void whenComplete(Runnable action) {
        synchronized (this) {
            pending.add(action);
            if (!complete) return;
        }
        dispatch();
    }

    private void dispatch() {
        final List<Runnable> toRun;
        synchronized (this) {
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable action : toRun) {
            mainHandler.post(action);
        }
    }
}
