package com.zendeno.frontend.components.probe.hooks.selection;

import com.zendeno.core.model.ReferenceKind;

import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The reference type boxes: all four strengths are chosen at the start, unchecking one leaves it
 * out and tells the selector, and a selector that allows no empty choice keeps the last box checked
 * without a change.
 */
class HookTypeSelectorTest {

    @Test
    void choiceFollowsBoxesAndLastStaysWhenEmptyNotAllowed() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            AtomicInteger changes = new AtomicInteger();
            // Empty is not allowed here, to check the rule that keeps the last box; onChanged
            // counts each notification.
            HookTypeSelector selector = new HookTypeSelector() {
                @Override
                protected boolean allowsEmpty() {
                    return false;
                }

                @Override
                protected String getTitle() {
                    return "Weak reference type:";
                }

                @Override
                protected void onChanged() {
                    changes.incrementAndGet();
                }
            };
            // At the start all four kinds are chosen, in this order.
            assertEquals(List.of(ReferenceKind.SOFT, ReferenceKind.WEAK, ReferenceKind.PHANTOM, ReferenceKind.FINALIZER), types(selector));

            List<JCheckBox> boxes = new ArrayList<>();
            // The boxes are taken in component order, which matches the entry order: box 1 is
            // WEAK.
            for (Component c : selector.getComponents())
                if (c instanceof JCheckBox)
                    boxes.add((JCheckBox) c);
            // Unchecking SOFT, PHANTOM and FINALIZER leaves WEAK and notifies once per click.
            boxes.get(0).doClick();
            boxes.get(2).doClick();
            boxes.get(3).doClick();
            assertEquals(List.of(ReferenceKind.WEAK), types(selector));
            assertEquals(3, changes.get());

            // Unchecking the last checked box is refused: WEAK stays chosen and no change is told,
            // so the count stays 3.
            boxes.get(1).doClick();
            assertEquals(List.of(ReferenceKind.WEAK), types(selector));
            assertEquals(3, changes.get());
        });
    }

    private static List<ReferenceKind> types(HookTypeSelector selector) {
        List<ReferenceKind> types = new ArrayList<>();
        for (HookEntry entry : selector.getEntries())
            types.add(entry.getReferenceType());
        return types;
    }
}
