/*
 * Supplies the watermark grid's cells: each position shows its string from the list in a
 * RotateTextView, and every cell shares one angle, color and pixel text size given at
 * construction.
 */
package com.ralvalor.watermarklibrary;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 描述：单元格适配器
 */
public class GridAdapter extends BaseAdapter {
    /**
     * Backing list, held by reference; getCount and getView read it directly.
     */
    private List<String> mDatas;
    private int mDegrees;
    private int mColor;
    private float mTextSize;

    public GridAdapter(List<String> mDatas, int mDegrees, int mColor, float mTextSize) {
        this.mDatas = mDatas;
        this.mDegrees = mDegrees;
        this.mColor = mColor;
        this.mTextSize = mTextSize;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        // A fresh cell is inflated and its RotateTextView cached in the tag; a recycled cell
        // reuses the cached holder, so all styling is reapplied below on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_plain_item,
                    parent, false);
            holder = new GridViewHolder();
            holder.textView = convertView.findViewById(R.id.textview);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }
        holder.textView.setDegrees(mDegrees);
        holder.textView.setTextColor(mColor);
        holder.textView.setText(mDatas.get(position));
        // Pixel units because WaterMarkUtils passes a size in pixels, the same value it measures
        // text with.
        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        return convertView;
    }

    private class GridViewHolder {
        RotateTextView textView;
    }
}
