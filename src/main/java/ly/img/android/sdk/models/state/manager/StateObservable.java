package ly.img.android.sdk.models.state.manager;

/**
 * A state model of a StateHandler; its events are the ordinals of E.
 */
public abstract class StateObservable<E extends Enum<E>> {
    private StateHandler stateHandler = null;

    protected void onAttached(StateHandler stateHandler) {
        this.stateHandler = stateHandler;
    }

    public StateHandler getStateHandler() {
        return stateHandler;
    }

    public <T extends StateObservable> T getSettingsModel(Class<T> stateClass) {
        return stateHandler.getStateModel(stateClass);
    }

    protected void dispatchEvent(E event) {
        dispatchEvent(event.ordinal());
    }

    void dispatchEvent(int eventNumber) {
        // Nothing is dispatched before the model is attached.
        if (stateHandler != null) {
            stateHandler.dispatch(this, eventNumber);
        }
    }
}
