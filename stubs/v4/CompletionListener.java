// Stand-in for Play services' OnCompleteListener, as the remote-config caller names it.
package v4;

public interface CompletionListener<T> {
    void onComplete(AsyncResult<T> task);
}
