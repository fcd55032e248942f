// Stand-in for Play Games' SnapshotMetadataChange; a_2 is its Builder, whose a() is build.
package i4;

public class g_2 {
    private final String description;

    private g_2(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Only a description can be set on this builder, while Play Games' builder also takes a cover
     * image, a played time and a progress value.
     */
    public static class a_2 {
        private String description;

        public a_2 setDescription(String description) {
            this.description = description;
            return this;
        }

        public g_2 a() {
            return new g_2(description);
        }
    }
}
