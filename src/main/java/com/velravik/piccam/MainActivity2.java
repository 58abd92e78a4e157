/*
 * Builds a photo editor around one imgly StateHandler. onCreate measures the photo at the intent's
 * Uri, configures crop, brush and text tools, and builds two operator chains: one for the
 * on-screen preview and one for export. Every state event redraws the crop outline and posts one
 * coalesced preview render. Menu events swap the bottom panel and the overlay, which holds either
 * the paint layer or the crop outline. Accept leaves an open tool or, from the menu, writes a JPEG
 * to the camera output path and opens the share screen.
 */
package com.velravik.piccam;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velravik.piccam.Activity.ShareActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import ly.img.android.ImgLySdk;
import ly.img.android.sdk.cropper.util.ImageViewUtil;
import ly.img.android.sdk.models.chunk.ChunkModelInterface;
import ly.img.android.sdk.models.config.AbstractConfig;
import ly.img.android.sdk.models.config.ColorConfig;
import ly.img.android.sdk.models.config.CropAspectConfig;
import ly.img.android.sdk.models.config.FontConfig;
import ly.img.android.sdk.models.constant.Directory;
import ly.img.android.sdk.models.state.BrushLayerSettings;
import ly.img.android.sdk.models.state.CameraSettings;
import ly.img.android.sdk.models.state.CropSettings;
import ly.img.android.sdk.models.state.EditorMenuState;
import ly.img.android.sdk.models.state.EditorShowState;
import ly.img.android.sdk.models.state.ImgLyConfig;
import ly.img.android.sdk.models.state.manager.StateHandler;
import ly.img.android.sdk.models.state.manager.StateObservable;
import ly.img.android.sdk.operator.AbstractOperation;
import ly.img.android.sdk.operator.ImageSourceOperation;
import ly.img.android.sdk.operator.ImageTilePreviewOperation;
import ly.img.android.sdk.operator.LayerOperation;
import ly.img.android.sdk.operator.OrientationOperation;
import ly.img.android.sdk.operator.Operator;
import ly.img.android.sdk.tools.AbstractEditorTool;
import ly.img.android.sdk.tools.AbstractToolPanel;
import ly.img.android.sdk.tools.BrushEditorTool;
import ly.img.android.sdk.tools.CropEditorTool;
import ly.img.android.sdk.tools.EditorToolMenu;
import ly.img.android.sdk.tools.TextEditorTool;

/**
 * Editor screen: shows the photo from the intent's data Uri, hosts the tool panels and saves the result.
 */
public class MainActivity2 extends AppCompatActivity {
    /**
     * Set on the UI thread just before the share screen starts; the share intent carries no extra,
     * so the path travels only through this static field.
     */
    public static String resultImagePath;

    private StateHandler stateHandler;
    private EditorMenuState menuState;
    private EditorShowState showState;
    private CropSettings cropSettings;
    private Operator previewOperator;
    private Operator exportOperator;
    private EditorToolMenu toolMenu;
    private AbstractToolPanel currentPanel;

    private FrameLayout stage;
    private FrameLayout overlay;
    private ViewGroup panelContainer;
    private ImageView preview;
    private View paintLayer; // held here: BrushLayerSettings keeps its layer only weakly
    private CropView cropView;

