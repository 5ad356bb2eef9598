/*
 * Retained dialog fragment that shows a number picker over a caller-supplied list of strings,
 * pinned to the bottom of the screen, and reports the outcome through a single dismiss listener.
 * Callers set the title, values and listener before showing it. onCreateDialog builds the view,
 * colours the buttons with the theme accent and wires Done and Cancel. Done stores the picked
 * string, while Cancel, back or an outside touch leave selectedValue null; in each case the
 * listener is called, and the caller then reads getSelectedValue.
 */
package com.gardevia.mobile_app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import com.gardevia.mobile_app.DbHelper;
import com.gardevia.mobile_app.MainApplication;
import com.gardevia.mobile_app.R;

import java.util.List;

public class CustomDialogFragment extends DialogFragment {
	
	public CustomDialogFragment() {
		super();
		// Retained so the title, values and listener survive a configuration change; onDestroyView
		// keeps the dialog from being dismissed across it.
		setRetainInstance(true);
	}

    /**
     * Opaque ARGB colour used when the theme lookup throws or the theme defines no accent.
     */
    static final int FALLBACK_COLOR = 0xff3d7b8a;

    private String selectedValue = null;

	NumberPicker picker;
	TextView titleView;
	Button done;
	Button cancel;
	
	String title;
	List<String> values;
	
	public String getSelectedValue() {
		return selectedValue;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setValues(List<String> values) {
		this.values = values;
	}

    /**
     * Before Lollipop the accent attribute is looked up by name in the app's own resources. If the
     * attribute is undefined, getColor returns the fallback; if anything throws, the fallback is
     * returned as well.
     */
    private static int getThemeAccentColor (final Context context) {
        int colorAccent;
        try {
            int colorAttr;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                colorAttr = android.R.attr.colorAccent;
            } else {
                //Get colorAccent defined for AppCompat
                colorAttr = context.getResources().getIdentifier("colorAccent", "attr", context.getPackageName());
            }
            TypedArray arr = context.getTheme().obtainStyledAttributes(new int[]{colorAttr});
            colorAccent = arr.getColor(0, FALLBACK_COLOR);
            arr.recycle();
        } catch (Exception e) {
            colorAccent = FALLBACK_COLOR;
        }
        return colorAccent;
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        //Build new theme wrapper to build
        ContextThemeWrapper cTW = new ContextThemeWrapper(getActivity(), android.R.style.DeviceDefault_ButtonBar_AlertDialog);
		// Cloning the inflater into the themed wrapper makes the inflated layout take that theme's
		// styles.
		LayoutInflater inflater = getActivity().getLayoutInflater().cloneInContext(cTW);

		View dialog = inflater.inflate(R.layout.state_county_picker, null);
		
		picker = (NumberPicker) dialog.findViewById(R.id.pickerState);
		titleView = (TextView) dialog.findViewById(R.id.title);
		titleView.setText(title);
        done = (Button) dialog.findViewById(R.id.button1);
        cancel = (Button) dialog.findViewById(R.id.button2);
		
		//Taken from calling activity
		picker.setMinValue(0);
		// With three values the range becomes 0 to 2 and index i shows values.get(i), which is the
		// mapping selectValue reads back.
		if (values != null) {
			picker.setMaxValue(values.size()-1);
			picker.setDisplayedValues(values.toArray(new String[0]));
		}

        //Do not refocus
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
		builder.setView(dialog);

        // Read from the themed wrapper so the button text matches the dialog's theme.
        final int curColor = getThemeAccentColor(cTW);

        //Need to use the applied theme styles
        done.setTextColor(curColor);
        cancel.setTextColor(curColor);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedValue = null;
				getDialog().dismiss();
				// Both buttons pass null as the dialog and only onCancel passes the real one;
				// addDismissListener must have been called before any button is pressed.
				onDismissListener.onDismiss(null);
			}
			
		});
		
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectValue();
			}
			
		});

        Dialog retVal = builder.create();
        //Position the dialog at the bottom of the screen
        Window window = retVal.getWindow();
        // Bottom gravity pins the dialog to the lower edge of the screen.
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        return retVal;
	}

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();

        // Keeps a retained dialog from being dismissed on rotation
        if (dialog != null && getRetainInstance())
            dialog.setDismissMessage(null);

        super.onDestroyView();
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		// Back or a touch outside is a cancel too: the listener reads null.
		super.onCancel(dialog);
		selectedValue = null;
		onDismissListener.onDismiss(dialog);
	}

	private void selectValue() {
		// The picker value is an index into values, so the stored string is the one that was
		// shown.
		selectedValue = values.get(picker.getValue());
		getDialog().dismiss();
		onDismissListener.onDismiss(null);
	}



    //Helpers
    protected DbHelper getDb() {
        return ((MainApplication) getActivity().getApplicationContext()).getDb();
    }

    /**
     * Holds a single listener; addDismissListener replaces any earlier one.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    public void addDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    
}
