/*
 * Replaces three GLES20 calls so the renderer can start without a GPU: shader queries report 1,
 * program queries report 1 only for the link status, and the extension list is empty.
 */
package br.com.fennenex.apalhetaperdida;

import android.opengl.GLES20;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/** Stand-in for the device's GPU: shaders compile, programs link, and the driver names a GL ES 2.0 version. */
@Implements(GLES20.class)
public class ShadowGpu extends ShadowGLES20 {
    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        // An absolute put writes at the buffer's position without advancing it, so the caller
        // reads the value where it asked.
        params.put(params.position(), 1);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        params.put(params.position(), pname == GLES20.GL_LINK_STATUS ? 1 : 0);
    }

    @Implementation
    protected static String glGetString(int name) {
        return name == GLES20.GL_EXTENSIONS ? "" : "OpenGL ES 2.0 stand-in";
    }
}
