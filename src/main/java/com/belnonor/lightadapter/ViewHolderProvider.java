/*
 * Base type for one model type's view holders: onCreateViewHolder inflates the holder into the
 * given parent, and onBindViewHolder fills it from the model at a position.
 */
package com.belnonor.lightadapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * 负责创建并绑定某一类数据的ViewHolder
 */
public abstract class ViewHolderProvider<Model, VH extends RecyclerView.ViewHolder> {

    public abstract VH onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent);

    public abstract void onBindViewHolder(Context context, Model model, VH holder, int position);
}
