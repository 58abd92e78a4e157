/*
 * Base for list-item configurations that carry a display name and an optional drawable resource
 * id, where -2 means no resource. Subclasses add their own fields and extend writeToParcel and the
 * Parcel constructor, calling the parent first so that name and resourceId are read back in the
 * order they were written. For display, toBindData or toBindDataWithThumbnail wraps the config in
 * a BindData, and ConfigViewHolder shows its name plus either the resource drawable or the decoded
 * thumbnail. Configs without a resource decode their thumbnail from the static contentUri, which
 * every config shares.
 */
package ly.img.android.sdk.models.config;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import ly.img.android.ImgLySdk;
import ly.img.android.R;
import ly.img.android.sdk.gles.Texture;
import ly.img.android.sdk.utils.BitmapFactoryUtils;
import ly.img.android.ui.adapter.DataSourceListAdapter;

public abstract class AbstractConfig implements DataSourceInterface<AbstractConfig.BindData> {

    // Source of the thumbnail for configs that have no drawable resource.
    protected static Uri contentUri = null;
    /**
     * Set through setSelected and reported by isSelected; writeToParcel does not store it.
     */
    protected boolean selected = false;
    private final String name;
    private final int resourceId;

    //<editor-fold desc="Constractors" defaultstate="collapsed">

    protected AbstractConfig(String name) {
        // -2 marks a config with no drawable; hasResourceId and loadBitmap test for exactly this
        // value.
        this(name, -2);
    }

    protected AbstractConfig(int name) {
        // Here name is a string resource id, resolved once through the app resources so that
        // getName returns the text.
        this(ImgLySdk.getAppResource().getString(name), -2);
    }

    protected AbstractConfig(int name, int resourceId) {
        this(ImgLySdk.getAppResource().getString(name), resourceId);
    }

    protected AbstractConfig(String name, int resourceId) {
        this.name = name;
        this.resourceId = resourceId;
    }

    protected AbstractConfig(Parcel in) {
        name = in.readString();
        resourceId = in.readInt();
        // Any config rebuilt from a parcel starts selected, because writeToParcel stores only name
        // and resourceId.
        selected = true;
    }

    //</editor-fold>


