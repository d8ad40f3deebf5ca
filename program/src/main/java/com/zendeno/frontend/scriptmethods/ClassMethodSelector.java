/*
 * A method chooser whose entries are plain MethodSpec objects and which shows no detail editor for
 * them.
 */
package com.zendeno.frontend.scriptmethods;

import com.welneria.framework.gui.items.editor.ItemEditor;
import com.zendeno.session.method.MethodSpec;

public class ClassMethodSelector extends MethodChooser {
    public ClassMethodSelector(MethodPanelHost owner) {
        // Defaults: multiple selection on, the all-scope option off, and no reset callback.
        this(owner, true, false, null);
    }

    public ClassMethodSelector(MethodPanelHost owner, boolean multiple, boolean allowAllScope,
            ResetCallback callback) {
        super(owner, multiple, allowAllScope, callback);
    }

    /**
     * Returns null for every entry, so no detail editor is offered.
     */
    protected ItemEditor<MethodSpec> createDetailPanel(MethodSpec methodSpec) {
        return null;
    }

    @Override
    protected MethodSpec createSpec() {
        return new MethodSpec();
    }

    @Override
    protected ItemEditor getDetailPanel(Object o) {
        return createDetailPanel((MethodSpec)o);
    }
}
