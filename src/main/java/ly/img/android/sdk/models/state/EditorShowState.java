package ly.img.android.sdk.models.state;

import android.graphics.Rect;

import ly.img.android.sdk.models.state.manager.StateObservable;

/**
 * Where the editor shows the photo: the stage (the preview area) and the photo's rect on it.
 */
public class EditorShowState extends StateObservable<EditorShowState.Event> {

    public enum Event {
        STATE_REVERTED,
        STATE_INVALID,
        IMAGE_RECT,
        STAGE_RECT
    }

    private final Rect stageRect = new Rect();
    // null until the editor has placed the photo
    private Rect imageRect = null;

    public Rect getImageRect() {
        return imageRect;
    }

    public Rect getStageRect() {
        return stageRect;
    }

    public int getStageWidth() {
        return stageRect.width();
    }

    public int getStageHeight() {
        return stageRect.height();
    }

    public void setStageRect(Rect stage) {
        stageRect.set(stage);
        dispatchEvent(Event.STAGE_RECT);
    }

    public void setImageRect(Rect image) {
        imageRect = new Rect(image);
        dispatchEvent(Event.IMAGE_RECT);
    }
}
