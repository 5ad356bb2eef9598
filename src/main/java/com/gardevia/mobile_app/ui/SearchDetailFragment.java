/*
 * Runs the name search form on a pager page and hands each search to the results page through the
 * host activity's intent. Each time the page is shown, onResume fills the name fields from the
 * intent extras, focuses the first name field and opens the keyboard. The search button, the
 * keyboard's search action, the menu item and a tap on a recent search each lead to an
 * openSearchResultsActivity overload. That overload writes both names and the reload flag into the
 * intent and switches the pager to page 6. A last name is required; the first name may be empty.
 */
package com.gardevia.mobile_app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.gardevia.mobile_app.BaseActivity;
import com.gardevia.mobile_app.R;
import com.gardevia.mobile_app.adapters.RecentSearchAdapter;

public class SearchDetailFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static final String FIELD_FIRST_NAME = "first_name";
    public static final String FIELD_LAST_NAME = "last_name";
    ArrayAdapter<String> mStatesAdapter;
    ArrayAdapter<String> mCountiesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_detail_fragment, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set before the init check, so the inherited index is 5 even when initialization is
        // skipped.
        mCurrentIdx = 5;

        if (!isOkToInit()) return;

        String customTitle = "      Gardevia";
        getActivity().setTitle(buildCustomStringFont(customTitle));

        // Other pages also write these extras. A missing extra leaves that field's current text
        // unchanged.
        String firstName = getActivity().getIntent().getStringExtra(FIELD_FIRST_NAME);
        String lastName = getActivity().getIntent().getStringExtra(FIELD_LAST_NAME);

        if(firstName != null)
            mAq.id(R.id.txtFirstName).text(firstName);

        if(lastName != null)
            mAq.id(R.id.txtLastName).text(lastName);

        mAq.id(R.id.txtFirstName).getView().requestFocus();

        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard even though focus was only requested in code.
        imm.showSoftInput(mAq.id(R.id.txtFirstName).getView(), InputMethodManager.SHOW_FORCED);

        EditText editText = (EditText)mAq.id(R.id.txtLastName).getView();
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, 
                                          KeyEvent event) {
            // Only the search action starts a search; any other action returns false and gets
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                openSearchResultsActivity();
                return true;
            }
            return false;
            } 
        });

        // Any failure here, such as a host that is not a BaseActivity, is ignored and only leaves
        // the back button as it was.
        try {
            ((BaseActivity) getActivity()).getBackButton().setVisibility(View.VISIBLE);
        }catch(Throwable t) {}
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reruns onResume when the page becomes visible while already resumed, so the names are
        // prefilled again each time the page is shown.
        if (isVisibleToUser && isResumed()) {
            // Load the content as the fragment has been made visible and it is ready.
            onResume();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAq = mAq.recycle(getView()); // page 0 also has a txtSearch: bind this page's own views

        // AQuery invokes the no-argument openSearchResultsActivity by name.
        mAq.id(R.id.txtSearch).clicked(this, "openSearchResultsActivity");

        // Get the AdapterView
        RecentSearchAdapter adapter = new RecentSearchAdapter(getActivity(), getHistory());
        adapter.setBlueColor(true);
        mAq.id(R.id.spnRecent2).adapter(adapter);

        // Set the OnItemClickListener
        mAq.id(R.id.spnRecent2).itemClicked(this);

    }

    /**
     * A blank last name shows a toast and stops. Otherwise the trimmed names and the reload flag
     * go into the activity intent before the pager switches. getIntent returns the same intent
     * each time, so i and the later getIntent call write to one set of extras.
     */
    public void openSearchResultsActivity() {
        if(getActivity() == null)
            return;

        hideSoftKeyBoard();

        String lastName = mAq.id(R.id.txtLastName).getText().toString().trim();
        String firstName = mAq.id(R.id.txtFirstName).getText().toString().trim();

        if (lastName.equals(""))
        {
            try{Toast.makeText(getActivity(), "Last Name Required.", Toast.LENGTH_SHORT).show();}catch(Throwable t){}
            return;
        }

        Intent i = getActivity().getIntent();
        i.putExtra(FIELD_FIRST_NAME, firstName);
        i.putExtra(FIELD_LAST_NAME, lastName);

        //force reload of data since were clicking search
        getActivity().getIntent().putExtra(SearchFragment.RELOAD_DATA, true);

        // Without a pager the extras are still written, but the page does not change.
        if (((BaseActivity)getActivity()).getViewPager() != null)
            ((BaseActivity)getActivity()).getViewPager().setCurrentItem(6);
    }

    /**
     * Takes the last name first, which is the opposite order of SearchFragment's overload. The
     * names are used as given, without trimming.
     */
    public void openSearchResultsActivity(String lastName, String firstName) {
        hideSoftKeyBoard();
        if (lastName.equals(""))
        {
            Toast.makeText(getActivity(), "Last Name Required.", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent i = getActivity().getIntent();

        i.putExtra(FIELD_FIRST_NAME, firstName);
        i.putExtra(FIELD_LAST_NAME, lastName);

        //force reload of data since were clicking search
        getActivity().getIntent().putExtra(SearchFragment.RELOAD_DATA, true);

        if (((BaseActivity)getActivity()).getViewPager() != null)
            ((BaseActivity)getActivity()).getViewPager().setCurrentItem(6);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.search, menu);
        // The menu item has its own action view, which takes the clicks. Forwarding them to
        // onOptionsItemSelected makes a tap run the same search as selecting the item.
        final MenuItem searchMenuItem = menu.findItem(R.id.mi_search);
        View searchActionView = searchMenuItem.getActionView();
        searchActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(searchMenuItem);
            }
        });


        super.onCreateOptionsMenu(menu, inflater);

        // Turns off the home and up affordances while this page's menu is shown.
        ActionBar ab = ((BaseActivity)getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(false);
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.mi_search:
                openSearchResultsActivity();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == null)
        return;

        String selectedItem = null;
        // Position 0 never starts a search; only later items do.
        if (position > 0) {
            selectedItem = parent.getItemAtPosition(position).toString();
        }

        if (selectedItem != null) {
            String firstName = "";
            String lastName = selectedItem;
            // Splits at the first space. "Ann Lee" gives first "Ann" and last "Lee", and "Mary Ann
            // Lee" gives first "Mary" and last "Ann Lee". Both "Lee" and "Lee " give last "Lee"
            // with an empty first name.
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
            // Arguments go last name first, matching this class's overload.
            openSearchResultsActivity(lastName, firstName);
        }
    }

}
