// Stand-in for Play services' Task, as the remote-config caller names it: the same task as i_2,
// with the members under the names this caller uses.
package v4;

public class AsyncResult<T> extends i_2<T> {

    public boolean isSuccessful() {
        return n();
    }

    public T getResult() {
        return k();
    }

    public AsyncResult<T> addCompletionListener(final CompletionListener<T> listener) {
        c(new d_2<T>() {
            @Override
            public void a(i_2<T> task) {
                listener.onComplete(AsyncResult.this);
            }
        });
        return this;
    }
}
