package com.welneria.framework.gui;

import static com.welneria.framework.gui.GuiTestSupport.onEdt;
import static com.welneria.framework.gui.GuiTestSupport.waitFor;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class CardFocusTest {
    /** A card that delegates its focus (a view section's content) gets it focused when the card panel shows it. */
    @Test
    void showingADelegatingCardFocusesItsComponent() throws Exception {
        // Without a display the test is skipped, because focus needs a real window.
        GuiTestSupport.assumeDisplay();
        JTextField first = new JTextField(10);
        JTextField delegated = new JTextField(10);
        // Content's first field is not its delegate, so focus reaching delegated shows that the
        // delegate was used.
        class Content extends JPanel implements FocusDelegate {
            public JComponent getFocusComponent() {
                return delegated;
            }
        }
        CardPanel cards = onEdt(CardPanel::new);
        CustomFrame frame = onEdt(() -> {
            JPanel plain = new JPanel();
            plain.add(first);
            Content content = new Content();
            content.add(new JTextField(10));
            content.add(delegated);
            cards.add(plain, "plain");
            cards.add(content, "content");
            CustomFrame f = new CustomFrame.Simple();
            f.add(cards);
            f.setBounds(50, 50, 400, 200);
            f.setVisible(true);
            return f;
        });
        try {
            waitFor("the first field", first::isShowing);
            onEdt(first::requestFocusInWindow);
            // Focus starts on the other card, so the later wait proves that showCard moved it.
            waitFor("the focus in the first field", first::isFocusOwner);
            onEdt(() -> {
                cards.showCard("content");
                return null;
            });
            waitFor("the focus in the delegated field", delegated::isFocusOwner);
        } finally {
            onEdt(() -> {
                frame.dispose();
                return null;
            });
        }
    }
}
