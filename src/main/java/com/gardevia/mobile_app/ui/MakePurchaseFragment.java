/*
 * Builds the purchase screen from the starting activity's extras and drives one purchase through
 * the callback inherited from BaseIabFragment. A product tap checks ownership, then requests setup
 * with the item id and the record string as payload. setupComplete hands the setup result on to
 * onPurchase. purchaseComplete either closes the screen with a result or shows the unpaid message.
 * The query, server-sync and consume results are not used here.
 */
package com.gardevia.mobile_app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.gardevia.mobile_app.R;
import com.gardevia.mobile_app.helpers.ProductHelper;
import com.gardevia.mobile_app.helpers.RecordData;
import com.gardevia.mobile_app.iab_util.Purchase;

import java.util.List;

/**
 * Purchase screen: the products of the intent's "category_id" (for RECORDS and PICTURES, of the
 * record in the "data" extra). Tapping one runs setup, then the purchase; success returns result
 * code 10, anything else says the purchase was not made and stays.
 */
public class MakePurchaseFragment extends BaseIabFragment {

    private ProductHelper.Category mCategory;
    /**
     * Null for NOTIFICATIONS or when no data extra is given; its string form becomes the purchase
     * payload.
     */
    private RecordData mRecord;
    private List<ProductHelper.Product> mProducts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.make_purchase_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle extras = getActivity().getIntent().getExtras();
        // Enum.valueOf needs an exact constant name, so a category_id that matches no Category
        // throws here.
        mCategory = ProductHelper.Category.valueOf(bundleGetString(extras, "category_id",
                ProductHelper.Category.NOTIFICATIONS.name()));
        String data = bundleGetString(extras, "data", null);
        // Only the per-record categories are bought for a record.
        if (data != null && mCategory != ProductHelper.Category.NOTIFICATIONS) {
            mRecord = new RecordData(data);
        }

        mAq.id(R.id.purchaseTitle).text(getProducts().getCategoryName(mCategory));
        if (mRecord != null) {
            mAq.id(R.id.purchaseRecord).text(mRecord.getLabel());
        } else {
            mAq.id(R.id.purchaseRecord).gone();
        }

        // The adapter shows this same list, so a click position indexes it directly in
        // onItemClick.
        mProducts = getProducts().getProducts(mCategory);
        ArrayAdapter<ProductHelper.Product> adapter = new ArrayAdapter<ProductHelper.Product>(getActivity(),
                R.layout.purchase_product_item, mProducts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so a reused view only has its texts replaced.
                View v = convertView;
                if (v == null) {
                    v = getActivity().getLayoutInflater().inflate(R.layout.purchase_product_item, parent, false);
                }
                ProductHelper.Product product = getItem(position);
                // A row AQuery of its own: recycling mAq would move its root off the screen.
                AQuery aq = new AQuery(v);
                aq.id(R.id.productTitle).text(product.getTitle());
                aq.id(R.id.productPrice).text(product.getPrice());
                return v;
            }
        };
        ((ListView) mAq.id(R.id.productsView).getView()).setAdapter(adapter);
        // AQuery finds the handler by name, so onItemClick must stay public with this signature.
        mAq.id(R.id.productsView).itemClicked(this, "onItemClick");
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        ProductHelper.Product product = mProducts.get(position);
        // Consumable products may be bought again; a non-consumable that is already owned stops
        // here, before setup.
        if (!product.isConsumable() && getProducts().isOwned(product.getItemId())) {
            mAq.id(R.id.purchaseStatus).text(R.string.purchases_already_owned);
            return;
        }
        mAq.id(R.id.purchaseStatus).text(R.string.purchases_in_progress);
        // The payload is the record's string for RECORDS and PICTURES, and null for NOTIFICATIONS.
        mPurchaseCallback.onSetup(product.getItemId(), mRecord == null ? null : mRecord.toString());
    }

    private void showUnpaid() {
        // Billing results can arrive after the fragment has left its activity, and then there is
        // nothing to update.
        if (getActivity() == null)
            return;
        mAq.id(R.id.purchaseStatus).text(R.string.purchases_unpaid);
        Toast.makeText(getActivity(), R.string.purchases_unpaid, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setupComplete(boolean success, String message, String requestUrl) {
        if (success) {
            // The setup message and request URL are passed on unchanged to start the purchase
            // itself.
            mPurchaseCallback.onPurchase(message, requestUrl);
        } else {
            showUnpaid();
        }
    }

    @Override
    public void purchaseComplete(boolean success) {
        // On failure the screen stays open with the unpaid status, so the user can tap a product
        // again.
        if (!success) {
            showUnpaid();
        } else if (getActivity() != null) {
            getActivity().setResult(10); //HARD-NUMBER: 10 = purchase completed
            getActivity().finish();
        }
    }

    @Override
    public void queryComplete(boolean success, String message, String requestUrl, List<Purchase> purchaseList) {
    }

    @Override
    public void serverSyncComplete(boolean success, String message, String requestUrl, List<Purchase> purchaseList) {
    }

    @Override
    public void consumeComplete(boolean success, String message, String requestUrl) {
    }
}
