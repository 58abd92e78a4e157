/*
 * Holds where the camera saves its photos and builds the output file path from a directory and a
 * file prefix. The path is made lazily by getOutputPath and cached. setFilePrefix and
 * setOutputFile clear that cache and dispatch OUTPUT_PATH, so the next request builds a new path.
 * All four strings travel through a Parcel in a fixed order.
 */
package ly.img.android.sdk.models.state;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import ly.img.android.sdk.models.constant.Directory;
import ly.img.android.sdk.models.state.manager.Settings;

public class CameraSettings extends Settings<CameraSettings.Event> {
    public static final Parcelable.Creator<CameraSettings> CREATOR = new Parcelable.Creator<CameraSettings>() {
        @Override
        public CameraSettings createFromParcel(Parcel parcel) {
            return parseParcel(parcel);
        }

        @Override
        public CameraSettings[] newArray(int size) {
            return createArray(size);
        }

        public CameraSettings[] createArray(int size) {
            return new CameraSettings[size];
        }

        public CameraSettings parseParcel(Parcel parcel) {
            return new CameraSettings(parcel);
        }
    };

    public CameraSettings() {
        super(Event.class);
    }

    /**
     * Reads the strings in the same order writeToParcel writes them, so a cached output path
     * survives the round trip.
     */
    protected CameraSettings(Parcel in) {
        super(in);
        outputDirectory = in.readString();
        filePrefix = in.readString();
        outputPath = in.readString();
        cameraRollIntent = in.readString();
    }

    public CameraSettings setFilePrefix(String filePrefix) {
        this.filePrefix = filePrefix;
        outputPath = null;
        dispatchEvent(Event.OUTPUT_PATH);
        return this;
    }

    /**
     * Stores the absolute path of fileName inside the public directory of outputDirectory as the
     * base directory; getOutputPath then places its generated file name beneath that path.
     */
    public CameraSettings setOutputFile(Directory outputDirectory, String fileName) {
        File dir = Environment.getExternalStoragePublicDirectory(outputDirectory.folder);
        File file = new File(dir, fileName);
        outputPath = null;
        this.outputDirectory = file.getAbsolutePath();
        dispatchEvent(Event.OUTPUT_PATH);
        return this;
    }

    public String getOutputPath() {
        // Built once and reused until a setter clears it, so repeated calls keep the same
        // timestamp. Example: with no directory and no prefix set and the clock at 1000 ms, the
        // result is the public DCIM path followed by /img_1000.jpg.
        if (outputPath == null) {
            String dirName = outputDirectory;
            if (dirName == null) {
                dirName = Environment.getExternalStoragePublicDirectory(Directory.DCIM.folder).getAbsolutePath();
            }

            String filename = filePrefix == null ? "img_" : filePrefix;

            dirName = new File(dirName).getAbsolutePath();

            dirName = dirName + "/" + filename + System.currentTimeMillis() + ".jpg";
            outputPath = dirName;
        }
        return outputPath;
    }

    public enum Event {
        OUTPUT_PATH,
        CAMERA_ROLL_INTENT,
    }

    private String outputDirectory = null;
    private String filePrefix = null;
    private String outputPath = null;
    private String cameraRollIntent = null;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(outputDirectory);
        parcel.writeString(filePrefix);
        parcel.writeString(outputPath);
        parcel.writeString(cameraRollIntent);
    }
}
