/*
 * Base for editable tables of method specs, each holding a class name, method name and JVM
 * signature. A MethodPanelHost supplies the classpath, owner window, profiling session and titles.
 * The context menu offers four ways to pick a method: a class on the session classpath, a chosen
 * class or JAR file, a class from the running profiling session, or manual entry. Each way ends in
 * interceptMethod, which builds a spec with the subclass's createSpec and passes it to addSpec for
 * the duplicate check and a host refresh. Selection dialogs are created on first use and then
 * reused.
 */
package com.zendeno.frontend.scriptmethods;

import com.welneria.framework.paths.PathList;
import com.welneria.framework.paths.ArchiveEntry;
import com.welneria.framework.classpath.ClassSearchDialog;
import com.welneria.framework.classpath.NodeKey;
import com.welneria.framework.gui.ButtonStyles;
import com.welneria.framework.gui.DialogOption;
import com.welneria.framework.gui.ExtensionFileFilter;
import com.welneria.framework.gui.KeyBindings;
import com.welneria.framework.gui.filechooser.MultiFileChooser;
import com.welneria.framework.gui.items.editor.ItemListEditor;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.welneria.framework.gui.quicksearch.SearchCellRenderer;
import com.zendeno.core.model.ArrayInfo;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.CallTreeNode;
import com.zendeno.core.util.collections.maps.LongMap;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.MainPanel;
import com.zendeno.frontend.detail.views.classes.ProfiledClassChooser;
import com.zendeno.frontend.detail.views.methods.Icons;
import com.zendeno.frontend.scriptmethods.edit.EditAdvancedAction;
import com.zendeno.session.ClassPathSource;
import com.zendeno.common.ScriptContext;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.method.MethodSpec;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.gjt.jclasslib.io.ClassFileReader;
import org.gjt.jclasslib.structures.AccessFlag;
import org.gjt.jclasslib.structures.ClassFile;
import org.gjt.jclasslib.structures.InvalidByteCodeException;
import org.gjt.jclasslib.structures.MethodInfo;

public abstract class MethodChooser<T extends MethodSpec> extends ItemListEditor<T> implements ClassPathSource, ScriptContext {
    private final static Icon resetIcon = FrontendUi.loadImage("reset_filters_16.png");
    /**
     * These instances mark the "all methods" choice. chooseMethod and chooseProfiledMethod return
     * them, and callers compare with == to turn them into the name "*" and an empty signature.
     */
    private final static MethodInfo wildcardMethod = new MethodInfo();
    private final static com.zendeno.core.model.MethodInfo wildcardMethodRef = new com.zendeno.core.model.MethodInfo();

    /**
     * Sorts bytecode methods by name and then by descriptor, so overloads sit next to each other.
     * An entry whose name or descriptor can't be read compares as equal.
     */
    private final static Comparator<? super MethodInfo> methodInfoComparator = new Comparator<MethodInfo>() {
        public int compare(MethodInfo m1, MethodInfo m2) {
            try {
                int result = m1.getName().compareTo(m2.getName());
                if (result == 0)
                    result = m1.getDescriptor().compareTo(m2.getDescriptor());
                return result;
            } catch (InvalidByteCodeException e) {
                return 0;
            }
        }
    };

    /**
     * Serves as the TreeSet ordering in chooseProfiledMethod, so two methods with the same name
     * and signature count as one entry and only the first one added is kept.
     */
    private final static Comparator<? super com.zendeno.core.model.MethodInfo> methodRefComparator = new Comparator<com.zendeno.core.model.MethodInfo>() {
        public int compare(com.zendeno.core.model.MethodInfo m1, com.zendeno.core.model.MethodInfo m2) {
            int result = m1.getMethodName().compareTo(m2.getMethodName());
            if (result == 0)
                result = m1.getMethodSignature().compareTo(m2.getMethodSignature());
            return result;
        }
    };

