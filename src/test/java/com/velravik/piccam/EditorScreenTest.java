/*
 * Robolectric tests that drive the photo editor through its own views, the way a user would.
 * open() builds a 400x200 photo, returns it as the result of the home screen's pick request and
 * starts the editor with the Intent that home then issues. tap, drag, type and click work the
 * panel, overlay and buttons, and each of them runs the main looper afterwards. save() accepts,
 * waits for the static MainActivity2.resultImagePath and decodes that file so near() can check
 * pixel colours. Every helper reads the ed field, so each test calls open() first.
 */
package com.velravik.piccam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import ly.img.android.sdk.models.state.CropSettings;
import ly.img.android.sdk.models.state.manager.StateHandler;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.nio.file.*;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorScreenTest {
    /**
     * Opaque colours far apart under near(): BLUE (32,64,192) against GRAY (128,128,128) differ by
     * 96+64+64=224, well over the limit of 60.
     */
    static final int BLUE = 0xFF2040C0, GRAY = 0xFF808080;
    /**
     * Editor activity under test, set by open() and read by every helper.
     */
    MainActivity2 ed;

    // Device storage layout (DCIM under external storage); a 400x200 photo, left quarter blue, opened via the home screen.
    void open() throws Exception {
        // Roots the public directories at the emulated external storage, so the DCIM folder save()
        // expects lies under it.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(GRAY);
        // Photo columns 0..99 become blue, so any result pixel can be traced back to its photo x
        // by its colour.
        for (int x = 0; x < 100; x++) for (int y = 0; y < 200; y++) b.setPixel(x, y, BLUE);
        File f = File.createTempFile("photo", ".png");
        try (OutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        // Clicking edit starts a pick request; receiveResult answers it with RESULT_OK and the
        // temp file's Uri, and the Intent home starts next is used to build the editor.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_edit_photo).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        ed = Robolectric.buildActivity(MainActivity2.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Cleared after setup so a path from an earlier test cannot satisfy the wait in save().
        MainActivity2.resultImagePath = null;
        // 400/200 gives aspect 2, so this waits until the full uncropped photo is in the preview.
        shown(2);
    }

    /**
     * Runs main-looper tasks due within the next 100 ms of virtual time, such as UI work posted by
     * a click or touch.
     */
    void idle() { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); }

    void await(BooleanSupplier c) throws Exception {
        // Up to 100 rounds of a 50 ms real sleep and a looper run, about 5 s in all, for work that
        // finishes off the main thread; the final assert fails if the condition never held.
        for (int i = 0; i < 100 && !c.getAsBoolean(); i++) { Thread.sleep(50); idle(); }
        assertTrue(c.getAsBoolean());
    }

    // The preview comes to show a picture of the given aspect.
    void shown(float aspect) throws Exception {
        // Tolerance is 3 pixels: a 200x200 drawable passes for aspect 1, while 400x200 misses by
        // |400-1*200|=200.
        await(() -> { Drawable d = ((ImageView) ed.findViewById(R.id.editorPreview)).getDrawable();
            return d != null && Math.abs(d.getIntrinsicWidth() - aspect * d.getIntrinsicHeight()) < 3; });
    }

    void tap(String label) {
        ArrayList<View> v = new ArrayList<>();
        // Collects the views whose text matches the label; get(0) throws if none is found, and the
        // click goes to the parent that holds the label.
        ed.findViewById(R.id.editorPanel).findViewsWithText(v, label, View.FIND_VIEWS_WITH_TEXT);
        ((View) v.get(0).getParent()).performClick();
        idle();
    }

    /**
     * Coordinates are fractions of the overlay child's size, e.g. on a width w,
     * drag(0.5,0.5,0,0.5) goes down at 0.5w, moves through 0.25w and lifts at x=0.
     */
    void drag(float x0, float y0, float x1, float y1) {
        View v = ((ViewGroup) ed.findViewById(R.id.editorOverlay)).getChildAt(0);
        int w = v.getWidth(), h = v.getHeight();
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0 * w, y0 * h, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, (x0 + x1) / 2 * w, (y0 + y1) / 2 * h, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, x1 * w, y1 * h, 0));
        idle();
    }

    /**
     * Reaches the editor's private stateHandler by reflection to read its crop model.
     */
    CropSettings crop() { return ReflectionHelpers.<StateHandler>getField(ed, "stateHandler").getStateModel(CropSettings.class); }

    void click(int id) { ed.findViewById(id).performClick(); idle(); }

    /**
     * The SDK's text input field; it is returned so a caller can fire an editor action on it.
     */
    EditText type(String s) { EditText t = ed.findViewById(ly.img.android.R.id.textInputField); t.setText(s); return t; }

    Bitmap save() throws Exception {
        click(R.id.editorAccept);
        await(() -> MainActivity2.resultImagePath != null);
        File f = new File(MainActivity2.resultImagePath);
        // The saved file must sit directly in DCIM/ImgLy, and accepting must open the share
        // screen.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ImgLy"), f.getParentFile());
        assertEquals("com.velravik.piccam.Activity.ShareActivity", shadowOf(ed).getNextStartedActivity().getComponent().getClassName());
        return BitmapFactory.decodeStream(new FileInputStream(f));
    }

    /**
     * Sum of absolute RGB channel differences below 60, with alpha ignored; e.g. (230,20,20)
     * against pure red gives 25+20+20=65 and fails.
     */
    static boolean near(int c, int want) {
        return Math.abs(Color.red(c) - Color.red(want)) + Math.abs(Color.green(c) - Color.green(want)) + Math.abs(Color.blue(c) - Color.blue(want)) < 60;
    }

    // Crop 1:1 dragged left, default red and chosen green strokes, text (kept over blank), saved, in MyCreation.
    @Test
    public void cropPaintTextSaveAndListInMyCreation() throws Exception {
        open();
        tap("Crop");
        tap("1:1");
        // Pulls the 1:1 frame from the centre to the left edge, so the left part of the photo is
        // kept.
        drag(0.5f, 0.5f, 0f, 0.5f);
        click(R.id.editorAccept);
        shown(1);
        tap("Brush");
        drag(0.1f, 0.25f, 0.9f, 0.25f);
        tap("Green");
        drag(0.1f, 0.75f, 0.9f, 0.75f);
        click(R.id.editorAccept);
        tap("Text");
        type("HHHH").onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        tap("Text");
        type(" ");
        click(R.id.editorAccept);
        Bitmap r = save();
        // A 1:1 crop of the 200-high photo gives 200x200; x 20 lies in the blue columns and x 190
        // in the gray ones.
        assertEquals(200, r.getWidth());
        assertEquals(200, r.getHeight());
        assertTrue(near(r.getPixel(20, 100), BLUE));
        assertTrue(near(r.getPixel(190, 100), GRAY));
        // The default stroke colour is red; strokes drawn at 0.25 and 0.75 of the height land on
        // rows 50 and 150.
        assertTrue(near(r.getPixel(150, 50), Color.RED));
        assertTrue(near(r.getPixel(150, 150), Color.GREEN));
        int white = 0;
        // Counts near-white pixels in a 100x20 band (2000 pixels) at the centre, where the text is
        // expected to be drawn.
        for (int x = 50; x < 150; x++) for (int y = 90; y < 110; y++) if (near(r.getPixel(x, y), Color.WHITE)) white++;
        assertTrue("white " + white, white > 30);

        // Links /mnt/sdcard to the emulated external storage so files saved there are also
        // reachable by that path; a link left from an earlier run is replaced and a real directory
        // is left alone.
        java.nio.file.Path sd = Paths.get("/mnt/sdcard");
        if (Files.isSymbolicLink(sd)) Files.delete(sd);
        if (!Files.exists(sd)) Files.createSymbolicLink(sd, Environment.getExternalStorageDirectory().toPath());
        shadowOf(ed.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        MyCreation mc = Robolectric.buildActivity(MyCreation.class).setup().get();
        ListAdapter grid = ((GridView) mc.findViewById(R.id.lstList)).getAdapter();
        // Exactly one entry, the image just saved, matched by file name only.
        assertEquals(1, grid.getCount());
        assertEquals(new File(MainActivity2.resultImagePath).getName(), new File((String) grid.getItem(0)).getName());
        // Removes the link so it does not outlast the test.
        Files.delete(sd);
    }

    // A stroke stays on the photo spot painted when a crop is chosen after it.
    @Test
    public void strokePaintedBeforeACropStaysOnItsPhotoSpot() throws Exception {
        open();
        tap("Brush");
        drag(0.1f, 0.5f, 0.6f, 0.5f);
        click(R.id.editorAccept);
        tap("Crop");
        tap("1:1");
        drag(0.5f, 0.5f, 1f, 0.5f);
        click(R.id.editorAccept);
        // photo x 200..400 kept; the stroke runs over photo x 40..240 at y 100
        Bitmap r = save();
        assertEquals(200, r.getWidth());
        assertTrue(near(r.getPixel(20, 100), Color.RED));
        // Result x 100 maps to photo x 300, past the stroke's end at 240, so it is still gray.
        assertTrue(near(r.getPixel(100, 100), GRAY));
    }

    // The field is drawn inside the window while typing, also above a keyboard; a tool leaves the stage and the chosen aspect as they are.
    @Test
    public void textFieldStaysVisibleAndChosenAspectStays() throws Exception {
        open();
        tap("Crop");
        tap("1:1");
        click(R.id.editorAccept);
        tap("Text");
        View field = type("HELLO");
        Rect shown = new Rect();
        // First with no keyboard, then with the display shortened by 200 px to act as a keyboard;
        // the global-layout dispatch lets the editor react to the new height.
        for (int keyboard : new int[]{0, 200}) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(field.getRootView().getHeight() - keyboard);
            field.getViewTreeObserver().dispatchOnGlobalLayout();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // The field must be wholly visible: its visible height equals its full height and its
            // bottom sits above the keyboard's top.
            assertTrue(field.getGlobalVisibleRect(shown));
            assertEquals(field.getHeight(), shown.height());
            assertTrue(shown.bottom <= field.getRootView().getHeight() - keyboard);
        }
        // Back leaves the text tool; the 1:1 aspect chosen earlier must still be set.
        ed.onBackPressed();
        assertEquals(1f, crop().getAspect().getAspectRatio(), 0f);
    }

    // A cancelled crop, stroke or text leaves the photo as it was; Cancel in the menu closes the editor.
    @Test
    public void cancelledToolsLeaveNoChange() throws Exception {
        open();
        tap("Crop");
        tap("1:1");
        // Cancel inside the crop tool drops the 1:1 choice; back does the same for the stroke and
        // the text.
        click(R.id.editorCancel);
        tap("Brush");
        drag(0.1f, 0.5f, 0.9f, 0.5f);
        ed.onBackPressed();
        tap("Text");
        type("HHHH");
        ed.onBackPressed();
        // Back inside a tool only closes the tool, so the activity keeps running.
        assertFalse(ed.isFinishing());
        Bitmap r = save();
        assertEquals(400, r.getWidth());
        assertEquals(200, r.getHeight());
        // Every fifth pixel of row 100 must still match the original split at x 100.
        for (int x = 0; x < 400; x += 5) assertTrue("x " + x, near(r.getPixel(x, 100), x < 100 ? BLUE : GRAY));
        // Cancel from the main menu, with no tool open, closes the editor.
        click(R.id.editorCancel);
        assertTrue(ed.isFinishing());
    }
}
