/*
 * Tests of the editor SDK's state and config models and of how MainActivity2 uses them. editor()
 * starts the editor on a 64x48 blue PNG, state() reaches its private StateHandler by reflection,
 * and items() reads the option row so tests can tap tool, colour and aspect items and check which
 * state models change. Other tests build a StateHandler directly from config() and check event
 * codes, save and revert, Parcel round trips, colour and aspect rules, font choice, thumbnails and
 * the cached camera output path.
 */
package ly.img.android;

import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.velravik.piccam.MainActivity2;
import com.velravik.piccam.Activity.ShareActivity;

import java.io.*;
import java.lang.reflect.Field;
import java.util.*;

import ly.img.android.sdk.brush.models.*;
import ly.img.android.sdk.models.config.*;
import ly.img.android.sdk.models.constant.Directory;
import ly.img.android.sdk.models.state.*;
import ly.img.android.sdk.models.state.manager.*;
import ly.img.android.sdk.tools.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StateAndConfigTest {
    /**
     * Writes a 64x48 PNG of a single colour to a temp file, used as editor input and as a Uri
     * source for configs.
     */
    private static File png(int color) throws IOException {
        File f = File.createTempFile("img", ".png");
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        OutputStream o = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, o);
        o.close();
        return f;
    }

    private static MainActivity2 editor() throws IOException {
        MainActivity2 a = Robolectric.buildActivity(MainActivity2.class,
                new Intent().setData(Uri.fromFile(png(Color.BLUE)))).setup().get();
        // Runs posted setup work so the option list exists before a test reads it.
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static StateHandler state(MainActivity2 a) throws Exception {
        Field f = MainActivity2.class.getDeclaredField("stateHandler");
        f.setAccessible(true);
        return (StateHandler) f.get(a);
    }

    private static List<View> items(MainActivity2 a) {
        // The first child of the option list is the row of items; each item's contentHolder is the
        // view that is tapped and selected.
        ViewGroup row = (ViewGroup) ((ViewGroup) a.findViewById(R.id.optionList)).getChildAt(0);
        List<View> l = new ArrayList<View>();
        for (int i = 0; i < row.getChildCount(); i++) l.add(row.getChildAt(i).findViewById(R.id.contentHolder));
        return l;
    }

    private static String label(View item) {
        return ((TextView) item.findViewById(R.id.label)).getText().toString();
    }

    private static void tap(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Initialises the SDK with the application before the config is built; tools are fixed to crop
     * and brush, while the aspects come from the arguments and may be empty.
     */
    private static ImgLyConfig config(AbstractConfig.AspectConfigInterface... aspects) {
        ImgLySdk.init(RuntimeEnvironment.getApplication());
        return new ImgLyConfig().setAspects(Arrays.asList(aspects)).setTools(
                Arrays.<AbstractConfig.ToolConfigInterface>asList(new CropEditorTool(), new BrushEditorTool()));
    }

    private static byte[] bytes(Parcelable p) {
        Parcel out = Parcel.obtain();
        out.writeParcelable(p, 0);
        byte[] b = out.marshall();
        out.recycle();
        return b;
    }

    private static Parcelable roundTrip(Parcelable p) {
        Parcel in = Parcel.obtain();
        byte[] b = bytes(p);
        // The read position must be reset to 0 after unmarshall, or readParcelable would start at
        // the end of the data.
        in.unmarshall(b, 0, b.length);
        in.setDataPosition(0);
        Parcelable copy = in.readParcelable(p.getClass().getClassLoader());
        in.recycle();
        assertSame(p.getClass(), copy.getClass());
        // Re-serialising the copy must give identical bytes, so every field written is also read
        // back.
        assertArrayEquals(p.getClass().getName(), b, bytes(copy));
        return copy;
    }

    @Test
    public void toolMenuListsConfiguredToolsAndTapOpensTheTool() throws Exception {
        MainActivity2 a = editor();
        List<View> tools = items(a);
        // The main menu shows three tools, with Brush second.
        assertEquals(3, tools.size());
        assertEquals("Brush", label(tools.get(1)));
        tap(tools.get(1));
        assertTrue(state(a).getStateModel(EditorMenuState.class).getCurrentTool() instanceof BrushEditorTool);
        // Opening the brush replaces the row with its six option items.
        assertEquals(6, items(a).size());
        a.onBackPressed();
        // Back closes the tool and restores the tool menu, with Crop first.
        assertNull(state(a).getStateModel(EditorMenuState.class).getCurrentTool());
        assertEquals("Crop", label(items(a).get(0)));
    }

    @Test
    public void acceptSavesTheResultAtTheCameraSettingsPath() throws Exception {
        MainActivity2.resultImagePath = null;
        MainActivity2 a = editor();
        tap(a.findViewById(R.id.editorAccept));
        for (int i = 0; i < 100 && MainActivity2.resultImagePath == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        String path = MainActivity2.resultImagePath;
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ImgLy");
        // Name is img_ plus digits and .jpg, inside DCIM/ImgLy.
        assertTrue(path, path.matches(dir.getAbsolutePath() + "/img_\\d+\\.jpg"));
        assertTrue(new File(path).length() > 0);
        // The same path is recorded in CameraSettings.
        assertEquals(path, state(a).getStateModel(CameraSettings.class).getOutputPath());
        assertEquals(ShareActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test // brush colour selection: cancel reverts it, accept keeps it
    public void cancelledToolRevertsAndAcceptedToolKeeps() throws Exception {
        MainActivity2 a = editor();
        BrushLayerSettings brush = state(a).getStateModel(BrushLayerSettings.class);
        // The brush starts red.
        assertEquals(0xFFFF0000, brush.getColor());
        // Runs the same steps twice, ending first with back (cancel) and then with accept.
        for (boolean cancel : new boolean[]{true, false}) {
            tap(items(a).get(1));
            List<View> colors = items(a);
            assertEquals("White", label(colors.get(1)));
            Bitmap thumb = ((BitmapDrawable) ((ImageView) colors.get(1).findViewById(R.id.image)).getDrawable()).getBitmap();
            assertEquals(0xFFFFFFFF, thumb.getPixel(0, 0));
            tap(colors.get(1));
            // Selecting White moves the selection from item 0 to item 1 and sets the colour at
            // once, before the tool is closed.
            assertTrue(items(a).get(1).isSelected());
            assertFalse(items(a).get(0).isSelected());
            assertEquals(0xFFFFFFFF, brush.getColor());
            if (cancel) a.onBackPressed();
            else tap(a.findViewById(R.id.editorAccept));
            assertNull(state(a).getStateModel(EditorMenuState.class).getCurrentTool());
            assertEquals(cancel ? 0xFFFF0000 : 0xFFFFFFFF, brush.getColor());
        }
    }

    @Test // names and resource images of the tools, aspect selection through the crop panel
    public void configItemsShowNamesImagesAndSelect() throws Exception {
        MainActivity2 a = editor();
        ImageView icon = (ImageView) items(a).get(0).findViewById(R.id.image);
        assertNotNull(icon.getDrawable());
        assertEquals(1f, icon.getAlpha(), 0);
        tap(items(a).get(0));
        List<View> aspects = items(a);
        assertEquals("1:1", label(aspects.get(1)));
        assertFalse(aspects.get(0).isSelected());
        tap(aspects.get(1));
        assertTrue(items(a).get(1).isSelected());
        // Item 2 is the 4:3 aspect; choosing it deselects 1:1, and the crop rectangle follows to
        // within 0.05.
        tap(items(a).get(2));
        assertTrue(items(a).get(2).isSelected());
        assertFalse(items(a).get(1).isSelected());
        CropSettings crop = state(a).getStateModel(CropSettings.class);
        assertEquals(4f / 3f, crop.getAspect().getAspectRatio(), 0);
        RectF r = crop.getCropRectF();
        assertEquals(4f / 3f, r.width() / r.height(), 0.05);
    }

    @Test // README calls of ColorAdjustmentSettings and ImageStickerConfig
    public void colorAdjustmentAndImageStickerStreams() throws Exception {
        // An aspect of -1 is the free aspect (see colorOpaqueAlphaAndAspectRules).
        StateHandler h = new StateHandler(config(new CropAspectConfig(R.string.editor_aspect_free, 0, -1)));
        final List<Integer> events = new ArrayList<Integer>();
        h.addCallback(new StateHandler.Callback() {
            public void onStateEvent(StateObservable o, int e) {
                if (o instanceof ColorAdjustmentSettings) events.add(e);
            }
        });
        ColorAdjustmentSettings c = h.getStateModel(ColorAdjustmentSettings.class);
        // Snapshot that revertState() goes back to.
        c.saveInitState();
        c.setContrast(0.2f).setBrightness(0.1f).setSaturation(1.2f);
        // Each setter fires one event, in call order: 2 for contrast, 3 for brightness, 4 for
        // saturation.
        assertEquals(Arrays.asList(2, 3, 4), events);
        assertEquals(0.2f + 0.1f + 1.2f, c.getContrast() + c.getBrightness() + c.getSaturation(), 1e-6);
        c.revertState();
        // Revert restores the defaults 0, 0 and 1 and fires a fourth event, code 2147483645
        // (Integer.MAX_VALUE - 2).
        assertEquals(0f + 0f + 1f, c.getContrast() + c.getBrightness() + c.getSaturation(), 0);
        assertEquals(2147483645, (int) events.get(3));

        ImageStickerConfig s = new ImageStickerConfig(R.string.editor_color_red, R.drawable.a1, 7);
        // A config built from a resource opens no stream and is not unset.
        assertNull(s.openStream());
        assertFalse(s.isUnset());
        File f = png(Color.RED);
        // Builds the parcel by hand in the order CREATOR reads it, with the file's Uri last,
        // giving a config backed by that Uri.
        Parcel p = Parcel.obtain();
        p.writeString("s");
        p.writeInt(R.drawable.a1);
        p.writeInt(-1);
        p.writeParcelable(Uri.fromFile(f), 0);
        p.setDataPosition(0);
        ImageStickerConfig withUri = ImageStickerConfig.CREATOR.createFromParcel(p);
        assertTrue(withUri.isUnset());
        InputStream in = withUri.openStream();
        assertEquals(Color.RED, BitmapFactory.decodeStream(in).getPixel(3, 3));
        in.close();
        // The Uri-backed config differs from the resource one but equals its own Parcel copy.
        assertNotEquals(s, withUri);
        assertEquals(withUri, roundTrip(withUri));
    }

    @Test // events: only after attachment, to callbacks and @OnStateEvent methods, held while paused
    public void eventsReachCallbacksAndOnStateEventMethodsOnlyWhenAttached() throws Exception {
        // Models made outside any handler can still be changed without failing; h sees none of it.
        new CropSettings();
        new ColorAdjustmentSettings().setContrast(1f);
        StateHandler h = new StateHandler(config(new CropAspectConfig(R.string.editor_aspect_1_1, 0, 1f)));
        final List<Integer> events = new ArrayList<Integer>();
        StateHandler.Callback cb = new StateHandler.Callback() {
            public void onStateEvent(StateObservable o, int e) {
                if (o instanceof EditorShowState) events.add(e);
            }
        };
        h.addCallback(cb);
        EditorShowState show = h.getStateModel(EditorShowState.class);
        EditorMenuState menu = h.getStateModel(EditorMenuState.class);
        show.setStageRect(new Rect(0, 0, 200, 100));
        show.setImageRect(new Rect(0, 0, 200, 100));
        // Setting the stage rect and then the image rect gives events 3 then 2.
        assertEquals(Arrays.asList(3, 2), events);
        assertNull(menu.getCurrentTool());
        CropSettings crop = h.getStateModel(CropSettings.class);
        // While paused, the event is held and no tool is opened.
        h.onPause();
        show.setImageRect(new Rect(0, 0, 200, 100));
        assertEquals(2, events.size());
        assertNull(menu.getCurrentTool());
        // Resume delivers the held event (3 in all) and opens the crop tool, set to the 1:1
        // aspect, the only one in the config.
        h.onResume();
        assertEquals(3, events.size());
        assertTrue(menu.getCurrentTool() instanceof CropEditorTool);
        assertEquals(1f, crop.getAspect().getAspectRatio(), 0);
        // After removal the callback gets no further events.
        h.removeCallback(cb);
        show.setStageRect(new Rect());
        assertEquals(3, events.size());
    }

    @Test // revert restores a deep copy, a fresh one each time
    public void revertRestoresAFreshDeepCopy() {
        StateHandler h = new StateHandler(config());
        BrushLayerSettings brush = h.getStateModel(BrushLayerSettings.class);
        // Bytes of the empty painting serve as the baseline.
        byte[] empty = bytes(brush.getPainting());
        brush.saveInitState();
        // Two rounds: if revert handed back the snapshot itself, the second stroke would change
        // the saved state and the second revert would fail.
        for (int i = 0; i < 2; i++) {
            Painting.Stroke stroke = new Painting.Stroke(new Brush(5, 1, Color.RED), 0.1f);
            stroke.addPoint(0.5f, 0.5f);
            brush.getPainting().addStroke(stroke);
            brush.setSize(9);
            assertFalse(Arrays.equals(empty, bytes(brush.getPainting())));
            brush.revertState();
            assertArrayEquals(empty, bytes(brush.getPainting()));
            // 25 is the default size restored after setSize(9).
            assertEquals(25f, brush.getSize(), 0);
        }
    }

    @Test // every Settings and config survives a Parcel round trip
    public void settingsAndConfigsSurviveParcel() {
        StateHandler h = new StateHandler(config(new CropAspectConfig(R.string.editor_aspect_4_3, R.drawable.a1, 4f / 3f)));
        BrushLayerSettings brush = h.getStateModel(BrushLayerSettings.class).setSize(3).setHardness(0.7f).setColor(Color.GREEN);
        Painting.Stroke stroke = new Painting.Stroke(new Brush(5, 0.2f, Color.RED), 0.1f);
        stroke.addPoint(0.1f, 0.9f);
        brush.getPainting().addStroke(stroke);
        FontConfig font = new FontConfig("Anydore", "ANYDORE.OTF");
        TextStickerConfig text = new TextStickerConfig("Hi", Paint.Align.RIGHT, font, Color.YELLOW, Color.BLUE);
        StickerLayerSettings sticker = h.getStateModel(StickerLayerSettings.class).setStickerConfig(text);
        h.getStateModel(LayerListSettings.class).addLayer(brush).addLayer(sticker);
        CameraSettings camera = h.getStateModel(CameraSettings.class).setFilePrefix("p_");
        // Called before parcelling so the cached path is part of the written state.
        camera.getOutputPath();
        Parcelable[] all = {brush, sticker, h.getStateModel(LayerListSettings.class), camera,
                h.getStateModel(CropSettings.class), h.getStateModel(OrientationSettings.class).setRotation(90).setFlippedVertical(true),
                h.getStateModel(ColorAdjustmentSettings.class).setContrast(0.3f).setBrightness(0.4f),
                new ColorConfig(R.string.editor_color_red, 0x00FF0000), new Divider(), font, text,
                FrameConfig.create(R.string.editor_color_red, R.drawable.a1), new CropEditorTool(),
                new BrushEditorTool(), new TextEditorTool(), new EditorToolMenu()};
        // Each item must pass roundTrip's class and byte checks.
        for (Parcelable p : all) roundTrip(p);
        LayerListSettings layers = (LayerListSettings) roundTrip(h.getStateModel(LayerListSettings.class));
        // The copied list keeps the brush first, with hardness 0.7.
        assertEquals(0.7f, ((BrushLayerSettings) layers.getLayerSettingsList().get(0)).getHardness(), 0);
        TextStickerConfig t = (TextStickerConfig) ((StickerLayerSettings) roundTrip(sticker)).getStickerConfig();
        assertEquals("Hi", t.getText());
        assertEquals(Paint.Align.RIGHT, t.getAlign());
        assertEquals(Color.BLUE, t.getBackgroundColor());
        assertEquals(camera.getOutputPath(), ((CameraSettings) roundTrip(camera)).getOutputPath());
        assertEquals(4f / 3f, ((CropSettings) roundTrip(h.getStateModel(CropSettings.class))).getAspect().getAspectRatio(), 0);
    }

    @Test // ColorConfig opaque alpha; CropAspectConfig free aspect and equality
    public void colorOpaqueAlphaAndAspectRules() {
        ImgLySdk.init(RuntimeEnvironment.getApplication());
        // An alpha of 0 is made opaque: 0x00FF0000 becomes 0xFFFF0000, in the thumbnail too.
        ColorConfig red = new ColorConfig(R.string.editor_color_red, 0x00FF0000);
        assertEquals(0xFFFF0000, red.getColor());
        assertEquals(0xFFFF0000, red.getDefaultThumbnail().getPixel(0, 0));
        assertEquals("Red", red.getName());
        assertEquals(0xFF00FF00, new ColorConfig(R.string.editor_color_green, 0xFF00FF00).getColor());
        CropAspectConfig free = new CropAspectConfig(R.string.editor_aspect_free, R.drawable.a1, -1);
        CropAspectConfig square = new CropAspectConfig(R.string.editor_aspect_1_1, R.drawable.a1, 1f);
        CropAspectConfig other = new CropAspectConfig(R.string.editor_aspect_free, R.drawable.a2, 1f);
        assertTrue(free.isFreeAspect());
        assertFalse(square.isFreeAspect());
        // Equality and hash depend on the aspect ratio only: a different name and drawable with
        // the same 1f are equal.
        assertEquals(square, other);
        assertEquals(square.hashCode(), other.hashCode());
        assertNotEquals(square, free);
        assertNotEquals(square, new CropAspectConfig(R.string.editor_aspect_1_1, R.drawable.a1, 4f / 3f));
    }

    @Test // FontConfig takes the typeface name over the file; the file when there is no name
    public void fontNameOverFile() {
        ImgLySdk.init(RuntimeEnvironment.getApplication());
        File otf = new File("src/main/assets/ANYDORE.OTF");
        // The named typeface wins over the file; with no name the file is used, and with neither
        // there is none.
        assertSame(ly.img.android.sdk.utils.TypefaceLoader.getTypeface("monospace"), font("monospace", otf).getTypeface());
        assertNotNull(font(null, otf).getTypeface());
        assertNull(font(null, null).getTypeface());
        assertNotNull(new FontConfig("Anydore", "ANYDORE.OTF").getTypeface());
    }

    private static FontConfig font(String name, File file) {
        // Writes the fields in CREATOR's read order: name, the File serialised, a string and a
        // byte.
        Parcel p = Parcel.obtain();
        p.writeString(name);
        p.writeSerializable(file);
        p.writeString("F");
        p.writeByte((byte) 0);
        p.setDataPosition(0);
        return FontConfig.CREATOR.createFromParcel(p);
    }

    @Test // AbstractConfig thumbnail: from the resource, else from the content Uri, else none
    public void thumbnailFromResourceOrUri() throws Exception {
        ImgLySdk.init(RuntimeEnvironment.getApplication());
        CropAspectConfig res = new CropAspectConfig(R.string.editor_aspect_free, R.drawable.a1, -1);
        assertNotNull(res.getDefaultThumbnail());
        // contentUri is static, so it is set on null; finally clears it so other tests see no Uri.
        Field uri = AbstractConfig.class.getDeclaredField("contentUri");
        uri.setAccessible(true);
        Divider divider = new Divider();
        try {
            assertNull(divider.getDefaultThumbnail());
            uri.set(null, Uri.fromFile(png(Color.GREEN)));
            assertEquals(Color.GREEN, divider.getDefaultThumbnail().getPixel(1, 1));
            // A missing file gives no thumbnail rather than an exception.
            uri.set(null, Uri.fromFile(new File("/nonexistent.png")));
            assertNull(divider.getDefaultThumbnail());
        } finally {
            uri.set(null, null);
        }
    }

    @Test // CameraSettings caches the output path until a setter clears it
    public void cameraOutputPathIsCached() throws Exception {
        CameraSettings c = new CameraSettings();
        String dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        String first = c.getOutputPath();
        assertTrue(first, first.matches(dcim + "/img_\\d+\\.jpg"));
        // The 2 ms pause makes a newly built path differ, so equal paths show the first is cached.
        Thread.sleep(2);
        assertEquals(first, c.getOutputPath());
        String prefixed = c.setFilePrefix("x_").getOutputPath();
        assertTrue(prefixed, prefixed.matches(dcim + "/x_\\d+\\.jpg"));
        Thread.sleep(2);
        String moved = c.setOutputFile(Directory.DCIM, "Out").getOutputPath();
        assertTrue(moved, moved.matches(dcim + "/Out/x_\\d+\\.jpg"));
        // Skips "dcim/" and "dcim/Out/" to compare file names only; they differ because the setter
        // cleared the cache and a new name was built, e.g. x_100.jpg against x_102.jpg.
        assertNotEquals(prefixed.substring(dcim.length() + 1), moved.substring(dcim.length() + 5));
    }
}
