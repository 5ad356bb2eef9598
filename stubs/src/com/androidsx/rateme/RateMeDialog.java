/*
 * Stand-in for RateMe's RateMeDialog: a DialogFragment showing a plain AlertDialog "Rate <app>"
 * with Rate (opens the market page of the package) and Later buttons. The builder's colour and
 * feedback options are taken but the plain dialog keeps the system look.
 */
package com.androidsx.rateme;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class RateMeDialog extends DialogFragment {
    private static final String ARG_PACKAGE = "package_name";
    private static final String ARG_APP = "app_name";

    /** Needed by the system to re-create the dialog; use the Builder. */
    public RateMeDialog() {}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String packageName = getArguments().getString(ARG_PACKAGE);
        String appName = getArguments().getString(ARG_APP);
        return new AlertDialog.Builder(getActivity())
                .setTitle("Rate " + appName)
                .setMessage("If you like " + appName + ", please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RateMeDialogTimer.setOptOut(getActivity());
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException e) {
                            // no market app on this device
                        }
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RateMeDialogTimer.restart(getActivity());
                    }
                })
                .create();
    }

    public static class Builder {
        private final String packageName;
        private final String appName;

        public Builder(String packageName, String appName) {
            this.packageName = packageName;
            this.appName = appName;
        }

        /**
         * Here the email and the colour setters below are ignored; RateMe's builder applies them
         * to the dialog.
         */
        public Builder enableFeedbackByEmail(String email) {
            return this;
        }

        public Builder setHeaderBackgroundColor(int color) {
            return this;
        }

        public Builder setHeaderTextColor(int color) {
            return this;
        }

        public Builder setBodyBackgroundColor(int color) {
            return this;
        }

        public Builder setBodyTextColor(int color) {
            return this;
        }

        public RateMeDialog build() {
            Bundle args = new Bundle();
            args.putString(ARG_PACKAGE, packageName);
            args.putString(ARG_APP, appName);
            RateMeDialog dialog = new RateMeDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }
}