    //<editor-fold desc="Protected functions" defaultstate="collapsed">
    private Bitmap loadBitmap(int requireMinSize) {
        Bitmap bitmap = null;
        InputStream inputStream;
        // Without a resource the bitmap comes from the shared contentUri; when that is null the
        // result stays null.
        if (resourceId == -2) {
            if (contentUri != null) {
                inputStream = null;
                try {
                    // openInputStream reports a missing target with FileNotFoundException, which
                    // is an IOException, so that failure and any other I/O failure while decoding
                    // are caught and the method returns null instead of throwing.
                    inputStream = ImgLySdk.getAppContext().getContentResolver().openInputStream(contentUri);
                    bitmap = BitmapFactoryUtils.decodeStream(inputStream, requireMinSize);
                } catch (IOException e) {
                    // do nothing
                } finally {
                    // The stream is closed in finally whether or not decoding succeeded; a failure
                    // while closing is ignored as well.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        // do nothing
                    }
                }
            }
        } else {
            // requireMinSize is handed unchanged to the decoder in both branches.
            bitmap = BitmapFactoryUtils.decodeResource(ImgLySdk.getAppResource(), resourceId, requireMinSize);
        }
        return bitmap;
    }

    //</editor-fold>


    //<editor-fold desc="Configs Interface" defaultstate="collapsed">

    public interface AspectConfigInterface extends DataSourceInterface<BindData> {
        boolean isFreeAspect();

        float getAspectRatio();
    }

    public interface ColorConfigInterface extends DataSourceInterface<BindData> {

        int getColor();
    }

    public interface ToolConfigInterface extends DataSourceInterface<BindData> {
    }

    public interface ImageFilterInterface extends DataSourceInterface<BindData> {

        Bitmap applyFilter(Bitmap source, float intensity, boolean supportGPU);

        void applyToTexture(Texture sampleTexture, float[] modelMatrix, float[] textureMatrix, float intensity);

        void release();

        boolean needsUpdate();
    }

    public interface FontConfigInterface<T> extends DataSourceInterface<T> {

        Typeface getTypeface();
    }

    public interface StickerConfigInterface extends DataSourceInterface<BindData> {

        enum STICKER_TYPE {IMAGE, TEXT}

        STICKER_TYPE getStickerType();

        int getStickerId();

        boolean isUnset();

        InputStream openStream() throws FileNotFoundException;
    }

    public interface FrameConfigInterface extends AspectConfigInterface {

        boolean isSameAspect(AspectConfigInterface aspect);

        float computeScale(Rect windowRect);

        Rect computeFrameRect(Rect windowRect);

        boolean hasFixedSize();

        boolean isFixedAspect();

        int getWidth();

        int getHeight();

        float[] getTransformValues();

        int getFrameId();

    }

    //</editor-fold>


    //<editor-fold desc="Interface Implementations" defaultstate="collapsed">

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean select) {
        this.selected = select;
    }

    @Override
    public DataSourceListAdapter.DataSourceViewHolder<BindData> createViewHolder(View view, boolean isInChooser) {
        return new ConfigViewHolder(view);
    }

    @Override
    public Object getBindData() {
        // The BindData built here has no thumbnail, so the holder shows only the resource
        // drawable, or hides the image when there is none.
        return toBindData();
    }

    @Override
    public Object getBindDataWithThumbnail() {
        return toBindDataWithThumbnail();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(resourceId);
    }

    @Override
    public int getLargeLayout() {
        return 0;
    }

    //</editor-fold>


    public Bitmap getDefaultThumbnail() {
        // Only forwards -1 as requireMinSize, so a subclass that overrides getThumbnail changes
        // this result too.
        return getThumbnail(-1);
    }

    public Bitmap getThumbnail(int requireMinSize) {
        return loadBitmap(requireMinSize);
    }

    public String getName() {
        return name;
    }

    public BindData toBindData() {
        return new BindData(this, null);
    }

    public BindData toBindDataWithThumbnail() {
        // A thumbnail is decoded only when there is no resource id; when there is one,
        // updateContent checks hasResourceId first and draws the resource, so any thumbnail would
        // be ignored.
        return new BindData(this,
                hasResourceId() ? null : getDefaultThumbnail()
        );
    }

    public int getResourceId() {
        return resourceId;
    }

    public boolean hasResourceId() {
        return resourceId != -2;
    }

    /**
     * Pairs a config with a thumbnail that may be null; the view holders read both fields
     * directly.
     */
    public static class BindData {
        final AbstractConfig config;
        final Bitmap thumbnail;

        public BindData(AbstractConfig config, Bitmap thumbnail) {
            this.config = config;
            this.thumbnail = thumbnail;
        }
    }

    protected static class ConfigViewHolder
            extends DataSourceListAdapter.DataSourceViewHolder
            implements View.OnClickListener {

        public final View contentView;
        public final TextView labelView;
        public final ImageView imageView;
        /**
         * Records whether the image view currently shows something; updateContent sets it in each
         * of its three branches.
         */
        private volatile boolean hasContent = false;

        public ConfigViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.contentHolder);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            labelView = (TextView) itemView.findViewById(R.id.label);
            contentView.setOnClickListener(this);
        }

        protected void updateContent(BindData bindData) {
            labelView.setText(bindData.config.getName());

            // The resource takes priority over the thumbnail. With neither, the image is made
            // fully transparent rather than cleared, so a bitmap from an earlier bind stays set
            // but is invisible.
            if (bindData.config.hasResourceId()) {
                hasContent = true;
                imageView.setImageResource(bindData.config.getResourceId());
                imageView.setAlpha(1f);
            } else if (bindData.thumbnail != null) {
                hasContent = true;
                imageView.setImageBitmap(bindData.thumbnail);
                imageView.setAlpha(1f);
            } else {
                hasContent = false;
                imageView.setAlpha(0f);
            }
        }

        @Override
        protected void bindData(Object s) {
            updateContent((BindData) s);
        }

        @Override
        public void setSelectedState(boolean selected) {
            contentView.setSelected(selected);
        }

        @Override
        public void onClick(View v) {
            // Selection is dispatched before the click; FontViewHolder uses the reverse order.
            dispatchSelection();
            dispatchClick();
        }
    }
}
