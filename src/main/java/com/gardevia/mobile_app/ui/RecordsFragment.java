/*
 * Lists the purchases the user already owns, one row per purchase, and opens a detail screen for
 * the row that is tapped. The list is rebuilt from getProducts on every resume and on refresh.
 * Each row shows the purchase's category name, its two extra fields and an id that the click
 * handler reads back from the row.
 */
package com.gardevia.mobile_app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.gardevia.mobile_app.DetailActivity;
import com.gardevia.mobile_app.R;
import com.gardevia.mobile_app.helpers.ProductHelper;

import java.util.ArrayList;

public class RecordsFragment extends BasePurchasesFragment {

    private static final String LOG_COMPONENT = "RecordsFragment";

    private ListView mResultsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.records_fragment, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mResultsView = (ListView)mAq.id(R.id.resultsView).getView();

        // AQuery calls the handler by its name, so onItemClick must stay public with this exact
        // name and parameter list.
        mAq.id(R.id.resultsView).itemClicked(this, "onItemClick");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        loadRecords();
    }

    /**
     * Builds a new adapter over the current owned list on each call, so purchases made since the
     * last load appear. The empty-state view is shown only when the list has no entries.
     */
    private void loadRecords()
    {
        //load up all purchases already made
        ArrayList<ProductHelper.LocalPurchase> purchases = getProducts().getRecordsOwned();

        Log.d(LOG_COMPONENT, "records owned: "+purchases.size());

        if(purchases.size() > 0) {
            mAq.id(R.id.noResults).invisible();
        }else{
            mAq.id(R.id.noResults).visible();
        }


        @SuppressWarnings("unchecked")
        ArrayAdapter<ProductHelper.LocalPurchase> adapter = new ArrayAdapter<ProductHelper.LocalPurchase>(getActivity(), R.layout.record_item,purchases)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                ProductHelper.LocalPurchase purchase  = getItem(position);

                View v = convertView;
                // The ListView recycles rows, so a row is inflated only when there is no view to
                // reuse.
                if (v == null) {
                    v = getActivity().getLayoutInflater().inflate(R.layout.record_item, parent, false);
                }

                // Rebinds the shared AQuery to this row so the id lookups below find this row's
                // views.
                AQuery aq = mAq.recycle(v);

                // The product is looked up by the purchase's item id and is used only for the
                // category name.
                ProductHelper.Product product = getProducts().getProductByItemId(purchase.getItemId());

                aq.id(R.id.upgrade).text(getProducts().getCategoryName(product));
                aq.id(R.id.msg).text(purchase.getExtra2());
                // The click handler reads this text back, so the id sent to the detail screen is
                // whatever getExtra returned for the row.
                aq.id(R.id.arrestId).text(purchase.getExtra());



                return v;

            }
        };

        mResultsView.setAdapter(adapter);
    }

    @Override
    public void refresh() {
        loadRecords();
        Toast.makeText(getActivity(), "Refresh Complete.", Toast.LENGTH_SHORT).show();
    }

    public void onItemClick(AdapterView<?> list, View view, int position, long id) {

        String arrestId = new AQuery(view).id(R.id.arrestId).getText().toString();

        Intent i = new Intent(getActivity(), DetailActivity.class);
        i.putExtra("arrest_id", arrestId);
        // With these flags an existing DetailActivity in the task is reused and the activities
        // above it are cleared, instead of another copy being stacked.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
}
