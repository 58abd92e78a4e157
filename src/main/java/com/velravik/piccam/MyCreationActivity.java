/*
 * Shows the saved images in a grid that is rebuilt each time the screen resumes. onResume calls
 * populateList, which reads the folder into the static Glob.resultImages when storage access is
 * granted. It then switches between the grid and an empty-state image, sorts the paths in
 * descending order and binds a new adapter. Below Android 6 the folder is read without asking.
 */
package com.velravik.piccam;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.velravik.piccam.utils.Glob;
import java.io.File;
import java.util.Collections;

public class MyCreationActivity extends AppCompatActivity {

    private GridView gridList ;
    private ImageView noVideoImage;
    private ImageView backButton;
    private CreationAdapter adapter;
    // Set when a denied request is asked once more, so that neither a further denial nor
    // onResume asks again.
    private boolean permissionAskedAgain = false;

    private void populateList() {
        noVideoImage = (ImageView) findViewById(R.id.novideoimg);
        gridList = (GridView) findViewById(R.id.lstList);
        checkStoragePermission();

        // Visibility follows the list as it stands after the permission check; when a request was
        // just made, that is whatever the list held before.
        if (Glob.resultImages.size() <= 0) {
            noVideoImage.setVisibility(View.VISIBLE);
            gridList.setVisibility(View.GONE);
        } else {
            noVideoImage.setVisibility(View.GONE);
            gridList.setVisibility(View.VISIBLE);
        }

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new BackButtonListener(this));
        // Newest images first
        Collections.sort(Glob.resultImages);
        // Natural String order reversed gives descending path order; for example, .../b.jpg comes
        // before .../a.jpg.
        Collections.reverse(Glob.resultImages);
        adapter = new CreationAdapter(this, Glob.resultImages);
        gridList.setAdapter(adapter);
    }

    private void checkStoragePermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                loadImages();
            } else if (!permissionAskedAgain && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
            }
        }else{
            loadImages();
        }
    }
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
        // onCreate only sets the layout; everything else waits for onResume, which follows it.
        setContentView(R.layout.activity_my_creation);
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The views are not touched here; they change only when populateList runs from
                    // onResume.
                    loadImages();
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

    @Override
    protected void onResume() {
        super.onResume();
        populateList();
    }

    /**
     * Routes the header back button to onBackPressed, which finishes the activity.
     */
    class BackButtonListener implements View.OnClickListener {
        final MyCreationActivity activity;

        BackButtonListener(MyCreationActivity myCreationActivity) {
            this.activity = myCreationActivity;
        }

        @Override
        public void onClick(View view) {
            activity.onBackPressed();
        }
    }
}
