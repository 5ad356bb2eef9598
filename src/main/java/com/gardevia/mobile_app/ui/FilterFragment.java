/*
 * Shows a two-step picker dialog at the bottom of the screen: first a state from the list given to
 * setValues, then the counties of that state loaded from the database. Done moves from states to
 * counties, or ends the dialog and calls the dismiss listener with null, after which the caller
 * reads getSelectedState and getSelectedCounty. Cancel clears both selections before notifying the
 * listener. The instance is retained, so title, values and the current step survive when
 * onCreateDialog rebuilds the view. Callers set the title, values and listener before the dialog
 * is shown, since onCreateDialog reads them.
 */
package com.gardevia.mobile_app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import com.gardevia.mobile_app.DbHelper;
import com.gardevia.mobile_app.MainApplication;
import com.gardevia.mobile_app.R;

import java.util.List;

public class FilterFragment extends DialogFragment {
	
	/**
	 * Called with a null dialog argument; the result is read through the selection getters.
	 */
	private DialogInterface.OnDismissListener onDismissListener;
	NumberPicker picker;
	Button done;
	Button cancel;
	TextView titleView;
	/**
	 * Null means the picker still lists states; non-null means it has moved on to counties, which
	 * then replace values and title, so a rebuilt dialog shows the same step.
	 */
	String selectedState;
	String selectedCounty;
	String title;
	List<String> values;
	/**
	 * Appended as the last county, so it sits at the picker's max value, which selectValue treats
	 * as the missing entry.
	 */
	private static final String MISSING_COUNTY = "Where is my county!?";
	/**
	 * When true, index 0 of the state list means all states.
	 */
	private boolean includeAllStates = true;
	
	/**
	 * Opaque ARGB color used when the theme accent cannot be read.
	 */
	static final int FALLBACK_COLOR = 0xff3d7b8a;
	
	public FilterFragment() {
		// A retained instance keeps its fields across configuration changes, so the rebuilt dialog
		// shows the same title and values.
		setRetainInstance(true);
	}

