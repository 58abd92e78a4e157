/*
 * Describes a frame built from a drawable and computes where that frame lands inside a window. The
 * frame and content rectangles are derived lazily from the drawable's decoded dimensions and then
 * cached. computeScale fits the frame rectangle into the window, computeFrameRect scales the union
 * of content and frame rectangles and centers it, and getTransformValues returns an offset and
 * scale triple. The aspect ratio comes from the linked aspect config when that config is fixed,
 * and otherwise from the frame rectangle. Only create() and the Parcel constructor build
 * instances.
 */
package ly.img.android.sdk.models.config;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.ImgLySdk;
import ly.img.android.R;
import ly.img.android.sdk.operator.ChunkIntermediary;
import ly.img.android.sdk.utils.BitmapFactoryUtils;

public class FrameConfig extends AbstractConfig implements AbstractConfig.FrameConfigInterface {

    public static final Parcelable.Creator<FrameConfig> CREATOR = new Parcelable.Creator<FrameConfig>() {
        @Override
        public FrameConfig createFromParcel(Parcel source) {
            return new FrameConfig(source);
        }

        @Override
        public FrameConfig[] newArray(int size) {
            return new FrameConfig[size];
        }
    };
    private final int resourceId2;
    private final int typeId;
    private Rect frameRect;
    private Rect contentRect;
    private final AspectConfigInterface aspectConfig;
    private final boolean fixedAspect;
    private final boolean constrained;
    private boolean enabled;
    private final int frameId;

    //<editor-fold desc="Constractors" defaultstate="collapsed">


    private FrameConfig(int name, int resourceId, int frameId) {
        super(name, resourceId);
        contentRect = frameRect = null;
        // Configs from create() get -1 for resourceId2 and typeId, so getWidth and getHeight
        // return -1 and hasFixedSize returns true.
        resourceId2 = -1;
        typeId = -1;
        frameRect = null;
        aspectConfig = null;
        fixedAspect = false;
        constrained = false;
        enabled = false;
        this.frameId = frameId;
    }

    protected FrameConfig(Parcel in) {
        super(in);
        constrained = in.readByte() != 0;
        fixedAspect = in.readByte() != 0;
        resourceId2 = in.readInt();
        typeId = in.readInt();
        // The read order must match writeToParcel exactly: two flags, two ints, the aspect config,
        // both rectangles, enabled, then frameId.
        aspectConfig = in.readParcelable(AspectConfigInterface.class.getClassLoader());
        frameRect = in.readParcelable(Rect.class.getClassLoader());
        contentRect = in.readParcelable(Rect.class.getClassLoader());
        enabled = in.readByte() != 0;
        frameId = in.readInt();
    }

    //</editor-fold>

