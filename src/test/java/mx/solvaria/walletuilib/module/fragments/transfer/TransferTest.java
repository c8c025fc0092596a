package mx.solvaria.walletuilib.module.fragments.transfer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.math.BigDecimal;

import mx.com.quiin.contactpicker.ui.ContactPickerActivity;
import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.WalletScreens;
import standin.WalletGatewayServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Transfers to a phone or a card, and picking the phone from the contacts. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest extends WalletScreens {

    /**
     * Expects the recipient to be filled in already. It confirms the summary with the positive
     * button, then types MARIA_PASSWORD into the latest dialog and sends it. The caller waits for
     * the outcome.
     */
    private void transfer(String cents, String concept) throws Exception {
        key(R.id.et_amount, cents);
        type(R.id.et_concept, concept);
        tap(R.id.btn_transf);
        answer(AlertDialog.BUTTON_POSITIVE);
        Dialog nip = ShadowDialog.getLatestDialog();
        type(nip, R.id.et_password, MARIA_PASSWORD);
        nip.findViewById(R.id.button_send_token).performClick();
    }

    @Test
    public void toAFrequentContactsPhone() throws Exception {
        tap(R.id.ib_card_to_card);
        tap(R.id.ib_choose_phone);
        waitFor(() -> screen.findViewById(R.id.list_generic) != null
                && ((ListView) screen.findViewById(R.id.list_generic)).getCount() == 1);
        ListView contacts = view(R.id.list_generic);
        // The one row of the frequent-contacts list fills the destination with JUAN_PHONE.
        contacts.performItemClick(contacts.getChildAt(0), 0, 0); // Juan Perez
        assertEquals(JUAN_PHONE, text(view(R.id.et_destination_number)));
        transfer("15000", "Cena");
        String code = waitForResultCode();
        assertEquals(screen.getString(R.string.code) + WalletGatewayServer.movements(JUAN_PHONE).get(0).authorization, code);
        // 2679.50 less 150.00 gives 2529.50. The test expects the money to land on JUAN_CARD's
        // balance, which goes from 500.00 to 650.00.
        assertEquals(new BigDecimal("2529.50"), WalletGatewayServer.balance(MARIA_PHONE));
        assertEquals(new BigDecimal("650.00"), WalletGatewayServer.balance(JUAN_CARD));
    }

    /**
     * Opens the transfer page, picks the phone or card option, and waits until the transfer button
     * is shown before tapping it, because it appears only after background work.
     */
    private void newRecipient(int option) throws Exception {
        tap(R.id.ib_card_to_card);
        tap(option);
        waitFor(() -> screen.findViewById(R.id.btn_transfer) != null && screen.findViewById(R.id.btn_transfer).isShown());
        tap(R.id.btn_transfer);
    }

    @Test
    public void toANewCard() throws Exception {
        newRecipient(R.id.ib_choose_card);
        type(R.id.et_destination_number, JUAN_CARD);
        transfer("10000", "Renta");
        waitForResultCode();
        // 100.00 moves: 2679.50 becomes 2579.50 and 500.00 becomes 600.00.
        assertEquals(new BigDecimal("2579.50"), WalletGatewayServer.balance(MARIA_PHONE));
        assertEquals(new BigDecimal("600.00"), WalletGatewayServer.balance(JUAN_CARD));
    }

    // Transferencia's transfer answered after the screen turned (activity recreated) doesn't stop the app
    @Test
    public void turningTheScreenWhileATransferRunsDoesNotStopTheApp() throws Exception {
        // AsyncTask work runs inline from here on, so only the answer's handling is left on the
        // looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        newRecipient(R.id.ib_choose_card);
        type(R.id.et_destination_number, JUAN_CARD);
        key(R.id.et_amount, "10000");
        type(R.id.et_concept, "Renta");
        tap(R.id.btn_transf);
        answer(AlertDialog.BUTTON_POSITIVE);
        Dialog nip = ShadowDialog.getLatestDialog();
        type(nip, R.id.et_password, MARIA_PASSWORD);
        View send = nip.findViewById(R.id.button_send_token);
        // Posting the click queues the send on the main looper, so it runs at idle() rather than
        // at once.
        send.post(send::performClick);
        screen.recreate(); // handled after the tap, before the tap's answer
        // There is no assertion: the test passes if the queued send and its answer after
        // recreation throw nothing.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void moreThanTheBalanceIsRefused() throws Exception {
        newRecipient(R.id.ib_choose_card);
        type(R.id.et_destination_number, JUAN_CARD);
        // 300000 cents is 3000.00, more than the 2679.50 held. The refusal text comes from the
        // gateway, and the balance is left as it was.
        transfer("300000", "Auto");
        assertEquals("Saldo insuficiente", waitForMessage());
        assertEquals(new BigDecimal("2679.50"), WalletGatewayServer.balance(MARIA_PHONE));
    }

    @Test
    public void aShortCardIsRefusedBeforeAsking() throws Exception {
        newRecipient(R.id.ib_choose_card);
        // Thirteen digits, against the sixteen of a full card number such as the one LoginTest
        // expects, are refused with a field error and without a dialog.
        key(R.id.et_destination_number, "4000123412345");
        key(R.id.et_amount, "10000");
        type(R.id.et_concept, "Renta");
        tap(R.id.btn_transf);
        assertEquals(screen.getString(R.string.msg_error_length), ((TextView) view(R.id.et_destination_number)).getError().toString());
    }

    @Test
    public void overTheTransferLimitIsRefusedBeforeAsking() throws Exception {
        newRecipient(R.id.ib_choose_card);
        type(R.id.et_destination_number, JUAN_CARD);
        // 1000001 cents is 10,000.01. The expected message is the app's own resource string, and
        // Juan's card keeps its 500.00, so nothing reached the gateway.
        key(R.id.et_amount, "1000001");
        type(R.id.et_concept, "Auto");
        tap(R.id.btn_transf);
        assertEquals(screen.getString(R.string.msgError_insufficient_balance), waitForMessage());
        assertEquals(new BigDecimal("500.00"), WalletGatewayServer.balance(JUAN_CARD));
    }

    @Test
    public void pickTheRecipientFromTheContacts() throws Exception {
        // A one-row phone book with the display name and number columns stands in for the device
        // contacts.
        MatrixCursor phoneBook = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER});
        phoneBook.addRow(new Object[]{"Juan Perez", "+549-11-5555-0002"});
        // Every contacts query gets the same cursor, whatever URI, projection or selection is
        // asked. The write methods change nothing.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return phoneBook; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        newRecipient(R.id.ib_choose_phone);
        tap(R.id.btn_contacts);

        ShadowActivity.IntentForResult asked;
        do { // the main menu may have asked for the location permission first
            asked = shadowOf(screen).getNextStartedActivityForResult();
        } while (asked.intent.getComponent() == null);
        // The picker is built from the very intent the screen asked for, so it runs as the app
        // started it.
        ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class, asked.intent).setup().get();
        ListView list = find(picker.getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getChildAt(0), 0, 0);
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        // The picker's result code and intent go back to the screen as the answer to the original
        // request. The screen then turns "+549-11-5555-0002" into the value of JUAN_PHONE.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals(JUAN_PHONE, text(view(R.id.et_destination_number)));
    }
}
