package graphml.io;

import java.util.ArrayList;

/**
 * The event listeners of a parse or a write: addListener(l) adds, removeListener(l) removes. An event goes to a copy of
 * the list in order of addition, so a listener may add or remove listeners while it runs.
 */
public class Listeners<L> extends ArrayList<L> {

    public void addListener(L listener) { add(listener); }

    /**
     * Removes only the first equal entry, so a listener that was added twice stays in the list
     * once.
     */
    public void removeListener(L listener) { remove(listener); }

    /** One listener method, such as ParseEventHandler::onNodeParsing. */
    public interface Call<L, E, X extends Exception> {
        void on(L listener, E event) throws X;
    }

    public <E, X extends Exception> void fire(Call<L, E, X> call, E event) throws X {
        // Changes that listeners make to the list during an event take effect from the next event.
        for (L listener : new ArrayList<>(this)) {
            call.on(listener, event);
        }
    }
}
