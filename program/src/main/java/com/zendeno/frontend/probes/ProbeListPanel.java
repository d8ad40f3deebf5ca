package com.zendeno.frontend.probes;

import com.welneria.compiler.definitions.providers.ChoiceHolder;
import com.welneria.compiler.definitions.providers.DefinitionContext;
import com.welneria.framework.gui.items.editor.ItemEditor;
import com.welneria.framework.gui.items.editor.ItemListEditor;
import com.zendeno.frontend.config.PageBase;
import com.zendeno.session.ProbeData;
import com.zendeno.session.ProbeSettingsLookup;
import com.zendeno.common.environment.ClassTarget;
import com.zendeno.session.types.JdkChoice;
import com.zendeno.session.probe.ProbeSetting;

import javax.swing.table.TableCellRenderer;

/**
 * Lists the probes of a {@link ProbeSetPage}.
 */
public class ProbeListPanel extends ItemListEditor<ProbeSetting> {
    public ProbeListPanel(ProbeSetPage probePage) {
        super(probePage);
    }

    /**
     * Returns the table cell renderer for the probe list.
     *
     * @return the renderer.
     */
    @Override
    protected TableCellRenderer createRenderer() {
        return new ProbeTableCellRenderer();
    }

    /**
     * Returns the panel for editing one probe settings entry.
     *
     * @return the editor panel.
     */
    @Override
    protected ItemEditor<ProbeSetting> createEditor(ProbeSetting setting) {
        return ProbeEditor.create(ProbeData.forId(setting.getId()), this);
    }

    public ProbeSetPage getProbePage() {
        return (ProbeSetPage) getParentPage();
    }

    @Override
    protected boolean canAdd() {
        return false;
    }

    @Override
    protected boolean canRemove() {
        return false;
    }

    @Override
    protected boolean canCopy() {
        return false;
    }

    @Override
    protected boolean canMove() {
        return false;
    }

    @Override
    protected boolean canSort() {
        return false;
    }

    /**
     * Returns the class target definitions to be used in this panel.
     *
     * @return the probe definitions.
     */
    public DefinitionContext<ClassTarget> getProbeDefinitions() {
        return getSessionPage().getClassTargets();
    }

    /**
     * Returns the event types to be used in this panel.
     *
     * @return the event types.
     */
    public ChoiceHolder<JdkChoice> getEventTypes() {
        return getSessionPage().getJdkChoices();
    }

    /**
     * The lookup to retrieve probe settings.
     *
     * @return the probe settings lookup.
     */
    public ProbeSettingsLookup getProbeSettings() {
        // The probe page itself serves as the settings lookup.
        return getProbePage();
    }

    private PageBase getSessionPage() {
        return  getProbePage().getSession().getConfigPage();
    }
}
