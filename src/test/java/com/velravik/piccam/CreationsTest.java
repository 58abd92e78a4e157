/*
 * Exercises the home, share and My Creation screens under Robolectric with real image files. Setup
 * moves aside a symbolic link at /mnt/sdcard, clears Glob.resultImages and the start screen's
 * static lists, and points MainActivity2.resultImagePath at a small PNG in the temporary folder.
 * saved writes images under DIR and records each file and directory it creates in made, which
 * teardown deletes in reverse order before restoring the link. Permission requests are answered
 * through the intent Robolectric starts for them, and image loads are awaited by polling the main
 * looper.
 */
package com.velravik.piccam;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.*;
import com.velravik.piccam.Activity.StartActivity;
import com.velravik.piccam.utils.Glob;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreationsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The folder the creation screens list; saved creates it on demand.
     */
    static final File DIR = new File("/mnt/sdcard/DCIM/ImgLy");
    Application app = RuntimeEnvironment.getApplication();
    List<File> made = new ArrayList<>();
    Path sd = Paths.get("/mnt/sdcard"), link;

    @Before public void up() throws Exception {
        // The link target is kept so teardown can recreate the link. With the link removed, mkdirs
        // builds real directories at this path.
        if (Files.isSymbolicLink(sd)) { link = Files.readSymbolicLink(sd); Files.delete(sd); }
        Glob.resultImages.clear();
        for (List<?> l : List.of(StartActivity.appNames, StartActivity.appLinks, StartActivity.appIconUrls, StartActivity.appBannerUrls)) l.clear();
        MainActivity2.resultImagePath = image(tmp.newFile("result.png")).getPath();
    }

    @After public void down() throws Exception {
        // Reversing puts each file before its directory and each child directory before its
        // parent, because File.delete only removes empty directories.
        Collections.reverse(made);
        for (File f : made) f.delete();
        if (link != null) Files.createSymbolicLink(sd, link);
    }

    /**
     * Writes a 4x4 bitmap as PNG when the name ends in .png and as JPEG at quality 90 otherwise,
     * so any name gets decodable image bytes.
     */
    static File image(File f) throws IOException {
        try (OutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(f.getName().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, o);
        }
        return f;
    }

    /**
     * Resolves name under DIR, so a name with a slash, such as ct_sub/ct_b.jpg, lands in a
     * subfolder.
     */
    File saved(String name) throws IOException {
        mkdirs(new File(DIR, name).getParentFile());
        File f = image(new File(DIR, name));
        made.add(f);
        return f;
    }

    void mkdirs(File d) {
        // Missing ancestors are created first by recursion and recorded in creation order. For
        // ct_sub/ct_b.jpg with nothing present, that order is /mnt/sdcard, then DCIM, ImgLy and
        // ct_sub. Existing directories are not recorded, so teardown never deletes them.
        if (!d.exists()) { mkdirs(d.getParentFile()); d.mkdir(); made.add(d); }
    }

    void grant() { shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE); }

    <T extends Activity> ActivityController<T> build(Class<T> c) { return Robolectric.buildActivity(c, new Intent(app, c)).setup(); }

    static Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }

    /** Answers the pending permission request as the system does; no results means interrupted. */
    static Intent answer(Activity a, int... results) {
        Intent request = next(a);
        // Result codes follow PackageManager: -1 is denied and 0 granted.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, results.length == 0 ? null : new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        return request;
    }

    static void click(Activity a, int id) { a.findViewById(id).performClick(); }

    /**
     * Checks that the next started screen is MainActivity with exactly the given flags and the
     * ToHome extra, and that the source screen is finishing.
     */
    static void home(Activity a, int flags) {
        Intent h = next(a);
        assertEquals(MainActivity.class.getName(), h.getComponent().getClassName());
        assertEquals(flags, h.getFlags());
        assertTrue(h.getBooleanExtra("ToHome", false));
        assertTrue(a.isFinishing());
    }

    // Pick a photo (cancel does nothing, OK opens the editor with it), open My Creation.
    @Test public void homePicksPhotoForEditorAndOpensMyCreation() {
        MainActivity m = build(MainActivity.class).get();
        click(m, R.id.btn_edit_photo);
        Intent pick = next(m);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A cancelled pick starts nothing.
        shadowOf(m).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(next(m));
        Uri photo = Uri.fromFile(new File(MainActivity2.resultImagePath));
        // The picked photo's Uri is handed to the editor unchanged as the intent data.
        shadowOf(m).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent editor = next(m);
        assertEquals(MainActivity2.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo, editor.getData());
        click(m, R.id.btn_my_creation);
        assertEquals(MyCreation.class.getName(), next(m).getComponent().getClassName());
    }

    // Shares via the FileProvider to WhatsApp or a chooser, toasts for missing apps, Home clears the task.
    @Test public void shareScreenSharesResultThroughFileProviderOrToastsAndGoesHome() throws Exception {
        Activity s = build(com.velravik.piccam.Activity.ShareActivity.class).get();
        // The result image loads asynchronously, so it is awaited before sharing.
        shown(s, R.id.vvVideoView);
        click(s, R.id.iv_whatsapp);
        Intent w = next(s);
        assertEquals(Intent.ACTION_SEND, w.getAction());
        assertEquals("com.whatsapp", w.getPackage());
        Uri u = w.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri uses the app's FileProvider authority, and its path ends with the result
        // file path.
        assertEquals("com.velravik.piccam.provider", u.getAuthority());
        assertTrue(u.getPath().endsWith(MainActivity2.resultImagePath));
        click(s, R.id.iv_Share_More);
        Intent chooser = next(s);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(u, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        // Once intents must resolve, each share button falls back to a toast naming its app.
        shadowOf(app).checkActivities(true);
        String[] names = {"WhatsApp", "Instagram", "Facebook"};
        int[] ids = {R.id.iv_whatsapp, R.id.iv_instagram, R.id.iv_facebook};
        for (int i = 0; i < 3; i++) {
            click(s, ids[i]);
            assertEquals(names[i] + " doesn't installed", ShadowToast.getTextOfLatestToast());
        }
        click(s, R.id.home);
        home(s, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    // Grid of images (recursive, non-images skipped), preview, share, delete with confirm, last-delete toast, back button.
    @Test public void myCreationGridPreviewShareDeleteAndBack() throws Exception {
        grant();
        File a = saved("ct_a.png"), b = saved("ct_sub/ct_b.jpg");
        // This .txt also holds JPEG bytes, so a count of 2 shows files are picked by name; the
        // ct_sub entry shows subfolders are searched.
        saved("ct_note.txt");
        MyCreation c = build(MyCreation.class).get();
        GridView g = c.findViewById(R.id.lstList);
        assertEquals(View.VISIBLE, g.getVisibility());
        assertEquals(2, g.getAdapter().getCount());
        // The grid position is looked up because the test does not fix the listing order.
        int i = Glob.resultImages.indexOf(b.getPath());
        g.performItemClick(null, i, i);
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) d.findViewById(R.id.image)).getDrawable());
        d.findViewById(R.id.share).performClick();
        Intent share = next(c).getParcelableExtra(Intent.EXTRA_INTENT);
        // This share uses a plain file Uri, unlike the share screen's FileProvider Uri.
        assertEquals(Uri.parse("file://" + b.getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
        d.findViewById(R.id.delete).performClick();
        // Declining the confirmation keeps both the file and the preview.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_no).performClick();
        assertTrue(b.exists() && d.isShowing());
        d.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_yes).performClick();
        assertFalse(b.exists() || d.isShowing());
        assertEquals(List.of(a.getPath()), Glob.resultImages);
        assertEquals(1, g.getAdapter().getCount());
        // No toast appears while images remain; the message shows only once the last one is
        // deleted.
        assertEquals(0, ShadowToast.shownToastCount());
        g.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_yes).performClick();
        assertFalse(a.exists());
        assertEquals("No Image Found..", ShadowToast.getTextOfLatestToast());
        click(c, R.id.back);
        assertEquals(MainActivity.class.getName(), next(c).getComponent().getClassName());
        assertTrue(c.isFinishing());
    }

    // My Creation rules: permission asked when missing, granted result loads and shows; system Back only finishes.
    @Test public void myCreationAsksStoragePermissionAndSystemBackOnlyFinishes() throws Exception {
        saved("ct_a.png");
        MyCreation c = build(MyCreation.class).get();
        // The request code is 5; the direct onRequestPermissionsResult call below uses the same
        // code.
        assertEquals(5, shadowOf(c).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(c).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", answer(c, -1).getAction());
        assertEquals(View.GONE, c.findViewById(R.id.lstList).getVisibility());
        assertTrue(Glob.resultImages.isEmpty());
        answer(c); // a denial is asked once more; an interrupted request, with no results, is left
        assertNull(next(c));
        grant();
        // The result is delivered directly with code 0 (granted), after the shadow grant so the
        // screen can read storage.
        c.onRequestPermissionsResult(5, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals(1, Glob.resultImages.size());
        GridView g = c.findViewById(R.id.lstList);
        assertEquals(View.VISIBLE, g.getVisibility());
        // A short looper run lets the GridView lay out its single child.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, g.getChildCount());
        c.onBackPressed();
        assertTrue(c.isFinishing());
        assertNull(next(c));
    }

    // Newest first, placeholder when the folder empties, back finishes.
    @Test public void myCreationActivityNewestFirstPlaceholderWhenEmptyBackFinishes() throws Exception {
        File one = saved("ct_1.png"), two = saved("ct_2.png");
        ActivityController<MyCreationActivity> ctl = build(MyCreationActivity.class);
        MyCreationActivity m = ctl.get();
        for (int i = 0; i < 2; i++) { answer(m, -1); ctl.pause().resume(); } // a denial is asked once more, then left
        assertNull(next(m));
        grant();
        // With the permission granted, a resume loads the folder.
        ctl.pause().resume();
        // ct_2 was written after ct_1, so newest-first order puts it ahead.
        assertEquals(List.of(two.getPath(), one.getPath()), Glob.resultImages);
        assertEquals(2, ((GridView) m.findViewById(R.id.lstList)).getAdapter().getCount());
        assertEquals(View.GONE, m.findViewById(R.id.novideoimg).getVisibility());
        one.delete();
        two.delete();
        // Resuming after both files are gone swaps the grid for the placeholder.
        ctl.pause().resume();
        assertEquals(View.VISIBLE, m.findViewById(R.id.novideoimg).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.lstList).getVisibility());
        click(m, R.id.back);
        assertTrue(m.isFinishing());
    }

    // Home opens MainActivity as a new task, back finishes.
    @Test public void finalImageScreenShowsResultBackFinishesHomeNewTask() throws Exception {
        // This is the ShareActivity in this package, not the one under Activity used earlier.
        ShareActivity s = build(ShareActivity.class).get();
        shown(s, R.id.finalimg);
        click(s, R.id.home);
        home(s, 0x10008000);
        s = build(ShareActivity.class).get();
        click(s, R.id.ic_back);
        assertTrue(s.isFinishing());
        assertNull(next(s));
    }

    /**
     * Polls up to 100 times with 50 ms sleeps (about 5 s) for the ImageView to receive a drawable,
     * then fails if it still has none.
     */
    static void shown(Activity a, int id) throws InterruptedException {
        ImageView v = (ImageView) a.findViewById(id);
        for (int i = 0; i < 100 && v.getDrawable() == null; i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
        assertNotNull(v.getDrawable());
    }
}
