/*
 * Sends requests to a Backendless backend. The Load methods and downloadFile hand a URL built from
 * the base url to Sender or ImageUrl tasks. RedNewUser and Comment each save one row through the
 * Backendless SDK. On success they record the result in Home.mydb and refresh the Home screen; on
 * failure they only show a toast.
 */
package com.synofen.Con8BallComp;

import android.content.Context;
import android.widget.ImageView;
import android.widget.Toast;

import com.backendless.Backendless;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;

import java.util.HashMap;
import java.util.Map;

public class BackEndLessHelper {

    /**
     * url is the base that every Load and download path is appended to, while the two save methods
     * use Defaults.SERVER_URL instead.
     */
    String url ; String CompId;

    public BackEndLessHelper(String url) {
        this.url = url;
    }
    public void LoadUrl() {
        new Sender().execute(url + "/data/first_page");
    }
    public void LoadCount() {
        // Do this to load the list of users
        Home.Trigger = 0 ;
        // props=username limits the returned columns to username.
        new Sender().execute(url + "/data/reg?props=username");
    }
    public void LoadUsers() {
        // Do this to load the list of users
        // %2C is an encoded comma, so props asks for only the username and Email columns.
        new Sender().execute(url + "/data/reg?props=username%2CEmail");
    }
    public void LoadGifts() {
    }
    public void LoadCommnts() {
        new Sender().execute(url + "/data/Comments");
    }
    public void downloadFile(String url , ImageView im) {

        // The parameter url is a path joined to the base this.url with no separator added, so base
        // "B" and path "/p" give "B/p".
        new ImageUrl().execute(this.url + url , im);
    }



    public void RedNewUser(final Context c , final String username , final String Email) {

        // Server URL and app setup are repeated on every call, so this method needs no earlier
        // initialization.
        Backendless.setUrl( Defaults.SERVER_URL );
        Backendless.initApp(c , Defaults.APPLICATION_ID , Defaults.API_KEY );

        Map row = new HashMap();
        row.put( "username", username);
        row.put( "Email", Email);



        // The save is asynchronous, so the local flags and the page change happen only once the
        // server reports success.
        Backendless.Data.of( "reg" ).save( row, new AsyncCallback<Map>()
        {
            public void handleResponse( Map response )
            {
                Home.mydb.SetIsReged();
                Home.mydb.SetCompId(CompId);
                Home.mydb.SetEmail(Email);
                Home.mydb.SetUserName(username);
                Home.GoToPageTow();
                Toast.makeText(c, "تم تسجيلك بنجاح" , Toast.LENGTH_SHORT).show();
            }

            public void handleFault( BackendlessFault fault )
            {
                // an error has occurred, the error code can be retrieved with fault.getCode()

                Toast.makeText(c, "للاسف فشل تسجيلك رجاء الاعادة لاحقا" , Toast.LENGTH_SHORT).show();
            }
        });
    }


    public void Comment(final Context c ,  String Comment) {

        Backendless.setUrl( Defaults.SERVER_URL );
        Backendless.initApp(c , Defaults.APPLICATION_ID , Defaults.API_KEY );

        Map row = new HashMap();
        // Email and username come from the local user table and are empty strings when that table
        // has no row.
        row.put( "Email", Home.mydb.GetEmail());
        row.put( "Username", Home.mydb.GetUserName());
        row.put( "Comment", Comment);
        row.put( "type", "0");



        Backendless.Data.of( "Comments" ).save( row, new AsyncCallback<Map>()
        {
            public void handleResponse( Map response )
            {
                // The local flag is set before the comment list is reloaded.
                Home.mydb.SetAlardyCommented();
                Home.RefrashComments();
                Toast.makeText(c, "تم ارسال التعليق بنجاح" , Toast.LENGTH_SHORT).show();
            }

            public void handleFault( BackendlessFault fault )
            {
                // an error has occurred, the error code can be retrieved with fault.getCode()

                Toast.makeText(c, "للاسف فشل تسجيلك رجاء الاعادة لاحقا" , Toast.LENGTH_SHORT).show();
            }
        });
    }

}