    public static FrameConfig create(int name, int resourceId) {
        return new FrameConfig(name, resourceId, -1);
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    public boolean isSameAspect(AspectConfigInterface config) {
        // True for the same object, or for an equal ratio under Float.compare; a null config is
        // never the same aspect.
        return this == config || config != null && Float.compare(config.getAspectRatio(), getAspectRatio()) == 0;
    }

    public Rect computeFrameRect(Rect windowSize) {
        Rect content = getUnionRect();
        Rect size = getFrameRect();
        float scale = computeScale(windowSize);

        RectF a = new RectF(content);
        a = ChunkIntermediary.scaleRect(a, scale);
        RectF b = new RectF(size);
        b = ChunkIntermediary.scaleRect(b, scale);
        // Moves the scaled frame's top-left onto the window's top-left, then shifts by half the
        // leftover space to center it. For a 1000x500 window at 0,0 and a scaled frame of 500x500
        // at 0,0, the shift is 250 on x and 0 on y.
        float xTransform = (windowSize.left - b.left);
        float yTransform = (windowSize.top - b.top);

        xTransform += (windowSize.width() - b.width()) / 2f;
        yTransform += (windowSize.height() - b.height()) / 2f;

        // The scaled union rectangle gets the same shift, so it keeps its position relative to the
        // frame.
        a.offset(xTransform, yTransform);

        Rect newFrameRect = new Rect();
        a.round(newFrameRect);
        return newFrameRect;
    }

    @Override
    public boolean isFreeAspect() {
        return aspectConfig == null || aspectConfig.isFreeAspect();
    }

    @Override
    public float getAspectRatio() {
        // With no aspect config, as for configs from create(), the ratio is the frame's width over
        // its height.
        if (aspectConfig == null || aspectConfig.isFreeAspect()) {
            return getFrameAspect();
        } else {
            return aspectConfig.getAspectRatio();
        }
    }

    public boolean hasFixedSize() {
        return resourceId2 == -1;
    }

    @Override
    public int getWidth() {
        return resourceId2;
    }

    @Override
    public int getHeight() {
        return typeId;
    }

    @Override
    public float[] getTransformValues() {
        Rect content = getUnionRect();
        Rect size = getFrameRect();
        float scale;
        // Scale is frame size over content size along the side the test picks. For content 100x50
        // (ratio 2.0) and a 100x100 frame (ratio 1.0), 2.0 < 1.0 is false, so scale = 100 / 50 = 2
        // and the result is {left*2, top*2, 2}.
        if ((float) content.width() / content.height() < (float) size.width() / size.height()) {
            scale = ((float) size.width() / content.width());
        } else {
            scale = ((float) size.height() / content.height());
        }

        return new float[]{size.left * scale, size.top * scale, scale};
    }

    @Override
    public int getFrameId() {
        return frameId;
    }

    @Override
    public boolean isFixedAspect() {
        return fixedAspect;
    }

    public float computeScale(Rect windowSize) {
        Rect frame = getFrameRect();

        // Fits the frame by the tighter side. A 1000x500 window (ratio 2.0) and a 200x200 frame
        // (ratio 1.0) fail the test, so scale = 500 / 200 = 2.5.
        if ((float) windowSize.width() / windowSize.height() < (float) frame.width() / frame.height()) {
            return (float) windowSize.width() / frame.width();
        } else {
            return (float) windowSize.height() / frame.height();
        }
    }

    //<editor-fold desc="Interface Implementations" defaultstate="collapsed">

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (constrained ? 1 : 0));
        dest.writeByte((byte) (fixedAspect ? 1 : 0));
        dest.writeInt(resourceId2);
        dest.writeInt(typeId);
        dest.writeParcelable(aspectConfig, flags);
        dest.writeParcelable(frameRect, flags);
        dest.writeParcelable(contentRect, flags);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(frameId);
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_sticker;
    }

    //</editor-fold>


    //<editor-fold desc="Frame Getter">

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FrameConfig wrapper = (FrameConfig) o;

        // Equality looks only at frameId and resourceId2; name, resource and rectangles are
        // ignored. hashCode uses frameId alone, which stays consistent with this.
        if (frameId != wrapper.frameId) return false;
        if (resourceId2 != wrapper.resourceId2) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = frameId;
        return result;
    }

    public Rect getFrameRect() {
        if (frameRect == null) {
            // Falls back to the content rectangle and keeps that same object. Unless a parcel
            // supplied a frame rectangle, frame and content are therefore one rectangle, and
            // getUnionRect equals it.
            frameRect = getContentRect();
        }
        return frameRect;
    }

    public float getFrameAspect() {
        Rect rect = getFrameRect();
        // Both sides are cast to float before dividing, so 300 / 200 gives 1.5, not 1.
        return (float) rect.width() / (float) rect.height();
    }

    public Rect getContentRect() {
        if (contentRect == null) {
            // Decodes only the dimensions of resourceId2, or of the frame's own resource when
            // resourceId2 is -1 (configs built through create()), and only once. The result is
            // cached in contentRect.
            float size[] = BitmapFactoryUtils.decodeSize(ImgLySdk.getAppResource(), resourceId2 == -1 ? getResourceId() : resourceId2);
            contentRect = new Rect(0, 0, (int) size[0], (int) size[1]);
        }
        return contentRect;
    }

    public Rect getUnionRect(){
        Rect content = getContentRect();
        Rect frame = getFrameRect();
        // Smallest rectangle holding both: for 0,0,100,100 and 10,10,120,90 it is 0,0,120,100.
        return new Rect(Math.min(content.left, frame.left), Math.min(content.top, frame.top),
                Math.max(content.right, frame.right), Math.max(content.bottom, frame.bottom));
    }

    //</editor-fold>
}
