/*
 * Categories used to group inspections. Each constant holds display text, which toString returns,
 * and a 16-pixel icon that is loaded once when the enum is initialized.
 */
package com.zendeno.frontend.heapwalker.inspection.model;

import com.zendeno.frontend.FrontendUi;

import javax.swing.Icon;

public enum InspectionCategory {
    DUPLICATE("Duplicate objects", "inspections_duplicate"),
    COLLECTIONS("Collections & Arrays", "inspections_collections"),
    REFERENCE("Reference & field analysis", "inspections_references"),
    WEAK_REFERENCES("Weak references", "inspections_weak"),
    STACK_REFERENCES("Stack references", "inspections_stack"),
    THREAD_LOCALS("Thread locals", "inspections_thread"),
    CLASSES("Classes & Class loaders", "inspections_classes"),
    CUSTOM("Custom inspections", "inspections_custom"),
    ;

    private String description;
    private Icon icon;

    private InspectionCategory(String description, String iconName) {
        this.description = description;
        // The file name is the given base plus "_16.png", so "inspections_weak" loads
        // "inspections_weak_16.png".
        icon = FrontendUi.loadImage(iconName + "_16.png");
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return description;
    }
}
