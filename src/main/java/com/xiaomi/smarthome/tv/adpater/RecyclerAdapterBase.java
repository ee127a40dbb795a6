package com.xiaomi.smarthome.tv.adpater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter whose items can be read and replaced as a list.
 */
public abstract class RecyclerAdapterBase<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    public abstract List<T> getData();

    public abstract void setData(List<T> data);
}
