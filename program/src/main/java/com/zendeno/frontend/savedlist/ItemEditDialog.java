/*
 * Wizard model for editing one settings item, in either of two modes. Built from a PageBase it
 * works locally and takes class paths, data store and registry from that page. Built from a
 * FrontendWindow it is remote (isRemote) and reads everything from that window's session config.
 * Subclasses supply the title and move an item in and out through editItem and getEditedItem.
 * Callers read isCancelled and isChanged after showWizard returns. The cancelled and changed flags
 * persist across shows until a subclass or caller resets them.
 */
package com.zendeno.frontend.savedlist;

import com.welneria.compiler.definitions.providers.DefinitionContext;
import com.welneria.compiler.definitions.providers.ChoiceHolder;
import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.gui.CustomFrame;
import com.welneria.framework.wizard.WizardContext;
import com.welneria.framework.wizard.WizardDialog;
import com.welneria.framework.wizard.WizardModel;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.config.PageBase;
import com.zendeno.frontend.config.items.scriptmethods.MethodTriggerContext;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.session.ClassPathProvider;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.SessionConfigDelegate;
import com.zendeno.session.SessionConfigProvider;
import com.zendeno.session.SettingsBase;
import com.zendeno.session.types.JdkChoice;
import com.zendeno.common.environment.ClassTarget;

import java.awt.Dimension;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public abstract class ItemEditDialog<C extends SettingsBase> extends WizardModel
		implements WizardContext, ClassPathProvider, SessionConfigProvider, MethodTriggerContext, PropertyChangeListener {

	private static final int PREFERRED_WIDTH = 700;
	private static final int PREFERRED_HEIGHT = 500;

	/**
	 * Each constructor sets just one of context and source, and the methods below use source !=
	 * null to tell remote from local.
	 */
	private PageBase context;
	private FrontendWindow source;
	private CustomFrame panel;
	private boolean cancelled = false;
	private boolean changed = false;
	private DefinitionContext<ClassTarget> dataStore;
	private ChoiceHolder<JdkChoice> registry;

	protected ItemEditDialog( PageBase context ) {
		super( null, "" );
		this.context = context;
		initDataSources();
	}

	protected ItemEditDialog( FrontendWindow source ) {
		super( null, "" );
		this.source = source;
		initDataSources();
	}

	/**
	 * In remote mode, with no context, one SessionConfigDelegate built around this dialog serves
	 * as both the data store and the JDK registry.
	 */
	private void initDataSources() {
		if ( context != null ) {
			dataStore = context.getDataStore();
			registry = context.getRegistry();
		} else {
			SessionConfigDelegate delegate = new SessionConfigDelegate( this );
			dataStore = delegate;
			registry = delegate;
		}
	}

	public DefinitionContext<ClassTarget> getDataStore() {
		return dataStore;
	}

	public ChoiceHolder<JdkChoice> getRegistry() {
		return registry;
	}

	public PageBase getContext() {
		return context;
	}

	@Override
	protected boolean isStepListVisible() {
		return false;
	}

	abstract protected String getDialogTitle();

	abstract protected void editItem( C item );

	abstract protected C getEditedItem();

	@Override
	public List<String> getClassPathEntries() {
		if ( source != null ) {
			return source.getSessionConfig().getClassPaths();
		}
		return context.getClassPathEntries();
	}

	@Override
	public List<String> getClassPaths() {
		return getClassPathEntries();
	}

	/**
	 * Ignored in remote mode, because there the class path comes from the window's session config.
	 */
	@Override
	public void setClassPathEntries( List<String> newList ) {
		if ( !isRemote() ) {
			getContext().setClassPathEntries( newList );
		}
	}

	/**
	 * In local mode, the main window's dialog host is returned only if it is a FrontendWindow,
	 * otherwise null.
	 */
	@Override
	public FrontendWindow getFrontendWindow() {
		if ( source == null ) {
			DialogHost dialogHost = context.getMainWindow().getDialogHost();
			if ( dialogHost instanceof FrontendWindow ) {
				return (FrontendWindow) dialogHost;
			}
			return null;
		}
		return source;
	}

	@Override
	public CustomDialog getParentDialog() {
		return (CustomDialog) getDialogComponent();
	}

	@Override
	public String getDuplicateMethodMessage() {
		return "The selected method is already intercepted by this trigger";
	}

	@Override
	public String getHelpTitle() {
		return getDialogTitle();
	}

	@Override
	public SessionConfig getSessionConfig() {
		if ( source != null ) {
			return source.getSessionConfig();
		}
		return context.getMainWindow().getSessionConfig();
	}

	/**
	 * The frame that becomes the wizard dialog's owner each time it is shown.
	 */
	public void setPanel( CustomFrame panel ) {
		this.panel = panel;
	}

	/**
	 * The owner is set on every show and cleared in onHide, and the bounds are reset to the
	 * initial bounds each time.
	 */
	@Override
	protected void onShow() {
		super.onShow();
		WizardDialog wizard = getWizardDialog();
		wizard.setOwnerFrame( panel );
		wizard.setBounds( wizard.getInitialBounds() );
		FrontendUi.enableHelpKey( getRootPane(), getDialogTitle() );
	}

	@Override
	protected void onHide() {
		super.onHide();
		WizardDialog wizard = getWizardDialog();
		// The originating window is read before the owner is cleared and is then raised, so focus
		// returns to where the edit started.
		Window originator = wizard.getOriginatingWindow();
		wizard.setOwnerFrame( null );
		if ( originator != null ) {
			originator.toFront();
		}
	}

	public boolean isRemote() {
		return source != null;
	}

	/**
	 * Any property change from a listened-to component marks the item as modified.
	 */
	@Override
	public void propertyChange( PropertyChangeEvent evt ) {
		changed = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	protected void setCancelled( boolean cancelled ) {
		this.cancelled = cancelled;
	}

	public boolean isChanged() {
		return changed;
	}

	@Override
	public void setChanged( boolean changed ) {
		this.changed = changed;
	}

	@Override
	protected int getPreferredWidth() {
		return PREFERRED_WIDTH;
	}

	@Override
	protected int getPreferredHeight() {
		return PREFERRED_HEIGHT;
	}

	/**
	 * Preferred size is 700x500; the user cannot shrink the dialog below 600x400.
	 */
	@Override
	protected void setupDialog() {
		super.setupDialog();
		setMinimumSize( new Dimension( 600, 400 ) );
	}
}
