// Stand-in for Drive's scope constants: e is Drive.SCOPE_APPFOLDER.
package b4;

import com.google.android.gms.common.api.Scope;

public class b_2 {
    public static final Scope e = new Scope("https://www.googleapis.com/auth/drive.appdata");
}
