/*
 * Lets the user choose with radio buttons where the target JVM runs, and shows one mode panel per
 * location in a card layout. Each AttachLocation constant builds its own mode at construction, and
 * the constant's name serves as its card id. Changing the radio choice shows the matching card,
 * marks only that mode selected while the panel is on screen, and re-activates it. Result,
 * session, readiness, openability and process queries all go to the mode of the currently selected
 * location, so their answers follow the radio choice.
 */
package com.zendeno.frontend.attach;

import com.welneria.framework.gui.RadioSelector;
import com.zendeno.attach.JvmProcess;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.startcenter.AttachType;
import com.zendeno.frontend.startcenter.SessionPanel;
import com.zendeno.frontend.config.sessionsettings.ErrorReporter;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.SessionConfigProvider;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class AttachPanel extends SessionPanel implements ErrorReporter {
    private SessionConfigProvider sessionSource;
    private boolean compact;
    private RadioSelector<AttachLocation> locationSelector;
    private JPanel cards;
    private CardLayout cardLayout;

    private EnumMap<AttachLocation, AttachModePanel> modes;

    public AttachPanel(DialogHost frontend, ActionListener listener, SessionConfigProvider source, boolean compact) {
        super(frontend, listener);
        this.sessionSource = source;
        this.compact = compact;

        // Order matters: cards are built from the modes map, and the listener is added last so
        // that building the cards does not trigger it.
        initModes();
        initCards();
        initListeners();
    }

    public SessionConfigProvider getSessionSource() {
        return sessionSource;
    }

    public void showError(String name, JComponent tab) {
        FrontendUi.showMessage(this, name, null, 2);
        // After the message, focus moves to the component that caused the error.
        tab.requestFocus();
    }

    private void initModes() {
        locationSelector = new RadioSelector<AttachLocation>(AttachLocation.values());
        // EnumMap iterates in declaration order, so the cards are added LOCAL first, then REMOTE.
        modes = new EnumMap<AttachLocation, AttachModePanel>(AttachLocation.class);

        for (AttachLocation location : AttachLocation.values())
            modes.put(location, location.createMode(this));
    }

    private void initCards() {
        cardLayout = new CardLayout();
        cards = new JPanel(cardLayout);

        for (Map.Entry<AttachLocation, AttachModePanel> v : modes.entrySet())
            cards.add(v.getValue(), v.getKey().name());

        // Non-compact panels get zero insets; compact ones keep MigLayout's defaults. The first
        // row, with no grid, holds the radio buttons, and the second, growing row holds the cards.
        setLayout(new MigLayout(compact ? "" : ", insets 0", "[grow]", "[nogrid][grow]"));

        locationSelector.addToPanel(this);
        add(cards, "newline, grow");

        // Shows the card for the selector's initial choice. While the panel is not yet showing, no
        // mode is marked selected.
        refresh();
    }

    private void refresh() {
        AttachLocation modeName = locationSelector.getSelected();
        cardLayout.show(cards, modeName.name());

        for (Map.Entry<AttachLocation, AttachModePanel> v : modes.entrySet())
            v.getValue().setSelected(isShowing() && v.getKey() == modeName);

        if (isShowing())
            setActive(true);

        // Through setBusy, this also calls refresh on the current mode.
        setBusy(false);
    }

    public void addToPanel(JPanel panel) {
        super.addToPanel(panel);

        for (AttachModePanel mode : modes.values())
            mode.addToPanel(panel);
    }

    public void setActive(boolean active) {
        super.setActive(active);

        for (Map.Entry<AttachLocation, AttachModePanel> v : modes.entrySet()) {
            // A mode is active only when this panel is active and the mode's location is the one
            // chosen in the radio selector.
            boolean mActive = active && locationSelector.isSelected(v.getKey());
            v.getValue().setActive(mActive);
        }
    }

    public SessionConfig getSelectedSession() {
        return currentMode().getSession();
    }

    private void initListeners() {
        locationSelector.addChangeListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                refresh();
            }
        });
    }

    public AttachType getResult() {
        return currentMode().getResult();
    }

    @Override
    public AttachType getPanelType() {
        return AttachType.TYPE_ATTACH;
    }

    public void setBusy(boolean busy) {
        // The current mode refreshes before the superclass handles the busy flag.
        currentMode().refresh();
        super.setBusy(busy);
    }

    protected boolean isOpenEnabled() {
        return currentMode().isOpenable();
    }

    public void setCurrentActive(boolean active) {
        currentMode().setSelected(active);
    }

    public boolean isCurrentValid() {
        return currentMode().isReady();
    }

    public JvmProcess getAttachSession() {
        return currentMode().getAttachSession();
    }

    private AttachModePanel currentMode() {
        // initModes puts a mode in the map for every constant, so any location the selector
        // returns has a panel.
        return modes.get(locationSelector.getSelected());
    }

    /**
     * Each constant builds its own mode panel. toString gives the label text instead of the
     * constant name.
     */
    public static enum AttachLocation {
        LOCAL("On this computer") {
            public AttachModePanel createMode(AttachPanel owner) {
                return new LocalAttachPanel(owner);
            }
        },

        REMOTE("On another computer") {
            public AttachModePanel createMode(AttachPanel owner) {
                return new RemoteAttachPanel(owner);
            }
        };

        private String label;

        AttachLocation(String name) {
            this.label = name;
        }

        public abstract AttachModePanel createMode(AttachPanel owner);

        public String toString() {
            return label;
        }
    }
}
