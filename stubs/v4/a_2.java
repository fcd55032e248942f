// Stand-in for Play services' Continuation: a(task) is then.
package v4;

public interface a_2<T, R> {
    R a(i_2<T> task) throws Exception;
}
