package com.sec.android.band;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Bundle;
import android.os.Looper;

import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part in the tests: what Android does around the service. A broadcast goes out to
 * the manifest's receivers; each service start that follows is handed to BandService, which the
 * host creates when none runs and destroys once it stops itself. What the program broadcasts back
 * is collected.
 */
public class BandHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public ServiceController<BandService> service;
    private int startId = 0;

    /** The device has NFC, as the band service needs, and the launcher is in the foreground. */
    public BandHost() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        foreground("com.android.launcher", false);
    }

    /** An installed app, with the band meta-data when bandEnabled, running in the foreground. */
    public void foreground(String packageName, boolean bandEnabled) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = packageName;
        appInfo.metaData = new Bundle();
        appInfo.metaData.putBoolean("android.nfc.enable_band", bandEnabled);
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = appInfo;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        task.baseActivity = task.topActivity;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /** The payloads of the band records that this device sent over NFC since the last call. */
    public List<byte[]> nfcSent() {
        List<byte[]> payloads = new ArrayList<byte[]>();
        for (NdefMessage msg : vendor.nfc.SecNdefService.getService(null).takeSentMessages()) {
            NdefRecord record = msg.getRecords()[0];
            if (record.getTnf() == NdefRecord.TNF_EXTERNAL_TYPE
                    && new String(record.getType()).equals("samsung.com:spr")
                    && new String(record.getId()).equals("band")) {
                payloads.add(record.getPayload());
            }
        }
        return payloads;
    }

    /** The peer's band message arriving over NFC. */
    public void nfcReceive(byte[] payload) {
        NdefRecord record = new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, "samsung.com:spr".getBytes(),
                "band".getBytes(), payload);
        Bundle extras = new Bundle();
        extras.putParcelable("NdefMessage", new NdefMessage(record));
        broadcast("android.nfc.action.SEC_DISCOVERED", extras);
    }

    public void broadcast(String action, Bundle extras) {
        Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        app.sendBroadcast(intent);
        idle();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (!BandService.class.getName().equals(started.getComponent().getClassName())) {
                continue;
            }
            if (service == null) {
                service = Robolectric.buildService(BandService.class, started).create();
            }
            service.withIntent(started).startCommand(0, ++startId);
            if (stopped()) {
                service.destroy();
                service = null;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A client binds BandService with the EasyConnect action; the host creates it when none runs. */
    public com.samsung.android.sdk.easyconnect.IECFrameworkManager bind() {
        if (service == null) {
            service = Robolectric.buildService(BandService.class).create();
        }
        Intent intent = new Intent(com.samsung.android.sdk.easyconnect.IECFrameworkManager.class.getName());
        return com.samsung.android.sdk.easyconnect.IECFrameworkManager.Stub.asInterface(service.get().onBind(intent));
    }

    /** The audio sync services, ready for the program to bind; unbinding disconnects nothing. */
    public void serveAudioSync() {
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        for (Class<? extends android.app.Service> cls : java.util.Arrays.asList(
                com.samsung.ac.Services.Transmitter.class, com.samsung.ac.Services.Receiver.class)) {
            android.os.IBinder binder = Robolectric.buildService(cls).create().get().onBind(new Intent());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls),
                    new ComponentName(app, cls), binder);
        }
    }

    /** The host side: the P2P group comes up with this device as its owner, or goes down. */
    public void p2pGroupChanged(boolean connected, boolean groupOwner) throws Exception {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = connected;
        info.isGroupOwner = groupOwner;
        info.groupOwnerAddress = InetAddress.getByName("192.168.49.1");
        Intent intent = new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intent.putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info);
        intent.putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI_P2P, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(intent);
        idle();
    }

    /** The host side: a client joins this device's group. */
    public void p2pClientJoins(String address) {
        WifiP2pManager manager = (WifiP2pManager) app.getSystemService(Context.WIFI_P2P_SERVICE);
        WifiP2pDevice client = new WifiP2pDevice();
        client.deviceAddress = address;
        WifiP2pGroup group = new WifiP2pGroup();
        group.setIsGroupOwner(true);
        group.addClient(client);
        WifiP2pManager.Channel channel = ReflectionHelpers.getField(com.sec.android.band.wifi.WiFiDirectUtils.getInstance(app), "mChannel");
        shadowOf(manager).setGroupInfo(channel, group);
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        idle();
    }

    /** Lets the given time pass on the main thread. */
    public void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        idle();
    }

    /** Whether the last service stopped itself (the host then destroyed it). */
    public boolean stopped() {
        return service == null || shadowOf(service.get()).isStoppedBySelf();
    }

    /** The broadcasts with this action sent so far. */
    public List<Intent> sent(String action) {
        while (true) {
            try {
                List<Intent> result = new ArrayList<Intent>();
                for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                    if (action.equals(intent.getAction())) {
                        result.add(intent);
                    }
                }
                return result;
            } catch (java.util.ConcurrentModificationException e) {
                // One of the program's threads broadcast meanwhile: read the list again.
            }
        }
    }

    /** Waits up to 6 s for the program's threads to send this many broadcasts with the action. */
    public List<Intent> await(String action, int count) throws InterruptedException {
        for (int i = 0; i < 120 && sent(action).size() < count; i++) {
            Thread.sleep(50);
            idle();
        }
        return sent(action);
    }

    public static Bundle bundle(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }
}
