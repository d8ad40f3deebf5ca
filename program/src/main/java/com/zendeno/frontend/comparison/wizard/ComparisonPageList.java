package com.zendeno.frontend.comparison.wizard;

import com.zendeno.core.snapshot.SnapshotException;
import com.zendeno.frontend.comparison.ComparisonFrontend;
import com.zendeno.frontend.comparison.model.ComparisonContext;
import com.zendeno.frontend.comparison.model.ComparisonResult;
import com.zendeno.frontend.comparison.result.ComparisonException;
import com.zendeno.settings.comparison.ComparisonSettings;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The comparisons of one group and the dialog that runs the active one through its pages. Work that
 * takes long (analyzing snapshots) is queued and done in order, off the event thread. The dialog's
 * steps are reached by name: "chooseComparison" runs the active comparison's pages (shown in the
 * frontend's window, outside command line mode); the dialog then reaches "dialogCompleted" if every
 * page accepts its input, else "dialogCanceled".
 */
public abstract class ComparisonPageList {
    public static final String CHOOSE_COMPARISON = "chooseComparison";
    public static final String DIALOG_COMPLETED = "dialogCompleted";
    public static final String DIALOG_CANCELED = "dialogCanceled";

    /** The snapshot files the frontend compares, in the order they are compared. */
    public static class Selection {
        private final List<File> files = new ArrayList<File>();

        public synchronized void add(File file) {
            if (!files.contains(file)) {
                files.add(file);
            }
        }

        /** Takes the files in the given order in place of the ones it had. */
        public synchronized void setFiles(List<File> ordered) {
            files.clear();
            files.addAll(ordered);
        }

        public synchronized List<File> getFiles() {
            return new ArrayList<File>(files);
        }

        /** Orders the files by their modification time, the oldest first. */
        public synchronized void sortByTime() {
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Long.compare avoids an overflowing subtraction. Missing files report 0 and
                    // sort first.
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
        }

        /** The given files: those of the selection in its order first, then the others. */
        public synchronized List<File> order(List<File> given) {
            List<File> ordered = new ArrayList<File>();
            for (File file : files) {
                if (given.contains(file)) {
                    ordered.add(file);
                }
            }
            for (File file : given) {
                if (!ordered.contains(file)) {
                    ordered.add(file);
                }
            }
            return ordered;
        }
    }

