package com.zendeno.session.config;

import com.welneria.compiler.definitions.providers.DefinitionRepository;
import com.zendeno.common.environment.ClassTarget;
import com.zendeno.session.ItemList;
import com.zendeno.session.SettingsBase;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * The JDKs that session scripts can be compiled against. Sessions that keep the default JDK use
 * the user's JDK directory, or the JDK this program runs on.
 */
public class JdkList extends SettingsBase implements DefinitionRepository<ClassTarget>, ItemList<ClassTarget> {
    /**
     * This path is static, so it is shared by every JdkList and set once for the whole program
     * rather than per session.
     */
    private static String userJdkPath;

    private List<ClassTarget> items = new ArrayList<>();

    public static void setUserJdkPath(String path) {
        userJdkPath = path;
    }

    /**
     * This builds a new target on each call and is never part of the items. It falls back to the
     * running JVM's java.home while no user path is set.
     */
    public ClassTarget getDefaultTarget() {
        return new ClassTarget("Default JDK", userJdkPath != null ? userJdkPath : System.getProperty("java.home"));
    }

    @Override
    public List<ClassTarget> getItems() {
        return items;
    }

    @Override
    public void setItems(List<ClassTarget> items) {
        this.items = items;
    }

    @Override
    public void save(Element element) {
        for (ClassTarget target : items) {
            Element targetElement = new Element("jdk");
            target.save(targetElement);
            element.addContent(targetElement);
        }
    }

    @Override
    public void load(Element element) {
        // This clears the list in place, so a list handed in through setItems is emptied too.
        items.clear();
        for (Element targetElement : element.getChildren("jdk")) {
            ClassTarget target = new ClassTarget();
            target.load(targetElement);
            items.add(target);
        }
    }
}
