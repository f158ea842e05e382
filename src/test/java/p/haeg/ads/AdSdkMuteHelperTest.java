/*
 * Checks the configuration's mute-ads flag. On a successful init it is passed to Google Mobile Ads
 * and AppLovin, and MediaPlayerVolumeHandler finds a playing MediaPlayer inside an ad object by
 * reflection and sets both channels to zero. setUp starts the backend, turns tracking on in its
 * JSON, sets the context and unmutes both SDKs, so every test starts from audible. tearDown clears
 * the configuration and the initialised flag, so the next test's init runs again.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.mibefen.sdk.configuration.AHSdkConfiguration;
import com.mibefen.sdk.engine.MibeFen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendStandIn;

/** The config's auto-play-sound flag: the mediation SDKs and the ads' players are muted. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkMuteHelperTest {

    /**
     * The backend started per test and stopped in tearDown.
     */
    private BackendStandIn server;

    @Before
    public void setUp() throws Exception {
        server = NetworkTestSupport.startBackend();
        // Tracking on, as the backend's config ("f.aps.e") turns it on.
        ServiceLocator.INSTANCE.getJsonService().getJson().getJSONObject("f").getJSONObject("aps").put("e", true);
        // The SDK reads its context through this weak reference.
        MibeFen.contextRef = new WeakReference<>(RuntimeEnvironment.getApplication());
        // Both mute settings live in process-wide state, so they are reset here rather than
        // relying on test order.
        MobileAds.setAppMuted(false);
        AppLovinSdk.getInstance(RuntimeEnvironment.getApplication()).getSettings().setMuted(false);
    }

    @After
    public void tearDown() {
        MibeFen.configuration = null;
        // Reset so a later init is not skipped as already done.
        MibeFen.initialized.set(false);
        NetworkTestSupport.stopBackend(server);
    }

    /**
     * Reads the static field appMuted by reflection; the receiver is null because the field is
     * static.
     */
    private static boolean googleMuted() throws Exception {
        Field muted = MobileAds.class.getDeclaredField("appMuted");
        muted.setAccessible(true);
        return muted.getBoolean(null);
    }

    @Test
    public void initialisationMutesTheMediationSdksOnlyWhenTheFlagIsOn() throws Exception {
        // Without setMuteAds, a successful init leaves both SDKs unmuted.
        MibeFen.configuration = new AHSdkConfiguration("0123456789abcdef0123456789abcdef0123");
        MibeFen.initEventHandler.onResult(AdSdkProvider.SUCCESS);
        assertFalse(googleMuted());
        assertFalse(AppLovinSdk.getInstance(RuntimeEnvironment.getApplication()).getSettings().isMuted());

        // The same init result with the flag on mutes Google Mobile Ads and AppLovin.
        MibeFen.configuration = new AHSdkConfiguration("0123456789abcdef0123456789abcdef0123").setMuteAds(true);
        MibeFen.initEventHandler.onResult(AdSdkProvider.SUCCESS);
        assertTrue(googleMuted());
        assertTrue(AppLovinSdk.getInstance(RuntimeEnvironment.getApplication()).getSettings().isMuted());
    }

    /**
     * The field is typed Object, so the handler has to reach the player by walking fields rather
     * than by a typed reference.
     */
    static class PlayerHolder {
        Object player;
    }

    @Test
    public void aPlayingAdPlayerFoundByReflectionIsMuted() throws Exception {
        MibeFen.configuration = new AHSdkConfiguration("0123456789abcdef0123456789abcdef0123").setMuteAds(true);
        DataSource video = DataSource.toDataSource("https://cdn.clean-ads.test/v.mp4");
        // Registers the source with a 30_000 ms duration and a preparation delay of 0, so prepare
        // succeeds and start leaves the player playing.
        ShadowMediaPlayer.addMediaInfo(video, new ShadowMediaPlayer.MediaInfo(30_000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("https://cdn.clean-ads.test/v.mp4");
        player.prepare();
        player.start();
        PlayerHolder ad = new PlayerHolder();
        ad.player = player;

        // A thread-safe list, because the callback may arrive on another thread; awaitFirst blocks
        // until it has an entry.
        List<PlayerInfo> seen = new CopyOnWriteArrayList<>();
        new MediaPlayerVolumeHandler(AdObjectType.APPLOVIN_REWARDED_JSON_MEDIA_PLAYER).muteSource(ad, null, seen::add);
        BackendTestSupport.awaitFirst(seen);

        // The reported info gives an Unknown mute state, playing as true, and the 30_000 ms
        // duration registered above.
        assertEquals(new PlayerInfo(MuteState.Unknown, true, 30_000L), seen.get(0));
        // Both channels are set to 0 with zero tolerance.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(player).getRightVolume(), 0f);
    }
}
