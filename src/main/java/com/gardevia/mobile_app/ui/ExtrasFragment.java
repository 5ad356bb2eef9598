/*
 * Extras tab that lists a fixed set of menu entries and opens the matching screen when one is
 * tapped. The list is rebuilt on every resume from hard-coded items, and their numeric ids drive
 * the switch in onItemClick. That switch opens a purchase screen for alerts, purchase history, or
 * settings, and sends the support and privacy pages to an external browser. The click handler is
 * bound by method name through AQuery in onActivityCreated, so it must stay public, keep its name
 * and keep its parameter list.
 */
package com.gardevia.mobile_app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gardevia.mobile_app.MainActivity;
import com.gardevia.mobile_app.MakePurchaseActivity;
import com.gardevia.mobile_app.PurchaseHistoryActivity;
import com.gardevia.mobile_app.R;
import com.gardevia.mobile_app.SettingsActivity;
import com.gardevia.mobile_app.adapters.JbMenuItem;
import com.gardevia.mobile_app.helpers.ProductHelper;

import java.util.ArrayList;

public class ExtrasFragment extends BaseFragment {

    private ArrayList<JbMenuItem> mMenuItems;
    private ListView mMenuView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.extras_fragment, container, false);
        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // AQuery finds the handler method by name through reflection, with the AdapterView, View,
        // int, long signature.
        mAq.id(R.id.menuView).itemClicked(this, "onItemClick");

        // Kept for loadExtras; until this runs, loadExtras builds an adapter but attaches nothing.
        mMenuView = (ListView)mAq.id(R.id.menuView).getView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the items and the adapter each time the tab returns to the foreground.
        loadExtras();
    }


    private void loadExtras() {
        try {
            // Each id maps to one case in onItemClick; the order here is display order, and
            // onItemClick looks ids up by position.
            mMenuItems = new ArrayList<JbMenuItem>();
            mMenuItems.add(new JbMenuItem(10, "Extra Alerts"));
            mMenuItems.add(new JbMenuItem(100, "Purchases"));
            mMenuItems.add(new JbMenuItem(400, "Support"));
            mMenuItems.add(new JbMenuItem(500, "Settings"));
            mMenuItems.add(new JbMenuItem(600, "Privacy Policy"));

            final int rawLayoutId = R.layout.extra_item;
            ArrayAdapter<JbMenuItem> adapter = new ArrayAdapter<JbMenuItem>(getActivity(),
                    rawLayoutId, mMenuItems) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Inflates only when there is no recycled row; otherwise the old row is reused
                    // and its text rewritten.
                    if (convertView == null) {
                        final LayoutInflater inflater = getActivity().getLayoutInflater();
                        convertView = inflater.inflate(rawLayoutId, parent, false);
                    }
                    //The best part about recycle - no special tags needed
                    final JbMenuItem curItem = getItem(position);
                    // recycle points AQuery at this row, so id() finds the name view inside it and
                    // not in the fragment layout.
                    mAq.recycle(convertView).id(R.id.extra_name)
                            .text(curItem.name);

                    return convertView;
                }

            };

            // Skipped when the list view has not been looked up yet; any error while building
            // leaves the list as it was.
            if (mMenuView != null)
                mMenuView.setAdapter(adapter);
        } catch (Throwable ex) {
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // pos indexes mMenuItems in adapter order, so tapping the second row, for example, yields
        // id 100 and opens purchase history.
        int curId = mMenuItems.get(pos).id;
        switch (curId) {
            case 10: {
                final Intent intent = new Intent(getActivity(), MakePurchaseActivity.class);
                intent.putExtra("category_id", ProductHelper.Category.NOTIFICATIONS.toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 1050 identifies this launch when a result comes back.
                startActivityForResult(intent, 1050);
                break;
            }
            case 100: {
                final Intent intent = new Intent(getActivity(), PurchaseHistoryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            }
            case 200: {
                getSettings().setLastMainTab(3);
                final Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            }
            case 400: {
                //Support
                String url = "https://gardevia.zendesk.com/hc/en-us";
                // Opens the support page in whichever app handles web links.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                break;
            }
            case 500: {
                final Intent intent = new Intent(getActivity(), SettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            }
            case 600: {
                //Privacy
                String url = "http://www.gardevia.com/en/privacy/";
                // Last case, so it needs no break.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }


    }


}
