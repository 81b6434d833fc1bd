/*
 * Binds a list of ItemSong objects to RecyclerView rows inflated from item_list_horizontal,
 * filling only each row's title, and passes row taps to a listener that can be set at any time.
 * The adapter stores the list reference it is given rather than a copy, so changes a caller makes
 * to that list show up once the RecyclerView is notified.
 */
package com.cylenex.looktungmusic3.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylenex.looktungmusic3.R;
import com.cylenex.looktungmusic3.fragments.FragmentHome;
import com.cylenex.looktungmusic3.models.ItemSong;

import java.util.ArrayList;

public class AdapterItemNormal extends RecyclerView.Adapter<AdapterItemNormal.TrackViewHolder> {

    private Context context;
    private ArrayList<ItemSong> tracks;

    FragmentHome fragmentLibrary = null;

    OnItemClickListener mItemClickListener;

    public AdapterItemNormal(Context context, ArrayList<ItemSong> tracks) {
        this.context = context;
        this.tracks = tracks;
    }

    public AdapterItemNormal(Context context, ArrayList<ItemSong> tracks, FragmentHome fragmentLibrary) {
        this.context = context;
        this.tracks = tracks;
        this.fragmentLibrary = fragmentLibrary;
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_horizontal, parent, false);
        return new TrackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        // Position comes from the RecyclerView and is below getItemCount, which is the current
        // size of tracks.
        ItemSong item = tracks.get(position);
        holder.tvTitle.setText(item.getName());
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    public class TrackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvTitle;
        ImageView imgThumb;
        public TrackViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            // A TextView must be selected for marquee scrolling to run, so a long title can scroll
            // if the layout sets that ellipsize mode.
            tvTitle.setSelected(true);
            imgThumb = itemView.findViewById(R.id.imgThumb);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener is read at tap time, so one set after rows were bound still receives
            // taps, and with none set a tap does nothing. getAdapterPosition can be NO_POSITION
            // (-1) while the row's data is changing.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public Context getContext() {
        return context;
    }

    public ArrayList<ItemSong> getTracks() {
        return tracks;
    }

    public interface OnItemClickListener {
        void onItemClick(View item, int position);
    }
}
