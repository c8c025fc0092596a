/*
 * Checks the transaction tabs reached from MainMenu against the records that PaymentSwitchServer
 * keeps for MARIA. Sales and cancellations are made directly through the switch connector, without
 * the reader screens, and stored() finds a record by its authorization so tests can read or change
 * it. page() and tabPage() find a tab's fragment view and wait until its list has an adapter.
 * row() reads a row as type, status and amount, detail() opens a sale's detail fragment, and
 * confirm() accepts a cancel or refund. The static row lists are cleared before each login, so
 * each test's first list starts without rows from earlier tests.
 */
package mx.tellatec.transactions;

import android.Manifest;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatro.upos.reader.TransactionData;
import com.obsatro.upos.reader.TransactionDataRequest;
import com.sf.connectors.ConnectorMngr;
import com.sf.connectors.ISwitchConnector;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import mx.tellatec.AppScreens;
import mx.tellatec.MainMenu;
import mx.tellatec.R;
import mx.tellatec.cancelation.POSCancelSuccessful;
import standin.PaymentSwitchServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The transaction lists, a transaction's detail, cancel, refund and resend. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsTest extends AppScreens {

    /**
     * The main menu reached by logging in before each test; the rotation test replaces it after
     * recreating the activity.
     */
    private MainMenu menu;

    @Before
    public void logIn() throws Exception {
        // The lists keep their rows in static fields until a refresh: a new app run starts without.
        FragmentTransactionList.transactionModelsSale = null;
        FragmentTransactionList2.transactionModelsCancel = null;
        FragmentTransactionList3.transactionModelsDev = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        menu = mainMenuAfterLogin(loginFromStart(MARIA, MARIA_PASSWORD));
    }

    /** A chip sale of the logged-in user, made through the switch connector; its authorization. */
    private String sale(String amount) {
        TransactionData data = new TransactionData();
        data.setUser(MARIA);
        data.setAmount(amount);
        data.setFeeAmount("0.00");
        data.setPosEntryMode(2);
        // Each sale takes a new reference from the menu's database, and so does the cancellation
        // in the first test.
        data.setTransactionID(menu.m_db.getNewRRC());
        data.setTransactionCurrencyCode("484");
        data.setB_purchaseAndRecurringCharge("F");
        // The TLV carries the card 4111111111111111, which the detail shows by its last four
        // digits.
        data.setTlv("5A084111111111111111" + "5F240330123131");
        // Only the authorization is returned, and stored() finds the switch's record by it.
        return connector().doPurchase(data).getAuthorizationNumber();
    }

    private ISwitchConnector connector() {
        // The connector is looked up by id on every call and given the menu as its context before
        // use.
        ISwitchConnector connector = ConnectorMngr.getConnectorByID(ConnectorMngr.CONNECTOR_ID_MTT_TLV);
        connector.setContext(menu);
        return connector;
    }

    /** The shown page of the transaction tabs, once its report has come. */
    private View page(Class<?> tab) throws Exception {
        // The page is created and filled asynchronously; the wait ends once the tab's ListView has
        // an adapter, meaning its report has arrived.
        waitFor(() -> {
            View page = tabPage(tab);
            return page != null && ((ListView) page.findViewById(R.id.list)).getAdapter() != null;
        });
        return tabPage(tab);
    }

    private View tabPage(Class<?> tab) {
        // Pages are child fragments of a TabFragment. The first page of the requested class is
        // returned, or null while none is attached.
        for (Fragment host : menu.getSupportFragmentManager().getFragments()) {
            if (host instanceof TabFragment) {
                for (Fragment page : host.getChildFragmentManager().getFragments()) {
                    if (tab.isInstance(page)) {
                        return page.getView();
                    }
                }
            }
        }
        return null;
    }

    private ListView salesList() throws Exception {
        return (ListView) page(FragmentTransactionList.class).findViewById(R.id.list);
    }

    /** Pulls the sales list down, as a finger does, until it refreshes. */
    private void pullToRefresh() throws Exception {
        SwipeRefreshLayout pull = (SwipeRefreshLayout) page(FragmentTransactionList.class).findViewById(R.id.pullToRefresh);
        // The current adapter is kept so that a finished refresh can be recognised by a new
        // adapter object.
        ListAdapter before = salesList().getAdapter();
        long now = SystemClock.uptimeMillis();
        // The finger goes down at y=10, moves in 20-pixel steps to 1000 (50 moves, 20 ms apart)
        // and lifts there, far enough to start a refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 1000; y += 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 100, 1000, 0));
        // Robolectric never ends the spinner's view animation, at whose end the layout calls its listener.
        ReflectionHelpers.<Animation.AnimationListener>getField(pull, "mRefreshListener").onAnimationEnd(null);
        // Ends when the list has a different adapter; a refresh that kept the same adapter object
        // would never meet this condition.
        waitFor(() -> salesList().getAdapter() != before);
    }

    /** The text of the sales list's row for the amount, as the user reads it, or null. */
    private String row(String amount) throws Exception {
        return row(FragmentTransactionList.class, amount);
    }

    private String row(Class<?> tab, String amount) throws Exception {
        ListView list = (ListView) page(tab).findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // A row reads, for example, "Venta Aprobada $101.10", so the amount must be given as
            // the list formats it: 6000.00 is passed as 6,000.00.
            String text = text(row, R.id.tv_type) + " " + text(row, R.id.tv_status) + " " + text(row, R.id.tv_amount);
            if (text.endsWith(" $" + amount)) {
                return text;
            }
        }
        // No row ends with the amount, which is how the refresh test shows that a new sale is
        // missing.
        return null;
    }

    @Test
    public void listShowsTheSalesWithTheirStatus() throws Exception {
        sale("101.10");
        sale("6000.00");
        // The third sale is cancelled using its authorization, its amount and the switch's ext as
        // tracing number. The sales tab then shows it as cancelled, and the second tab lists the
        // cancellation itself.
        PaymentSwitchServer.Transaction cancelled = stored(sale("107.70"));
        TransactionDataRequest cancellation = new TransactionDataRequest();
        cancellation.setTransactionID(menu.m_db.getNewRRC());
        cancellation.setAuthorizationNumber(cancelled.authorization);
        cancellation.setAmount("107.70");
        cancellation.setUser(MARIA);
        cancellation.setTracingNumber(cancelled.ext);
        cancellation.setCurrencyCode("484");
        connector().doCancelation(cancellation);

        tap(menu, R.id.ib_movements);
        assertEquals("Venta Aprobada $101.10", row("101.10"));
        // The 6000.00 sale comes back declined from the switch and is still listed, with its
        // status.
        assertEquals("Venta Declinada $6,000.00", row("6,000.00"));
        assertEquals("Venta Cancelada $107.70", row("107.70"));
        ((TabLayout) menu.findViewById(R.id.tab_layout)).getTabAt(1).select();
        assertEquals("Cancelación Aprobada $107.70", row(FragmentTransactionList2.class, "107.70"));
    }

    @Test
    public void pullToRefreshShowsANewSale() throws Exception {
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_mov, 0);
        // Loads the sales list before the sale is made, so the sale is missing until the pull
        // reloads the rows kept in the static field.
        salesList();
        sale("102.20");
        assertEquals(null, row("102.20"));
        pullToRefresh();
        assertEquals("Venta Aprobada $102.20", row("102.20"));
    }

    /** The switch's record of the user's transaction with the authorization. */
    private PaymentSwitchServer.Transaction stored(String authorization) {
        // A linear search of the user's switch records, returning null when none has this
        // authorization.
        for (PaymentSwitchServer.Transaction t : switchServer.transactions(MARIA)) {
            if (t.authorization.equals(authorization)) {
                return t;
            }
        }
        return null;
    }

    /** Opens the list from the footer and taps the sale's row: the detail screen. */
    private View detail(String amount) throws Exception {
        tap(menu, R.id.ib_movements);
        ListView list = salesList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (("$" + amount).equals(text(list.getAdapter().getView(i, null, list), R.id.tv_amount))) {
                // Clicks the first row whose amount matches; when no row matches, nothing is
                // clicked and the detail never opens.
                list.performItemClick(null, i, i);
                break;
            }
        }
        shadowOf(getMainLooper()).idle();
        // The detail is a fragment added to the menu under the tag "details".
        return menu.getSupportFragmentManager().findFragmentByTag("details").getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsAmountAuthorisationCardAndDate() throws Exception {
        String authorization = sale("203.30");
        View detail = detail("203.30");
        assertEquals("$203.30", text(detail, R.id.lb_detail_amount));
        assertEquals(authorization, text(detail, R.id.lb_detail_auth));
        assertEquals("Aprobada", text(detail, R.id.lb_status));
        assertEquals("Visa 1111", text(detail, R.id.lb_num_card));
        // The shown date must equal the switch's stored time formatted as day/month/year and
        // 24-hour time.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(stored(authorization).date)),
                text(detail, R.id.lb_detail_date));
        // A same-day sale offers cancel but not refund; the refund test moves the date back, which
        // swaps the two buttons.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_cancel_sale).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_devolucion).getVisibility());
    }

    /** Taps the detail's button and accepts the confirmation; the result screen's message. */
    private String confirm(View detail, int button) throws Exception {
        detail.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAceptar).performClick();
        // The result replaces the menu's main frame, and the wait lasts until its message view
        // exists.
        waitFor(() -> menu.findViewById(R.id.tv_mensaje) != null);
        return text(menu.findViewById(R.id.frm_main), R.id.tv_mensaje);
    }

    @Test
    public void sameDaySaleIsCancelledAndThenShowsCancelled() throws Exception {
        String authorization = sale("304.40");
        assertEquals("Cancelación exitosa", confirm(detail("304.40"), R.id.btn_cancel_sale));
        // The sale's own record becomes CANCELADA, and the cancellation is a new record, the last
        // one in the list.
        assertEquals("CANCELADA", stored(authorization).status);

        POSCancelSuccessful receipt = next(menu, POSCancelSuccessful.class);
        PaymentSwitchServer.Transaction cancellation = switchServer.transactions(MARIA).get(switchServer.transactions(MARIA).size() - 1);
        assertEquals(cancellation.authorization, text(receipt.getWindow().getDecorView(), R.id.tvAuth));
        assertEquals("411111******1111", text(receipt.getWindow().getDecorView(), R.id.tvCardNumber));
        // The popup with the authorization appears only after 300 ms of main-looper time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Autorización: " + cancellation.authorization,
                text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.tvAuthPop));
        type(receipt, R.id.etEmail, "cliente@correo.mx");
        tap(receipt, R.id.btnSend);
        assertEquals("El comprobante fue enviado", waitForMessage());
        assertEquals("cliente@correo.mx", cancellation.email);
        // Once the voucher is sent, the receipt starts MainMenu.
        assertEquals(MainMenu.class.getName(), shadowOf(receipt).getNextStartedActivity().getComponent().getClassName());

        // Two seconds pass on the menu before it returns to the list, and the refreshed list must
        // then show the sale as cancelled.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(menu, R.id.btn_return_to_main);
        pullToRefresh();
        assertEquals("Venta Cancelada $304.40", row("304.40"));
    }

    @Test
    public void earlierDaysSaleIsRefunded() throws Exception {
        String authorization = sale("405.50");
        // Moves the sale 259,200,000 ms (three days) into the past, so the detail treats it as a
        // sale from an earlier day.
        stored(authorization).date -= 3 * 24 * 3600 * 1000L;
        View detail = detail("405.50");
        assertEquals(View.GONE, detail.findViewById(R.id.btn_cancel_sale).getVisibility());
        assertEquals("Devolución exitosa", confirm(detail, R.id.btn_devolucion));
        assertEquals("DEVUELTA", stored(authorization).status);
        // The refund is stored as a new transaction of type D, while the sale itself becomes
        // DEVUELTA.
        assertEquals("D", switchServer.transactions(MARIA).get(switchServer.transactions(MARIA).size() - 1).type);

        tap(menu, R.id.ib_movements);
        shadowOf(getMainLooper()).idle();
        ((TabLayout) menu.findViewById(R.id.tab_layout)).getTabAt(2).select();
        assertEquals("Devolución Aprobada $405.50", row(FragmentTransactionList3.class, "405.50"));
    }

    @Test
    public void voucherIsResentAndAnEmptyMailIsRefused() throws Exception {
        String authorization = sale("506.60");
        detail("506.60").findViewById(R.id.btn_send_ticket).performClick();
        // The resend form is a popup window rather than a dialog; the error it raises is a dialog,
        // which is dismissed before retrying.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.btnResend).performClick();
        assertEquals("Ingrese un correo válido", waitForMessage());
        assertEquals("", stored(authorization).email);

        ShadowDialog.getLatestDialog().dismiss();
        ((TextView) popup.findViewById(R.id.etEmail)).setText("cliente@correo.mx");
        popup.findViewById(R.id.btnResend).performClick();
        assertEquals("El comprobante fue enviado", waitForMessage());
        assertEquals("cliente@correo.mx", stored(authorization).email);
    }

    // The detail's and the result screen's voucher mails answered after the screen turned (activity recreated) don't stop the app
    @Test
    public void turningTheScreenWhileAVoucherIsMailedDoesNotStopTheApp() throws Exception {
        sale("607.70");
        sale("608.80");
        detail("607.70").findViewById(R.id.btn_send_ticket).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) popup.findViewById(R.id.etEmail)).setText("cliente@correo.mx");
        // With this executor, an AsyncTask's background work runs inline on the calling thread, so
        // the tap sends the mail at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the mail is sent on the tap, its answer handled later
        View resend = popup.findViewById(R.id.btnResend);
        // Posting the click makes it run during the idle below, not directly here.
        new Handler(getMainLooper()).post(resend::performClick);
        menu.recreate(); // handled after the tap, before the tap's answer
        // The test passes when idling through the tap, the recreation and the mail's answer throws
        // nothing.
        shadowOf(getMainLooper()).idle();

        // The field still points at the recreated activity, so a fresh menu is reached by logging
        // in again.
        menu = mainMenuAfterLogin(loginFromStart(MARIA, MARIA_PASSWORD));
        confirm(detail("608.80"), R.id.btn_cancel_sale);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Repeats the same sequence with the mail dialog of the cancellation's result screen.
        tap(menu, R.id.im_email);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.eti_mail)).setText("cliente@correo.mx");
        View send = ShadowDialog.getLatestDialog().findViewById(R.id.btnAceptar);
        new Handler(getMainLooper()).post(send::performClick);
        menu.recreate();
        shadowOf(getMainLooper()).idle();
    }
}
