/*
 * Runs Home, reg and the notic service under Robolectric against BackendlessServer, so every
 * request travels over real HTTP and every reply returns through Sender. Each test gets a fresh
 * server on the port of Defaults.SERVER_URL, stopped afterwards. The server is seeded with one
 * first_page row (code c8, Max 3) and one registered user, ali. waitFor drives the main looper
 * until a condition holds, which lets background replies reach the screen. item, page, poller and
 * notice read the resulting state.
 */
package com.synofen.Con8BallComp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.util.function.BooleanSupplier;

import stubs.BackendlessServer;

/** Each use of the app from its start, against the server stand-in on the port of backendless.url. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    BackendlessServer server;
    String compId;

    @Before
    public void startServer() throws Exception {
        // The files folder is the app's mipmap resources, so the row's image path is served from
        // there.
        server = new BackendlessServer(URI.create(Defaults.SERVER_URL).getPort(), new File("src/main/res/mipmap"));
        // Max is stored as the number 3 and read by the app with getString as "3". compId is the
        // generated objectId that the DB is later compared with.
        compId = server.insert("first_page", new JSONObject("{Code: 'c8', Max: 3, image: '/files/ic_launcher.png'}")).getString("objectId");
        server.insert("reg", new JSONObject("{username: 'ali', Email: 'ali@x.com'}"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to ten seconds, failing with "timed out" after that.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs what has been posted to the main thread, which is where the AsyncTask results
            // land; without it no checker would ever run.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String item(int list, int i) {
        return (String) ((ListView) Home.RootView.findViewById(list)).getAdapter().getItem(i);
    }

    static int page() {
        return ((ViewFlipper) Home.RootView.findViewById(R.id.pages)).getDisplayedChild();
    }

    Home startHome() throws Exception {
        Home home = Robolectric.setupActivity(Home.class);
        // ListChecker sets this adapter whenever the Comments reply arrives, even for an empty
        // table, so a non-null adapter marks that load as answered.
        waitFor(() -> ((ListView) home.findViewById(R.id.comments)).getAdapter() != null);
        return home;
    }

    reg openReg(Home home, String code) {
        home.OpenReg(null);
        // Builds reg from the intent OpenReg started, as the system would.
        reg r = Robolectric.buildActivity(reg.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) r.findViewById(R.id.email)).setText("sara@x.com");
        ((EditText) r.findViewById(R.id.username)).setText("sara");
        ((EditText) r.findViewById(R.id.code)).setText(code);
        r.Reg(null);
        return r;
    }

    @Test
    public void startShowsWhatTheServerHolds() throws Exception {
        server.insert("reg", new JSONObject("{username: 'omar', Email: 'omar@x.com'}"));
        server.insert("Comments", new JSONObject("{Username: 'ali', Comment: 'hello'}"));
        server.insert("Comments", new JSONObject("{Username: 'omar', Comment: 'good luck'}"));
        Home home = startHome();
        ImageView image = home.findViewById(R.id.image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        assertEquals(48, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // ali and omar are registered against Max 3.
        assertEquals("2 / 3", ((TextView) home.findViewById(R.id.UsersCountDown)).getText().toString());
        // Index 1 because ali, inserted in startServer, is row 0.
        assertEquals("omar : omar@x.com", item(R.id.users, 1));
        assertEquals("ali : hello", item(R.id.comments, 0));
        assertEquals("omar : good luck", item(R.id.comments, 1));
        assertEquals(notic.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        assertEquals(0, page());
    }

    @Test
    public void signUpSavesTheUserThroughTheSdk() throws Exception {
        Home home = startHome();
        reg r = openReg(home, "c8");
        // Switching to page two is the visible sign of a completed sign-up; sara is row 1, after
        // ali.
        waitFor(() -> page() == 1);
        assertEquals("sara@x.com", server.rows("reg", null).getJSONObject(1).getString("Email"));
        assertEquals("sara", server.rows("reg", null).getJSONObject(1).getString("username"));
        assertTrue(Home.mydb.isReged() && Home.mydb.CompId(compId));
        assertEquals("sara", Home.mydb.GetUserName());
        assertEquals("sara@x.com", Home.mydb.GetEmail());
        assertEquals("تم تسجيلك بنجاح", ShadowToast.getTextOfLatestToast());
        assertTrue(r.isFinishing());
    }

    @Test
    public void signUpRefusesAWrongCodeAndAFullCompetition() throws Exception {
        Home home = startHome();
        openReg(home, "wrong");
        // Asserted without waiting, so the wrong code is refused before any reply is needed.
        assertEquals("كود التسجيل خاطئ يرجى اعادة العملية . شكرا", ShadowToast.getTextOfLatestToast());

        server.insert("reg", new JSONObject("{username: 'omar', Email: 'omar@x.com'}"));
        server.insert("reg", new JSONObject("{username: 'huda', Email: 'huda@x.com'}"));
        // reg now holds ali, omar and huda, three rows against Max 3, so the competition is full.
        // The second toast is this refusal.
        openReg(home, "c8");
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("للاسف عد المشتركين وصل لحده الاقصى . و لا يمكنك المشاركة ", ShadowToast.getTextOfLatestToast());
        // Still three rows: the refused user was not stored.
        assertEquals(3, server.rows("reg", null).length());
        assertFalse(Home.mydb.isReged());

        reg r = Robolectric.buildActivity(reg.class).setup().get();
        r.CloseMe(null);
        assertTrue(r.isFinishing());
    }

    void storeUser(String comp) {
        DB db = new DB(RuntimeEnvironment.getApplication());
        // SetIsReged goes first so that, per DB's rules, the setters after it update that row
        // instead of adding rows the getters never read.
        db.SetIsReged();
        db.SetCompId(comp);
        db.SetEmail("sara@x.com");
        db.SetUserName("sara");
    }

    @Test
    public void returningUserOfTheSameCompetitionSeesPageTwo() throws Exception {
        storeUser(compId);
        startHome();
        waitFor(() -> page() == 1);
    }

    @Test
    public void returningUserOfAnotherCompetitionSignsUpAgain() throws Exception {
        storeUser("an old competition");
        startHome();
        // Waits for the mismatch with compId to clear the registration.
        waitFor(() -> !Home.mydb.isReged());
        assertEquals(0, page());
    }

    @Test
    public void commentIsPostedOnce() throws Exception {
        storeUser(compId);
        Home home = startHome();
        ((EditText) home.findViewById(R.id.comment)).setText("hi all");
        home.SendComment(null);
        waitFor(() -> ((ListView) home.findViewById(R.id.comments)).getAdapter().getCount() == 1);
        JSONObject saved = server.rows("Comments", null).getJSONObject(0);
        // The saved row carries the stored email and name, the typed text and a type of 0.
        assertEquals("{sara@x.com, sara, hi all, 0}", "{" + saved.get("Email") + ", " + saved.get("Username")
                + ", " + saved.get("Comment") + ", " + saved.get("type") + "}");
        assertEquals("sara : hi all", item(R.id.comments, 0));
        assertTrue(Home.mydb.AlardyCommented());

        // Refused locally by the flag set after the first success.
        home.SendComment(null);
        assertEquals("لقد ارسلت تعليقك من قبل", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentFailingOnTheServerIsNotMarkedAsSent() throws Exception {
        storeUser(compId);
        Home home = startHome();
        // With the server down the comment request fails. That must show the failure toast and
        // leave the flag unset, so the user can retry.
        server.stop();
        home.SendComment(null);
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("للاسف فشل تسجيلك رجاء الاعادة لاحقا", ShadowToast.getTextOfLatestToast());
        assertFalse(Home.mydb.AlardyCommented());
    }

    static Thread poller() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            StackTraceElement[] st = t.getStackTrace();
            // The top frame is sleep and its caller is in notic or one of its nested classes.
            // Returns null until that thread first sleeps.
            if (st.length > 1 && st[0].getMethodName().equals("sleep") && st[1].getClassName().startsWith(notic.class.getName())) {
                return t;
            }
        }
        return null;
    }

    /** Interrupts the polling thread's sleep and waits until it sleeps again after its round. */
    static void round(Thread t) throws InterruptedException {
        t.interrupt();
        // sleep clears the interrupt flag when it throws, so a cleared flag plus the thread
        // sleeping again means one full round ran. This relies on notic's loop continuing after an
        // interrupted sleep.
        waitFor(() -> !t.isInterrupted() && poller() == t);
    }

    static String notice() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Text of the first notification, or null when none is posted.
        return shadowOf(nm).size() == 0 ? null : shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void noticShowsEachNoticeOnce() throws Exception {
        server.insert("notic", new JSONObject("{notic: 'the draw is tonight'}"));
        Robolectric.buildService(notic.class).create().startCommand(0, 1);
        waitFor(() -> poller() != null);
        Thread t = poller();
        round(t);
        assertEquals("the draw is tonight", notice());

        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        round(t);
        assertNull(notice());

        server.stop();
        // A fresh server on the same port starts with empty tables, and the running poller keeps
        // using it without a restart.
        server = new BackendlessServer(URI.create(Defaults.SERVER_URL).getPort(), null);
        server.insert("notic", new JSONObject("{notic: 'winners announced'}"));
        round(t);
        assertEquals("winners announced", notice());
    }
}
