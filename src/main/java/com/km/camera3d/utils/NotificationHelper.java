/*
 * Builds the app's two notifications, a pro-offer message and a promotion for a randomly chosen
 * template, both opening SplashScreen with extras that tell it where the launch came from. Each
 * builder first registers the "PhotoMIxer" channel, which only exists on Android O and later, then
 * builds through NotificationCompat; devices below Jelly Bean take a separate path that wraps the
 * intent in a TaskStackBuilder. The methods only return Notification objects; posting them is up
 * to the caller. buildTemplateNotification returns null when no usable template is found.
 */
package com.km.camera3d.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.km.camera3d.R;
import com.km.camera3d.SplashScreen;
import com.km.camera3d.common.CameraMode;
import com.km.camera3d.crazaart.jsonutil.Template;
import com.km.camera3d.crazaart.jsonutil.TemplateLoader;
import com.km.camera3d.model.RemixData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NotificationHelper {

    /**
     * Does nothing below Android O, where channels don't exist. The id "PhotoMIxer" must match the
     * one passed to NotificationCompat.Builder below. Creating a channel whose id already exists
     * doesn't add a second one, so calling this before every build is harmless.
     */
    public static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            String description = context.getString(R.string.channel_to_show_notification);
            String name = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel("PhotoMIxer", name, importance);
            channel.setDescription(description);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Returns null when the asset can't be opened or decoded; try-with-resources closes the stream
     * either way.
     */
    public static Bitmap loadAsset(Context ctx, String fileName) {
        AssetManager mngr = ctx.getAssets();
        Bitmap bmp = null;
        try (InputStream in = mngr.open(fileName)) {
            bmp = BitmapFactory.decodeStream(in);
        }catch (IOException ignored){
        }
        return bmp;
    }

    public static Notification buildOfferNotification(Context context) {
        Intent notificationIntent = new Intent(context, SplashScreen.class);
        // NEW_TASK with CLEAR_TASK replaces any existing task of the app, so a tap always starts
        // fresh from SplashScreen.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.putExtra("isFromOfferNotification", true);

        // A request code (203) distinct from the template notification's (103) keeps the two
        // PendingIntents apart, since their intents differ only in extras, which PendingIntent
        // matching ignores.
        int reqCode = 203;
        // ONE_SHOT lets the intent fire only once; IMMUTABLE stops others from filling in or
        // altering its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                reqCode,
                notificationIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = null;


        // On API 16 and above; below that, the else branch builds the same content through the
        // channel-less builder.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            createChannel(context);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context, "PhotoMIxer");
            // Defaults of 0 mean no default sound, vibration or lights.
            builder.setContentIntent(contentIntent)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.pro_offer))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setDefaults(0)
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE);

            notification = builder.build();
            // Auto-cancel removes the notification once it is tapped.
            notification.flags |= NotificationCompat.FLAG_AUTO_CANCEL;
        } else {

            // A fresh intent without the task flags; the back stack comes from TaskStackBuilder
            // instead.
            notificationIntent = new Intent(context, SplashScreen.class);
            notificationIntent.putExtra("isFromOfferNotification", true);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(notificationIntent);
            PendingIntent tempIntent = stackBuilder.getPendingIntent(reqCode, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(context);
            notificationCompat
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setAutoCancel(true)
                    .setContentIntent(tempIntent)
                    .setDefaults(0)
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.pro_offer));

            notification = notificationCompat.build();
            notification.flags |= NotificationCompat.FLAG_AUTO_CANCEL;
        }

        return notification;
    }




    public static Notification buildTemplateNotification(Context context) {
        Notification notification;

        RemixData remixData = pickTemplate(context);
        if(remixData != null) {
            // The template's thumbnail value is opened as an asset path, so it must name a file in
            // the app's assets; otherwise previewImage is null and no large icon is shown.
            Bitmap previewImage = loadAsset(context, remixData.template.getThumbnailUrl());
            String message = remixData.message;

            Intent notificationIntent = new Intent(context, SplashScreen.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            notificationIntent.putExtra("isFromNotification", true);
            // SplashScreen can read templateId to open the chosen template.
            notificationIntent.putExtra("templateId", remixData.template.getTemplateId());

            int reqCode = 103;
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    reqCode,
                    notificationIntent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                createChannel(context);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(
                        context, "PhotoMIxer");
                builder.setContentIntent(contentIntent)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(message)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setLargeIcon(previewImage)
                        .setDefaults(0)
                        .setCategory(NotificationCompat.CATEGORY_MESSAGE);

                notification = builder.build();
                notification.flags |= NotificationCompat.FLAG_AUTO_CANCEL;
            } else {

                notificationIntent = new Intent(context, SplashScreen.class);
                notificationIntent.putExtra("isFromNotification", true);
                notificationIntent.putExtra("templateId", remixData.template.getTemplateId());

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addNextIntent(notificationIntent);
                PendingIntent tempIntent = stackBuilder.getPendingIntent(reqCode, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);


                // Only this branch sets a BigPictureStyle expanded view; the other branch shows
                // just the large icon.
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigPicture(previewImage);
                bigPictureStyle.bigLargeIcon(previewImage);
                bigPictureStyle.setBigContentTitle(context.getString(R.string.app_name));
                bigPictureStyle.setSummaryText(message);

                NotificationCompat.Builder notificationCompat =  new NotificationCompat.Builder(context);
                notificationCompat.setStyle(bigPictureStyle)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setAutoCancel(true)
                        .setLargeIcon(previewImage)
                        .setContentIntent(tempIntent)
                        .setDefaults(0)
                        .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(message);

                notification = notificationCompat.build();
                notification.flags |= NotificationCompat.FLAG_AUTO_CANCEL;
            }

            return notification;
        }
        return null;
    }

    /**
     * Keeps templates that are enabled and whose type equals CameraMode.SCENE_MAKER's name,
     * ignoring case, then picks one uniformly at random, e.g. with three matches nextInt(3) yields
     * index 0, 1 or 2. Returns null when none match.
     */
    private static RemixData pickTemplate(Context context) {
        createChannel(context);

        Random rand = new Random();
        RemixData remixData = new RemixData();
        // The returned list is iterated directly, so TemplateLoader must hand back a list, even an
        // empty one, rather than null.
        List<Template> list = TemplateLoader.loadRemixTemplates(context, "https://cdn.example/3DCamera/3d_camera_templates3.json");
        List<Template> finalList = new ArrayList<>();

        for (Template temp: list) {
            if (temp.isEnabled() && temp.getType().equalsIgnoreCase(CameraMode.SCENE_MAKER.toString())){
                finalList.add(temp);
            }
        }
        if(finalList.size() <=0 )
            return null;

        remixData.template = finalList.get(rand.nextInt(finalList.size()));
        remixData.message = context.getString(R.string.create_3d_art_from_your_photos);
        return remixData;
    }
}
