/*
 * Launch screen that, on creation, requests the Firebase instance ID token in the background and
 * writes the default web service URLs to the default shared preferences. It then wires two
 * buttons: login opens Login with ACCESS_TYPE set to LOGIN, and register opens TypeRegister. Both
 * buttons finish this activity, so it is left off the back stack. Back, home and search key events
 * are refused without reaching the Activity's default handling.
 */
package mx.tellatec;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import mx.tellatec.register.TypeRegister;

public class Intro extends Activity {
	private static final String TAG =
			Intro.class.getSimpleName();

	/**
	 * Filled asynchronously by getId's listener, so it stays null until the token task succeeds
	 * and keeps its previous value if the task fails.
	 */
	public static String tokenPush;
	private Button btn_login;
	private Button btn_register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_intro);

		// This only starts the token request; the result arrives asynchronously in the completion
		// listener, not before the buttons are wired.
		getId();
		setInitialConfig();

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_register = (Button) findViewById(R.id.btn_register);

		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent =
						new Intent(Intro.this, Login.class);
				intent.putExtra("ACCESS_TYPE", "LOGIN");
				startActivity(intent);
				finish();
			}
		});

		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent =
						new Intent(Intro.this, TypeRegister.class);
				startActivity(intent);
				finish();
			}
		});
	}

	private Runnable getRunnableStartApp() {
		return new Runnable() {
			@Override
			public void run() {
				try {
					Intent intent = new Intent(Intro.this, Login.class);
					intent.putExtra("ACCESS_TYPE", "LOGIN");
					startActivity(intent);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "== onKeyDown() ==");
		// -- intercept the back, home and search keys --
		if (keyCode == KeyEvent.KEYCODE_BACK ||
				KeyEvent.KEYCODE_HOME == keyCode ||
				KeyEvent.KEYCODE_SEARCH == keyCode) {
			// Returning false without calling super means the Activity's default handling of these
			// keys, such as back closing the screen, is not run.
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d(TAG, "== onKeyUp() ==");
		// -- intercept the back, home and search keys --
		if (keyCode == KeyEvent.KEYCODE_BACK ||
				KeyEvent.KEYCODE_HOME == keyCode ||
				KeyEvent.KEYCODE_SEARCH == keyCode) {
			return false;
		}

		return super.onKeyUp(keyCode, event);
	}

	private void getId() {
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(@NonNull Task<InstanceIdResult> task) {
						if (!task.isSuccessful()) {
							Log.w(TAG, "getInstanceId failed", task.getException());
							return;
						}

						// Get new Instance ID token
						tokenPush = task.getResult().getToken();

						// Log the token
						String msg = getString(R.string.msg_token_fmt, tokenPush);
						Log.d(TAG, msg);
					}
				});
	}

	private void setInitialConfig() {
		Log.d(TAG, "== setInitialConfig() ==");

		SharedPreferences sp =
				PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
		// Every launch overwrites both URLs with the built-in defaults. Each edit is committed
		// synchronously before the next one starts.
		sp.edit().putString("SwitchWebServicesURL",
				getResources().getString(R.string.DEFAULT_URL)).commit();
		sp.edit().putString("SwitchWebServicesServicesPaymentsURL",
						getResources().getString(R.string.DEFAULT_SERVICE_PAYMENTS_URL))
				.commit();

		Log.d(TAG, "DEFAULT_URL: " + getResources().getString(R.string.DEFAULT_URL));
		Log.d(TAG, "DEFAULT_SERVICE_PAYMENTS_URL: " +
				getResources().getString(R.string.DEFAULT_SERVICE_PAYMENTS_URL));
	}
}
