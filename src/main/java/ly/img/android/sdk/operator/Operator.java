/*
 * Holds the editing pipeline as a sorted set of operations and listens to the StateHandler for
 * state events. Before insertion, each operation's priority is looked up by name in a configurable
 * enum and stored on the operation as its ordinal. Changing that enum recomputes the priority of
 * every member by reinserting it. A final result is obtained by asking the last element of the set
 * for the region of a new Request, either directly or on a worker thread that hands the answer to
 * a Callback. When caching is enabled, a reverted or invalid state moves the OperatorCache to the
 * matching operation, and invalidate clears the cache and detaches the listener.
 */
package ly.img.android.sdk.operator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import ly.img.android.sdk.models.chunk.ChunkModelInterface;
import ly.img.android.sdk.models.chunk.Request;
import ly.img.android.sdk.models.state.manager.Settings;
import ly.img.android.sdk.models.state.manager.StateHandler;
import ly.img.android.sdk.models.state.manager.StateObservable;
import ly.img.android.sdk.utils.ThreadUtils;

public class Operator extends TreeSet implements StateHandler.Callback {

    private static final Class<? extends Enum> defaultPriorityClass = Priority.class;
    private Class<? extends Enum> priorityClass;

    private StateHandler stateHandler;

    private OperatorCache cache;
    /**
     * This flag is fixed at construction; while it is false, getCache returns null and no cache
     * object is ever created.
     */
    private final boolean cacheEnabled;

    public interface Callback {
        void onAnswer(Operator operator, ChunkModelInterface.SourceRequestAnswer answer);
    }

    public Operator(StateHandler stateHandler, boolean cacheEnabled) {
        this.stateHandler = stateHandler;
        // The registration made here is undone only by invalidate.
        this.stateHandler.addCallback(this);
        this.cacheEnabled = cacheEnabled;

        // The set is still empty at this point, so this call only sets the enum and reinserts
        // nothing.
        setPriorityClass(defaultPriorityClass);
    }

    public StateHandler getStateHandler() {
        return stateHandler;
    }

    private int resolvePriority(AbstractOperation operation) {
        // The operation's priority is matched by enum constant name in the current priorityClass,
        // and its ordinal is what gets stored, so the order of constants in that enum decides the
        // values.
        Enum en = Enum.valueOf(priorityClass, operation.getPriority().name());

        if (en != null) {
            return en.ordinal();
        } else {
            if (priorityClass == defaultPriorityClass) {
                throw new RuntimeException("\nMissing Priority \"" + operation.getPriority().name() + "\" please set your own 'PriorityTable.class'\n");
            } else {
                throw new RuntimeException("\nMissing Priority \"" + operation.getPriority().name() + "\" please add this priority to you enum \"" + priorityClass.getName() + "\"\n");
            }
        }
    }

    public void setPriorityClass(Class<? extends Enum> priorityClass) {
        this.priorityClass = priorityClass;

        // Every member is reinserted so that its stored priority is recomputed from the new enum.
        reinsertAll();
    }

    private void reinsertAll() {
        // iterate over a snapshot, replace() modifies the set
        for (Object object : new ArrayList<Object>(this)) {
            replace((AbstractOperation) object);
        }
    }

    @Override
    public void onStateEvent(StateObservable stateObservable, int eventNumber) {
        switch (eventNumber) {
            // A reverted or invalidated state moves the cache to the first cacheable operation whose
            // state class matches the changed state.
            case Settings.EVENT_REVERTED:
            case Settings.EVENT_INVALID:
                // Without caching getCache returns null, so this check also keeps switchTo from
                // being called on null.
                if (cacheEnabled) {
                    for (Iterator<AbstractOperation> iterator = iterator(); iterator.hasNext(); ) {
                        AbstractOperation operation = iterator.next();
                        if (operation.stateClass.isInstance(stateObservable)) {
                            boolean cache = operation.isCacheable();
                            if (cache) {
                                // Only the first cacheable match in iteration order is used; the
                                // break stops the search there.
                                getCache().switchTo(operation);
                                break;
                            }
                        }
                    }
                }
                break;
            default:
                // Nothing
        }

    }

