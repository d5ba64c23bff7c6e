/*
 * Feeds DictFirebaseService messages built from the data keys title, text, action and image, then
 * reads the posted notification from Robolectric's shadow NotificationManager under
 * DictApplication.notificationId. That counter is static and the service moves it on each post, so
 * tests that check ids reset it to 0 first. The picture test serves a PNG from a local HttpServer
 * and then points at a closed port to reach the fallback. The token tests read the Firebase topic
 * queue from shared preferences, with and without FirebaseApp set up.
 */
package com.zalderen.dictionary.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.sun.net.httpserver.HttpServer;
import com.zalderen.dictionary.HomeActivity;
import com.zalderen.dictionary.utils.DictApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import javax.imageio.ImageIO;

/** Push messages become notifications; a new token subscribes to "DICT". */
@RunWith(RobolectricTestRunner.class)
public class DictFirebaseServiceTest {

    /**
     * setupService creates the service and runs its onCreate; each test instance gets its own.
     */
    private final DictFirebaseService service = Robolectric.setupService(DictFirebaseService.class);

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * A null action or image leaves that key out of the data entirely. The notification is looked
     * up at the id the service has just used, so this must run after onMessageReceived.
     */
    private Notification receive(String title, String action, String image) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender").addData("title", title).addData("text", "happy");
        if (action != null) {
            message.addData("action", action);
        }
        if (image != null) {
            message.addData("image", image);
        }
        service.onMessageReceived(message.build());
        return notifications().getNotification(DictApplication.notificationId);
    }

    @Test
    public void searchMessagePostsAPlainNotificationThatOpensHomeWithTheWord() {
        // Reset because the counter is static and earlier tests may have moved it.
        DictApplication.notificationId = 0;
        Notification posted = receive("Word of the day", "search", null);
        // From 0 the first post takes id 1 and leaves the counter there.
        assertEquals(1, DictApplication.notificationId);
        assertEquals("DictPush", posted.getChannelId());
        assertEquals("Word of the day", posted.extras.getString(Notification.EXTRA_TITLE));
        // No template extra means no style was set, so a search message is a plain notification.
        assertNull(posted.extras.getString(Notification.EXTRA_TEMPLATE));
        // getSavedIntent recovers the Intent inside the PendingIntent, showing that a tap opens
        // HomeActivity with the message text under "DATA".
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("happy", opens.getStringExtra("DATA"));
    }

    @Test
    public void eachNotificationOpensHomeWithItsOwnText() {
        DictApplication.notificationId = 0;
        // This message has only a text, and from 0 it takes id 1.
        service.onMessageReceived(new RemoteMessage.Builder("sender").addData("text", "sad").build());
        receive("later", "Search", null);
        // The later post must not overwrite the first notification's extra, so id 1 still opens
        // with "sad".
        assertEquals("sad", shadowOf(notifications().getNotification(1).contentIntent).getSavedIntent().getStringExtra("DATA"));
    }

    @Test
    public void otherMessageShowsTheDownloadedPictureOrElseTheLauncherIcon() throws Exception {
        // A 7 by 5 image, so a width of 7 later proves the bitmap came from this download.
        BufferedImage image = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Port 0 lets the system choose a free port, read back from getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/word.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            Notification posted = receive("New words", null, "http://127.0.0.1:" + server.getAddress().getPort() + "/word.png");
            // With no action and an image URL the notification uses BigPictureStyle.
            assertEquals(Notification.BigPictureStyle.class.getName(), posted.extras.getString(Notification.EXTRA_TEMPLATE));
            assertEquals(7, ((Bitmap) posted.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server bound.
            server.stop(0);
        }

        int closedPort;
        // Binding port 0 and closing the socket at once gives a port that is very likely unbound,
        // so the download fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Notification fallback = receive("New words", null, "http://127.0.0.1:" + closedPort + "/word.png");
        // A picture is still attached after the failed download, 48 pixels wide rather than 7, so
        // it is not the downloaded image.
        assertEquals(48, ((Bitmap) fallback.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
    }

    @Test
    public void notificationIdsCycleFromOneToFive() {
        DictApplication.notificationId = 0;
        // From 0, six posts take ids 1 to 5 and then wrap back to 1.
        for (int i = 1; i <= 6; i++) {
            receive("message " + i, "Search", null);
        }
        // Only five remain because the sixth replaced id 1; id 5 keeps the fifth message.
        assertEquals(5, notifications().size());
        assertEquals(1, DictApplication.notificationId);
        assertEquals("message 6", notifications().getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("message 5", notifications().getNotification(5).extras.getString(Notification.EXTRA_TITLE));
    }

    /**
     * Firebase's pending topic operations are read from this preferences file; the default ""
     * means nothing has been queued.
     */
    private static String topicQueue() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", "");
    }

    @Test
    public void newTokenSubscribesToTheDictTopic() throws Exception {
        // Android starts the manifest's provider with the process; it initialises FirebaseApp
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.zalderen.dictionary.firebaseinitprovider");
        service.onNewToken("token");
        // Firebase queues the subscription on its own threads, so this polls up to 100 times at 50
        // ms, about five seconds, idling the main looper each round.
        for (int i = 0; i < 100 && !topicQueue().contains("S!DICT"); i++) {
            Thread.sleep(50); // Firebase's own threads
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(topicQueue().contains("S!DICT"));
    }

    @Test
    public void tokenRefreshWithoutFirebaseIsOnlyLogged() {
        // Without the init provider FirebaseApp is not set up; the test expects no exception and
        // an empty queue.
        service.onNewToken("token");
        assertEquals("", topicQueue());
    }
}
