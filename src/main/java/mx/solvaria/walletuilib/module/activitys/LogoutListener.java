package mx.solvaria.walletuilib.module.activitys;

/**
 * 
 * Esta interface nos notifica cuando se ha agotado tiempo de inactividad de la aplicación.
 * 
 */

public interface LogoutListener {
	/**
	 * Called from WalletLib's Timer thread, not the UI thread.
	 */
	void onSessionLogaout();
}
