/*
 * Builds a Swing menu that mirrors a PackageNode tree and runs the module a user picks. fill first
 * adds one submenu per child node, built by that child's own createMenu, and then one item per
 * module name of this node. This object listens to every item it adds; when an item is chosen it
 * looks the module up on the node and passes the command to the shared handler.
 */
package layout.router;

import app.base.Cursor2;
import layout.util.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Represents a modules menu.
 */
public class PackageMenu implements ActionListener {

  private static final int LOG_LEVEL = 5;

  private PackageNode node;

  private MenuActionHandler handler;

  /**
   * Set by createMenu; fill uses its parameter, not this field.
   */
  private JMenu rootMenu;

  /**
   * Creates a new menu.
   */
  public PackageMenu(PackageNode node, MenuActionHandler handler) {
    this.node = node;
    this.handler = handler;
  }

  /**
   * Fills the specified root menu with items.
   */
  public void fill(JMenu rootMenu) {
    Logger.log(LOG_LEVEL, "Create Menu for Package: " + node.getName());
    // Children are added before items, so submenus appear above the module entries.
    Cursor2 cursor = node.children();
    while (cursor.ok()) {
      PackageNode child = (PackageNode) cursor.value();
      JMenu childMenu = child.createMenu(handler);
      rootMenu.add(childMenu);
      cursor.next();
    }
    cursor = node.items();
    while (cursor.ok()) {
      String module = (String) cursor.value();
      Logger.log(LOG_LEVEL, "Add item: " + module);
      JMenuItem item = new JMenuItem(module);
      // No action command is set, so Swing reports the item text, the module name, as the command
      // that actionPerformed reads.
      item.addActionListener(this);
      rootMenu.add(item);
      cursor.next();
    }
  }

  /**
   * Generates a root menu.
   */
  public JMenu createMenu() {
    rootMenu = new JMenu(node.getName());
    fill(rootMenu);
    return rootMenu;
  }

  public void actionPerformed(ActionEvent e) {
    String moduleName = e.getActionCommand();
    ModuleCommand command = node.findCommand(moduleName);
    // An unknown module only prints a message on stderr; the handler is not called.
    if (command != null) {
      handler.execute(command);
    } else {
      System.err.println("Cannot execute module: " + moduleName);
    }
  }
}

/* vim:set et sts=2: */
