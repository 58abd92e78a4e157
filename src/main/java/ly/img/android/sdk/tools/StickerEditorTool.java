package ly.img.android.sdk.tools;

import android.os.Parcel;

import ly.img.android.sdk.models.config.AbstractConfig;
import ly.img.android.sdk.models.state.LayerListSettings;
import ly.img.android.sdk.models.state.StickerLayerSettings;

/**
 * Base of the sticker tools: the current sticker config is held by the StickerLayerSettings,
 * which draws it as a layer.
 */
public abstract class StickerEditorTool extends AbstractEditorTool {

    protected StickerEditorTool(int nameRes, int drawableRes, Class<? extends AbstractToolPanel> panelClass) {
        super(nameRes, drawableRes, panelClass);
    }

    protected StickerEditorTool(Parcel in, Class<? extends AbstractToolPanel> panelClass) {
        super(in, panelClass);
    }

    /**
     * @return the current sticker config when it is an instance of configClass, else null.
     */
    public Object getCurrentConfig(Class configClass) {
        Object config = getStateHandler().getStateModel(StickerLayerSettings.class).getStickerConfig();
        return configClass.isInstance(config) ? config : null;
    }

    public void setCurrentConfig(AbstractConfig.StickerConfigInterface config) {
        StickerLayerSettings stickerLayer = getStateHandler().getStateModel(StickerLayerSettings.class);
        LayerListSettings layerList = getStateHandler().getStateModel(LayerListSettings.class);
        stickerLayer.setStickerConfig(config);
        if (!layerList.getLayerSettingsList().contains(stickerLayer)) {
            layerList.addLayer(stickerLayer);
        }
        layerList.invalidateState();
    }
}
