package app.io.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The names under which GraphML writes a node label's model type and model position (the codes,
 * as Bytes, to their names) and its auto-size policy. LabelModelCodes reads the model names back.
 */
public final class LabelCodeNames {
    public static final Map modelNames;

    public static final Map positionNames;

    private static final String[] AUTO_SIZE_POLICIES = {"content", "node_width", "node_height", "node_size"};

    static {
        Map models = new HashMap();
        String[] names = {"internal", "sides", "corners", "free", "sandwich", "eight_pos"};
        for (int i = 0; i < names.length; i++) {
            // Model codes start at 1: internal is 1 and eight_pos is 6.
            models.put(Byte.valueOf((byte) (i + 1)), names[i]);
        }
        modelNames = Collections.unmodifiableMap(models);
        Map positions = new HashMap();
        // Position code is 100 plus the index: c is 100, nw 104, anywhere 114, br 120. Empty
        // entries get no name, but they keep the later codes in place.
        String[] codes = {"c", "b", "t", "", "nw", "ne", "se", "sw", "n", "s", "e", "w", "dynamic", "", "anywhere", "l",
                "r", "tl", "tr", "bl", "br"};
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].length() > 0) {
                positions.put(Byte.valueOf((byte) (100 + i)), codes[i]);
            }
        }
        positionNames = Collections.unmodifiableMap(positions);
    }

    private LabelCodeNames() {
    }

    /** The policy of a name; 0 ("content") for an unknown one. */
    public static byte autoSizePolicyCode(String name) {
        // The index is the code: content 0, node_width 1, node_height 2, node_size 3. A null name
        // matches none and gives 0.
        for (byte i = 0; i < AUTO_SIZE_POLICIES.length; i++) {
            if (AUTO_SIZE_POLICIES[i].equals(name)) return i;
        }
        return 0;
    }

    /** The policy's name; "content" for an unknown one. */
    public static String autoSizePolicyName(byte policy) {
        // A negative or too-large code falls back to content instead of throwing.
        return policy >= 0 && policy < AUTO_SIZE_POLICIES.length ? AUTO_SIZE_POLICIES[policy] : AUTO_SIZE_POLICIES[0];
    }
}
