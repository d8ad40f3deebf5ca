package com.zendeno.config.registry;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * The JVMs that can be profiled, as vms.xml beside this class lists them: the vendors with their
 * versions, each version's VM modes, and the profiling interfaces with the VM arguments each of
 * them needs.
 */
public class VmRegistry {
    private static final String RESOURCE = "vms.xml";
    private static VmRegistry instance;

    private final List<VendorEntry> vendors = new ArrayList<VendorEntry>();
    private final Map<String, ProfilingInterface> interfaces = new LinkedHashMap<String, ProfilingInterface>();

    /**
     * Synchronized so that concurrent first calls parse the resource only once. After a failure
     * the instance stays null, so the next call tries again.
     */
    public static synchronized VmRegistry getInstance() {
        if (instance == null) {
            // The resource name is relative, so it resolves in this class's package. Any exception
            // while reading or parsing becomes an IllegalStateException.
            try (InputStream in = VmRegistry.class.getResourceAsStream(RESOURCE)) {
                instance = new VmRegistry(new SAXBuilder().build(in).getRootElement());
            } catch (Exception e) {
                throw new IllegalStateException("The JVM registry " + RESOURCE + " could not be read", e);
            }
        }
        return instance;
    }

    VmRegistry(Element root) {
        // A later interface element with the same id replaces an earlier one. The LinkedHashMap
        // keeps the document order of the interfaces.
        for (Element element : root.getChildren("interface")) {
            ProfilingInterface profilingInterface = new ProfilingInterface(element);
            interfaces.put(profilingInterface.getId(), profilingInterface);
        }
        for (Element element : root.getChildren("vendor")) {
            vendors.add(new VendorEntry(element));
        }
    }

    /**
     * The vendor of that name, else the first whose match texts occur in the given text (a vendor
     * or VM name as a JVM reports it), ignoring case; null if none.
     */
    public VendorEntry findVendor(String name) {
        // Two passes make an exact name win over match texts, even when an earlier vendor's match
        // text occurs in that name.
        for (VendorEntry vendor : vendors) {
            if (vendor.getName().equalsIgnoreCase(name)) {
                return vendor;
            }
        }
        for (VendorEntry vendor : vendors) {
            if (vendor.matches(name)) {
                return vendor;
            }
        }
        return null;
    }

    public ProfilingInterface lookupInterface(String id) {
        return interfaces.get(id);
    }

    /**
     * The interface that the mode names, else the one of the version; null if neither names one
     * of the registry.
     */
    public ProfilingInterface findInterface(VersionEntry version, VmMode mode) {
        // The mode's interface overrides the version's. If a named id is not in the registry, the
        // result is null.
        String id = mode.getInterfaceId() != null ? mode.getInterfaceId() : version.getInterfaceId();
        return id == null ? null : lookupInterface(id);
    }
}
