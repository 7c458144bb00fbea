/*
 * Shows one page of backgrounds as a six-column grid and reports each tap, with the page number,
 * to an optional listener. initData must be called before onCreateView, because onCreateView
 * builds a fresh adapter from the stored page and mode. onDestroy asks the adapter to release its
 * row bitmaps.
 */
package com.miribex.squaremaker.widget.bg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.miribex.lib.resource.WBRes;
import com.miribex.squaremaker.R;

public class BgSelectGridFragment extends Fragment {
	public interface OnBgIconItemClickListener {
		public void onBgIconItemClick(WBRes iconRes, int page);
	}
	private GridView mGridView;
	private BgSelectGridAdapter mAdapter;
	private OnBgIconItemClickListener listener;
	private int mMode;
	private int mCurrPage;
	/**
	 * Only stores the values; page and mode stay 0 if it is never called.
	 */
	public void initData(int page,int  mode)
	{
		mCurrPage = page;
		mMode = mode;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.bg_grid_fragment, container, false);
		mGridView = (GridView)v.findViewById(R.id.gridView);
		
		mAdapter = new BgSelectGridAdapter();
		mAdapter.setContext(getActivity());
		mAdapter.initData(mCurrPage,mMode);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// Taps are ignored when no listener has been set.
				WBRes iconRes = (WBRes)mAdapter.getItem(pos);
				if(null != listener)
					listener.onBgIconItemClick(iconRes, mCurrPage);
			}
			
		});
		
		mGridView.setAdapter(mAdapter);

        mGridView.setNumColumns(6);

		return v;
	}

	public void setOnBgIconItemClickListener(OnBgIconItemClickListener l) {
		listener = l;
	}

	@Override
	public void onDestroy() {
		clearBitmapMemory();
		
		super.onDestroy();
	}
	
	/**
	 * Does nothing if onCreateView never ran, since the adapter is then null.
	 */
	public void clearBitmapMemory(){
		if(null!=mAdapter)
			mAdapter.clearAll();
	}
}
