// Stand-in for Play services' OnFailureListener: d(e) is onFailure.
package v4;

public interface e_2 {
    void d(Exception e);
}
