/*
 * Shows a bottom-anchored dialog that asks for an email and a phone number. The host registers a
 * listener with addDismissListener and reads getEmail and getPhone once that listener fires. Done
 * closes the dialog only when both fields are non-blank, and it trims and stores them first. Close
 * and cancel dismiss without storing anything, so the getters return null unless an earlier Done
 * set them. Every closing path dismisses the dialog, hides the keyboard if a field was touched,
 * and calls the listener with a null dialog argument.
 */
package com.gardevia.mobile_app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;

import com.gardevia.mobile_app.R;

public class OptoutFragment extends DialogFragment {
    EditText phone;
    EditText email;
    Button done;
    Button cancel;
    String phoneStr;
    String emailStr;
    private DialogInterface.OnDismissListener onDismissListener;
    AppCompatImageView close;
    /**
     * Set by touching either field and never reset. hideSoftKeyboard toggles the keyboard only
     * when this is true, so closing an untouched dialog doesn't pop the keyboard open.
     */
    boolean keyboardShowing;
    static final int FALLBACK_COLOR = 0xff3d7b8a;
    
    /**
     * Retaining the instance across configuration changes keeps the entered values and the
     * listener through rotation; onDestroyView depends on this flag.
     */
    public OptoutFragment() {
        setRetainInstance(true);
    }
    
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {

            final AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

            final ContextThemeWrapper themeContext = new ContextThemeWrapper(getActivity(), android.R.style.DeviceDefault_ButtonBar_AlertDialog);

            // Inflating through the themed clone styles the layout with the platform's dialog
            // button-bar theme, which is also the theme whose accent color is used for the cancel
            // button.
            LayoutInflater layoutinflater = getActivity().getLayoutInflater().cloneInContext(themeContext);
            final View view = layoutinflater.inflate(R.layout.optout, null);
            email = (EditText) view.findViewById(R.id.txtEmail);
            email.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					keyboardShowing = true;
					return false;
				}
			});
            phone = (EditText) view.findViewById(R.id.txtPhone);
            phone.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					keyboardShowing = true;
					return false;
				}
			});
            done = (Button) view.findViewById(R.id.apply);
            cancel = (Button) view.findViewById(R.id.reset);

            b.setView(view);
            final int acolor = getThemeAccentColor(themeContext);
            done.setTextColor(Color.WHITE);
            cancel.setTextColor(acolor);
            
            close = (AppCompatImageView) view.findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getDialog().dismiss();
                    hideSoftKeyboard();
                    if (onDismissListener != null)
                        onDismissListener.onDismiss(null);
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getDialog().dismiss();
                    hideSoftKeyboard();
                    if (onDismissListener != null)
                        onDismissListener.onDismiss(null);
                }
            });

            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if(email.getText().toString().trim().equals(""))
                            return;
                        
                        if(phone.getText().toString().trim().equals(""))
                            return;
                        
                    	phoneStr = phone.getText().toString().trim();
                    	emailStr = email.getText().toString().trim();
                    	getDialog().dismiss();
                        hideSoftKeyboard();
                        if (onDismissListener != null)
                            onDismissListener.onDismiss(null);
                        
                    } catch (Throwable ignore) {}
                }
            });

            Dialog dialog = b.create();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            // Anchors the dialog to the bottom of the screen instead of the default center.
            wlp.gravity = Gravity.BOTTOM;
            
            window.setAttributes(wlp);

            return dialog;
        } catch (Throwable ignore) {
        	// Any failure while building the dialog returns null instead of a dialog.
        	return null;
        }
    }
    
    private static int getThemeAccentColor (final Context context) {
        int colorAccent = FALLBACK_COLOR;
        try {
            int colorAttr;

            // The platform accent attribute exists from Lollipop on. Earlier versions look up an
            // app-defined colorAccent attribute by name, and if it is missing or unreadable,
            // FALLBACK_COLOR is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                colorAttr = android.R.attr.colorAccent;
            } else {
                colorAttr = context.getResources().getIdentifier("colorAccent", "attr", context.getPackageName());
            }

            //noinspection ResourceType
            TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{colorAttr});
            colorAccent = ta.getColor(0, FALLBACK_COLOR);
            // A TypedArray must be recycled once its value has been read.
            ta.recycle();
        } catch (Exception ignore) {}

        return colorAccent;
    }

    protected void hideSoftKeyboard() {
        if(keyboardShowing) {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // With HIDE_NOT_ALWAYS, this toggle hides the keyboard that the touch on a field
            // opened.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public String getPhone() {
    	return phoneStr;
    }
    
    public String getEmail() {
    	return emailStr;
    }    

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // For a retained fragment, clearing the dismiss message stops the dialog from being
        // dismissed when its view is destroyed during a configuration change.
        if (dialog != null && getRetainInstance())
            dialog.setDismissMessage(null);

        super.onDestroyView();
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void addDismissListener(final DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
}
