// Stand-in for Play Games' Snapshot: one open save slot with the version it was opened at;
// e1() is getSnapshotContents.
package i4;

import com.google.android.gms.games.snapshot.SnapshotContents;

public class a_2 {
    private final String uniqueName;
    private final long baseVersion;
    private final SnapshotContents contents;

    public a_2(String uniqueName, long baseVersion, byte[] data) {
        this.uniqueName = uniqueName;
        this.baseVersion = baseVersion;
        this.contents = new SnapshotContents(data);
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public long getBaseVersion() {
        return baseVersion;
    }

    public SnapshotContents e1() {
        return contents;
    }
}
