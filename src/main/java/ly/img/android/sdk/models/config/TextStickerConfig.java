/*
 * Describes one text sticker: the text, which the super constructor stores as the config's name,
 * plus alignment, font, text colour and background colour. All of these are fixed at construction.
 * writeToParcel writes the super fields first, then the align name, the font, the colour and the
 * background colour. The Parcel constructor reads them back in exactly that order. As a sticker
 * config it reports the TEXT type and id 0, is always selectable, never unset, and opens no
 * stream.
 */
package ly.img.android.sdk.models.config;

import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.InputStream;

import ly.img.android.R;

/**
 * A text sticker: the text (also its name), alignment, font and colours.
 */
public class TextStickerConfig extends AbstractConfig implements AbstractConfig.StickerConfigInterface {

    public static final Parcelable.Creator<TextStickerConfig> CREATOR = new Parcelable.Creator<TextStickerConfig>() {
        @Override
        public TextStickerConfig createFromParcel(Parcel source) {
            return new TextStickerConfig(source);
        }

        @Override
        public TextStickerConfig[] newArray(int size) {
            return new TextStickerConfig[size];
        }
    };
    private final Paint.Align align;
    private final FontConfigInterface font;
    private final int color;
    private final int backgroundColor;

    public TextStickerConfig(String text, Paint.Align align, FontConfigInterface font, int color, int backgroundColor) {
        // The text becomes the name, which is why getText simply returns getName.
        super(text);
        this.align = align;
        this.font = font;
        this.color = color;
        this.backgroundColor = backgroundColor;
    }

    protected TextStickerConfig(Parcel in) {
        super(in);
        // Reads the name written by writeToParcel; the read order here must match the write order
        // field for field.
        align = Paint.Align.valueOf(in.readString());
        // The FontConfigInterface class loader is used to recreate whatever font config was
        // written.
        font = in.readParcelable(FontConfigInterface.class.getClassLoader());
        color = in.readInt();
        backgroundColor = in.readInt();
    }

    public String getText() {
        return getName();
    }

    public Paint.Align getAlign() {
        return align;
    }

    public FontConfigInterface getFont() {
        return font;
    }

    public int getColor() {
        return color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The enum is written by name and rebuilt with valueOf on read.
        dest.writeString(align.name());
        dest.writeParcelable(font, flags);
        dest.writeInt(color);
        dest.writeInt(backgroundColor);
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_sticker;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public STICKER_TYPE getStickerType() {
        return STICKER_TYPE.TEXT;
    }

    @Override
    public int getStickerId() {
        // Text stickers have no resource id, so 0 is returned.
        return 0;
    }

    @Override
    public boolean isUnset() {
        return false;
    }

    @Override
    public InputStream openStream() {
        // No stream is offered, because the sticker layer draws the text directly rather than an
        // image.
        return null;
    }
}
