package com.zendeno.frontend.views.heapwalker.pages;

import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.references.ReferenceRow;
import com.zendeno.frontend.heapwalker.references.ReferenceTableModel;

import java.util.List;

import org.jdom2.Element;

/**
 * The step of a selection of the members of the chosen collection, with the reference the
 * collection was chosen by; for a map, the keys are members too when the user included them.
 */
public class CollectionMembersPage extends SelectionPage {

    /**
     * False until set, so a page made without setIncludeKeys counts members only; set it before
     * the label or element is written.
     */
    private boolean includeKeys;

    public CollectionMembersPage(List<ReferenceRow> references, HeapWalkerView session, ReferenceTableModel tableModel) {
        super(references, session, tableModel);
    }

    public void setIncludeKeys(boolean includeKeys) {
        this.includeKeys = includeKeys;
    }

    @Override
    protected String getLabelText() {
        return includeKeys ? "Members of the selected collection, keys included" : "Members of the selected collection";
    }

    @Override
    protected String getElementName() {
        return "collectionMembers";
    }

    @Override
    protected void addExtraAttributes(Element element) {
        // Always written, true or false, unlike the class id mode attribute of ObjectGroupCommand.
        element.setAttribute("includeKeys", String.valueOf(includeKeys));
    }
}
