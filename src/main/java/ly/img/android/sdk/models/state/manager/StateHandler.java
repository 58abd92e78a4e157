/*
 * Keeps one state model per class, building each one the first time it is asked for, and passes
 * every event a model dispatches first to the registered callbacks and then to the matching
 * @OnStateEvent methods of all attached models. Between onPause and onResume, events are queued in
 * dispatch order instead of delivered, and onResume drains that queue. The model map, the model
 * list and the callback list are guarded by the handler's lock, while delivery itself runs outside
 * the lock on copies of them.
 */
package ly.img.android.sdk.models.state.manager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ly.img.android.sdk.models.state.ImgLyConfig;

/**
 * Creates the state models on demand, one per class, and delivers their events to the callbacks
 * and to the @OnStateEvent methods of the attached models.
 */
public class StateHandler {
    private final HashMap<Class, StateObservable> models = new HashMap<Class, StateObservable>();
    /**
     * Models in attach order, which is the order delivery visits them; the config attached by the
     * constructor always comes first.
     */
    private final ArrayList<StateObservable> modelList = new ArrayList<StateObservable>();
    private final ArrayList<Callback> callbacks = new ArrayList<Callback>();
    /**
     * Each entry is {source, Integer event number}, held in the order dispatch received them.
     */
    private final ArrayList<Object[]> heldEvents = new ArrayList<Object[]>();
    private boolean paused = false;

    public interface Callback {
        void onStateEvent(StateObservable stateObservable, int eventNumber);
    }

    /**
     * The config is attached directly, so getStateModel(ImgLyConfig.class) returns this instance
     * instead of building a new one.
     */
    public StateHandler(ImgLyConfig config) {
        attach(ImgLyConfig.class, config);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends StateObservable> T getStateModel(Class<T> stateClass) {
        StateObservable model = models.get(stateClass);
        if (model == null) {
            try {
                // Needs a no-argument constructor, which may be private; a missing constructor or
                // one that throws surfaces as a RuntimeException.
                Constructor<T> constructor = stateClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                model = constructor.newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // The model is attached only after construction succeeds, so a class that failed is
            // tried again on the next request.
            attach(stateClass, model);
        }
        return (T) model;
    }

    private void attach(Class stateClass, StateObservable model) {
        models.put(stateClass, model);
        modelList.add(model);
        model.onAttached(this);
    }

    public synchronized List<StateObservable> getStateModels() {
        return new ArrayList<StateObservable>(modelList);
    }

    public synchronized void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public synchronized void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        // Checking paused on every pass lets a callback that pauses the handler stop the drain;
        // the remaining events stay queued for the next onResume.
        while (!paused && heldEvents.size() > 0) {
            Object[] event = heldEvents.remove(0);
            deliver((StateObservable) event[0], (Integer) event[1]);
        }
    }

    public void dispatch(StateObservable source, int eventNumber) {
        if (paused) {
            heldEvents.add(new Object[]{source, eventNumber});
        } else {
            deliver(source, eventNumber);
        }
    }

    private void deliver(StateObservable source, int eventNumber) {
        ArrayList<Callback> callbackList;
        synchronized (this) {
            // A copy, so callbacks may add or remove callbacks while being called; such changes
            // take effect from the next event.
            callbackList = new ArrayList<Callback>(callbacks);
        }
        for (Callback callback : callbackList) {
            callback.onStateEvent(source, eventNumber);
        }
        // getStateModels is also a copy, so a model first created during this delivery, for
        // example as a parameter in invoke, is not visited for the current event. Superclasses are
        // walked as well, so annotated methods declared in a parent class, private ones included,
        // are found.
        for (StateObservable model : getStateModels()) {
            for (Class<?> c = model.getClass(); c != null; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    OnStateEvent annotation = method.getAnnotation(OnStateEvent.class);
                    // With isInstance, an annotation may name a base class and match events from
                    // any subclass of it.
                    if (annotation != null && annotation.event() == eventNumber && annotation.stateClass().isInstance(source)) {
                        invoke(model, method);
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void invoke(StateObservable model, Method method) {
        Class[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // Each parameter is resolved by its declared type, and that model is created if it
            // isn't attached yet.
            args[i] = getStateModel(types[i]);
        }
        try {
            method.setAccessible(true);
            method.invoke(model, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
