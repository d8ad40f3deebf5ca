package com.welneria.editor.dialog;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;

import com.jidesoft.editor.action.InputHandler;
import com.welneria.compiler.definitions.providers.ChoiceHolder;
import com.welneria.compiler.definitions.providers.DefinitionContext;
import com.welneria.compiler.scripts.CompileException;
import com.welneria.editor.code.EditorEnvironment;
import com.welneria.editor.code.EditorPane;
import com.welneria.editor.compiler.Model;
import com.welneria.editor.dialog.classpath.ClassPathEntry;
import com.welneria.editor.keymap.KeymapProvider;
import com.welneria.framework.gui.ConfigurableDialog;
import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.gui.CustomFrame;
import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.KeyUtil;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.welneria.framework.util.HtmlExport;

import net.miginfocom.swing.MigLayout;

/**
 * A dialog that edits code: labels (addLabel), a tool bar with the actions of the dialog (configure),
 * the editor that createEditor makes with its actions in a popup menu, and the description of what
 * the code can use (addCompletion), whose names Ctrl+Space offers. OK compiles the code
 * (compileScript); a compile error is shown and the dialog stays, else saveScript ends it.
 */
public abstract class EditorBase extends ConfigurableDialog implements EditorEnvironment {
    private EditorPane editor;
    private JPanel labelPanel;
    private HintLabel completionLabel;
    private List<String> completions = new ArrayList<String>();
    private Model model;
    private DefinitionContext<?> sessionSource;
    private ChoiceHolder<?> sessionProvider;
    private boolean showing;

    protected EditorBase(CustomFrame owner) {
        super(owner);
    }

    protected EditorBase(CustomDialog owner) {
        super(owner);
    }

    /** Builds the dialog, with the session source and JDK choice that the code uses unless the editor has its own. */
    public void setup(Window owner, DefinitionContext<?> sessionSource, ChoiceHolder<?> sessionProvider) {
        this.sessionSource = sessionSource;
        this.sessionProvider = sessionProvider;
        // Both are set before init, so anything init reaches can already read them.
        init();
    }

    public DefinitionContext<?> getSessionSource() {
        return sessionSource;
    }

    public ChoiceHolder<?> getSessionProvider() {
        return sessionProvider;
    }

