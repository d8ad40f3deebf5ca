/*
 * A Swing panel base that uses a card panel to switch between two views: a centered header card
 * with a title label and an optional action button, and the section's own content. The content can
 * be a main pane alone or a main pane above a detail pane in a split pane. Subclasses call
 * initWithName, which runs buildExtras, buildComponents, layoutComponents and afterLayout in that
 * order. updateHeader and onSelect use the fields these steps create, so they need initWithName to
 * have run first. updateHeader asks the provider whether this section is visible and picks the
 * card from the answer.
 */
package com.zendeno.frontend.detail;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.ButtonStyles;
import com.welneria.framework.gui.CardPanel;
import com.welneria.framework.gui.FocusDelegate;
import com.welneria.framework.gui.viewselector.ViewItem;
import com.jidesoft.swing.JideSplitPane;
import com.zendeno.frontend.base.DialogHost;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.LayoutManager;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

public abstract class FilterSectionBase<F extends DialogHost> extends
		JPanel implements FocusDelegate, ViewItem {

	/**
	 * Thin horizontal padding, applied to the main pane only when hasBorder returns true.
	 */
	public static final Border EMPTY_BORDER = BorderFactory
			.createEmptyBorder(0, 3, 0, 3);

	/**
	 * Card names. DISABLED_STATE holds the header card; the other two name the card with the main
	 * pane alone or inside the split pane.
	 */
	protected static final String DISABLED_STATE = "disabled";
	protected static final String ENABLED_STATE = "enabled";
	protected static final String SPLIT_ENABLED_STATE = "splitPaneEnabled";

	/**
	 * Client property on the split pane where setSplitVisible stores the divider position before
	 * it removes the main pane, so showing the split again can restore it.
	 */
	private static final Object DIVIDER_LOCATION_KEY = "lastDividerLocation";

	private CardPanel cards;
	private JideSplitPane splitPane;
	private JPanel detailPanel;

	private F owner;
	private DetailColumn<F> provider;
	private ContentPanel contentPane;
	private ContentPanel mainPane;
	/**
	 * Name of the card shown while the provider reports the section visible. It is set in
	 * buildComponents and changed by setSplitVisible or setCurrentState.
	 */
	private String currentState;
	private JLabel titleLabel;
	private JButton actionButton;

	public FilterSectionBase(F owner,
			DetailColumn<F> provider) {
		this.owner = owner;
		this.provider = provider;
	}

	public DetailColumn<F> getProvider() {
		return provider;
	}

	public abstract String getSectionTitle();

	protected abstract String getKeyPrefix();

	protected void setProvider(
			DetailColumn<F> provider) {
		this.provider = provider;
	}
	
	public F getOwner() {
		return owner;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}
	
	@Override
	public String getTitle() {
		return getName();
	}

	/**
	 * Each time the section is shown, the owner's status items and message are cleared before the
	 * header state is worked out again.
	 */
	@Override
	public void onShow() {
		clearOwnerSelection();

		updateHeader();
	}
	
	/**
	 * The section is icon-only exactly when the provider hides it, that is, when getHeaderInfo
	 * returns a header instead of null.
	 */
	@Override
	public boolean isIconOnly() {
		return getHeaderInfo() != null;
	}

	@Override
	public void onHide() {

	}

	/**
	 * With the main pane on screen, focus goes to the focus component, or to the next component if
	 * there is none. Otherwise the card panel focuses whichever card is visible, such as the
	 * header.
	 */
	@Override
	public void onSelect() {
		if (mainPane.isShowing()) {
			JComponent focusable = getFocusComponent();
			if (focusable != null) {
				focusable.requestFocusInWindow();
			} else {
				transferFocus();
			}
		} else {
			cards.focusVisibleCard();
		}
	}

	/**
	 * Only the header's action button can be returned here. That happens only while the header
	 * card is showing and a provider action has made the button visible; every other case gives
	 * null.
	 */
	@Override
	public JComponent getFocusComponent() {
		if (contentPane.isShowing()) {
			if (actionButton.isVisible()) {
				return actionButton;
			}
		}

		return null;
	}

	/**
	 * Hook called by updateHeader. It gets true only when a content card is shown for an enabled
	 * or split-enabled state and the panel itself is enabled, and false whenever the header card
	 * is shown.
	 */
	public void onStateChanged(boolean active) {

	}

	/**
	 * If the provider shows the section, the current content card is shown. Otherwise the header
	 * gets the provider's title. With no action, the icon sits on the label and the button is
	 * hidden. With an action, the button shows the action's small icon, falling back to the header
	 * icon, and its text and tooltip are cleared so only the icon remains. The status is cleared
	 * only when the panel is on screen.
	 */
	public void updateHeader() {
		HeaderInfo info = getHeaderInfo();
		if (info == null) {
			cards.showCard(currentState);
			onStateChanged((currentState.equals(ENABLED_STATE) || currentState
					.equals(SPLIT_ENABLED_STATE)) && isEnabled());
		} else {
			titleLabel.setText(info.getTitle());

			BaseAction action = info.getAction();
			if (action == null) {
				titleLabel.setIcon(info.getIcon());
				actionButton.setVisible(false);
			} else {
				titleLabel.setIcon(null);
				actionButton.setVisible(true);

				Icon icon = (Icon) action
						.getValue(Action.SMALL_ICON);
				actionButton.setAction(action);
				actionButton.setText(null);
				actionButton.setToolTipText(null);
				actionButton.setIcon(icon == null ? info.getIcon() : icon);
				BaseAction.configureButton(false, actionButton);
				ButtonStyles.applyStyle(actionButton, true);
			}

			cards.showCard(DISABLED_STATE);
			onStateChanged(false);

			if (isShowing()) {
				clearOwnerSelection();
			}
		}
	}

	/**
	 * Returns null when the provider reports this section visible. Otherwise it builds the header
	 * from the provider's text for this owner and key prefix, its renderer as the action, and its
	 * icon.
	 */
	protected HeaderInfo getHeaderInfo() {
		if (!provider.isVisible(this)) {
			return new HeaderInfo(provider.getText(owner,
					getKeyPrefix()), provider.getRenderer(owner), provider
					.getIcon(owner));
		} else {
			return null;
		}
	}

	/**
	 * Reworks the header so the flag passed to onStateChanged follows the new enabled state.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		updateHeader();
	}

	protected abstract String getComponentName();

	protected void clearTitle() {
		initWithName("");
	}

	/**
	 * Order matters. buildComponents must create the panels and choose the first state before
	 * layoutComponents adds them as cards, and afterLayout runs once both are done.
	 */
	protected void initWithName(String name) {
		setName(name);

		buildExtras();

		buildComponents();
		layoutComponents();

		afterLayout();
	}

	protected JPanel getListPane() {
		return mainPane;
	}

	protected JPanel getDetailPane() {
		return detailPanel;
	}

	protected JideSplitPane getSplitPane() {
		return splitPane;
	}

	protected void addCard(JComponent component, String name) {
		cards.add(component, name);
	}

	protected String getCurrentState() {
		return currentState;
	}

	/**
	 * The new state is shown at once through updateHeader, so it must name a card that has been
	 * added, for example through addCard.
	 */
	protected void setCurrentState(String state) {
		currentState = state;
		updateHeader();
	}

	protected boolean isSplittable() {
		return false;
	}

	protected void buildExtras() {
		// For sub-classes
	}

	/**
	 * Both content panels are ContentPanels, so focus queries on them are forwarded to
	 * getFocusComponent. When splittable, the main pane is the split's first pane and gets the
	 * proportion 1 - getSplitRatio; the default 0.33 leaves it 0.67 of the space.
	 */
	protected void buildComponents() {
		contentPane = new ContentPanel(new MigLayout("fill"));
		contentPane.setBackground(Color.WHITE);
		titleLabel = new JLabel(" ");
		titleLabel.setIconTextGap(8);

		actionButton = new JButton();
		actionButton.setVisible(false);

		mainPane = new ContentPanel(new BorderLayout());
		if (hasBorder()) {
			mainPane.setBorder(EMPTY_BORDER);
		}
		cards = new CardPanel();
		cards.setName(getComponentName());

		if (isSplittable()) {
			detailPanel = new JPanel(new BorderLayout());

			splitPane = new JideSplitPane(0);
			splitPane.addPane(mainPane);
			splitPane.addPane(detailPanel);

			splitPane.setProportionalLayout(true);
			splitPane.setContinuousLayout(true);
			double proportion = getSplitRatio();
			splitPane.setProportions(new double[] { 1 - proportion });

			currentState = SPLIT_ENABLED_STATE;
		} else {
			currentState = ENABLED_STATE;
		}
	}

	protected boolean hasBorder() {
		return false;
	}

	protected double getSplitRatio() {
		return 0.33;
	}

	/**
	 * The header box is centered in its MigLayout cell. The content card is registered under
	 * currentState, so its name matches the state chosen in buildComponents.
	 */
	protected void layoutComponents() {
		setLayout(new BorderLayout());
		setFocusable(false);

		Box inner = Box.createHorizontalBox();
		inner.add(actionButton);
		inner.add(Box.createHorizontalStrut(5));
		inner.add(titleLabel);
		contentPane.add(inner, "align 50% 50%");
		cards.add(contentPane, DISABLED_STATE);

		if (isSplittable()) {
			cards.add(splitPane, currentState);
		} else {
			cards.add(mainPane, currentState);
		}
		add(cards, BorderLayout.CENTER);

		setBackground(Color.WHITE);
	}

	protected void afterLayout() {
	}

	/**
	 * Clears the status items and the status message, then updates the status bar so the cleared
	 * values are displayed.
	 */
	protected void clearOwnerSelection() {
		owner.setStatusItems(null, null);

		clearOwnerFilter();
		owner.getStatusBar().update();
	}

	protected void clearOwnerFilter() {
		owner.setStatusMessage(null);
	}

	/**
	 * Showing the split pulls the main pane out of the cards, reinserts it as the split's first
	 * pane and applies the stored divider position. Hiding it saves the divider position and makes
	 * the main pane the enabled card itself. Each branch returns early if the section is already
	 * in the requested state. A section that is not splittable throws AssertionError here.
	 */
	protected void setSplitVisible(boolean visible) {
		if (isSplittable()) {
			if (visible) {
				if (currentState.equals(SPLIT_ENABLED_STATE)) {
					return;
				}

				cards.remove(mainPane);
				currentState = SPLIT_ENABLED_STATE;
				cards.add(splitPane, SPLIT_ENABLED_STATE);
				cards.showCard(SPLIT_ENABLED_STATE);

				mainPane.setVisible(true);

				splitPane.insertPane(mainPane, 0);

				Integer loc = (Integer) splitPane
						.getClientProperty(DIVIDER_LOCATION_KEY);

				splitPane.setDividerLocation(0, loc);
			} else {
				if (currentState.equals(ENABLED_STATE)) {
					return;
				}

				splitPane.putClientProperty(DIVIDER_LOCATION_KEY, splitPane
						.getDividerLocation(0));
				cards.remove(mainPane);
				splitPane.removePane(mainPane);

				currentState = ENABLED_STATE;
				cards.add(mainPane, ENABLED_STATE);
				cards.showCard(ENABLED_STATE);
			}
		} else {
			throw new AssertionError();
		}
	}

	/**
	 * Title, optional action and icon shown on the header card while the provider hides the
	 * section.
	 */
	protected static class HeaderInfo {
		private String title;
		private BaseAction action;
		private Icon icon;

		public HeaderInfo(String title, BaseAction action,
				Icon icon) {
			super();
			this.title = title;
			this.action = action;
			this.icon = icon;
		}

		public String getTitle() {
			return title;
		}

		public BaseAction getAction() {
			return action;
		}

		public Icon getIcon() {
			return icon;
		}

	}

	/**
	 * Forwards focus queries to the enclosing section, so the main and header panes report the
	 * same focus component.
	 */
	private class ContentPanel extends JPanel implements FocusDelegate {
		public ContentPanel(LayoutManager layout) {
			super(layout);
		}

		@Override
		public JComponent getFocusComponent() {
			return FilterSectionBase.this.getFocusComponent();
		}
	}
}
