package ly.img.android.sdk.models.chunk;

import android.graphics.Rect;
import android.graphics.RectF;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * A rect with edges relative (0..1) to the rect it lies in.
 */
public class RelativeRect {

    public static final BigDecimal ZERO = BigDecimal.ZERO;
    public static final BigDecimal ONE = BigDecimal.ONE;
    public static final MathContext MATH_CONTEXT = MathContext.DECIMAL64;

    private BigDecimal left;
    private BigDecimal top;
    private BigDecimal right;
    private BigDecimal bottom;

    public RelativeRect(RelativeRect rect) {
        this(rect.left, rect.top, rect.right, rect.bottom, ONE);
    }

    /**
     * The edges are given in units of fullSize, e.g. pixels with the image size; ONE means they
     * are relative already.
     */
    public RelativeRect(BigDecimal left, BigDecimal top, BigDecimal right, BigDecimal bottom, BigDecimal fullSize) {
        this.left = left.divide(fullSize, MATH_CONTEXT);
        this.top = top.divide(fullSize, MATH_CONTEXT);
        this.right = right.divide(fullSize, MATH_CONTEXT);
        this.bottom = bottom.divide(fullSize, MATH_CONTEXT);
    }

    public BigDecimal getLeft() {
        return left;
    }

    public BigDecimal getTop() {
        return top;
    }

    public BigDecimal getRight() {
        return right;
    }

    public BigDecimal getBottom() {
        return bottom;
    }

    public BigDecimal getWidth() {
        return right.subtract(left);
    }

    public BigDecimal getHeight() {
        return bottom.subtract(top);
    }

    /** Multiplies width and height, keeping the top left corner. */
    public void scale(BigDecimal factor) {
        right = left.add(getWidth().multiply(factor, MATH_CONTEXT));
        bottom = top.add(getHeight().multiply(factor, MATH_CONTEXT));
    }

    /** Moves the top left corner to x, y, keeping the size. */
    public void translate(BigDecimal x, BigDecimal y) {
        BigDecimal width = getWidth();
        BigDecimal height = getHeight();
        left = x;
        top = y;
        right = x.add(width);
        bottom = y.add(height);
    }

    /** The absolute rect inside the given one. */
    public RectF toRectF(Rect rect) {
        return new RectF(
                rect.left + left.floatValue() * rect.width(),
                rect.top + top.floatValue() * rect.height(),
                rect.left + right.floatValue() * rect.width(),
                rect.top + bottom.floatValue() * rect.height());
    }

    public static class Is {
        private final BigDecimal value;

        private Is(BigDecimal value) {
            this.value = value;
        }

        public static Is of(BigDecimal value) {
            return new Is(value);
        }

        public boolean greaterThan(BigDecimal other) {
            return value.compareTo(other) > 0;
        }
    }
}
