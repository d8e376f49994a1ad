/*
 * Shows social images as thumbnails in a RecyclerView, loading each image's small URL with Picasso
 * and drawing a red border around one highlighted item. highlightItem moves the highlight by
 * rebinding the old row and the new row. Each row's click is passed to the listener along with its
 * position.
 */
package com.ixtedex.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtedex.api.model.SocialImage;
import com.ixtedex.interfaces.ListItemClickListener;
import com.ixtedex.tdm.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageGalleryListAdapter extends RecyclerView.Adapter<ImageGalleryListAdapter.GalleryViewHolder> {

    private List<SocialImage> images;
    private ListItemClickListener listener;
    /**
     * -1 means nothing has been chosen yet; in that case onBindViewHolder highlights position 0.
     */
    private int highlightedIndex = -1;

    public void setItemClickListener(ListItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<SocialImage> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_gallery_list_item, parent, false);
        return new GalleryViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        if (images != null && images.get(position) != null) {
            // Load image into ImageView
            Picasso.with(holder.galleryImg.getContext())
                    .load(images.get(position).small.url)
                    .into(holder.galleryImg);

            // Set background drawable for highlighted items
            if (position == highlightedIndex || (highlightedIndex == -1 && position == 0)) {
                holder.galleryImg.setBackgroundResource(R.drawable.border_gallery_img_red);
                // The 6-pixel inset lets the border background show around the image.
                int padding = 6;
                holder.galleryImg.setPadding(padding, padding, padding, padding);
            } else {
                // Clears the border and its inset on holders that were highlighted before.
                holder.galleryImg.setBackgroundResource(R.color.muted_gray);
                holder.galleryImg.setPadding(0, 0, 0, 0);
            }
        }
    }


    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    /**
     * Rebinds the previously highlighted row, or row 0 when nothing was chosen yet because row 0
     * showed the default highlight, and then rebinds the new row. For example, a first call
     * highlightItem(3) rebinds 0 to drop its border and rebinds 3 to draw one.
     */
    public void highlightItem(int position) {
        if (highlightedIndex >= 0) {
            notifyItemChanged(highlightedIndex);
        } else {
            notifyItemChanged(0);
        }
        highlightedIndex = position;
        notifyItemChanged(highlightedIndex);
    }

    static class GalleryViewHolder extends RecyclerView.ViewHolder {
        private View view;

        private ImageView galleryImg;

        /**
         * Captured when the holder is created, so holders made before setItemClickListener keep
         * the listener that was set at that time.
         */
        private final ListItemClickListener listener;

        public GalleryViewHolder(View itemView, ListItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            view = itemView;

            galleryImg = (ImageView) itemView.findViewById(R.id.gallary_list_img);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes the holder's current position in the list, read at click time.
                        listener.onItemClicked(view, getPosition());
                    }
                }
            });
        }
    }
}
