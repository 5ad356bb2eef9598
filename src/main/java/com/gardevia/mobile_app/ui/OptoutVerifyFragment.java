/*
 * Shows a bottom-anchored dialog that asks for an email address and a phone number, and hands the
 * values back through one dismiss listener. onCreateDialog inflates the form and wires three
 * controls. Done stores the trimmed inputs only when both are non-blank. Cancel and the close icon
 * leave the stored values as they were. Every exit dismisses the dialog, hides the keyboard and
 * then calls the listener, so the listener can read getPhone and getEmail at that point.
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

public class OptoutVerifyFragment extends DialogFragment {

    Button done;
    Button cancel;
    String phoneStr;
    String emailStr;
    AppCompatImageView close;
    EditText phone;
    EditText email;
    /**
     * Opaque color used when the theme lookup yields no accent color or throws.
     */
    static final int FALLBACK_COLOR = 0xff3d7b8a;
    /**
     * Set by either field's touch listener and never cleared here, so once a field has been
     * touched every later exit toggles the input method.
     */
    Boolean keyboardShowing = false;
    private boolean includeAllStates = true;


    /**
     * Holds a single listener; a second addDismissListener call replaces the first. It is always
     * invoked with a null DialogInterface, not with the dialog.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * Retaining the instance keeps the stored inputs and the registered listener when the activity
     * is recreated.
     */
    public OptoutVerifyFragment() {
        // Required empty public constructor
        setRetainInstance(true);
    }



    /**
     * From Lollipop on this uses the framework accent attribute; before that it looks up the app's
     * colorAccent attribute by name. If that name is absent the id is 0 and getColor returns
     * FALLBACK_COLOR, and any exception also leaves the fallback in place.
     */
    private static int getThemeAccentColor(final Context context) {
        int color = FALLBACK_COLOR;
        try {
            int colorAttr;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                colorAttr = android.R.attr.colorAccent;
            } else {
                //Get colorAccent defined for AppCompat
                colorAttr = context.getResources().getIdentifier("colorAccent", "attr", context.getPackageName());
            }
            TypedArray arr =
                    context.getTheme().obtainStyledAttributes(
                            new int[]{colorAttr,}
                    );
            color = arr.getColor(0, FALLBACK_COLOR);
            arr.recycle();
        } catch(Exception e) {
        }

        return color;
    }

    /**
     * toggleSoftInput shows the keyboard when it is hidden, so the flag limits the call to cases
     * where a field has been touched.
     */
    protected void hideSoftKeyboard()
    {
        if(keyboardShowing)
        {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // The form is inflated through this themed wrapper, and the accent color below is read
            // from the same wrapper's theme.
            Context wrapper = new ContextThemeWrapper(getActivity(), android.R.style.DeviceDefault_ButtonBar_AlertDialog);
            inflater = inflater.cloneInContext(wrapper);
            // Pass null as the parent view because its going in the dialog layout
            View dialogView = inflater.inflate(R.layout.optout_code, null);
            email = (EditText) dialogView.findViewById(R.id.txtEmail);
            // Returning false lets the EditText still take focus and open the keyboard; the
            // listener only records that the keyboard may now be up.
            email.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    keyboardShowing = true;
                    return false;
                }
            });
            phone = (EditText) dialogView.findViewById(R.id.txtPhone);
            phone.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    keyboardShowing = true;
                    return false;
                }
            });

            done = (Button) dialogView.findViewById(R.id.apply);
            cancel = (Button) dialogView.findViewById(R.id.reset);
            close = (AppCompatImageView) dialogView.findViewById(R.id.close);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getDialog().dismiss();
                    hideSoftKeyboard();
                    if (onDismissListener != null){
                        // On this exit phoneStr and emailStr keep their earlier values, which are
                        // null if Done never succeeded.
                        onDismissListener.onDismiss(null);
                    }
                }
            });

            builder.setView(dialogView);


            // Both buttons get the accent color, and the later call turns Done's text white, so
            // only Cancel keeps the accent.
            int colorAccent = getThemeAccentColor(wrapper);
            done.setTextColor(colorAccent);

            cancel.setTextColor(colorAccent);

            done.setTextColor(Color.WHITE);

            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    getDialog().dismiss();
                    hideSoftKeyboard();
                    if (onDismissListener != null){
                        onDismissListener.onDismiss(null);
                    }
                }
            });


            done.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try
                    {
                        // A field that is empty or only whitespace makes Done return early: the
                        // dialog stays open and nothing is stored. For example, a filled email
                        // with a phone of three spaces stops at the second check.
                        if(email.getText().toString().trim().equals(""))
                        {
                            return;
                        }
                        if(phone.getText().toString().trim().equals(""))
                        {
                            return;
                        }
                        // Values are stored before dismissing so the listener called below can
                        // read them.
                        phoneStr = phone.getText().toString().trim();
                        emailStr = email.getText().toString().trim();
                        getDialog().dismiss();
                        hideSoftKeyboard();
                        if (onDismissListener != null){
                            onDismissListener.onDismiss(null);
                        }
                    }
                    catch(Throwable e)
                    {

                    }
                }
            });


            // Create the AlertDialog object and return it
            Dialog ad = builder.create();
            Window window = ad.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);
            return ad;
        }
        catch(Throwable e)
        {

        }
        // Reached only when building the dialog threw, so the caller then gets null instead of a
        // dialog.
        return null;
    }

    /**
     * Null until Done has succeeded once; after that it holds the trimmed phone text.
     */
    public String getPhone() {
        return phoneStr;

    }

    public String getEmail() {
        return emailStr;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // keep a retained dialog from being dismissed when its view is destroyed
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    public void addDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
}
