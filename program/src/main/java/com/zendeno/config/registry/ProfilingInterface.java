package com.zendeno.config.registry;

import org.jdom2.Element;

/**
 * A way of loading the profiling agent into a JVM: its id, the folder of its library below an
 * installation's platform directory ("" for the platform directory itself) and the VM arguments it
 * takes (see {@link VmMode#expand}).
 */
public class ProfilingInterface {
    private final String id;
    private final String folderName;
    private final String argTemplate;

    /**
     * Missing folder or args attributes read as empty strings, so those getters never return null.
     * The id is null if the attribute is absent, and the registry keys interfaces by it.
     */
    ProfilingInterface(Element element) {
        id = element.getAttributeValue("id");
        folderName = element.getAttributeValue("folder", "");
        argTemplate = element.getAttributeValue("args", "");
    }

    public String getId() {
        return id;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getArgTemplate() {
        return argTemplate;
    }

    @Override
    public String toString() {
        return id;
    }
}
