/*
 * Lets the user name a device and choose its icon from the remote icon grid or from a picked
 * photo. Saving sends the name and icon URL to the server first. If a photo was picked, it is then
 * uploaded and its returned URL becomes the icon. Finally the device is written locally and
 * RESULT_OK is returned. iconUrl and photoSelected carry the current choice between the grid, the
 * photo picker and save.
 */
package com.zalravel.zalravel.ui.devices;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.barracuda.app.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalravel.zalravel.adapter.IconAdapter;
import com.zalravel.zalravel.api.ApiClient;
import com.zalravel.zalravel.api.model.DeviceAssignment;
import com.zalravel.zalravel.api.model.ImageResponse;
import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.preferences.RemotePreferences;
import com.zalravel.zalravel.ui.BaseActivity;
import com.zalravel.zalravel.utils.DeviceRepository;
import com.zalravel.zalravel.utils.ImageLoader;
import com.zalravel.zalravel.utils.ImageUtils;
import com.zalravel.zalravel.utils.InputValidator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Names a device ("Device" extra) and sets its icon, from the remote icons or a picked photo,
 * then assigns it to the account, stores it and returns RESULT_OK.
 */
public class AddDeviceStep2Activity extends BaseActivity implements IconAdapter.IconSelectionListener {

    /**
     * Request code that marks the photo picker's result in onActivityResult.
     */
    private static final int PICK_PHOTO_REQUEST = 1;
    private Device device;
    private EditText nameView;
    private TextInputLayout nameWrapper;
    private RoundedImageView iconView;
    private IconAdapter iconAdapter;
    /**
     * The icon URL that save sends: the device's original URL, or the last icon chosen from the
     * grid.
     */
    private String iconUrl;
    /**
     * True while a picked photo is on screen, and set back to false as soon as a grid icon is
     * chosen. It decides whether save uploads the photo.
     */
    private boolean photoSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_step2);
        formView = findViewById(R.id.llForm);
        loadingView = findViewById(R.id.pbLoading);
        // The Device extra is required: every later step reads from this object.
        device = (Device) getIntent().getSerializableExtra(Device.class.getSimpleName());
        nameView = (EditText) findViewById(R.id.etDeviceName);
        nameWrapper = (TextInputLayout) findViewById(R.id.tilDeviceName);
        iconView = (RoundedImageView) findViewById(R.id.ivIconUrl);
        nameView.setText(device.getDeviceName());
        iconUrl = device.getIconUrl();
        // With no icon URL the placeholder image is shown.
        new ImageLoader(this, iconView).loaderUrl(iconUrl, R.mipmap.ic_pic_take36dp);

        Set<String> icons = RemotePreferences.getDeviceIcons(this);
        // A missing icon set gives an empty grid. The list is sorted so the icons always appear in
        // the same order.
        ArrayList<String> iconList = icons == null ? new ArrayList<String>() : new ArrayList<>(icons);
        Collections.sort(iconList);
        // The resource URL and the images folder are joined and passed to the adapter along with
        // the icon names.
        String urlPrefix = RemotePreferences.getResourceUrl(this) + RemotePreferences.getImagesFolder(this);
        iconAdapter = new IconAdapter(this, iconList, urlPrefix, this);
        // The device's current icon is marked as selected in the grid.
        if (iconUrl != null)
            iconAdapter.setSelectedImage(iconUrl);
        ((GridView) findViewById(R.id.gvIcons)).setAdapter(iconAdapter);

        findViewById(R.id.btSaveDevice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    public void setImageUrl(String url) {
        iconUrl = url;
        // Choosing a grid icon discards any picked photo, so save will not upload it. The adapter
        // is refreshed to redraw the selection.
        photoSelected = false;
        new ImageLoader(this, iconView).loaderUrl(url);
        iconAdapter.notifyDataSetChanged();
    }

    @Override
    public void takeOrSelectPhoto() {
        // ACTION_GET_CONTENT with an image type lets the user pick any image. The result arrives
        // in onActivityResult under PICK_PHOTO_REQUEST.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        startActivityForResult(pick, PICK_PHOTO_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result with no URI is ignored, and the current icon stays.
        if (requestCode == PICK_PHOTO_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // try-with-resources closes the stream. decodeStream returns null for data that is not
            // an image, and in that case nothing changes.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                Bitmap photo = BitmapFactory.decodeStream(in);
                if (photo != null) {
                    // A pending icon load must not replace the photo later.
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(iconView);
                    iconView.setImageBitmap(photo);
                    photoSelected = true;
                }
            } catch (IOException e) {
                // A read error only logs and keeps the previous icon and selection state.
                e.printStackTrace();
            }
        }
    }

    private void save() {
        nameWrapper.setError(null);
        if (!InputValidator.hasValue(nameView, nameWrapper, this))
            return;
        final String name = nameView.getText().toString().trim();
        showProgress(true);
        // Even when a photo was picked, the assignment carries the current iconUrl. The photo's
        // URL replaces it only after the upload succeeds.
        DeviceAssignment assignment = new DeviceAssignment(device.getDeviceId(), name, iconUrl);
        new ApiClient().assignOrUpdateDevice(this, assignment, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!response.isSuccessful()) {
                    showError(response.errorBody());
                    return;
                }
                // The local copy is changed only after the server has accepted the assignment.
                device.setDeviceName(name);
                device.setIconUrl(iconUrl);
                if (photoSelected)
                    uploadPhoto();
                else
                    storeDevice();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                showError(null);
            }
        });
    }

    /**
     * The photo's uploaded URL becomes the device's icon.
     */
    private void uploadPhoto() {
        // The image currently shown in iconView is written to a file named after the device, for
        // example device_42 for id 42, and uploaded.
        new ApiClient().uploadAndSetImage(this, device.getDeviceId(),
                ImageUtils.imageViewToFile(this, iconView, "device_" + device.getDeviceId()), new Callback<ImageResponse>() {
            @Override
            public void onResponse(Call<ImageResponse> call, Response<ImageResponse> response) {
                if (!response.isSuccessful()) {
                    showError(response.errorBody());
                    return;
                }
                // The URL returned by the server overrides the iconUrl set after the assignment.
                device.setIconUrl(response.body().getImageUrl());
                storeDevice();
            }

            @Override
            public void onFailure(Call<ImageResponse> call, Throwable t) {
                showError(null);
            }
        });
    }

    private void storeDevice() {
        // Storing uses the application context. The RESULT_OK that follows is what lets the
        // calling screen redraw or close.
        DeviceRepository.updateLocalDevice(getApplicationContext(), device);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * A null body means the call itself failed and shows the generic failure message. Otherwise
     * the server's error body is shown. Both paths hide the progress.
     */
    private void showError(ResponseBody errorBody) {
        showProgress(false);
        if (errorBody != null)
            showMessageErrorBody(getString(R.string.add_device), errorBody);
        else
            showMessageFailure(getString(R.string.add_device));
    }

    @Override
    public String getName() {
        return "add device name and icon";
    }
}
