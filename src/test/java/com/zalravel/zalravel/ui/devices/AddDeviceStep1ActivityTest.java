/*
 * Walks the two-step add-device flow against the test backend. Step 1 checks a typed id with the
 * server and starts step 2, where a name and an icon are set and saved. typeId signs a user in on
 * first use and keeps the email in the inherited field, then types an id and clicks next. step2
 * builds the second screen from an intent and types a name. Results are checked on the server
 * record, on the local row and on the home screen.
 */
package com.zalravel.zalravel.ui.devices;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.GridView;

import com.barracuda.app.R;
import com.google.gson.JsonObject;
import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.preferences.RemotePreferences;
import com.zalravel.zalravel.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddDeviceStep1ActivityTest extends DeviceTestBase {

    private AddDeviceStep1Activity typeId(String id) throws Exception {
        // Signs in only once per test, so later calls reuse the same account.
        if (email == null) email = signInNewUser();
        AddDeviceStep1Activity step1 = Robolectric.buildActivity(AddDeviceStep1Activity.class).setup().get();
        ((EditText) step1.findViewById(R.id.etDeviceId)).setText(id);
        step1.findViewById(R.id.btNextStep).performClick();
        return step1;
    }

    private AddDeviceStep2Activity step2(Intent intent, String name) {
        AddDeviceStep2Activity step2 = Robolectric.buildActivity(AddDeviceStep2Activity.class, intent).setup().get();
        ((EditText) step2.findViewById(R.id.etDeviceName)).setText(name);
        return step2;
    }

    /** Clicks the image of a cell of the icon grid: 0 takes or picks a photo, the others are the remote icons. */
    private static void clickIconCell(AddDeviceStep2Activity step2, int position, int image) {
        GridView grid = step2.findViewById(R.id.gvIcons);
        // Asks the adapter for the cell view directly, so the click does not wait on the grid
        // laying out its children.
        grid.getAdapter().getView(position, null, grid).findViewById(image).performClick();
    }

    @Test
    public void freeDeviceIsNamedGivenAnIconAndShownAtHome() throws Exception {
        // Device 10004 is the free device this test claims.
        keep(10004);
        // Icon settings are written directly, so the saved icon URL is resource URL, then folder,
        // then file name.
        RemotePreferences.setResourceUrl(context, server.url());
        RemotePreferences.setImagesFolder(context, "images/devices/");
        RemotePreferences.setDeviceIcons(context, new HashSet<>(Arrays.asList("pet.png", "keys.png")));
        AddDeviceStep1Activity step1 = typeId("10004");
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(step1).getNextStartedActivity()) != null);

        AddDeviceStep2Activity step2 = step2(next[0], "Keys");
        // Position 1 is a remote icon, because position 0 is the photo cell.
        clickIconCell(step2, 1, R.id.ivIcon);
        step2.findViewById(R.id.btSaveDevice).performClick();
        await(step2::isFinishing);
        JsonObject d = server.device(10004);
        // The device now belongs to the signed-in account: its CustomerId equals the account's.
        assertEquals(server.account(email).get("CustomerId"), d.get("CustomerId"));
        // Built as server.url() plus images/devices/ plus keys.png.
        assertEquals(server.url() + "images/devices/keys.png", d.get("IconUrl").getAsString());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen lists the new device under its name.
        await(() -> main.findViewById(R.id.tvDeviceName) != null && text(main, R.id.tvDeviceName).equals("Keys"));
    }

    @Test
    public void refusesEmptyForeignAndUnknownIds() throws Exception {
        // An empty id is stopped in step 1 with a field error.
        AddDeviceStep1Activity step1 = typeId("");
        assertEquals(context.getString(R.string.error_field_required),
                ((TextInputLayout) step1.findViewById(R.id.tilDeviceId)).getError().toString());
        typeId("20001");
        // The server must refuse id 20001 as belonging to another customer. dialog() is checked
        // first so dialogMessage is only called once a dialog exists.
        await(() -> dialog() != null && dialogMessage().equals(context.getString(R.string.device_to_different_customer)));
        typeId("99999");
        // Id 99999 is unknown and gives the generic error, filled in through String.format.
        await(() -> dialogMessage().equals(String.format(context.getString(R.string.add_device_error), "ZalraVel")));
    }

    @Test
    public void pickedPhotoIsUploadedAsIcon() throws Exception {
        email = signInNewUser();
        keep(10003);
        // Skips step 1 by passing the fetched device under the Device simple name key, as step 2
        // expects it.
        AddDeviceStep2Activity step2 = step2(new Intent(context, AddDeviceStep2Activity.class)
                .putExtra(Device.class.getSimpleName(), fetch(10003)), "Camera");
        clickIconCell(step2, 0, R.id.ivSelectIcon);
        Intent pick = shadowOf(step2).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The shadow content resolver serves this URI with the PNG bytes below.
        Uri photo = Uri.parse("content://media/photo/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 64 by 192 bitmap, three times taller than wide.
        Bitmap.createBitmap(64, 192, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(context.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        // Returns the picker result as if the user had chosen this photo.
        shadowOf(step2).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

        step2.findViewById(R.id.btSaveDevice).performClick();
        await(step2::isFinishing);
        String icon = server.device(10003).get("IconUrl").getAsString();
        // Uploaded icons are stored under an uploads path named after the device.
        assertTrue(icon.startsWith(server.url() + "uploads/device-10003"));
        // The local row keeps the same URL as the server.
        assertEquals(icon, row(10003).getIconUrl());
        // The portrait photo is sent scaled into 200 x 200.
        BufferedImage sent = ImageIO.read(new URL(icon));
        // 64 by 192 scaled by 200/192 gives height 200 and width about 67, below 200.
        assertEquals(200, sent.getHeight());
        assertTrue(sent.getWidth() < 200);
    }
}
