/*
 * Shows a fixed list of five reasons in a RecyclerView, each made of an icon and a string resource
 * that may hold HTML. The constructor builds the list once, and its order is the order shown.
 * onBindViewHolder passes the ReasonItem at a position to its holder, which sets the image and
 * renders the text through HtmlUtils.fromHtml.
 */
package com.zalravel.zalravel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.barracuda.app.R;
import com.zalravel.zalravel.utils.HtmlUtils;

import java.util.ArrayList;

public class ReasonAdapter extends RecyclerView.Adapter<ReasonAdapter.ReasonViewHolder> {

    ArrayList<ReasonItem> reasons = new ArrayList<>();

    public ReasonAdapter() {
        this.reasons.add(new ReasonItem(R.mipmap.ic_reason_1, R.string.reason_1));
        this.reasons.add(new ReasonItem(R.mipmap.ic_reason_2, R.string.reason_2));
        this.reasons.add(new ReasonItem(R.mipmap.ic_reason_3, R.string.reason_3));
        this.reasons.add(new ReasonItem(R.mipmap.ic_reason_4, R.string.reason_4));
        this.reasons.add(new ReasonItem(R.mipmap.ic_reason_5, R.string.reason_5));
    }

    @Override
    public ReasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params, while
        // leaving RecyclerView to attach the view itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_reasons, parent, false);
        return new ReasonViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ReasonViewHolder holder, int position) {
        holder.bind(reasons.get(position));
    }

    @Override
    public int getItemCount() {
        return reasons.size();
    }

    public static class ReasonViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView text;
        /**
         * The context is taken from the item view so bind can resolve string resources without
         * needing a context passed in.
         */
        Context context;

        public ReasonViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView)itemView.findViewById(R.id.img_image);
            this.text = (TextView)itemView.findViewById(R.id.lbl_text);
            this.context = itemView.getContext();
        }

        public void bind(ReasonItem reason) {
            image.setImageResource(reason.getIdImage());
            // The string is looked up when the row is bound and converted from HTML, so any markup
            // in the resource shows as styled text.
            text.setText(HtmlUtils.fromHtml(context.getString(reason.getIdText())));
        }
    }

    /**
     * Holds only resource ids, so the actual image and text are resolved at bind time against the
     * current configuration.
     */
    public static class ReasonItem {
        private int idImage;
        private int idText;

        public ReasonItem(int idImage, int idText) {
            this.idImage = idImage;
            this.idText = idText;
        }

        public int getIdImage() {
            return idImage;
        }

        public int getIdText() {
            return idText;
        }
    }
}
