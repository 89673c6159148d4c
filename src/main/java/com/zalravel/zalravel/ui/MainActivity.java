/*
 * Home screen that lists the user's stored devices in a swipeable pager and shows Bluetooth and
 * network state in the toolbar. reloadPages reads every Device row from the local database and
 * hands the list to setupPager. onCreate, afterUpdateDevices, finishRefreshLocationOfDevice and
 * bluetoothStateChanged each lead to that reload. Scanner events are sent on as broadcast intents
 * so other components can react to them. On each resume the screen retries any stored purchase
 * order and records in purchasesUnsent whether one is still outstanding; the profile screen and
 * the pager adapter both receive that flag.
 */
package com.zalravel.zalravel.ui;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.barracuda.app.R;
import com.flurry.android.FlurryAgent;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zalravel.zalravel.ZalraVelApplication;
import com.zalravel.zalravel.adapter.DevicePagerAdapter;
import com.zalravel.zalravel.api.ApiClient;
import com.zalravel.zalravel.api.model.ExpirationInfo;
import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.model.DeviceOrder;
import com.zalravel.zalravel.preferences.RemotePreferences;
import com.zalravel.zalravel.preferences.UserPreferences;
import com.zalravel.zalravel.services.StatusDeviceReceiver;
import com.zalravel.zalravel.ui.devices.DeviceScanActivity;
import com.zalravel.zalravel.ui.dialogs.WhyUnreachableDialog;
import com.zalravel.zalravel.ui.profile.ProfileActivity;
import com.zalravel.zalravel.utils.BluetoothScanner;
import com.zalravel.zalravel.utils.DataMigrator;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.viewpagerindicator.CirclePageIndicator;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends DevicesActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, StatusDeviceReceiver.DeviceStatusListener, BluetoothScanner.ScanListener {

    /**
     * Filled by reloadPages from the database; changeDevice replaces entries in place and passes
     * this same list to the adapter.
     */
    private List<Device> devices;
    /**
     * Set in onCreateOptionsMenu and null until then, so applyToolbarStyle skips icon tinting for
     * any state change that comes before the menu exists.
     */
    private MenuItem addDeviceItem;

    /**
     * Index of the selected page, kept current by onPageSelected, written to preferences in
     * onDestroy and read back in onCreate.
     */
    private int currentPage;
    /**
     * Built on the first setupPager call that gets past the foreground check; later reloads only
     * pass it the new list through swap.
     */
    private DevicePagerAdapter pagerAdapter;
    /**
     * True while a stored DeviceOrder has not been accepted by the server;
     * validatePreviousPurchase settles it.
     */
    private boolean purchasesUnsent;

    private String firebaseToken;
    private WhyUnreachableDialog unreachableDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());
        setContentView(R.layout.activity_main);

        formView = findViewById(R.id.container);
        loadingView = findViewById(R.id.pbLoading);
        // Assume a purchase is still unsent until validatePreviousPurchase, called from onResume,
        // finds out otherwise.
        purchasesUnsent = true;
        devicesRefreshing = true;

        registerPushToken();

        FlurryAgent.setUserId(UserPreferences.getUserEmail(this));
        currentPage = UserPreferences.getPositionPageSelected(this);

        // setupClickListeners ends by calling reloadPages, so the pager is first filled here from
        // the database.
        setupClickListeners();
        setupRateDialog();

        DataMigrator.migrateData(this);
        UserPreferences.setFirstLoad(this, true);
        UserPreferences.setDiscoveringByBluetooth(this, true);

        // Keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        com.zendesk.logger.Logger.setLoggable(false);
        setupZendesk();
    }

    private void setupZendesk() {
        ZendeskConfig.INSTANCE.init(getApplicationContext(),
                getString(R.string.com_zendesk_sdk_url),
                getString(R.string.com_zendesk_sdk_identifier),
                getString(R.string.com_zendesk_sdk_clientIdentifier));

        Identity identity = new AnonymousIdentity.Builder()
                .withNameIdentifier(UserPreferences.getUsername(this))
                .withEmailIdentifier(UserPreferences.getUserEmail(this))
                .build();
        ZendeskConfig.INSTANCE.setIdentity(identity);
    }

    /**
     * Picks one toolbar state by priority: missing Bluetooth wins over missing network, and only
     * with both present does the plain white toolbar without a navigation icon appear.
     */
    private void updateConnectionState() {
        if(!hasBluetooth()){
            showMessageNoBluetooth();
            applyToolbarStyle(R.color.blue500, R.mipmap.ic_no_bluetooth, false);
        }else if(!hasConnection()){
            showMessageNoConnected();
            applyToolbarStyle(R.color.red500, R.mipmap.ic_offline, false);
        }else
            applyToolbarStyle(R.color.white, 0, true);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint({"ResourceAsColor", "NewApi"})
    private void applyToolbarStyle(int color, int navigationIcon, boolean connected) {
        if (actionBar != null) {

            if (navigationIcon != 0){
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(navigationIcon);
            }else {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }

            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(),
                    color)));

            // The status bar is coloured to match only on API 21 and up, and setStatusBarColor
            // needs the system-bar-background flag added first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, color));
            }

            // Grey title on the white connected toolbar, white title on the blue or red ones.
            if(connected)
                actionBarTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
            else
                actionBarTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

            if(addDeviceItem != null) {
                if(!connected) {
                    int iconColor = ContextCompat.getColor(getApplicationContext(), R.color.grey_light);
                    Drawable drawable = addDeviceItem.getIcon();
                    // mutate gives this icon its own drawable state, so the grey filter does not
                    // carry over to other places that use the same resource.
                    drawable.mutate();
                    drawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
                    drawable.setAlpha(iconColor);
                }else
                    addDeviceItem.setIcon(R.mipmap.ic_nav_add_device36dip);
                // Asks Android to rebuild the options menu so the changed icon is drawn.
                invalidateOptionsMenu();
            }
        }
    }

    private void setupPager() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_margin));
        // The page margin is set even in the background, but the adapter, page and indicator are
        // changed only while the app is in the foreground.
        if (!ZalraVelApplication.isForeground()) {
            return;
        }

        if (pagerAdapter == null) {
            pagerAdapter = new DevicePagerAdapter(getSupportFragmentManager(), this, devices, purchasesUnsent);
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.swap(devices);
        }

        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(currentPage);
        CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.indicatorPager);
        // The dot indicator is attached and shown only when there is at least one device.
        if (devices.size() > 0) {
            pageIndicator.setViewPager(viewPager);
            pageIndicator.setVisibility(View.VISIBLE);
        } else
            pageIndicator.setVisibility(View.GONE);
    }

    private void setupClickListeners() {

        findViewById(R.id.ivBilling).setOnClickListener(this);
        findViewById(R.id.ivProfiler).setOnClickListener(this);

        reloadPages();
    }

    @Override
    public void onClick(View v) {
        // While offline a tap does nothing itself, but the state refresh after the switch still
        // runs, so the tap brings up the no-connection message.
        if(hasConnection()) {
            switch (v.getId()) {
                case R.id.btAddYourZalravel:
                    // Bluetooth discovery is turned off before the scan screen opens.
                    bluetoothHelper.disableDiscovery();
                    startAddDeviceActivity();
                    break;

                case R.id.btBuyANewZalraVel:

                    // Opens the shop URL taken from the remote settings in whatever app handles
                    // ACTION_VIEW.
                    String url = RemotePreferences.getShopUrl(this);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    break;

                case R.id.ivProfiler:
                    openProfile();
                    break;

                case R.id.ivBilling:
                    if("corvella".compareTo("marlenta") == 0)
                        startUrlBrowser(RemotePreferences.getFAQUrl(this));
                    else
                        startZendeskHelp();
                    break;
            }
        }
        updateConnectionState();
    }

    /**
     * Sends the current Firebase token to the server only when it differs from the one last saved.
     * The saved value is replaced only after a successful response, so a failed or rejected call
     * leaves the two different and the next onCreate tries again.
     */
    private void registerPushToken() {
        firebaseToken = FirebaseInstanceId.getInstance().getToken();
        Log.i("FIREBASE_TAGROVA", "Token: " + firebaseToken);
        String token = UserPreferences.getTokenFirebase(this);
        Log.i("FIREBASE_TAGROVA", "Register token " + token);
        if (!token.equals(firebaseToken)) {
            ApiClient client = new ApiClient();
            client.registerPushNotificationEndPoint(this, firebaseToken, new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        UserPreferences.setTokenFirebase(getApplication(), firebaseToken);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Saves the page so the next onCreate can restore it.
        UserPreferences.setPositionPageSelected(this, currentPage);
        super.onDestroy();
    }

    @Override
    protected void afterUpdateDevices() {
        // Moved to the UI thread because reloadPages rebuilds views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadPages();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads devices, refreshes the toolbar state, then retries any pending purchase.
        getDevices();
        updateConnectionState();
        validatePreviousPurchase();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        addDeviceItem = menu.findItem(R.id.action_add_device);

        // Runs again now that addDeviceItem exists, so the icon gets the right tint for the
        // current state.
        updateConnectionState();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_add_device:
                // The scan screen opens only with a connection; the toolbar refresh shows the
                // no-connection message otherwise.
                if (hasConnection()) startAddDeviceActivity();
                updateConnectionState();
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Takes the single stored DeviceOrder, if there is one, and sends it through ApiClient.buy
     * while a progress indicator is shown. A successful response deletes the row and clears
     * purchasesUnsent. An error status or a network failure keeps the flag set, so the next
     * onResume tries again. With no stored order the flag is cleared at once.
     */
    private void validatePreviousPurchase() {
        Log.i("PreviousPurchase", "Start validation");

        final DeviceOrder deviceOrder = (DeviceOrder)SQLite.select().from(DeviceOrder.class).where().querySingle();
        if (deviceOrder != null) {
            Log.i("PreviousPurchase", "Code: " + deviceOrder.getCodeOrTracePackInAppId() + " - "+deviceOrder.getDeviceId());
            showProgress(true);
            ApiClient apiClient = new ApiClient();
            apiClient.buy(this, deviceOrder, new Callback<ExpirationInfo>() {
                @Override
                public void onResponse(Call<ExpirationInfo> call, Response<ExpirationInfo> response) {
                    showProgress(false);
                    if(response.isSuccessful()) {
                        deviceOrder.delete();
                        purchasesUnsent = false;
                    } else {
                        purchasesUnsent = true;
                    }
                }

                @Override
                public void onFailure(Call<ExpirationInfo> call, Throwable t) {
                    showProgress(false);
                    purchasesUnsent = true;
                }
            });
        } else {
            Log.i("PreviousPurchase", "No exist previous");
            purchasesUnsent = false;
        }
    }

    public void startAddDeviceActivity() {
        // Sets the inherited devicesRefreshing flag before the scan screen starts.
        devicesRefreshing = true;
        startActivity(new Intent(this, DeviceScanActivity.class));
    }

    private void openProfile() {
        Intent intent = new Intent(this, ProfileActivity.class);
        // The profile screen receives the current purchasesUnsent value under the PURCHASES_UNSENT
        // extra.
        intent.putExtra("PURCHASES_UNSENT", purchasesUnsent);
        startActivity(intent);
    }

    private void reloadPages(){
        // Reloads only while MainActivity is the application's current activity, so callbacks that
        // arrive while another screen is on top leave the pager unchanged.
        BaseActivity baseActivity = ZalraVelApplication.getCurrentActivity();
        if(baseActivity != null && baseActivity instanceof MainActivity) {
            devices = SQLite.select().from(Device.class).where().queryList();
            setupPager();
            showProgress(false);
        }
    }

    @Override
    public void refreshDevices() {
        // getDevices is posted to the UI thread, like the other callbacks that touch views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getDevices();
            }
        });
    }

    @Override
    protected void finishRefreshLocationOfDevice(long deviceId) {
       runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadPages();
            }
        });
    }

    @Override
    public void changeDevice(Device device) {
        // Replaces the first device with a matching id and passes the list to the adapter. For
        // example, with ids 4, 7 and 9 and an update for 7, index 1 is replaced, and setting i to
        // the size ends the loop.
        if (devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).getDeviceId() == device.getDeviceId()) {
                    devices.set(i, device);
                    i = devices.size();
                }
            }
            pagerAdapter.swap(devices);
        }
    }

    @Override
    public boolean validateDevice(String bluetoothId) {
        return false;
    }

    private Intent buildStatusIntent(String action){
        // Status intents use the action string StatusDeviceReceiver and carry the Bluetooth event
        // name in the "action" extra.
        Intent statusIntent = new Intent("StatusDeviceReceiver");
        statusIntent.putExtra("action", action);
        return statusIntent;
    }

    private void broadcastStatus(String action){
        Intent statusIntent = buildStatusIntent(action);
        sendBroadcast(statusIntent);
    }

    @Override
    public void deviceFound(Device device) {
        super.deviceFound(device);
        Intent foundIntent = buildStatusIntent(BluetoothDevice.ACTION_FOUND);
        // The device travels under the key "Device", the class's simple name.
        foundIntent.putExtra(Device.class.getSimpleName(), device);
        sendBroadcast(foundIntent);
    }

    @Override
    public void disconnectedDevice(Device device) {
        Intent disconnectedIntent = buildStatusIntent(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        disconnectedIntent.putExtra(Device.class.getSimpleName(), device);
        sendBroadcast(disconnectedIntent);
    }

    @Override
    public void discoveryStarted() {
        broadcastStatus(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        // Starting discovery also refreshes the toolbar state.
        updateConnectionState();
    }

    @Override
    public void discoveryFinished() {
        broadcastStatus(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        super.discoveryFinished();
    }

    @Override
    public void bluetoothStateChanged(boolean enable) {
        // A Bluetooth on/off change refreshes both the toolbar state and the pager.
        super.bluetoothStateChanged(enable);
        updateConnectionState();
        reloadPages();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public String getName() {
        return "home";
    }

    private void setupRateDialog() {
        // Records this launch with AppRate and shows the rating prompt only once the install-day,
        // launch-count and reminder conditions set here are met.
        hotchemi.android.rate.AppRate.with(this)
                .setInstallDays(18)
                .setLaunchTimes(10)
                .setRemindInterval(5)
                .setShowLaterButton(true)
                .setCancelable(true)
                .monitor();

        hotchemi.android.rate.AppRate.showRateDialogIfMeetsConditions(this);
    }

    public void showWhyUnreachableDialog(){
       // One dialog instance is created on first use and reused for later calls.
       if (unreachableDialog == null)
            unreachableDialog = new WhyUnreachableDialog();
        unreachableDialog.show(getSupportFragmentManager(), "dialog");
    }
}
