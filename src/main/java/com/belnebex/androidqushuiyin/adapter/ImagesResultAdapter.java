/*
 * Binds a list of ImageItem to grid cells: it loads each URL with Glide and shows or hides a
 * selection mark. The adapter never changes isSelected itself, so any flipping of selection on a
 * tap has to happen in onItemClick, which runs before the selected URLs are gathered.
 */
package com.belnebex.androidqushuiyin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belnebex.androidqushuiyin.R;
import com.belnebex.androidqushuiyin.util.entity.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 结果图片网格：显示图片和选中状态。点击先交给 OnItemClickListener，再把选中图片的地址交给 OnSelectListener。
 */
public class ImagesResultAdapter extends RecyclerView.Adapter<ImagesResultAdapter.ViewHolder> {
    /**
     * The caller's list is kept by reference, not copied, so changes to it show up after a notify
     * call on this adapter.
     */
    private final List<ImageItem> images;
    private final OnSelectListener onSelectListener;
    private OnItemClickListener onItemClickListener;

    public ImagesResultAdapter(List<ImageItem> images, OnSelectListener onSelectListener) {
        this.images = images;
        this.onSelectListener = onSelectListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_images_result, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ImageItem item = images.get(position);
        // into() cancels any earlier load on the same ImageView, so a recycled cell does not flash
        // a stale image.
        Glide.with(holder.iv_image).load(item.getUrl()).into(holder.iv_image);
        // Visibility is set in both directions because holders are recycled. A cell reused from a
        // selected item must be reset to GONE.
        holder.tv_selected.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // The position is read at click time, because the bound position goes stale after
                // inserts or removals. It can be NO_POSITION (-1) while the layout is changing.
                onItemClickListener.onItemClick(holder.getAdapterPosition());
            }
            if (onSelectListener != null) {
                // The list is rebuilt on each tap by scanning every item, in list order. For
                // example, items 0 and 2 selected give [url0, url2]; with none selected, an empty
                // list is passed.
                List<String> selected = new ArrayList<>();
                for (ImageItem image : images) {
                    if (image.isSelected()) {
                        selected.add(image.getUrl());
                    }
                }
                onSelectListener.onSelect(selected);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty grid.
        return images == null ? 0 : images.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_image;
        View tv_selected;

        ViewHolder(View itemView) {
            super(itemView);
            iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
            tv_selected = itemView.findViewById(R.id.tv_selected);
        }
    }

    public interface OnSelectListener {
        void onSelect(List<String> selectImages);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
