/*
 * Publishes quotes through ServerStandIn and checks how MonitorService shows them: the big text
 * and short text of notification 8142, the overlay's text view, and lastQuoteAt in status. It also
 * checks that overlay refreshes are spaced 500 ms apart, that a wrong token shows an
 * authentication failure, and that lock, opacity, drag and permission change the overlay. setUp
 * grants overlay permission, so the overlay exists unless a test revokes it.
 */
package com.melmevo.monitor;

import static android.app.Notification.EXTRA_BIG_TEXT;
import static android.app.Notification.EXTRA_TEXT;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;

import com.melmevo.kanpan.HostStandIn;
import com.melmevo.kanpan.ServerStandIn;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import unnamed.OverlayController;

/** Quote watch and the floating overlay, through the host and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public final class QuoteWatchTest {
    /**
     * The settings use single quotes, which org.json's parser accepts. A1 and A2 share the icon X,
     * B has the icon Y, and B never gets a quote.
     */
    private static final String MARKETS = "{'quoteNotice':true,'overlay':true,'markets':[{'id':'A1','name':'One','icon':'X'},"
            + "{'id':'A2','name':'Two','icon':'X'},{'id':'B','name':'Three','icon':'Y'}]}";
    private final HostStandIn host = new HostStandIn();
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new ServerStandIn(18733, "demo-token");
        server.start();
        host.start();
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        host.stop();
        server.stop();
    }

    private void configure(String token, String settings) throws Exception {
        host.command("configure", new JSONObject().put("token", token).put("settings", settings));
    }

    private String shown(String key) {
        // Returns "" while notification 8142 is not posted, so await keeps polling instead of
        // failing on null.
        Notification n = shadowOf(host.app.getSystemService(NotificationManager.class)).getNotification(8142);
        return n == null ? "" : String.valueOf(n.extras.getCharSequence(key));
    }

    private void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) host.waitMs(100);
        assertTrue(done.getAsBoolean());
    }

    private OverlayController overlay() {
        return (OverlayController) host.monitorService().overlayLazy.getValue();
    }

    @Test
    public void quotesReachNotificationStatusAndOverlay() throws Exception {
        configure("demo-token", MARKETS);
        server.publishQuotes("{'A1':{'last':1234.5,'chgPct':1.234,'precision':2,'at':1700000000000},"
                + "'A2':{'chgPct':-1,'at':1700000000500}}");
        // A1 has last 1234.5 with precision 2, giving "1,234.50", and chgPct 1.234, giving
        // "+1.23%". A2 has no last, so it shows "暂无报价" in the big text and "—" in the short text.
        // lastQuoteAt is the newest "at", which is A2's 1700000000500.
        await(() -> shown(EXTRA_BIG_TEXT).startsWith("One  1,234.50  +1.23%"));
        assertEquals("One  1,234.50  +1.23%\nTwo · 暂无报价\nThree · 暂无报价\n后台盯盘运行中", shown(EXTRA_BIG_TEXT));
        assertEquals("One 1,234.50  ·  Two —  ·  Y —", shown(EXTRA_TEXT));
        assertEquals("X 1,234.50\nX —\nY —", overlay().view.getText().toString());
        assertEquals(1700000000500L, new JSONObject(host.command("status", null)).getLong("lastQuoteAt"));

        MonitorService service = host.monitorService();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofMillis(500));
        service.marketText = "m1";
        service.refreshOverlay(false);
        service.marketText = "m2";
        service.refreshOverlay(false);
        // The first refresh shows m1 at once. The second is held back: the text still ends in m1
        // at 499 ms and switches to m2 at 500 ms.
        looper.idleFor(Duration.ofMillis(499));
        assertTrue(shown(EXTRA_BIG_TEXT).endsWith("\nm1"));
        looper.idleFor(Duration.ofMillis(1));
        assertTrue(shown(EXTRA_BIG_TEXT).endsWith("\nm2"));

        // Reconfiguring with a wrong token turns the short text into "行情鉴权失败".
        configure("wrong", MARKETS);
        await(() -> shown(EXTRA_TEXT).equals("行情鉴权失败"));
    }

    @Test
    public void overlayFollowsLockOpacityDragAndPermission() throws Exception {
        configure("demo-token", "{'overlay':true,'locked':true,'opacity':50,'markets':[{'id':'A1','name':'One'}]}");
        OverlayController overlay = overlay();
        int x = overlay.params.x;
        int y = overlay.params.y;
        // Locking sets bit 16 of the window flags, which is FLAG_NOT_TOUCHABLE in
        // WindowManager.LayoutParams. Opacity 50 gives a window alpha of 0.79 and a background
        // alpha of 127.
        assertEquals(16, overlay.params.flags & 16);
        assertEquals(0.79f, overlay.params.alpha, 0f);
        assertEquals(127, Color.alpha(((GradientDrawable) overlay.view.getBackground()).getColor().getDefaultColor()));
        SharedPreferences prefs = host.app.getSharedPreferences("mobile-monitor", 0);
        // A locked overlay ignores the drag and saves no position.
        host.drag(30, 40);
        assertEquals(x, overlay.params.x);
        assertFalse(prefs.contains("overlayX"));

        // After unlocking in config and refreshing, a drag of (30, 40) moves the window by that
        // much and saves overlayX and overlayY.
        host.monitorService().config.put("locked", false);
        host.monitorService().refreshOverlay(true);
        host.drag(30, 40);
        assertEquals(x + 30, overlay.params.x);
        assertEquals(x + 30, prefs.getInt("overlayX", 0));
        assertEquals(y + 40, prefs.getInt("overlayY", 0));

        // Revoking overlay permission and refreshing drops the view to null.
        ShadowSettings.setCanDrawOverlays(false);
        host.monitorService().refreshOverlay(true);
        assertNull(overlay.view);
    }
}
