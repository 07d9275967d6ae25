package com.talmetix.sleepy.controlador.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.talmetix.sleepy.MainActivity;
import com.talmetix.sleepy.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.URL;
import java.util.Objects;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /*
        Implementacion para recibir las notificaciones de Firebase y mostrarlas.
        Se usan el titulo, el cuerpo y la imagen (opcional) de la notificacion.
         */

        private static final String TAG = "FIREBASE_SERVICE" ;
        /**
         * Every message reuses this id, so a new notification replaces the one still shown.
         */
        private static final int NOTIFICATION_ID = 13;

        private NotificationCompat.Builder notification;
        private NotificationManagerCompat notificationManagerCompat;

        @Override
        public void onCreate() {

            super.onCreate();

        }

        /**
         * A data-only message has no notification payload, so requireNonNull throws before
         * anything is shown.
         */
        @Override
        public void onMessageReceived(RemoteMessage remoteMessage) {
            super.onMessageReceived( remoteMessage );

            //Proceso para recibir el RemoteMessage y convertirlo en DATOS DE NOTIFICACION ( Cabecera )

            String notificationInTitle = Objects.requireNonNull( remoteMessage.getNotification() )
                    .getTitle();

            String notificationInBody = remoteMessage.getNotification().getBody();

            Uri imageUrl = remoteMessage.getNotification().getImageUrl();

            // The channel must exist before notifying on API 26+; creating it again with the same
            // id is harmless.
            createNotificationChannel();

            createNotification( notificationInTitle, notificationInBody, imageUrl );



        }

        //We need to create a Notification Channel in android 8.0+
        private void createNotificationChannel() {

            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            Log.d( TAG, "createNotificationChannel: CREE CANAL DE NOTIFICACION" );


            // NotificationChannel exists only from API 26; older versions use the builder's
            // priority.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
            {
                String name = getResources().getString( R.string.notificationMessagingChannelName );
                String description = getResources().getString( R.string.notificationMessagingChannelDescription );
                // The builder below must use this same string resource, or API 26+ drops the
                // notification.
                String CHANNEL_ID = getResources().getString( R.string.notificationMessagingChannelID );


                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);

                channel.setDescription( description );
                channel.setLightColor(Color.BLUE);
                channel.enableVibration(true);
                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel( channel );

            }
        }

        //CREAMOS UTILIZANDO EL CONCEPTO DE Builder
        private void createNotification(String notificationInTitle, String notificationInBody, Uri imageUri) {


            //REDIRECCION DE NOTIFICACION
            Intent intent = new Intent( this, MainActivity.class );
            intent.setAction( Intent.ACTION_MAIN );
            // Request code 0 with no flags means later calls return the same PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity( this, 0, intent, 0 );


            //CONVERTIR LA IMAGEN DE URL -> Bitmap

            Bitmap bitmap = null;
            if ( imageUri != null ){
                URL url= null;
                try {
                    // The image is downloaded on the calling thread, so notify waits for it. Any
                    // failure leaves bitmap null and sends a text-only notification; the stream is
                    // closed either way.
                    url = new URL( imageUri.toString() );
                    try ( InputStream in = url.openStream() ) {
                        bitmap = BitmapFactory.decodeStream( in );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            notification =  new NotificationCompat.Builder( getApplicationContext(),
                    getResources().getString( R.string.notificationMessagingChannelID ));

            notification.setContentTitle( notificationInTitle );
            notification.setContentText( notificationInBody );

            notification.setSmallIcon( R.drawable.ic_small_icon );

            if ( bitmap!= null ) {
                notification.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap));
            }

            notification.setColor(ContextCompat.getColor( this,R.color.colorPrimary ));
            // Only affects devices below API 26; on newer ones the channel importance applies.
            notification.setPriority(NotificationCompat.PRIORITY_HIGH);
            notification.setContentIntent( pendingIntent );

            notificationManagerCompat = NotificationManagerCompat.from(this);
            notificationManagerCompat.notify( NOTIFICATION_ID, notification.build() );
        }

    }
