/*
 * Backs an icon-choice grid. Position 0 is a take-or-pick-photo cell, and each later position
 * shows an icon loaded from urlPrefix plus its name. Clicks are routed through the recycled
 * IconHolder: the photo cell calls takeOrSelectPhoto, and an icon records its full URL as the
 * selection and reports it through setImageUrl. The selected icon shows a white-tinted mark,
 * chosen by an exact string match against selectedImage. Because selectedImage starts empty, no
 * icon is marked until one is set.
 */
package com.zalravel.zalravel.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.barracuda.app.R;
import com.zalravel.zalravel.utils.ImageLoader;

import java.util.ArrayList;

public class IconAdapter extends ArrayAdapter<String> {
    private final IconSelectionListener listener;
    private final Context context;
    private final String urlPrefix;
    private final ArrayList<String> icons;
    private String selectedImage;

    public IconAdapter(Context context, ArrayList<String> icons, String urlPrefix, IconSelectionListener listener) {
        super(context, R.layout.item_icon_device);
        this.listener = listener;
        this.context = context;
        this.urlPrefix = urlPrefix;
        this.icons = icons;
        this.selectedImage = "";
    }

    // One extra cell at position 0 for taking or picking a photo
    @Override
    public int getCount() {
        // The extra cell is the photo cell; for example, 3 icons give a count of 4.
        return this.icons.size() + 1;
    }

    public String getSelectedImage() {
        return selectedImage;
    }

    public void setSelectedImage(String url) {
        this.selectedImage = url;
    }

    @Override
    public String getItem(int index) {
        return urlPrefix + icons.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;
        IconHolder iconHolder;

        // A new cell is inflated only when there is no view to recycle, and its holder is stored
        // as the tag so that recycled cells skip the findViewById lookups.
        if (convertView == null) {
            iconHolder = new IconHolder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.item_icon_device, null);
            iconHolder.selectIcon = (ImageView) rowView.findViewById(R.id.ivSelectIcon);
            iconHolder.icon = (ImageView) rowView.findViewById(R.id.ivIcon);
            iconHolder.selectedMark = (ImageView) rowView.findViewById(R.id.iv_selected);
            rowView.setTag(iconHolder);
        } else {
            rowView = convertView;
            iconHolder = (IconHolder) convertView.getTag();
        }
        // The photo cell also hides the selection mark, since a recycled view may have shown one
        // at an icon position.
        if (position == 0) {
            iconHolder.selectIcon.setVisibility(View.VISIBLE);
            iconHolder.icon.setVisibility(View.GONE);
            iconHolder.selectedMark.setVisibility(View.GONE);
            iconHolder.selectIcon.setOnClickListener(iconHolder);
        } else {
            iconHolder.selectIcon.setVisibility(View.GONE);
            iconHolder.icon.setVisibility(View.VISIBLE);
            // The offset of one skips the photo cell: position 1 shows icons.get(0).
            String icon = icons.get(position - 1);
            // The full URL is kept on the holder so that the click handler reports the icon this
            // view currently shows, even after the view is recycled.
            iconHolder.url = urlPrefix + icon;
            ImageLoader imageLoader = new ImageLoader(context, iconHolder.icon);
            imageLoader.loaderUrl(iconHolder.url);
            iconHolder.icon.setOnClickListener(iconHolder);
            // compareTo returning 0 means the strings are equal; the icon matches because
            // selectedImage holds the same prefixed URL that a click stored.
            if (iconHolder.url.compareTo(getSelectedImage()) == 0) {
                iconHolder.selectedMark.setVisibility(View.VISIBLE);
                int color = ContextCompat.getColor(getContext(), R.color.white);
                iconHolder.selectedMark.setColorFilter(color);
            } else {
                iconHolder.selectedMark.setVisibility(View.GONE);
            }
        }
        return rowView;
    }

    private class IconHolder implements View.OnClickListener {
        ImageView selectIcon;
        ImageView icon;
        ImageView selectedMark;
        String url;

        @Override
        public void onClick(View view) {
            // The holder handles both kinds of cell and tells them apart by the id of the view
            // that was clicked.
            switch (view.getId()) {
                case R.id.ivSelectIcon:
                    listener.takeOrSelectPhoto();
                    break;
                case R.id.ivIcon:
                    setSelectedImage(url);
                    listener.setImageUrl(url);
                    break;
            }
        }
    }

    public interface IconSelectionListener {
        void setImageUrl(String url);

        void takeOrSelectPhoto();
    }
}
