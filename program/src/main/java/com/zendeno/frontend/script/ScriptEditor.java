/*
 * Provides a dialog for editing a script's code on top of EditorBase. setSelection fills the
 * completion text from a ClassDescription's methods and summary. getClassPathEntries builds the
 * class path from the bundled API jar plus the script's own class path, and compileScript compiles
 * the text through a ClassPathCollector. On save, saveScript can refuse empty text and can record
 * the text with an UpdateScriptAction before the base save runs. setSelection must run before
 * anything reads this.script, such as getClassPathEntries or saveScript. By default the dialog is
 * shown during construction.
 */
package com.zendeno.frontend.script;

import com.welneria.editor.keymap.KeymapProvider;
import com.welneria.editor.dialog.EditorBase;
import com.welneria.editor.dialog.classpath.ClassPathEntry;
import com.welneria.compiler.definitions.providers.ChoiceHolder;
import com.welneria.compiler.definitions.providers.DefinitionContext;
import com.welneria.compiler.scripts.CompileException;
import com.welneria.editor.compiler.Model;
import com.welneria.editor.code.EditorPane;
import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.gui.CustomFrame;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.install.AppPaths;
import com.zendeno.classdesc.ClassDescription;
import com.zendeno.classdesc.ClassPathCollector;
import com.zendeno.classdesc.MethodDescription;
import com.zendeno.session.classdesc.ScriptDescription;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.config.editor.script.action.ScriptActions;
import com.zendeno.frontend.config.editor.script.action.UpdateScriptAction;
import com.zendeno.session.AppContext;
import com.zendeno.session.ProjectSettings;
import com.zendeno.session.types.JdkChoice;
import com.zendeno.common.environment.ClassTarget;

