/*
 * Sticker tool for text that uses the text tool panel; all sticker handling comes from
 * StickerEditorTool.
 */
package ly.img.android.sdk.tools;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.R;
import ly.img.android.ui.panels.TextToolPanel;

/**
 * Adds a text sticker typed in the text panel.
 */
public class TextEditorTool extends StickerEditorTool {
    /**
     * Parcel creator that rebuilds the tool with TextToolPanel as its panel class.
     */
    public static final Parcelable.Creator<TextEditorTool> CREATOR = new Parcelable.Creator<TextEditorTool>() {
        @Override
        public TextEditorTool createFromParcel(Parcel source) {
            return new TextEditorTool(source);
        }

        @Override
        public TextEditorTool[] newArray(int size) {
            return new TextEditorTool[size];
        }
    };

    public TextEditorTool() {
        super(R.string.imgly_tool_name_text, R.drawable.imgly_icon_tool_text, TextToolPanel.class);
    }

    protected TextEditorTool(Parcel in) {
        super(in, TextToolPanel.class);
    }
}
