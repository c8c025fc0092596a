package mx.solvaria.walletuilib.module;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prisatec.connector.gtw.GBMConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.Map;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.activitys.LoadingConfiguration;
import standin.WalletGatewayServer;

import static mx.solvaria.walletuilib.module.WalletHost.MARIA_PHONE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The wallet home as its splash, LoadingConfiguration, opens it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Builds the row afresh from the adapter, passing no view to reuse, and reads the TextView
     * with the given id, so a row can be checked even if the ListView has not laid out its
     * children.
     */
    private static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static SwipeRefreshLayout.OnRefreshListener pullDown(LoadingConfiguration home) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener and has no getter,
        // so it is read by reflection from the pullToRefresh view; calling onRefresh on it stands
        // for a finished pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) listener.get(home.findViewById(R.id.pullToRefresh));
    }

    @Test
    public void homeShowsBalanceAndMovementsAndRefreshes() throws Exception {
        WalletHost.loggedIn();
        LoadingConfiguration home = Robolectric.buildActivity(LoadingConfiguration.class).setup().get();
        // Advances the main looper's clock two seconds and runs every message due in that time, so
        // the splash has handed over to the home before anything is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The seed balance of 2679.50, shown with a dollar sign and a thousands separator.
        assertEquals("$2,679.50", ((TextView) home.findViewById(R.id.tv_available_balance_dashboard)).getText().toString());
        ListView list = home.findViewById(R.id.list_generic);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Recarga TELCEL $ 120.50", row(list, 0, R.id.tv_concept));
        assertEquals("$-120.50", row(list, 0, R.id.tv_amount));
        assertEquals("Renta", row(list, 1, R.id.tv_concept));

        // Juan pays Maria from his own wallet; she pulls the list down
        Map<String, String> juan = WalletHost.params("juan@tellatec.mx", "Clave456", "+5491155550002");
        // Juan's request is built with params, so it carries the same bundle, keys and originator
        // as the app, and Maria's phone is named as the destination.
        juan.put("P_DESTINATION_CARD", MARIA_PHONE);
        juan.put("P_AMOUNT", "100.00");
        juan.put("P_CONCEPT", "Almuerzo");
        new GBMConnector(RuntimeEnvironment.getApplication().getString(R.string.DEFAULT_URL_GMB)).cardToCard(juan);
        pullDown(home).onRefresh();
        WalletHost.idle();

        // 2679.50 + 100.00 = 2779.50 on the gateway, and after the refresh the screen shows the
        // same figure.
        assertEquals(new BigDecimal("2779.50"), WalletGatewayServer.balance(MARIA_PHONE));
        assertEquals("$2,779.50", ((TextView) home.findViewById(R.id.tv_available_balance_dashboard)).getText().toString());
        // The list grows from 2 to 3 movements, and the new one, a positive 100.00, comes first.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Almuerzo", row(list, 0, R.id.tv_concept));
        assertEquals("$100.00", row(list, 0, R.id.tv_amount));
    }

    @Test
    public void homeOpensAloneAfterTheUserLeftTheSplashAndCameBack() throws Exception {
        WalletHost.loggedIn();
        ActivityController<LoadingConfiguration> splash = Robolectric.buildActivity(LoadingConfiguration.class).setup();
        // Pausing, saving state and stopping is the user leaving while the splash waits; the two
        // idle seconds then pass while the activity is stopped, and restart plus resume bring it
        // back.
        splash.pause().saveInstanceState(new Bundle()).stop();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        splash.restart().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        LoadingConfiguration home = splash.get();
        assertEquals("$2,679.50", ((TextView) home.findViewById(R.id.tv_available_balance_dashboard)).getText().toString());
        // the progress layout is gone: MainHome's view is the only one in the screen
        assertEquals(1, ((ViewGroup) home.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void turningTheScreenWhileTheBalanceRefreshesDoesNotStopTheApp() throws Exception {
        WalletHost.loggedIn();
        ActivityController<LoadingConfiguration> splash = Robolectric.buildActivity(LoadingConfiguration.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the refresh is sent at once, its answer handled later
        pullDown(splash.get()).onRefresh();
        // The activity whose refresh is in flight is destroyed and rebuilt, and WalletHost.idle
        // then delivers the answer; the test passes if nothing throws, since it has no assertion.
        splash.recreate();
        WalletHost.idle();
    }
}
