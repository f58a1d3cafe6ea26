/*
 * Checks three ways of becoming a Wi-Fi Direct group owner: NETWORK_SETUP of type P2PGO,
 * requestConnection for WIFIDIRECT on the bound IECFrameworkManager, and ADD_CONNECTION with role
 * p2p_go. Results come back through the ECFCallback registered for com.example.app. Each way adds
 * one result with id 514 when a client joins and none when the group forms. The group is ended
 * between rounds, and the first end must report conn_status 2.
 */
package com.sec.android.band.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiDirectGroupOwnerTest {
    private final BandHost host = new BandHost();
    /**
     * Holds every callback bundle in the order it arrives; count and the last-element read both
     * depend on that order.
     */
    private final List<Bundle> results = new ArrayList<Bundle>();

    /**
     * Counts results whose id equals the argument; after two client joins, count(514) is 2.
     */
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
        host.p2pGroupChanged(true, true);
        // Forming the group alone adds no result with id 514.
        assertEquals(0, count(514));
        host.p2pClientJoins("02:11:22:33:44:55");
        assertEquals(1, count(514));

        host.p2pGroupChanged(false, true);
        // The most recent result after the group ends carries conn_status 2.
        assertEquals(2, results.get(results.size() - 1).getInt("conn_status"));

        // the binder's requestConnection and ADD_CONNECTION with p2p_go also become group owner
        assertTrue(manager.requestConnection(ConnectionType.WIFIDIRECT, null, null, null));
        host.later(200);
        assertTrue(WiFiDirectUtils.getInstance(host.app).isGroupOwner());
        host.p2pGroupChanged(true, true);
        host.p2pClientJoins("02:11:22:33:44:66");
        assertEquals(2, count(514));
        host.p2pGroupChanged(false, true);

        Bundle add = new Bundle();
        add.putParcelable("connection_info", new GeneralConnectionConfiguration(new WiFiDirectConnectionConfiguration("p2p_go")));
        host.broadcast("com.samsung.android.sdk.send.ADD_CONNECTION", add);
        host.later(200);
        assertTrue(WiFiDirectUtils.getInstance(host.app).isGroupOwner());
        host.p2pGroupChanged(true, true);
        host.p2pClientJoins("02:11:22:33:44:77");
        assertEquals(3, count(514));
    }
}
