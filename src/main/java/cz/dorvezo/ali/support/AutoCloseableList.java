package cz.dorvezo.ali.support;

import cz.dorvezo.ali.Log;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

/**
 * Closes its registered resources together; each instance appears at most once and keeps its
 * insertion order.
 */
public final class AutoCloseableList implements AutoCloseable {

    /**
     * Registers a new AutoCloseable resource
     *
     * @param closeable The resource that should be freed when list is closed
     * @param <T> The type of the resource
     * @return The newly registered resource so it can be used immediately.
     */
    public <T extends AutoCloseable> T add(T closeable) {
        // A null argument is ignored and returned as null.
        if (closeable != null)
            mSet.add(closeable);
        return closeable;
    }

    @Override
    public void close() {
        // Closes in reverse order
        // Note that we make a shallow copy - this way we can delete the items as they get closed
        Iterator<AutoCloseable> iterator = new LinkedList<>(mSet).descendingIterator();
        while (iterator.hasNext()) {
            AutoCloseable a = iterator.next();
            try {
                a.close();
            } catch (Exception e) {
                LOG.error("Failed to close %s: %s", a, e);
            }
        }
        // Clearing empties the list, so a second close() does nothing.
        mSet.clear();
    }

    public boolean remove(AutoCloseable closeable) {
        return mSet.remove(closeable);
    }

    private final LinkedHashSet<AutoCloseable> mSet = new LinkedHashSet<>();
    private static final Log LOG = new Log(AutoCloseableList.class);
}
