/*
 * Shows a text-entry panel over the editor. On create, a blur layout slides up from below; only if
 * that slide is not cancelled are the input field focused and the soft keyboard opened. While the
 * panel is open, a global layout listener measures how much of the panel the keyboard covers and
 * shifts the input field and action bar up. On hide, the layout slides back down, the listener is
 * removed, the translations are reset and the keyboard closes. Unless hiding was cancelled, the
 * trimmed text becomes a text sticker config on the sticker tool. The field's editor action asks
 * the editor menu state to leave tool mode.
 */
package ly.img.android.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import ly.img.android.ImgLySdk;
import ly.img.android.R;
import ly.img.android.sdk.models.config.TextStickerConfig;
import ly.img.android.sdk.models.state.EditorMenuState;
import ly.img.android.sdk.tools.AbstractToolPanel;
import ly.img.android.sdk.tools.StickerEditorTool;
import ly.img.android.sdk.tools.TextEditorTool;
import ly.img.android.sdk.utils.SetHardwareAnimatedViews;
import ly.img.android.ui.widgets.RelativeBlurLayout;

public class TextToolPanel extends AbstractToolPanel<TextEditorTool> implements ViewTreeObserver.OnGlobalLayoutListener, TextView.OnEditorActionListener {
    private final static int layoutResId = R.layout.imgly_panel_tool_text;
    private RelativeBlurLayout blurLayout;

    /**
     * Covered height in pixels from the latest onGlobalLayout pass.
     */
    int keyboardHeight = 0;
    private View panelView;
    private EditText inputField;
    /**
     * Holds the latest keyboard-follow animation so that updateLayoutListener(false) and onDestroy
     * can cancel it before resetting translations to 0.
     */
    private AnimatorSet layoutAnimator;
    private final boolean autoFocus = false;
    private StickerEditorTool stickerEditorTool;
    private TextStickerConfig textStickerConfig;

    @Override
    protected int getLayoutResId() {
        return layoutResId;
    }

