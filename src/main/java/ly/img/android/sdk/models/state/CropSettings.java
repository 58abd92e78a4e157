/*
 * Keeps the editor's crop state: the selected aspect, the crop rect in relative image coordinates,
 * the orientation at which the aspect was set, and a temporary scale and translation used while
 * the crop view is zoomed or moved. When the image rect changes, onImageRectEvent picks an aspect
 * for the image, fits the crop rect through setAspect and may open the crop tool. ScaleContext
 * drives zooming: getTransformValues snapshots the crop rect, scaleAndTranslate updates the scale
 * and translation that getRelativeRect applies to that snapshot, and resetCropRect commits the
 * result.
 */
package ly.img.android.sdk.models.state;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import ly.img.android.sdk.cropper.cropwindow.CropRect.CropRect;
import ly.img.android.sdk.models.chunk.RelativeRect;
import ly.img.android.sdk.models.config.AbstractConfig;
import ly.img.android.sdk.models.constant.ForceCrop;
import ly.img.android.sdk.models.state.manager.OnStateEvent;
import ly.img.android.sdk.models.state.manager.Settings;
import ly.img.android.sdk.models.state.manager.StateHandler;
import ly.img.android.sdk.tools.CropEditorTool;

/**
 * Saves the crop information
 */
public class CropSettings extends Settings<CropSettings.Event> {
    public static final Parcelable.Creator<CropSettings> CREATOR = new Parcelable.Creator<CropSettings>() {
        @Override
        public CropSettings createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public CropSettings[] newArray(int size) {
            return createArray(size);
        }

        public CropSettings parseParcel(Parcel in) {
            return new CropSettings(in);
        }

        public CropSettings[] createArray(int size) {
            return new CropSettings[size];
        }
    };

    public enum Event {
        STATE_REVERTED,
        STATE_INVALID,
        ASPECT,
        CROP_RECT, CROP_RECT_TRANSLATE
    }


    /**
     * Dispatches CROP_RECT right away, before the instance is attached to any state handler.
     */
    public CropSettings() {
        super(Event.class);
        dispatchEvent(Event.CROP_RECT);
    }

    /**
     * Reads fields in the order writeToParcel writes them; forceCrop is stored by its enum name
     * and restored with valueOf.
     */
    protected CropSettings(Parcel in) {
        super(in);
        orientation = in.readInt();
        aspect = in.readParcelable(AbstractConfig.AspectConfigInterface.class.getClassLoader());
        cropRect = in.readParcelable(CropRect.class.getClassLoader());
        translateX = (BigDecimal) in.readSerializable();
        translateY = (BigDecimal) in.readSerializable();
        scale = (BigDecimal) in.readSerializable();
        forceCrop = ForceCrop.valueOf(in.readString());
    }

    /**
     * Saves the current selected aspect ratio
     */
    @RevertibleField
    private AbstractConfig.AspectConfigInterface aspect = null;

    /**
     * Saves the crop rect
     */
    @RevertibleField(copyValue = true)
    private CropRect cropRect = new CropRect();

    /**
     * Horizontal translation of the displayed and edited crop rect.
     */
    private BigDecimal translateX = null;

    /**
     * Vertical translation of the displayed and edited crop rect.
     */
    private BigDecimal translateY = null;

    /**
     * Value to scale the display and edited crop rect.
     * Set to the larger side of the relative crop rect.
     */
    private BigDecimal scale = BigDecimal.ONE;


    /**
     * Orientation at the time the aspect was set
     */
    @RevertibleField
    private int orientation;

    /**
     * Nothing changes this, so only its default applies.
     */
    private ForceCrop forceCrop = ForceCrop.SHOW_WHEN_CROP_UNMATCHED;


    /**
     * Snapshot taken by ScaleContext.getTransformValues; while it is set, getRelativeRect derives
     * the rect from it plus scale and translation instead of from cropRect.
     */
    private RelativeRect cachedRelativeRect = null;


    public AbstractConfig.AspectConfigInterface getAspect() {
        return aspect;
    }

    public ScaleContext createScaleContext(Rect viewRect) {
        return new ScaleContext(viewRect);
    }

    /**
     * Set the aspect ratio of the current pictures
     */
    public CropSettings setAspect(AbstractConfig.AspectConfigInterface newAspect) {
        aspect = newAspect;
        OrientationSettings orientationSettings = getSettingsModel(OrientationSettings.class);
        orientation = orientationSettings.getOrientation();
        fitCropRectToAspect();
        dispatchEvent(Event.ASPECT);
        return this;
    }

