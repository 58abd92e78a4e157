package ly.img.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A panel layout with a dimmed backdrop (a translucent dark background, no real blur).
 */
public class RelativeBlurLayout extends RelativeLayout {

    public RelativeBlurLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initBlur() {
        setBackgroundColor(0xB0000000);
    }
}
