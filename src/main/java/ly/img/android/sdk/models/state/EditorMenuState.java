/*
 * Tracks which editor tool is open and ties each tool session to the Settings models' saved state.
 * openTool snapshots every Settings model before the tool's onOpen runs. leaveToolMode(true)
 * restores them to that snapshot before the tool's onLeave runs. Both methods dispatch their event
 * last, after currentTool has been updated.
 */
package ly.img.android.sdk.models.state;

import ly.img.android.sdk.models.state.manager.Settings;
import ly.img.android.sdk.models.state.manager.StateObservable;
import ly.img.android.sdk.tools.AbstractEditorTool;

/**
 * Which tool is open; null means the tool menu is shown.
 */
public class EditorMenuState extends StateObservable<EditorMenuState.Event> {

    public enum Event {
        STATE_REVERTED,
        STATE_INVALID,
        TOOL_OPENED,
        TOOL_LEFT
    }

    private AbstractEditorTool currentTool = null;

    public AbstractEditorTool getCurrentTool() {
        return currentTool;
    }

    public void openTool(AbstractEditorTool tool) {
        // The state at opening is what a cancel returns to.
        for (StateObservable model : getStateHandler().getStateModels()) {
            if (model instanceof Settings) {
                ((Settings) model).saveInitState();
            }
        }
        currentTool = tool;
        tool.onOpen();
        dispatchEvent(Event.TOOL_OPENED);
    }

    /**
     * Needs a tool to be open: with currentTool null, the onLeave call fails.
     */
    public void leaveToolMode(boolean cancel) {
        if (cancel) {
            for (StateObservable model : getStateHandler().getStateModels()) {
                if (model instanceof Settings) {
                    ((Settings) model).revertState();
                }
            }
        }
        // onLeave runs after any revert, so the models already hold their restored values.
        currentTool.onLeave(cancel);
        currentTool = null;
        dispatchEvent(Event.TOOL_LEFT);
    }
}
