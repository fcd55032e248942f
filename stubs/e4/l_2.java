// Stand-in for Play Games' SnapshotsClient, keeping each player's snapshots as files under the
// app's files dir. e(name, create, policy) is open and a(snapshot, change) commitAndClose. A
// commit made from a snapshot opened before the last commit is a conflict: the next open resolves
// it by the policy (2 keeps the stored data, 3 and the others the newest commit) or, with the
// manual policy (-1), returns it as a conflict. a_2 is DataOrConflict (b() isConflict, a() getData).
package e4;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import v4.i_2;

public class l_2 {
    public static final int RESOLUTION_POLICY_MANUAL = -1;
    public static final int RESOLUTION_POLICY_LAST_KNOWN_GOOD = 2;

    private final File dir;
    private final SharedPreferences versions;
    private final String accountId;

    public l_2(Context context, String accountId) {
        this.dir = new File(context.getFilesDir(), "play_games_stand_in/" + accountId);
        this.versions = context.getSharedPreferences("play_games_stand_in", Context.MODE_PRIVATE);
        this.accountId = accountId;
    }

    public synchronized i_2<a_2<i4.a_2>> e(String name, boolean createIfNotFound, int conflictPolicy) {
        try {
            File data = new File(dir, name);
            File conflict = new File(dir, name + ".conflict");
            if (!data.exists() && !conflict.exists()) {
                if (!createIfNotFound) {
                    return i_2.forException(new IOException("Snapshot not found: " + name));
                }
                write(data, new byte[0]);
            }
            if (conflict.exists()) {
                if (conflictPolicy == RESOLUTION_POLICY_MANUAL) {
                    // A manual conflict comes back here with no snapshots at all. Play Games would
                    // hand over the conflict's id and both snapshots to resolve it with. The
                    // conflict file is also kept, so every later manual open reports the same
                    // conflict again.
                    return i_2.forResult(new a_2<i4.a_2>(null, true));
                }
                if (conflictPolicy != RESOLUTION_POLICY_LAST_KNOWN_GOOD) {
                    write(data, read(conflict));
                    versions.edit().putLong(versionKey(name), version(name) + 1).apply();
                }
                conflict.delete();
            }
            return i_2.forResult(new a_2<>(new i4.a_2(name, version(name), read(data)), false));
        } catch (IOException e) {
            return i_2.forException(e);
        }
    }

    /**
     * The change is never read in this stub, so a description set on it is lost, whereas Play
     * Games saves it with the snapshot's metadata. The result is the name, not the committed
     * snapshot's metadata.
     */
    public synchronized i_2<String> a(i4.a_2 snapshot, i4.g_2 change) {
        try {
            byte[] bytes = snapshot.e1().O();
            snapshot.e1().close();
            String name = snapshot.getUniqueName();
            if (snapshot.getBaseVersion() == version(name)) {
                write(new File(dir, name), bytes);
                versions.edit().putLong(versionKey(name), version(name) + 1).apply();
            } else {
                write(new File(dir, name + ".conflict"), bytes);
            }
            return i_2.forResult(name);
        } catch (IOException e) {
            return i_2.forException(e);
        }
    }

    private String versionKey(String name) {
        return accountId + "/" + name + "/version";
    }

    private long version(String name) {
        return versions.getLong(versionKey(name), 0);
    }

    private static byte[] read(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int off = 0;
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0) break;
                off += n;
            }
        } finally {
            in.close();
        }
        return bytes;
    }

    private void write(File file, byte[] bytes) throws IOException {
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    public static class a_2<T> {
        private final T data;
        private final boolean conflict;

        public a_2(T data, boolean conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean b() {
            return conflict;
        }

        public T a() {
            return data;
        }
    }
}
