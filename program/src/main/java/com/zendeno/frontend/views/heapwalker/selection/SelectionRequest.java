package com.zendeno.frontend.views.heapwalker.selection;

import com.welneria.framework.util.HtmlExport;
import com.zendeno.core.api.query.spec.SelectionMode;
import com.zendeno.core.model.HeapObject;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.SelectionStep;
import com.zendeno.frontend.references.ReferenceDirection;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;

import org.jdom2.Element;

/**
 * The selection step that a query of a references view adds: the objects selected by following the
 * references of the chosen rows in one direction (the objects holding the references, the
 * referenced or the unreferenced ones). Each chosen object is shown with the chain of rows above it
 * in the view (nearest first), by which it was reached.
 */
public class SelectionRequest extends SelectionStep {

    private final ReferenceDirection direction;
    private final HeapObject[] path;
    private final HeapObject[] roots;
    private final SelectionMode mode;

    /**
     * @param path the objects of the rows above the chosen rows, nearest first; null for top level rows
     */
    public SelectionRequest(ReferenceDirection direction, HeapObject[] path, HeapObject[] roots, SelectionMode mode,
                            HeapWalkerView session) {
        super(session);
        this.direction = direction;
        // A null path becomes empty so getChain can always iterate it. Both arrays are cloned, so
        // later changes to the caller's arrays leave this step as it was.
        this.path = path == null ? new HeapObject[0] : path.clone();
        // roots must not be null. An empty array gives a step with no objects to list or write.
        this.roots = roots.clone();
        this.mode = mode;
    }

    public ReferenceDirection getDirection() {
        return direction;
    }

    public SelectionMode getMode() {
        return mode;
    }

    @Override
    protected String getLabelText() {
        return mode.getDisplayName() + " (" + direction + ")";
    }

    @Override
    protected String getElementName() {
        return "referenceSelection";
    }

    @Override
    protected void addExtraAttributes(Element element) {
        element.setAttribute("direction", direction.getElementName());
        // Both are stored by name, the mode as its enum constant name in lower case.
        element.setAttribute("mode", mode.name().toLowerCase());
    }

    @Override
    protected void populatePanel(JPanel panel) {
        new ItemSelector(panel, "Object", Arrays.asList(roots), "Object:") {
            @Override
            protected Object[] expandItem(Object selectedItem) {
                // Shows the chosen object followed by the rows above it. For example, object A
                // under row B, which is under row C, gives A, B, C.
                return getChain((HeapObject)selectedItem).toArray();
            }

            @Override
            protected void writeItem(Object item, PrintWriter out, File baseDir) {
                writeChain((HeapObject)item, out);
            }
        };
    }

    @Override
    protected void writeDetails(PrintWriter out, File baseDir) {
        // The chains of all roots follow one another with no separator beyond each name's line
        // break.
        for (HeapObject root : roots) {
            writeChain(root, out);
        }
    }

    /** The names of the object and of the objects of the rows above it, the object first. */
    private List<String> getChain(HeapObject object) {
        List<String> chain = new ArrayList<>();
        chain.add(getSession().getObjectName(object));
        // path is nearest first, so the chain climbs from the object's parent row up to the top
        // level row.
        for (HeapObject parent : path) {
            chain.add(getSession().getObjectName(parent));
        }
        return chain;
    }

    private void writeChain(HeapObject object, PrintWriter out) {
        for (String text : getChain(object)) {
            // Every name, the object's and each parent's, goes through HtmlExport.escape and ends
            // in its own line break.
            out.print(HtmlExport.escape(text, false, false));
            out.print("<br />");
        }
    }
}
