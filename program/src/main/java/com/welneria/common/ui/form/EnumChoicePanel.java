package com.welneria.common.ui.form;

import com.welneria.compiler.definitions.providers.ChoiceHolder;
import com.welneria.compiler.definitions.providers.DefinitionContext;
import com.welneria.editor.code.settings.EditorSettingsPanel;
import com.welneria.framework.gui.RadioSelector;
import com.welneria.framework.help.HelpContext;

import java.awt.Window;

import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

/**
 * A form panel that chooses one constant of an enum (getEntityClass) with radio buttons. The
 * subclass lays out its content in createContent (rows as getLayoutConstraints gives them), placing
 * the option buttons it wants where it wants; the buttons it did not place follow, one a row. The
 * choice is read from the choice holder (getDefaultOption when it holds none) and written back by
 * apply, or at once on each click when the panel applies immediately. The value source is where
 * the definitions the choice is about come from, for the subclass's content.
 */
public abstract class EnumChoicePanel extends EditorSettingsPanel {
    private final Window owner;
    private final DefinitionContext<?> valueSource;
    private final ChoiceHolder<?> choiceHolder;
    private final boolean applyImmediately;
    private final RadioSelector<Enum> optionButtons;

    protected EnumChoicePanel(Window owner, DefinitionContext<?> valueSource, ChoiceHolder<?> choiceHolder, HelpContext help,
            String helpId, boolean applyImmediately) {
        this.owner = owner;
        this.valueSource = valueSource;
        this.choiceHolder = choiceHolder;
        this.applyImmediately = applyImmediately;
        // Called from the constructor, before subclass fields are set, as are
        // getLayoutConstraints, createContent and getDefaultOption; they must not rely on those
        // fields.
        optionButtons = new RadioSelector<Enum>(getEntityClass().getEnumConstants());
        setLayout(new MigLayout("insets 0, wrap", "[grow]", getLayoutConstraints()));
        createContent();
        for (JRadioButton button : optionButtons.getButtons()) {
            // A button without a parent was not placed by createContent; it gets a row of its own
            // across all columns.
            if (button.getParent() == null) {
                add(button, "newline, spanx");
            }
        }
        // Clicking only applies when the panel applies immediately; otherwise apply waits for the
        // caller.
        optionButtons.addActionListener(e -> {
            if (this.applyImmediately) {
                apply();
            }
        });
        if (help != null && helpId != null) {
            help.enableHelp(this, helpId);
        }
        // Runs last, once every button is in place, so the held choice is shown selected.
        reset();
    }

    /** The enum whose constants are offered. */
    protected abstract Class<? extends Enum> getEntityClass();

    /** The row constraints of the panel's layout. */
    protected abstract String getLayoutConstraints();

    /** Adds the panel's content. */
    protected abstract void createContent();

    /** The option chosen when the choice holder holds none. */
    protected abstract Enum getDefaultOption();

    protected RadioSelector<Enum> getOptionButtons() {
        return optionButtons;
    }

    protected DefinitionContext<?> getValueSource() {
        return valueSource;
    }

    protected Window getOwnerWindow() {
        return owner;
    }

    /** Selects the option the choice holder holds. */
    public void reset() {
        Enum choice = choiceHolder.getSessionKindEnum();
        // A held constant of another enum counts as none, and the default option is selected.
        optionButtons.setSelected(choice != null && getEntityClass().isInstance(choice) ? choice : getDefaultOption());
    }

    /** Writes the selected option to the choice holder. */
    public void apply() {
        choiceHolder.setSessionKindEnum(optionButtons.getSelected());
    }
}
