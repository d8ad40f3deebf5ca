package app.dragdrop;

import java.awt.geom.Line2D;

/** What a {@link Tool} draws over the graph while the user works with it. */
public interface ToolOverlay extends Drawable {

    /** Scratch shapes that an overlay reuses while it paints, one set per thread. */
    final class ThreadSessionCache {
        /**
         * One instance per thread, so that overlays painting on different threads never share the
         * mutable line. The line keeps its last values, so set it before reading.
         */
        private static final ThreadLocal<ThreadSessionCache> CACHE = ThreadLocal.withInitial(ThreadSessionCache::new);

        public final Line2D.Double line = new Line2D.Double();

        public static ThreadSessionCache get() { return CACHE.get(); }
    }
}
