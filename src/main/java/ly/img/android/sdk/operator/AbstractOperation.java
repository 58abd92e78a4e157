package ly.img.android.sdk.operator;

import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;

import ly.img.android.sdk.models.chunk.ChunkModelInterface;
import ly.img.android.sdk.models.state.manager.StateObservable;

/**
 * One step of the render chain. An operation asks the one sorted before it (Operator.lower) for
 * its source; operations of equal priority take the same slot.
 */
public abstract class AbstractOperation<T extends StateObservable> implements Comparable<AbstractOperation> {

    final Class<T> stateClass;
    int priority;
    protected RoundingMode roundingMode = RoundingMode.HALF_UP;

    public AbstractOperation(Class<T> stateClass) {
        this.stateClass = stateClass;
    }

    protected abstract Enum getPriority();

    protected abstract String getIdentifier();

    public abstract boolean isReady(T stateModel);

    protected abstract BigDecimal getSizeFactor(Operator operator, T stateModel);

    protected abstract ChunkModelInterface.RequestResult doOperation(Operator operator, T stateModel, ChunkModelInterface.ResultRegion region);

    /** The whole result at the given scale (source pixels per output pixel). */
    public abstract Rect getResultRect(Operator operator, float processScale);

    protected boolean isCacheable() {
        return true;
    }

    @Override
    public int compareTo(AbstractOperation other) {
        return priority < other.priority ? -1 : (priority == other.priority ? 0 : 1);
    }

    protected T getStateModel(Operator operator) {
        return operator.getState(stateClass);
    }

    protected Rect getPreviousResultRect(Operator operator, float processScale) {
        return atOrigin(((AbstractOperation) operator.lower(this)).getResultRect(operator, processScale));
    }

    /** Regions are given from the result's top left: a turned result rect (mapped about its centre) is moved to 0, 0. */
    static Rect atOrigin(Rect rect) {
        Rect moved = new Rect(rect);
        moved.offsetTo(0, 0);
        return moved;
    }

    protected Rect getSourceRect(Operator operator) {
        return getPreviousResultRect(operator, 1f);
    }

    protected ChunkModelInterface.SourceRequestAnswer requestSourceAnswer(Operator operator, ChunkModelInterface.Request request) {
        AbstractOperation previous = (AbstractOperation) operator.lower(this);
        return previous.requestResult(operator, request.getRegion()).toSourceAnswer();
    }

    protected void reportProgress(Operator operator, int step, int total, int done) {
        Log.v(getIdentifier(), "step " + step + ": " + done + "/" + total);
    }

    @SuppressWarnings("unchecked")
    public ChunkModelInterface.RequestResult requestResult(Operator operator, ChunkModelInterface.ResultRegion region) {
        if (region.getRect() == null) {
            // A region is a Request snapshot of its own, so filling it in touches no caller state.
            ((ChunkModelInterface.Request) region).setRegion(new RectF(atOrigin(getResultRect(operator, region.getScale()))));
        }
        T stateModel = getStateModel(operator);
        if (!isReady(stateModel)) {
            AbstractOperation previous = (AbstractOperation) operator.lower(this);
            return previous != null ? previous.requestResult(operator, region) : null;
        }

        OperatorCache cache = isCacheable() ? operator.getCache() : null;
        ChunkModelInterface.RequestResult result = cache != null ? cache.getResult(this, region) : null;
        if (result == null) {
            result = doOperation(operator, stateModel, region);
            if (cache != null) {
                cache.putResult(this, region, result);
            }
        }
        return result;
    }
}
