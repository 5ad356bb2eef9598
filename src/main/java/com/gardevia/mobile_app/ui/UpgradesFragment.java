/*
 * Lists the upgrade categories with each one's display name and ownership text, rebuilding the
 * adapter on every resume and on refresh. Each row stores its enum constant's name in a hidden
 * view. A tap reads that name back, then either opens the purchase screen for that category or
 * reports that it is already bought.
 */
package com.gardevia.mobile_app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.gardevia.mobile_app.MakePurchaseActivity;
import com.gardevia.mobile_app.R;
import com.gardevia.mobile_app.helpers.ProductHelper;

import java.util.ArrayList;

public class UpgradesFragment extends BasePurchasesFragment {

    private ListView mUpgradesView;
    private static final String LOG_COMPONENT = "com.gardevia.mobile_app.ui.UpgradesFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.upgrades_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
    	super.onActivityCreated(savedInstanceState);
    	// The list is cached for loadUpgrades, and onItemClick is bound by name through AQuery
    	// reflection, so it must stay public with this signature.
    	mUpgradesView = (ListView) mAq.id(R.id.upgradesView).getView();
    	mAq.id(R.id.upgradesView).itemClicked(this, "onItemClick");
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	loadUpgrades();
    }
    
    void loadUpgrades() {
    	
    	ArrayList<ProductHelper.Category> upgradesList = ProductHelper.Category.UPGRADES;
        ArrayAdapter<ProductHelper.Category> adapter = new ArrayAdapter<ProductHelper.Category>(getActivity(), R.layout.upgrade_item, upgradesList){
        	@Override
            public View getView(int position, View convertView, ViewGroup parent) {
        		ProductHelper.Category cat = getItem(position);
                View v = convertView;
                if (v == null) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    v = inflater.inflate(R.layout.upgrade_item, parent, false);
                }
                // AQuery's recycle points the shared instance at this row, so the lookups below
                // stay inside the reused view.
                AQuery aq = mAq.recycle(v);
                aq.id(R.id.upgrade).text(getProducts().getCategoryName(cat));
                aq.id(R.id.msg).text(getProducts().getOwnedTextOfCategory(cat));
                // name() is written here so that valueOf in onItemClick can map the text back;
                // valueOf throws IllegalArgumentException if the text matches no constant.
                aq.id(R.id.categoryId).text(cat.name());
                return v;
        	}
        };
        mUpgradesView.setAdapter(adapter);
    }
    
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	AQuery aq = new AQuery(v);
        String categoryId = aq.id(R.id.categoryId).getText().toString();
        ProductHelper.Category category = ProductHelper.Category.valueOf(categoryId);
        boolean purchasable = getProducts().isPurchasable(category);
        if(purchasable){
            Intent intent=new Intent(getActivity(), MakePurchaseActivity.class);
            intent.putExtra("category_id",categoryId);
            startActivityForResult(intent,0);
        }else {
            Toast.makeText(getActivity(),"Already purchased.", Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        // Only result code 10 shows the toast; every request code is then passed to the base
        // class.
        if(resultCode == 10) {
            Toast.makeText(getActivity(),"Upgrade Successful", Toast.LENGTH_SHORT).show();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

	@Override
	public void refresh() {
		loadUpgrades();
        Toast.makeText(getActivity(),"Refresh Complete.", Toast.LENGTH_SHORT).show();
	}
}
