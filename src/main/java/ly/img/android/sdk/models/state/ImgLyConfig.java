/*
 * Holds the editor configuration lists (tools, crop aspects, fonts, brush colours) and the
 * landscape and portrait aspects. Each setter stores the caller's list or object as is, dispatches
 * CONFIG and returns this for chaining. Tools that are AbstractEditorTool instances receive the
 * state handler in two cases: when this model is attached, or when setTools is called on an
 * already attached model. Either order of configuring and attaching therefore reaches the tools.
 */
package ly.img.android.sdk.models.state;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.sdk.models.config.AbstractConfig;
import ly.img.android.sdk.models.state.manager.StateHandler;
import ly.img.android.sdk.models.state.manager.StateObservable;
import ly.img.android.sdk.tools.AbstractEditorTool;

/**
 * The editor configuration: tools, crop aspects, fonts and brush colours.
 */
public class ImgLyConfig extends StateObservable<ImgLyConfig.Event> {

    public enum Event {
        STATE_REVERTED,
        STATE_INVALID,
        CONFIG
    }

    /**
     * The lists start empty rather than null. The getters return these live lists, so changes made
     * through them dispatch no CONFIG event.
     */
    private List<AbstractConfig.ToolConfigInterface> tools = new ArrayList<AbstractConfig.ToolConfigInterface>();
    private List<AbstractConfig.AspectConfigInterface> aspects = new ArrayList<AbstractConfig.AspectConfigInterface>();
    private List<AbstractConfig.FontConfigInterface> fonts = new ArrayList<AbstractConfig.FontConfigInterface>();
    private List<AbstractConfig.ColorConfigInterface> brushColors = new ArrayList<AbstractConfig.ColorConfigInterface>();
    /**
     * Both orientation aspects stay null until set.
     */
    private AbstractConfig.AspectConfigInterface landscapeAspect = null;
    private AbstractConfig.AspectConfigInterface portraitAspect = null;

    @Override
    protected void onAttached(StateHandler stateHandler) {
        // super runs first so that getStateHandler already returns the handler that attachTools
        // passes on.
        super.onAttached(stateHandler);
        attachTools();
    }

    private void attachTools() {
        for (AbstractConfig.ToolConfigInterface tool : tools) {
            // Tool configs that are not AbstractEditorTool are skipped and get no handler.
            if (tool instanceof AbstractEditorTool) {
                ((AbstractEditorTool) tool).setStateHandler(getStateHandler());
            }
        }
    }

    public List<AbstractConfig.ToolConfigInterface> getTools() {
        return tools;
    }

    public ImgLyConfig setTools(List<AbstractConfig.ToolConfigInterface> tools) {
        this.tools = tools;
        // Tools set after attachment get the handler too.
        if (getStateHandler() != null) {
            attachTools();
        }
        // CONFIG is dispatched whether or not a handler is present.
        dispatchEvent(Event.CONFIG);
        return this;
    }

    public List<AbstractConfig.AspectConfigInterface> getAspects() {
        return aspects;
    }

    public ImgLyConfig setAspects(List<AbstractConfig.AspectConfigInterface> aspects) {
        this.aspects = aspects;
        dispatchEvent(Event.CONFIG);
        return this;
    }

    public AbstractConfig.AspectConfigInterface getLandscapeAspect() {
        return landscapeAspect;
    }

    public ImgLyConfig setLandscapeAspect(AbstractConfig.AspectConfigInterface landscapeAspect) {
        this.landscapeAspect = landscapeAspect;
        dispatchEvent(Event.CONFIG);
        return this;
    }

    public AbstractConfig.AspectConfigInterface getPortraitAspect() {
        return portraitAspect;
    }

    public ImgLyConfig setPortraitAspect(AbstractConfig.AspectConfigInterface portraitAspect) {
        this.portraitAspect = portraitAspect;
        dispatchEvent(Event.CONFIG);
        return this;
    }

    public List<AbstractConfig.FontConfigInterface> getFonts() {
        return fonts;
    }

    public ImgLyConfig setFonts(List<AbstractConfig.FontConfigInterface> fonts) {
        this.fonts = fonts;
        dispatchEvent(Event.CONFIG);
        return this;
    }

    public List<AbstractConfig.ColorConfigInterface> getBrushColors() {
        return brushColors;
    }

    public ImgLyConfig setBrushColors(List<AbstractConfig.ColorConfigInterface> brushColors) {
        this.brushColors = brushColors;
        dispatchEvent(Event.CONFIG);
        return this;
    }
}
