/*
 * Drives card and QR sales on MainMenu after login and checks the records that PaymentSwitchServer
 * keeps for each sale. setUp creates a fresh merchant at both servers, bonds a named Bluetooth
 * device and switches on the Counter reader. Tests put a card on the Counter, key the amount and
 * choose the reader or QR option in the sale dialog. Screens started by background work are
 * reached through nextIntent and nextScreen, which wait for the started intent and then create
 * that screen from it. payQr completes a QR sale by paying the decoded code through the switch as
 * another wallet, and restoreCrashHandler puts back the handler that the QR screen replaces.
 */
package mx.tellatec.sale;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BLUETOOTH;
import static android.Manifest.permission.BLUETOOTH_ADMIN;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sf.utils.CipherSF;
import com.sf.utils.WebServiceInvoker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import mx.tellatec.AppScreens;
import mx.tellatec.MainMenu;
import mx.tellatec.R;
import mx.tellatec.util.ExceptionHandlerActivity;
import ralmelin.mobile.messaging.MessageFactory;
import ralmelin.mobile.messaging.MobileResponse;
import standin.Card;
import standin.Counter;
import standin.PaymentSwitchServer;
import standin.WalletGatewayServer;

/**
 * Card and QR sales and the crash report from the main menu, as the merchant makes them after logging in: the
 * stand-in QPOS reader on the counter and the stand-in payment switch behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class POSSalesTest extends AppScreens {

    /**
     * The reader's name and address joined by "|". Pairing stores this value under DEVICE_ID, and
     * pairedMenu preloads it.
     */
    private static final String READER = "MPOS-0001|00:11:22:33:44:55";

    private static int merchants;

    /** A merchant of its own for each test (switch user and wallet user), so that its sales are its own. */
    private String merchant;
    /**
     * The default handler in place before the test, kept so that restoreCrashHandler can set it
     * again.
     */
    private Thread.UncaughtExceptionHandler crashHandler;

    @Before
    public void setUp() {
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        merchant = "caja" + (++merchants) + "@tellatec.mx";
        String card = "40001234000000" + (10 + merchants);
        // The merchant gets the same password at both servers. The wallet user is tied to the new
        // card and to an activated device address, and mainMenu logs in with these details.
        switchServer.addUser(merchant, MARIA_PASSWORD, "Caja " + merchants);
        WalletGatewayServer.addCard(card, "+549115556" + (1000 + merchants), "CAJA " + merchants, "0.00");
        WalletGatewayServer.addUser(merchant, MARIA_PASSWORD, "000000", card);
        WalletGatewayServer.activateDevice(merchant, "02:00:00:00:00:00");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                ACCESS_FINE_LOCATION, BLUETOOTH, BLUETOOTH_ADMIN, READ_PHONE_STATE);
        // the phone's Bluetooth is on and knows the merchant's reader, which is switched on
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("MPOS-0001");
        // Bonding makes the device one of the adapter's known devices, which the pairing scan in
        // the first test lists.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // Any card left on the Counter by an earlier test is removed, then the reader is switched
        // on so the app can connect to it.
        Counter.clear();
        Counter.switchOn(Counter.DSPREAD);
    }

    @After
    public void restoreCrashHandler() {
        // the QR screen sets ExceptionHandler for the whole process, which would end this JVM
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    @Test
    public void chipSaleWithTipIsSignedAndEndsOnTheSuccessScreenWithTheSwitchsAuthorization() throws Exception {
        MainMenu menu = mainMenu();
        // pair the reader: scan, pick it, and it connects
        press(menu, R.id.tv_vincular_device);
        // The scan dialog exposes its list through a static field, and the wait lasts until the
        // scan has put at least one row in it: serial first, then address.
        waitFor(() -> PosScanDeviceDialog.lista != null && PosScanDeviceDialog.lista.getCount() > 0);
        ListView found = PosScanDeviceDialog.lista;
        assertEquals(" SN : MPOS-0001\nMC : 00:11:22:33:44:55", found.getItemAtPosition(0));
        shadowOf(found).performItemClick(0);
        // Picking the row connects the reader; connected() turns true once the menu's reader icon
        // shows the connected drawable.
        waitFor(() -> connected(menu));
        assertEquals(READER, PreferenceManager.getDefaultSharedPreferences(menu).getString("DEVICE_ID", ""));
        // the reader's information
        press(menu, R.id.tv_vincular_device);
        String info = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertTrue(info, info.contains("MPOS-0001") && info.contains("Conectado"));
        ShadowDialog.getLatestDialog().dismiss();

        // The card is placed in the reader before the amount is keyed, so it is already there when
        // the reader option is chosen below.
        Counter.insertChip(visaChip("351231"));
        // 4,000.00 and a 20% tip: 4,800.00, under the terminal's 5,000.00 limit
        typeAmount(menu, "400000");
        // The keypad digits 400000 give 4,000.00, the last two digits being cents. The 20% button
        // adds 800.00, which the switch records as the fee and includes in the 4,800.00 amount.
        press(menu, R.id.btn_percent_20);
        type(menu, R.id.et_description, "Cena mesa 4");
        press(menu, R.id.btnContinue);
        // The sale dialog offers reader and QR options; img_lector takes the card path.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_lector).performClick();

        POSSignTransaction sign = nextScreen(menu, POSSignTransaction.class);
        // lastTransaction returns the merchant's newest switch record, which is the sale just
        // made.
        PaymentSwitchServer.Transaction sale = lastTransaction();
        assertEquals("APROBADA", sale.status);
        assertEquals(4800.0, sale.amount, 0.001);
        assertEquals(800.0, sale.fee, 0.001);
        assertEquals("$4,800.00", text(sign, R.id.tv_amount));
        View pad = sign.findViewById(R.id.iv_sign);
        // Three touch events draw one stroke on the signature pad, from (10,10) through (80,40) to
        // (120,30).
        touch(pad, MotionEvent.ACTION_DOWN, 10, 10);
        touch(pad, MotionEvent.ACTION_MOVE, 80, 40);
        touch(pad, MotionEvent.ACTION_UP, 120, 30);
        type(sign, R.id.et_email, "");
        press(sign, R.id.btn_sign);
        // An empty address is refused: the error message shows, the record stays unsigned and no
        // screen starts. The message dialog is dismissed before retrying.
        assertEquals(sign.getString(R.string.message_error_mail), waitForMessage());
        assertTrue(!sale.signed && shadowOf(sign).peekNextStartedActivity() == null);
        ShadowDialog.getLatestDialog().dismiss();
        type(sign, R.id.et_email, "cliente@correo.mx");
        press(sign, R.id.btn_sign);

        MainMenu result = nextScreen(sign, MainMenu.class);
        // With a valid address, the record holds both the address and the signature, and the next
        // screen is a MainMenu showing the result.
        assertEquals("cliente@correo.mx", sale.email);
        assertTrue(sale.signed);
        assertEquals("Venta exitosa", text(result, R.id.tv_mensaje));
        // The main looper's clock is moved on two seconds before the code line is read, so updates
        // posted with a delay up to then have run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Codigo: " + sale.authorization, text(result, R.id.tv_aut_number));
    }

    @Test
    public void expiredCardIsDeclinedWithTheSwitchsReason() throws Exception {
        MainMenu menu = pairedMenu();
        // The expiry 200131 (YYMMDD) lies in the past, unlike the 351231 of the approved sale, so
        // the switch declines; its reason is the message, and 5000 keys 50.00.
        Counter.insertChip(visaChip("200131"));
        typeAmount(menu, "5000");
        press(menu, R.id.btnContinue);
        ShadowDialog.getLatestDialog().findViewById(R.id.img_lector).performClick();

        assertEquals("Tarjeta Expirada", waitForMessage());
        assertEquals("DECLINADA", lastTransaction().status);
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void swipedCardIsApprovedAndGoesToTheSignature() throws Exception {
        MainMenu menu = pairedMenu();
        // Track one and track two data are handed to the reader as a swipe instead of a chip.
        Counter.swipe("%B4111111111111111^PRUEBA/TARJETA^35121010000000000000?",
                ";4111111111111111=35121010000000000000?");
        // The digits 25050 key 250.50, the amount the switch must record.
        typeAmount(menu, "25050");
        press(menu, R.id.btnContinue);
        ShadowDialog.getLatestDialog().findViewById(R.id.img_lector).performClick();

        Intent signature = nextIntent(menu);
        PaymentSwitchServer.Transaction sale = lastTransaction();
        assertEquals("APROBADA", sale.status);
        assertEquals(250.5, sale.amount, 0.001);
        // The switch keeps the card masked, with the first six and last four digits showing.
        assertEquals("411111******1111", sale.card);
        assertEquals(POSSignTransaction.class.getName(), signature.getComponent().getClassName());
        assertEquals(sale.authorization, signature.getStringExtra("AUTHORIZATION_NUMBER"));
        // The signature screen receives the switch's authorization and the swipe flag as intent
        // extras.
        assertEquals("0", signature.getStringExtra("ISSWIPE"));
    }

    @Test
    public void saleWithoutAmountShowsItsError() throws Exception {
        MainMenu menu = pairedMenu();
        press(menu, R.id.btnContinue);
        assertEquals("Ingrese el monto de la venta", waitForMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // the Done key of the description starts the card sale too
        ((TextView) menu.findViewById(R.id.et_description)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Ingrese el monto de la venta", waitForMessage());
        // Neither attempt reaches the switch, so the merchant has no transactions.
        assertTrue(switchServer.transactions(merchant).isEmpty());
    }

    @Test
    public void qrSalePaidByTheCustomerEndsOnTheSuccessScreen() throws Exception {
        MainMenu menu = mainMenu();
        typeAmount(menu, "8990");
        type(menu, R.id.et_description, "Café y pan");
        press(menu, R.id.btnContinue);
        ShadowDialog.getLatestDialog().findViewById(R.id.img_QR).performClick();
        // Idling lets the QR image be drawn into imageView before it is scanned.
        shadowOf(getMainLooper()).idle();

        // user|description|amount|card|originator|reference
        String[] qr = scan((ImageView) menu.findViewById(R.id.imageView)).split("\\|");
        // The code holds six fields; the description loses its accent, so Café becomes Cafe, and
        // the keyed 8990 shows as 89.90.
        assertEquals(6, qr.length);
        assertEquals(merchant, qr[0]);
        assertEquals("Cafe y pan", qr[1]);
        assertEquals("89.90", qr[2]);
        // Once the customer pays, the sales screen starts the result screen by itself, and
        // nextScreen waits for that.
        String authorization = payQr(qr);

        MainMenu result = nextScreen(menu, MainMenu.class);
        PaymentSwitchServer.Transaction sale = lastTransaction();
        assertEquals(authorization, sale.authorization);
        // The reference field of the QR becomes the rrc of the switch's record.
        assertEquals(qr[5], sale.rrc);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Venta exitosa", text(result, R.id.tv_info_result));
        assertEquals("Codigo: " + authorization, text(result, R.id.tv_aut_number));
    }

    @Test
    public void voucherGoesByEmailAndNotWithoutAnAddress() throws Exception {
        // logged in, with a sale that a customer paid; the main menu as a sale's last screen opens it
        mainMenu().finish();
        // A payment made without any screen: the card and originator fields are empty and the
        // reference is 000777.
        String authorization = payQr(new String[] {merchant, "Comida", "120.00", "", "", "000777"});
        PaymentSwitchServer.Transaction sale = lastTransaction();
        // These extras open MainMenu as the result screen of a sale with this authorization and
        // the folio the switch assigned.
        MainMenu result = open(MainMenu.class, new Intent().putExtra("B_SIGN", "B_SIGN")
                .putExtra("TYPE_OPERATION_POS", "V").putExtra("AUTHORIZATION_NUMBER", authorization)
                .putExtra("FOLIO", sale.ext));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        press(result, R.id.im_email);
        Dialog mail = ShadowDialog.getLatestDialog();
        // Accepting with no address shows the mail error and leaves the record's email empty.
        mail.findViewById(R.id.btnAceptar).performClick();
        assertEquals(result.getString(R.string.message_error_mail), waitForMessage());
        assertEquals("", sale.email);
        ShadowDialog.getLatestDialog().dismiss();

        ((TextView) mail.findViewById(R.id.eti_mail)).setText("maria@correo.mx");
        mail.findViewById(R.id.btnAceptar).performClick();
        assertEquals("El comprobante fue enviado", waitForMessage());
        assertEquals("maria@correo.mx", sale.email);
    }

    @Test
    @SuppressWarnings("removal")
    public void crashAfterTheQrScreenShowsTheReport() throws Exception {
        MainMenu menu = mainMenu();
        typeAmount(menu, "1000");
        press(menu, R.id.btnContinue);
        ShadowDialog.getLatestDialog().findViewById(R.id.img_QR).performClick();
        shadowOf(getMainLooper()).idle();
        // the merchant leaves the QR unpaid; its crash handler stays for the process
        menu.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        // ExceptionHandler ends the process after it opens the report; here only the exit is stopped
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            // Calls the process-wide handler directly with a made-up exception, as an uncaught
            // crash on this thread would.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("Falla de prueba"));
        } catch (SecurityException exit) {
            // The status is checked only when the handler reaches exit, and it must be 10.
            assertEquals("exit 10", exit.getMessage());
        } finally {
            // The manager is removed even when the handler throws something else, so it does not
            // outlive this test.
            System.setSecurityManager(null);
        }
        ExceptionHandlerActivity report = nextScreen(menu, ExceptionHandlerActivity.class);
        String text = text(report, R.id.tv_error);
        // The report begins with a fixed header line and must include the exception's message.
        assertTrue(text, text.startsWith("************ CAUSE OF ERROR ************") && text.contains("Falla de prueba"));
    }

    /** The main menu, on its sales screen, after the merchant logs in from the app's start. */
    private MainMenu mainMenu() throws Exception {
        MainMenu menu = mainMenuAfterLogin(loginFromStart(merchant, MARIA_PASSWORD));
        // Idling after login lets the work the menu posted on start finish before a test acts.
        shadowOf(getMainLooper()).idle();
        return menu;
    }

    /** The main menu with the reader paired earlier and connected. */
    private MainMenu pairedMenu() throws Exception {
        // commit writes synchronously, so the menu created next finds the reader under DEVICE_ID
        // and connects without the scan dialog.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("DEVICE_ID", READER).commit();
        MainMenu menu = mainMenu();
        waitFor(() -> connected(menu));
        return menu;
    }

    /** The reader icon of the main menu shows a connected reader. */
    private static boolean connected(MainMenu menu) {
        // The icon may have no background yet; getCreatedFromResId tells which drawable resource
        // the background came from.
        return menu.tv_vincular_device.getBackground() != null
                && shadowOf(menu.tv_vincular_device.getBackground()).getCreatedFromResId() == R.drawable.img_reader_connected;
    }

    /** A Visa chip card (test PAN) that expires on the given YYMMDD. */
    private static String visaChip(String expiry) {
        // The expiry appears twice: as given in element 5F24, and as its first four digits after
        // the card number and D in element 57. For 351231, element 57 begins
        // 4111111111111111D3512.
        return Card.tlv("5A", "4111111111111111") + Card.tlv("5F24", expiry)
                + Card.tlv("57", "4111111111111111D" + expiry.substring(0, 4) + "2011000000000000F")
                + Card.tlv("5F20", "5052554542412F54415247455441") + Card.tlv("84", "A0000000031010")
                + Card.tlv("9F26", "1122334455667788") + Card.tlv("9F36", "0001");
    }

    /** The customer's wallet pays the QR through the switch (message 76); the authorization. */
    private static String payQr(String[] qr) throws Exception {
        // The paying wallet's own device address, different from the merchant's activated one.
        String originator = "aa:bb:cc:dd:ee:01";
        // The QR's merchant, amount, description, originator, reference and card fields fill the
        // purchase message; the amount text is parsed, so "89.90" becomes 89.9.
        String message = MessageFactory.purchaseQr("cliente@correo.mx", "400012******1234", qr[0],
                Double.valueOf(qr[2]), qr[1], qr[4], "", qr[5], qr[3], "");
        CipherSF cipher = new CipherSF();
        // The key is "rgb", the address's hex digits without colons and "P", here
        // rgbaabbccddee01P. The originator itself is then encrypted under a second key, and both
        // texts are sent to the DEFAULT_URL address.
        cipher.setKey("rgb" + originator.replace(":", "") + "P");
        String encrypted = cipher.encrypt(message);
        cipher.setKey("YOUR_ORIGINATOR_KEY");
        MobileResponse response = new MobileResponse();
        response.fromJSON(new WebServiceInvoker().sendWSRequest(
                RuntimeEnvironment.getApplication().getString(R.string.DEFAULT_URL), encrypted, cipher.encrypt(originator)));
        // Any response code other than 0 fails the test, with the switch's description as the
        // message.
        assertEquals(response.getDescription(), 0, response.getResponseCode());
        return response.getAuthorizationNumber();
    }

    /** What the customer's camera reads from the QR on the screen. */
    private static String scan(ImageView qrCode) throws Exception {
        // The view must hold a BitmapDrawable. Its pixels are copied row by row into one ARGB
        // array for ZXing, whose decode throws when no QR is found.
        Bitmap bitmap = ((BitmapDrawable) qrCode.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    private PaymentSwitchServer.Transaction lastTransaction() {
        List<PaymentSwitchServer.Transaction> list = switchServer.transactions(merchant);
        // Throws when the merchant has no transactions, so callers use it only after a sale has
        // reached the switch.
        return list.get(list.size() - 1);
    }

    /** Types the amount's digits (cents last) on the sales screen's keypad. */
    private static void typeAmount(Activity screen, String digits) {
        for (char digit : digits.toCharArray()) {
            // Each digit d resolves the id named buttond in the app's package, so "25050" presses
            // button2, button5, button0, button5, button0. getIdentifier gives 0 for a name with
            // no resource, so only digits belong in the string.
            press(screen, screen.getResources().getIdentifier("button" + digit, "id", screen.getPackageName()));
        }
    }

    private static void press(Activity screen, int id) {
        tap(screen, id);
        // Idling after each tap runs what the tap posted to the main looper before the next step.
        shadowOf(getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event uses the current uptime as both its down time and event time, with no meta
        // state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The screen that the activity starts once its background work has started it. */
    private static <T extends Activity> T nextScreen(Activity from, Class<T> screen) throws Exception {
        Intent intent = nextIntent(from);
        // Fails when the started activity is a different class. Otherwise the screen is created
        // from that same intent, so it sees the extras.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T next = open(screen, intent);
        shadowOf(getMainLooper()).idle();
        return next;
    }

    private static Intent nextIntent(Activity from) throws Exception {
        // peek leaves the intent queued while waiting; get then removes it, so the next call sees
        // the following one.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }
}
