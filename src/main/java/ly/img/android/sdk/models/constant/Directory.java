package ly.img.android.sdk.models.constant;

import android.os.Environment;

/**
 * Public storage folders the result can be saved in.
 */
public enum Directory {
    DCIM(Environment.DIRECTORY_DCIM);

    public final String folder;

    Directory(String folder) {
        this.folder = folder;
    }
}
