package com.alvara.library.base;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of rows. Subclasses create and bind the holders; the list
 * screens read mDataList by position, so it is public.
 */
public abstract class ListBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<T> mDataList = new ArrayList<>();

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Replaces all rows (page 1).
     */
    public void setDataList(List<T> list) {
        mDataList.clear();
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends a later page.
     */
    public void addAll(List<T> list) {
        mDataList.addAll(list);
        notifyDataSetChanged();
    }
}
