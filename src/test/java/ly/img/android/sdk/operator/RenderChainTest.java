/*
 * Robolectric tests of an image-editing render chain, checking output sizes and the colours read
 * at fractional positions of the result. Helpers build a four-quadrant PNG photo, a StateHandler
 * with crop, brush and text tools, and an Operator holding source, orientation and layer
 * operations plus an optional tile-preview operation. Some tests start the editor activity and
 * poll its preview ImageView while idling the main looper. Others change settings on the
 * StateHandler's state models and then run the Operator directly through getSourceAnswer, so every
 * operation of a chain reads the same shared state.
 */
package ly.img.android.sdk.operator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.support.v4.util.LruCache;
import android.view.*;
import android.widget.ImageView;
import com.velravik.piccam.MainActivity2;
import com.velravik.piccam.R;
import java.io.*;
import java.math.BigDecimal;
import java.util.*;
import java.util.function.Predicate;
import ly.img.android.ImgLySdk;
import ly.img.android.sdk.brush.models.Painting;
import ly.img.android.sdk.cropper.util.ImageViewUtil;
import ly.img.android.sdk.models.chunk.*;
import ly.img.android.sdk.models.config.*;
import ly.img.android.sdk.models.constant.Directory;
import ly.img.android.sdk.models.state.*;
import ly.img.android.sdk.models.state.manager.StateHandler;
import ly.img.android.sdk.tools.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RenderChainTest {
    /**
     * Quadrant colours in the order photo() draws them: top left, top right, bottom left, bottom
     * right.
     */
    static final int B = Color.BLUE, G = Color.GREEN, K = Color.GRAY, Y = Color.YELLOW;
    /**
     * Application context of Robolectric, used to init the SDK and to start the editor activity.
     */
    final Context ctx = RuntimeEnvironment.getApplication();

    /** Quadrants blue, green / gray, yellow. */
    static Uri photo(int w, int h) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        int[] q = {B, G, K, Y};
        for (int i = 0; i < 4; i++) {
            p.setColor(q[i]);
            // Index i selects column i % 2 and row i / 2, so for 400x300 the rects are i=0
            // (0,0,200,150) blue, i=1 (200,0,400,150) green, i=2 (0,150,200,300) gray and i=3
            // (200,150,400,300) yellow.
            c.drawRect(i % 2 * w / 2, i / 2 * h / 2, (i % 2 + 1) * w / 2, (i / 2 + 1) * h / 2, p);
        }
        File f = File.createTempFile("photo", ".png");
        try (OutputStream o = new FileOutputStream(f)) {
            // PNG is lossless and ignores the quality argument, so pixels read back later equal
            // the Color constants exactly.
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return Uri.fromFile(f);
    }

    static int px(Bitmap b, float x, float y) {
        // Maps a fraction from 0 to 1 onto pixel indexes 0 to size-1 by truncation, e.g. width 300
        // and x .9 give (int)(0.9 * 299) = 269; a fraction outside that range makes getPixel
        // throw.
        return b.getPixel((int) (x * (b.getWidth() - 1)), (int) (y * (b.getHeight() - 1)));
    }

    static boolean red(int c) {
        // Threshold test rather than equality, so any strongly red pixel counts; blue 0 and gray
        // 136 both fail the red > 200 check.
        return Color.red(c) > 200 && Color.green(c) < 80 && Color.blue(c) < 80;
    }

    static void size(Bitmap b, int w, int h) {
        // Compares "WxH" strings so a failure shows both sides at once, e.g. expected 300x400 but
        // was 400x300.
        assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
    }

    CropAspectConfig aspect(float ratio) {
        ImgLySdk.init(ctx);
        return new CropAspectConfig(R.string.editor_aspect_free, 0, ratio);
    }

    StateHandler state(AbstractConfig.AspectConfigInterface... aspects) {
        ImgLySdk.init(ctx);
        // Tool order matters: tests cast getTools().get(0) to CropEditorTool and get(2) to
        // TextEditorTool. With no aspects passed, a single aspect(-1) is used, so the aspect list
        // is never empty.
        return new StateHandler(new ImgLyConfig()
                .setTools(Arrays.<AbstractConfig.ToolConfigInterface>asList(new CropEditorTool(), new BrushEditorTool(), new TextEditorTool()))
                .setAspects(Arrays.asList(aspects.length > 0 ? aspects : new AbstractConfig.AspectConfigInterface[]{aspect(-1)}))
                .setBrushColors(Arrays.<AbstractConfig.ColorConfigInterface>asList(new ColorConfig(R.string.editor_color_red, 0xFF0000))));
    }

    static Operator chain(StateHandler s, boolean cache, Uri u, boolean tile) {
        // Operations are added in data order here, but operationsSortByPriorityAndReplaceTheirSlot
        // shows the Operator orders them by priority whatever the add order.
        Operator o = new Operator(s, cache);
        o.add(new ImageSourceOperation(u));
        o.add(new OrientationOperation());
        o.add(new LayerOperation());
        // With the tile-preview operation the output is fitted to the stage, and on a cached chain
        // halved, as previewIsHalfTheStageFitAndWaitsForAStage checks.
        if (tile) o.add(new ImageTilePreviewOperation());
        return o;
    }

    static Bitmap run(Operator o) {
        // Returns the answer's bitmap on the calling thread, unlike runInBackground, which hands
        // it to a callback.
        return o.getSourceAnswer(false).getBitmap();
    }

    MainActivity2 editor(Uri u) {
        // The photo Uri goes in as the intent data; setup() drives the activity through create,
        // start and resume so its views exist before any lookup.
        return Robolectric.buildActivity(MainActivity2.class, new Intent(ctx, MainActivity2.class).setData(u)).setup().get();
    }

    /** Polls the editor's preview until it matches. */
    static Bitmap preview(Activity a, Predicate<Bitmap> ok) throws InterruptedException {
        ImageView v = a.findViewById(R.id.editorPreview);
        // Up to 100 rounds 50 ms apart, about five seconds; the predicate lets a caller wait past
        // an older render still on screen.
        for (int i = 0; i < 100; i++) {
            // Idling the main looper runs the posted work that sets a newly rendered bitmap on the
            // view.
            ShadowLooper.idleMainLooper();
            if (v.getDrawable() != null && ok.test(((BitmapDrawable) v.getDrawable()).getBitmap()))
                return ((BitmapDrawable) v.getDrawable()).getBitmap();
            Thread.sleep(50);
        }
        // Fails the test instead of letting it hang when the wanted preview never appears.
        throw new AssertionError("preview never matched");
    }

    /** Taps item i of the shown tool panel's list. */
    static void tap(Activity a, int i) {
        ViewGroup list = ((ViewGroup) a.findViewById(R.id.editorPanel)).findViewById(ly.img.android.R.id.optionList);
        ((ViewGroup) list.getChildAt(0)).getChildAt(i).findViewById(ly.img.android.R.id.contentHolder).performClick();
        // Idles the looper so the click's effects, such as opening a tool panel, finish before the
        // caller goes on.
        ShadowLooper.idleMainLooper();
    }

    static View overlay(Activity a) {
        // Idled first so an overlay view added by a just-opened tool is already attached.
        ShadowLooper.idleMainLooper();
        return ((ViewGroup) a.findViewById(R.id.editorOverlay)).getChildAt(0);
    }

    /** A drag from (x0, y0) to (x1, y1), fractions of the view; true when the view took it. */
    static boolean drag(View v, float x0, float y0, float x1, float y1) {
        int w = v.getWidth(), h = v.getHeight();
        // Fractions become view pixels, e.g. x0 .2 on a 600-wide view gives 120. Only ACTION_DOWN
        // decides the return value, since it tells whether the view accepted the gesture at all.
        boolean took = v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0 * w, y0 * h, 0));
        // One move at the midpoint and one at the end, at event times 9 and 19 ms, followed by the
        // up at 29 ms.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, (x0 + x1) / 2 * w, (y0 + y1) / 2 * h, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 19, MotionEvent.ACTION_MOVE, x1 * w, y1 * h, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 29, MotionEvent.ACTION_UP, x1 * w, y1 * h, 0));
        return took;
    }

    @Test
    public void editorPreviewIsRenderedInTheBackgroundAtHalfTheStageFit() throws Exception {
        MainActivity2 a = editor(photo(400, 300));
        View stage = a.findViewById(R.id.editorStage);
        Bitmap b = preview(a, x -> true);
        // A 400x300 photo on a 1000x600 stage scales by min(2.5, 2) = 2 to 800x600, so the preview
        // is expected to be 400x300.
        Rect fit = ImageViewUtil.getCenterInsideRect(400, 300, stage.getWidth(), stage.getHeight());
        assertTrue(fit.width() == stage.getWidth() || fit.height() == stage.getHeight());
        // A delta of 1 allows for rounding when the fit is halved.
        assertEquals(fit.width() / 2f, b.getWidth(), 1);
        assertEquals(fit.height() / 2f, b.getHeight(), 1);
        // Probes at .1 and .9 stay inside the blue and yellow quadrants whatever the scale.
        assertEquals(B, px(b, .1f, .1f));
        assertEquals(Y, px(b, .9f, .9f));
    }

    @Test
    public void brushStrokeInTheEditorIsPaintedIntoThePreviewOnlyInEditMode() throws Exception {
        MainActivity2 a = editor(photo(400, 300));
        preview(a, x -> true);
        // Index 1 of the editor's tool list, the brush by the test's name.
        tap(a, 1);
        View layer = overlay(a);
        assertTrue(drag(layer, .2f, .5f, .8f, .5f));
        // Waits until the middle row is red at .5 and .3, along the drag, while the row at .2
        // height stays clear.
        preview(a, x -> red(px(x, .5f, .5f)) && red(px(x, .3f, .5f)) && !red(px(x, .5f, .2f)));
        a.findViewById(R.id.editorAccept).performClick();
        // After accepting, the layer refuses a new touch, so a drag along the .2 row must paint
        // nothing.
        assertFalse(drag(layer, .2f, .2f, .8f, .2f));
        ShadowLooper.idleMainLooper();
        Bitmap b = preview(a, x -> true);
        // The accepted stroke stays in the preview while the refused row stays unpainted.
        assertTrue(red(px(b, .5f, .5f)));
        assertFalse(red(px(b, .5f, .2f)));
    }

    @Test
    public void cropAspectChosenAndDraggedInTheEditorCropsThePreview() throws Exception {
        MainActivity2 a = editor(photo(400, 300));
        // Waits for a landscape preview so the photo has been shown before tools are tapped.
        preview(a, x -> x.getWidth() > x.getHeight());
        tap(a, 0);
        // Picks the second aspect in the crop panel, the square one by the assertions below.
        tap(a, 1);
        drag(overlay(a), .5f, .5f, 1, .5f);
        a.findViewById(R.id.editorAccept).performClick();
        // 1:1 moved to the right edge: photo x .25 to 1, the blue/green edge at a third
        Bitmap b = preview(a, x -> x.getWidth() == x.getHeight());
        // A 300x300 window at the right of the 400-wide photo covers x 100 to 400, so x .25 maps
        // to 74 + 100 = 174 (blue) and .4 maps to 119 + 100 = 219 (green), past the edge at 200.
        assertEquals(B, px(b, .25f, .1f));
        assertEquals(G, px(b, .4f, .1f));
        assertEquals(Y, px(b, .9f, .9f));
    }

    @Test // the README's example
    public void readmeExampleTurnsAndFlipsThePhoto() throws Exception {
        Context context = ctx;
        Uri photoUri = photo(400, 300);
        ImgLySdk.init(context);
        ImageStickerConfig imageStickerConfig = new ImageStickerConfig(R.string.app_name, R.drawable.a1, 1);
        final Bitmap[] out = {null};
        ImgLySdk.init(context);
        ImgLyConfig config = new ImgLyConfig()
                .setTools(Arrays.<AbstractConfig.ToolConfigInterface>asList(new CropEditorTool(), new BrushEditorTool(), new TextEditorTool()))
                .setAspects(Arrays.<AbstractConfig.AspectConfigInterface>asList(new CropAspectConfig(R.string.editor_aspect_free, android.R.drawable.ic_menu_crop, -1)))
                .setFonts(Arrays.<AbstractConfig.FontConfigInterface>asList(new FontConfig("Anydore", "ANYDORE.OTF")))
                .setBrushColors(Arrays.<AbstractConfig.ColorConfigInterface>asList(new ColorConfig(R.string.editor_color_red, 0x00FF0000)));
        StateHandler state = new StateHandler(config);
        state.getStateModel(OrientationSettings.class).setRotation(90).setFlippedHorizontal(true);
        state.getStateModel(ColorAdjustmentSettings.class).setContrast(0.2f).setBrightness(0.1f).setSaturation(1.2f);
        state.getStateModel(CameraSettings.class).setOutputFile(Directory.DCIM, "ImgLy");

        Operator operator = new Operator(state, false);          // no cache, full size
        operator.add(new ImageSourceOperation(photoUri));
        operator.add(new OrientationOperation());
        operator.add(new LayerOperation());
        // The result arrives later on another thread; the test polls out[0] further down.
        operator.runInBackground(new Operator.Callback() {
            public void onAnswer(Operator op, ChunkModelInterface.SourceRequestAnswer answer) {
                Bitmap result = answer.getBitmap();              // rotated, flipped, cropped, with the layers drawn
                // A one-element array, because an anonymous class may only capture effectively
                // final locals.
                out[0] = result;
            }
        });

        // Values are written in the order FrameConfig.CREATOR reads them back.
        Parcel parcel = Parcel.obtain();
        parcel.writeString("frame");
        parcel.writeInt(R.drawable.a1);
        parcel.writeByte((byte) 0);
        parcel.writeByte((byte) 0);
        parcel.writeInt(R.drawable.a1); // content image, 48 x 48
        parcel.writeInt(-1);
        for (int i = 0; i < 3; i++) parcel.writeParcelable(null, 0);
        parcel.writeByte((byte) 0);
        parcel.writeInt(7);
        // Rewinds the parcel, since reading starts at the current position, which is after the
        // last write.
        parcel.setDataPosition(0);
        FrameConfig frame = FrameConfig.CREATOR.createFromParcel(parcel);  // a frame with its content image, as sent
        Rect placed = frame.computeFrameRect(new Rect(0, 0, 1000, 500)); // content fitted into the window, centred
        InputStream in = imageStickerConfig.openStream();        // null without a content Uri

        assertNull(in);
        // A 48x48 image in a 1000x500 window is limited by the height: 500x500, centred at left
        // (1000 - 500) / 2 = 250.
        assertEquals(new Rect(250, 0, 750, 500), placed);
        // The parcel and the factory method must place the content in the same rect.
        assertEquals(placed, FrameConfig.create(R.string.app_name, R.drawable.a1).computeFrameRect(new Rect(0, 0, 1000, 500)));
        // Waits up to 100 rounds of 50 ms for the background answer.
        for (int i = 0; i < 100 && out[0] == null; i++) Thread.sleep(50);
        // The 90 turn swaps the sides of the 400x300 photo.
        size(out[0], 300, 400);
        int[] corners = {px(out[0], .02f, .02f), px(out[0], .98f, .02f), px(out[0], .02f, .98f), px(out[0], .98f, .98f)};
        // The horizontal flip turns the quadrants B G / K Y into G B / Y K; the 90 turn, which
        // goes counter-clockwise by turnsSwapWidthAndHeightAndFlipsMirror, then gives B K / G Y.
        assertArrayEquals(new int[]{B, K, G, Y}, corners);
    }

    @Test // a photo through the whole chain: cropped, turned, painted, with text; the preview fits the stage
    public void chainCropsTurnsPaintsAndWritesAndThePreviewFitsTheStage() throws Exception {
        StateHandler s = state();
        Uri u = photo(400, 300);
        Operator export = chain(s, false, u, false), prev = chain(s, true, u, true);
        CropSettings crop = s.getStateModel(CropSettings.class);
        crop.getCropRect().setRelativeRect(new RelativeRect(BigDecimal.ZERO, BigDecimal.ZERO, new BigDecimal("0.5"), BigDecimal.ONE, BigDecimal.ONE));
        crop.invalidateState();
        s.getStateModel(OrientationSettings.class).setRotation(90);
        BrushLayerSettings brush = s.getStateModel(BrushLayerSettings.class);
        // Requested before painting; the test only checks at the end that it is not null.
        Object layer = brush.getEditLayer(ctx);
        // Stroke points are fractions of the output, so the line from .1 to .9 at height .2 is
        // checked at px(.5, .2).
        Painting.Stroke stroke = new Painting.Stroke(brush.createBrush(), .05f);
        stroke.addPoint(.1f, .2f);
        stroke.addPoint(.9f, .2f);
        brush.getPainting().addStroke(stroke);
        // Without this layer in the list, the red checks below would fail.
        s.getStateModel(LayerListSettings.class).addLayer(brush);
        ((TextEditorTool) s.getStateModel(ImgLyConfig.class).getTools().get(2)).setCurrentConfig(
                new TextStickerConfig("HHHH", Paint.Align.CENTER, new FontConfig("Anydore", "ANYDORE.OTF"), Color.WHITE, 0));
        // The 300x200 result fits a 600x600 stage as 600x400, and half of that is 300x200, so the
        // preview and the export have equal sizes.
        s.getStateModel(EditorShowState.class).setStageRect(new Rect(0, 0, 600, 600));
        Bitmap e = run(export), p = run(prev);
        // The left half of the photo is 200x300; turned, it becomes 300x200.
        size(e, 300, 200);
        size(p, 300, 200);
        for (Bitmap b : new Bitmap[]{e, p}) {
            // The left half is blue over gray, and turned counter-clockwise it puts blue on the
            // left and gray on the right.
            assertEquals(B, px(b, .1f, .9f));
            assertEquals(K, px(b, .9f, .9f));
            assertTrue(red(px(b, .5f, .2f)));
            int white = 0;
            // Counts pixels of row 100 between x 100 and 199 whose red and blue both exceed 220;
            // blue, gray and the red stroke all fail this test, so only the white text counts.
            for (int x = 100; x < 200; x++) white += Color.blue(b.getPixel(x, 100)) > 220 && Color.red(b.getPixel(x, 100)) > 220 ? 1 : 0;
            assertTrue(white > 3);
        }
        assertNotNull(layer);
    }

    /**
     * An enum with a single constant, missing priorities that the added operations use, so
     * setPriorityClass must reject it.
     */
    enum OnlySource {SOURCE}

    @Test
    public void operationsSortByPriorityAndReplaceTheirSlot() throws Exception {
        Operator o = new Operator(state(), false);
        AbstractOperation show = new ImageTilePreviewOperation(), layer = new LayerOperation(),
                src = new ImageSourceOperation(photo(4, 4)), ori = new OrientationOperation(), other = new LayerOperation();
        o.add(show);
        o.add(layer);
        o.add(src);
        o.add(ori);
        // Added as show, layer, src, ori but kept in priority order.
        assertEquals(Arrays.asList(src, ori, layer, show), new ArrayList<Object>(o));
        // A second LayerOperation is refused because its priority slot is taken; replace then puts
        // it in that slot.
        assertFalse(o.add(other));
        o.replace(other);
        assertEquals(Arrays.asList(src, ori, other, show), new ArrayList<Object>(o));
        try {
            o.setPriorityClass(OnlySource.class);
            fail("a priority missing from the enum");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void cacheFollowsTheChangedStateAndInvalidateDropsIt() throws Exception {
        StateHandler s = state();
        Operator o = chain(s, true, photo(40, 30), false);
        // By priority order, first() is the source, last() the layer and higher(src) the
        // orientation operation.
        AbstractOperation src = (AbstractOperation) o.first(), lay = (AbstractOperation) o.last(), ori = (AbstractOperation) o.higher(src);
        OperatorCache c = o.getCache();
        s.getStateModel(OrientationSettings.class).setRotation(180);
        run(o);
        run(o);
        LruCache srcCache = c.getCache(src), oriCache = c.getCache(ori);
        // Across two runs the source result is stored once and never hit, while the orientation
        // result is hit on the second run; the layer operation gets no cache.
        assertEquals(1, srcCache.putCount());
        assertEquals(0, srcCache.hitCount());
        assertEquals(1, oriCache.hitCount());
        assertNull(c.getCache(lay));
        // Reverting the layer list drops the source cache, keeps the filled orientation cache, and
        // leaves the layer operation an empty cache.
        s.getStateModel(LayerListSettings.class).revertState();
        assertNull(c.getCache(src));
        assertSame(oriCache, c.getCache(ori));
        assertTrue(oriCache.size() > 0);
        assertEquals(0, ((LruCache) c.getCache(lay)).size());
        o.invalidate();
        // invalidate empties the cache but keeps the same instance, which a later rotation change
        // also keeps.
        assertEquals(0, oriCache.size());
        s.getStateModel(OrientationSettings.class).setRotation(0);
        assertSame(oriCache, c.getCache(ori));
    }

    @Test
    public void previewIsHalfTheStageFitAndWaitsForAStage() throws Exception {
        StateHandler s = state();
        Uri u = photo(400, 300);
        Operator prev = chain(s, true, u, true), full = chain(s, false, u, true);
        // Without a stage rect, nothing is fitted or halved: the full 400x300.
        size(run(prev), 400, 300);
        s.getStateModel(EditorShowState.class).setStageRect(new Rect(0, 0, 200, 200));
        // 400x300 in a 200x200 stage scales by min(.5, .667) = .5 to 200x150, and the cached
        // preview chain halves that to 100x75.
        size(run(full), 200, 150);
        size(run(prev), 100, 75);
    }

    @Test
    public void turnsSwapWidthAndHeightAndFlipsMirror() throws Exception {
        StateHandler s = state();
        Operator o = chain(s, false, photo(400, 300), false);
        OrientationSettings or = s.getStateModel(OrientationSettings.class);
        // rotation, flip h, flip v -> width, top left, top right
        int[][] cases = {{90, 0, 0, 300, G, Y}, {270, 0, 0, 300, K, B}, {180, 0, 0, 400, Y, K}, {0, 1, 0, 400, G, B}, {0, 0, 1, 400, K, Y}};
        for (int[] t : cases) {
            // All three values are set in every case, so nothing carries over to the next case,
            // which reruns the same operator.
            or.setRotation(t[0]).setFlippedHorizontal(t[1] == 1).setFlippedVertical(t[2] == 1);
            Bitmap b = run(o);
            // The sides are 400 and 300, so the height is 700 minus the width.
            size(b, t[3], 700 - t[3]);
            assertEquals(t[4], px(b, .02f, .02f));
            assertEquals(t[5], px(b, .98f, .02f));
        }
    }

    CropSettings place(StateHandler s, int w, int h, CropAspectConfig landscape, CropAspectConfig portrait) {
        // Sets the aspects first so that setting the image rect below picks among them; the caller
        // reads the choice from the returned crop settings.
        s.getStateModel(ImgLyConfig.class).setLandscapeAspect(landscape).setPortraitAspect(portrait);
        CropSettings c = s.getStateModel(CropSettings.class);
        s.getStateModel(EditorShowState.class).setImageRect(new Rect(0, 0, w, h));
        return c;
    }

    @Test
    public void autoAspectFollowsThePhotoAndOpensCropOnAMismatch() {
        CropAspectConfig wide = aspect(16 / 9f), tall = aspect(.75f), square = aspect(1), four = aspect(4 / 3f);
        StateHandler s = state(square, four);
        // A 400x300 photo (4:3) gets the 16:9 landscape aspect, which doesn't match the photo, so
        // the crop tool opens.
        assertSame(wide, place(s, 400, 300, wide, tall).getAspect());
        assertTrue(s.getStateModel(EditorMenuState.class).getCurrentTool() instanceof CropEditorTool);
        s = state(square, four);
        // 300x400 has the ratio .75, equal to the portrait aspect, so no tool opens.
        assertSame(tall, place(s, 300, 400, wide, tall).getAspect());
        assertNull(s.getStateModel(EditorMenuState.class).getCurrentTool());
        s = state(square, four);
        // With no landscape or portrait aspect, 4:3 is taken from the list because it matches
        // 400x300 exactly.
        assertSame(four, place(s, 400, 300, null, null).getAspect());
        assertNull(s.getStateModel(EditorMenuState.class).getCurrentTool());
    }

    @Test // the automatic aspect fits the crop rect as a chosen one does
    public void automaticAspectFitsTheCropRect() throws Exception {
        StateHandler s = state(aspect(1), aspect(4 / 3f), aspect(16 / 9f));
        Operator o = chain(s, false, photo(600, 400), false);
        // 600x400 is 1.5: 4/3 is off by .167 and 16/9 by .278, so 4:3 is chosen.
        place(s, 600, 400, null, null);
        // Leaves the crop tool, which the mismatch opens, because an open crop tool renders
        // uncropped.
        s.getStateModel(EditorMenuState.class).leaveToolMode(false);
        // 4:3 at height 400 gives a width of 533.3, rounded down to 533.
        size(run(o), 533, 400);
    }

    static Rect rel(CropSettings c) {
        Rect r = new Rect();
        // Maps the relative crop onto 100x100 so the values read as percentages.
        c.getRelativeCropRect().toRectF(new Rect(0, 0, 100, 100)).round(r);
        return r;
    }

    @Test
    public void scaleContextClampsScaleAndOriginAndTheChainCrops() throws Exception {
        StateHandler s = state();
        Operator o = chain(s, false, photo(400, 300), false);
        CropSettings c = s.getStateModel(CropSettings.class);
        Rect view = new Rect(10, 20, 410, 320);
        CropSettings.ScaleContext g = c.createScaleContext(view);
        // The view is the same size as the photo, so the transform starts as offset 10, 20 at
        // scale 1.
        assertArrayEquals(new float[]{10, 20, 1}, g.getTransformValues(), 0);
        g.scaleAndTranslate(400, -50, .5f);
        g.resetCropRect();
        // Scale .5 gives a half-size window; the y of -50 is clamped to 0 and the x pushed right
        // to 50, giving the top-right quadrant.
        assertEquals(new Rect(50, 0, 100, 50), rel(c));
        Bitmap b = run(o);
        // Half of 400x300, with green at the top left.
        size(b, 200, 150);
        assertEquals(G, px(b, .02f, .02f));
        EditorMenuState menu = s.getStateModel(EditorMenuState.class);
        menu.openTool((CropEditorTool) s.getStateModel(ImgLyConfig.class).getTools().get(0));
        // While the crop tool is open the chain renders the whole photo.
        size(run(o), 400, 300);
        menu.leaveToolMode(false);
        g.getTransformValues();
        g.scaleAndTranslate(10, 20, .01f);
        g.resetCropRect();
        // A scale of .01 is clamped up to a window of 10 percent of each side, placed at the
        // origin.
        assertEquals(new Rect(0, 0, 10, 10), rel(c));
        g.getTransformValues();
        g.scaleAndTranslate(300, 300, 7);
        g.resetCropRect();
        // A scale of 7 is clamped to the whole photo.
        assertEquals(new Rect(0, 0, 100, 100), rel(c));
    }
}
