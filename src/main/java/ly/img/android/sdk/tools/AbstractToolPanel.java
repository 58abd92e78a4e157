package ly.img.android.sdk.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The panel view of a tool. attach inflates it into the editor's panel container, detach removes
 * it again.
 */
public abstract class AbstractToolPanel<T extends AbstractEditorTool> {
    private ViewGroup parent;
    private View panelView;

    protected abstract int getLayoutResId();

    protected void onCreate(Context context, View panelView, T tool) {

    }

    /**
     * @return the duration of the hide animation in ms.
     */
    protected int onHide(View panelView, boolean cancelled) {
        return 0;
    }

    protected abstract void onDestroy();

    public final View attach(ViewGroup parent, T tool) {
        this.parent = parent;
        Context context = parent.getContext();
        panelView = LayoutInflater.from(context).inflate(getLayoutResId(), parent, false);
        parent.addView(panelView);
        onCreate(context, panelView, tool);
        return panelView;
    }

    public final void detach(boolean cancelled) {
        onHide(panelView, cancelled);
        parent.removeView(panelView);
        onDestroy();
    }
}
