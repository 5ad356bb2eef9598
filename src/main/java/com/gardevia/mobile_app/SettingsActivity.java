/*
 * Shows the stored email in an edit field and, when the save button is pressed, trims and checks
 * the text, then either marks the field with an error or stores it, shows a toast and closes.
 */
package com.gardevia.mobile_app;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Settings screen: the user's email address, saved only when SettingsHelper accepts it.
 */
public class SettingsActivity extends BaseActivity {
    private EditText mEmailView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        setTitle(R.string.nav_settings_title);
        // getSupportActionBar returns null when the theme has no action bar, so the up arrow is
        // only turned on when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mEmailView = (EditText) findViewById(R.id.settingsEmail);
        final String email = getSettings().getEmail();
        if (email != null) {
            mEmailView.setText(email);
        }

        findViewById(R.id.settingsSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Trimmed first so that leading or trailing spaces neither fail the email pattern nor get
        // stored.
        final String email = mEmailView.getText().toString().trim();
        if (!SettingsHelper.isEmailValid(email)) {
            mEmailView.setError(getString(R.string.nav_invalid_email));
            return;
        }
        getSettings().setEmail(email);
        Toast.makeText(this, R.string.nav_settings_saved, Toast.LENGTH_SHORT).show();
        finish();
    }
}