import java.awt.Dimension;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ScriptEditor
extends EditorBase {
    /**
     * Sources jar paired with api.jar in the first class path entry; both are looked up in the
     * application's lib directory.
     */
    private static final String apiSourcesJar = "api-sources.jar";
    private static final String apiJar = "api.jar";
    public static final String scriptsPackage = "zendeno.scripts";
    private DefinitionContext<ClassTarget> sessionSource;
    private ChoiceHolder<JdkChoice> sessionProvider;
    private ProjectSettings settings;
    private ClassDescription script;
    /**
     * When false, saveScript refuses to save blank text; it defaults to allowing empty scripts.
     */
    private boolean allowEmpty = true;
    /**
     * Subject of the empty-script message; null gives the generic wording "The script".
     */
    private String scriptName = null;
    private boolean storageEnabled = true;

    /**
     * The parent must be a CustomFrame or a CustomDialog; any other Window fails the cast to
     * CustomDialog.
     */
    public static ScriptEditor create(Window parent, DefinitionContext<ClassTarget> sessionSource, ChoiceHolder<JdkChoice> sessionProvider, ProjectSettings settings) {
        if (parent instanceof CustomFrame) {
            return new ScriptEditor((CustomFrame)parent, sessionSource, sessionProvider, settings);
        }
        return new ScriptEditor((CustomDialog)parent, sessionSource, sessionProvider, settings);
    }

    protected ScriptEditor(CustomFrame owner, DefinitionContext<ClassTarget> sessionSource, ChoiceHolder<JdkChoice> sessionProvider, ProjectSettings settings) {
        super(owner);
        this.initialize(owner, sessionSource, sessionProvider, settings);
    }

    protected ScriptEditor(CustomDialog owner, DefinitionContext<ClassTarget> sessionSource, ChoiceHolder<JdkChoice> sessionProvider, ProjectSettings settings) {
        super(owner);
        this.initialize(owner, sessionSource, sessionProvider, settings);
    }

    public void setAllowEmpty(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }

    public void setScriptName(String scriptName) {
        this.scriptName = scriptName;
    }

    /** Whether OK keeps the script in the script history. */
    public void setStorageEnabled(boolean storageEnabled) {
        this.storageEnabled = storageEnabled;
    }

    /** The dialog's title; null for the default, the name of the script's source. */
    public void setCustomTitle(String title) {
        // Passing null restores the title from getViewTitle.
        setTitle(title != null ? title : getViewTitle());
    }

    /** Readies the reused dialog for the next editing: the edits made before can no longer be undone. */
    public void prepare() {
        getSettingsPanel().getUndoManager().discardAllEdits();
    }

    public void setScript(String script) {
        // The caret is moved to the start so a long script opens at its first line rather than its
        // end.
        getSettingsPanel().setText(script);
        getSettingsPanel().setCaretPosition(0);
    }

    /**
     * For each method, its description and name go into an HTML text, with a "<br>" after methods
     * that report a line break, followed by the summary. The result is registered as a completion
     * under "code.Completion". The script is also stored for class path and save use and forwarded
     * to the settings panel.
     */
    public void setSelection(ClassDescription script) {
        this.script = script;
        ArrayList<String> lines = new ArrayList<String>();
        StringBuilder templateVars = new StringBuilder();
        List<MethodDescription> methods = script.getMethodDescriptions();
        if (methods.size() > 0) {
            for (MethodDescription method : methods) {
                ScriptEditor.appendDescription(templateVars, method.getDescription(), method.getName(), lines);
                if (!method.hasLineBreak()) continue;
                templateVars.append("<br>");
            }
        }
        ScriptEditor.appendSummary(templateVars, script.getSummary().getDescription());
        this.addCompletion(new ScriptDescription("code.Completion", script, false), lines, templateVars.toString());
        ((ScriptEditorSettings)this.getSettingsPanel()).setSelection(script);
    }

    /**
     * setup receives the application-wide session source and provider from AppContext. The
     * constructor arguments are kept for createEditor, compileScript and getSourceName.
     */
    private void initialize(Window owner, DefinitionContext<ClassTarget> sessionSource, ChoiceHolder<JdkChoice> sessionProvider, ProjectSettings settings) {
        this.sessionSource = sessionSource;
        this.sessionProvider = sessionProvider;
        this.settings = settings;
        this.setup(owner, AppContext.getInstance().getSessionSource(), AppContext.getInstance().getSessionProvider());
        // Subclasses can return false from shouldAutoStart to configure the dialog before showing
        // it themselves.
        if (this.shouldAutoStart()) {
            this.show();
        }
    }

    protected boolean shouldAutoStart() {
        return true;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        this.addLabel(this.getLabelText());
    }

    protected String getLabelText() {
        return "Script:";
    }

    @Override
    protected List<ClassPathEntry> getClassPathEntries() throws IOException {
        // The bundled API jar with its sources always comes first, so scripts can compile against
        // the API and browse its source.
        ArrayList<ClassPathEntry> classPaths = new ArrayList<ClassPathEntry>();
        File libDir = AppPaths.getLibDir();
        classPaths.add(new ClassPathEntry(new File(libDir, apiJar), new File(libDir, apiSourcesJar)));
        // Each existing class path file of the script is added only once
        HashSet<File> files = new HashSet<File>();
        for (String classPath : this.script.getClassPath()) {
            // Entries that resolve to missing files are skipped silently instead of failing the
            // compile.
            File file = FrontendApplication.resolvePath(classPath);
            if (!file.exists() || !files.add(file)) continue;
            ClassPathEntry entry = new ClassPathEntry(file, null);
            // A second guard against entries that ClassPathEntry itself considers equal to one
            // already listed, since the set only removes repeated File values.
            if (classPaths.contains(entry)) continue;
            classPaths.add(entry);
        }
        return classPaths;
    }

    @Override
    protected boolean isPackageAllowed(String packageName) {
        // Both the base rule and this prefix list must pass, so packages outside java., javax. and
        // com.zendeno.api.agent are rejected even when the base class allows them.
        return super.isPackageAllowed(packageName) && (packageName.startsWith("java.") || packageName.startsWith("javax.") || packageName.startsWith("com.zendeno.api.agent"));
    }

    public ScriptDescription getScriptModel() {
        // The base model is cast to ScriptDescription; getModel below returns the same object, so
        // both views agree.
        return (ScriptDescription)super.getModel();
    }

    @Override
    protected void compileScript(String script) throws CompileException, IOException {
        ScriptDescription model = this.getScriptModel();
        // No output directory is passed, unlike the view compiler, so this compile is only checked
        // and not written to a class folder.
        ClassPathCollector collector = new ClassPathCollector(this.settings, null);
        collector.setClassPaths(this.getClassPaths());
        // The compile is attributed to the session source's name, which getSourceName also
        // returns.
        collector.collect(script, model, this.sessionSource.asProvider().getName());
    }

    @Override
    protected String getSourceName() {
        return this.sessionSource.asProvider().getName();
    }

    @Override
    protected int getRowLimit() {
        // Fixed at five rows for the script area.
        return 5;
    }

    @Override
    public void onDispose() {
    }

    @Override
    protected EditorPane createEditor() {
        // The settings panel is always a ScriptEditorSettings, which setSelection and configure
        // rely on when they cast getSettingsPanel.
        return new ScriptEditorSettings(this, this.sessionSource, this.sessionProvider, this, scriptsPackage);
    }

    @Override
    protected KeymapProvider createBuildOptions() {
        return ScriptKeymapProvider.getInstance();
    }

    @Override
    protected String getScriptsPackage() {
        return scriptsPackage;
    }

    @Override
    protected String getDialogName() {
        return "ScriptEditDialog";
    }

    @Override
    protected void configure(MenuBuilder dialogConfig) {
        super.configure(dialogConfig);
        ScriptEditorSettings editor = (ScriptEditorSettings)this.getSettingsPanel();
        // The keymap is cast to ScriptKeymap, so its edit action can be placed in the dialog's
        // menu at ACTION_POSITION.
        ScriptKeymap keymap = (ScriptKeymap)editor.getKeymap();
        dialogConfig.addAction(keymap.getEditAction(), MenuBuilder.ACTION_POSITION);
    }

    @Override
    protected void saveScript() {
        // For example, with scriptName "Filter" and blank text the user sees "Filter cannot be
        // empty." and the method returns without saving, so the dialog stays open.
        if (!this.allowEmpty && this.getScript().isEmpty()) {
            FrontendUi.showMessage(this, (this.scriptName != null ? this.scriptName : "The script") + " cannot be empty.", null, 2);
            return;
        }
        if (this.storageEnabled) {
            // The update action runs before the base save, so the text is recorded even though the
            // base class then finishes the save.
            ScriptActions.run(new UpdateScriptAction(this.script, this.getScript()));
        }
        super.saveScript();
    }

    @Override
    protected Dimension getDefaultSize() {
        // Screencast mode uses a fixed 900 by 400 size instead of the base default.
        if (FrontendApplication.isScreencastMode()) {
            return new Dimension(900, 400);
        }
        return super.getDefaultSize();
    }

    @Override
    public Model getModel() {
        return this.getScriptModel();
    }
}
