package layout.router;

import app.base.BendList;
import app.base.Cursor2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A package of the modules menu: sub-packages and modules, each module a command under its name,
 * given as an instance or by its class (made on first use). {@link #read} builds the packages of a
 * modules file:
 * {@code <package name="Routing"><module name="Channel" class="layout.router.ChannelEdgeRouter"/></package>}.
 */
public class PackageNode {

    private final String name;

    private final List<PackageNode> children = new ArrayList<>();

    /** Module name to its command, or to the name of its class until it is made. */
    private final Map<String, Object> modules = new LinkedHashMap<>();

    public PackageNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addChild(PackageNode child) {
        children.add(child);
    }

    public void addCommand(ModuleCommand command) {
        modules.put(command.getName(), command);
    }

    public void addModule(String moduleName, String className) {
        modules.put(moduleName, className);
    }

    /** The sub-packages, PackageNode values. */
    public Cursor2 children() {
        return new BendList(children).cursor();
    }

    /** The names of the modules, String values. */
    public Cursor2 items() {
        return new BendList(modules.keySet()).cursor();
    }

    public javax.swing.JMenu createMenu(MenuActionHandler handler) {
        return new PackageMenu(this, handler).createMenu();
    }

    /**
     * The command of this package's module of that name, null if there is none or its class can't
     * be made into a command.
     */
    public ModuleCommand findCommand(String moduleName) {
        Object module = modules.get(moduleName);
        if (module instanceof String) {
            try {
                // This needs an accessible no-argument constructor. A failing or missing one
                // throws a ReflectiveOperationException, and a failing static initializer throws a
                // LinkageError; both give null.
                module = Class.forName((String) module).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | LinkageError e) {
                return null;
            }
            // The class name stays in the map, so the next call tries again.
            if (!(module instanceof ModuleCommand)) {
                return null;
            }
            // Made once: later calls get the same instance.
            modules.put(moduleName, module);
        }
        return (ModuleCommand) module;
    }

    /** The outermost package of a modules file's text; null if it has none. */
    public static PackageNode read(String text) {
        Tokenizer tokenizer = new Tokenizer(text);
        Deque<PackageNode> open = new ArrayDeque<>();
        PackageNode root = null;
        Properties attributes = new Properties();
        // Attributes are refreshed for every tag, so one tag's values never carry over to the
        // next.
        for (String tag; (tag = PropertyParser.parseTag(tokenizer, attributes)) != null; attributes = new Properties()) {
            if (tag.equals("package")) {
                // The name is null when the tag has no name attribute.
                PackageNode node = new PackageNode(attributes.getProperty("name"));
                if (open.isEmpty()) {
                    // A second top-level package stops the reading, and only the first is
                    // returned.
                    if (root != null) {
                        break;
                    }
                    root = node;
                } else {
                    open.peek().addChild(node);
                }
                open.push(node);
            } else if (tag.equals("/package") && !open.isEmpty()) {
                open.pop();
            } else if (tag.equals("module") && !open.isEmpty()) {
                open.peek().addModule(attributes.getProperty("name"), attributes.getProperty("class"));
            }
        }
        return root;
    }
}
