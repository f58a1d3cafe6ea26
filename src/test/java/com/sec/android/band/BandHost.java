package com.sec.android.band;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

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
    private int seenBroadcasts = 0;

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

    /** Whether the last service stopped itself (the host then destroyed it). */
    public boolean stopped() {
        return service == null || shadowOf(service.get()).isStoppedBySelf();
    }

    /** The broadcasts that the program sent since the last call. */
    public List<Intent> sent() {
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        List<Intent> result = new ArrayList<Intent>(all.subList(seenBroadcasts, all.size()));
        seenBroadcasts = all.size();
        return result;
    }

    public static Bundle bundle(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }
}