    /**
     * A fixed aspect resets the crop rect to the largest centred rect of that aspect on the shown
     * image; a free aspect, or an image not yet placed, leaves it as it is.
     */
    private void fitCropRectToAspect() {
        Rect imageRect = getSettingsModel(EditorShowState.class).getImageRect();
        if (aspect.isFreeAspect() || imageRect == null) {
            return;
        }
        BigDecimal imageAspect = new BigDecimal(imageRect.width())
                .divide(new BigDecimal(imageRect.height()), RelativeRect.MATH_CONTEXT);
        BigDecimal cropAspect = new BigDecimal(aspect.getAspectRatio());
        // Relative sizes: the crop spans the whole width or the whole height of the image.
        BigDecimal width = RelativeRect.ONE;
        BigDecimal height = RelativeRect.ONE;
        // A crop wider than the image spans the full width and shrinks in height. Example: a 400
        // by 200 image has aspect 2; a crop aspect of 1 takes the else branch, giving width 1 / 2
        // = 0.5 and height 1.
        if (cropAspect.compareTo(imageAspect) > 0) {
            height = imageAspect.divide(cropAspect, RelativeRect.MATH_CONTEXT);
        } else {
            width = cropAspect.divide(imageAspect, RelativeRect.MATH_CONTEXT);
        }
        BigDecimal two = new BigDecimal(2);
        // Centres the rect: with width 0.5, left is (1 - 0.5) / 2 = 0.25, so the rect runs from
        // 0.25 to 0.75 horizontally, and top stays 0.
        BigDecimal left = RelativeRect.ONE.subtract(width).divide(two, RelativeRect.MATH_CONTEXT);
        BigDecimal top = RelativeRect.ONE.subtract(height).divide(two, RelativeRect.MATH_CONTEXT);
        cropRect.setRelativeRect(new RelativeRect(left, top, left.add(width), top.add(height), BigDecimal.ONE));
    }


    /**
     * Stores the zoom state that getRelativeRect applies to the snapshot; it does not change
     * cropRect itself.
     */
    protected void setCropTranslation(BigDecimal translateX, BigDecimal translateY, BigDecimal scale) {
        this.translateX = translateX;
        this.translateY = translateY;
        this.scale = scale;
        dispatchEvent(Event.CROP_RECT_TRANSLATE);
    }

    /**
     * Commits a rect. Clearing the snapshot and translation makes getRelativeRect read cropRect
     * again, and scale is reset to the larger side, for example 0.6 for a rect 0.6 wide and 0.4
     * high.
     */
    protected void setRelativeCropRect(RelativeRect newRelativeRect) {
        cropRect.setRelativeRect(newRelativeRect);
        cachedRelativeRect = null;

        translateX = null;
        translateY = null;
        scale = newRelativeRect.getWidth().max(newRelativeRect.getHeight());
        dispatchEvent(Event.CROP_RECT);
    }

    @Override
    protected void onAttached(StateHandler stateHandler) {
        super.onAttached(stateHandler);

        // Use the first configured aspect as default.
        ImgLyConfig config = stateHandler.getStateModel(ImgLyConfig.class);
        // Takes element 0, so the config must list at least one aspect.
        aspect = config.getAspects().get(0);
    }

    /**
     * Return the Crop rect: field containing the editor current crop area
     */
    public CropRect getCropRect() {
        return cropRect;
    }

    /**
     * Use this method to obtain crop relative crop rect
     *
     * @return crop relative crop rect
     */
    public RelativeRect getRelativeCropRect() {
        return cropRect.toRelativeRect();
    }

    /**
     * The part of the photo that the editor shows and draws its layers on: the whole photo while the
     * crop tool is open, else the crop rect.
     */
    public RelativeRect getVisibleRelativeRect() {
        if (getSettingsModel(EditorMenuState.class).getCurrentTool() instanceof CropEditorTool) {
            return new RelativeRect(RelativeRect.ZERO, RelativeRect.ZERO, RelativeRect.ONE, RelativeRect.ONE, RelativeRect.ONE);
        }
        return getRelativeCropRect();
    }

