package com.velravik.piccam;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velravik.piccam.utils.Glob;
import java.io.File;
import java.io.IOException;

/**
 * Shows the saved creations held in Glob.resultImages as a grid. Tapping an item opens a preview
 * dialog with delete, share and set-as-wallpaper buttons.
 */
public class MyCreation extends AppCompatActivity {
    ImageView backButton ;
    ImageView previewImage;
    ImageView deleteButton ;
    ImageView shareButton ;
    ImageView setAsButton ;
    GridView gridList;
    private CreationAdapter adapter;
    private boolean permissionAskedAgain = false;

    /**
     * Decodes the file at absolutePath as ARGB_8888 and sets it as the wallpaper. The text
     * argument is not read. An IOException from setBitmap is only logged, so no toast is shown.
     */
    private void setWallpaper(String text, String absolutePath) {

        WallpaperManager manager = WallpaperManager.getInstance(this);
        DisplayMetrics outValue = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outValue);
        int width = outValue.heightPixels;
        int height = outValue.widthPixels;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            manager.setBitmap(BitmapFactory.decodeFile(absolutePath, options));
            // width holds heightPixels and height holds widthPixels, so a 1080x1920 display
            // suggests 540x960.
            manager.suggestDesiredDimensions(height / 2, width / 2);
            // Duration 1 is Toast.LENGTH_LONG.
            Toast.makeText(MyCreation.this, "Wallpaper Set", 1).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 23 and later the permission is asked for at runtime with request code 5, which
     * onRequestPermissionsResult matches. Below 23 it is granted at install, so images load
     * directly.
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
     * The shared list is cleared first so that repeated loads do not duplicate entries.
     */
    private void loadImages() {
        Glob.resultImages.clear();
        File file = new File("/mnt/sdcard/DCIM/ImgLy/");
        Glob.collectResultImages(file);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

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
        // The adapter is given Glob.resultImages itself. The delete handler edits that list and
        // then notifies the adapter.
        adapter = new CreationAdapter(this, Glob.resultImages);
        gridList.setAdapter(adapter);
        this.gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long j) {
                final Dialog previewDialog = new Dialog(MyCreation.this);
                // Feature 1 is Window.FEATURE_NO_TITLE. ColorDrawable(0) is fully transparent, so
                // only the layout is drawn.
                previewDialog.requestWindowFeature(1);
                previewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                previewDialog.setContentView(R.layout.creation);
                previewImage = (ImageView) previewDialog.findViewById(R.id.image);
                deleteButton = (ImageView) previewDialog.findViewById(R.id.delete);
                shareButton = (ImageView) previewDialog.findViewById(R.id.share);
                setAsButton = (ImageView) previewDialog.findViewById(R.id.setas);
                // position is captured when the item is tapped. All three buttons index the list
                // with it.
                previewImage.setImageURI(Uri.parse(Glob.resultImages.get(position)));
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Dialog delteConfirmationDialog = new Dialog(MyCreation.this, android.R.style.Theme_Translucent);
                        delteConfirmationDialog.requestWindowFeature(1);
                        delteConfirmationDialog.setContentView(R.layout.delete_confirmation);
                        delteConfirmationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        delteConfirmationDialog.setCanceledOnTouchOutside(true);
                        ((TextView) delteConfirmationDialog.findViewById(R.id.delete_yes)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The order is: delete the file, drop the same index from the
                                // list, ask the media scanner to rescan the path, then refresh the
                                // grid.
                                File file = new File(Glob.resultImages.get(position));
                                if (file.exists()) {
                                    file.delete();
                                }
                                Glob.resultImages.remove(position);
                                Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                mediaScanIntent.setData(Uri.fromFile(new File("" + file)));
                                MyCreation.this.sendBroadcast(mediaScanIntent);
                                MyCreation.this.adapter.notifyDataSetChanged();
                                if (Glob.resultImages.size() == 0) {
                                    Toast.makeText(MyCreation.this, "No Image Found..", 1).show();
                                }
                                delteConfirmationDialog.dismiss();
                                previewDialog.dismiss();
                            }
                        });
                        ((TextView) delteConfirmationDialog.findViewById(R.id.delete_no)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                delteConfirmationDialog.dismiss();
                            }
                        });
                        delteConfirmationDialog.show();
                    }
                });
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri uri = Uri.parse("file://" + Glob.resultImages.get(position));
                        Intent shareIntent = new Intent("android.intent.action.SEND");
                        shareIntent.putExtra("android.intent.extra.STREAM", uri);
                        shareIntent.setType("image/*");
                        // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the
                        // receiving app read the shared URI.
                        shareIntent.addFlags(1);
                        shareIntent.putExtra("android.intent.extra.TEXT", "New Year Photo Frame created by : " + MyCreation.this.getPackageName());
                        MyCreation.this.startActivity(Intent.createChooser(shareIntent, "Share image File"));
                    }
                });
                setAsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyCreation.this.setWallpaper("New Year Photo Frame created by", Glob.resultImages.get(position));
                    }
                });
                previewDialog.show();
            }
        });
        // This button reopens MainActivity, while the system back button only finishes.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyCreation.this,MainActivity.class));
                finish();
            }
        });
    }

    /**
     * Result code 0 is PackageManager.PERMISSION_GRANTED. On denial, or an interrupted request with
     * empty results, the permission is requested once more; after that the grid stays empty.
     */
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        switch (i) {
            case 5:
                if (iArr.length > 0 && iArr[0] == 0) {
                    loadImages();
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
