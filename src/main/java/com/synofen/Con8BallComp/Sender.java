/*
 * Fetches a URL's whole body in the background. Back on the main thread, it routes the body to
 * reg's or Home's checkers by substrings of that URL. A failed request yields "".
 */
package com.synofen.Con8BallComp;

import android.os.AsyncTask;

import java.net.URL;
import java.util.Scanner;

/**
 * GETs its url and hands the body to the screen that asked for it, chosen by the url; the body is
 * "" when the request fails.
 */
public class Sender extends AsyncTask<String, Void, String> {

    String url;

    @Override
    protected String doInBackground(String... params) {
        url = params[0];
        try (Scanner body = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter makes the whole stream one token. An empty body makes next() throw,
            // which also ends in "".
            return body.useDelimiter("\\A").next();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onPostExecute(String Data) {
        // Order matters: a users-list url with props=username%2CEmail does not end with
        // props=username, so it reaches the list branch instead of the count.
        if (url.contains("props=email")) {
            if (reg.Trigger == 0) reg.RegCompletChecker(Data);
        } else if (url.contains("/data/first_page")) {
            Home.FirstPageChecker(Data);
        } else if (url.endsWith("props=username")) {
            if (Home.Trigger == 0) Home.CountChecker(Data);
        } else if (url.contains("props=username%2CEmail")) {
            Home.ListChecker(Data, R.id.users, "username", "Email");
        } else if (url.contains("/data/Comments")) {
            Home.ListChecker(Data, R.id.comments, "Username", "Comment");
        }
    }
}
