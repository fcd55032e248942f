/*
 * Lets a plain InputStream go through the z1.g_2-based decoder by wrapping the stream in a new
 * z1.g_2 with null as the second argument. The id is the inner decoder's id, so both report the
 * same value.
 */
package app.alnelio;

import java.io.IOException;
import java.io.InputStream;

import v1.l_2;

public class AlneLioWrapperStreamDecoder implements t1.e_2<InputStream, AlneLioWrapper> {
    private final t1.e_2<z1.g_2, AlneLioWrapper> decoder;

    public AlneLioWrapperStreamDecoder(t1.e_2<z1.g_2, AlneLioWrapper> decoder) {
        this.decoder = decoder;
    }

    @Override
    public l_2<AlneLioWrapper> a(InputStream source, int width, int height) throws IOException {
        return decoder.a(new z1.g_2(source, null), width, height);
    }

    @Override
    public String getId() {
        return decoder.getId();
    }
}
