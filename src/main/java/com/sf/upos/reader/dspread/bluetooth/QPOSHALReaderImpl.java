/*
 * Adapts a Bluetooth QPOS card reader to the generic HAL reader contract. Public entry points such
 * as startTransaction, scan and connect store the activity and callback, then hand a
 * QPOSReaderRunnable to a fresh worker thread. That thread lazily creates the single shared
 * QPOSReader and runs the task while holding the activity's monitor. The reader reports back
 * through the QPOSReaderListener methods, which either forward events to the current
 * HALReaderCallback or open the PIN and payment-option dialogs. Choices in those dialogs move the
 * reader on through sendPIN, cancelPIN or sendTransaccionOnLine, and ignoreNotifyStop hides "not
 * connected" events caused by deliberate stops.
 */
package com.sf.upos.reader.dspread.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sf.halreader.R;
import com.sf.upos.reader.GenericHALReaderImpl;
import com.sf.upos.reader.GenericReader;
import com.sf.upos.reader.HALReaderCallback;
import com.sf.upos.reader.IHALReader;
import com.obsatro.upos.reader.TransactionDataRequest;
import com.obsatro.upos.reader.TransactionDataResult;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;

import mx.melnevan.android.ui.fragments.KeyboardV7;
import mx.melnevan.android.ui.utils.KeyboardValueRaw;

/**
 * The View.OnClickListener and KeyboardV7.KeyboardListener methods at the end of the class do
 * nothing; every dialog button gets its own anonymous listener instead.
 */
