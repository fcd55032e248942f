/*
 * Decodes a source into an AlneLioWrapper, choosing between gif and bitmap decoding. When the
 * source's b() yields a stream, streamFactory wraps it together with a pooled byte array, and the
 * header is parsed and rewound. A GIF header then sends the stream to the gif decoder first. Any
 * other type, or a null gif result, goes to the bitmap decoder, and sources without a stream go
 * straight there. The pooled array is held only for the length of one a() call.
 */
package app.alnelio;

import android.graphics.Bitmap;

import d2.o_2;

import java.io.IOException;
import java.io.InputStream;

import v1.l_2;

public class AlneLioWrapperStreamResourceDecoder implements t1.e_2<z1.g_2, AlneLioWrapper> {
    /**
     * These instances are shared by every decoder built through the public constructor; the
     * package-private constructor lets code in this package supply its own parser and stream
     * factory.
     */
    private static final HeaderParser defaultHeaderParser = new HeaderParser();
    private static final BufferedStreamFactory defaultStreamFactory = new BufferedStreamFactory();
    private final t1.e_2<z1.g_2, Bitmap> bitmapDecoder;
    private final t1.e_2<InputStream, g2.b_2> gifDecoder;
    private final w1.c_2 bitmapPool;
    private final HeaderParser headerParser;
    private final BufferedStreamFactory streamFactory;
    private String cacheId;

    public AlneLioWrapperStreamResourceDecoder(t1.e_2<z1.g_2, Bitmap> bitmapDecoder, t1.e_2<InputStream, g2.b_2> gifDecoder, w1.c_2 bitmapPool) {
        this(bitmapDecoder, gifDecoder, bitmapPool, defaultHeaderParser, defaultStreamFactory);
    }

    AlneLioWrapperStreamResourceDecoder(t1.e_2<z1.g_2, Bitmap> bitmapDecoder, t1.e_2<InputStream, g2.b_2> gifDecoder, w1.c_2 bitmapPool, HeaderParser headerParser, BufferedStreamFactory streamFactory) {
        this.bitmapDecoder = bitmapDecoder;
        this.gifDecoder = gifDecoder;
        this.bitmapPool = bitmapPool;
        this.headerParser = headerParser;
        this.streamFactory = streamFactory;
    }

    @Override
    public l_2<AlneLioWrapper> a(z1.g_2 source, int width, int height) throws IOException {
        final q2.a_2 pool = q2.a_2.a();
        byte[] tempBytes = pool.b();
        AlneLioWrapper wrapper;
        try {
            wrapper = decodeWith(source, width, height, tempBytes);
        } finally {
            // Runs whether decodeWith returns or throws, so the array from pool.b() is passed to
            // pool.c in both cases.
            pool.c(tempBytes);
        }
        // A null from the chosen decoder becomes a null result rather than an exception.
        return wrapper != null ? new AlneLioWrapperResource(wrapper) : null;
    }

    private AlneLioWrapper decodeWith(z1.g_2 source, int width, int height, byte[] bytes) throws IOException {
        AlneLioWrapper wrapper;
        if (source.b() != null) {
            wrapper = decodeStream(source, width, height, bytes);
        } else {
            wrapper = decodeBitmap(source, width, height);
        }
        return wrapper;
    }

    private AlneLioWrapper decodeStream(z1.g_2 source, int width, int height, byte[] bytes) throws IOException {
        InputStream bis = streamFactory.wrap(source.b(), bytes);
        // Read the header, then rewind so the decoders see the whole stream
        bis.mark(2048);
        final d2.l_2.a_2 type = headerParser.parse(bis);
        bis.reset();
        AlneLioWrapper result = null;
        if (type == d2.l_2.a_2.GIF) {
            result = decodeGif(bis, width, height);
        }
        // Reached for non-GIF headers and for GIF headers whose gif decode returned null. The
        // bitmap source keeps the original source's a() value alongside the wrapped stream.
        if (result == null) {
            result = decodeBitmap(new z1.g_2(bis, source.a()), width, height);
        }
        return result;
    }

    private AlneLioWrapper decodeBitmap(z1.g_2 source, int width, int height) throws IOException {
        final l_2<Bitmap> bitmapResource = bitmapDecoder.a(source, width, height);
        return bitmapResource != null ? new AlneLioWrapper(bitmapResource, null) : null;
    }

    private AlneLioWrapper decodeGif(InputStream is, int width, int height) throws IOException {
        AlneLioWrapper result = null;

        final l_2<g2.b_2> gifResource = gifDecoder.a(is, width, height);
        if (gifResource != null) {
            final g2.b_2 gifData = gifResource.get();
            // A d() above 1 keeps the gif resource. For 1 or less, the data's c() is wrapped with
            // bitmapPool in d2.c_2, so the wrapper holds a bitmap instead.
            if (gifData.d() > 1) {
                result = new AlneLioWrapper(null, gifResource);
            } else {
                final l_2<Bitmap> bitmapResource = new d2.c_2(gifData.c(), bitmapPool);
                result = new AlneLioWrapper(bitmapResource, null);
            }
        }

        return result;
    }

    @Override
    public String getId() {
        if (cacheId == null) {
            // Computed once and cached, with the gif id first, which is the reverse of the order
            // AlneLioWrapperEncoder uses.
            cacheId = gifDecoder.getId() + bitmapDecoder.getId();
        }
        return cacheId;
    }

    static class BufferedStreamFactory {
        public InputStream wrap(InputStream is, byte[] buffer) {
            return new o_2(is, buffer);
        }
    }

    static class HeaderParser {
        public d2.l_2.a_2 parse(InputStream is) throws IOException {
            return new d2.l_2(is).d();
        }
    }
}
