/*
 * Holds the SDK's remote settings in a process-wide singleton fed by three sources: a bundled
 * default_config.json asset, live Firebase Realtime Database listeners, and a JSON document
 * fetched over HTTP and cached for 30 minutes. init builds the instance and loads the defaults
 * first. It then starts the HTTP cache and attaches one listener per config node, and only after
 * that publishes the instance. Each getter refreshes the cache, which may start an asynchronous
 * fetch. It then returns the HTTP copy when that copy's version is newer than the Firebase
 * version, and otherwise the Firebase value. Each group of fields has its own read/write lock, so
 * an update to one node never blocks readers of another.
 */
package com.selvirel.monkey;

import android.content.Context;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.selvirel.monkey.models.AdPlacementID;
import com.selvirel.monkey.models.AppUpdate;
import com.selvirel.monkey.models.ChargeAd;
import com.selvirel.monkey.models.Mediated;
import com.selvirel.monkey.models.YywInterstitial;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class RemoteConfig {
    /**
     * Stays null until init has finished initialize, so getInstance returns null to any caller
     * that runs earlier.
     */
    private static RemoteConfig instance = null;
    private static String TAG = RemoteConfig.class.getName();
    private static ReentrantReadWriteLock instanceLock = new ReentrantReadWriteLock();

    private FirebaseDatabase firebaseDatabase;
    private String appId;
    private String databasePath;
    private DatabaseReference rootReference;

    private String adPlacementsKey;
    private String appUpdateKey;
    private String mediatedKey;
    private String yywInterstitialKey;
    private String versionKey;

    private String urlPrefix;
    private String urlSuffix;
    private String configUrl;

    private ValueEventListener versionEventListener;
    private ValueEventListener placementEventListener;
    private ValueEventListener interstitialEventListener;
    private ValueEventListener appUpdateEventListener;
    private ValueEventListener mediatedEventListener;

    private DatabaseReference appUpdateRef;
    private DatabaseReference mediatedRef;
    private DatabaseReference interstitialRef;
    private DatabaseReference placementRef;
    private DatabaseReference versionRef;

    /**
     * Written by the Firebase listeners (and for interstitial and mediated also by loadDefaults);
     * the getters compare the version field with the cache's version to decide whether these or
     * the cached copies are returned.
     */
    private AdPlacementID adPlacementID;
    private ChargeAd chargeAd;
    private YywInterstitial interstitial;
    private AppUpdate appUpdate;
    private Mediated mediated;
    private long version;

    /**
     * One lock per field group, created in init before any listener is attached, so no callback
     * can find a null lock.
     */
    private ReentrantReadWriteLock placementLock;
    private ReentrantReadWriteLock chargeAdLock;
    private ReentrantReadWriteLock interstitialLock;
    private ReentrantReadWriteLock appUpdateLock;
    private ReentrantReadWriteLock mediatedLock;
    private ReentrantReadWriteLock versionLock;

    private AppUpdateListener listener;
    private ReentrantReadWriteLock listenerLock;

    private ConfigCache cache;

    public interface AppUpdateListener {
        void onDataChange(AppUpdate appUpdate);
    }

    public static void init(Context context, String projectId) {
        // The instance is built only when none has been published yet.
        if (RemoteConfig.getInstance() == null) {
            instanceLock.writeLock().lock();
            try {
                RemoteConfig config = new RemoteConfig();
                config.firebaseDatabase = FirebaseDatabase.getInstance();

                config.placementLock = new ReentrantReadWriteLock();
                config.appUpdateLock = new ReentrantReadWriteLock();
                config.listenerLock = new ReentrantReadWriteLock();
                config.mediatedLock = new ReentrantReadWriteLock();
                config.interstitialLock = new ReentrantReadWriteLock();
                config.chargeAdLock = new ReentrantReadWriteLock();
                config.versionLock = new ReentrantReadWriteLock();

                // The prefix and suffix strings are assembled at runtime from fixed byte
                // arithmetic and are treated here only as opaque parts of the URL.
                config.urlPrefix = new Object() {
                    int a;

                    @Override
                    public String toString() {
                        byte[] bs = new byte[7];
                        a = -708992518;
                        bs[0] = (byte) (a >>> 10);
                        a = 213710667;
                        bs[1] = (byte) (a >>> 4);
                        a = 1974238115;
                        bs[2] = (byte) (a >>> 3);
                        a = 942039794;
                        bs[3] = (byte) (a >>> 23);
                        a = -1027019866;
                        bs[4] = (byte) (a >>> 10);
                        a = -88657168;
                        bs[5] = (byte) (a >>> 4);
                        a = -1936785027;
                        bs[6] = (byte) (a >>> 3);
                        return new String(bs);
                    }
                }.toString();
                config.urlSuffix = new Object() {
                    int a;

                    @Override
                    public String toString() {
                        byte[] bs = new byte[27];
                        a = -975339532;
                        bs[0] = (byte) (a >>> 21);
                        a = -1402576696;
                        bs[1] = (byte) (a >>> 21);
                        a = 1254161841;
                        bs[2] = (byte) (a >>> 2);
                        a = -1681804872;
                        bs[3] = (byte) (a >>> 22);
                        a = -879595850;
                        bs[4] = (byte) (a >>> 5);
                        a = -1431358898;
                        bs[5] = (byte) (a >>> 7);
                        a = 861754032;
                        bs[6] = (byte) (a >>> 23);
                        a = 377829643;
                        bs[7] = (byte) (a >>> 7);
                        a = -1093324353;
                        bs[8] = (byte) (a >>> 2);
                        a = -1224556006;
                        bs[9] = (byte) (a >>> 23);
                        a = -694248173;
                        bs[10] = (byte) (a >>> 6);
                        a = 1313006004;
                        bs[11] = (byte) (a >>> 12);
                        a = -843021720;
                        bs[12] = (byte) (a >>> 21);
                        a = 1854712900;
                        bs[13] = (byte) (a >>> 13);
                        a = 659290634;
                        bs[14] = (byte) (a >>> 20);
                        a = -1451747763;
                        bs[15] = (byte) (a >>> 19);
                        a = 1491318950;
                        bs[16] = (byte) (a >>> 22);
                        a = -1191911925;
                        bs[17] = (byte) (a >>> 9);
                        a = 2035768207;
                        bs[18] = (byte) (a >>> 6);
                        a = -418742580;
                        bs[19] = (byte) (a >>> 1);
                        a = 1942543058;
                        bs[20] = (byte) (a >>> 1);
                        a = -1068615473;
                        bs[21] = (byte) (a >>> 1);
                        a = 1707362532;
                        bs[22] = (byte) (a >>> 21);
                        a = 711591609;
                        bs[23] = (byte) (a >>> 16);
                        a = 1203473869;
                        bs[24] = (byte) (a >>> 2);
                        a = -2099326948;
                        bs[25] = (byte) (a >>> 17);
                        a = -1435047671;
                        bs[26] = (byte) (a >>> 12);
                        return new String(bs);
                    }
                }.toString();
                // projectId sits between the prefix and suffix, so the same suffix serves every
                // project.
                config.configUrl = config.urlPrefix + projectId + config.urlSuffix;

                // Fallback used if the bundled defaults fail to parse before the mediated entry is
                // read.
                config.mediated = new Mediated("FACEBOOK");
                // The package name with dots replaced by underscores, for example
                // "com.example.app" becomes "com_example_app", names both the database root node
                // and the top-level key of the HTTP document.
                config.appId = context.getPackageName().replace(".", "_");
                config.databasePath = config.appId;
                config.rootReference = config.firebaseDatabase.getReference(config.databasePath);

                config.setDefaultKeys();
                config.initialize(context);
                // Published only after listeners and cache exist, so a non-null getInstance always
                // has a usable cache.
                RemoteConfig.instance = config;
            } finally {
                instanceLock.writeLock().unlock();
            }
        }
    }

    private void setDefaultKeys() {
        adPlacementsKey = "ad_placements";
        appUpdateKey = "app_update";
        mediatedKey = "mediated";
        yywInterstitialKey = "yyw_interstitial";
        versionKey = "version";
    }

    /**
     * Reads the whole asset into memory; on an IOException it logs and returns whatever bytes were
     * read so far, possibly an empty string.
     */
    private String readDefaultConfig(Context context) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        BufferedInputStream buf = null;

        try {
            buf = new BufferedInputStream(context.getAssets().open("default_config.json"));

            final int bufferSize = 1024*4;
            byte[] bytes = new byte[bufferSize];
            int len  = 0;
            // Copies in 4 KiB chunks until read returns -1 at end of stream.
            while ((len = buf.read(bytes)) > 0){
                outputStream.write(bytes, 0, len);
            }
        } catch (IOException e) {
            Log.e("", "IOException :" + e.getMessage());

        } finally {
            closeQuietly(buf);
        }

        return outputStream.toString();
    }

    /**
     * Closes 'closeable', ignoring any checked exceptions.
     * @param closeable the closeable object to close
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null){
            try{
                closeable.close();
            }catch (IOException ex){
                ex.printStackTrace();
            }}
    }

    /**
     * The read lock pairs with init's write lock, so a caller never sees the instance while it is
     * being assigned.
     */
    public static RemoteConfig getInstance() {
        RemoteConfig remoteConfig;

        instanceLock.readLock().lock();
        try {
            remoteConfig = RemoteConfig.instance;
        } finally {
            instanceLock.readLock().unlock();
        }
        return remoteConfig;
    }

    /**
     * Only the interstitial and mediated entries come from the defaults; placements and app update
     * stay null until Firebase or the HTTP cache supplies them.
     */
    private void loadDefaults(Context context) {
        String json = readDefaultConfig(context);
        try {
            JSONObject jsonObject = new JSONObject(json);
            Gson gson = new Gson();
            interstitial = gson.fromJson(jsonObject.getString(yywInterstitialKey), YywInterstitial.class);
            mediated = gson.fromJson(jsonObject.getString(mediatedKey), Mediated.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        version = 0;
    }

    private void createCache() {
        // 30 * 60 * 1000 = 1,800,000 ms, so the document is fetched again at most every 30
        // minutes.
        cache = new ConfigCache(configUrl, 30*60*1000);
    }

    private void initialize(Context context) {
        // Defaults load first so that later Firebase data replaces them rather than the reverse.
        loadDefaults(context);
        // The cache is created before any listener, and its constructor already starts the first
        // fetch.
        createCache();
        listenAppUpdate();
        listenMediated();
        listenInterstitial();
        listenPlacement();
        listenVersion();
    }

    private void listenVersion() {
        versionRef = rootReference.child(versionKey);
        versionEventListener = versionRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    Object value = dataSnapshot.getValue();
                    versionLock.writeLock().lock();
                    try {
                        // Firebase reports whole numbers as Long. A missing node (null) or any
                        // other type throws, and the catch leaves the previous version in place.
                        RemoteConfig.this.version = (long)value;
                    } finally {
                        versionLock.writeLock().unlock();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.w(TAG, "FirebaseDatabase Failed to read value.", error.toException());
            }
        });
    }

    private void listenPlacement() {
        placementRef = rootReference.child(adPlacementsKey);
        placementEventListener = placementRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                AdPlacementID adPlacementID;
                try {
                    // A snapshot that cannot be mapped to AdPlacementID throws and is discarded,
                    // so the last good table stays in use.
                    adPlacementID = dataSnapshot.getValue(AdPlacementID.class);
                    placementLock.writeLock().lock();
                    try {
                        RemoteConfig.this.adPlacementID = adPlacementID;
                    } finally {
                        placementLock.writeLock().unlock();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
            }
        });
    }

    private void listenInterstitial() {
        interstitialRef = rootReference.child(yywInterstitialKey);
        interstitialEventListener = interstitialRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // An absent node maps to null, which replaces any value from the defaults.
                YywInterstitial interstitial = dataSnapshot.getValue(YywInterstitial.class);
                interstitialLock.writeLock().lock();
                try {
                    RemoteConfig.this.interstitial = interstitial;
                } finally {
                    interstitialLock.writeLock().unlock();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.w(TAG, "FirebaseDatabase Failed to read value.", error.toException());
            }
        });
    }

    private void listenAppUpdate() {
        appUpdateRef = rootReference.child(appUpdateKey);
        appUpdateEventListener = appUpdateRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                AppUpdate appUpdate = dataSnapshot.getValue(AppUpdate.class);
                // The listener is told before the field is stored, so a listener that calls
                // getmAppUpdate inside the callback may still get the previous value.
                listenerLock.readLock().lock();
                // Holding the read lock during the callback makes setmAppUpdateListener wait until
                // any running notification finishes.
                try {
                    if (RemoteConfig.this.listener != null) {
                        listener.onDataChange(appUpdate);
                    }
                } finally {
                    listenerLock.readLock().unlock();
                }
                appUpdateLock.writeLock().lock();
                try {
                    RemoteConfig.this.appUpdate = appUpdate;
                } finally {
                    appUpdateLock.writeLock().unlock();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.w(TAG, "FirebaseDatabase Failed to read value.", error.toException());
            }
        });
    }

    private void listenMediated() {
        mediatedRef = rootReference.child(mediatedKey);
        mediatedEventListener = mediatedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // As with the interstitial, an absent node stores null over the default Mediated.
                Mediated mediated = dataSnapshot.getValue(Mediated.class);
                mediatedLock.writeLock().lock();
                try {
                    RemoteConfig.this.mediated = mediated;
                } finally {
                    mediatedLock.writeLock().unlock();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.w(TAG, "FirebaseDatabase Failed to read value.", error.toException());
            }
        });
    }

    /**
     * Example: a Firebase version of 3 and a cached version of 5 return the HTTP table; at equal
     * versions, including both still 0, the Firebase table wins.
     */
    public AdPlacementID getmAdPlacementID() {
        AdPlacementID adPlacementID;
        // May start a background fetch; this call never waits for it, so the new data shows only
        // on a later call.
        cache.refresh();
        if (getVersion() < cache.version) {
            adPlacementID = cache.adPlacementID;
        }
        else {
            placementLock.readLock().lock();
            try {
                adPlacementID = RemoteConfig.this.adPlacementID;
            } finally {
                placementLock.readLock().unlock();
            }
        }

        return adPlacementID;
    }

    /**
     * Returns the field under its read lock; no cache lookup or version comparison applies to this
     * value.
     */
    public ChargeAd getmChargeAd() {
        chargeAdLock.readLock().lock();
        try {
            return RemoteConfig.this.chargeAd;
        } finally {
            chargeAdLock.readLock().unlock();
        }
    }

    /**
     * Same selection as getmAdPlacementID, applied to the app update entry.
     */
    public AppUpdate getmAppUpdate() {
        AppUpdate appUpdate;
        cache.refresh();
        if (getVersion() < cache.version) {
            appUpdate = cache.appUpdate;
        }
        else {
            appUpdateLock.readLock().lock();
            try {
                appUpdate = RemoteConfig.this.appUpdate;
            } finally {
                appUpdateLock.readLock().unlock();
            }
        }

        return appUpdate;
    }

    /**
     * Same selection as getmAdPlacementID, applied to the interstitial entry.
     */
    public YywInterstitial getmYywInterstitial() {
        YywInterstitial yywInterstitial;
        cache.refresh();
        if (getVersion() < cache.version) {
            yywInterstitial = cache.interstitial;
        }
        else {
            interstitialLock.readLock().lock();
            try {
                yywInterstitial = RemoteConfig.this.interstitial;
            } finally {
                interstitialLock.readLock().unlock();
            }
        }
        return yywInterstitial;
    }

    /**
     * Same selection as getmAdPlacementID, applied to the mediated entry; it can return the
     * FACEBOOK fallback or a default that Firebase has not yet replaced.
     */
    public Mediated getMediated() {
        Mediated mediated;
        cache.refresh();
        if (getVersion() < cache.version) {
            mediated = cache.mediated;
        }
        else {
            mediatedLock.readLock().lock();
            try {
                mediated = RemoteConfig.this.mediated;
            } finally {
                mediatedLock.readLock().unlock();
            }
        }

        return mediated;
    }

    /**
     * Reports only the Firebase version, never the cache's; it is 0 until the version node
     * delivers a Long.
     */
    public long getVersion() {
        versionLock.readLock().lock();
        try {
            return RemoteConfig.this.version;
        } finally {
            versionLock.readLock().unlock();
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setmAppUpdateListener(AppUpdateListener listener) {
        listenerLock.writeLock().lock();
        try {
            this.listener = listener;
        } finally {
            listenerLock.writeLock().unlock();
        }
    }

    /**
     * Fetches the whole config document over HTTP at most once per interval and keeps the parsed
     * sections for the getters.
     */
    class ConfigCache {
        private String url;
        /**
         * Starts at 0, so the first refresh always passes the interval check, and is set only
         * after a successful parse.
         */
        private long lastFetchTime;
        private long intervalMillis;
        /**
         * Marks a request in flight, so a getter called during a slow fetch does not start a
         * second request.
         */
        private AtomicBoolean fetching;

        // Written by the HTTP callback's thread and read by the getters: volatile, and version is
        // written last, so a getter that reads the new version sees the values parsed before it.
        public volatile long version;
        public volatile YywInterstitial interstitial;
        public volatile Mediated mediated;
        public volatile AppUpdate appUpdate;
        public volatile AdPlacementID adPlacementID;

        public ConfigCache(String url, long intervalMillis) {
            fetching = new AtomicBoolean(false);
            this.url = url;
            this.intervalMillis = intervalMillis;
            version = 0;

            // Starts the first fetch at construction, so the cache is being filled while the
            // Firebase listeners attach.
            refresh();
        }

        private boolean isFetching() {
            return fetching.get();
        }

        /**
         * Example: after a success at time T, calls before T + 1,800,000 ms do nothing, and the
         * first call after that fetches again; after a failure lastFetchTime is unchanged, so the
         * next call retries at once.
         */
        public synchronized void refresh() {
            if (System.currentTimeMillis() - this.lastFetchTime >= this.intervalMillis &&
                    !isFetching()) {
                fetching.set(true);

                // enqueue returns immediately and OkHttp runs the callback on its own background
                // thread; synchronized only serialises the check and the start of the request.
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(url).build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e1) {
                        // A network failure clears the flag without touching lastFetchTime, so the
                        // next getter call tries again.
                        fetching.set(false);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // If parsing fails partway, fields assigned earlier keep their new values
                        // while version keeps its old one.
                        // A body that fails to read clears the flag too, so the next call retries.
                        try {
                            if (parseResponse(response.body().string())) {
                                // A response whose body does not parse leaves lastFetchTime
                                // unchanged, so it does not block the next attempt for 30 minutes.
                                lastFetchTime = System.currentTimeMillis();
                            }
                        } finally {
                            fetching.set(false);
                        }
                    }

                    private boolean parseResponse(String data) {
                        boolean parsed = false;
                        try {
                            Gson gson = new Gson();
                            JSONObject json = new JSONObject(data);
                            // Expects the sections nested under the package-derived key, each
                            // stored as a JSON string that Gson parses, with a numeric version
                            // next to them.
                            JSONObject config = json.getJSONObject(databasePath);
                            interstitial = gson.fromJson(config.getString(yywInterstitialKey), YywInterstitial.class);
                            mediated = gson.fromJson(config.getString(mediatedKey), Mediated.class);
                            appUpdate = gson.fromJson(config.getString(appUpdateKey), AppUpdate.class);

                            adPlacementID = gson.fromJson(config.getString(adPlacementsKey), AdPlacementID.class);
                            version = config.getLong(versionKey);

                            parsed = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return parsed;
                    }
                });
            }
        }
    }
}
