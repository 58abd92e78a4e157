/*
 * Lists the images saved in the app's output folder and lets the user preview, delete, share or
 * set one as wallpaper. The list lives in the static Glob.resultImages: loadImages refills it, the
 * grid adapter wraps that same list, and each change is followed by notifyDataSetChanged. On
 * Android 6 and later the folder is read only after READ_EXTERNAL_STORAGE is granted, so the first
 * load may happen in onRequestPermissionsResult rather than onCreate. Each dialog button acts on
 * the list entry at the tapped position at the moment it is pressed.
 */
package com.velravik.piccam;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velravik.piccam.utils.Glob;
import java.io.File;
import java.io.IOException;

public class MyCreation extends AppCompatActivity {
    ImageView backButton ;
    ImageView previewImage;
    ImageView deleteButton ;
    ImageView shareButton ;
    ImageView setAsButton ;
    GridView gridList;
    private CreationAdapter adapter;
    /**
     * Set once the permission has been asked for a second time after a denial, so that a further
     * denial ends the requests.
     */
    private boolean permissionAskedAgain = false;

    /**
     * Decodes the file at absolutePath as 32-bit ARGB, hands it to WallpaperManager, then suggests
     * half the display size. An IOException from the manager is only logged, and no toast is
     * shown.
     */
    private void setWallpaper(String text, String absolutePath) {

        WallpaperManager manager = WallpaperManager.getInstance(this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayHeight = metrics.heightPixels;
        int displayWidth = metrics.widthPixels;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            manager.setBitmap(BitmapFactory.decodeFile(absolutePath, options));
            // A 1080x1920 display suggests 540x960.
            manager.suggestDesiredDimensions(displayWidth / 2, displayHeight / 2);
            Toast.makeText(MyCreation.this, "Wallpaper Set", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Below Android 6 the permission is granted at install, so the folder is read at once. From 6
     * on, a missing grant leads to a request with code 5, which is answered in
     * onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                loadImages();
            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
            }
        }else{
            loadImages();
        }
    }
    /**
     * Clearing first leaves only what this scan of the folder adds, because the same static list
     * is also used by MyCreationActivity.
     */
    private void loadImages() {
        Glob.resultImages.clear();
        File file = new File("/mnt/sdcard/DCIM/ImgLy/");
        Glob.collectResultImages(file);
    }

    /**
     * Only finishes this screen; no other screen is started.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Loads the list if allowed, shows or hides the grid, and binds the adapter to
     * Glob.resultImages itself, so later changes to that list appear after notifyDataSetChanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        backButton = (ImageView) findViewById(R.id.back);
        gridList = (GridView) findViewById(R.id.lstList);
        checkStoragePermission();
        // Visibility is decided here and again after a late permission grant. Deletes do not
        // change it.
        if (Glob.resultImages.size() <= 0) {
            gridList.setVisibility(View.GONE);
        } else {
            gridList.setVisibility(View.VISIBLE);
        }
        adapter = new CreationAdapter(this, Glob.resultImages);
        gridList.setAdapter(adapter);
        gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // A new preview dialog is built on every tap, and the button fields are rebound to
                // its views each time.
                final Dialog previewDialog = new Dialog(MyCreation.this);
                // With no title and a transparent background, only the layout is drawn.
                previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                previewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                previewDialog.setContentView(R.layout.creation);
                previewImage = (ImageView) previewDialog.findViewById(R.id.image);
                deleteButton = (ImageView) previewDialog.findViewById(R.id.delete);
                shareButton = (ImageView) previewDialog.findViewById(R.id.share);
                setAsButton = (ImageView) previewDialog.findViewById(R.id.setas);
                previewImage.setImageURI(Uri.parse(Glob.resultImages.get(position)));
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Dialog deleteConfirmationDialog = new Dialog(MyCreation.this, android.R.style.Theme_Translucent);
                        deleteConfirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        deleteConfirmationDialog.setContentView(R.layout.delete_confirmation);
                        deleteConfirmationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        deleteConfirmationDialog.setCanceledOnTouchOutside(true);
                        ((TextView) deleteConfirmationDialog.findViewById(R.id.delete_yes)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The path is read before the entry is removed; if the file is
                                // already gone, its entry is still removed and a scan is still
                                // sent.
                                File file = new File(Glob.resultImages.get(position));
                                if (file.exists()) {
                                    file.delete();
                                }
                                // remove(int) takes the index, so every entry after it moves up by
                                // one.
                                Glob.resultImages.remove(position);
                                // Asks the media scanner to rescan the path so its media index
                                // matches the deletion.
                                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                mediaScanIntent.setData(Uri.fromFile(file));
                                sendBroadcast(mediaScanIntent);
                                adapter.notifyDataSetChanged();
                                // A toast reports when the last image is gone.
                                if (Glob.resultImages.size() == 0) {
                                    Toast.makeText(MyCreation.this, "No Image Found..", Toast.LENGTH_LONG).show();
                                }
                                // Both dialogs close, since the preview would otherwise still show
                                // a removed entry.
                                deleteConfirmationDialog.dismiss();
                                previewDialog.dismiss();
                            }
                        });
                        ((TextView) deleteConfirmationDialog.findViewById(R.id.delete_no)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteConfirmationDialog.dismiss();
                            }
                        });
                        deleteConfirmationDialog.show();
                    }
                });
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri uri = Uri.parse("file://" + Glob.resultImages.get(position));
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.setType("image/*");
                        // Lets the receiving app read the shared URI.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "New Year Photo Frame created by : " + MyCreation.this.getPackageName());
                        // createChooser shows the app picker every time instead of using a default
                        // app.
                        startActivity(Intent.createChooser(shareIntent, "Share image File"));
                    }
                });
                setAsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setWallpaper("New Year Photo Frame created by", Glob.resultImages.get(position));
                    }
                });
                previewDialog.show();
            }
        });
        // The header back button starts MainActivity before finishing, unlike the hardware back
        // key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyCreation.this,MainActivity.class));
                finish();
            }
        });
    }

    /**
     * On denial, or an interrupted request with empty results, the permission is requested once
     * more; after that the grid stays empty.
     */
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadImages();
                    // Visibility and items are refreshed here because onCreate ran before the
                    // grant, so its checks saw the list as it was at that time.
                    gridList.setVisibility(Glob.resultImages.size() <= 0 ? View.GONE : View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    return;
                } else if (!permissionAskedAgain && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionAskedAgain = true;
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }
}
