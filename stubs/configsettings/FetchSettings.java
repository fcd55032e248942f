// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings and its Builder.
package configsettings;

public class FetchSettings {
    private final long minimumFetchIntervalInSeconds;

    private FetchSettings(long minimumFetchIntervalInSeconds) {
        this.minimumFetchIntervalInSeconds = minimumFetchIntervalInSeconds;
    }

    public long getMinimumFetchIntervalInSeconds() {
        return minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        private long minimumFetchIntervalInSeconds = 12 * 60 * 60;

        public Builder setMinimumFetchInterval(long seconds) {
            // Negative values are accepted here, while the real builder throws
            // IllegalArgumentException for them.
            this.minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FetchSettings build() {
            return new FetchSettings(minimumFetchIntervalInSeconds);
        }
    }
}
