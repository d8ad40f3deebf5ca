package app.dragdrop;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Services registered for keys (for example the renderer of a node style), looked up by type. */
public final class ServiceRegistry {
    private static final ServiceRegistry DEFAULT = new ServiceRegistry();

    private final Map<Object, List<Object>> services = new HashMap<>();

    public static ServiceRegistry getDefault() { return DEFAULT; }

    /**
     * The same service can be registered twice for a key. Services are kept in registration order.
     */
    public void register(Object key, Object service) { services.computeIfAbsent(key, k -> new ArrayList<>()).add(service); }

    public void unregister(Object key, Object service) {
        List<Object> l = services.get(key);
        // Removes one occurrence only. The key's list stays, even once it is empty.
        if (l != null) l.remove(service);
    }

    /** The first service of the type registered for the key, else the key itself if it is of that type, else null. */
    public Object lookup(Object key, Class type) {
        // The first service of the type in registration order wins. An unknown key is treated as
        // having no services.
        for (Object s : services.getOrDefault(key, new ArrayList<>())) if (type.isInstance(s)) return s;
        // So a key that is itself of the type serves as its own service.
        return type.isInstance(key) ? key : null;
    }

    /** Draws the node of a style. */
    public interface Renderer {
        void paint(Graphics2D g, NodeComponent node);
    }
}
