/*
 * Builds its view in code, with no layout resource: one ImageView that fits the decoded file
 * inside the screen, centred.
 */
package com.alvaza.selfie.pro.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

/**
 * Shows the image at the image_path extra.
 */
public class EditActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // BitmapFactory.decodeFile returns null for a file it cannot decode, which leaves the view
        // empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("image_path")));
        setContentView(imageView);
    }
}
