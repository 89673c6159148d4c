/*
 * Binds a mixed recycler list of device headers (view type 0, ListItem) and purchasable products
 * (view type 1, ProductItem). A header shows its icon, name and an expiry line, which is coloured
 * red when the plan has expired or ends within about one calendar month. Tapping an enabled header
 * expands it and collapses the rest, while tapping a disabled header asks the listener to shop for
 * a new product. A product row shows its price and description, and a tap passes the device id,
 * SKU and price to the ProductActionListener. Every click handler calls the listener directly, so
 * it must be non-null.
 */
package com.zalravel.zalravel.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.barracuda.app.R;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zalravel.zalravel.items.ListItem;
import com.zalravel.zalravel.utils.ImageLoader;
import com.zalravel.zalravel.utils.TimeUtils;
import com.zalravel.zalravel.utils.billing.ProductItem;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ExpandableDeviceAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity> {

    private static final String TAG = "b";
    private ProductActionListener listener;

    public ExpandableDeviceAdapter(Context context, List<MultiItemEntity> data, ProductActionListener listener) {
        super(data);
        // mContext is the base adapter's own field; it is set here so convert can resolve strings,
        // colours and the image loader.
        this.mContext = context;
        this.listener = listener;
        // These view types must match what each entity reports as its item type, because convert
        // casts the item according to the holder's view type.
        addItemType(0, R.layout.item_expandable_device);
        addItemType(1, R.layout.item_product);
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {
        switch (holder.getItemViewType()) {
            case 0:
                ListItem li = (ListItem) item;
                ImageView ivIcon = (ImageView) holder.itemView.findViewById(R.id.ivIconUrl);

                ImageLoader imageLoader = new ImageLoader(this.mContext, ivIcon);
                int color = ContextCompat.getColor(mContext, android.R.color.white);
                // The item's subtitle is used as the icon URL, and the image is loaded rounded
                // against a white colour.
                imageLoader.loaderRoundingUrl(li.subtitle, color);

                final View viewSeparator = holder.itemView.findViewById(R.id.viewSeparator);
                final int id = li.id;
                // Only a header whose id is 0 hides the separator; every other header shows it.
                if (id == 0) {
                    viewSeparator.setVisibility(View.GONE);
                } else {
                    viewSeparator.setVisibility(View.VISIBLE);
                }

                boolean colorText = false;
                String expire = "";

                // Without a date, the text shows the item's description or a fixed fallback
                // message, and it stays uncoloured.
                if (li.date == null) {
                    expire = li.description == null ? "Plan Expiration is not defined" : li.description;
                } else {
                    Date dateNow = TimeUtils.currentDate();
                    String stringDate = TimeUtils.getTimeAgo(li.date);

                    if (dateNow.before(li.date)) {
                        expire = this.mContext.getString(R.string.plan_expires_in) + " " + stringDate;
                        Calendar now = new GregorianCalendar();
                        now.setTime(dateNow);

                        Calendar expirationDate = new GregorianCalendar();
                        expirationDate.setTime(li.date);

                        // Counts whole calendar months and ignores the day of the month. For
                        // example, if now is in December and expiry is in the following January,
                        // the result is 1*12 + (0 - 11) = 1, so the text turns red. An expiry
                        // three months ahead gives 3, so it stays uncoloured.
                        int monthsExpired = (expirationDate.get(Calendar.YEAR) - now.get(Calendar.YEAR)) * 12 + (expirationDate.get(Calendar.MONTH) - now.get(Calendar.MONTH));
                        colorText = (monthsExpired <= 1);
                    } else {
                        expire = this.mContext.getString(R.string.plan_expired) + " " + stringDate;
                        colorText = true;
                    }

                }

                holder
                        .setText(R.id.tvDeviceName, li.name)
                        .setText(R.id.tvServiceExpire, expire);
                if (colorText) {
                    holder.setTextColor(R.id.tvServiceExpire, ContextCompat.getColor(mContext, R.color.red500));
                }
                if (li.enabled) {
                    // The arrow icon reflects the item's current expanded state each time the row
                    // is bound.
                    int drawableExpand = li.isExpanded() ? R.drawable.ic_keyboard_arrow_down : R.drawable.ic_keyboard_arrow_up;
                    holder.setImageResource(R.id.ivExpanded, drawableExpand);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The header's id is what collapseOtherPosition receives as the
                            // position to keep open.
                            collapseOtherPosition(id);
                        }
                    });
                } else {
                    int drawableExpand = R.drawable.ic_add_new_device;
                    // A disabled header shows a fixed buy icon in place of its URL icon, plus an
                    // add-device arrow.
                    ivIcon.setImageResource(R.mipmap.ic_buy44dp);
                    holder.setImageResource(R.id.ivExpanded, drawableExpand);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.shopNewProduct();
                        }
                    });
                }
                break;
            case 1:
                final ProductItem productItem = (ProductItem) item;
                holder
                        .setText(R.id.tvProductPrice, productItem.getPrice())
                        .setText(R.id.tvProductName, productItem.getDescription());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG,"Product name: "+productItem.getSku()+" price: "+productItem.getPrice());
                        listener.purchaseProduct(
                                productItem.getDeviceId(),
                                productItem.getSku(),
                                productItem.getPrice()
                        );
                    }
                });
                break;
        }

    }

    /**
     * Collapses every position in the data except the given one, without animation, and then
     * expands that one, so that a single group stays open.
     */
    public void collapseOtherPosition(int id) {
        for (int i = 0; i < getData().size(); i++) {
            if (i != id) {
                collapse(i, false);
            }
        }
        expand(id);
    }

    public interface ProductActionListener {
        void purchaseProduct(long deviceId, String productSku, String productPrice);
        void shopNewProduct();
    }

}
