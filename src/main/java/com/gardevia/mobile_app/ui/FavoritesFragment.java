/*
 * Lists the favorites saved in the local database, newest first, and opens the detail page for a
 * tapped one. onResume rebuilds the list through initView and loadFavorites once isOkToInit allows
 * it, and setUserVisibleHint re-runs onResume when the page becomes visible while already resumed.
 * loadFavorites fills mArrestResults with ids in the same order as the adapter rows, so a tapped
 * position also indexes that array. onItemClick puts the tapped id, all ids and the position onto
 * the activity's own intent, then switches the view pager to item 7.
 */
package com.gardevia.mobile_app.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.gardevia.mobile_app.BaseActivity;
import com.gardevia.mobile_app.R;
import com.gardevia.mobile_app.models.Favorite;
import com.gardevia.mobile_app.models.FavoriteDao;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment  extends BaseFragment {
	
	/** Identifies the calling class in the log. */
	private static final String LOG_COMPONENT = FavoritesFragment.class.getName();
	
	private ListView mResultsView;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.favorites_fragment, container, false);
		return layout;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// AQuery finds the handler by method name, so renaming onItemClick breaks taps without a
		// compile error.
		mAq.id(R.id.resultsView).itemClicked(this, "onItemClick");
		
		mResultsView = (ListView)mAq.id(R.id.resultsView).getView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Set before the isOkToInit check, so the index changes even when the rest of the setup is
		// skipped.
		mCurrentIdx = 3;
		if (!isOkToInit()) return; // skip until the fragment is ready to init
		// Repeats the lookup and binding from onActivityCreated so initView works on the view the
		// fragment currently holds.
		mResultsView = (ListView)mAq.id(R.id.resultsView).getView();
		mAq.id(R.id.resultsView).itemClicked(this, "onItemClick");
		initView();
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * initialize UI
	 */
	private void initView() {
		if (mAq == null) return;
		// Both labels start hidden and loadFavorites shows only the one that fits the result.
		mAq.id(R.id.noResults).invisible();
		mAq.id(R.id.resultsHeader).invisible();
		loadFavorites();
	}
	
	/**
	 * reloads favorites from DB
	 */
	private void loadFavorites() {
		// list() loads every row at once, ordered by Date_added descending so the newest favorite
		// is at position 0.
		List<Favorite> favs = getDb().getFavoriteDao().queryBuilder().orderDesc(FavoriteDao.Properties.Date_added).list();
		// With no rows only noResults is shown and the header stays hidden, while the list still
		// gets an empty adapter.
		if(favs.size() == 0){
			mAq.id(R.id.noResults).visible();
		}else{
			mAq.id(R.id.resultsHeader).visible();
			mAq.id(R.id.noResults).invisible();
		}
		// Rebuilt on each load so its order matches favs, and onItemClick can pass position as an
		// index into it.
		mArrestResults = new ArrayList<String>();
		for(Favorite f : favs){
			mArrestResults.add(f.getId());
		}
		ArrayAdapter<Favorite> adapter = new ArrayAdapter<Favorite>(getActivity(), R.layout.arrest_item, favs) {
		    @Override   
		    public View getView(int position, View convertView, ViewGroup parent) {
		    	View row = convertView;
	            // Recycled rows are reused as they are and only a missing row is inflated, so
	            // every field below must be set again on each call.
	            if (row == null) {
	                LayoutInflater inflater = getActivity().getLayoutInflater();
	                row = inflater.inflate(R.layout.arrest_item, parent, false);
	            }
	            
	            // get item 
	            Favorite f = getItem(position);
	            // The row's own AQuery, so the aq.id lookups below resolve inside the row and the
	            // fragment's mAq stays on the fragment layout.
	            AQuery aq = new AQuery(row);

	            // set view text 
	            aq.id(R.id.name).text(f.getName());
	            aq.id(R.id.arrestId).text(f.getId());
	            String book_date = f.getBook_date();
	            // The prefix is exactly 10 characters and is cut off, then everything from the
	            // first dash on is dropped, so "Book Date: X - Y" becomes " X " with its spaces
	            // kept; a value without the prefix is shown unchanged.
	            if(book_date.startsWith("Book Date:")){
	            	book_date = book_date.substring(10);
	            	int charIndex = book_date.indexOf("-");
	            	if(charIndex != -1){
	            		book_date = book_date.substring(0, charIndex);
	            	}
	            }
	            aq.id(R.id.book_date).text(book_date);
	            aq.id(R.id.county_state).text(f.getCounty_state());
	            
	            // load photo on demand
	            String mugshotUrl = f.getMugshot();
	            // The thumbnail request is only started when shouldDelay does not tell the list to
	            // hold off for this position.
	            if(!aq.shouldDelay(position, row, parent, mugshotUrl)){
	            	try{
	            		// The spinner is optional, and any failure while showing it is ignored.
	            		aq.id(R.id.tbloading).getView().setVisibility(View.VISIBLE);
	            	}catch(Exception e){}
	            	// A width of 80 dp in pixels: at density 2.0 it is 160 px.
	            	final int pixels = (int) (80 * Resources.getSystem().getDisplayMetrics().density);
	            	ImageView imageView = aq.id(R.id.tb).getImageView();
	            	// An identity matrix, so a recycled row does not keep the previous image's
	            	// transform.
	            	imageView.setImageMatrix(new Matrix());
	            	// Ion sends a Referer header, downscales to the computed width, uses no
	            	// placeholder and shows the error drawable on failure; the callback hides the
	            	// spinner after both success and failure.
	            	Ion.with(getActivity()).load(mugshotUrl).addHeader("Referer", "http://www.arrestsite.example/").withBitmap().error(R.drawable.newtwork_error).resizeWidth(pixels).placeholder(0).intoImageView(imageView).setCallback(new FutureCallback<ImageView>(){
	        			@Override
	        			public void onCompleted(Exception e, ImageView result) {
	        				try{
	        					aq.id(R.id.tbloading).getView().setVisibility(View.GONE);
	        				}catch(Exception ex){}
	        			}
	            	});
	            }
	            
	            return row;
		    }
		};
		// A new adapter replaces the old one each time, so the list always reflects the latest
		// query.
		mResultsView.setAdapter(adapter);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only acts when already resumed; before that, the normal onResume call does the work.
		if (isVisibleToUser && isResumed()){
			onResume();
        }
	}

	/**
	 * mugshot has been clicked, bring up arrest detail
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The id is read back from the tapped row's arrestId text, not from the adapter's item.
		AQuery aq = new AQuery(view);
		String arrestId = aq.id(R.id.arrestId).getText().toString();
		// The extras are added to the activity's existing intent rather than a new one, and
		// force_refresh is always true from this page.
		Intent intent = getActivity().getIntent();
		intent.putExtra("arrest_id", arrestId);
		intent.putExtra("force_refresh", true);
		
		intent.putExtra("arrest_ids", mArrestResults.toArray(new String[0]));
		intent.putExtra("current_idx", position);
		((BaseActivity)getActivity()).getViewPager().setCurrentItem(7);
	}
}
