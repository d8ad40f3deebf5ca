package com.welneria.framework.wizard;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the {@link PhaseTree}: a phase (a step of the wizard) with its number, title and
 * description, a sub-phase of one, or a label that heads the sub-phases of a phase. A checked
 * phase is passed over when the wizard steps on or back.
 */
public class PhaseNode extends DefaultMutableTreeNode {
    private final int number;
    private final String phaseName;
    private final String title;
    private final String description;
    private final boolean label;
    /**
     * The only flag that changes after construction; the renderer draws checked phases gray.
     */
    private boolean checked;
    private String parentPhaseName;

    /** A label node: it shows the text and can't be selected. */
    public PhaseNode(String text) {
        // Labels have no phase name, so the selection model never navigates to them.
        this(-1, null, text, null, true);
    }

    /** A phase; a number of -1 shows none. */
    public PhaseNode(int number, String phaseName, String title, String description) {
        this(number, phaseName, title, description, false);
    }

    private PhaseNode(int number, String phaseName, String title, String description, boolean label) {
        this.number = number;
        this.phaseName = phaseName;
        this.title = title;
        this.description = description;
        this.label = label;
    }

    public int getNumber() {
        return number;
    }

    public String getPhaseName() {
        return phaseName;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isLabel() {
        return label;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getParentPhaseName() {
        return parentPhaseName;
    }

    public void setParentPhaseName(String parentPhaseName) {
        this.parentPhaseName = parentPhaseName;
    }

    /** The label above this phase's sub-phases; phases have none of their own, so the tree's default is used. */
    public String getSubPhaseLabel() {
        return null;
    }

    @Override
    public String toString() {
        // The base renderer starts from this text before the number is added.
        return title;
    }
}