    @Override
    protected JComponent createContentPanel() {
        // The editor comes first, because configure and the popup menu both read its actions.
        editor = createEditor();
        JTextArea textArea = editor.getTextArea();
        textArea.setRows(getRowLimit());
        MenuBuilder menu = new MenuBuilder();
        editor.getEditorActions().addMenuActions(menu);
        JPopupMenu popup = new JPopupMenu();
        menu.buildMenu(popup);
        textArea.setComponentPopupMenu(popup);
        // This goes in the text area's focused map after the editor's keymap, so it replaces any
        // keymap binding of Ctrl+Space and works only while the editor has the focus.
        textArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_DOWN_MASK), "complete");
        textArea.getActionMap().put("complete", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                showCompletions();
            }
        });
        MenuBuilder dialogConfig = new MenuBuilder();
        configure(dialogConfig);
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        dialogConfig.buildToolBar(toolBar);
        // hidemode 3 lets a hidden component take no room, so an empty description leaves no gap.
        labelPanel = new JPanel(new MigLayout("insets 0, wrap, hidemode 3", "[grow, fill]"));
        completionLabel = new HintLabel();
        completionLabel.setVisible(false);
        // The rows are the labels, the tool bar, the editor (which takes all spare height) and the
        // description.
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap, hidemode 3", "[grow, fill]", "[][][grow, fill][]"));
        panel.add(labelPanel);
        panel.add(toolBar);
        panel.add(editor);
        panel.add(completionLabel);
        // The root pane's bindings work whichever component of the dialog has the focus.
        bindShortcuts();
        return panel;
    }

    /** Binds the shortcuts of the dialog's keymap (createBuildOptions) to the named editor actions, in the whole dialog. */
    private void bindShortcuts() {
        KeymapProvider keymap = createBuildOptions();
        if (keymap == null) {
            return;
        }
        for (Map.Entry<String, KeyStroke> shortcut : keymap.createDefinition().getShortcuts().entrySet()) {
            Action action = InputHandler.getAction(shortcut.getKey());
            if (action != null) {
                // A key stroke bound both here and in the editor goes to the editor while it has
                // the focus, since the focused component's map is tried first.
                getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(shortcut.getValue(), shortcut.getKey());
                getRootPane().getActionMap().put(shortcut.getKey(), action);
            }
        }
    }

    /** The keymap whose shortcuts work anywhere in the dialog, or null. */
    protected KeymapProvider createBuildOptions() {
        return null;
    }

    /** Adds a label above the editor. */
    public void addLabel(String text) {
        // Only after the content panel is built; before that, labelPanel is null.
        labelPanel.add(new JLabel(text));
    }

    /** Adds the dialog's actions, shown in the tool bar above the editor: by default the editor's tool bar actions. */
    protected void configure(MenuBuilder dialogConfig) {
        editor.getEditorActions().addToolBarActions(dialogConfig);
    }

    protected abstract EditorPane createEditor();

    public EditorPane getSettingsPanel() {
        return editor;
    }

    public String getScript() {
        return editor.getText();
    }

    /** Sets what the code is about, the names it can use and the description of them (HTML) shown below the editor. */
    public void addCompletion(Model model, List<String> names, String description) {
        this.model = model;
        // The names are copied, so later changes to the caller's list are not offered.
        this.completions = new ArrayList<String>(names);
        // The description is inserted as HTML without escaping and must not be null.
        completionLabel.setText("<html>" + description + "</html>");
        // An empty description hides the label, and hidemode 3 frees its row.
        completionLabel.setVisible(description.length() > 0);
    }

    public Model getModel() {
        return model;
    }

    /** Offers the names of addCompletion in a list at the caret; the one chosen is inserted. */
    private void showCompletions() {
        final JTextArea textArea = editor.getTextArea();
        // With no names there is no popup, and Ctrl+Space does nothing.
        if (completions.isEmpty()) {
            return;
        }
        final JList<String> list = new JList<String>(completions.toArray(new String[0]));
        final JPopupMenu popup = new JPopupMenu();
        popup.add(new JScrollPane(list));
        // The first settled selection replaces any selected text with the name and closes the
        // list.
        list.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting() && list.getSelectedValue() != null) {
                textArea.replaceSelection(list.getSelectedValue());
                popup.setVisible(false);
            }
        });
        try {
            // The list shows just below the caret's line; if the caret offset has no view, it
            // shows at the text area's corner.
            Rectangle caret = textArea.modelToView2D(textArea.getCaretPosition()).getBounds();
            popup.show(textArea, caret.x, caret.y + caret.height);
        } catch (BadLocationException e) {
            popup.show(textArea, 0, 0);
        }
    }

    /** Appends the name of a value the code can use, with its description, and offers the name. */
    public static void appendDescription(StringBuilder sb, String description, String name, ArrayList<String> names) {
        // The name is escaped but the description is appended as HTML, so the caller escapes it.
        sb.append("<b>").append(HtmlExport.escape(name, false, false)).append("</b>");
        if (description != null && description.length() > 0) {
            sb.append(": ").append(description);
        }
        // Every described name becomes a completion, in the order appended.
        names.add(name);
    }

    public static void appendSummary(StringBuilder sb, String summary) {
        // A null or empty summary adds nothing, not even an empty paragraph.
        if (summary != null && summary.length() > 0) {
            sb.append("<p>").append(summary).append("</p>");
        }
    }

    /** OK: the code is compiled first; an error is shown and the dialog stays open. */
    @Override
    protected void saveIfValid() {
        // saveScript runs only if compiling threw neither a CompileException nor an IOException.
        try {
            compileScript(getScript());
        } catch (CompileException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), "Compilation failed", JOptionPane.ERROR_MESSAGE);
            return;
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), "Compilation failed", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // An override of saveScript must call super.saveScript, or the dialog's own save never
        // runs.
        saveScript();
    }

    /** Keeps the compiled code and closes the dialog. */
    protected void saveScript() {
        super.saveIfValid();
    }

    protected abstract void compileScript(String script) throws CompileException, IOException;

    protected List<ClassPathEntry> getClassPathEntries() throws IOException {
        return new ArrayList<ClassPathEntry>();
    }

    /** The files of the class path that the code is compiled against. */
    public List<File> getClassPaths() throws IOException {
        List<File> files = new ArrayList<File>();
        // Entries keep their order; an IOException from a subclass passes to the caller.
        for (ClassPathEntry entry : getClassPathEntries()) {
            files.add(entry.getFile());
        }
        return files;
    }

    /** Whether the code may import from the package: any but the package of the scripts themselves. */
    protected boolean isPackageAllowed(String packageName) {
        // With the default null scripts package, every package is allowed. packageName must not be
        // null.
        return !packageName.equals(getScriptsPackage());
    }

    protected String getScriptsPackage() {
        return null;
    }

    /** The name of what the code belongs to, shown as the title. */
    protected String getSourceName() {
        return null;
    }

    @Override
    protected String getViewTitle() {
        // Without a source name, the title is the fixed "Code editor".
        return getSourceName() != null ? getSourceName() : "Code editor";
    }

    /** The rows of text the editor shows at least. */
    protected int getRowLimit() {
        return 10;
    }

    /** The name the dialog's bounds are kept under. */
    protected String getDialogName() {
        return null;
    }

    @Override
    protected String getConfigKey() {
        return getDialogName();
    }

    protected Dimension getDefaultSize() {
        return new Dimension(700, 450);
    }

    @Override
    protected int getDefaultWidth() {
        return getDefaultSize().width;
    }

    @Override
    protected int getDefaultHeight() {
        return getDefaultSize().height;
    }

    /** Shows the dialog as setVisible does. */
    @Override
    @Deprecated
    public void show() {
        // AWT's setVisible(true) calls show() again; the flag sends that inner call to the
        // inherited show instead of looping.
        if (showing) {
            super.show();
            return;
        }
        showing = true;
        try {
            setVisible(true);
        } finally {
            // The flag is reset even if showing throws, so a later show takes the outer path
            // again.
            showing = false;
        }
    }

    @Override
    public void dispose() {
        // onDispose runs while the dialog's components still exist, before the window releases
        // them.
        onDispose();
        super.dispose();
    }

    public void onDispose() {
    }
}
