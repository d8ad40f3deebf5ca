package app.dragdrop.hierarchy;

import app.dragdrop.NodeComponent;

/** Makes the components of new group and folder nodes as copies of two templates. */
public class TemplateNodeFactory {
    private NodeComponent groupTemplate = new GroupNodeComponent(), folderTemplate;

    public TemplateNodeFactory() {
        // The folder template is a group set closed, so new folders start at the closed size of
        // 50x50.
        GroupNodeComponent folder = new GroupNodeComponent();
        folder.setClosed(true);
        folderTemplate = folder;
    }

    public NodeComponent getGroupTemplate() { return groupTemplate; }

    public void setGroupTemplate(NodeComponent template) { groupTemplate = template; }

    public NodeComponent getFolderTemplate() { return folderTemplate; }

    public void setFolderTemplate(NodeComponent template) { folderTemplate = template; }

    /**
     * Each call makes a fresh copy, so no node shares the template's component.
     */
    public NodeComponent createGroupComponent() { return groupTemplate.createCopy(); }

    public NodeComponent createFolderComponent() { return folderTemplate.createCopy(); }
}
