/*
 * Handles C2DM broadcasts. Registration results are stored in, or cleared from, a private
 * shared-preferences file. Incoming messages are forwarded with their arrival time to the handler
 * held in the static receiver field. The first constructor call installs a default handler when
 * none is set, and __private can replace it or reach the registration storage directly.
 * getRegistrationId returns an empty string when no id was saved or after an unregistration.
 */
package com.ralnevan.global.android.c2dm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.b.c;

@PublicAPI
public class C2DMBaseReceiver extends BroadcastReceiver
{

    /**
     * Static, so it is shared by every instance and a handler set through __private.setReceiver
     * outlives individual receiver objects.
     */
    private static a receiver;

    public C2DMBaseReceiver()
    {
        // Only installs the default when the field is empty, so a handler set earlier through
        // setReceiver is kept.
        if (receiver == null)
        {
            receiver = new b();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {

        // Taken before logging and parsing so the handler gets the arrival time.
        long receivedAt = System.currentTimeMillis();

        c.a("C2DMBaseReceiver", "Received intent: " + intent.toString() + " (Extra's: "
                + intent.getExtras().size() + ")");

        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION"))
        {
            String registrationId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            String unregistered = intent.getStringExtra("unregistered");

            // An error wins over unregistered, which wins over a new id; only the last case stores
            // a real id.
            if (error != null)
            {
                c.e("C2DMBaseReceiver", "Error on registration: " + error);
            }
            else if (unregistered != null)
            {
                c.e("C2DMBaseReceiver", "Error, unregistered: " + unregistered);
                // Stores an empty string, the same value loadRegistrationId returns when nothing
                // was ever saved.
                saveRegistrationId(context, "");
            }
            else
            {
                c.b("C2DMBaseReceiver", "Received registration id:" + registrationId);
                saveRegistrationId(context, registrationId);
            }
        }
        else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE"))
        {
            receiver.a(context, intent, receivedAt);
        }

        // Ordered broadcasts get RESULT_OK so that later receivers in the chain see success.
        if (isOrderedBroadcast())
        {
            setResult(Activity.RESULT_OK, null, null);
        }
    }

    private static void saveRegistrationId(Context context, String registrationId)
    {

        SharedPreferences prefs = context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", registrationId);
        // commit writes synchronously, so the id is persisted before the method returns.
        editor.commit();
        c.b("C2DMBaseReceiver", "C2DM Registration key set to: " + registrationId);
    }

    public static String getRegistrationId(Context context)
    {
        return loadRegistrationId(context);
    }

    private static String loadRegistrationId(Context context)
    {

        SharedPreferences prefs = context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE);
        return prefs.getString("registration_id", "");
    }

    @PrivateAPI
    public static class __private
    {

        public static void setReceiver(a receiver)
        {
            C2DMBaseReceiver.receiver = receiver;
        }

        public static void saveRegistrationId(Context context, String registrationId)
        {
            C2DMBaseReceiver.saveRegistrationId(context, registrationId);
        }

        public static String loadRegistrationId(Context context)
        {
            return C2DMBaseReceiver.loadRegistrationId(context);
        }
    }

}
