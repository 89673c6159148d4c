/*
 * Feeds a ViewPager with one DeviceFragment per device, or with a single EmptyDeviceFragment page
 * when there are no devices. swap replaces the list and notifies the pager, and because
 * getItemPosition returns POSITION_NONE, every notification discards and rebuilds all pages. This
 * lets each new fragment pick up the fresh Device objects along with the purchasesUnsent flag
 * fixed at construction.
 */
package com.zalravel.zalravel.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.ui.fragments.DeviceFragment;
import com.zalravel.zalravel.ui.fragments.EmptyDeviceFragment;

import java.util.ArrayList;
import java.util.List;

public class DevicePagerAdapter extends FragmentStatePagerAdapter {

    private Activity activity;
    private List<Device> devices;
    private FragmentManager fragmentManager;
    private boolean purchasesUnsent;

    public DevicePagerAdapter(FragmentManager fm, Activity activity, List<Device> devices, boolean purchasesUnsent) {
        super(fm);
        this.fragmentManager = fm;
        this.activity = activity;
        this.purchasesUnsent = purchasesUnsent;
        swap(devices);
    }

    /**
     * A null list becomes an empty one, so getCount, getItem and getPageTitle never dereference
     * null; for example, swap(null) yields one placeholder page with no title.
     */
    public void swap(List<Device> devices) {
        this.devices = devices;
        if (this.devices == null) {
            this.devices = new ArrayList<>();
        }
        notifyDataSetChanged();
    }


    @Override
    public Fragment getItem(int position) {
        // When the list is empty, getCount reports 1, so position 0 is answered with the
        // placeholder rather than by indexing the empty list.
        return devices.size() > 0 ?
                DeviceFragment.newInstance(devices.get(position), purchasesUnsent)
                : EmptyDeviceFragment.newInstance();
    }

    // An empty list still shows one placeholder page
    @Override
    public int getCount() {
        int count = devices.size();
        return (count == 0) ? 1 : count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The placeholder page has no title.
        return devices.size() > 0 ? devices.get(position).getDeviceName() : null;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Any exception from the base class committing its fragment transaction is printed and not
        // rethrown, so a pager update cannot crash the activity.
        try {
            super.finishUpdate(container);
        } catch (Exception nullptrex) {
            nullptrex.printStackTrace();
        }
    }

    // Forces every page to be recreated on notifyDataSetChanged
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }


}
