/*
 * Runs a background service that polls a fixed server path every five hours. It reads the first
 * object of the returned JSON array and posts a notification with its text, unless that object's
 * id is already recorded in the DB. onCreate opens the database before onStartCommand starts the
 * single polling thread. data() parses what send() fetches, and the thread stores each shown id so
 * the same message is posted once. onDestroy clears nThread and interrupts it, which wakes the
 * sleep and makes the loop return.
 */
package com.synofen.Con8BallComp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class notic extends Service {



    /**
     * Built once per instance from Defaults; send() requests it with the connection's default GET.
     */
    String urlAddress = Defaults.SERVER_URL + "/" + Defaults.APPLICATION_ID + "/" + Defaults.API_KEY + "/data/notic";

    public DB mydb; // Database object

    volatile Thread nThread; // The one polling thread; onDestroy sets it to null

    @Override
    public void onCreate() {

    // Open database
  mydb = new DB(this);

    }

    @Override
    public int onStartCommand(Intent intent, int flags,int startId)
    {

        // Runs until onDestroy. The sleep comes before each fetch, so the first check happens five
        // hours after start. 18000000 ms = 5 × 3600 × 1000.
        if (nThread != null) return START_STICKY;
        nThread= new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // Poll the server every five hours
                        try {
                            Thread.sleep(18000000);
                        }catch (Exception e){}
                        // Checked after waking, so an interrupt from onDestroy, which has already
                        // cleared nThread, ends the loop instead of fetching again.
                        if (nThread != Thread.currentThread()) return;

                        // When send() fails it returns an empty string, data() returns null and
                        // getString throws; the outer catch logs it and the loop goes back to
                        // sleep.
                        JSONObject js = data();
                        String id = js.getString("objectId");
                        String text = js.getString("notic");

                        // The check is per objectId. The id is stored only after notify returns,
                        // so a failure before that retries the same message on the next cycle.
                        if(!mydb.isShowed(id)) {


                            Notification MyNotification = new Notification.Builder(notic.this)
                                    .setContentTitle("Coins 8 ball pool")
                                    .setContentText(text)
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                                    .setAutoCancel(true).build();

                            Intent notificationIntent = new Intent(notic.this, Home.class);
                            PendingIntent contentIntent = PendingIntent.getActivity(notic.this, 0, notificationIntent, 0);

                            MyNotification.contentIntent = contentIntent;
                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


                            // The notification id is fixed at 0, so a new message replaces any
                            // earlier one still on screen.
                            notificationManager.notify(0, MyNotification);

                            mydb.addid(id);

                        }
                    } catch (Exception e) {

                    Log.d("tagger" , "Error :  ==> "+e);
                    }
                }
            }
        });

        nThread.start();


        // Only the first call to onStartCommand starts the polling thread.
        return START_STICKY;
    }

    /**
     * Returns the first element of the array, or null when the body is empty, is not a JSON array,
     * or is an empty array, because getJSONObject(0) then throws.
     */
    private JSONObject data() {
        String d = send();
        JSONObject ob = null;

        try {
            JSONArray jsonArray = new JSONArray(d);

           ob = jsonArray.getJSONObject(0);

        } catch (JSONException e) {
        }

        return ob;
    }

    /**
     * Reads the whole body line by line and rejoins the lines with newlines. Any failure,
     * including a connect or read taking over 2000 ms, yields an empty string. The finally block
     * disconnects whenever a connection was opened.
     */
    private String send() {
        HttpURLConnection connection = null;
        try
            {
               URI uri = new URI(urlAddress);
                // Parsing as a URI first makes a malformed address throw and fall through to the
                // empty-string result.
                URL serverAddress = new URL(uri.toString());
                connection = (HttpURLConnection) serverAddress.openConnection();

                //set up some things on the connection
                connection.setConnectTimeout(2000);
                connection.setReadTimeout(2000);

                //and connect!
                connection.connect();

                InputStream inputStream = connection.getInputStream();

                BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder total = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) {
                        total.append(line).append('\n');
                    }
                    r.close();
              return     total.toString();

            }
            catch (Exception e){

            }
            finally {
                if (connection != null) connection.disconnect();
            }

        return "";
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        // Copied to a local so the field is cleared before the interrupt; the woken thread then
        // sees null and returns.
        Thread t = nThread;
        nThread = null;
        if (t != null) t.interrupt();
    }
}
