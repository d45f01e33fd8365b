package br.com.jalsavex.photo.text;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.photo.util.ImageUtil;

import java.util.List;

/**
 * Shows the picture ImageSaveTask saved (the intent data) and shares it, either through the
 * chooser or straight to one of the installed apps getShareTargets finds.
 */
public class SaveActivity extends AppCompatActivity {

    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);

        imageUri = getIntent().getData();

        ImageView image = findViewById(R.id.imgSaved);
        if (imageUri != null) {
            image.setImageURI(imageUri);
        }

        ImageUtil imageUtil = new ImageUtil();

        findViewById(R.id.btnShare).setOnClickListener(v -> {
            if (imageUri != null) {
                imageUtil.shareImageUri(SaveActivity.this, imageUri);
            }
        });

        // One button per app found; each shares only to its package.
        LinearLayout targetsView = findViewById(R.id.shareTargets);
        List<ImageUtil.ShareTarget> targets = imageUtil.getShareTargets(this);
        for (ImageUtil.ShareTarget target : targets) {
            Button button = new Button(this);
            button.setText(target.label);
            button.setOnClickListener(v -> {
                if (imageUri != null) {
                    imageUtil.shareImageToPackage(SaveActivity.this, target.packageName, imageUri);
                }
            });
            targetsView.addView(button);
        }
        targetsView.setVisibility(targets.isEmpty() ? View.GONE : View.VISIBLE);

        findViewById(R.id.btnBackToEdit).setOnClickListener(v -> finish());
    }
}
