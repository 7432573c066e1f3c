/*
 * Checks what RemoteConfig reports at three stages: the bundled defaults after a reset with no
 * data, the database values once AdTesting.init delivers them, and the HTTP snapshot served by a
 * local server, which is compared by version with the database. Each test wraps its config
 * fragment with node(), so both sources share one JSON shape. The second test also counts server
 * hits to follow the refetch after a broken answer.
 */
package com.selvirel.monkey;

import com.selvirel.monkey.models.AppUpdate;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static android.os.Looper.getMainLooper;
import static com.selvirel.monkey.AdTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The configuration from the bundled defaults, the realtime database and the HTTP snapshot.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    /**
     * Nests a config fragment under com_alvaza_selfie_pro; for example, node("\"version\": 2")
     * gives {"com_alvaza_selfie_pro": {"version": 2}}.
     */
    private static String node(String config) {
        return "{\"com_alvaza_selfie_pro\": {" + config + "}}";
    }

    @Test
    public void databaseValuesReplaceTheDefaultsAndAppUpdatesAreHeard() throws Exception {
        AdTesting.reset(null);
        assertEquals("FACEBOOK", RemoteConfig.getInstance().getMediated().primary);
        assertEquals("ADMOB", RemoteConfig.getInstance().getMediated().second);
        assertNotNull(RemoteConfig.getInstance().getmYywInterstitial());

        AdTesting.init(node("\"mediated\": {\"primary\": \"DUADNETWORK\"}, \"app_update\": {}, \"version\": 2"));
        List<AppUpdate> heard = new ArrayList<>();
        RemoteConfig.getInstance().setmAppUpdateListener(heard::add);
        // The stub database posts its delivery to the main looper, so idling the looper runs it;
        // the listener is set first so that it hears the app_update.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, heard.size());
        assertNotNull(heard.get(0));
        assertEquals("DUADNETWORK", RemoteConfig.getInstance().getMediated().primary);
        assertEquals(2, RemoteConfig.getInstance().getVersion());
    }

    @Test
    public void httpSnapshotIsUsedOnlyWhenItsVersionIsHigher() throws Exception {
        byte[] snapshot = node("\"yyw_interstitial\": {}, \"mediated\": {\"primary\": \"DUADNETWORK\"}, \"app_update\": {},"
                + " \"ad_placements\": {}, \"version\": 5").getBytes(StandardCharsets.UTF_8);
        AtomicInteger served = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back just below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The first answer breaks off halfway through its body: a later call fetches again.
            int sent = served.getAndIncrement() == 0 ? snapshot.length / 2 : snapshot.length;
            // The declared length is always the full snapshot, so the first answer ends short of
            // it.
            exchange.sendResponseHeaders(200, snapshot.length);
            exchange.getResponseBody().write(snapshot, 0, sent);
            exchange.close();
        });
        server.start();
        String proxyPort = System.getProperty("http.proxyPort");
        // Points http.proxyPort at the local server's port; the previous value is put back in the
        // finally block.
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        try {
            // The database's version 4 is below the snapshot's 5. DUADNETWORK therefore appears
            // only after the broken first answer (hit 1) and a full refetch (hit 2).
            AdTesting.reset(node("\"mediated\": {\"primary\": \"ADMOB\"}, \"version\": 4"));
            waitFor(() -> "DUADNETWORK".equals(RemoteConfig.getInstance().getMediated().primary), 5000);

            // Version 5 equals the snapshot's, so ADMOB must stay. The third hit shows that this
            // reset fetched again, and the sleep gives a late apply time to show before the
            // assert.
            AdTesting.reset(node("\"mediated\": {\"primary\": \"ADMOB\"}, \"version\": 5"));
            waitFor(() -> served.get() == 3, 5000);
            Thread.sleep(500);
            assertEquals("ADMOB", RemoteConfig.getInstance().getMediated().primary);
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
            server.stop(0);
        }
    }
}