    private final String name;
    private final ComparisonFrontend frontend;
    private final ComparisonSettings settings;
    private final Selection current = new Selection();
    private final List<Comparison> comparisons;
    private final Set<String> reached = new HashSet<String>();
    /**
     * With one thread, queued tasks run one at a time in queue order. Making it a daemon keeps the
     * thread from holding the JVM open.
     */
    private final ExecutorService queue = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "comparison");
        thread.setDaemon(true);
        return thread;
    });
    private Comparison active;

    protected ComparisonPageList(String name, ComparisonFrontend frontend, ComparisonSettings settings) {
        this.name = name;
        this.frontend = frontend;
        this.settings = settings;
        // This is called from the constructor, so subclass fields are not set yet when
        // createComparisons runs.
        comparisons = createComparisons();
        String defaultOption = getDefaultOption();
        for (Comparison comparison : comparisons) {
            // No match leaves no active comparison. If ids repeat, the last match wins.
            if (comparison.getId().equals(defaultOption)) {
                active = comparison;
            }
        }
    }

    protected abstract List<Comparison> createComparisons();

    /** The id of the comparison that is chosen at first, null for none. */
    protected abstract String getDefaultOption();

    public String getName() {
        return name;
    }

    public ComparisonFrontend getFrontend() {
        return frontend;
    }

    public ComparisonSettings getSettings() {
        return settings;
    }

    public List<Comparison> getComparisons() {
        return comparisons;
    }

    /** The snapshots to compare. */
    public Selection getCurrent() {
        return current;
    }

    public Comparison getActive() {
        return active;
    }

    public void setActive(Comparison comparison) {
        active = comparison;
    }

    /** Queues a task behind the ones queued before. */
    public void enqueue(Runnable task) {
        queue.execute(task);
    }

    /** Forgets the steps reached and starts the active comparison's input again. */
    public synchronized void reset() {
        reached.clear();
        if (active != null) {
            active.reset();
        }
    }

    /** Goes to the named step of the dialog. */
    public void showPage(String page) {
        // Other step names, and a missing active comparison, queue nothing.
        if (CHOOSE_COMPARISON.equals(page) && active != null) {
            final Comparison comparison = active;
            if (comparison.requiresSnapshotAnalysis()) {
                // Analysis is queued ahead of the pages, so the pages offer choices from analyzed
                // snapshots.
                enqueue(new SnapshotAnalysisTask(comparison));
            }
            enqueue(new Runnable() {
                @Override
                public void run() {
                    // The end step is recorded on the queue thread, before waitFor's marker task
                    // runs.
                    reach(runPages(comparison) ? DIALOG_COMPLETED : DIALOG_CANCELED);
                }
            });
        }
    }

    /**
     * Activates and checks each page on the event thread; outside command line mode the frontend
     * shows the page (with its refusal, if it refused its input) until the user goes on or cancels.
     * False as soon as the user cancels, or in command line mode as soon as a page refuses its input
     * (its message goes to the error output).
     */
    private boolean runPages(Comparison comparison) {
        for (final ComparisonSelectionPage page : comparison.getPages()) {
            // A page whose activation fails or is interrupted ends the run as a cancel.
            if (!onEventThread(page::activate)) {
                return false;
            }
            String message = null;
            // This is an array because the lambda below cannot assign a local variable.
            final boolean[] valid = new boolean[1];
            while (!valid[0]) {
                // The first showing has no message. After a refusal, the same page is shown again
                // with it.
                if (!comparison.isCommandLineMode() && !frontend.showPage(page, message)) {
                    return false;
                }
                if (!onEventThread(() -> valid[0] = page.isInputValid())) {
                    return false;
                }
                message = page.getWizardStep() == null ? null : page.getWizardStep().getErrorMessage();
                // Command line mode cannot ask again, so the first refusal ends the run.
                if (!valid[0] && comparison.isCommandLineMode()) {
                    if (message != null) {
                        System.err.println(message);
                    }
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean onEventThread(Runnable task) {
        try {
            // The task runs directly when already on the event thread, since invokeAndWait may not
            // be called from it.
            if (EventQueue.isDispatchThread()) {
                task.run();
            } else {
                EventQueue.invokeAndWait(task);
            }
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } catch (InvocationTargetException e) {
            // An exception thrown by the page is printed and counts as a cancel.
            e.getCause().printStackTrace();
            return false;
        }
    }

    private synchronized void reach(String step) {
        reached.add(step);
    }

    /** Waits until the queued work is done; whether the dialog has reached the named step. */
    public boolean waitFor(String step) {
        try {
            // The empty task queues behind all earlier work. With one thread, its completion means
            // that work has finished.
            queue.submit(() -> { }).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } catch (ExecutionException e) {
            return false;
        }
        // Synchronized with reach and reset, so the step written on the queue thread is seen here.
        synchronized (this) {
            return reached.contains(step);
        }
    }

    /** Computes the comparison's result from the parameters its pages put in. */
    public ComparisonResult createResult(Comparison comparison) throws SnapshotException, ComparisonException {
        // More than two files pass this check, but getFiles hands a two-snapshot comparison only
        // the first two.
        if (comparison.getFiles().size() < 2) {
            throw new ComparisonException("At least two snapshot files are required for a comparison.");
        }
        ComparisonContext context = new ComparisonContext();
        // Each result gets a fresh context, so parameters from an earlier run do not carry over.
        comparison.putParameters(context);
        return comparison.createResult(context);
    }
}
