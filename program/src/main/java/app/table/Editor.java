package app.table;

import java.awt.Component;

/** An editor of an option model, shown in its component. */
public interface Editor {

    Component getComponent();
}
