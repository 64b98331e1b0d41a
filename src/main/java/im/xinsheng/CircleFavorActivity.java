/*
 * Shows a pull-to-refresh list of favor entries, read through a CursorLoader from the favor
 * content URI, while GetFavorsService is started to fetch entries. Each resume starts the loader
 * and asks the service for entries from date 0. Loading more passes the last time kept in MyApp
 * instead. When a broadcast with action im.xinsheng.getfavors arrives, the receiver stops the
 * list's refresh and load-more indicators. Rows reach the list only through the loader's cursor.
 */
package im.xinsheng;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import im.xinsheng.adapter.FavorContract;
import im.xinsheng.adapter.FavorSimpleCursorAdapter;
import im.xinsheng.service.GetFavorsService;
import im.xinsheng.ui.view.XListView;

public class CircleFavorActivity extends Activity implements XListView.IXListViewListener, LoaderManager.LoaderCallbacks<Cursor> {
	private XListView circleFavorListView;
	/**
	 * The only loader id that onCreateLoader handles; any other id yields null.
	 */
	private static final int URL_LOADER = 0;
	private FavorSimpleCursorAdapter favorSimpleCursorAdapter;
	private boolean isRegistReciver = false;
	/**
	 * Includes _id, which cursor adapters need. mFromColumns and mToFields are parallel arrays:
	 * the i-th column fills the i-th view, so nikename goes to favor_user_name.
	 */
	private static final String[] PROJECTION =
        {
                "_id",
                "avatarurl",
                "nikename",
                "date",
                "thumbnailurl",
        };

    private String[] mFromColumns = 
        {
            "avatarurl",
            "nikename",
            "date",
            "thumbnailurl",
        };
    
    private int[] mToFields = 
        {
    	    R.id.favor_user_photo,
            R.id.favor_user_name,
            R.id.favor_date,
            R.id.favor_image,
        };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_favor);
		circleFavorListView = (XListView) findViewById(R.id.circle_favor_list_view);
		// Starts with a null cursor and flags 0; rows appear once onLoadFinished supplies a
		// cursor.
		favorSimpleCursorAdapter = new FavorSimpleCursorAdapter(this, R.layout.favor_list_item, null, mFromColumns, mToFields, 0);
		circleFavorListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		circleFavorListView.setAdapter(favorSimpleCursorAdapter);
		// 启动上拉加载功能
		circleFavorListView.setPullLoadEnable(true);
		circleFavorListView.setXListViewListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On later resumes initLoader reuses the existing loader instead of creating a new one.
		getLoaderManager().initLoader(URL_LOADER, null, this);
		if (!isRegistReciver) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("im.xinsheng.getfavors");
			registerReceiver(favorsReceiver, intentFilter);
			isRegistReciver = true;
		}
		Intent intent = new Intent(CircleFavorActivity.this, GetFavorsService.class);
		// The cast stores the extra as a long rather than an int.
		intent.putExtra("date", (long)0);
		intent.setAction("im.xinsheng.getfavors");
		startService(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Broadcasts that arrive while the screen is paused are not received.
		if (isRegistReciver) {
			unregisterReceiver(favorsReceiver);
			isRegistReciver = false;
		}
	}
	
	@Override
	public void onRefresh() {
		Intent intent = new Intent(CircleFavorActivity.this, GetFavorsService.class);
		intent.putExtra("date", (long)0);
		intent.setAction("im.xinsheng.getfavors");
		startService(intent);
	}

	@Override
	public void onLoadMore() {
		Intent intent = new Intent(CircleFavorActivity.this,
				GetFavorsService.class);
		intent.putExtra("date", MyApp.getmFavorLastTime());
		intent.setAction("im.xinsheng.getfavors");
		startService(intent);
	}
	
	private BroadcastReceiver favorsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onStopLoad();
		}
	};
	
	private void onStopLoad() {

		circleFavorListView.stopRefresh();
		circleFavorListView.stopLoadMore();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
		Loader<Cursor> ldrCursorLoader;
		switch (id) {
		case URL_LOADER:
			ldrCursorLoader = new CursorLoader( this, FavorContract.FAVOR_TABLE_CONTENTURI, PROJECTION, null, null, null);
			break;
		default:
			ldrCursorLoader = null;
			break;
		}
		return ldrCursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// changeCursor closes the previous cursor as it swaps in the new one.
		favorSimpleCursorAdapter.changeCursor(cursor);
		favorSimpleCursorAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor when the loader resets, so the list no longer reads from it.
		favorSimpleCursorAdapter.changeCursor(null);
	}
    
}