    /**
     * photoWidth and photoHeight come from readPhotoSize. stageWidth and stageHeight hold the last
     * laid-out size, so layout passes with the same size are ignored.
     */
    private int photoWidth, photoHeight, stageWidth, stageHeight;
    /**
     * stageReady turns true at the first nonzero layout. rendering is true while a preview job
     * runs, and renderPending records requests that arrive during it. cancelling is true only
     * while onBackPressed calls leaveToolMode.
     */
    private boolean stageReady, rendering, renderPending, cancelling;
    /**
     * Bound to the main looper, so posted renders run on the UI thread after the current event
     * chain returns.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable renderRunnable = new Runnable() {
        @Override
        public void run() {
            render();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        stage = (FrameLayout) findViewById(R.id.editorStage);
        overlay = (FrameLayout) findViewById(R.id.editorOverlay);
        panelContainer = (ViewGroup) findViewById(R.id.editorPanel);
        preview = (ImageView) findViewById(R.id.editorPreview);

        Uri uri = getIntent().getData();
        // The photo is measured before the layout listener is registered, so the first layout pass
        // can already place the photo on the stage.
        readPhotoSize(uri);

        // init stores the application context for the library's static getters, so it runs before
        // any config, state or operator object is made.
        ImgLySdk.init(this);
        ImgLyConfig config = new ImgLyConfig();
        config.setTools(Arrays.<AbstractConfig.ToolConfigInterface>asList(
                new CropEditorTool(), new BrushEditorTool(), new TextEditorTool()));
        // The first entry's label is the free one. The others are given as fractions, e.g. 4f / 3f
        // is about 1.333 and 16f / 9f about 1.778.
        config.setAspects(Arrays.<AbstractConfig.AspectConfigInterface>asList(
                new CropAspectConfig(R.string.editor_aspect_free, android.R.drawable.ic_menu_crop, -1),
                new CropAspectConfig(R.string.editor_aspect_1_1, android.R.drawable.ic_menu_crop, 1f),
                new CropAspectConfig(R.string.editor_aspect_4_3, android.R.drawable.ic_menu_crop, 4f / 3f),
                new CropAspectConfig(R.string.editor_aspect_16_9, android.R.drawable.ic_menu_crop, 16f / 9f)));
        config.setFonts(Arrays.<AbstractConfig.FontConfigInterface>asList(new FontConfig("Anydore", "ANYDORE.OTF")));
        // ColorConfig flips the alpha byte: colours are given without alpha
        config.setBrushColors(Arrays.<AbstractConfig.ColorConfigInterface>asList(
                new ColorConfig(R.string.editor_color_red, 0x00FF0000),
                new ColorConfig(R.string.editor_color_white, 0x00FFFFFF),
                new ColorConfig(R.string.editor_color_black, 0x00000000),
                new ColorConfig(R.string.editor_color_yellow, 0x00FFFF00),
                new ColorConfig(R.string.editor_color_green, 0x0000FF00),
                new ColorConfig(R.string.editor_color_blue, 0x000000FF)));

        // Both operators, the tool menu and the views work on this one handler. The models below
        // are read from it once and kept in fields.
        stateHandler = new StateHandler(config);
        menuState = stateHandler.getStateModel(EditorMenuState.class);
        showState = stateHandler.getStateModel(EditorShowState.class);
        cropSettings = stateHandler.getStateModel(CropSettings.class);
        // Sets the output location; export reads the path back from CameraSettings when Accept is
        // pressed from the menu.
        stateHandler.getStateModel(CameraSettings.class).setOutputFile(Directory.DCIM, "ImgLy");
        // Fetched once, so the same view instance is added to the overlay each time the brush tool
        // opens.
        paintLayer = (View) stateHandler.getStateModel(BrushLayerSettings.class).getEditLayer(this);

        // The preview chain ends with the tiled preview step, whose result rect sizes the paint
        // layer in onToolOpened. The export chain below has the same steps without it.
        previewOperator = new Operator(stateHandler, true);
        previewOperator.add(new ImageSourceOperation(uri));
        previewOperator.add(new OrientationOperation());
        previewOperator.add(new LayerOperation());
        previewOperator.add(new ImageTilePreviewOperation());

        exportOperator = new Operator(stateHandler, false);
        exportOperator.add(new ImageSourceOperation(uri));
        exportOperator.add(new OrientationOperation());
        exportOperator.add(new LayerOperation());

        // Runs for every state event from any model. Only menu events switch panels, but every
        // event redraws the crop outline and schedules a render.
        stateHandler.addCallback(new StateHandler.Callback() {
            @Override
            public void onStateEvent(StateObservable stateObservable, int eventNumber) {
                if (stateObservable instanceof EditorMenuState) {
                    // Event 2 is handled as a tool being opened and 3 as the tool being left;
                    // other menu events only redraw and render.
                    if (eventNumber == 2) {
                        onToolOpened();
                    } else if (eventNumber == 3) {
                        onToolLeft();
                    }
                }
                // Non-null only while the crop tool is open.
                if (cropView != null) {
                    cropView.postInvalidate();
                }
                // coalesced: posted, so the whole event chain is done before the render starts
                handler.removeCallbacks(renderRunnable);
                handler.post(renderRunnable);
            }
        });

        toolMenu = new EditorToolMenu();
        toolMenu.setStateHandler(stateHandler);
        // The tool menu's panel shows first, and onToolLeft returns to it after each tool.
        showPanel(toolMenu);

        // Fires on every layout pass. A 0x0 pass or one reporting the same size as before changes
        // nothing; only the first real size and later size changes reach the show state.
        stage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int w = stage.getWidth();
                int h = stage.getHeight();
                if (w > 0 && h > 0 && (w != stageWidth || h != stageHeight)) {
                    stageWidth = w;
                    stageHeight = h;
                    // Until this is set, render returns without setting renderPending, so requests
                    // made before the first layout are dropped rather than queued.
                    stageReady = true;
                    showState.setStageRect(new Rect(0, 0, w, h));
                    showState.setImageRect(ImageViewUtil.getCenterInsideRect(photoWidth, photoHeight, w, h));
                }
            }
        });

        findViewById(R.id.editorAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accept first closes an open tool, passing false to leaveToolMode; it exports
                // only when the menu is showing.
                if (menuState.getCurrentTool() != null) {
                    menuState.leaveToolMode(false);
                } else {
                    export();
                }
            }
        });
        findViewById(R.id.editorCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * inJustDecodeBounds makes the decoder read only the header, so no pixel memory is allocated.
     * If the stream cannot be opened, the sizes stay 0.
     */
    private void readPhotoSize(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        photoWidth = options.outWidth;
        photoHeight = options.outHeight;
    }