    /**
     * Maps the relative rect onto the image rect in view coordinates, using the scaled and moved
     * rect while a snapshot is active. Without an image rect, the result is an empty RectF.
     */
    public RectF getCropRectF() {
        EditorShowState imageRectState = getSettingsModel(EditorShowState.class);
        Rect viewRect = imageRectState.getImageRect();
        RectF rect = new RectF();
        if (viewRect != null) {
            RelativeRect relR = getRelativeRect();
            rect = relR.toRectF(viewRect);
        }
        return rect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This method returns the crop rect
     *
     * @return Crop rect
     */
    public RectF getOffsetCropRectF() {
        RectF rect;
        EditorShowState imageRectState = getSettingsModel(EditorShowState.class);
        Rect imageRect = imageRectState.getImageRect();
        if (imageRect != null) {
            // Copies the image rect before moving it to the origin, so the rect held by
            // EditorShowState is not changed; the result is relative to the image's own top left.
            imageRect = new Rect(imageRect);
            imageRect.offsetTo(0, 0);
            rect = getRelativeRect().toRectF(imageRect);
        } else {
            rect = new RectF();
        }

        return rect;
    }

    protected RelativeRect getRelativeRect() {
        RelativeRect relativeRect;

        // Without a snapshot, the stored crop rect is returned as it is, so scale and translation
        // only take effect between getTransformValues and resetCropRect.
        if (cachedRelativeRect == null) {
            relativeRect = cropRect.toRelativeRect();
        } else {
            relativeRect = cachedRelativeRect;
            // Works on a copy, so the snapshot itself stays unchanged across calls.
            relativeRect = new RelativeRect(relativeRect);
            BigDecimal maxSide = relativeRect.getWidth().max(relativeRect.getHeight());

            // The check avoids dividing by zero for a collapsed rect, which is then returned
            // unscaled. Example: a 0.5 by 0.25 snapshot with scale 0.8 is scaled by 0.8 / 0.5 =
            // 1.6.
            if (RelativeRect.Is.of(maxSide).greaterThan(RelativeRect.ZERO)) {
                relativeRect.scale(scale.divide(maxSide, RelativeRect.MATH_CONTEXT));

                // Translation is applied only when both axes are set; setRelativeCropRect clears
                // both.
                if (translateX != null && translateY != null) {
                    relativeRect.translate(translateX, translateY);
                }
            }
        }

        return relativeRect;
    }

    /**
     * Perform a auto crop due crop changes of the image.
     */
    @OnStateEvent(stateClass = EditorShowState.class, event = 2)
    protected void onImageRectEvent(EditorShowState imageRectState, EditorMenuState menuState, ImgLyConfig config) {
        // Runs on the EditorShowState event named by the annotation. It hands the new stage and
        // image rects to the crop rect, then picks a default aspect: an image wider than high uses
        // the landscape aspect, and a square or taller one uses the portrait aspect.
        cropRect.setImageRect(imageRectState.getStageRect(), imageRectState.getImageRect());
        Rect imageRect = imageRectState.getImageRect();
        float imageVisualAspect = (float) imageRect.width() / (float) imageRect.height();
        AbstractConfig.AspectConfigInterface newAspect;


        AbstractConfig.AspectConfigInterface defaultAspect;
        if (imageVisualAspect > 1) {
            defaultAspect = config.getLandscapeAspect();
        } else {
            defaultAspect = config.getPortraitAspect();
        }

        if (defaultAspect == null) {
            // minDif starts at 2, so an aspect whose ratio differs from the image by 2 or more is
            // never picked here. Example: an image at 1.5 with aspects 1.0 and 1.33 gives diffs
            // 0.5 and 0.17, so 1.33 wins, unless a free aspect is met, which replaces any earlier
            // pick.
            float minDif = 2;
            AbstractConfig.AspectConfigInterface smallestDiffAspect = null;
            for (AbstractConfig.AspectConfigInterface aspect : config.getAspects()) {
                // A free aspect ends the search and is taken as it is.
                if (aspect.isFreeAspect()) {
                    smallestDiffAspect = aspect;
                    break;
                }

                float diff = Math.abs(aspect.getAspectRatio() - imageVisualAspect);
                if (diff < minDif) {
                    minDif = diff;
                    smallestDiffAspect = aspect;
                }
            }
            defaultAspect = smallestDiffAspect;
        }

        // Reached when no aspect came within 2 of the image ratio; this again needs a non-empty
        // aspect list.
        if (defaultAspect == null) {
            defaultAspect = config.getAspects().get(0);
        }

        // diff is measured against the chosen aspect. A gap over 0.01, such as 1.33 against 1.5,
        // opens the crop tool under SHOW_WHEN_CROP_UNMATCHED; a free aspect never does under that
        // mode.
        float diff = Math.abs(defaultAspect.getAspectRatio() - imageVisualAspect);
        newAspect = defaultAspect;

        setAspect(newAspect);

        if (
                forceCrop == ForceCrop.SHOW_ALWAYS ||
                        (
                                forceCrop == ForceCrop.SHOW_WHEN_CROP_UNMATCHED &&
                                        !newAspect.isFreeAspect() &&
                                        diff > 0.01
                        )
                ) {
            CropEditorTool cropEditorTool = null;
            // The loop does not stop at the first match, so the last CropEditorTool in the config
            // is the one opened; with none, no tool opens.
            for (AbstractConfig.ToolConfigInterface tool : config.getTools()) {
                if (tool instanceof CropEditorTool)
                    cropEditorTool = (CropEditorTool) tool;
            }

            if (cropEditorTool != null) {
                menuState.openTool(cropEditorTool);
            }
        }

        // Runs after setAspect, so saveInitState sees the fitted aspect and crop rect;
        // invalidateState follows.
        saveInitState();
        invalidateState();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Superclass state goes first; the order must match the parcel constructor, and the
        // translations may be null here.
        super.writeToParcel(out, flags);
        out.writeInt(orientation);
        out.writeParcelable(aspect, flags);
        out.writeParcelable(cropRect, flags);
        out.writeSerializable(translateX);
        out.writeSerializable(translateY);
        out.writeSerializable(scale);
        out.writeString(forceCrop.name());
    }

    public class ScaleContext {
        private final Rect viewRect;

        public ScaleContext(Rect viewRect) {
            this.viewRect = viewRect;
        }

        /**
         * Gives the range of left and top positions at which a rect of this size still ends within
         * the unit square: from 0 up to 1 minus its width or height. Example: a 0.8 by 0.5 rect
         * gives (0, 0, 0.2, 0.5).
         */
        private RelativeRect invertRelativeRect(RelativeRect relativeRect) {
            BigDecimal movedRight = RelativeRect.ONE.subtract(relativeRect.getWidth());
            BigDecimal movedBottom = RelativeRect.ONE.subtract(relativeRect.getHeight());

            return new RelativeRect(RelativeRect.ZERO, RelativeRect.ZERO, movedRight, movedBottom, BigDecimal.ONE);
        }

        /**
         * Clamps scale to between 0.1 and 1, so 1.5 becomes 1 and 0.05 becomes 0.1. It then turns
         * the view point into a clamped relative translation and stores both; this only affects
         * the result after getTransformValues has taken a snapshot.
         */
        public RectF scaleAndTranslate(float x, float y, float scale) {
            BigDecimal scaleBigDecimal;
            // Check for min max
            if (scale > 1) {
                scale = 1;
            } else if (scale < 0.1F) {
                scale = 0.1F;
            }
            // Set scale
            CropSettings.this.scale = scaleBigDecimal = new BigDecimal(scale);

            RelativeRect relR = getRelativeRect();
            relR = invertRelativeRect(relR);

            // Calculate translation
            BigDecimal translateXBigDecimal = new BigDecimal(x).subtract(new BigDecimal(viewRect.left));
            // Converts view x into a fraction of the view width and clamps it to the allowed
            // range. Example: view left 100, width 1000 and x 600 give 0.5; for a rect 0.8 wide
            // the range is 0 to 0.2, so 0.2 is kept.
            translateXBigDecimal = translateXBigDecimal.divide(new BigDecimal(viewRect.width()), RelativeRect.MATH_CONTEXT);
            translateXBigDecimal = translateXBigDecimal.max(relR.getLeft());
            translateXBigDecimal = translateXBigDecimal.min(relR.getRight());

            BigDecimal translateYBigDecimal = new BigDecimal(y).subtract(new BigDecimal(viewRect.top));
            translateYBigDecimal = translateYBigDecimal.divide(new BigDecimal(viewRect.height()), RelativeRect.MATH_CONTEXT);
            translateYBigDecimal = translateYBigDecimal.max(relR.getTop());
            translateYBigDecimal = translateYBigDecimal.min(relR.getBottom());
            // Set translation and scale
            setCropTranslation(translateXBigDecimal, translateYBigDecimal, scaleBigDecimal);
            // Returns the allowed range of positions in view pixels, not the crop rect itself.
            return relR.toRectF(viewRect);
        }

        public float[] getTransformValues() {
            // Snapshots the crop rect; from here on, getRelativeRect works from this snapshot and
            // the current scale and translation.
            cachedRelativeRect = cropRect.toRelativeRect();

            // Example: left 0.25 on a view 800 wide starting at 40 gives x = 0.25 * 800 + 40 =
            // 240.
            BigDecimal xB = cachedRelativeRect.getLeft()
                    .multiply(new BigDecimal(viewRect.width())).add(new BigDecimal(viewRect.left));
            float x = xB.floatValue();

            BigDecimal yB = cachedRelativeRect.getTop()
                    .multiply(new BigDecimal(viewRect.height())).add(new BigDecimal(viewRect.top));
            float y = yB.floatValue();

            // The third value is the larger side, matching how setRelativeCropRect sets scale.
            float scale = cachedRelativeRect.getWidth().max(cachedRelativeRect.getHeight()).floatValue();
            return new float[]{x, y, scale};
        }

        public void resetCropRect() {
            // Writes the currently scaled and moved rect back into cropRect; setRelativeCropRect
            // then clears the snapshot and translation.
            setRelativeCropRect(getRelativeRect());
        }
    }

}
