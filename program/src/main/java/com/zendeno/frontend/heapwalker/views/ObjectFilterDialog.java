package com.zendeno.frontend.heapwalker.views;

import com.welneria.framework.gui.ConfigurableDialog;
import com.welneria.framework.gui.CustomFrame;
import com.zendeno.classdesc.ClassDescription;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.script.ScriptViewer;
import com.zendeno.session.SessionConfigDelegate;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The base of the heap walker's script dialogs: the dialog's icon beside the description of what
 * the script decides, then the script under its label. The script is compiled when OK is pressed;
 * the dialog's result is what the subclass makes of it, for the snapshot set with the script.
 */
public abstract class ObjectFilterDialog extends ConfigurableDialog {
    private final CustomFrame ownerFrame;
    private final SessionConfigDelegate sessionConfig;
    private final FrontendWindow window;
    private JLabel descriptionLabel;
    private ScriptViewer scriptEditor;
    private int snapshotId;

    protected ObjectFilterDialog(CustomFrame owner, SessionConfigDelegate sessionConfig, FrontendWindow window) {
        super(owner);
        this.ownerFrame = owner;
        this.sessionConfig = sessionConfig;
        this.window = window;
        // sessionConfig and window are assigned before init(), so createComponents, which reads
        // them, finds them set if init reaches it.
        init();
    }

    /** The frame the dialog was made for; a dialog for another frame is made anew. */
    public CustomFrame getOwnerFrame() {
        return ownerFrame;
    }

    protected abstract String getScriptLabel();

    /** The name under which the dialog opens where it was last closed. */
    protected abstract String getDialogName();

    protected abstract Icon getDialogIcon();

    /** What the dialog gives when it is closed with OK. */
    public abstract Object getResult();

    /** The description as HTML (without the html tag). */
    public void setDescription(String description) {
        // The tags are added here so that the JLabel renders the text as HTML; callers pass the
        // inner markup only.
        descriptionLabel.setText("<html>" + description + "</html>");
    }

    /** The snapshot the script runs on and what the script is (its parameters and result). */
    protected void initScript(int snapshotId, ClassDescription script) {
        this.snapshotId = snapshotId;
        scriptEditor.setScript(script);
    }

    public int getSnapshotId() {
        return snapshotId;
    }

    public ScriptViewer getScriptEditor() {
        return scriptEditor;
    }

    /** Shows the dialog and waits: its result if closed with OK, null otherwise. */
    public Object showForResult() {
        setVisible(true);
        return isCanceled() ? null : getResult();
    }

    @Override
    protected String getSettingsKey() {
        // Two dialogs with the same name share the same stored settings.
        return getDialogName();
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        descriptionLabel = new JLabel();
        // descriptionLabel and scriptEditor stay null until this has run, so setDescription and
        // initScript must come after it.
        scriptEditor = new ScriptViewer(sessionConfig.getProvider(), window);
    }

    @Override
    protected JComponent createContent() {
        // Two columns: the icon and the description, then the script's label and the editor. The
        // second column grows and fills, so the editor takes the spare width, and "para" puts a
        // paragraph gap between the rows.
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap 2", "[][grow, fill]", "[]para[]"));
        panel.add(new JLabel(getDialogIcon()), "aligny top");
        // wmin 400 keeps the HTML text from being squeezed into a narrow column, where it would
        // wrap on every few words.
        panel.add(descriptionLabel, "wmin 400");
        panel.add(new JLabel(getScriptLabel()));
        panel.add(scriptEditor);
        return panel;
    }

    /** The result is made from the compiled script, so a script that does not compile keeps the dialog open. */
    @Override
    protected boolean apply() {
        return scriptEditor.refreshText();
    }
}
