/*
 * Robolectric tests that feed a Firebase push message to MyFirebaseMessagingService and inspect
 * the notification it posts. message builds a RemoteMessage from a Bundle of notification keys,
 * and receive creates the service, delivers the message, checks that the messaging channel exists
 * and returns the notification posted under id 13. One test covers the plain case: text, small
 * icon, channel and a content intent that opens MainActivity. The other serves a PNG from a local
 * HTTP server to get a big picture, then uses a path the server has no handler for, where the text
 * must still post without a picture.
 */
package com.talmetix.sleepy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import com.talmetix.sleepy.controlador.receivers.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private static RemoteMessage message(String imageUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Sleep well");
        bundle.putString("gcm.n.body", "New sounds are here");
        // A null URL leaves the image key out entirely, which exercises the notification path that
        // has no picture.
        if (imageUrl != null) bundle.putString("gcm.n.image", imageUrl);
        return new RemoteMessage(bundle);
    }

    private static Notification receive(RemoteMessage message) {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(message);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before anything is posted to it, so every test that calls this
        // also covers channel creation.
        assertNotNull(manager.getNotificationChannel(service.getString(R.string.notificationMessagingChannelID)));
        // Returns null if nothing was posted under this id, and the callers would then fail on
        // their first extras read.
        return shadowOf(manager).getNotification(13);
    }

    @Test
    public void aPushMessagePostsItsNotificationOpeningMainActivity() {
        Notification notification = receive(message(null));
        assertEquals("Sleep well", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New sounds are here", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_small_icon, notification.getSmallIcon().getResId());
        assertEquals("sleepy_messages", notification.getChannelId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // With no image key in the message, no picture is attached.
        assertNull(notification.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void anImageUrlBringsTheBigPicture() throws Exception {
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, and the URL below reads the real port back from
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/picture.png", exchange -> {
            // The Content-Length is the exact PNG size, so the client gets a complete body when
            // the exchange closes.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/picture.png";
            Notification notification = receive(message(url));
            Bitmap big = (Bitmap) notification.extras.get(Notification.EXTRA_PICTURE);
            // A width of 4 matches the bitmap encoded above, which shows that the served PNG was
            // downloaded and decoded.
            assertEquals(4, big.getWidth());
            assertEquals("Sleep well", notification.extras.getString(Notification.EXTRA_TITLE));

            // Replacing "picture" turns the path into /missing.png, which has no context on the
            // server, so the download fails and the notification must fall back to text only.
            notification = receive(message(url.replace("picture", "missing")));
            assertNull(notification.extras.get(Notification.EXTRA_PICTURE));
            assertEquals("New sounds are here", notification.extras.getString(Notification.EXTRA_TEXT));
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