    /**
     * The field is static, so every chooser opens the file dialog in the directory of the last
     * file chosen in any of them. It is null until a file has been chosen.
     */
    private static File lastDirectory;

    /**
     * The classpath search and the single-JAR search use separate dialogs, so each keeps its own
     * heading text.
     */
    private ClassSearchDialog classpathChooser;
    private ClassSearchDialog jarChooser;
    private ProfiledClassChooser profiledClassChooser;
    private MethodInfoListDialog methodInfoDialog;
    private MethodRefListDialog methodRefDialog;
    private ManualMethodDialog manualEntryDialog;
    /**
     * Created in createActions and used by bindKeys and addFooter, so it stays null until the
     * actions have been created.
     */
    private EditAdvancedAction methodPanelModel;

    private MethodPanelHost host;
    private boolean withModelColumn;
    private boolean editable;
    private ResetCallback resetCallback;

    protected MethodChooser(MethodPanelHost host, boolean withModelColumn, boolean editable, ResetCallback resetCallback) {
        // The host is cast to Component for the base editor, so each host passed here has to be a
        // Swing component as well as a MethodPanelHost.
        super((Component) host);

        this.host = host;
        this.withModelColumn = withModelColumn;
        this.editable = editable;
        this.resetCallback = resetCallback;
        initPanel();
    }

    protected abstract T createSpec();

    /** Selects an entry; choosers whose entries carry a detail panel take the entry's state into it. */
    @Override
    public void select(T item) {
        super.select(item);
    }

    @Override
    protected boolean isSortable() {
        // The table stays in insertion order; the user cannot sort it.
        return false;
    }

    @Override
    protected boolean hasModelColumn() {
        return withModelColumn;
    }

    @Override
    protected TableCellRenderer createCellRenderer() {
        return new MethodTableCellRenderer();
    }

    @Override
    public String getItemName(boolean plural) {
        return plural ? "methods" : "method";
    }

    @Override
    protected void createActions() {
        super.createActions();
        methodPanelModel = new EditAdvancedAction(this);
    }

