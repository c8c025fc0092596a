package mx.tellatec.infoPos;

import android.support.design.widget.NavigationView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mx.tellatec.AppScreens;
import mx.tellatec.MainMenu;
import mx.tellatec.R;
import standin.PaymentSwitchServer;

import static org.junit.Assert.assertEquals;

/** The terminal's data and limits, as the switch holds them. */
@RunWith(RobolectricTestRunner.class)
public class PosInfoTest extends AppScreens {

    private PaymentSwitchServer.User terminal;
    private double maxPerDay;

    @After
    public void restoreLimits() {
        terminal.maxPerDay = maxPerDay;
    }

    private static String text(MainMenu menu, int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    @Test
    public void terminalInfoShowsTheSwitchDataAndLimits() throws Exception {
        terminal = switchServer.user(MARIA);
        maxPerDay = terminal.maxPerDay;
        MainMenu menu = mainMenuAfterLogin(loginFromStart(MARIA, MARIA_PASSWORD));
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_configuration, 0);
        waitFor(() -> menu.findViewById(R.id.tvCveTerminal) != null && text(menu, R.id.tvCveTerminal).length() > 0);

        assertEquals(MARIA, text(menu, R.id.tvUser));
        assertEquals("T0000001", text(menu, R.id.tvCveTerminal));
        assertEquals("Comercio Demo", text(menu, R.id.tvTerminal));
        assertEquals("Caja 1", text(menu, R.id.tvTerminalAlias));
        assertEquals("Av. Reforma 100 Col. Centro CDMX", text(menu, R.id.tvDireccion));
        assertEquals("$ 1.00", text(menu, R.id.tvMinTrans));
        assertEquals("$ 5,000.00", text(menu, R.id.tvMaxTrans));
        assertEquals("$ 20,000.00", text(menu, R.id.tvMaxDia));
        assertEquals("$ 200,000.00", text(menu, R.id.tvMaxMes));
        assertEquals("50Km.", text(menu, R.id.tvAreaOp));

        terminal.maxPerDay = 25000;
        tap(menu, R.id.btnConsultar);
        waitFor(() -> text(menu, R.id.tvMaxDia).equals("$ 25,000.00"));
    }
}
