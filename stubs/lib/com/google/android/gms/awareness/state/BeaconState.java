// Stand-in for Google Awareness: only the members this project calls.
package com.google.android.gms.awareness.state;

/**
 * Unlike Google Awareness, this stub has no getBeaconInfo, only TypeFilter.
 */
public interface BeaconState {

    final class TypeFilter {

        private final String namespace;
        private final String type;

        private TypeFilter(String namespace, String type) {
            this.namespace = namespace;
            this.type = type;
        }

        public static TypeFilter with(String namespace, String type) {
            return new TypeFilter(namespace, type);
        }

        @Override
        public String toString() {
            return namespace + "/" + type;
        }
    }
}