    @Override
    protected int onHide(View panelView, boolean cancelled) {
        final long duration = 500;
        if (blurLayout != null) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(blurLayout, "translationY", blurLayout.getTranslationY(), blurLayout.getMeasuredHeight())
            );
            set.addListener(new SetHardwareAnimatedViews(panelView));
            set.setDuration(duration);
            set.start();
        }
        // Runs before the keyboard is hidden, so the layout change from closing it is no longer
        // followed, and the field and bar return to offset 0.
        updateLayoutListener(false);
        toggleKeyboard(false);
        // Nothing is applied when hiding was cancelled, and whitespace-only input such as "  "
        // trims to empty and is skipped too.
        if (!cancelled && inputField != null) {
            String text = inputField.getText().toString().trim();
            if (text.length() > 0) {
                applyText(text, Paint.Align.LEFT);
            }
        }
        // The returned value is the 500 ms slide duration.
        return (int) duration;
    }

    @Override
    protected void onCreate(Context context, View panelView, final TextEditorTool textEditorTool) {
        // The TextEditorTool is kept through its StickerEditorTool type; applyText and
        // onEditorAction use it.
        this.stickerEditorTool = textEditorTool;
        this.panelView = panelView;
        inputField = (EditText) panelView.findViewById(R.id.textInputField);
        blurLayout = (RelativeBlurLayout) panelView.findViewById(R.id.rootView);
        blurLayout.initBlur();
        inputField.setText("");
        inputField.setOnEditorActionListener(this);

        {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(blurLayout, "translationY", blurLayout.getHeight(), 0)
            );
            set.addListener(new SetHardwareAnimatedViews(panelView));
            set.setDuration(500);
            set.addListener(new Animator.AnimatorListener() {
                // Android calls onAnimationEnd after onAnimationCancel as well, so this flag stops
                // a cancelled slide from opening the keyboard.
                boolean cancelled = false;

                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (!cancelled) {
                        toggleKeyboard(true);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    cancelled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            set.start();
        }
        // Registered only after the slide has started, so keyboard tracking begins with the panel.
        updateLayoutListener(true);
    }

    public void applyText(String text, Paint.Align align) {
        // With no current text config, the first SDK font, white text and Color.WHITE & 0xFFFFFF
        // are used, which clears the alpha byte and gives a fully transparent background.
        // Otherwise font and colors are carried over and only text and alignment change.
        TextStickerConfig config = (TextStickerConfig) stickerEditorTool.getCurrentConfig(TextStickerConfig.class);
        if (config == null) {
            textStickerConfig = new TextStickerConfig(
                    text, align, stickerEditorTool.getSdkConfig().getFonts().get(0), Color.WHITE, Color.WHITE & 0xFFFFFF
            );
        } else {
            textStickerConfig = new TextStickerConfig(text, align, config.getFont(), config.getColor(), config.getBackgroundColor());
        }
        stickerEditorTool.setCurrentConfig(textStickerConfig);
    }

    public void updateLayoutListener(boolean start) {
        if (panelView != null) {
            // Removing first keeps one registration when start is requested again; the removal API
            // exists only from Jelly Bean on, so older versions skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                panelView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            if (start) {
                panelView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            } else {
                if (layoutAnimator != null) {
                    layoutAnimator.cancel();
                }
                View root = panelView.getRootView();
                View actionBar = root.findViewById(R.id.imglyActionBar);
                // Expects inputField and the action bar view to be present, since both are used
                // without null checks here.
                inputField.setTranslationY(0);
                actionBar.setTranslationY(0);
            }
        }
    }

    public void toggleKeyboard(boolean show) {
        if (inputField != null) {
            final InputMethodManager imm = (InputMethodManager) ImgLySdk.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (show) {
                // Focus is taken first so the soft input attaches to this field; SHOW_IMPLICIT
                // marks the request as not explicitly asked for by the user.
                inputField.requestFocusFromTouch();
                imm.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
            } else {
                imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only the action bar is reset here, each step guarded against a missing view.
        View root = null;
        if (panelView != null) {
            root = panelView.getRootView();
        }
        if (root != null) {
            View actionBar = root.findViewById(R.id.imglyActionBar);
            if (actionBar != null) {
                if (layoutAnimator != null) {
                    layoutAnimator.cancel();
                }
                actionBar.setTranslationY(0);
            }
        }
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any action id leaves tool mode; returning true consumes the action.
        stickerEditorTool.getStateHandler().getStateModel(EditorMenuState.class).leaveToolMode(false);
        return true;
    }

    @Override
    public void onGlobalLayout() {
        if (panelView != null) {
            Rect r = new Rect();
            panelView.getWindowVisibleDisplayFrame(r);

            View root = panelView.getRootView();
            View actionBar = root.findViewById(R.id.imglyActionBar);

            int[] location = {0, 0};
            panelView.getLocationInWindow(location);

            // Part of the panel hidden below the visible frame, i.e. covered by the soft keyboard
            int heightDiff = root.getMeasuredHeight() - (r.bottom - location[1]);
            int actionBarPosition[] = {0, 0};
            actionBar.getLocationInWindow(actionBarPosition);
            // A bar above the window top counts as position 0, so it is moved by at most 0.
            actionBarPosition[1] = actionBarPosition[1] < 0 ? 0 : actionBarPosition[1];
            // Caps the lift at the bar's distance from the window top: with bar y 150 and 820
            // covered, it moves up 150, to the top edge.
            final int actionBarTranslation = heightDiff > actionBarPosition[1] ? actionBarPosition[1] : heightDiff;

            keyboardHeight = heightDiff;


            AnimatorSet set = new AnimatorSet();
            if (inputField != null && actionBar != null) {
                // The field rises by half the covered height using integer division, so 820 gives
                // -410.
                set.playTogether(
                        ObjectAnimator.ofFloat(inputField, "translationY", inputField.getTranslationY(), -heightDiff / 2),
                        ObjectAnimator.ofFloat(actionBar, "translationY", actionBar.getTranslationY(), -actionBarTranslation)
                );
            }
            set.start();
            // A new set is started on each layout pass, empty if a view is missing, and kept for
            // later cancellation.
            layoutAnimator = set;
        }
    }
}
