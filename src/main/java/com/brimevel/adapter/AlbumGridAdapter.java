/*
 * Builds one square thumbnail cell per PhotoInfoBean for a grid and paints the bean's thumbPath
 * image as the cell background. Clicks go to an optional listener along with the cell's delFlat
 * image view, the bean and its position. PhotoListAdapter creates one of these adapters for each
 * day's photo list.
 */
package com.brimevel.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brimevel.ObjectFactory;
import com.brimevel.R;
import com.brimevel.bean.PhotoInfoBean;
import com.brimevel.tools.LogUtils;
import com.brimevel.tools.Utils;

import java.util.ArrayList;

public class AlbumGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<PhotoInfoBean> list;
    private OnAlbumItemClickListener mOnAlbumItemClickListener;

    public AlbumGridAdapter(ArrayList<PhotoInfoBean> list) {
        this.list = list;
        inflater = LayoutInflater.from(ObjectFactory.application.getApplicationContext());
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the bean; the bean reaches callers through the click
        // listener.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PhotoInfoBean bean = list.get(position);
        final ImageView ivDelFlag;

        // A new cell is inflated on every call with no parent, so its layout params are set
        // explicitly below.
        convertView = inflater.inflate(R.layout.photo_grid_item, null, false);
        ivDelFlag = (ImageView) convertView.findViewById(R.id.delFlat);
        // Both sides use 70 dp converted with the application's scaled density, which keeps the
        // cell square.
        int width = Utils.dip2px(70, ObjectFactory.application.mScaleDensity);
        convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
        // createFromPath gives null for an unreadable file, which leaves the cell with no
        // background.
        convertView.setBackgroundDrawable(BitmapDrawable.createFromPath(bean.thumbPath));
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtils.d("tomas", "grid img click========" + bean.photoPath);
                // The listener is read at click time, so one set after the cells exist still
                // receives clicks; without one, clicks are only logged.
                if (mOnAlbumItemClickListener != null)
                    mOnAlbumItemClickListener.onAlbumItemClickListener(ivDelFlag, bean, position);
            }
        });
        return convertView;
    }

    public static interface OnAlbumItemClickListener {
        public void onAlbumItemClickListener(View delFlag, PhotoInfoBean bean, int position);
    }

    public void setOnAlbumItemClickListener(OnAlbumItemClickListener mOnAlbumItemClickListener) {
        this.mOnAlbumItemClickListener = mOnAlbumItemClickListener;
    }
}
