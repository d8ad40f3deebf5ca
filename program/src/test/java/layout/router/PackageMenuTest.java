package layout.router;

import org.junit.jupiter.api.Test;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A modules file read into packages and shown as a menu whose items run their commands. */
class PackageMenuTest {

    @Test
    void modulesFileBecomesAMenuThatRunsItsCommands() {
        // One nested package and one module whose class does not exist.
        PackageNode root = PackageNode.read("<package name=\"Layout\">\n"
                + "  <package name=\"Routing\">\n"
                + "    <module name=\"Channel router\" class=\"layout.router.ChannelEdgeRouter\"/>\n"
                + "  </package>\n"
                + "  <module name=\"Missing\" class=\"no.such.Module\"/>\n"
                + "</package>\n");
        List<ModuleCommand> run = new ArrayList<>();
        // run::add records each command that is run.
        JMenu menu = new PackageMenu(root, run::add).createMenu();

        assertEquals("Layout", menu.getText());
        // the sub-package's menu comes before the package's own items
        JMenu routing = (JMenu) menu.getItem(0);
        // The package's own module comes after the sub-package's menu.
        assertEquals("Routing", routing.getText());
        assertEquals("Missing", menu.getItem(1).getText());

        JMenuItem channel = routing.getItem(0);
        channel.doClick();
        // Clicking "Missing" must add nothing, since its class cannot be found.
        menu.getItem(1).doClick();
        assertEquals(1, run.size(), "only the module whose class exists runs");
        assertTrue(run.get(0) instanceof ChannelEdgeRouter);
        // The name checked is the constant name, not the menu text.
        assertEquals("CHANNEL_EDGE_ROUTER", run.get(0).getName());
    }
}
