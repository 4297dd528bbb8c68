/*
 * Feeds a ViewPager one full-screen ImageView per PhotoInfoBean, decoding the bean's photoPath
 * when the page is created and removing the view when the pager discards it. The page view is also
 * the key returned to the pager, which is why isViewFromObject compares by identity. Tapping any
 * page calls an optional listener that takes no arguments.
 */
package com.brimevel.adapter;

import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brimevel.ObjectFactory;
import com.brimevel.bean.PhotoInfoBean;
import com.brimevel.tools.LogUtils;

import java.util.ArrayList;

public class AlbumPagerAdapter extends PagerAdapter {
    private OnPagerItemClickListener mOnPagerItemClickListener;
    private ArrayList<PhotoInfoBean> list;

    public AlbumPagerAdapter(ArrayList<PhotoInfoBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        String bigpath = list.get(position).photoPath;
        LogUtils.d("tomas", "pager   path============" + bigpath);
        // Decodes the full-size file on the calling thread with no sampling; decodeFile returns
        // null for an unreadable path, which leaves the page blank.
        View v = createView(bigpath);
        ((ViewPager) container).addView(v);
        return v;
    }

    static public interface OnPagerItemClickListener {
        public void onPagerItemClick();
    }

    public void setOnPagerItemClickListener(OnPagerItemClickListener mOnPagerItemClickListener) {
        this.mOnPagerItemClickListener = mOnPagerItemClickListener;
    }

    private View createView(String path) {
        ImageView iv = new ImageView(ObjectFactory.application.getApplicationContext());
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        iv.setImageBitmap(BitmapFactory.decodeFile(path));
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checked at click time, so a listener set after the pages exist still receives
                // taps.
                if (mOnPagerItemClickListener != null)
                    mOnPagerItemClickListener.onPagerItemClick();
            }
        });
        return iv;
    }
}