    @SuppressWarnings("unchecked")
    private void showPanel(AbstractEditorTool tool) {
        // Every switch builds a fresh panel and attaches it to the panel container together with
        // its tool.
        currentPanel = tool.createPanel();
        currentPanel.attach(panelContainer, tool);
    }

    /**
     * Handles the menu's opened event. It tears down the previous panel and overlay, then shows
     * the new tool's panel and, for brush or crop, its overlay view.
     */
    private void onToolOpened() {
        AbstractEditorTool tool = menuState.getCurrentTool();
        if (currentPanel != null) {
            // Passes false here, while onToolLeft passes the cancelling flag.
            currentPanel.detach(false);
        }
        overlay.removeAllViews();
        // Cleared so later state events stop invalidating a view that is no longer attached.
        cropView = null;
        showPanel(tool);
        if (tool instanceof BrushEditorTool) {
            // the paint layer covers exactly the shown photo
            Rect result = ((AbstractOperation) previewOperator.last()).getResultRect(previewOperator, 1f);
            Rect shown = ImageViewUtil.getCenterInsideRect(result.width(), result.height(), stageWidth, stageHeight);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(shown.width(), shown.height());
            params.leftMargin = shown.left;
            params.topMargin = shown.top;
            // The overlay spans the stage, so the margins put the layer's top-left corner on the
            // shown rect's top-left.
            overlay.addView(paintLayer, params);
        } else if (tool instanceof CropEditorTool) {
            // A new crop view is made for each opening, so its touch state starts fresh.
            cropView = new CropView(this);
            overlay.addView(cropView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void onToolLeft() {
        if (currentPanel != null) {
            // cancelling is set only while onBackPressed calls leaveToolMode, so it reads true
            // only if this runs within that call.
            currentPanel.detach(cancelling);
        }
        overlay.removeAllViews();
        cropView = null;
        showPanel(toolMenu);
    }

    /**
     * At most one preview job runs at a time. Requests made during a run collapse into one
     * follow-up run when it finishes, e.g. three events during a render lead to exactly one more
     * render.
     */
    private void render() {
        if (!stageReady) {
            return;
        }
        if (rendering) {
            renderPending = true;
            return;
        }
        rendering = true;
        // The job runs in the background. Its answer is moved to the UI thread before views or
        // flags are touched, so the flags are only read and written there.
        previewOperator.runInBackground(new Operator.Callback() {
            @Override
            public void onAnswer(Operator operator, final ChunkModelInterface.SourceRequestAnswer answer) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null answer keeps the last preview on screen but still clears
                        // rendering, so later requests are not blocked.
                        if (answer != null) {
                            preview.setImageBitmap(answer.getBitmap());
                        }
                        rendering = false;
                        if (renderPending) {
                            renderPending = false;
                            render();
                        }
                    }
                });
            }
        });
    }

    private void export() {
        // The path is read before the job starts; the same string later goes to resultImagePath.
        final String path = stateHandler.getStateModel(CameraSettings.class).getOutputPath();
        exportOperator.runInBackground(new Operator.Callback() {
            @Override
            public void onAnswer(Operator operator, ChunkModelInterface.SourceRequestAnswer answer) {
                File file = new File(path);
                // Creates the output folder when it does not exist yet.
                file.getParentFile().mkdirs();
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // Always JPEG at quality 90, whatever the source format.
                    answer.getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // When writing fails, the share screen is not opened.
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resultImagePath = path;
                        startActivity(new Intent(MainActivity2.this, ShareActivity.class));
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back while a tool is open leaves only the tool; a further back press finishes the
        // screen.
        if (menuState.getCurrentTool() != null) {
            // The flag brackets the call so onToolLeft, if it runs inside it, detaches with true.
            cancelling = true;
            menuState.leaveToolMode(true);
            cancelling = false;
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        stateHandler.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stateHandler.onPause();
    }

    /**
     * Crop outline over the stage; drags move and pinches scale the crop rect.
     */
    private class CropView extends View {
        private final Paint paint = new Paint();
        private final ScaleGestureDetector scaleDetector;
        /**
         * Built on each touch-down from the current crop and image rects; move and up events apply
         * to it.
         */
        private CropSettings.ScaleContext scaleContext;
        /**
         * start* hold the crop transform at touch-down, down* the finger's first point, and pinch
         * the product of scale factors since then.
         */
        private float startX, startY, startScale, downX, downY, pinch;

        CropView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(3);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Factors multiply, e.g. 1.1 then 0.9 gives 0.99 relative to touch-down.
                    pinch *= detector.getScaleFactor();
                    return true;
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(cropSettings.getCropRectF(), paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The detector gets every event first, so pinch is current before ACTION_MOVE uses it.
            scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    scaleContext = cropSettings.createScaleContext(showState.getImageRect());
                    // The transform values are read as x, y and scale, in that order.
                    float[] values = scaleContext.getTransformValues();
                    startX = values[0];
                    startY = values[1];
                    startScale = values[2];
                    downX = event.getX();
                    downY = event.getY();
                    pinch = 1;
                    // start from the current rect, so a plain tap leaves it as it is
                    scaleContext.scaleAndTranslate(startX, startY, startScale);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Translation follows the finger's offset from touch-down. E.g. a 30px drag
                    // right with pinch 1 sets x to startX + 30 at the starting scale.
                    scaleContext.scaleAndTranslate(startX + event.getX() - downX, startY + event.getY() - downY, startScale * pinch);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Release or cancel ends the gesture: resetCropRect is applied and the crop
                    // settings are invalidated. The next touch-down builds a new context.
                    scaleContext.resetCropRect();
                    cropSettings.invalidateState();
                    break;
            }
            // Redraws after each event, so the outline follows the finger without waiting for a
            // state event.
            invalidate();
            // Consuming every event, ACTION_DOWN included, keeps the move and up events and the
            // pinch gesture coming to this view.
            return true;
        }
    }
}
