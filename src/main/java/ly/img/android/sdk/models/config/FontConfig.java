/*
 * Describes one font for the text tool, loaded by TypefaceLoader either by typeface name or from a
 * file. It does not extend AbstractConfig and keeps its own selected flag, which, unlike the
 * parent's flag, is written to the parcel. createViewHolder builds a FontViewHolder that renders
 * its preview in the font itself, showing the shared previewText in the chooser and "Ag"
 * elsewhere, with the display name as the label.
 */
package ly.img.android.sdk.models.config;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import ly.img.android.R;
import ly.img.android.sdk.utils.TypefaceLoader;
import ly.img.android.ui.adapter.DataSourceListAdapter;

public class FontConfig implements AbstractConfig.FontConfigInterface<FontConfig.FontBindData> {
    /**
     * Static and shared by all fonts. It is read when a row is bound, so it must be set before
     * chooser rows are bound.
     */
    public static String previewText;

    public static final Parcelable.Creator<FontConfig> CREATOR = new Parcelable.Creator<FontConfig>() {
        @Override
        public FontConfig createFromParcel(Parcel source) {
            return new FontConfig(source);
        }

        @Override
        public FontConfig[] newArray(int size) {
            return new FontConfig[size];
        }
    };
    private final String displayName;
    private final String typefaceName;
    private final File typefaceFile;
    protected boolean selected;

    public FontConfig(String displayName, String typefaceName) {
        this.displayName = displayName;
        // The public constructor always leaves typefaceFile null; a file source arrives only from
        // a parcel.
        this.typefaceFile = null;
        this.typefaceName = typefaceName;
    }

    protected FontConfig(Parcel in) {
        typefaceName = in.readString();
        // Reads in exactly the order writeToParcel writes: typeface name, file, display name, then
        // the selected byte.
        typefaceFile = (File) in.readSerializable();
        displayName = in.readString();
        selected = in.readByte() != 0;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    public String getName() {
        return displayName;
    }

    @Override
    public DataSourceListAdapter.DataSourceViewHolder<FontBindData> createViewHolder(View view, boolean isInChooser) {
        return new FontViewHolder(view, isInChooser);
    }

    @Override
    public Object getBindData() {
        return toBindData();
    }

    @Override
    public Object getBindDataWithThumbnail() {
        // getPlaceholderBindData returns null, so this call gives nothing to bind.
        return getPlaceholderBindData();
    }

    public FontBindData getPlaceholderBindData() {
        return null;
    }

    public FontBindData toBindData() {
        return new FontBindData(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }



    @Override
    public Typeface getTypeface() {
        // A non-null typefaceName wins; the file is used only when the name is null.
        if(typefaceName != null){
            return TypefaceLoader.getTypeface(typefaceName);
        }else {
            return TypefaceLoader.getTypeface(typefaceFile);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_font;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean select) {
        selected = select;
    }

    @Override
    public int getLargeLayout() {
        return R.layout.imgly_list_item_font_big;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(typefaceName);
        // File is Serializable, so it is written that way, and a null file comes back as null.
        dest.writeSerializable(typefaceFile);
        dest.writeString(displayName);
        dest.writeByte(selected ? (byte) 1 : (byte) 0);
    }

    protected static class FontViewHolder extends DataSourceListAdapter.DataSourceViewHolder implements View.OnClickListener {
        public final View contentView;
        public final TextView labelView;
        public final TextView previewView;
        /**
         * Fixed at construction from isInChooser; it decides between previewText and the short
         * sample text.
         */
        private boolean showFontName = false;

        public FontViewHolder(View itemView, boolean isInChooser) {
            super(itemView);
            contentView = itemView.findViewById(R.id.contentHolder);
            previewView = (TextView) itemView.findViewById(R.id.text);
            labelView = (TextView) itemView.findViewById(R.id.label);

            showFontName = isInChooser;
            contentView.setOnClickListener(this);
        }

        @SuppressLint("SetTextI18n")
        protected void updatePreview(FontBindData bindData) {
            Typeface typeface = bindData.font.getTypeface();
            // The preview is rendered in the font itself, so the row shows what the font looks
            // like.
            previewView.setTypeface(typeface);

            if (showFontName) {
                previewView.setText(previewText);
            } else {
                previewView.setText("Ag");
            }
            labelView.setText(bindData.font.getName());
        }

        @Override
        @SuppressLint("SetTextI18n")
        protected void bindData(Object s) {
            updatePreview((FontBindData) s);
        }

        @Override
        public void setSelectedState(boolean selected) {
            contentView.setSelected(selected);
        }

        @Override
        public void onClick(View v) {
            // The click is dispatched before the selection, the reverse of ConfigViewHolder.
            dispatchClick();
            dispatchSelection();
        }
    }

    public static class FontBindData extends AbstractConfig.BindData {

        final FontConfig font;

        public FontBindData(FontConfig font) {
            // The parent's config and thumbnail stay null. The font is kept in its own field,
            // which FontViewHolder reads instead.
            super(null, null);
            this.font = font;
        }
    }
}
