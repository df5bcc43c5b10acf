/*
 * Registration screen. Reg checks the entered code against Home.Code, keeps the email and username
 * in static fields, shows a spinner and starts a Sender task for the reg data URL.
 * RegCompletChecker then takes the response as JSON array text. Because it is static, it works
 * through the saved activity and dialog. It compares the array length with Home.Max and either
 * calls Home.B.RedNewUser and closes the screen or shows a toast.
 */
package com.synofen.Con8BallComp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;

public class reg extends Activity {

    public static Activity activity;
    public static String Email;
    public static String username;
    /**
     * Set to 0 when a request starts and to 1 when RegCompletChecker runs.
     */
    public static int Trigger;
    public static ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);

    }

    public void CloseMe(View view) {
        finish();

    }

public void Reg (View view){
        activity=this;
    Email=((EditText)findViewById(R.id.email)).getText().toString();
    username=((EditText)findViewById(R.id.username)).getText().toString();
  String code =  ((EditText)findViewById(R.id.code)).getText().toString();

    // On a wrong code only a toast is shown and no request is sent.
    if(code.equals(Home.Code)){

Trigger=0;
        new Sender().execute((Home.B.url+"/data/reg?props=email"));
dialog= new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("رجاء انتظر");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }else {
        Toast.makeText(this, "كود التسجيل خاطئ يرجى اعادة العملية . شكرا", Toast.LENGTH_SHORT).show();
    }


}

   public static void RegCompletChecker(String Data){
    Trigger=1;
       try {

          // Dismissed first so the spinner closes even when parsing fails.
          dialog.dismiss();
           JSONArray jsonArray=new JSONArray(Data);
           ((TextView)Home.RootView.findViewById(R.id.UsersCountDown)).setText(jsonArray.length()+" / "+ Home.Max);
           // Home.Max is parsed as an integer. For example, 3 entries against "5" gives 3 < 5 and
           // the user is registered, while 5 entries shows the limit toast. A non-numeric Max
           // throws and ends in the error toast.
           if(jsonArray.length()<Integer.valueOf(Home.Max)){
           Home.B.RedNewUser(activity,username,Email);
           activity.finish();}else
           {
               Toast.makeText(activity, "للاسف عد المشتركين وصل لحده الاقصى . و لا يمكنك المشاركة ", Toast.LENGTH_SHORT).show();
           }
       }
       catch (Exception e){
// Nested try, so any failure while showing the error toast is swallowed.
try {
    Toast.makeText(activity, "لقد حدث خطاء رجاء اعادة الحاولة لاحقا", Toast.LENGTH_SHORT).show();
}catch (Exception e1){}
       }



   }



}