    @Override
    protected void addButtons(MenuBuilder buttonRow) {
        super.addButtons(buttonRow);
        // Only choosers given a reset callback get this button, which is placed at the end of the
        // button row.
        if (resetCallback != null) {
            JButton resetButton = new JButton(resetIcon);
            resetButton.setName("reset");
            resetButton.setToolTipText("Reset to default");
            ButtonStyles.styleButton(resetButton);
            resetButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    resetToDefaults();
                }
            });
            buttonRow.add(resetButton, MenuBuilder.END);
        }
    }

    @Override
    protected void bindKeys() {
        super.bindKeys();

        KeyBindings.bindAction(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, this, methodPanelModel);
    }

    @Override
    protected boolean isDeletable() {
        return true;
    }

    @Override
    protected void populateContextMenu(JPopupMenu contextMenu) {
        super.populateContextMenu(contextMenu);

        contextMenu.add("Search in Configured Class Path").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                searchClassPath();
            }
        });

        contextMenu.add("Search in Other JAR or Class Files").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                searchOtherFiles();
            }
        });

        contextMenu.add("Search in Profiled Classes").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                searchProfiledClasses();
            }
        });

        contextMenu.add("Enter Manually (Advanced)").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                enterManually();
            }
        });
    }

    private void searchClassPath() {
        // With an empty session classpath there is nothing to search, so the file search is
        // offered instead. Either answer ends this call.
        if (getJarPaths().isEmpty()) {
            DialogOption selected = FrontendUi.askEnum(this, "Add classpath entries",
                    "The classpath of the current session is empty.\n\n" +
                    "Would you like to search in other JAR or class files?",
                    DialogOption.YES, DialogOption.NO, JOptionPane.QUESTION_MESSAGE);
            if (selected.isYes())
                searchOtherFiles();
            return;
        }

        PathList classPath = SessionConfig.buildPathList(getJarPaths());

       // Created once and reused. chooseClassFile sets the class path again on every call, so
       // classpath changes made since the last search are picked up.
       if (classpathChooser == null)
           classpathChooser = ClassSearchDialog.create(host.getOwnerWindow(), "Classes found in the configured classpath:", false, host.getTitle());

       ClassFile classFile = chooseClassFile(classPath, classpathChooser);
       if (classFile == null)
           return;

       interceptClassFile(classFile);
    }

    private void interceptClassFile(ClassFile classFile) {
        MethodInfo methodInfo = chooseMethod(classFile);
        if (methodInfo == null)
            return;

        try {
            // Class files store names in internal form, so "com/acme/Foo" becomes "com.acme.Foo"
            // before the spec is built.
            String className = classFile.getThisClassName().replace('/', '.');
            if (methodInfo == wildcardMethod) {
                interceptMethod(className, "*", "");
            } else
                interceptMethod(className, methodInfo.getName(), methodInfo.getDescriptor());
        } catch (InvalidByteCodeException e) {
            FrontendUi.showMessage(this, "Internal error while analyzing the selected method.", null, JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    protected void addFooter(MenuBuilder actionBar) {
        // The advanced-edit action appears only when the table has a model column. The other
        // components follow on the trailing side in the order shown.
        if (withModelColumn)
            actionBar.add(methodPanelModel, MenuBuilder.TRAILING);

        actionBar.add(getTableComponent(), MenuBuilder.TRAILING);
        actionBar.add(MenuBuilder.TRAILING);
        actionBar.add(getFilterComponent(), MenuBuilder.TRAILING);
        actionBar.add(getSummaryComponent(), MenuBuilder.TRAILING);
    }

    private ClassFile chooseClassFile(PathList classPath, ClassSearchDialog chooser) {
        // The selection is read after setVisible returns, so this depends on the dialog staying
        // open until the user closes it. A null class name means the dialog was dismissed.
        chooser.setClassPath(classPath);
        chooser.setVisible(true);

        String className = chooser.getSelectedClassName();
        if (className == null)
            return null;

        // The name is looked up in the dialog's class tree to find the node that can read the
        // class bytes. A name with no node is reported and treated like a cancel.
        NodeKey node = chooser.getTree().findNode(className);
        if (node == null) {
            FrontendUi.showMessage(this, "Class file for \"" + className + "\" could not be found.", null, JOptionPane.ERROR_MESSAGE);
            return null;
        }

        ClassFile classFile;
        try {
            // Any read failure is printed and reported, and the method returns null as it would on
            // a cancel.
            classFile = node.readClassFile();
        } catch (Exception e) {
            e.printStackTrace();
            FrontendUi.showMessage(this, "Error reading the class file for \"" + className + "\".", null, JOptionPane.ERROR_MESSAGE);
            return null;
        }

        if (classFile == null) {
            FrontendUi.showMessage(this, "Internal error while reading the class file for \"" + className + "\".", null, JOptionPane.ERROR_MESSAGE);
            return null;
        }

        int accessFlags = classFile.getAccessFlags();
        // Interfaces are refused and the same dialog is reopened by recursion. The result is
        // therefore either a class that is not an interface, or null once the user cancels or a
        // read fails.
        if (AccessFlag.INTERFACE.isSet(accessFlags)) {
            FrontendUi.showMessage(this, "Methods of interfaces cannot be intercepted. Please select a concrete class.", null, JOptionPane.ERROR_MESSAGE);
            return chooseClassFile(classPath, chooser);
        }

        return classFile;
    }

    private MethodInfo chooseMethod(ClassFile classFile) {
        // Abstract methods have no body and are left out. Constructors, static initializers and
        // native methods all stay in the list.
        List<MethodInfo> methods = new ArrayList<MethodInfo>();
        for (MethodInfo methodInfo : classFile.getMethods()) {
            int accessFlags = methodInfo.getAccessFlags();

            if (!AccessFlag.ABSTRACT.isSet(accessFlags))
                methods.add(methodInfo);
        }
        Collections.sort(methods, methodInfoComparator);

        if (methodInfoDialog == null)
            methodInfoDialog = new MethodInfoListDialog(host, editable);
        methodInfoDialog.setItems(methods);
        methodInfoDialog.setVisible(true);
        if (methodInfoDialog.isCancelled())
            return null;

        // The all-methods choice returns the wildcardMethod marker rather than a real entry.
        if (methodInfoDialog.isAllMethodsSelected())
            return wildcardMethod;

        MethodInfo selectedMethod = methodInfoDialog.getSelectedItem();
        int accessFlags = selectedMethod.getAccessFlags();
        // A native method is still returned after the warning; the message only informs the user.
        if (AccessFlag.NATIVE.isSet(accessFlags)) {
            FrontendUi.showMessage(this, "Native method selected",
                    "Note: The selected method is native. Intercepting native methods works with Java 6\n" +
                    "and higher only. For lower Java versions, this method will not be intercepted.",
                    JOptionPane.WARNING_MESSAGE);
        }

        return selectedMethod;
    }

    private void searchOtherFiles() {
        MultiFileChooser fileChooser = MultiFileChooser.self().setOwner(this)
                .setDirectory(lastDirectory)
                .setDialogTitle("Choose class file or JAR file")
                .addFilter(new ExtensionFileFilter(new String[]{"class", "jar"}, "class files and JAR files"))
                .addFilter(new ExtensionFileFilter("class", "class files"))
                .addFilter(new ExtensionFileFilter("jar", "JAR files"));
        if (!fileChooser.showDialog())
            return;

        File selectedFile = fileChooser.getSingleFile();
        // The file is made canonical so that isOnClasspath and the package walk in
        // confirmClasspathForClass compare canonical paths. If this fails, the action ends without
        // a message.
        try {
            selectedFile = selectedFile.getCanonicalFile();
        } catch (IOException e) {
            return;
        }
        // The directory is remembered before the file is read, so even a file that turns out to be
        // invalid sets the next starting directory.
        lastDirectory = selectedFile.getParentFile();
        ClassFile classFile;
        // The extension check ignores case, so "Foo.CLASS" is read as a class file. Any other file
        // is opened as a JAR.
        if (selectedFile.getPath().toLowerCase().endsWith(".class")) {
            classFile = loadClassFile(selectedFile);
            if (classFile == null)
                return;
            // CANCEL stops here. NO, returned when no question was needed, and YES both go on to
            // the method choice.
            if (confirmClasspathForClass(selectedFile, classFile) == DialogOption.CANCEL)
                return;
        } else {
            // For a JAR the classpath question comes before the class selection dialog. The
            // class-file path reads the file first.
            if (confirmClasspathForJar(selectedFile) == DialogOption.CANCEL)
                return;
            classFile = openJar(selectedFile);

            if (classFile == null)
                return;
        }

        interceptClassFile(classFile);
    }

    /**
     * Finds the classpath root of a loose class file by walking up one directory per package
     * component. Example: internal name "com/acme/Foo" in /work/out/com/acme/Foo.class gives [com,
     * acme, Foo]. The loop matches "acme" and then "com" against the parent directories and stops
     * at /work/out, which is offered for the classpath. If a directory name doesn't match its
     * package, NO is returned without asking. A class in the default package makes its own
     * directory the root.
     */
    private DialogOption confirmClasspathForClass(File classFile, ClassFile classInfo) {
        try {
            String[] packageComponents = classInfo.getThisClassName().split("/");
            File inspectedFile = classFile.getParentFile();
            boolean isOnClassPath = true;

            for (int i = packageComponents.length - 2; i >= 0; i--) {
                String packageName = packageComponents[i];
                if (!inspectedFile.getName().equals(packageName)) {
                    isOnClassPath = false;
                    break;
                }
                inspectedFile = inspectedFile.getParentFile();
            }

            if (isOnClassPath) {
                List<String> classpath = getJarPaths();

                // If the root is already on the classpath, NO is returned without a question.
                // Otherwise the user's YES or CANCEL is returned, and only YES writes the extended
                // list back to the host.
                if (!isOnClasspath(classpath, inspectedFile)) {
                    DialogOption askAnswer = FrontendUi.askEnum(this, "Confirm classpath addition",
                            "Would you like to add the directory\n\n" + inspectedFile.getPath() + "\n\n" +
                                    "to the classpath of the current session?",
                            DialogOption.YES, DialogOption.CANCEL, JOptionPane.QUESTION_MESSAGE);
                    if (askAnswer == DialogOption.YES) {
                        classpath.add(inspectedFile.getPath());
                        setClasspath(classpath);
                    }

                    return askAnswer;
                }
            }
        } catch (InvalidByteCodeException e) {
            e.printStackTrace();
        }

        return DialogOption.NO;
    }

    /**
     * Returns NO when the JAR is already listed, otherwise the user's answer. YES appends the JAR
     * path and writes the list back through the host.
     */
    private DialogOption confirmClasspathForJar(File file) {
        List<String> classpath = getJarPaths();

        if (!isOnClasspath(classpath, file)) {
            DialogOption askAnswer = FrontendUi.askEnum(this, "Confirm classpath addition",
                    "Would you like to add the JAR file\n\n" + file.getPath() + "\n\n" +
                            "to the classpath of the current session?",
                    DialogOption.YES, DialogOption.CANCEL, JOptionPane.QUESTION_MESSAGE);

            if (askAnswer == DialogOption.YES) {
                classpath.add(file.getPath());
                setClasspath(classpath);
            }
            return askAnswer;
        }

        return DialogOption.NO;
    }

    /**
     * Each entry is made canonical before the comparison, so relative or differently spelled paths
     * still match. The file argument must already be canonical, which searchOtherFiles ensures.
     * Entries that can't be resolved are skipped.
     */
    private boolean isOnClasspath(List<String> classpath, File file) {
        for (String element : classpath) {
            try {
                File f = new File(element).getCanonicalFile();
                if (f.equals(file))
                    return true;
            } catch (IOException e) {
                // doesn't match
            }
        }

        return false;
    }

    private ClassFile loadClassFile(File file) {
        try {
            // Any exception from the reader, whether an I/O or a format error, is reported as an
            // invalid class file and gives null.
            return ClassFileReader.readFromFile(file);
        } catch (Exception e) {
            FrontendUi.showMessage(this, "The selected file is not a valid class file.", null, JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }

    private ClassFile openJar(File file) {
        // A path list with only the chosen archive makes the search dialog list just that
        // archive's classes.
        PathList classPath = new PathList();
        ArchiveEntry pathEntry = new ArchiveEntry();
        pathEntry.setPath(file.getPath());
        classPath.addEntry(pathEntry);

        if (jarChooser == null)
            jarChooser = ClassSearchDialog.create(host.getOwnerWindow(), "Classes found in the selected JAR archive:", false, host.getTitle());

        return chooseClassFile(classPath, jarChooser);
    }

    private void searchProfiledClasses() {
        FrontendWindow frontendWindow = getSession();
        if (frontendWindow == null) {
            showSessionNotRunning();
            return;
        }
        
        CallTreeNode callTreeRoot = frontendWindow.getMainPanel().getCallTreeRoot();
        // A missing session and a session whose call tree root is null or has no children are
        // treated alike, as not running.
        if ((callTreeRoot == null) || (callTreeRoot.getChildCount() == 0)) {
            showSessionNotRunning();
            return;
        }

        // Created once with the main panel of the session current at that moment, then reused on
        // later calls.
        if (profiledClassChooser == null)
            profiledClassChooser = ProfiledClassChooser.create(host.getOwnerWindow(), getSession().getMainPanel(), true);
        profiledClassChooser.setVisible(true);
        if (!profiledClassChooser.isCancelled())
            interceptProfiledMethod(profiledClassChooser.getSelection().getClasses());
    }

    private void showSessionNotRunning() {
        FrontendUi.showMessage(this, "Profiling session is not running",
                "Information about profiled classes is not available.\n\n" +
                        "Please run the session and try again while the profiling session is active.",
                JOptionPane.WARNING_MESSAGE);
    }

    /**
     * The spec's class name comes from the first selected class, as displayed through the
     * session's object map.
     */
    private void interceptProfiledMethod(ArrayInfo[] classes) {
        com.zendeno.core.model.MethodInfo methodRef = chooseProfiledMethod(classes);
        if (methodRef == null)
            return;

        MainPanel mainPanel = getSession().getMainPanel();
        String className = classes[0].getDisplayName(mainPanel.getObjectMap());
        if (methodRef == wildcardMethodRef) {
            interceptMethod(className, "*", "");
        } else
            interceptMethod(className, methodRef.getMethodName(), methodRef.getMethodSignature());
    }

    private void interceptMethod(String className, String methodName, String signature) {
        // createSpec lets each subclass choose the spec type. The spec goes through the
        // overridable addSpec, so subclass checks apply to every search path.
        T spec = createSpec();
        spec.setClassName(className);
        spec.setMethodName(methodName);
        spec.setSignature(signature);
        addSpec(spec);
    }

    /**
     * A spec equal to an existing one is refused with the host's own message and nothing is added.
     * Otherwise the item is appended and the host is asked to refresh.
     */
    public void addSpec(T methodSpec) {
        if (hasSpec(methodSpec)) {
            FrontendUi.showMessage(this, host.getDuplicateMessage(), null, JOptionPane.WARNING_MESSAGE);
            return;
        }

        addItem(methodSpec);
        hasSpec(methodSpec);
        refresh();
    }

    public boolean hasSpec(T methodSpec) {
        return findSpec(methodSpec) != null;
    }

    /**
     * Linear scan using equals. It returns the stored instance, which may be a different object
     * from the argument, or null when nothing matches.
     */
    public T findSpec(T methodSpec) {
        for (MethodSpec item : getItems()) {
            if (item.equals(methodSpec))
                return (T) item;
        }

        return null;
    }

    /**
     * Collects, from all method infos known to the session, the methods whose class name matches a
     * selected class. Classes are tried in selection order, and those with no entry in the object
     * map are skipped. The loop stops at the first class that yields any methods. The cost is the
     * number of classes times the number of known methods.
     */
    private com.zendeno.core.model.MethodInfo chooseProfiledMethod(ArrayInfo[] classes) {
        MainPanel mainPanel = getSession().getMainPanel();
        LongMap objectMap = mainPanel.getObjectMap();
        Collection<com.zendeno.core.model.MethodInfo> allMethods = mainPanel.getMethodInfos().values();
        SortedSet<com.zendeno.core.model.MethodInfo> sortedMethods = new TreeSet<com.zendeno.core.model.MethodInfo>(methodRefComparator);
        for (ArrayInfo clazz : classes) {
            ClassDescriptor classInfo = (ClassDescriptor) objectMap.get(clazz.getObjectId());
            if (classInfo == null)
                continue;

            for (com.zendeno.core.model.MethodInfo methodInfo : allMethods) {
                if (methodInfo.getClassDescriptor().getName().equals(classInfo.getName()))
                    sortedMethods.add(methodInfo);
            }

            if (!sortedMethods.isEmpty())
                break;
        }

        if (sortedMethods.isEmpty()) {
            FrontendUi.showMessage(this, "No methods found",
                    "Method information for the selected class is not available.\n\n" +
                            "Please try the other search options instead.",
                    JOptionPane.WARNING_MESSAGE);
            return null;
        }

        if (methodRefDialog == null)
            methodRefDialog = new MethodRefListDialog(host, editable);
        methodRefDialog.setItems(new ArrayList<com.zendeno.core.model.MethodInfo>(sortedMethods));
        methodRefDialog.setVisible(true);
        if (methodRefDialog.isCancelled())
            return null;

        // The all-methods choice returns the wildcardMethodRef marker.
        if (methodRefDialog.isAllMethodsSelected())
            return wildcardMethodRef;

        return methodRefDialog.getSelectedItem();
    }

    private void enterManually() {
        ensureManualDialog();

        // The fields are cleared each time because editSelected reuses the same dialog instance
        // and fills it with the spec being edited.
        manualEntryDialog.setValues("", "", "");
        manualEntryDialog.setVisible(true);
        if (manualEntryDialog.isCancelled())
            return;

        // The dialog getters return trimmed text. onOk has already checked that all values are
        // present and that the signature has a parenthesized form, unless the name is "*".
        interceptMethod(
                manualEntryDialog.getClassName(),
                manualEntryDialog.getMethodName(),
                manualEntryDialog.getSignature());
    }

    private void ensureManualDialog() {
        // The editable flag also serves as the dialog's allowWildcard flag, so only editable
        // choosers accept "*" as a method name.
        if (manualEntryDialog == null)
            manualEntryDialog = new ManualMethodDialog(host, editable);
    }

    @Override
    public List<String> getJarPaths() {
        // This list is both the ClassPathSource classpath and the one the classpath helpers search
        // and extend; both read it straight from the host.
        return host.getClasspath();
    }

    private void setClasspath(List<String> classpath) {
        host.setClasspath(classpath);
    }

    private FrontendWindow getSession() {
        return host.getSession();
    }

    public void editSelected() {
        // Acts only when exactly one row is selected, and uses that row index directly as an index
        // into getItems().
        int[] selectedRows = getSelectedRows();
        if (selectedRows.length != 1)
            return;

        MethodSpec spec = getItems().get(selectedRows[0]);
        ensureManualDialog();
        manualEntryDialog.setValues(spec.getClassName(), spec.getMethodName(), spec.getSignature());
        manualEntryDialog.setVisible(true);
        if (manualEntryDialog.isCancelled())
            return;

        // refresh if the class name, method name or signature was changed
        if (!spec.getClassName().equals(manualEntryDialog.getClassName()) ||
                !spec.getMethodName().equals(manualEntryDialog.getMethodName()) ||
                !spec.getSignature().equals(manualEntryDialog.getSignature()))
            refresh();

        // The stored spec is updated in place, and fireItemUpdated then reports the change to the
        // editor's listeners.
        spec.setClassName(manualEntryDialog.getClassName());
        spec.setMethodName(manualEntryDialog.getMethodName());
        spec.setSignature(manualEntryDialog.getSignature());

        fireItemUpdated();
    }

    @Override
    public void refresh() {
        // Every refresh here, after an add, an edit or a reset, is passed on to the host.
        host.refresh(true);
    }

    /**
     * Restores the default method list. A chooser created with one of these shows a reset button.
     */
    public interface ResetCallback {
        void onReset();
    }

    protected static class MethodTableCellRenderer extends SearchCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Each cell value is cast to MethodSpec, so this renderer fits only tables whose
            // values are the specs themselves. Subclasses can override iconFor to vary the icon.
            setIcon(iconFor((MethodSpec) value));
            return this;
        }

        protected Icon iconFor(MethodSpec item) {
            return Icons.icon;
        }
    }

    private void resetToDefaults() {
        if (resetCallback == null)
            return;

        // An empty list is reset without asking, since nothing would be lost. Otherwise the user
        // has to confirm with YES.
        if ((getItemCount() == 0) ||
                FrontendUi.askEnum(this, "Confirm reset",
                        "The current methods will be lost when you reset the configuration to its default state.\n\n" +
                                "Continue?",
                        DialogOption.YES, DialogOption.NO, JOptionPane.QUESTION_MESSAGE).isYes()) {
            resetCallback.onReset();
            refresh();
        }
    }
}