public class QPOSHALReaderImpl extends GenericHALReaderImpl implements IHALReader, QPOSReader.QPOSReaderListener,
		View.OnClickListener, KeyboardV7.KeyboardListener {

	private static final String TAG = QPOSHALReaderImpl.class.getSimpleName();

	public static final String HARDWARE_NAME = "dspread_qpos";

	/**
	 * Created once, on the first background task, and reused afterwards; stopScan() and
	 * cancelAmount() dereference it directly, so they need a task to have run first.
	 */
	private QPOSReader qposReader;
	/**
	 * Set to true by startTransaction and to false by scan and connect.
	 */
	private boolean showDialogs;
	/**
	 * PIN entry dialog. It is assigned inside the UI-thread runnable in requestPIN, so it stays
	 * null or stale until that runnable runs.
	 */
	private android.app.AlertDialog alertDialog;
	private android.app.AlertDialog promotionDialog;
	EditText etNip;

	/**
	 * Replaced with an empty value each time requestPIN opens the dialog; the digit buttons add to
	 * it and send reads its raw value.
	 */
	private NIPKeyboardValue keyboardValue;

	private Button btnCancelar;
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private Button btn5;
	private Button btn6;
	private Button btn7;
	private Button btn8;
	private Button btn9;
	private Button btnClear;
	private Button btn0;
	private Button btnDelete;

	/**
	 * While true, onReaderNotConnected is not forwarded, so a stop the caller asked for is not
	 * reported as a lost connection.
	 */
	private boolean ignoreNotifyStop;

	/**
	 * The promotion check is enabled only when the stored preference equals "V"; a missing
	 * preference reads as "F".
	 */
	private static final String ALLOW_MSI = "V";
	private static final String NOT_ALLOWED_MSI = "F";
	private static final String MSI_KEY = "com.tres60txp.mpos.android.activity.MSI";


	public QPOSHALReaderImpl() {
		super();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public String getHardwareName() {
		return HARDWARE_NAME;
	}

	@Override
	public void startTransaction(final Activity thisActivity,
			final TransactionDataRequest request, int timeout,
			final HALReaderCallback readerCallback) {

		if (buildConfigDebug) {
			Log.d(TAG, "== startTransaction() ==");
			Log.d(TAG, "transactionID : " + request.getTransactionID());
			Log.d(TAG, "amount : " + request.getAmount());
			Log.d(TAG, "fee amount : " + request.getFeeAmount());
			Log.d(TAG, "terminalID : " + request.getTerminalID());
		}

		this.thisActivity = thisActivity;
		currentTransactionDataRequest = request;
		currentReaderCallback = readerCallback;
		switchConnector.setContext(thisActivity);
		this.showDialogs = true;

		// Runs on the worker thread: wait for a connection, set promotion and amount, run the
		// blocking doTrade, then map failures to codes -5 or -4.
		runQPOSReaderAsyncTask(new QPOSReaderRunnable() {

			@Override
			public void run(ProgressDialog dialog, QPOSReader reader) {
				
				Log.d(TAG, "== QPOSReaderRunnable.run() ==");
				
				// Blocks for up to 12 seconds while polling the connection.
				waitUntilReaderIsConnected(reader);
				TransactionDataResult tdr = null;
				if (reader.isConnected()) {

					// Promotion and amount are set on the reader before doTrade, which uses them
					// for this trade.
					reader.verifyPromotion(getCheckPromotion());
					reader.setAmount(request.getAmount());
					
					try {
						tdr = reader.doTrade();
					} catch (Exception e) {
						Log.e(TAG, "doTrade() failed", e);
						tdr = null;
					}

					// A null or failed doTrade() result is reported as code -5, asking to insert
					// or swipe the card.
					if (tdr == null) {
						tdr = new TransactionDataResult();

						tdr.setResponseCode(-5);
						tdr.setResponseCodeDescription("Debe Insertar/Deslizar la Tarjeta, intente nuevamente por favor");
					}
				} else {
					// The reader was still not connected after the wait, so no trade was
					// attempted.
					tdr = new TransactionDataResult();
					tdr.setResponseCode(-4);
					tdr.setResponseCodeDescription("No fue posible establecer conexi\u00f3n con el lector, por favor verifique que este encendido");
				}

				// The PIN and promotion dialogs are closed before the caller hears about the
				// result.
				closeDialogs();

				// notify immediately only for non-swiped cards or failed results
				if (!isSwipedCard() || tdrNotOk(tdr)) {
					readerCallback.onFinishedTransaction(tdr);
				}
			}
		});
	}

	public void getStatusReader(Activity thisActivity, int timeout,
			HALReaderCallback readerCallback) {
		super.setBuildConfigDebug(buildConfigDebug);
	}

	public void scan(Activity thisActivity, HALReaderCallback readerCallback) {

		Log.d(TAG, "== scan() ==");

		this.thisActivity = thisActivity;
		this.currentReaderCallback = readerCallback;
		this.showDialogs = false;

		runQPOSReaderAsyncTask(new QPOSReaderRunnable() {

			@Override
			public void run(ProgressDialog dialog, QPOSReader reader) {
				Log.d(TAG, "== QPOSReaderRunnable.run() ==");
				reader.scan();
			}
		});
	}

	public void connect(Activity thisActivity, HALReaderCallback readerCallback) {

		Log.d(TAG, "== connect() ==");

		this.thisActivity = thisActivity;
		this.currentReaderCallback = readerCallback;
		this.showDialogs = false;
		
		// Reconnecting a live reader stops it first; the flag keeps the resulting disconnect event
		// away from the caller. It is cleared only after reader.connect() returns on the worker
		// thread.
		if (qposReader != null && qposReader.isConnected()) {
			ignoreNotifyStop = true;
			qposReader.stop();
		}

		runQPOSReaderAsyncTask(new QPOSReaderRunnable() {
			@Override
			public void run(ProgressDialog dialog, QPOSReader reader) {
				Log.d(TAG, "== QPOSReaderRunnable.run() ==");
				reader.connect();
				ignoreNotifyStop = false;
			}
		});
	}

	public void stop(Activity thisActivity, HALReaderCallback readerCallback) {
		Log.d(TAG, "== stop() ==");
		// The flag is not reset here, so later disconnect events stay hidden until connect()
		// clears it again.
		ignoreNotifyStop = true;
		stopReader();
	}

	@Override
	public void stopScan(Activity thisActivity,
			HALReaderCallback currentReaderCallback) {
		Log.d(TAG, "== stopScan() ==");
		qposReader.stopScan();
	}

	public void cancelAmount() {
		
		Log.d(TAG, "== cancelAmount() ==");
		
		qposReader.cancelAmount();
	}

	@Override
	public boolean test(Activity thisActivity, int timeout,
			HALReaderCallback readerCallback) {
		// Always reports false without touching the reader.
		return false;
	}

	@Override
	public void updateDialogText(String text) {

		Log.d(TAG, "== QPOSReaderListener.updateDialogText() ==");

		updateDialog(text);
	}

	@Override
	public void setPOSEntryMode(GenericReader.POSEntryMode posEntryMode) {

		Log.d(TAG, "== QPOSReaderListener.setPOSEntryMode() ==");

		currentPOSEntryMode = posEntryMode;
	}

	@Override
	public void requestPIN() {

		Log.d(TAG, "== QPOSReaderListener.requestPIN() ==");

		// Called by the reader during a trade. The view is built on the calling thread, but
		// showing it is posted to the UI thread.
		keyboardValue = new NIPKeyboardValue("");

		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				thisActivity);

		LayoutInflater inflater = (LayoutInflater) this.thisActivity
				.getBaseContext().getSystemService(
						thisActivity.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.poup_dialog_nip, null);

		etNip = (EditText) dialogView.findViewById(R.id.etNip);
		etNip.setEnabled(false);
		final Button btnEnviar = (Button) dialogView.findViewById(R.id.btnEnviar);

		setControls(dialogView);
		setupControls();

		btnEnviar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Log.d(TAG, "== btnEnviar.setOnClickListener() ==");

                // Exactly four digits are required; any other length leaves the dialog open with
                // an error.
                if (etNip.length() != 4) {
                    etNip.setError("NIP debe ser de 4 digitos");
                } else {
					etNip.setError(null);
                    alertDialog.dismiss();
                    updateDialogText("Validando NIP, espere unos momentos por favor");
					// The raw keyboard value, not the text in the field, is what reaches the
					// reader.
					qposReader.sendPIN(keyboardValue.getRawValue());
				}
			}
		});


		alertDialogBuilder.setView(dialogView);
		alertDialogBuilder.create();
		thisActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				alertDialog = alertDialogBuilder.show();

				// The dialog can only be closed by Enviar, Cancelar or closeDialogs, so the reader
				// always gets either a PIN or a cancel.
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false);
			}
		});
	}

	private void setControls(View view) {

		// The IDs for button1 and the cancel button come from this module's resources; the other
		// keypad IDs come from the numeric keyboard library's resources.
		btn1 = (Button) view.findViewById(R.id.button1);
		btn2 = (Button) view.findViewById(mx.melnevan.android.ui.numeric.R.id.button2);
		btn3 = (Button) view.findViewById(mx.melnevan.android.ui.numeric.R.id.button3);
		btn4 = (Button) view.findViewById(mx.melnevan.android.ui.numeric.R.id.button4);
		btn5 = (Button) view.findViewById(mx.melnevan.android.ui.numeric.R.id.button5);
		btn6 = (Button) view.findViewById(mx.melnevan.android.ui.numeric.R.id.button6);
		btn7 = (Button) view.findViewById(mx.melnevan.android.ui.numeric.R.id.button7);
		btn8 = (Button) view.findViewById(mx.melnevan.android.ui.numeric.R.id.button8);
		btn9 = (Button) view.findViewById(mx.melnevan.android.ui.numeric.R.id.button9);
		btn0 = (Button) view.findViewById(mx.melnevan.android.ui.numeric.R.id.button0);
		btnDelete = (Button) view.findViewById(mx.melnevan.android.ui.numeric.R.id.btnDelete);
		btnClear = (Button) view.findViewById(mx.melnevan.android.ui.numeric.R.id.btnClear);
		btnCancelar = (Button) view.findViewById(R.id.btnCancelarNIP);

	}

	/**
	 * Must run after setControls, because each setup method dereferences the button fields it
	 * assigned.
	 */
	private void setupControls() {
        setupBtn1();
        setupBtn2();
        setupBtn3();
        setupBtn4();
        setupBtn5();
        setupBtn6();
        setupBtn7();
        setupBtn8();
        setupBtn9();
        setupBtn0();
        setupBtnDelete();
        setupBtnClear();
        setupBtnCancel();
    }

    private void setupBtnCancel() {
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Log.d(TAG, "== btnCancelar.onClick() ==");

				// Closes the dialogs, tells the reader the PIN was cancelled, and also dismisses
				// the superclass progress dialog if it is showing.
				closeDialogs();
				qposReader.cancelPIN();

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Each digit button follows the same pattern: push the digit into keyboardValue, then refresh
	 * the read-only field from getValue().
	 */
	private void setupBtn1() {
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardValue.numberKeyPressed("1");
				etNip.setText(keyboardValue.getValue());
			}
		});
	}

	private void setupBtn2() {
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardValue.numberKeyPressed("2");
				etNip.setText(keyboardValue.getValue());
			}
		});
	}

	private void setupBtn3() {
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardValue.numberKeyPressed("3");
				etNip.setText(keyboardValue.getValue());
			}
		});
	}

	private void setupBtn4() {
		btn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardValue.numberKeyPressed("4");
				etNip.setText(keyboardValue.getValue());
			}
		});
	}

	private void setupBtn5() {
		btn5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardValue.numberKeyPressed("5");
				etNip.setText(keyboardValue.getValue());
			}
		});
	}

	private void setupBtn6() {
		btn6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardValue.numberKeyPressed("6");
				etNip.setText(keyboardValue.getValue());
			}
		});
	}

	private void setupBtn7() {
		btn7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardValue.numberKeyPressed("7");
				etNip.setText(keyboardValue.getValue());
			}
		});
	}

	private void setupBtn8() {
		btn8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardValue.numberKeyPressed("8");
				etNip.setText(keyboardValue.getValue());
			}
		});
	}

	private void setupBtn9() {
		btn9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardValue.numberKeyPressed("9");
				etNip.setText(keyboardValue.getValue());
			}
		});
	}

	private void setupBtn0() {
		btn0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardValue.numberKeyPressed("0");
				etNip.setText(keyboardValue.getValue());
			}
		});
	}

	private void setupBtnDelete() {
	}

	private void setupBtnClear() {
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empties the value so the user can retype all four digits.
				keyboardValue.clear();
				etNip.setText(keyboardValue.getValue());
			}
		});
	}

	/**
	 * Shows a single-payment button plus split options whose number depends on amount. The tiers
	 * are 300 for 3 months, 600 for 6, 900 for 9, 1200 for 12 and 1800 for 18. For 1000 the 900
	 * tier matches: 3, 6 and 9 months appear as 333.33, 166.67 and 111.11.
	 */
	public void onAskPromotion(final Double amount) {

		Log.d(TAG, "== onAskPromotion() ==");

		// The pattern "#.00" always prints two decimals and may drop the integer digit, so 0.5
		// prints as ".50".
		final DecimalFormat decimalFormat = new DecimalFormat("#.00");

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				thisActivity);
		LayoutInflater inflater = (LayoutInflater) thisActivity
				.getBaseContext().getSystemService(
						thisActivity.LAYOUT_INFLATER_SERVICE);

		alertDialogBuilder.setTitle("OPCIONES DE PAGO");

		View dialogView = inflater.inflate(R.layout.popup_msi, null);

		Button btnSale = (Button) dialogView.findViewById(R.id.btn_sale_unique);
		Button btnMSI3 = (Button) dialogView.findViewById(R.id.btn_sale_3m);
		Button btnMSI6 = (Button) dialogView.findViewById(R.id.btn_sale_6m);
		Button btnMSI9 = (Button) dialogView.findViewById(R.id.btn_sale_9m);
		Button btnMSI12 = (Button) dialogView.findViewById(R.id.btn_sale_12m);
		Button btnMSI18 = (Button) dialogView.findViewById(R.id.btn_sale_18m);

		// Every split button starts hidden so that each tier below only reveals its own buttons;
		// under 300 only the single payment remains.
		btnMSI3.setVisibility(View.GONE);
		btnMSI6.setVisibility(View.GONE);
		btnMSI9.setVisibility(View.GONE);
		btnMSI12.setVisibility(View.GONE);
		btnMSI18.setVisibility(View.GONE);

		btnSale.setText("PAGO UNICO DE $" + decimalFormat.format(amount));

		if (amount >= 1800) {
			btnMSI3.setVisibility(View.VISIBLE);
			btnMSI6.setVisibility(View.VISIBLE);
			btnMSI9.setVisibility(View.VISIBLE);
			btnMSI12.setVisibility(View.VISIBLE);
			btnMSI18.setVisibility(View.VISIBLE);

			btnMSI3.setText("3 MESES DE $"
					+ decimalFormat.format(amount / 3));
			btnMSI6.setText("6 MESES DE $"
					+ decimalFormat.format(amount / 6));
			btnMSI9.setText("9 MESES DE $"
					+ decimalFormat.format(amount / 9));
			btnMSI12.setText("12 MESES DE $"
					+ decimalFormat.format(amount / 12));
			btnMSI18.setText("18 MESES DE $"
					+ decimalFormat.format(amount / 18));
		} else if (amount >= 1200) {
			btnMSI3.setVisibility(View.VISIBLE);
			btnMSI6.setVisibility(View.VISIBLE);
			btnMSI9.setVisibility(View.VISIBLE);
			btnMSI12.setVisibility(View.VISIBLE);

			btnMSI3.setText("3 MESES DE $"
					+ decimalFormat.format(amount / 3));
			btnMSI6.setText("6 MESES DE $"
					+ decimalFormat.format(amount / 6));
			btnMSI9.setText("9 MESES DE $"
					+ decimalFormat.format(amount / 9));
			btnMSI12.setText("12 MESES DE $"
					+ decimalFormat.format(amount / 12));
		} else if (amount >= 900) {
			btnMSI3.setVisibility(View.VISIBLE);
			btnMSI6.setVisibility(View.VISIBLE);
			btnMSI9.setVisibility(View.VISIBLE);

			btnMSI3.setText("3 MESES DE $"
					+ decimalFormat.format(amount / 3));
			btnMSI6.setText("6 MESES DE $"
					+ decimalFormat.format(amount / 6));
			btnMSI9.setText("9 MESES DE $"
					+ decimalFormat.format(amount / 9));
		} else if (amount >= 600) {
			btnMSI3.setVisibility(View.VISIBLE);
			btnMSI6.setVisibility(View.VISIBLE);

			btnMSI3.setText("3 MESES DE $"
					+ decimalFormat.format(amount / 3));
			btnMSI6.setText("6 MESES DE $"
					+ decimalFormat.format(amount / 6));
		} else if (amount >= 300) {
			btnMSI3.setVisibility(View.VISIBLE);

			final double amuntOut3 = amount / 3;
			btnMSI3.setText("3 MESES DE $"
					+ decimalFormat.format(amuntOut3));
		}

		// Single payment leaves quantityPay and planid on the request as they were.
		btnSale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				promotionDialog.dismiss();
				qposReader.sendTransaccionOnLine();
			}
		});

		btnMSI3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Every split option stores its month count and the same plan id, 3, before
				// sending the transaction online.
				currentTransactionDataRequest.setQuantityPay(3);
				currentTransactionDataRequest.setPlanid(3);

				promotionDialog.dismiss();

				qposReader.sendTransaccionOnLine();
			}
		});

		btnMSI6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentTransactionDataRequest.setQuantityPay(6);
				currentTransactionDataRequest.setPlanid(3);
				promotionDialog.dismiss();

				qposReader.sendTransaccionOnLine();
			}
		});

		btnMSI9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentTransactionDataRequest.setQuantityPay(9);
				currentTransactionDataRequest.setPlanid(3);
				promotionDialog.dismiss();

				qposReader.sendTransaccionOnLine();
			}
		});

		btnMSI12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentTransactionDataRequest.setQuantityPay(12);
				currentTransactionDataRequest.setPlanid(3);
				promotionDialog.dismiss();

				qposReader.sendTransaccionOnLine();
			}
		});

		btnMSI18.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentTransactionDataRequest.setQuantityPay(18);
				currentTransactionDataRequest.setPlanid(3);
				promotionDialog.dismiss();

				qposReader.sendTransaccionOnLine();
			}
		});

		alertDialogBuilder.setView(dialogView);
		alertDialogBuilder.create();
		// Shown on the calling thread, unlike the PIN dialog, which is posted to the UI thread.
		promotionDialog = alertDialogBuilder.show();
		promotionDialog.setCancelable(false);
		promotionDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Safe to call at any point: each dialog is dismissed only if it exists and is showing.
	 */
	public void closeDialogs() {
		if(alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		if(promotionDialog != null && promotionDialog.isShowing()) {
			promotionDialog.dismiss();
		}
	}

	/**
	 * These listener methods forward to currentReaderCallback, so a callback must be stored before
	 * the reader emits events.
	 */
	@Override
	public void onDetectedReader(String readerName) {
		Log.d(TAG, "== onDetectedReader() ==");
		currentReaderCallback.onReaderDetected(readerName);
	}

	@Override
	public void onReaderConnected() {
		Log.d(TAG, "== onReaderConnected() ==");
		currentReaderCallback.onReaderConnected();
	}

	@Override
	public void onReaderNotConnected() {
		Log.d(TAG, "== onReaderNotConnected() ==");
		if (!ignoreNotifyStop) {
			currentReaderCallback.onReaderNotConnected();
		}
	}

	@Override
	public void onStopScan() {
		Log.d(TAG, "== onStopScan() ==");
		currentReaderCallback.onStopScan();
	}

	@Override
	public void onBatteryInfo(String info) {
		Log.d(TAG, "== onBatteryInfo() ==");
		currentReaderCallback.onBatteryInfo(info);
	}

	/**
	 * The only route used to start reader work; every public entry point goes through it.
	 */
	private void runQPOSReaderAsyncTask(QPOSReaderRunnable qposReaderRunnable) {

		Log.d(TAG, "== runQPOSReaderAsyncTask() ==");

		startQPOSReaderTaskInNewThread(qposReaderRunnable);
	}

	private void startQPOSReaderTaskInNewThread(final QPOSReaderRunnable qposReaderRunnable) {

		Log.d(TAG, "== startQPOSReaderTaskInNewThread() ==");

		// Created on the calling thread before the worker starts, so the worker always sees a
		// non-null reader.
		if (qposReader == null) {
			qposReader = getNewQPOSReader();
		}

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				Log.d(TAG, "== NewThread.run() ==");

				// Each task runs on a new thread, so prepare is called once per thread and gives
				// the task a Looper for reader code that needs one.
				Looper.prepare();
				if (thisActivity != null) {

					// Locking the activity makes tasks started from the same activity run one at a
					// time; a long doTrade holds up any later scan or connect until it returns.
					synchronized (thisActivity) {

						try {
							final long startTs = System.currentTimeMillis();

							qposReaderRunnable.run(dialog, qposReader);
							// Logged as seconds and tenths, so 2345 ms prints as "2.3 sec".
							final long delta = System.currentTimeMillis() - startTs;
							Log.i(TAG, "# Finish for "
									+ (delta / 1000) + "."
									+ (delta % 1000) / 100 + " sec");

						} catch (Exception e) {

							// Exceptions are only logged; the HALReaderCallback is not notified
							// when a task throws.
							StringWriter errors = new StringWriter();
							e.printStackTrace(new PrintWriter(errors));
							Log.e(TAG, errors.toString());

						} finally {
							// The superclass progress dialog is dismissed and cleared after every
							// task, whether it succeeded or failed.
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							dialog = null;
						}
					}
				} else {
					Log.d(TAG, " == Error context null Reader ==");
				}
			}
		});
		thread.setName(TAG);
		thread.start();
	}


	private void waitUntilReaderIsConnected(QPOSReader reader) {

		Log.d(TAG, "== waitUntilReaderIsConnected() ==");
		Log.d(TAG, "isConnected ? " + reader.isConnected());

		// At 500 ms per poll, 12000 ms gives about 24 checks; an interrupted sleep is ignored and
		// polling simply continues.
		final long maxWaitingTime = 12000l;
		long now = System.currentTimeMillis();
		final long finishAt = now + maxWaitingTime;

		updateDialog("Encienda su dispositivo por favor");
		if (!reader.isConnected()) {
			reader.connect();
		}

		while (!reader.isConnected() && now < finishAt) {
			Log.d(TAG, "waiting until reader is connected .. ");
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// ignored
			}
			now = System.currentTimeMillis();
		}

		// The card prompt only replaces the power-on prompt when the connection succeeded.
		if (reader.isConnected()) {
			updateDialog("Inserte o Deslice la tarjeta");
		}
	}

	private QPOSReader getNewQPOSReader() {

		Log.d(TAG, "== getNewQPOSReader() ==");

		QPOSReader qposReader = new QPOSReader(thisActivity);
		// The listener is set before startReader, so events raised while the reader starts already
		// reach this class.
		qposReader.setListener(this);
		qposReader.startReader();

		return qposReader;
	}

	private boolean getCheckPromotion() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(thisActivity);
		String strAllowPromotion = prefs.getString(MSI_KEY, NOT_ALLOWED_MSI);

		// A case-sensitive exact match on "V"; any other stored string turns the promotion check
		// off.
		if (strAllowPromotion.equals(ALLOW_MSI)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Does nothing if no reader has been created yet.
	 */
	private void stopReader() {

		Log.d(TAG, "== stopReader() ==");

		if (qposReader != null) {
			qposReader.stop();
		}
	}

	/**
	 * Receives the superclass progress dialog and the shared reader; it runs on the worker thread
	 * inside the activity lock.
	 */
	private interface QPOSReaderRunnable {
		public void run(ProgressDialog dialog, QPOSReader reader);
	}

	/**
	 * Keyboard Value holder
	 */
	private class NIPKeyboardValue extends KeyboardValueRaw {

		public NIPKeyboardValue(String input) {
			super(input);
		}

		/**
		 * Pushes the digit straight onto the inherited stack with no length limit; the four-digit
		 * rule is enforced only when the user presses send.
		 */
		@Override
		public void numberKeyPressed(String number) {
			st.push(number);
		}
	}

	/**
	 * The keyboard and click callbacks below are left empty because the PIN keypad is wired
	 * through the listeners in the setupBtn methods.
	 */
	@Override
	public void onKeyPressed(String value) {
		// ignored
	}

	@Override
	public void onDeleteKeyPressed() {
		// ignored
	}

	@Override
	public void onClearKeyPressed() {
		// ignored
	}

	@Override
	public void onClick(View v) {
		// ignored
	}
}
