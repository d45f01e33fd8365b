package br.com.jalsavex.photo.text;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Settings, opened from the main screen: the terms of use and the privacy policy, each opening its
 * address in the browser.
 */
public class SettingsActivity extends AppCompatActivity {

    private void openLink(int linkRes) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(linkRes))));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        findViewById(R.id.termsLink).setOnClickListener(v -> openLink(R.string.terms_link));
        findViewById(R.id.privacyPolicyLink).setOnClickListener(v -> openLink(R.string.privacy_policy_link));
    }
}
