/*
 * Drives the app through Robolectric as a user would, against a back office started on port 8089,
 * to check chat on a file, scanned documents, and the message page and PDF views. Each test logs
 * in, prices and sends a simulation through the user-step helpers, then reaches each started
 * activity with AppHost.follow and asserts on shown texts, toasts and the back office's own
 * answers. The device's side is played here too: a small media provider under the "media"
 * authority, a camera step that writes a drawn JPEG where the app asked, and the hand delivery of
 * finished activities' results to their callers. The static home holds the screen of the latest
 * login, so disconnect and message steps act on it.
 */
package com.android.orca.cgifinance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.orca.cgifinance.widget.WheelView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import stub.backoffice.BackOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat on a file, scanned documents, and the web and image views, from the app's start, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi", shadows = ChatScanJobsTest.DeviceImagesMedia.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatScanJobsTest {
    /**
     * Home screen of the latest login, set by menu and by the message test; any step that
     * disconnects or opens a message needs a login earlier in the same test.
     */
    private static MaqueActivity home;

    /**
     * Runs once for the class, before any test; the app's requests and every URL built here go to
     * localhost:8089.
     */
    @BeforeClass
    public static void backOffice() {
        BackOffice.start(8089);
    }

    /**
     * Set up again before each test, so the provider's file list starts empty and its content Uris
     * count from 1 in each test.
     */
    @Before
    public void device() {
        Robolectric.setupContentProvider(MediaStoreHost.class, "media");
    }

    @Test
    public void chatOnADemandeGoesToTheRsAndTheRsAnswersItsCreator() throws Exception {
        // The seller sends a demande d'intervention for the name "Chatelain", then opens the
        // portfolio where the chat button acts on that simulation.
        Activity portfolio = portfolio(send(menu("vendeur.sud", "Vente2026!"), R.id.btn_demande_intervention, "Chatelain"));
        Activity chat = openChat(portfolio);
        // The header reads "Message simulation <id>"; removing the prefix leaves the simulation
        // id, used to find the file as the RS and to query its thread.
        String id = ((TextView) chat.findViewById(R.id.tv_header)).getText().toString().replace("Message simulation ", "");
        assertTrue(AppHost.texts(chat).contains("Aucun message pour cette simulation"));
        sendMessage(chat, "Le client demande 84 mois");

        // Logging out from the home screen lets the next login be the RS account.
        home.findViewById(R.id.btn_disconnect).performClick();
        Activity rsPortfolio = portfolio(menu("rs.sud", "Sud2026!"));
        // Filters the RS's portfolio by the id so openChat opens this simulation's thread.
        search(rsPortfolio, id);
        Activity rsChat = openChat(rsPortfolio);
        assertTrue(AppHost.texts(rsChat).containsAll(java.util.Arrays.asList("Lucas Martin", "Le client demande 84 mois")));
        sendMessage(rsChat, "D'accord pour 84 mois");

        // The back office's record of the thread: the seller's message must go from sender 11 to
        // recipient 10 and the reply from 10 back to 11, which is how the answer reaches the
        // creator of the file.
        String thread = get("api/getMessagesBySimulationId?simulationId=" + id);
        assertTrue(thread, thread.matches("(?s).*\"ExpediteurId\":\"11\",\"DestinataireId\":\"10\".*Le client demande 84 mois.*"));
        assertTrue(thread, thread.matches("(?s).*\"ExpediteurId\":\"10\",\"DestinataireId\":\"11\".*D'accord pour 84 mois.*"));
    }

    @Test
    public void documentsPhotographedByHandAndAutoAreUploadedListedAndViewed() throws Exception {
        // The demande d'intervention gives a file named "Scannard" that the scan screen can pick.
        TariproMenu menu = send(menu("vendeur.sud", "Vente2026!"), R.id.btn_demande_intervention, "Scannard");
        menu.findViewById(R.id.btn_scan_document).performClick();
        Activity scan = AppHost.follow(menu);
        AppHost.idle(500);
        // pickSimulation returns the label the chooser shows after picking, which the next
        // assertion expects to be the simulation id.
        String id = pickSimulation(scan, "Scannard");
        assertTrue(AppHost.texts(scan).toString(), AppHost.texts(scan).containsAll(java.util.Arrays.asList(id, "Scannard", "Identité", "Emprunteur", "Carte d'identité")));

        // Hand mode: the photo tap leaves a camera intent in AppHost.outsideIntent; takePhoto
        // answers it, and the activity the scan screen then starts is what the second follow
        // returns.
        scan.findViewById(R.id.btn_photo).performClick();
        Activity crop = AppHost.follow(scan);
        takePhoto(scan);
        crop = AppHost.follow(scan);
        // Confirming the crop finishes that screen; returnResult then plays Android's delivery of
        // its result to the scan screen.
        clickText(crop, "OK");
        returnResult(crop, scan);
        // Adds the cropped photo with the kind selected in the document spinner, listed below as
        // "1 - Carte d'identité".
        scan.findViewById(R.id.btn_ajouter).performClick();

        // The toggle switches to auto mode, in which the photo button starts ScanDocumentActivity,
        // as addAutoPhoto checks.
        scan.findViewById(R.id.toggole).performClick();
        // Index 1 of the document spinner is the kind listed below as "2 - Passeport".
        addAutoPhoto(scan, 1);
        assertTrue(AppHost.texts(scan).toString(), AppHost.texts(scan).containsAll(java.util.Arrays.asList("1 - Carte d'identité", "2 - Passeport")));
        // Deleting drops the Passeport entry just added; it is added again so the save carries two
        // documents.
        scan.findViewById(R.id.tv_supprimer).performClick();
        AppHost.idle(0);
        assertFalse(AppHost.texts(scan).contains("2 - Passeport"));
        addAutoPhoto(scan, 1);

        scan.findViewById(R.id.btn_sauvegarde).performClick();
        // Saving uploads the documents; success shows only as a toast, so the wait polls the
        // latest toast for up to 10 s.
        AppHost.waitFor("the upload", () -> "Vos documents sont attachés à la simulation".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Picking the same simulation again reloads its documents from the back office, now named
        // documentFile_… with their kinds.
        pickSimulation(scan, id);
        assertTrue(AppHost.texts(scan).toString(), AppHost.texts(scan).toString().matches(".*1 - documentFile_\\w+\\.jpeg\\nCarte d'identité,.*2 - documentFile_\\w+\\.jpeg\\nPasseport,.*"));
        // Documents already attached to the simulation are listed without the delete control.
        assertFalse(scan.findViewById(R.id.tv_supprimer).isShown());
        // each document with its own picture: the hand photo whole, the auto mode's page cut out of it
        assertEquals("536 x 464", viewedPicture(scan));
        ((com.android.orca.cgifinance.widget.coverflow.CoverFlowContainer) scan.findViewById(R.id.pager_container)).getViewPager().setCurrentItem(0, false);
        // the user's next tap comes well after the first, so it is not taken for a double tap
        AppHost.idle(400);
        // 800 x 600 is the size of the picture takePhoto draws.
        assertEquals("800 x 600", viewedPicture(scan));
    }

    /**
     * Takes one photo in auto mode and adds it under the document kind at index piece; needs auto
     * mode on and the scan screen in front.
     */
    private static void addAutoPhoto(Activity scan, int piece) throws Exception {
        scan.findViewById(R.id.btn_photo).performClick();
        Activity auto = AppHost.follow(scan);
        assertTrue(auto instanceof com.android.orca.cgifinance.scan_doc.ScanDocumentActivity);
        takePhoto(auto);
        // The scanned page is ready only once the scanning activity finishes itself, so the wait
        // polls isFinishing for up to 10 s before its result is handed back.
        AppHost.waitFor("the scanned page", auto::isFinishing, 10000);
        returnResult(auto, scan);
        ((android.widget.Spinner) scan.findViewById(R.id.sp_document)).setSelection(piece);
        scan.findViewById(R.id.btn_ajouter).performClick();
        AppHost.idle(0);
    }

    /** Taps the document in front and reads the size of the picture that the viewer shows. */
    private static String viewedPicture(Activity scan) throws Exception {
        // A real touch in the middle of the pager container, not performClick, opens the viewer on
        // the document in front.
        tap(scan.findViewById(R.id.pager_container));
        Activity viewer = AppHost.follow(scan);
        assertTrue(((TextView) viewer.findViewById(R.id.tv_header)).getText().toString().startsWith("documentFile_"));
        ImageView image = viewer.findViewById(R.id.image_view);
        // The wait ends only on a bitmap wider than 100 px, so no smaller drawable shown first is
        // measured.
        AppHost.waitFor("the image", () -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 100, 10000);
        Bitmap picture = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return picture.getWidth() + " x " + picture.getHeight();
    }

    @Test
    public void aTransferredFileRefusesChatAndItsScanScreenGuardsItsDocuments() throws Exception {
        // The file is sent with btn_save, so it carries no intervention request for chat to refer
        // to.
        Activity portfolio = portfolio(send(menu("vendeur.sud", "Vente2026!"), R.id.btn_save, "Transfertin"));
        search(portfolio, "Transfertin");
        portfolio.findViewById(R.id.btn_chat).performClick();
        AppHost.idle(0);
        // Chat is refused with a message in a dialog and no activity starts, hence follow
        // returning the portfolio itself; the dialog is dismissed before going on.
        assertTrue(AppHost.texts(portfolio).contains("Cette simulation ne fait l'objet d'aucune demande d'intervention."));
        assertTrue(AppHost.follow(portfolio) == portfolio);
        AppHost.dialog().dismiss();

        portfolio.findViewById(R.id.btn_scan).performClick();
        Activity scan = AppHost.follow(portfolio);
        // The scan screen opens on the file selected in the portfolio; its lists are loaded once
        // the document spinner has a selection.
        AppHost.waitFor("the lists", () -> ((android.widget.Spinner) scan.findViewById(R.id.sp_document)).getSelectedItem() != null, 10000);
        assertTrue(AppHost.texts(scan).contains("Transfertin"));
        // Adding with no photo and saving with no document are each refused with their own toast.
        scan.findViewById(R.id.btn_ajouter).performClick();
        assertEquals("Veuillez prendre une photo avant", ShadowToast.getTextOfLatestToast());
        scan.findViewById(R.id.btn_sauvegarde).performClick();
        assertEquals("Veuillez ajouter un document", ShadowToast.getTextOfLatestToast());

        scan.findViewById(R.id.btn_photo).performClick();
        AppHost.follow(scan);
        // The camera is cancelled: RESULT_CANCELED with no data must start nothing and leave no
        // photo to add.
        shadowOf(scan).receiveResult(AppHost.outsideIntent, Activity.RESULT_CANCELED, null);
        // Cleared so the last assertion sees only an intent from the auto-mode tap.
        AppHost.outsideIntent = null;
        assertNull(shadowOf(scan).peekNextStartedActivity());
        scan.findViewById(R.id.btn_ajouter).performClick();
        assertEquals("Veuillez prendre une photo avant", ShadowToast.getTextOfLatestToast());

        // With binding to the OpenCV engine service refused, auto mode's photo button must start
        // neither an activity nor the camera.
        shadowOf(scan.getApplication()).declareActionUnbindable("org.opencv.engine.BIND");
        scan.findViewById(R.id.toggole).performClick();
        scan.findViewById(R.id.btn_photo).performClick();
        assertTrue(AppHost.follow(scan) == scan);
        assertNull(AppHost.outsideIntent);
    }

    @Test
    public void messagePageAndPdfOpenInTheWebView() throws Exception {
        // Logs in directly; openMessage works from this home screen.
        home = AppHost.login("vendeur.sud", "Vente2026!");
        // Wheel position 1 is an HTML page served by the back office; the header shows its name.
        Activity page = openMessage(1);
        assertEquals("conditions-2027", ((TextView) page.findViewById(R.id.tv_header)).getText().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals("http://localhost:8089/app/conditions-2027.html", url);
        // The loaded URL really answers HTTP 200 from the back office.
        assertEquals(HttpURLConnection.HTTP_OK, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());

        // Position 0 is a PDF: the WebView loads the docs.google.com gview page with the PDF's URL
        // percent-encoded as its url parameter, not the PDF itself.
        Activity pdf = openMessage(0);
        assertEquals("grille-tarifaire-sgb-2027", ((TextView) pdf.findViewById(R.id.tv_header)).getText().toString());
        String gview = shadowOf((WebView) pdf.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals("https://docs.google.com/gview?embedded=true&url=http%3A%2F%2Flocalhost%3A8089%2Fdocs%2Fgrille-tarifaire-sgb-2027.pdf", gview);
    }

    // ------------------------------------------------------------------ the user's steps

    private static TariproMenu menu(String login, String password) throws Exception {
        // Logs in, keeps the home screen in home and taps the CGI market to reach the TariproMenu.
        home = AppHost.login(login, password);
        home.findViewById(R.id.cgi).performClick();
        return (TariproMenu) AppHost.follow(home);
    }

    /** Prices a crédit and sends it with a footer button (print first, then the action confirmed); returns the menu. */
    private static TariproMenu send(TariproMenu menu, int footerButton, String nom) throws Exception {
        // Prices a 60 000 crédit with 10 of apport, then picks the first tariff row.
        menu.findViewById(R.id.btn_tarifeur).performClick();
        Activity saisie = AppHost.follow(menu);
        ((TextView) saisie.findViewById(R.id.et_pa_tt)).setText("60000");
        ((TextView) saisie.findViewById(R.id.et_apport)).setText("10");
        saisie.findViewById(R.id.credit).performClick();
        saisie.findViewById(R.id.btn_tarifer).performClick();
        Activity tarif = AppHost.follow(saisie);
        ListView list = tarif.findViewById(R.id.bareme_list);
        // A row view built for position 0 lets performItemClick select the first tariff as a tap
        // would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        tarif.findViewById(footerButton).performClick();
        AppHost.idle(0);
        // The footer button opens the client dialog; its fields and comment are filled before OK.
        Dialog d = AppHost.dialog();
        ((TextView) d.findViewById(R.id.et_email_1)).setText(nom.toLowerCase() + "@mail.example");
        ((TextView) d.findViewById(R.id.et_nom)).setText(nom);
        ((TextView) d.findViewById(R.id.et_prenom)).setText("Anne");
        ((TextView) d.findViewById(R.id.et_telephone)).setText("0611223344");
        ((TextView) d.findViewById(R.id.et_commentaire)).setText("Merci de valider");
        d.findViewById(R.id.btn_ok).performClick();
        // Cleared before OK so the wait sees only the PDF intent this send hands out.
        AppHost.outsideIntent = null;
        // The PDF is out when the app started no activity of its own and an outside intent exists;
        // comeBack then returns the user to the tariffs, where the action's confirmation waits.
        AppHost.waitFor("the PDF", () -> AppHost.follow(tarif) == tarif && AppHost.outsideIntent != null, 10000);
        AppHost.comeBack(tarif);
        ((AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The back office's answer is in once a shown text contains "avec succès"; its dialog is
        // then confirmed.
        AppHost.waitFor("the answer", () -> AppHost.texts(tarif).toString().contains("avec succès"), 10000);
        ((AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The same menu is returned so the caller goes on from it after the send.
        return menu;
    }

    private static Activity portfolio(TariproMenu menu) throws Exception {
        menu.findViewById(R.id.btn_mon_portfeuille).performClick();
        Activity portfolio = AppHost.follow(menu);
        // The 500 ms let the portfolio list load before callers act on it.
        AppHost.idle(500);
        return portfolio;
    }

    private static void search(Activity portfolio, String text) {
        EditText search = portfolio.findViewById(R.id.et_search);
        search.requestFocus();
        search.setText(text);
        // The Done action runs the search as the keyboard would; the 500 ms let the list refresh.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHost.idle(500);
    }

    private static Activity openChat(Activity portfolio) throws Exception {
        portfolio.findViewById(R.id.btn_chat).performClick();
        Activity chat = AppHost.follow(portfolio);
        // The thread is loaded when no dialog is shown or the "Veuillez patienter…" text is gone.
        AppHost.waitFor("the thread", () -> AppHost.dialog() == null || !AppHost.texts(chat).contains("Veuillez patienter…"), 10000);
        return chat;
    }

    private static void sendMessage(Activity chat, String text) throws Exception {
        ((TextView) chat.findViewById(R.id.et_message)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        // Sending closes the chat screen; the toast then confirms the message was sent.
        AppHost.waitFor("the message sent", chat::isFinishing, 10000);
        assertEquals("Message envoyé", ShadowToast.getTextOfLatestToast());
    }

    /** Picks the simulation in the chooser by typing part of its label; returns its id. */
    private static String pickSimulation(Activity scan, String text) throws Exception {
        // The simulation field opens a chooser dialog; the text typed in et_marque filters it and
        // OK picks.
        scan.findViewById(R.id.sp_simulation).performClick();
        AppHost.idle(0);
        ((TextView) AppHost.dialog().findViewById(R.id.et_marque)).setText(text);
        AppHost.dialog().findViewById(R.id.btn_ok).performClick();
        // The screen is ready once the document spinner has a selection and "Chargement…" is no
        // longer shown; the extra 200 ms let it settle.
        AppHost.waitFor("the documents and lists", () -> ((android.widget.Spinner) scan.findViewById(R.id.sp_document)).getSelectedItem() != null
                && !AppHost.texts(scan).contains("Chargement…"), 10000);
        AppHost.idle(200);
        // sp_simulation is read as a TextView holding the picked simulation's label.
        return ((TextView) scan.findViewById(R.id.sp_simulation)).getText().toString();
    }

    private static Activity openMessage(int position) throws Exception {
        // The mail button opens a dialog with a wheel of messages; setCurrentItem picks by
        // position, OK opens it.
        home.findViewById(R.id.btn_mail).performClick();
        AppHost.idle(0);
        ((WheelView) AppHost.dialog().findViewById(R.id.list_marque)).setCurrentItem(position);
        AppHost.dialog().findViewById(R.id.btn_ok).performClick();
        return AppHost.follow(home);
    }

    private static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case; get(0)
        // throws if none is found.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static void tap(View view) {
        // Down and up share the down time t and come 50 ms apart: a short tap at the centre, not a
        // long press.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        AppHost.idle(0);
    }

    // ------------------------------------------------------------------ the device's part

    /**
     * The device's media store, as much of it as a camera hand-off uses: for an app aimed at SDK 23 Android
     * turns the file:// EXTRA_OUTPUT into a content Uri through MediaStore.scanFile ("scan_file"), and the
     * camera writes the picture through that Uri into the file.
     */
    public static class MediaStoreHost extends ContentProvider {
        private final List<File> files = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            files.add(new File(arg));
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + files.size()));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // …/file/2 opens files.get(1); an unregistered number throws IndexOutOfBoundsException
            // and a non-numeric segment NumberFormatException.
            File file = files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
            // parseMode turns the mode string such as "w" or "r" into flags, so the camera's write
            // opens the registered file for writing.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            // Returning true lets the provider be created.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // No rows are kept, so every query answers null.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is typed image/jpeg, the only content written here.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** MediaStore.Images.Media.getBitmap as the device runs it (Robolectric's own answers a blank 100 x 100 picture). */
    @org.robolectric.annotation.Implements(MediaStore.Images.Media.class)
    public static class DeviceImagesMedia {
        @org.robolectric.annotation.Implementation
        protected static Bitmap getBitmap(android.content.ContentResolver resolver, Uri uri) throws java.io.IOException {
            try (java.io.InputStream in = resolver.openInputStream(uri)) {
                return android.graphics.BitmapFactory.decodeStream(in);
            }
        }
    }

    /** The camera: a photo of a sheet of paper on a desk, written where the app asked, then RESULT_OK to its caller. */
    private static void takePhoto(Activity caller) throws Exception {
        // Needs the app to have handed out an image-capture intent as AppHost.outsideIntent.
        Intent camera = AppHost.outsideIntent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // An 800 x 600 dark picture with a light 500 x 440 rectangle from (150, 80) to (650, 520)
        // as the sheet of paper.
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff5a4632);
        Paint paper = new Paint();
        paper.setColor(0xfff4f4f0);
        new Canvas(photo).drawRect(150, 80, 650, 520, paper);
        // EXTRA_OUTPUT is the content Uri from MediaStoreHost, so the write goes through openFile
        // into the file the app asked for.
        try (OutputStream out = caller.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Cleared before the result so later steps see only new outside intents; idling lets the
        // caller handle RESULT_OK.
        AppHost.outsideIntent = null;
        shadowOf(caller).receiveResult(camera, Activity.RESULT_OK, null);
        AppHost.idle(0);
    }

    /** Android hands a finished activity's result to the activity that started it for a result. */
    private static void returnResult(Activity finished, Activity caller) {
        // Needs the finished activity to have called finish with its result set.
        assertTrue(finished.isFinishing());
        // The finished activity's start intent is passed as the request intent, with its own
        // result code and data.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppHost.idle(0);
    }

    private static String get(String path) throws Exception {
        // The path must already hold a query string, since the token is appended with "&";
        // Constants.token is the session token the app holds.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8089/" + path + "&token=" + Constants.token).openConnection();
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            // The "\A" delimiter reads the whole body as one token; an empty body throws
            // NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }
}
