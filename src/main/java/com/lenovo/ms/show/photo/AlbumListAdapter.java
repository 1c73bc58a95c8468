package com.lenovo.ms.show.photo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The albums of the picker's album panel; the selected one is marked.
 */
class AlbumListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<AlbumItem> items = new ArrayList<AlbumItem>();
    private int selectedIndex = -1;

    AlbumListAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    void addItem(AlbumItem item) {
        items.add(item);
    }

    void clear() {
        items.clear();
    }

    List<AlbumItem> getItems() {
        return items;
    }

    void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    void updateDisplay() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.mshow_photo_gallery_picker_item, parent, false);
        AlbumItem item = items.get(position);
        ImageView thumb = (ImageView) view.findViewById(R.id.mshow_photo_album_thumb);
        if (item.getThumbnail() != null) {
            thumb.setImageBitmap(item.getThumbnail());
        } else {
            thumb.setImageResource(R.drawable.mshow_photo_frame_gallery_preview_album);
        }
        ((TextView) view.findViewById(R.id.title)).setText(item.title);
        view.setSelected(position == selectedIndex);
        thumb.setBackgroundResource(position == selectedIndex ? R.drawable.mshow_photo_image_selected : 0);
        return view;
    }
}