	public void setIncludeAllStates(Boolean flag){
		includeAllStates = flag;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public void setValues(List<String> values){
		this.values = values;
	}
	
	/**
	 * On Lollipop and later the framework colorAccent attribute is used; before that the app's own
	 * colorAccent attribute is found by name. An unset attribute or any exception yields
	 * FALLBACK_COLOR.
	 */
	private static int getThemeAccentColor (final Context context) {
		int colorAttr;
		int accentColor = FALLBACK_COLOR;
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				colorAttr = android.R.attr.colorAccent;
			} else {
				colorAttr = context.getResources().getIdentifier("colorAccent", "attr", context.getPackageName());
			}
			TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{colorAttr});
			accentColor = ta.getColor(0, FALLBACK_COLOR);
			// A TypedArray must be recycled once read.
			ta.recycle();
		}catch(Exception e){}
		return accentColor;
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Any Throwable while building falls through to the final return of null.
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The inflater is cloned with a device-default alert button bar theme; the same
			// wrapper supplies the accent color for the buttons.
			ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), android.R.style.DeviceDefault_ButtonBar_AlertDialog);
			LayoutInflater inflater = getActivity().getLayoutInflater().cloneInContext(contextThemeWrapper);
			View layout = inflater.inflate(R.layout.state_county_picker, null);
			picker = (NumberPicker) layout.findViewById(R.id.pickerState);
			titleView = (TextView) layout.findViewById(R.id.title);
			titleView.setText(title);
			done = (Button) layout.findViewById(R.id.button1);
			cancel = (Button) layout.findViewById(R.id.button2);
			picker.setMinValue(0);
			// With no values the range is 0 to 0 with no labels; with 5 values it is 0 to 4.
			if(values != null && values.size() > 0){
				picker.setMaxValue(values.size() - 1);
				picker.setDisplayedValues(values.toArray(new String[0]));
			}else{
				picker.setMaxValue(0);
			}
			// Blocks focus on the picker's inner text field, so entries cannot be typed, only
			// scrolled.
			picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			// Each scroll state change plays a click and vibrates for 20 ms; any failure there is
			// ignored.
			picker.setOnScrollListener(new NumberPicker.OnScrollListener() {
				@Override
				public void onScrollStateChange(NumberPicker numberPicker, int state) {
					try{
						// play scroll sound and vibrate
						Vibrator vibrator = (Vibrator) numberPicker.getContext().getSystemService(Context.VIBRATOR_SERVICE);
						numberPicker.playSoundEffect(SoundEffectConstants.CLICK);
						vibrator.vibrate(20);
					}catch(Exception e){}
				}
			});
			
			builder.setView(layout);
			int accentColor = getThemeAccentColor(contextThemeWrapper);
			done.setTextColor(accentColor);
			cancel.setTextColor(accentColor);

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both selections are cleared so the getters report nothing chosen when the
					// listener runs.
					selectedState = null;
					selectedCounty = null;
					getDialog().dismiss();
					if(onDismissListener != null) onDismissListener.onDismiss(null);
				}
			});
			done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Errors from selectValue are swallowed and the dialog stays open.
					try{
						selectValue();
					}catch(Throwable t){}
				}
			});
			
			Dialog dialog = builder.create();
			Window window = dialog.getWindow();
			WindowManager.LayoutParams wlp = window.getAttributes();
			wlp.gravity = Gravity.BOTTOM;
			window.setAttributes(wlp);
			
			return dialog;
		}catch(Throwable t){}
		return null;
    }

	@Override
	public void onDestroyView() {
	    // clear the dismiss message of the retained dialog
	    Dialog dialog = getDialog();
	    // Without this, destroying the view of a retained dialog sends its dismiss message on
	    // rotation and the fragment is dismissed instead of reshown.
	    if ((dialog != null) && getRetainInstance())
	        dialog.setDismissMessage(null);
	    super.onDestroyView();
	}
	
	/**
	 * selectedState tells the step apart: null means the picker shows states, otherwise counties.
	 */
	private void selectValue() {
		// determine whether already viewing county or state
		if(selectedState == null){ // was state
			selectedState = values.get(picker.getValue());
			// The last state entry is taken as the "missing" entry; picking it opens the feedback
			// dialog and leaves the picker on the state step.
			if(picker.getValue() == picker.getMaxValue()){
				showMissingStateDialog();
				selectedState = null;
				selectedCounty = null;
				return;
			}else if(picker.getValue() == 0 && includeAllStates){
				selectedState = "All States";
				selectedCounty = null;
				getDialog().dismiss();
				onDismissListener.onDismiss(null);
				return;
			}
			// load counties of selected state
			title = "Select a County";
			titleView.setText(title);
			// For 3 counties the list becomes 4 entries with range 0 to 3, and index 3 is
			// MISSING_COUNTY.
			List<String> countyList = getDb().getMugshotCountyList(selectedState);
			countyList.add(MISSING_COUNTY);
			values = countyList;
			// The old labels are dropped before the range changes, since displayed values must
			// cover the whole range.
			picker.setDisplayedValues(null);
			picker.setMaxValue(countyList.size() - 1);
			picker.setDisplayedValues(countyList.toArray(new String[0]));
			picker.requestLayout();
			// The county step starts on the first county.
			picker.setValue(0);
		}else{ // already was a county
			// Reads the label shown, which is the county at that index of values.
			selectedCounty = picker.getDisplayedValues()[picker.getValue()];
			// Picking MISSING_COUNTY leaves it in selectedCounty and the dialog open on the county
			// step.
			if(picker.getValue() == picker.getMaxValue()){
				showMissingStateDialog();
				return;
			}
			getDialog().dismiss();
			onDismissListener.onDismiss(null);
		}
	}
	
	protected DbHelper getDb() {
		// The application context is cast to MainApplication to reach its shared DbHelper.
		MainApplication mainApp = (MainApplication)getActivity().getApplicationContext();
		DbHelper db = mainApp.getDb();
		return db;
	}
	
	/**
	 * Add dismiss listener
	 * @param listener
	 */
	public void addDismissListener(DialogInterface.OnDismissListener listener){
		// Holds one listener; a later call replaces the earlier one.
		onDismissListener = listener;
	}

	/**
	 * @return the selectedState
	 */
	public String getSelectedState() {
		return selectedState;
	}

	/**
	 * @return the selectedCounty
	 */
	public String getSelectedCounty() {
		return selectedCounty;
	}
	
	/**
	 * An explanation dialog for unlisted states or counties; Send Feedback opens an email chooser
	 * and Cancel only closes it.
	 */
	private void showMissingStateDialog() {
		android.app.AlertDialog.Builder alertBuilder = new android.app.AlertDialog.Builder(getActivity());
	    alertBuilder.setMessage("Some states or counties do not post mugshots online publicly, so unfortunately we can't display them. However we value your feedback.").setTitle("Let Us Know");
	    
	    alertBuilder.setPositiveButton("Send Feedback", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","feedback@arrestsite.example", null));
	        	emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Mobile State Issue (Android)");
	        	// If the chooser cannot be started, a toast reports that no email is set up.
	        	try {
	                FilterFragment.this.startActivity(Intent.createChooser(emailIntent, "Send us an email..."));
	            } catch (Exception ex) {
	                Toast.makeText(getActivity(), "No email setup, can't send us a support ticket.",
	                        Toast.LENGTH_LONG).show();
	            }
	        }
	    });
	    
	    alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {}
	    });
	    
	    android.app.AlertDialog alertDialog = alertBuilder.create();
	    alertDialog.show();
	}
}
