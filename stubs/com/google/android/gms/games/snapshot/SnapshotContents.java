// Stand-in for Play Games' SnapshotContents: the bytes of an open snapshot. f0 is writeBytes,
// O is readFully.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    private byte[] data;
    private boolean closed;

    public SnapshotContents(byte[] data) {
        this.data = data;
    }

    public boolean f0(byte[] content) {
        if (closed) return false;
        data = content.clone();
        return true;
    }

    public byte[] O() throws IOException {
        if (closed) throw new IOException("Snapshot contents are closed");
        return data.clone();
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
