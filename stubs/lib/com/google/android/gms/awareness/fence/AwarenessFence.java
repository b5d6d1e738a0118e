// Stand-in for Google Awareness: only the members this project calls.
package com.google.android.gms.awareness.fence;

import java.util.ArrayList;
import java.util.List;

/**
 * A fence is only its description here, e.g. "and(location.in(...), time.inInterval(...))".
 */
public class AwarenessFence {

    private final String description;

    AwarenessFence(String description) {
        this.description = description;
    }

    public static AwarenessFence and(AwarenessFence... fences) {
        List<String> parts = new ArrayList<>();
        for (AwarenessFence fence : fences) {
            parts.add(fence.description);
        }
        return new AwarenessFence("and(" + String.join(", ", parts) + ")");
    }

    @Override
    public String toString() {
        return description;
    }
}
