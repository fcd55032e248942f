/*
 * Assembles the decoders and encoders that produce and store AlneLioWrapper values, using a bitmap
 * provider, a gif provider and a bitmap pool. The constructor builds one
 * AlneLioWrapperStreamResourceDecoder from the providers' e() results. That decoder is used
 * directly and also, wrapped in AlneLioWrapperStreamDecoder inside f2.c_2, for files. The four
 * overridden accessors only return objects fixed at construction.
 */
package app.alnelio;

import android.graphics.Bitmap;

import java.io.File;
import java.io.InputStream;

public class AlneLioProvider implements l2.b_2<z1.g_2, AlneLioWrapper> {
    private final t1.e_2<z1.g_2, AlneLioWrapper> streamDecoder;
    private final t1.e_2<File, AlneLioWrapper> fileDecoder;
    private final t1.f_2<AlneLioWrapper> encoder;
    private final t1.b_2<z1.g_2> keyEncoder;

    public AlneLioProvider(l2.b_2<z1.g_2, Bitmap> bitmapProvider, l2.b_2<InputStream, g2.b_2> gifProvider, w1.c_2 bitmapPool) {
        final AlneLioWrapperStreamResourceDecoder decoder = new AlneLioWrapperStreamResourceDecoder(bitmapProvider.e(), gifProvider.e(), bitmapPool);
        // File decoding reuses the same stream decoder through AlneLioWrapperStreamDecoder
        // inside f2.c_2, so both paths share one header check.
        fileDecoder = new f2.c_2<AlneLioWrapper>(new AlneLioWrapperStreamDecoder(decoder));
        streamDecoder = decoder;
        // The encoder and key encoder come from the providers' d() and a() results, and the key
        // encoder is taken from the bitmap provider alone.
        encoder = new AlneLioWrapperEncoder(bitmapProvider.d(), gifProvider.d());
        keyEncoder = bitmapProvider.a();
    }

    @Override
    public t1.e_2<File, AlneLioWrapper> i() {
        return fileDecoder;
    }

    @Override
    public t1.e_2<z1.g_2, AlneLioWrapper> e() {
        return streamDecoder;
    }

    @Override
    public t1.f_2<AlneLioWrapper> d() {
        return encoder;
    }

    @Override
    public t1.b_2<z1.g_2> a() {
        return keyEncoder;
    }
}
