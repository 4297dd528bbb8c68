/*
 * A ListView whose header is an inflated layout holding a Slideshow, which is fed image URLs
 * through setSlideData. Every constructor runs init, which inflates and adds the header before any
 * adapter is set, then starts in the done state with refreshing off. The state helper only adjusts
 * the header's top padding.
 */
package com.brimevel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brimevel.R;
import com.brimevel.slideshow.RandomDataSource;
import com.brimevel.slideshow.Slideshow;
import com.brimevel.tools.LogUtils;

import java.util.ArrayList;

public class HeadOverScrollListView extends ListView {

	public static final int STATE_EXPANDING = 0;

	public static final int STATE_PACKING = 1;

	/**
	 * Only this state has a case in changeHeaderViewByState; other states leave the header padding
	 * unchanged.
	 */
	public static final int STATE_DONE = 3;

	public int state;

	private static final int RATIO = 3;
	
	private int startY;

	private int headContentHeight;

	private LayoutInflater inflater;

	private LinearLayout headView;

	private boolean isRecored;

	private boolean isRefreshable;
	
	private boolean isBack ;

	public int firstItemIndex;

	public int lastItemIndex;
	
	private Slideshow slide;
	
	private ArrayList<String> imgurls = new ArrayList<String>();

	public HeadOverScrollListView(Context context) {
		super(context);
		init(context);
	}

	public HeadOverScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HeadOverScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void setSlideData(ArrayList<String>imgurls){
		this.imgurls = imgurls;
		// The list goes to the slideshow, which also gets a new RandomDataSource on every call.
		slide.setData(imgurls);
		slide.setDataSource(new RandomDataSource());
	}

	private void initHead() {
		headView = (LinearLayout) inflater.inflate(R.layout.album_list_head, null, false);
		slide = (Slideshow) headView.findViewById(R.id.slide);
		addHeaderView(headView);
	}

	private void init(Context context) {
		inflater = LayoutInflater.from(context);
		initHead();
		state = STATE_DONE;
		isRefreshable = false;
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case STATE_DONE:
			LogUtils.d("devlog", "padding-------------"+headContentHeight*(-2));
			// Top padding is half the head content height; for example, a height of 200 gives 100.
			headView.setPadding(0, headContentHeight / 2, 0, 0);
			break;

		}
	}

	/**
	 * Measures a view before layout so its natural height can be read. A positive height is
	 * measured exactly, while zero, match or wrap heights are measured unspecified, and the width
	 * uses a parent size of zero with no constraint.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,	ViewGroup.LayoutParams.MATCH_PARENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);

		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,	MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
	}

}
