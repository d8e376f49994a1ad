/*
 * Binds a list of playlist items to a RecyclerView and draws the item now playing in the shared
 * playlist with its own layout. getItemViewType compares each item's id with the current item id
 * from PlayListManager. It returns 15000 for an ordinary row or 16000 for the now-playing row, and
 * onCreateViewHolder inflates the matching layout for onBindViewHolder to fill. setData swaps the
 * list and redraws every row, and the listener from setListItemClickListener is handed to each
 * view holder as it is created.
 */
package com.ixtedex.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtedex.analytics.events.AnnotationEvent;
import com.ixtedex.api.model.Item;
import com.ixtedex.enums.SUPPORTED_ANNOTATIONS;
import com.ixtedex.interfaces.ListItemClickListener;
import com.ixtedex.tdm.R;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.Logger;
import com.ixtedex.util.MakerUtils;
import com.ixtedex.video.playlist.PlayListManager;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.ViewHolder> {

    /**
     * Caches the row's child views once, so binding does not search the view tree on every scroll.
     * A row built with no listener gets no click handler.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView desc;
        public final ImageView image;
        public final View view;
        private final ListItemClickListener listener;

        public ViewHolder(View view, ListItemClickListener listener) {
            super(view);
            Logger.d("PlayListAdapter", "viewHolder constructor::");
            this.view = view;
            image = (ImageView) view.findViewById(R.id.img);
            title = (TextView) view.findViewById(R.id.txt_title);
            desc = (TextView) view.findViewById(R.id.txt_description);
            this.listener = listener;
            if (listener != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getPosition is read at click time, so the index reported is the row's
                        // position when tapped, not when the holder was built.
                        listener.onItemClicked(v, getPosition());
                    }
                });

            }
        }
    }

    /**
     * Backing list; after setData it is the caller's own list object, not a copy.
     */
    private ArrayList<Item> mData = new ArrayList<>();
    private ListItemClickListener mListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.d("PlayListAdapter", String.format("onCreateViewHolder(parent, %d)", viewType));

        View view = null;

        // Only the two known view types inflate a layout: 15000 gives the ordinary playlist row
        // and 16000 the now-playing row.
        switch (viewType) {
            case 15000:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, parent, false);
                break;
            case 16000:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_now_playing, parent, false);
                break;
            default:
                break;
        }

        return new ViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Item item = getItem(position);
        // A null item, which getItem returns for an empty list, leaves the holder unchanged.
        if (item != null) {
            int itemViewType = getItemViewType(position);

            Logger.d("PlayListAdapter", String.format("onBindViewHolder(%s, %d)", holder, position));
            switch (itemViewType) {
                // For the now-playing row only the description is set. The image is made visible
                // and clickable only when the item has external media, and hidden otherwise. A click
                // posts an annotation event and then opens the link.
                case 16000:
                    holder.desc.setText(item.title);
                    // Holders are recycled, so the else branch must clear the listener and hide
                    // the image, or a row without external media would keep the link of an earlier
                    // item.
                    if (item.externalMedia != null) {
                        holder.image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnnotationEvent event = new AnnotationEvent(SUPPORTED_ANNOTATIONS.TYPE_MEDIA_LINK, AnnotationEvent.EVENT_TYPE.ANNOTATION_TRIGGERED, item.externalMedia.android);
                                event.setAnnotationLocation("Playlist Now Playing");
                                EventBus.getDefault().post(event);
                                MakerUtils.goToURL(holder.image.getContext(), item.externalMedia.android);
                            }
                        });
                        holder.image.setVisibility(View.VISIBLE);
                    } else {
                        holder.image.setOnClickListener(null);
                        holder.image.setVisibility(View.GONE);
                    }
                    break;
                case 15000:
                    // The title shows AndroidUtils.ago of the current time and the published date,
                    // both in milliseconds; the description shows the item title, and Picasso
                    // loads the image at item.images.s into the row.
                    holder.title.setText(AndroidUtils.ago(System.currentTimeMillis(), item.getPublishedDate(), TimeUnit.MILLISECONDS));
                    holder.desc.setText(item.title);
                    Picasso.with(holder.image.getContext()).load(item.images.s).into(holder.image);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 15000;

        Item item = getItem(position);
        if (item == null) {
            Logger.d("PlayListAdapter", String.format("getItemViewType(%d) null item " + "type: %d", position, viewType));
        } else {
            // The id is the item's code, or its internal value when the code is null or empty; for
            // example, code "" and internal "abc" compare "abc" with the playlist's current item
            // id.
            String id = TextUtils.isEmpty(item.code) ? item.internal : item.code;
            if (id != null && id.equals(PlayListManager.getInstance().getCurrentPlaylist().getCurrentItemId())) {
                viewType = 16000;
                Logger.d("PlayListAdapter", String.format("getItemViewType(%d) type: %d", position, viewType));
            } else
                Logger.d("PlayListAdapter", String.format("getItemViewType(%d) type: %d", position, viewType));

        }

        return viewType;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public Item getItem(int index) {
        // Returns null only when the list is empty; otherwise the index must be in range.
        return getItemCount() == 0 ? null : mData.get(index);
    }

    public void setData(ArrayList<Item> data) {
        Logger.d("PlayListAdapter", "setData :" + data.size());

        // Empties the previous list object before taking the new one, and data must be non-null
        // because its size is logged first; notifyDataSetChanged then rebinds every row and works
        // out again which one is now playing.
        mData.clear();
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Only holders created after this call get the listener; existing holders keep the one they
     * were built with.
     */
    public void setListItemClickListener(ListItemClickListener listener) {
        mListener = listener;
    }
}
