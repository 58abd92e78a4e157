/*
 * Keeps brush strokes in coordinates relative to a rect, so one painting can be drawn at any size:
 * each point and the stroke width scale with the target rect. It round-trips through a Parcel as a
 * stroke count, then for each stroke its size, hardness, colour, relative width and a flat x, y
 * float array. Fields are written and read in the same order.
 */
package ly.img.android.sdk.brush.models;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The brush strokes, stored relative to the rect they were painted in.
 */
public class Painting implements Parcelable {
    public static final Parcelable.Creator<Painting> CREATOR = new Parcelable.Creator<Painting>() {
        @Override
        public Painting createFromParcel(Parcel in) {
            return new Painting(in);
        }

        @Override
        public Painting[] newArray(int size) {
            return new Painting[size];
        }
    };

    private final List<Stroke> strokes = new ArrayList<Stroke>();

    public Painting() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Java evaluates constructor
     * arguments left to right, which keeps size, hardness, colour and then relative width in step.
     */
    protected Painting(Parcel in) {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            Stroke stroke = new Stroke(new Brush(in.readFloat(), in.readFloat(), in.readInt()), in.readFloat());
            float[] points = in.createFloatArray();
            // Points come back in pairs; the array holds x, y interleaved, as addPoint stored
            // them.
            for (int p = 0; p < points.length; p += 2) {
                stroke.addPoint(points[p], points[p + 1]);
            }
            strokes.add(stroke);
        }
    }

    public void addStroke(Stroke stroke) {
        strokes.add(stroke);
    }

    public void draw(Canvas canvas, Rect into) {
        for (Stroke stroke : strokes) {
            stroke.draw(canvas, into);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(strokes.size());
        for (Stroke stroke : strokes) {
            dest.writeFloat(stroke.brush.getSize());
            dest.writeFloat(stroke.brush.getHardness());
            dest.writeInt(stroke.brush.getColor());
            dest.writeFloat(stroke.relativeWidth);
            // Unboxes the list into a float array; the values are already interleaved as x, y.
            float[] points = new float[stroke.points.size()];
            for (int i = 0; i < points.length; i++) {
                points[i] = stroke.points.get(i);
            }
            dest.writeFloatArray(points);
        }
    }

    /**
     * One stroke: its brush, its width relative to the rect width and its points (x, y pairs
     * relative to the rect).
     */
    public static class Stroke {
        private final Brush brush;
        private final float relativeWidth;
        private final List<Float> points = new ArrayList<Float>();

        public Stroke(Brush brush, float relativeWidth) {
            this.brush = brush;
            this.relativeWidth = relativeWidth;
        }

        public void addPoint(float x, float y) {
            points.add(x);
            points.add(y);
        }

        /**
         * Maps each point from relative to absolute, e.g. x 0.25 in a rect with left 100 and width
         * 400 lands at 200.
         */
        public void draw(Canvas canvas, Rect into) {
            Path path = new Path();
            for (int i = 0; i < points.size(); i += 2) {
                float x = into.left + points.get(i) * into.width();
                float y = into.top + points.get(i + 1) * into.height();
                if (i == 0) {
                    path.moveTo(x, y);
                }
                // a single point still draws a round dot
                path.lineTo(x, y);
            }

            // Width scales with the rect's width, e.g. a relative width of 0.01 on a 1000px rect
            // gives 10px.
            float width = relativeWidth * into.width();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(brush.getColor());
            paint.setStrokeWidth(width);
            // The blur radius is half the width times (1 - hardness), e.g. width 10 and hardness
            // 0.6 give 10 / 2 * 0.4 = 2. Hardness 1 gives 0, and the check skips the mask filter,
            // which rejects a zero radius.
            float blur = width / 2f * (1f - brush.getHardness());
            if (blur > 0) {
                paint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
            }
            canvas.drawPath(path, paint);
        }
    }
}
