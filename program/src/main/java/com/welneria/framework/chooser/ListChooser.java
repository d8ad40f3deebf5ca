package com.welneria.framework.chooser;

import java.util.List;

/**
 * Lets the user pick one of a list of saved items, or a name for a new one; the user may also
 * rename or delete items, which isModified then tells.
 */
public interface ListChooser<S> {
    ChooserResult<S> choose(ChooserMode mode, List<S> items);

    boolean isModified();
}
