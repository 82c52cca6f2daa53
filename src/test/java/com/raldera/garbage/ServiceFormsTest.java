/*
 * Robolectric tests of the service request forms: each test opens one service's detail screen from
 * MainActivity's Servizi list, fills it in as a user would, and sends it. GreenMail runs an SMTP
 * server whose account uses the app's sender address and password from preferences, and the tests
 * check the message it received. The fields controller and activity are replaced by Open, and
 * again by TakePhoto when it recreates the screen; V, Text and Type always act on the current
 * activity. Send and AwaitToast depend on the toast list starting empty, which is why setUp and
 * some tests reset it.
 */
package com.raldera.garbage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

import jakarta.activation.CommandMap;
import jakarta.activation.MailcapCommandMap;
import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/**
 * Each service form filled and sent as a user does it, the mail read back from
 * GreenMail, which stands in for the service account's SMTP host (stubs/hosts).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceFormsTest {

    /**
     * This regex matches a "Data:" line with a dd-dd-dddd date; the forms that take a photo put
     * this line first in the body.
     */
    private static final String PHOTO_DATE = "Data: \\d{2}-\\d{2}-\\d{4}";

    private Application app;
    private GreenMail greenMail;
    private ActivityController<HomeServiceDetailActivity> controller;
    private HomeServiceDetailActivity activity;

    @Before
    public void setUp() {
        app = CityFixture.PassedCheck();
        // AwaitToast returns as soon as any toast exists, so an earlier toast left in the list
        // would end the wait too early.
        ShadowToast.reset(); // the start's own toast
        // FileProvider caches its roots statically, and each test has new storage folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The server takes plain SMTP on port 587 of the loopback address, and the sent forms are
        // read back from it.
        greenMail = new GreenMail(new ServerSetup(587, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        String user = ZoAppPreferences.getString("usr_city_notify_service_email", app);
        // The login and the address both take the app's configured sender address, and the
        // password is the stored one; wrongPasswordToastsAuthFailure changes only the stored
        // password, so login fails.
        greenMail.setUser(user, user, ZoAppPreferences.getString("usr_city_notify_service_email_pwd", app));
        // GreenMail reads with Jakarta Mail; android-mail's mailcap would hand it javax handlers.
        MailcapCommandMap mailcap = new MailcapCommandMap();
        // Each entry becomes a mailcap line; for example "text/plain;;text_plain" becomes
        // "text/plain;; x-java-content-handler=org.eclipse.angus.mail.handlers.text_plain".
        for (String type : new String[]{"text/plain;;text_plain", "text/html;;text_html",
                "multipart/*;;multipart_mixed", "message/rfc822;;message_rfc822"})
            mailcap.addMailcap(type.replace(";;", ";; x-java-content-handler=org.eclipse.angus.mail.handlers."));
        // The default command map is JVM-wide, so it is set again before each test rather than
        // only once.
        CommandMap.setDefaultCommandMap(mailcap);
    }

    @After
    public void tearDown() {
        // Stopping the server frees port 587 for the next test's server.
        greenMail.stop();
    }

    @Test
    public void segnalaSendsPhotoWithTimeAndPosition() throws Exception {
        // Location is granted before the screen opens, and the simulated fix below is then
        // delivered to any listener the screen registered.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Open(1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5);
        fix.setLongitude(9.25);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        File photo = TakePhoto(false);
        Type(R.id.svcs_segnala_messaggio, "Cassonetto rotto");
        Type(R.id.svcs_segnala_phone, "0123456");
        // The body is a regular expression, so the dots in the coordinates are escaped and the
        // time line matches any hh:mm:ss.
        AssertMail(Send(R.id.btn_segnala_ok), "segnalazioni@comune.cittadina.example",
                "Segnalazione - Comune di Cittadina", PHOTO_DATE + "\nOra: \\d{2}:\\d{2}:\\d{2}"
                        + "\nPosizione: Lat: 45\\.5\nPosizione: Lon: 9\\.25"
                        + "\nMessaggio: Cassonetto rotto\nTelefono: 0123456", photo);
        // After a successful send, the text fields are cleared, the photo placeholder text is
        // shown again and the position label returns to its resource text.
        AssertCleared(R.id.svcs_segnala_messaggio, R.id.svcs_segnala_phone);
        assertEquals(View.VISIBLE, V(R.id.svcs_segnala_image_text).getVisibility());
        assertEquals(app.getString(R.string.home_svcs_segnala_position_lat),
                Text(R.id.home_svcs_text_position_lat));
    }

    @Test
    public void ingombrantiSendsChosenVolume() throws Exception {
        // The service id is the 1-based row in the Servizi list; Open clicks row id minus one.
        Open(2);
        V(R.id.radio_ingo_mc_2).performClick();
        FillRequest(R.id.svcs_ingo_messaggio, R.id.svcs_ingo_nome, R.id.svcs_ingo_phone, R.id.svcs_ingo_mail);
        AssertMail(Send(R.id.btn_ingo_ok), "ritiri@comune.cittadina.example",
                "Ritiro ingombranti - Comune di Cittadina", RequestBody("2 mc"), null);
        AssertCleared(R.id.svcs_ingo_messaggio, R.id.svcs_ingo_nome, R.id.svcs_ingo_phone, R.id.svcs_ingo_mail);
        // Sending also resets the volume choice to its first radio button.
        assertTrue(((RadioButton) V(R.id.radio_ingo_mc_1)).isChecked());
    }

    @Test
    public void raeeSendsChosenVolume() throws Exception {
        Open(3);
        V(R.id.radio_raee_mc_3).performClick();
        FillRequest(R.id.svcs_raee_messaggio, R.id.svcs_raee_nome, R.id.svcs_raee_phone, R.id.svcs_raee_mail);
        AssertMail(Send(R.id.btn_raee_ok), "ritiri@comune.cittadina.example",
                "Ritiro RAEE - Comune di Cittadina", RequestBody("3 mc"), null);
        AssertCleared(R.id.svcs_raee_messaggio, R.id.svcs_raee_nome, R.id.svcs_raee_phone, R.id.svcs_raee_mail);
        assertTrue(((RadioButton) V(R.id.radio_raee_mc_1)).isChecked());
    }

    @Test
    public void sfalciSendsChosenVolume() throws Exception {
        Open(4);
        V(R.id.radio_sfalci_mc_more).performClick();
        FillRequest(R.id.svcs_sfalci_messaggio, R.id.svcs_sfalci_nome, R.id.svcs_sfalci_phone, R.id.svcs_sfalci_mail);
        AssertMail(Send(R.id.btn_sfalci_ok), "ritiri@comune.cittadina.example",
                "Ritiro sfalci e potature - Comune di Cittadina", RequestBody("Oltre 3 mc"), null);
        AssertCleared(R.id.svcs_sfalci_messaggio, R.id.svcs_sfalci_nome, R.id.svcs_sfalci_phone, R.id.svcs_sfalci_mail);
        assertTrue(((RadioButton) V(R.id.radio_sfalci_mc_1)).isChecked());
    }

    @Test
    public void preventiviSendsChosenServiceType() throws Exception {
        Open(5);
        Spinner types = V(R.id.preventivi_spinner);
        // setSelection only takes effect through the listener once the looper runs, which is why
        // Idle follows.
        types.setSelection(2);
        Idle();
        Type(R.id.svcs_preventivi_messaggio, "Cantina");
        Type(R.id.svcs_preventivi_nome, "Mario Rossi");
        Type(R.id.svcs_preventivi_phone, "0123456");
        AssertMail(Send(R.id.btn_preventivi_ok), "preventivi@comune.cittadina.example",
                "Richiesta di preventivo - Comune di Cittadina", "Tipo di servizio: Noleggio cassoni"
                        + "\nMessaggio: Cantina\nNome: Mario Rossi\nTelefono: 0123456", null);
        AssertCleared(R.id.svcs_preventivi_messaggio, R.id.svcs_preventivi_nome, R.id.svcs_preventivi_phone);
        // After sending, the spinner goes back to its first entry.
        assertEquals(0, types.getSelectedItemPosition());
    }

    @Test
    public void annunciShowsPageThenSendsListingWithPhoto() throws Exception {
        Open(6);
        WebView page = V(R.id.svcs_annunci_read_webview);
        String url = ZoAppPreferences.getString("usr_home_market_page_url", app);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The WebView never really loads a page here, so the test calls the client's
        // onPageFinished itself before it uses the button that opens the listing form.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        V(R.id.svcs_annunci_ins_req_fab).performClick();
        Idle();
        File photo = TakePhoto(false);
        Type(R.id.svcs_annunci_titolo, "Bicicletta");
        Type(R.id.svcs_annunci_messaggio, "Regalo bici");
        Type(R.id.svcs_annunci_mail, "mario@example.it");
        AssertMail(Send(R.id.btn_annunci_ok), "annunci@comune.cittadina.example",
                "Nuovo annuncio - Comune di Cittadina", PHOTO_DATE + "\nTitolo: Bicicletta"
                        + "\nMessaggio: Regalo bici\nTelefono: \nE-mail: mario@example\\.it", photo);
        AssertCleared(R.id.svcs_annunci_titolo, R.id.svcs_annunci_messaggio, R.id.svcs_annunci_mail);
        assertEquals(View.VISIBLE, V(R.id.svcs_annunci_image_text).getVisibility());
    }

    @Test
    public void photoTakenWhileTheScreenWasRecreatedIsShownAndSent() throws Exception {
        Open(6);
        V(R.id.svcs_annunci_ins_req_fab).performClick();
        // Here the screen is destroyed and rebuilt while the camera is out, and the form must
        // still be visible and send the photo the new instance received.
        File photo = TakePhoto(true);
        assertEquals(View.VISIBLE, V(R.id.scroll_svcs_annunci).getVisibility());
        Type(R.id.svcs_annunci_titolo, "Bicicletta");
        Type(R.id.svcs_annunci_messaggio, "Regalo bici");
        Type(R.id.svcs_annunci_mail, "mario@example.it");
        AssertMail(Send(R.id.btn_annunci_ok), "annunci@comune.cittadina.example",
                "Nuovo annuncio - Comune di Cittadina", "(?s).*Titolo: Bicicletta.*", photo);

        // Send already consumed the first toast; without this reset the wait below would return it
        // at once.
        ShadowToast.reset();
        Open(1);
        photo = TakePhoto(true);
        Type(R.id.svcs_segnala_messaggio, "Cassonetto rotto");
        Type(R.id.svcs_segnala_phone, "0123456");
        V(R.id.btn_segnala_ok).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.mail_sent_msg_ok), AwaitToast());
        // This is the second message the server received, so it is at index 1.
        AssertMail(greenMail.getReceivedMessages()[1], "segnalazioni@comune.cittadina.example",
                "Segnalazione - Comune di Cittadina", "(?s).*Messaggio: Cassonetto rotto.*", photo);
    }

    @Test
    public void checksStopInOrderAndSegnalaWithoutPositionAsks() throws Exception {
        Open(1);
        TakePhoto(false);
        Type(R.id.svcs_segnala_messaggio, "Rifiuti abbandonati");
        Type(R.id.svcs_segnala_phone, "0123456");
        V(R.id.btn_segnala_ok).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Without a position, the confirmation dialog comes first and nothing is sent until it is
        // accepted.
        assertEquals(app.getString(R.string.home_svcs_msg_no_pos), shadowOf(ask).getMessage());
        assertEquals(0, greenMail.getReceivedMessages().length);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.mail_sent_msg_ok), AwaitToast());
        assertEquals(1, greenMail.getReceivedMessages().length);

        Open(2);
        // The checks stop at the first failure, in this order: message, name, contact, network.
        // Each round clicks send, expects that round's alert and then fills the field it named, so
        // the next round reaches the next check. The 0 marks the network round, in which no field
        // is filled.
        int[] fields = {R.id.svcs_ingo_messaggio, R.id.svcs_ingo_nome, R.id.svcs_ingo_mail, 0};
        int[] messages = {R.string.home_svcs_msg_no_info, R.string.home_svcs_msg_no_name,
                R.string.home_svcs_msg_no_ctc, R.string.home_svcs_msg_no_net};
        for (int i = 0; i < fields.length; i++) {
            if (i == 3)
                shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            V(R.id.btn_ingo_ok).performClick();
            assertEquals(app.getString(messages[i]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            if (fields[i] != 0)
                Type(fields[i], "x");
        }
    }

    @Test
    public void wrongPasswordToastsAuthFailure() throws Exception {
        ZoAppPreferences.setString("usr_city_notify_service_email_pwd", "wrong", app);
        Open(4);
        FillRequest(R.id.svcs_sfalci_messaggio, R.id.svcs_sfalci_nome, R.id.svcs_sfalci_phone, R.id.svcs_sfalci_mail);
        V(R.id.btn_sfalci_ok).performClick();
        assertEquals(app.getString(R.string.mail_sent_msg_fail_auth), AwaitToast());
        // After the authentication failure, nothing reached the server.
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    /** MainActivity, Servizi in the bottom navigation, the service's row, its detail screen. */
    private void Open(int serviceId) {
        // Each call builds a new MainActivity, so a test can call Open again after sending.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.main_navigation)).setSelectedItemId(R.id.nav_servizi);
        Idle();
        ListView list = null;
        // The service list lives in a page inside the home fragment's child manager, found by its
        // class; if no such page were there, list would stay null.
        for (Fragment page : main.getSupportFragmentManager().findFragmentByTag("fd_home").getChildFragmentManager().getFragments())
            if (page instanceof Home_Page_ServiceFragment)
                list = page.getView().findViewById(R.id.home_list_view);
        // getChildAt needs the row laid out, and the position serviceId - 1 picks the service from
        // the 1-based id.
        list.performItemClick(list.getChildAt(serviceId - 1), serviceId - 1, serviceId - 1);
        Intent started = shadowOf(main).getNextStartedActivity();
        // The controller is kept, so TakePhoto can pause and recreate this same screen.
        controller = Robolectric.buildActivity(HomeServiceDetailActivity.class, started).setup();
        activity = controller.get();
        Idle();
    }

    /**
     * The camera app as Robolectric's package manager knows it: writes a real photo and returns OK.
     * If recreated, the system ends the screen meanwhile, and a new one from its saved state gets
     * the result before it is shown and laid out.
     */
    private File TakePhoto(boolean recreated) throws Exception {
        // The camera is registered with a filter for ACTION_IMAGE_CAPTURE in CATEGORY_DEFAULT,
        // which an implicit activity intent needs in order to match, so the screen finds an app to
        // take the photo.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, capture);
        V(R.id.frame_svcs_foto).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must come from the app's FileProvider, and its last segment is used as a
        // file name under the external Pictures folder.
        assertEquals("com.raldera.garbage.android.fileprovider", output.getAuthority());
        File photo = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        // A real 1600 by 1200 JPEG is written where the URI points; ImageIO.write returns false
        // when it has no JPEG writer, and the assertion catches that.
        assertTrue(ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", photo));
        if (recreated) {
            Bundle saved = new Bundle();
            // The old screen is paused, its state saved and then stopped, as the system does
            // before it ends a screen in the background.
            controller.pause().saveInstanceState(saved).stop();
            controller = Robolectric.buildActivity(HomeServiceDetailActivity.class, activity.getIntent())
                    .create(saved).start().restoreInstanceState(saved).postCreate(saved);
            activity = controller.get();
            // The result arrives after the state has been restored but before resume and visible,
            // so the new instance must take the photo without having been laid out.
            shadowOf(activity).callOnActivityResult(shot.requestCode, Activity.RESULT_OK, new Intent());
            controller.resume().visible();
        } else
            shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        Idle();
        return photo;
    }

    private void FillRequest(int message, int name, int phone, int mail) {
        Type(message, "Divano");
        Type(name, "Mario Rossi");
        Type(phone, "0123456");
        Type(mail, "mario@example.it");
    }

    private static String RequestBody(String volume) {
        // The returned text is a regex for AssertMail, so the dot in the address is escaped.
        return "Volume: " + volume + "\nMessaggio: Divano\nNome: Mario Rossi\nTelefono: 0123456\nE-mail: mario@example\\.it";
    }

    /** Presses OK, waits for the task's toast and returns the one message GreenMail received. */
    private MimeMessage Send(int okId) throws Exception {
        V(okId).performClick();
        assertEquals(app.getString(R.string.mail_sent_msg_ok), AwaitToast());
        // Exactly one message must have arrived, so Send suits only the first send in a test.
        assertEquals(1, greenMail.getReceivedMessages().length);
        return greenMail.getReceivedMessages()[0];
    }

    private void AssertMail(MimeMessage mail, String to, String subject, String body, File photo) throws Exception {
        assertEquals(to, mail.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals(ZoAppPreferences.getString("usr_city_notify_service_email", app), mail.getFrom()[0].toString());
        assertEquals(subject, mail.getSubject());
        // The body is expected as a multipart message: part 0 is the text and part 1, if there is
        // one, is the photo.
        MimeMultipart parts = (MimeMultipart) mail.getContent();
        // Line endings become \n, so the expected regex can use \n; String.matches must match the
        // whole text.
        String text = ((String) parts.getBodyPart(0).getContent()).replace("\r\n", "\n");
        assertTrue(text, text.matches(body));
        assertEquals(photo == null ? 1 : 2, parts.getCount());
        if (photo != null) {
            assertEquals(photo.getName(), parts.getBodyPart(1).getFileName());
            // The attachment must carry the photo's file name and exactly its bytes.
            assertArrayEquals(Files.readAllBytes(photo.toPath()), parts.getBodyPart(1).getInputStream().readAllBytes());
        }
    }

    private void AssertCleared(int... ids) {
        for (int id : ids)
            assertEquals("", Text(id));
    }

    /** The task sends in the background and toasts on the main looper. */
    private static String AwaitToast() throws InterruptedException {
        // This polls up to 1000 times, 10 ms apart, about ten seconds in all, and idles the main
        // looper each time so a toast posted from the background send can appear. It returns null
        // if none appears.
        for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static void Idle() {
        // Only main-looper tasks due within the next 100 ms of the simulated clock are run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private <T extends View> T V(int id) {
        return activity.findViewById(id);
    }

    private String Text(int id) {
        return ((TextView) V(id)).getText().toString();
    }

    private void Type(int id, String text) {
        ((EditText) V(id)).setText(text);
    }
}