    void onResume() {
        stateHandler.onResume();
    }

    void onPause() {
        stateHandler.onPause();
    }

    /**
     * Once the callback is removed, no more state events reach this operator.
     */
    public void invalidate() {
        OperatorCache operatorCache = getCache();
        if (operatorCache != null) {
            operatorCache.clear();
        }

        if (stateHandler != null) {
            stateHandler.removeCallback(this);
        }
    }

    /**
     * Removing and then adding again recomputes the operation's priority before it goes back into
     * the set. Each override is then replaced in the order given, so replace(a, b, c) refreshes a,
     * then b, then c.
     */
    public void replace(AbstractOperation operation, AbstractOperation... overrideBy) {
        remove(operation);
        addOperation(operation);
        for (AbstractOperation override : overrideBy) {
            replace(override);
        }
    }

    @SuppressWarnings("unchecked")
    public void runInBackground(Callback callback) {
        class BackgroundRunner extends ThreadUtils.WorkerThreadRunnable {
            Callback callback;

            BackgroundRunner(Callback callback) {
                this.callback = callback;
            }

            @Override
            public final void run() {
                callback.onAnswer(Operator.this, getSourceAnswer(false));
            }
        }
        BackgroundRunner runnable = new BackgroundRunner(callback);
        // The runner works on a thread named "Operator" plus toString(), so the callback is
        // invoked on that thread and not on the caller's.
        ThreadUtils.runOnThread("Operator" + this.toString(), ThreadUtils.PRIORITY.MAX_PRIORITY, runnable);
    }

    @Deprecated
    @Override
    public boolean remove(Object o) {
        return super.remove(o);
    }

    @Deprecated
    @Override
    public boolean add(Object o) {
        // Any non-operation element fails the cast here, so only AbstractOperation instances can
        // enter the set.
        return this.addOperation((AbstractOperation) o);
    }

    @Deprecated
    public boolean addOperation(AbstractOperation operation) {
        // The priority is set before super.add, so the operation carries the current enum's value
        // when the set places it.
        operation.priority = resolvePriority(operation);
        return super.add(operation);
    }

    @Deprecated
    @Override
    public boolean addAll(Collection c) {
        return super.addAll(c);
    }

    @Deprecated
    @Override
    public boolean removeAll(Collection c) {
        return super.removeAll(c);
    }

    /**
     * The cache is created lazily on first use, and it is null whenever caching is disabled, so
     * callers must check for null.
     */
    OperatorCache getCache() {
        if (!cacheEnabled) {
            return null;
        } else {
            if (cache == null) {
                cache = new OperatorCache(this);
            }
        }
        return cache;
    }

    ChunkModelInterface.SourceRequestAnswer getSourceAnswer(boolean isInBackground) {
        ChunkModelInterface.Request request = new Request(cacheEnabled);

        request.setInBackground(isInBackground);
        // Only the last element of the set is asked for a result, for the region of a fresh
        // Request. On an empty set, last() throws NoSuchElementException.
        ChunkModelInterface.RequestResult result = ((AbstractOperation) last()).requestResult(this, request.getRegion());

        // If the last operation returns no result, the caller receives null instead of an answer.
        return result != null ? result.toSourceAnswer() : null;
    }

    <StateClass extends StateObservable> StateClass getState(Class<StateClass> stateClass) {
        return stateHandler.getStateModel(stateClass);
    }

    @Deprecated
    @Override
    public Object ceiling(Object key) {
        return findCeiling((AbstractOperation) key);
    }

    @Deprecated
    public AbstractOperation findCeiling(AbstractOperation key) {
        return (AbstractOperation) super.ceiling(key);
    }

}
