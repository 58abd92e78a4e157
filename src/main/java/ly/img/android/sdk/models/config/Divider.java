/*
 * Placeholder list entry that implements the tool, font, filter, sticker and aspect interfaces, so
 * that one type can be inserted into any of those lists. Every interface method returns null,
 * false or 0, or does nothing, and the entry is never selectable. Its view holder binds nothing,
 * so only the layout appears.
 */
package ly.img.android.sdk.models.config;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.io.InputStream;

import ly.img.android.R;
import ly.img.android.sdk.gles.Texture;
import ly.img.android.ui.adapter.DataSourceListAdapter;

public class Divider extends AbstractConfig implements
        AbstractConfig.ToolConfigInterface,
        AbstractConfig.FontConfigInterface<AbstractConfig.BindData>,
        AbstractConfig.ImageFilterInterface,
        AbstractConfig.StickerConfigInterface,
        AbstractConfig.AspectConfigInterface

{

    public static final Parcelable.Creator<Divider> CREATOR = new Parcelable.Creator<Divider>() {
        @Override
        public Divider createFromParcel(Parcel source) {
            return new Divider(source);
        }

        @Override
        public Divider[] newArray(int size) {
            return new Divider[size];
        }
    };

    public Divider() {
        // No name and the default -2 resource, so the entry has no drawable and no thumbnail
        // source of its own.
        super("");
    }

    protected Divider(Parcel in) {
        super(in);
    }

    /**
     * Both overrides are empty, so nothing in the layout changes on bind or on selection.
     */
    private static class DividerViewHolder extends DataSourceListAdapter.DataSourceViewHolder {

        public DividerViewHolder(View itemView) {
            super(itemView);
        }


        @Override
        protected void bindData(Object s) {

        }

        @Override
        public void setSelectedState(boolean selected) {

        }
    }

    @Override
    public Typeface getTypeface() {
        return null;
    }

    @Override
    public boolean isFreeAspect() {
        return false;
    }

    @Override
    public float getAspectRatio() {
        return 0;
    }

    @Override
    public InputStream openStream() {
        return null;
    }

    @Override
    public DataSourceListAdapter.DataSourceViewHolder createViewHolder(View view, boolean isInChooser) {
        // Overrides the parent so that ConfigViewHolder, which looks up label and image views, is
        // never created for this layout.
        return new DividerViewHolder(view);
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_devider;
    }

    @Override
    public int getLargeLayout() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adds nothing to the parent fields, matching the Parcel constructor, which reads only
        // those.
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public StickerConfigInterface.STICKER_TYPE getStickerType() {
        // Callers get null rather than IMAGE or TEXT and must allow for that.
        return null;
    }

    @Override
    public int getStickerId() {
        return 0;
    }

    @Override
    public boolean isUnset() {
        return false;
    }

    @Override
    public void applyToTexture(Texture sampleTexture, float[] modelMatrix, float[] textureMatrix, float intensity) {

    }

    @Override
    public Bitmap applyFilter(Bitmap source, float intensity, boolean supportGPU) {
        // Returns null rather than the source bitmap.
        return null;
    }

    @Override
    public void release() {

    }

    @Override
    public boolean needsUpdate() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
