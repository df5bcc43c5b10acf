/*
 * Runs the launcher screen and receives the server's replies. onCreate fills the static fields,
 * starts the notic service and fires four loads through B. Sender later passes each reply to
 * FirstPageChecker, CountChecker or ListChecker, which reach the screen only through RootView. The
 * statics let these callbacks, which have no activity reference, update the views, and each new
 * Home replaces them. CountChecker prints Max, which only FirstPageChecker sets.
 */
package com.synofen.Con8BallComp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The launcher: page one shows the competition's image, the user count and the sign-up button;
 * page two lists the users and the comments. Sender hands the server's replies to the static
 * checkers below.
 */
public class Home extends Activity {

    public static DB mydb;
    public static BackEndLessHelper B;
    public static String Code;
    public static String Max;
    /**
     * Set to 1 by the first CountChecker and never reset, not even by onCreate. Sender skips
     * CountChecker unless it is 0, so the count text is written once per process.
     */
    public static int Trigger;
    public static View RootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Set before the loads below, since every checker finds its views through it.
        RootView = getWindow().getDecorView();
        mydb = new DB(this);
        B = new BackEndLessHelper(Defaults.SERVER_URL + "/" + Defaults.APPLICATION_ID + "/" + Defaults.API_KEY);
        startService(new Intent(this, notic.class));
        B.LoadUrl();
        B.LoadCount();
        B.LoadUsers();
        B.LoadCommnts();
    }

    public void OpenReg(View view) {
        startActivity(new Intent(this, reg.class));
    }

    public void SendComment(View view) {
        // A local flag only; the server is not asked whether this user has commented.
        if (mydb.AlardyCommented()) {
            Toast.makeText(this, "لقد ارسلت تعليقك من قبل", Toast.LENGTH_SHORT).show();
            return;
        }
        B.Comment(this, ((EditText) findViewById(R.id.comment)).getText().toString());
    }

    public static void GoToPageTow() {
        ((ViewFlipper) RootView.findViewById(R.id.pages)).setDisplayedChild(1);
    }

    public static void RefrashComments() {
        B.LoadCommnts();
    }

    /**
     * The first row of first_page gives the sign-up code, the most users and the competition; a
     * stored registration opens page two for the same competition and is dropped for another.
     */
    public static void FirstPageChecker(String Data) {
        try {
            // Only the first row counts. An empty array, or the "" body of a failed request,
            // throws here, and Code, Max and B.CompId keep what they held.
            JSONObject row = new JSONArray(Data).getJSONObject(0);
            Code = row.getString("Code");
            Max = row.getString("Max");
            B.CompId = row.getString("objectId");
            B.downloadFile(row.getString("image"), RootView.findViewById(R.id.image));
            // Example: a stored registration for "an old competition" does not match the new
            // objectId, so it is cleared and page one stays.
            if (mydb.isReged()) {
                if (mydb.CompId(B.CompId)) {
                    GoToPageTow();
                } else {
                    mydb.SetUnReged();
                }
            }
        } catch (Exception e) {
            Log.d("tagger", "Error :  ==> " + e);
        }
    }

    public static void CountChecker(String Data) {
        // Set before parsing, so even an unreadable reply uses up the one allowed count update.
        // Two rows with Max "3" show "2 / 3".
        Trigger = 1;
        try {
            ((TextView) RootView.findViewById(R.id.UsersCountDown)).setText(new JSONArray(Data).length() + " / " + Max);
        } catch (Exception e) {
            Log.d("tagger", "Error :  ==> " + e);
        }
    }

    /**
     * Lists "first : second" of each row on the list view with this id.
     */
    public static void ListChecker(String Data, int id, String first, String second) {
        try {
            JSONArray rows = new JSONArray(Data);
            ArrayList<String> items = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                // optString gives "" for a missing key, so a row without its second field shows as
                // "ali : ".
                items.add(rows.getJSONObject(i).optString(first) + " : " + rows.getJSONObject(i).optString(second));
            }
            ((ListView) RootView.findViewById(id)).setAdapter(new ArrayAdapter<>(RootView.getContext(), android.R.layout.simple_list_item_1, items));
        } catch (Exception e) {
            Log.d("tagger", "Error :  ==> " + e);
        }
    }
}
