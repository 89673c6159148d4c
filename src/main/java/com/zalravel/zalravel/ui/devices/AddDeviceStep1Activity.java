/*
 * First step of adding a device by hand: checks that an id was typed, parses it into the inherited
 * deviceId field and calls the inherited getDevice. When the next step reports success under this
 * screen's request code, this screen also returns RESULT_OK, so the caller sees the whole flow end
 * at once.
 */
package com.zalravel.zalravel.ui.devices;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import com.barracuda.app.R;
import com.zalravel.zalravel.ui.AddDeviceActivity;
import com.zalravel.zalravel.utils.InputValidator;

/**
 * Adds a device by its typed id; AddDeviceActivity looks it up and opens step 2.
 */
public class AddDeviceStep1Activity extends AddDeviceActivity {

    private EditText deviceIdView;
    private TextInputLayout deviceIdWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_step1);
        formView = findViewById(R.id.llForm);
        loadingView = findViewById(R.id.pbLoading);
        deviceIdView = (EditText) findViewById(R.id.etDeviceId);
        deviceIdWrapper = (TextInputLayout) findViewById(R.id.tilDeviceId);
        findViewById(R.id.btNextStep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceIdWrapper.setError(null);
                // An empty field is reported by hasValue, so parsing is only tried on text that is
                // present.
                if (!InputValidator.hasValue(deviceIdView, deviceIdWrapper, AddDeviceStep1Activity.this))
                    return;
                try {
                    // Surrounding spaces are trimmed. Anything that is not a whole number within
                    // long range, such as "12a" or a 20-digit id, throws NumberFormatException and
                    // shows the invalid-id error instead.
                    deviceId = Long.parseLong(deviceIdView.getText().toString().trim());
                } catch (NumberFormatException e) {
                    deviceIdWrapper.setError(getString(R.string.add_device_invalid_id));
                    return;
                }
                // getDevice works from the deviceId field assigned just above, so that assignment
                // has to come first.
                getDevice();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this screen's own request code closes the flow. A cancelled
        // step 2 leaves the user here to try another id.
        if (requestCode == getIdAddDeviceRequestCode() && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected int getIdAddDeviceRequestCode() {
        // The request code that onActivityResult compares against. Changing it changes which
        // result closes this screen.
        return 13;
    }

    @Override
    public String getName() {
        return "add device manually";
    }
}
