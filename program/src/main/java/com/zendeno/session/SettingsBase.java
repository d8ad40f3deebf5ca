/*
 * Base for persistable settings. It resolves relative paths against one static directory shared by
 * every subclass, and it stores string lists as XML child elements that hold each value in a path
 * attribute.
 */
package com.zendeno.session;

import com.welneria.framework.persistence.AbstractPersistable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

public abstract class SettingsBase extends AbstractPersistable {
    private static final String PATH_ATTRIBUTE = "path";

    private static File baseDirectory;

    public static void setDirectory(File baseDirectory) {
        SettingsBase.baseDirectory = baseDirectory;
    }

    public static File resolvePath(String pathString) {
        File path = new File(pathString);
        if (!path.isAbsolute()) {
            // A relative path is joined to the base directory and canonicalized, and if that fails
            // the joined path is kept; absolute paths come back untouched.
            path = new File(baseDirectory, path.getPath());
            try {
                path = path.getCanonicalFile();
            } catch (IOException ignored) {
            }
        }
        return path;
    }

    public static void writeStringList(List<String> list, String listName, String itemName, Element parent) {
        Element listElement = new Element(listName);
        List<Element> contents = new ArrayList<Element>(list.size());
        for (String o : list) {
            Element pathElement = new Element(itemName);
            writeAttribute(pathElement, PATH_ATTRIBUTE, o);
            contents.add(pathElement);
        }
        listElement.setContent(contents);
        parent.addContent(listElement);
    }

    public static void readStringList(List<String> list, String listName, String itemName, Element parent) {
        Element listElement = parent.getChild(listName);
        if (listElement == null) return;
        // Values are appended without clearing the list; an item with no path attribute adds null,
        // and a missing list element leaves the list unchanged.
        for (Object o : listElement.getChildren(itemName)) {
            list.add(((Element)o).getAttributeValue(PATH_ATTRIBUTE));
        }
    }

    protected SettingsBase self() {
        return (SettingsBase) super.getSelf();
    }

    @Override
    protected AbstractPersistable getSelf() {
        return self();
    }

}
