package com.intellij.openapi.actionSystem;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// the event an action runs for, with the data of the place it was invoked in.
public class AnActionEvent {
    private final DataContext dataContext;

    public AnActionEvent(DataContext dataContext) {
        this.dataContext = dataContext;
    }

    public <T> T getData(DataKey<T> key) {
        return key.getData(dataContext);
    }
}
