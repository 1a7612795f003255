/*
 * Shows each item's text in the item layout, whose root is a TextView.
 */
package com.hc.ES3072.recyclerData;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hc.ES3072.recyclerData.itemHolder.FragmentMessageItem;

import java.util.List;

public class FragmentMessAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    /**
     * The list is kept by reference, not copied, so a caller that changes it must notify this
     * adapter.
     */
    private final List<FragmentMessageItem> mDataList;
    private final int mLayoutId;

    public FragmentMessAdapter(Context context, List<FragmentMessageItem> dataList, int layoutId) {
        mContext = context;
        mDataList = dataList;
        mLayoutId = layoutId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, hence the empty subclass; the inflated root must be
        // a TextView, because binding casts itemView to one.
        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false)) {
        };
    }

    /**
     * Items made with the bytes constructor have a null getData, so only text items give a row
     * text.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(mDataList.get(position).getData());
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }
}
