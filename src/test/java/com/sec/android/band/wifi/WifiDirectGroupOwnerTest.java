package com.sec.android.band.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;

import com.samsung.android.sdk.easyconnect.ConnectionType;
import com.samsung.android.sdk.easyconnect.ECFCallback;
import com.samsung.android.sdk.easyconnect.GeneralConnectionConfiguration;
import com.samsung.android.sdk.easyconnect.IECFrameworkManager;
import com.samsung.android.sdk.easyconnect.WiFiDirectConnectionConfiguration;
import com.sec.android.band.BandHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiDirectGroupOwnerTest {
    private final BandHost host = new BandHost();
    private final List<Bundle> results = new ArrayList<Bundle>();

    /** The host side: the P2P group comes up with this device as its owner, or goes down. */
    static void groupChanged(BandHost host, boolean connected, boolean groupOwner) throws Exception {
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
        host.app.sendBroadcast(intent);
        host.idle();
    }

    /** The host side: a client joins this device's group. */
    private void clientJoins(String address) {
        WifiP2pManager manager = (WifiP2pManager) host.app.getSystemService(Context.WIFI_P2P_SERVICE);
        WifiP2pDevice client = new WifiP2pDevice();
        client.deviceAddress = address;
        WifiP2pGroup group = new WifiP2pGroup();
        group.setIsGroupOwner(true);
        group.addClient(client);
        WifiP2pManager.Channel channel = ReflectionHelpers.getField(WiFiDirectUtils.getInstance(host.app), "mChannel");
        shadowOf(manager).setGroupInfo(channel, group);
        host.app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        host.idle();
    }

    private int count(int id) {
        int n = 0;
        for (Bundle result : results) {
            n += result.getInt("id") == id ? 1 : 0;
        }
        return n;
    }

    @Test
    public void groupOwnerReportsPairingWhenAClientJoinsAndStatusWhenTheGroupEnds() throws Exception {
        IECFrameworkManager manager = host.bind();
        manager.register(new ECFCallback.Stub() {
            @Override
            public void onResult(int code, Bundle data) {
                results.add(data);
            }
        }, 0, "com.example.app");

        host.broadcast("com.sec.android.band.NETWORK_SETUP", BandHost.bundle("type", "P2PGO"));
        host.later(200);
        assertTrue(WiFiDirectUtils.getInstance(host.app).isGroupOwner());
        groupChanged(host, true, true);
        assertEquals(0, count(514));
        clientJoins("02:11:22:33:44:55");
        assertEquals(1, count(514));

        groupChanged(host, false, true);
        assertEquals(2, results.get(results.size() - 1).getInt("conn_status"));

        // the binder's requestConnection and ADD_CONNECTION with p2p_go also become group owner
        assertTrue(manager.requestConnection(ConnectionType.WIFIDIRECT, null, null, null));
        host.later(200);
        assertTrue(WiFiDirectUtils.getInstance(host.app).isGroupOwner());
        groupChanged(host, true, true);
        clientJoins("02:11:22:33:44:66");
        assertEquals(2, count(514));
        groupChanged(host, false, true);

        Bundle add = new Bundle();
        add.putParcelable("connection_info", new GeneralConnectionConfiguration(new WiFiDirectConnectionConfiguration("p2p_go")));
        host.broadcast("com.samsung.android.sdk.send.ADD_CONNECTION", add);
        host.later(200);
        assertTrue(WiFiDirectUtils.getInstance(host.app).isGroupOwner());
        groupChanged(host, true, true);
        clientJoins("02:11:22:33:44:77");
        assertEquals(3, count(514));
    }
}
