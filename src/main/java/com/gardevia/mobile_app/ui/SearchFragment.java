/*
 * Runs the search landing page of the pager. Its search box jumps to the name form, and its list
 * of recent searches runs a search directly. Navigation works by editing the host activity's
 * intent extras and then setting the pager's page: 5 for the form and 6 for the results. The name
 * keys have the same strings as the form page's keys, so both pages read and write the same two
 * extras.
 */
package com.gardevia.mobile_app.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.gardevia.mobile_app.BaseActivity;
import com.gardevia.mobile_app.R;
import com.gardevia.mobile_app.adapters.RecentSearchAdapter;

public class SearchFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static final String FIELD_LOCATION = "location";
    public static final String FIELD_FIRST_NAME = "first_name";
    public static final String FIELD_LAST_NAME = "last_name";
    /**
     * Intent extra key for a boolean that each search sets to true before switching to the results
     * page.
     */
    public static String RELOAD_DATA = "reloaddata";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_fragment, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reruns onResume when the page becomes visible while it is already resumed.
        if (isVisibleToUser  && isResumed()) {
            // Load the content as the fragment has been made visible and it is ready.
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!getUserVisibleHint())
            return;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAq = mAq.recycle(getView()); // the form (page 5) also has a txtSearch: bind this page's own views
        // The search box acts as a button here, and taps go to the handler bound below by method
        // name.
        mAq.id(R.id.txtSearch).clickable(true);

        mAq.id(R.id.txtSearch).clicked(this, "openSearchDetailActivity");

        // Get the AdapterView
        mAq.id(R.id.spnRecent).adapter(new RecentSearchAdapter(getActivity(),getHistory()));

        // Set the OnItemClickListener
        mAq.id(R.id.spnRecent).itemClicked(this);
    }

    /**
     * Removes the name extras so the form's onResume finds no names to copy into its fields. With
     * no pager, nothing happens, not even the removal.
     */
    public void openSearchDetailActivity() {

        if (((BaseActivity)getActivity()).getViewPager() != null) {
            getActivity().getIntent().removeExtra(SearchDetailFragment.FIELD_FIRST_NAME);
            getActivity().getIntent().removeExtra(SearchDetailFragment.FIELD_LAST_NAME);
            ((BaseActivity)getActivity()).getViewPager().setCurrentItem(5);
        }
    }

    /**
     * Takes the first name first, the reverse of the form page's two-argument overload. A blank
     * last name shows a toast and stops without changing the intent.
     */
    public void openSearchResultsActivity(String firstName, String lastName) {
        if (lastName.equals(""))
        {
            Toast.makeText(getActivity(), "Last Name Required.", Toast.LENGTH_SHORT).show();
            return;
        }

        // These keys are the same strings as FIELD_FIRST_NAME and FIELD_LAST_NAME, so the puts
        // below would replace these values anyway.
        getActivity().getIntent().removeExtra(SearchDetailFragment.FIELD_FIRST_NAME);
        getActivity().getIntent().removeExtra(SearchDetailFragment.FIELD_LAST_NAME);

        getActivity().getIntent().putExtra(FIELD_FIRST_NAME, firstName);
        getActivity().getIntent().putExtra(FIELD_LAST_NAME, lastName);

        //force reload of data since were clicking search
        getActivity().getIntent().putExtra(SearchFragment.RELOAD_DATA, true);

        if (((BaseActivity)getActivity()).getViewPager() != null)
            ((BaseActivity)getActivity()).getViewPager().setCurrentItem(6);

    }

    /**
     * Builds and shows a feedback dialog whose positive button composes an email through a
     * chooser. The negative button only closes the dialog.
     */
    private void showMissingStateDialog() {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setMessage("Some states or counties do not post arrest information online publicly, so unfortunately we can't display them. However we value your feedback.")
                .setTitle("Let Us Know").setPositiveButton("Send Feedback", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // ACTION_SENDTO with a mailto URI limits the targets to apps that handle email.
                final Intent emailIntent = new Intent(
                        android.content.Intent.ACTION_SENDTO, Uri
                        .fromParts(
                                "mailto",
                                "support@app.example",
                                null));
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        "Mobile State Issue (Android)");
                try {
                    startActivity(Intent
                            .createChooser(emailIntent,
                                    "Send us an email..."));
                } catch (ActivityNotFoundException e) {
                    // Reports the failure with a long toast instead of letting the exception
                    // escape the click handler.
                    Toast.makeText(getActivity(),
                            "No email setup, can't send us a support ticket.",
                            Toast.LENGTH_LONG).show();
                }

            }
        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // User cancelled the dialog
                    }
                });

        // 3. Get the AlertDialog from create()
        AlertDialog dialog = builder.create();
        dialog.show();
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == null)
            return;

        String selectedItem = null;
        // Parses the entry the same way as the form page. Position 0 is skipped, and the text
        // splits at its first space, so "Ann Lee" gives first "Ann" and last "Lee". "Lee" alone
        // gives last "Lee" with an empty first name.
        if (position > 0) {
            selectedItem = parent.getItemAtPosition(position).toString();
        }

        if (selectedItem != null) {
            String firstName = "";
            String lastName = selectedItem;
            int nameIdx = selectedItem.indexOf(' ');
            if(nameIdx >= 0){
                String prefix = selectedItem.substring(0, nameIdx);
                lastName = selectedItem.substring(nameIdx + 1);
                if(lastName != null && !lastName.equals("")) {
                    firstName = prefix;
                } else {
                    lastName = prefix;
                }
            }
            // Arguments go first name first, matching this class's overload.
            openSearchResultsActivity(firstName, lastName);
        }
    }

}
