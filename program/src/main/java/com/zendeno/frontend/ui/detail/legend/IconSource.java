package com.zendeno.frontend.ui.detail.legend;

import com.zendeno.core.settings.profiling.ElementType;

import java.util.Arrays;

import javax.swing.Icon;

/**
 * A legend key for a node icon: a given icon, or the icon of a node of an element type in a state
 * (three flags of the node, as the icon factory takes them). Two sources of the same icon or of
 * the same type and flags are one key.
 */
public class IconSource {
    private final Icon icon;
    private final ElementType elementType;
    private final boolean[] flags;

    public IconSource(Icon icon) {
        this.icon = icon;
        this.elementType = null;
        // An empty flag array: this source never equals a type source, whose array has three
        // flags.
        this.flags = new boolean[0];
    }

    public IconSource(ElementType elementType, boolean flag1, boolean flag2, boolean flag3) {
        this.icon = null;
        this.elementType = elementType;
        this.flags = new boolean[] {flag1, flag2, flag3};
    }

    /** The given icon; null for a source of an element type, whose icon the view's icon factory gives. */
    public Icon getIcon() {
        return icon;
    }

    public ElementType getElementType() {
        return elementType;
    }

    /**
     * For a type source the index is 0 to 2. For an icon source any index throws
     * ArrayIndexOutOfBoundsException.
     */
    public boolean getFlag(int index) {
        return flags[index];
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IconSource)) {
            return false;
        }
        IconSource other = (IconSource) o;
        // Icons and element types are compared by identity, so two separately loaded copies of one
        // image are different keys.
        return icon == other.icon && elementType == other.elementType && Arrays.equals(flags, other.flags);
    }

    @Override
    public int hashCode() {
        // Identical icons and types give identical hashes, which keeps this consistent with
        // equals.
        return 31 * (icon == null ? 0 : icon.hashCode()) + (elementType == null ? 0 : elementType.hashCode()) + Arrays.hashCode(flags);
    }
}
