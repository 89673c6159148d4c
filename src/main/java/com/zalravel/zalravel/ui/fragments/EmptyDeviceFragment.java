/*
 * Plays a looping frame animation above two buttons. One asks the hosting MainActivity to start
 * adding a device; the other logs a screen view and then opens the remotely configured shop URL
 * through an ACTION_VIEW intent. The animation starts in onCreateView, stops in onPause and
 * restarts in onResume.
 */
package com.zalravel.zalravel.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.barracuda.app.R;
import com.zalravel.zalravel.ZalraVelApplication;
import com.zalravel.zalravel.preferences.RemotePreferences;
import com.zalravel.zalravel.ui.MainActivity;
import com.zalravel.zalravel.utils.FrameAnimationView;

public class EmptyDeviceFragment extends Fragment implements View.OnClickListener {

    private FrameAnimationView emptyAnimation;

    public static EmptyDeviceFragment newInstance() {
        EmptyDeviceFragment emptyDeviceFragment = new EmptyDeviceFragment();
        Bundle args = new Bundle();
        // An empty Bundle is still attached, so getArguments returns a non-null bundle.
        emptyDeviceFragment.setArguments(args);
        return emptyDeviceFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View emptyView = inflater.inflate(R.layout.fragment_empty_device, container, false);

        emptyAnimation = (FrameAnimationView) emptyView.findViewById(R.id.ivEmptyList);
        // Frame resources are found by a name pattern with four zero-padded digits, e.g. frame 7
        // becomes empty_0007.
        FrameAnimationView.FrameResourceSource frameResourceSource = new FrameAnimationView.FrameResourceSource("empty_%1$04d", 300);
        emptyAnimation.setFramesDataSource(frameResourceSource, ImageView.ScaleType.FIT_XY);
        emptyAnimation.start();

        Button addZalraVel = (Button) emptyView.findViewById(R.id.btAddYourZalravel);
        Button buyAZalraVel = (Button) emptyView.findViewById(R.id.btBuyANewZalraVel);

        addZalraVel.setOnClickListener(this);
        buyAZalraVel.setOnClickListener(this);

        return emptyView;
    }

    @Override
    public void onClick(View v) {
        // The cast requires the host activity to be MainActivity.
        MainActivity parentActivity = (MainActivity) getActivity();
        switch (v.getId()){
            case R.id.btAddYourZalravel :
                parentActivity.startAddDeviceActivity();
                break;
            case R.id.btBuyANewZalraVel :
                String url = RemotePreferences.getShopUrl(getContext());
                // An empty shop URL makes the button do nothing: no tracking and no intent.
                if(!url.isEmpty()) {
                    ZalraVelApplication.getInstance().trackScreenView("shop web");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // emptyAnimation is set only once the view has been created. The animation is started in
        // onCreateView and onResume, and stopped here.
        if (emptyAnimation != null) {
            emptyAnimation.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (emptyAnimation != null) {
            emptyAnimation.start();
        }
    }
}
