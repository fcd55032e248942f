// Stand-in for Play services' OnCompleteListener: a(task) is onComplete.
package v4;

public interface d_2<T> {
    void a(i_2<T> task);
}
