package layout.router;

/** Runs the command that a modules menu item picks. */
public interface MenuActionHandler {

    /**
     * Receives the command of the menu item the user picked.
     */
    void execute(ModuleCommand command);
}
