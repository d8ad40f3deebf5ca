/*
 * Element filter panel for single characters. It fixes the element type to CHARACTER and supplies
 * a character editor through the base panel's createEditor hook.
 */
package com.zendeno.frontend.references.filter;

import com.zendeno.frontend.views.heapwalker.objects.references.filter.editors.CharacterFilterEditor;
import com.zendeno.frontend.views.heapwalker.objects.references.filter.editors.FilterEditor;

public class CharacterFilterPanel extends ElementFilterPanel {
    public CharacterFilterPanel(FilterOwner owner) {
        super(owner, FilterElementType.CHARACTER);
    }

    @Override
    protected FilterEditor createEditor() {
        return new CharacterFilterEditor();
    }
}
