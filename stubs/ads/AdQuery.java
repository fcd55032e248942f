// Stand-in for Google Mobile Ads' AdRequest and its Builder: holds the network extras and the
// child-directed flag of one ad request.
package ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdQuery {
    private final Map<Class<?>, Bundle> networkExtras;
    private final boolean childDirected;

    private AdQuery(Builder builder) {
        this.networkExtras = new HashMap<>(builder.networkExtras);
        this.childDirected = builder.childDirected;
    }

    public Bundle getNetworkExtras(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    public boolean isChildDirected() {
        return childDirected;
    }

    public static class Builder {
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
        private boolean childDirected;

        public Builder addNetworkExtras(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public Builder setChildDirected(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public AdQuery build() {
            return new AdQuery(this);
        }
    }
}
