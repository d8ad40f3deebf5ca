/*
 * Builds a dialog of options for a path-to-GC-root search by overriding hooks of
 * InvocationDialogBase. createComponents builds the widgets that createContent lays out and
 * addListeners wires, so those fields must exist before the other two hooks run. After the dialog
 * closes, callers read the root limit from the three radio buttons, the class-root and
 * extra-reference choices from an embedded FollowOptionsPanel, and cancellation from isFinished.
 * setActive refreshes that panel before each showing.
 */
package com.zendeno.frontend.references;

import com.welneria.framework.gui.text.TextInputField;
import com.welneria.framework.gui.HintLabel;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.views.cpu.dialogs.InvocationDialogBase;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.views.heapwalker.retention.RetentionView;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

public class PathToRootOptionsPanel extends InvocationDialogBase {

    private final static String OPTIONS_KEY = "zendeno.views.heapwalker.references.pathToRootOptions";
    private final static String DESCRIPTION = "Calculating a single path to a garbage collector root is faster and often sufficient for memory leak detection. ";

    private final static int UNLIMITED_ROOTS = -1;
    private final static int UNLIMITED_DEPTH = -1;

    private HeapWalkerView heapWalker;

    private JRadioButton singleRootButton;
    private JRadioButton upToButton;
    private JRadioButton allRootsButton;
    private ButtonGroup rootButtonGroup;
    private HintLabel descriptionLabel;
    private TextInputField maxRootsField;
    private FollowOptionsPanel followOptionsPanel;

    public PathToRootOptionsPanel(HeapWalkerView heapWalker) {
        super(heapWalker.getFrontend(), "Path To GC Root Options");
        this.heapWalker = heapWalker;
        initDialog();
    }

    /**
     * Maps the radio choice to a number: Single root gives 1, Up to with text "5" gives 5, All
     * roots gives 0, and Up to with text that does not parse also gives 0.
     */
    public int getLimit() {
        if (singleRootButton.isSelected()) {
            return 1;
        } else {
            if (upToButton.isSelected()) {
                try {
                    // Text such as " 5" with a space does not parse and falls through to 0.
                    return Integer.parseInt(maxRootsField.getText());
                } catch (NumberFormatException e) {
                    return 0;
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * Whether the dialog was closed without OK, so no search runs.
     */
    public boolean isFinished() {
        return isCanceled();
    }

    /**
     * The references the search follows besides those of the heap dump's retention setting: the
     * additional ones when "Also follow" is checked, else none.
     */
    public List<?> getTargetIds() {
        if (!isFollowAdditionalClasses()) {
            return Collections.emptyList();
        }
        // Read from the retention view at call time, not stored when the box was checked.
        return ((RetentionView)heapWalker.getViewFor(heapWalker.getBaseSet()).getView()).getAdditionalReferences();
    }

    /** Whether classes count as roots of the path (isUseClassRoots). */
    public boolean isIncludeKeys() {
        return isUseClassRoots();
    }

    public boolean isUseClassRoots() {
        return followOptionsPanel.isUseClassesAsRoots();
    }

    public boolean isFollowAdditionalClasses() {
        return followOptionsPanel.isFollowAlso();
    }

    @Override
    protected int getDefaultWidth() {
        return UNLIMITED_ROOTS;
    }

    @Override
    protected int getDefaultHeight() {
        return UNLIMITED_DEPTH;
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        descriptionLabel = new HintLabel();
        descriptionLabel.setText(DESCRIPTION);
        maxRootsField = new TextInputField(2);
        // Single root starts selected, matching the faster choice described in DESCRIPTION.
        singleRootButton = new JRadioButton("Single root", true);
        singleRootButton.setName("single");
        upToButton = new JRadioButton("Up to", false);
        upToButton.setName("upTo");
        allRootsButton = new JRadioButton("All roots", false);
        allRootsButton.setName("all");
        // The group keeps the three choices mutually exclusive, so getLimit sees exactly one
        // selected.
        rootButtonGroup = new ButtonGroup();
        rootButtonGroup.add(singleRootButton);
        rootButtonGroup.add(upToButton);
        rootButtonGroup.add(allRootsButton);
        // Its constructor reads the retention view right away, so heapWalker must already be set
        // when this runs.
        followOptionsPanel = new FollowOptionsPanel(heapWalker);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // On resize the wrapping description label is invalidated and the window repacked, so the
        // window takes the size the re-laid-out label prefers.
        getDialogWindow().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent event) {
                descriptionLabel.invalidate();
                getDialogWindow().pack();
            }
        });

        // typing a limit selects the "Up to" option
        maxRootsField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent event) {
                upToButton.setSelected(true);
            }

            @Override
            public void insertUpdate(DocumentEvent event) {
                upToButton.setSelected(true);
            }

            @Override
            public void removeUpdate(DocumentEvent event) {
                // Deleting text also selects Up to, so clearing the field leaves that option
                // chosen with empty text, which validateInput then rejects.
                upToButton.setSelected(true);
            }
        });
    }

    @Override
    protected JComponent createContent() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[]0"));
        panel.add(descriptionLabel, "growx, wmin 350, wrap para");
        panel.add(singleRootButton);
        // split puts the button, the count field and the "roots" label on one row; the wrap after
        // "roots" ends it.
        panel.add(upToButton, "split");
        panel.add(maxRootsField);
        panel.add(new JLabel("roots"), "wrap");
        panel.add(allRootsButton, "wrap para");
        panel.add(followOptionsPanel, "growx");

        return panel;
    }

    @Override
    protected String getHeaderText() {
        return "Select options for the path to root analysis:";
    }

    @Override
    protected String getOptionsKey() {
        return OPTIONS_KEY;
    }

    @Override
    protected boolean validateInput() {
        // Only checked for Up to; the other choices ignore the field's text.
        if (upToButton.isSelected()) {
            try {
                // Only parseability is checked, so any int, including zero or a negative value,
                // reaches getLimit.
                Integer.parseInt(maxRootsField.getText());
            } catch (NumberFormatException e) {
                // Returning false keeps the dialog open with focus in the field, and the base
                // class check is not reached.
                FrontendUi.showMessage(getDialogWindow(), "Please enter the maximum number of GC roots", null, 2);
                maxRootsField.requestFocus();
                return false;
            }
        }
        return super.validateInput();
    }

    public void setActive(boolean active) {
        // Before each showing, the follow panel re-reads the retention view, so its text and the
        // Also follow box match the current settings.
        if (active) {
            followOptionsPanel.updateDescription();
            resetBounds();
        }
        if (active) showDialog(true); else getDialogWindow().setVisible(false);
    }
}
