// Stand-in for Play services' Auth: b is Auth.GoogleSignInApi.
package n3;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public class a_2 {
    public static final GoogleSignInApi b = new GoogleSignInApi();
}
