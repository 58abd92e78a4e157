/*
 * Home screen with two buttons. One asks the system for any image through a content picker and
 * hands the chosen Uri to the editor screen as the intent's data. The other opens the
 * saved-creations screen. The request code ties the picker's answer back to this screen in
 * onActivityResult.
 */
package com.velravik.piccam;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Home: pick a photo to open in the editor, or open the saved creations.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code for the picker; onActivityResult acts only on answers that carry it.
     */
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ((Button) findViewById(R.id.btn_edit_photo)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_my_creation)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit_photo:
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_IMAGE);
                break;
            case R.id.btn_my_creation:
                startActivity(new Intent(this, MyCreation.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a result other than RESULT_OK, so no editor opens.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            Intent editor = new Intent(this, MainActivity2.class);
            // The editor reads the photo from this Uri, both to measure it and as the source of
            // both of its render chains.
            editor.setData(data.getData());
            startActivity(editor);
        }
    }
}
