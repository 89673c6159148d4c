/*
 * Acts on Bluetooth broadcasts only while the app is not in the foreground, and then only on ACL
 * connect and disconnect for stored devices: when the device's short range alarm is on, it posts a
 * notification with a sound picked per event. The remaining hooks do nothing. The disconnect hook
 * is also called directly from a GATT connection's disconnect callback, which does not pass
 * through the foreground check in onReceive.
 */
package com.zalravel.zalravel.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.barracuda.app.R;
import com.zalravel.zalravel.ZalraVelApplication;
import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.ui.MainActivity;

public class BackgroundBluetoothBroadcastReceiver extends AbstractBluetoothReceiver {

    private static final String logTag = BackgroundBluetoothBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // In the foreground the whole base handling is skipped, including row updates, new GATT
        // connections and the end-of-discovery RSSI reads.
        if(!ZalraVelApplication.isForeground()){
            super.onReceive(context, intent);
        }
    }

    @Override
    protected void bluetoothStateChanged(boolean bluetoothEnabled) {

    }

    @Override
    protected void deviceActionFound(String deviceName) {

    }

    @Override
    protected void deviceActionFound(Context context, BluetoothDevice bluetoothDevice, Device device) {

    }

    @Override
    protected void deviceActionAclConnected(Context context, Device device) {
       // The row passed in is the one the base class just loaded, so the alarm flag reflects the
       // stored setting.
       if(device.isShortRangeAlarmActivated()){
           showNotification(context, device.getDeviceName() + " " + context.getString(R.string.device_connected), R.raw.in);
       }
        Log.d(logTag, "Device connect " + device.getDeviceName());
    }

    @Override
    protected void deviceActionAclDisconnected(Context context, Device device) {
        // When reached from BluetoothDeviceConnection's callback, this runs whatever the
        // foreground state.
        if(device.isShortRangeAlarmActivated()){
            showNotification(context, device.getDeviceName() + " " + context.getString(R.string.device_disconnected), R.raw.out);
        }
        Log.d(logTag, "Device disconnected " + device.getDeviceName());
    }

    @Override
    protected void discoveryStarted() {

    }

    @Override
    protected void discoveryFinished() {

    }

    private void showNotification(Context context,  String message, Integer rawResource){
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT: the PendingIntent can be sent once, and MainActivity
        // is brought up with the activities above it cleared.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri soundPath;
        if(rawResource!=null){
           // Builds an android.resource URI from the numeric raw resource id under the fixed
           // package name; null falls back to the system notification sound.
           soundPath = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://com.barracuda.app/" + rawResource);
        } else {
            soundPath=  RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        // From Android 8 a notification shows and sounds only through its channel: one channel per sound.
        String channelId = "alarm" + rawResource;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and later, creating a channel whose id already exists does not change
            // its sound, so each raw resource needs its own channel id, e.g. "alarm" plus the id
            // of R.raw.in.
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(soundPath, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(soundPath)
                        .setContentIntent(pIntent);


        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each notification replace the previous one, so a disconnect message
        // overwrites a pending connect message.
        mNotifyMgr.notify(0, mBuilder.build());
    }
}
