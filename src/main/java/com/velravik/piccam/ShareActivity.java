/*
 * Shows the finished image whose path is held in MainActivity2.resultImagePath, loaded with Glide,
 * along with back and home buttons. This class listens to both buttons: back finishes the screen,
 * and home starts MainActivity with the extra "ToHome" set to true and then finishes.
 */
package com.velravik.piccam;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.velravik.piccam.utils.Glob;
import java.io.File;
import java.util.ArrayList;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView backButton;
    private ImageView finalImage;
    private ImageView homeButton;
    private TextView pathText;
    private String logTag = "ShareActivity";
    private ArrayList<String> pendingPaths = new ArrayList<>();
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private ArrayList<String> cachedPaths = new ArrayList<>();


    /**
     * Glide loads the path from the static MainActivity2.resultImagePath, so that field must be
     * set before this screen starts.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.ic_back);
        backButton.setOnClickListener(this);
        pathText = (TextView) findViewById(R.id.ic_path);
        homeButton = (ImageView) findViewById(R.id.home);
        homeButton.setOnClickListener(this);

        finalImage = (ImageView) findViewById(R.id.finalimg);
        Glide.with(this).load(MainActivity2.resultImagePath).into(finalImage);
        Log.e("AAAAAAAAAAAAAAAAAA","AAAAAAAAAAAAAAA"+MainActivity2.resultImagePath);

    }

    @Override
    public void onClick(View v) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        String shareSubject = Glob.appName + " Create By : " + Glob.appStoreUrl;
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareSubject);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(MainActivity2.resultImagePath)));
        // Only ic_back and home are registered with this listener; any other id does nothing.
        switch (v.getId()) {
            case R.id.ic_back:
                finish();
                return;
            case R.id.home:
                Intent intent = new Intent(this, MainActivity.class);
                // MainActivity becomes the root of a fresh task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ToHome", true);
                startActivity(intent);
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        initViews();
    }
}
