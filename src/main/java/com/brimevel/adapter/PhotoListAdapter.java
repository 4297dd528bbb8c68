/*
 * Lists one row per day from timeList, each showing the day and year.month labels above a GridView
 * of that day's photos from map. Each grid gets an AlbumGridAdapter over the same list and a fixed
 * height that fits every thumbnail row, so the inner grid needs no scrolling of its own. Grid
 * clicks are forwarded with the whole day list added, and a click on the day label hands that list
 * to the time listener.
 */
package com.brimevel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.brimevel.ObjectFactory;
import com.brimevel.R;
import com.brimevel.bean.PhotoInfoBean;
import com.brimevel.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoListAdapter extends BaseAdapter {
    /**
     * Keys are the strings in timeList; getCount uses the map's size while getView indexes
     * timeList, so both must hold the same entries and each key must map to a non-null list.
     */
    private HashMap<String, ArrayList<PhotoInfoBean>> map = new HashMap<>();
    private LayoutInflater inflater;
    /**
     * Shared across getView calls but reset at the start of each one, so it is valid only within a
     * single call.
     */
    private ViewHolder holder;
    private ArrayList<String> timeList = new ArrayList<>();
    private OnGridItemClickListener mOnGridItemClickListener;
    OnTimeClickListener mOnTimeClickListener;

    public PhotoListAdapter(HashMap<String, ArrayList<PhotoInfoBean>> map, ArrayList<String> timeList) {
        this.map = map;
        this.timeList = timeList;
        inflater = LayoutInflater.from(ObjectFactory.application.getApplicationContext());
    }

    @Override
    public int getCount() {
        return map.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.photo_list_item, null, false);
            holder = new ViewHolder();
            holder.tvDay = (TextView) convertView.findViewById(R.id.tvDay);
            holder.tvYearMonth = (TextView) convertView.findViewById(R.id.tvYearMonth);
            holder.grid = (GridView) convertView.findViewById(R.id.grid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // time is formatted as yyyyMMdd
        final String time = timeList.get(position);
        // time must have at least eight characters, otherwise substring throws
        // StringIndexOutOfBoundsException.
        String year = time.substring(0, 4);
        String month = time.substring(4, 6);
        String day = time.substring(6, 8);
        holder.tvDay.setText(day);
        holder.tvYearMonth.setText(new StringBuilder(year).append(".").append(month).toString());

        int width = Utils.dip2px(70, ObjectFactory.application.mScaleDensity);
        final ArrayList<PhotoInfoBean> photoList = map.get(time);
        // A new listener is attached on each bind, so a recycled row always reports its current
        // day's list.
        holder.tvDay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnTimeClickListener != null) {
                    mOnTimeClickListener.onTimeClick(photoList);
                }
            }
        });
        int tempSize = photoList.size();
        // grid height: one row per three photos
        int height = 0;
        // The row count is the size divided by three, rounded up, with at least one row: 7 photos
        // give 7/3 = 2 with remainder 1, so 3 rows of width each, while 0 to 3 photos give one
        // row.
        if (tempSize <= 3)
            height = 1 * width;
        else
            height = ((tempSize % 3 == 0) ? (tempSize / 3) * width : (tempSize / 3 + 1) * width);
        ViewGroup.LayoutParams params = holder.grid.getLayoutParams();
        params.height = height + 20;
        holder.grid.setLayoutParams(params);
        // A fresh AlbumGridAdapter is created on every bind, even when the row view is recycled.
        AlbumGridAdapter gridadapter = new AlbumGridAdapter(photoList);
        gridadapter.setOnAlbumItemClickListener(new AlbumGridAdapter.OnAlbumItemClickListener() {

            @Override
            public void onAlbumItemClickListener(View delFlag, PhotoInfoBean bean, int position) {
                if (mOnGridItemClickListener != null)
                    mOnGridItemClickListener.onGirdItemClick(delFlag, photoList, bean, position);
            }
        });
        holder.grid.setAdapter(gridadapter);
        return convertView;
    }

    public static interface OnGridItemClickListener {
        public void onGirdItemClick(View delFlag, ArrayList<PhotoInfoBean> list, PhotoInfoBean bean, int position);
    }

    public static interface OnTimeClickListener {
        public void onTimeClick(ArrayList<PhotoInfoBean> list);
    }

    public void setOnGridItemClickListener(OnGridItemClickListener mOnGridItemClickListener) {
        this.mOnGridItemClickListener = mOnGridItemClickListener;
    }

    public void setOnTimeClickListener(OnTimeClickListener mOnTimeClickListener) {
        this.mOnTimeClickListener = mOnTimeClickListener;
    }

    private class ViewHolder {
        TextView tvDay, tvYearMonth;
        GridView grid;
    }
}
