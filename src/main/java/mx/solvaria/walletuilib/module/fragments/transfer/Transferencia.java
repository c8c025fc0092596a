/*
 * Collects a transfer to a card or phone number: the destination, an amount kept as a two-decimal
 * value, a concept and an optional notification email. On the transfer button it validates the
 * fields and checks the amount against a 10000.00 limit. It then asks for confirmation and for the
 * user's password, and runs TransferCardToCardTask, which calls the host activity's connector with
 * a parameter map. On success it replaces itself with OperationComplete, passing the authorization
 * code. The host activity must be a BaseGBM. validation() fills the amount, cardDestiny and
 * concept fields that buildParametersCardToCard() later reads, so it must run first.
 */
package mx.solvaria.walletuilib.module.fragments.transfer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisatec.util.response.BalanceTransactionsResponse;
import com.prisatec.util.response.Response;

import java.text.DecimalFormat;
import java.util.Map;

import mx.com.quiin.contactpicker.Contact;
import mx.com.quiin.contactpicker.interfaces.ContactSelectionListener;
import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;
import mx.solvaria.walletuilib.module.fragments.OperationComplete;
import mx.solvaria.walletuilib.module.util.Auxiliar;
import mx.solvaria.walletuilib.module.util.FourDigitCardFormatWatcher;
import mx.solvaria.walletuilib.module.util.SettingsDataBase;
import mx.solvaria.walletuilib.module.util.Utils;

public class Transferencia extends Fragment implements ContactSelectionListener,
        BaseGBM.OnActivityResultListener, BaseGBM.OnBackPressedListener {

  private static final String TAG = Transferencia.class.getSimpleName();
  private EditText et_notify_mail, et_concept, et_destination_number;
  /*Parameters*/
  public String tokenSession;
  public String mail;
  public String password;
  /**
   * Loaded from SettingsDataBase in parseIntentParameters and sent as P_CARD_NUMBER, the source of
   * the transfer.
   */
  public String cardSynonymous;
  public String applicationBundle;
  public String publicKey;
  /**
   * Built once from the host's authenticate map in onCreateView; buildParametersCardToCard adds
   * the transfer entries to this same map on every transfer.
   */
  public Map<String, String> parameters;
  /*private variables*/
  private BalanceTransactionsResponse balanceTransactionsResponse;
  private BaseGBM baseGBM;
  /**
   * Stays empty when SELECTED_OPTION matches neither card nor phone, and then validation() skips
   * every destination check.
   */
  private String TYPE = "";
  private CheckBox chk_notify_mail;
  private LinearLayout l_destiny_notify;
  /**
   * Captured from the fields by validation() and read later by buildParametersCardToCard(), after
   * the confirmation dialogs.
   */
  private String reference, concept, cardDestiny, amount;
  private Button btn_transf;
  private EditText et_amount;
  private TextInputLayout til_destination;
  private Auxiliar auxiliar;
  public static final int CONTACT_PICKER_REQUEST = 2;
  public static final int READ_CONTACT_REQUEST = 1;
  private Dialog dialogAct;
  /**
   * Set by the amount field's key listener when delete is pressed; tw reads it to shift digits out
   * instead of in, then resets it.
   */
  private Boolean bRightShift = false;
  private ImageView image_type;
  private ImageButton btn_contacts;
  Response response = null;
  private String numeroContacto;
  /**
   * Set in onPreExecute so onDestroyView can cancel the running task and close its progress
   * dialog.
   */
  private TransferCardToCardTask transferTask;

  public Transferencia() {
    // Required empty public constructor
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_transferencia, container, false);
    et_amount = (EditText) view.findViewById(R.id.et_amount);
    et_amount.setText("0.00");
    et_notify_mail = (EditText) view.findViewById(R.id.et_notity_mail);
    et_concept = (EditText) view.findViewById(R.id.et_concept);
    et_destination_number =
        (TextInputEditText) view.findViewById(R.id.et_destination_number);
    chk_notify_mail = (CheckBox) view.findViewById(R.id.chk_notify_mail);
    l_destiny_notify = (LinearLayout) view.findViewById(R.id.ll_destinatario);

    til_destination = (TextInputLayout) view.findViewById(R.id.til_destination_number);
    btn_transf = (Button) view.findViewById(R.id.btn_transf);
    image_type = (ImageView) view.findViewById(R.id.image_type);
    btn_contacts = (ImageButton) view.findViewById(R.id.btn_contacts);

    if (getArguments() != null) {
      // Card mode hides the contact picker and limits input to 19 characters, room for 16 digits
      // plus separators; validation strips spaces before requiring 16.
      if (getArguments().getString("SELECTED_OPTION").equals("SELECTED_CARD")) {
        btn_contacts.setVisibility(View.INVISIBLE);
        image_type.setImageDrawable(getResources().getDrawable(R.drawable.ic_credit_card_blue));
        TYPE = "CARD";

        til_destination.setHint(getResources().getString(R.string.label_card_transfer));
        et_destination_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
              et_destination_number.setError(null);
            }else{
              // The length error is shown while the field has focus, acting as a format hint, and
              // is cleared when focus leaves.
              et_destination_number.setError(getResources().getString(R.string.msg_error_length));

            }
          }
        });
        et_destination_number.addTextChangedListener(new FourDigitCardFormatWatcher());
        et_destination_number.setFilters(new InputFilter[] { new InputFilter.LengthFilter(19) });

      }
      if (getArguments().getString("SELECTED_OPTION").equals("SELECTED_PHONE")) {
        TYPE = "PHONE";
        image_type.setImageDrawable(getResources().getDrawable(R.drawable.ic_phone_android_black_24dp));

        til_destination.setHint(getResources().getString(R.string.label_telephone_transfer));
        et_destination_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
              et_destination_number.setError(null);
            }else{
              et_destination_number.setError("El formato es: +54 9 11 12345678");
            }
          }
        });
        // Phone mode pre-fills the +549 prefix and puts the cursor after it, so typed digits
        // follow the prefix.
        et_destination_number.setText("+549");
        Selection.setSelection(et_destination_number.getText(), et_destination_number.getText().length());
        et_destination_number.addTextChangedListener(new TextWatcher() {
          @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

          }

          @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

          }

          @Override public void afterTextChanged(Editable s) {
            // If an edit removes the prefix, the field is reset to just +549; the nested setText
            // calls this watcher again, but the prefix is then present, so it stops.
            if (!s.toString().startsWith("+549")) {
              et_destination_number.setText("+549");
              Selection.setSelection(et_destination_number.getText(), et_destination_number.getText().length());
            }
          }
        });
      }
    }

    // Runs after the mode setup, so in phone mode the contact's digits are appended after the +549
    // prefix already in the field.
    if (getArguments() != null && getArguments().getString("NUMERO_CONTACTO") != null) {
      numeroContacto = getArguments().getString("NUMERO_CONTACTO");
      onSelectedContact(null, numeroContacto);
    }
    // The casts assume the hosting activity is a BaseGBM; the fragment registers itself for
    // activity results and back presses.
    parameters = ((BaseGBM) getActivity()).buildAuthenticateMap();
    auxiliar = new Auxiliar(getActivity());
    baseGBM = (BaseGBM) getActivity();
    baseGBM.visibleMenuBack(true);
    ((BaseGBM) getActivity()).setOnActivityResult(this);
    ((BaseGBM) getActivity()).setOnBackPressedListener(this);
    parseIntentParameters();

    initEventsReference();
    return view;
  }

  /**
   * Loads the stored balance, card synonym, password and mail, and matches the notify-email block
   * to the checkbox's state; the password loaded here is what the confirmation popup compares
   * against.
   */
  private void parseIntentParameters() {
    Log.d(TAG, "== parseIntentParameters() ==");

    balanceTransactionsResponse = SettingsDataBase.getBalanceTransactions(getActivity());
    cardSynonymous = SettingsDataBase.getCardSynonymous(getActivity());
    if (chk_notify_mail.isChecked()) l_destiny_notify.setVisibility(View.VISIBLE);
    else l_destiny_notify.setVisibility(View.GONE);
    password = SettingsDataBase.getPassword(getActivity());
    mail = SettingsDataBase.getMail(getActivity());
  }

  private void initEventsReference() {
    Log.d(TAG, "== initEventsReference() ==");
    // The cursor starts at the end so each typed digit arrives last, which tw relies on when it
    // reads the inserted character.
    et_amount.setSelection(et_amount.getText().toString().length());
    et_amount.addTextChangedListener(tw);
    et_amount.setOnKeyListener(new View.OnKeyListener() {
      @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.d(TAG, "== etAmount.onKey() ==");
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          if (keyCode == KeyEvent.KEYCODE_DEL) {
            bRightShift = true;
          }
        }
        // Returning false lets the delete key still edit the text; this listener only flags that a
        // shift-out is due.
        return false;
      }
    });

    btn_transf.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {

        concept = et_concept.getText().toString();

                // The amount must pass validation before it is compared with the 10000.00 limit;
                // when the limit check fails, an insufficient-balance message is shown instead of
                // the confirmation.
                if(validation()){
                    if(Utils.validateLimitAmount("10000.00",amount)){
                        validateoperation();
                    }else{
                        auxiliar.messageErr(getResources().getString(R.string.msgError_insufficient_balance));
                    }
                }
      }
    });
    btn_contacts.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        ((BaseGBM) getActivity()).launchContactPicker(view);
      }
    });

    chk_notify_mail.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (chk_notify_mail.isChecked()) l_destiny_notify.setVisibility(View.VISIBLE);
        else l_destiny_notify.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Keeps the amount formatted with two decimals, shifting typed digits in from the right
   * and shifting them out when a digit is deleted.
   */
  private TextWatcher tw = new TextWatcher() {
    // The text before the edit and the single character just inserted, filled in by the before and
    // on callbacks and consumed in afterTextChanged.
    private String currentTextChanging, beforeTextChanged;

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Deletions report count 0, so no character is recorded and currentTextChanging stays null.
      if (count != 0)
        try {
          currentTextChanging = (s.charAt(start) + "");
          Log.d(TAG, currentTextChanging);
        } catch (Exception e) {
          Log.e(TAG, "" + e.getMessage());
        }
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      beforeTextChanged = s.toString();
    }

    @Override public void afterTextChanged(Editable s) {
      try {
        // Removed so the setText below does not re-enter this watcher; the finally block always
        // re-adds it.
        et_amount.removeTextChangedListener(this);
        Double currentAmount;

        if (bRightShift) {
          et_amount.removeTextChangedListener(this);
          try {
            // Shift-out on delete: 0.53 becomes 0.5 after the delete, and 0.5 * 100 / 1000 gives
            // 0.05.
            currentAmount = (Double.valueOf(Double.valueOf(et_amount.getText().toString()) * 100) / 1000);
          } catch (NumberFormatException e) {
            currentAmount = Double.valueOf(0);
            Log.e(TAG, "" + e.getMessage());
          }
        } else {
          // Shift-in on typing: with 0.05 before and 3 typed, 0.05 * 10 + 3 / 100 gives 0.53. If
          // no character was recorded, Double.valueOf throws and the catch resets the field.
          currentAmount =
              (Double.valueOf(beforeTextChanged) * 10) + (Double.valueOf(currentTextChanging) / 100);
        }
        // The pattern has no grouping, so any comma can only be a locale decimal separator; it is
        // turned into a dot so Double.valueOf can parse the text again.
        String formatted = new DecimalFormat("#####0.00").format(currentAmount).replace(",", ".");
        et_amount.setText(formatted);
        et_amount.setSelection(formatted.length());
      } catch (Exception e) {
        // Any parse failure, such as a deletion that was not flagged by the key listener, leaves
        // the amount at 0.00.
        et_amount.setText("0.00");
      } finally {
        et_amount.addTextChangedListener(this);
        resetVariables();
      }
    }

    private void resetVariables() {
      beforeTextChanged = "";
      currentTextChanging = null;
      bRightShift = false;
    }
  };

  /**
   * Every check runs, even after one fails, so all errors are shown at once; each failing field
   * requests focus, so the last failing one, concept if empty, ends up focused.
   */
  public boolean validation() {
    boolean valid = true;
    cardDestiny = et_destination_number.getText().toString();
    amount = et_amount.getText().toString();
    reference = et_notify_mail.getText().toString();
    concept = et_concept.getText().toString();
    if (TYPE.equals("PHONE")) {
      // The length includes the four-character +549 prefix, so +549 followed by six digits already
      // passes.
      if (cardDestiny.length() < 10) {
        et_destination_number.setError(getResources().getString(R.string.msgError_Phone));
        et_destination_number.requestFocus();
        valid = false;
      } else {
        et_destination_number.setError(null);
      }
    }
    if (TYPE.equals("CARD")) {
      if (cardDestiny.replace(" ", "").length() < 16) {
        et_destination_number.setError(getResources().getString(R.string.msg_error_length));
        et_destination_number.requestFocus();
        valid = false;
      } else {
        et_destination_number.setError(null);
      }
    }

    // The amount comes from tw, so it is normally a plain decimal such as 0.00; zero fails here.
    if (amount.matches("") || (Double.valueOf(amount) <= 0)) {
      et_amount.setError(getString(R.string.msgError_invalid_amount));
      et_amount.requestFocus();
      valid = false;
    } else {
      et_amount.setError(null);
    }
    // The email is required and checked only when notification is checked; otherwise any old error
    // is cleared.
    if (chk_notify_mail.isChecked()) {
      if (et_notify_mail.getText().length() == 0 || !Utils.validateEmail(et_notify_mail.getText().toString())) {
        et_notify_mail.setError(getResources().getString(R.string.error_invalid_email));
        et_notify_mail.requestFocus();
        valid = false;
      }
    }else{
      et_notify_mail.setError(null);
    }

    if (concept.matches("")) {
      et_concept.setError(getString(R.string.msgError_invalid_concept));
      et_concept.requestFocus();
      valid = false;
    } else {
      et_concept.setError(null);
    }

    return valid;
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override public void onDestroyView() {
    // cancel(false) lets the request finish but keeps onPostExecute from running on a destroyed
    // view; the progress dialog is dismissed here because onPostExecute would not close it.
    if (transferTask != null) {
      transferTask.cancel(false);
      transferTask.dialog.dismiss();
      transferTask = null;
    }
    super.onDestroyView();
  }

  @Override public void onDetach() {
    super.onDetach();
  }

  /**
   * Launch a popup for confirm Operation *
   *
   * @return Dialog!
   */
  private Dialog launcherPopupValidateNip() {
    // prepare the alert box
    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    // get the layout inflater
    LayoutInflater inflater = getLayoutInflater();

    builder.setTitle(Html.fromHtml("<b>" + getResources().getString(R.string.title_pop_up_confirm_operation) + "</b>"));
    View view = inflater.inflate(R.layout.popup_validate_nip, null);
    final Button button_cancel_token = (Button) view.findViewById(R.id.button_cancel_token);
    final Button button_send_token = (Button) view.findViewById(R.id.button_send_token);
    final TextInputEditText et_password = (TextInputEditText) view.findViewById(R.id.et_password);

    button_send_token.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The popup accepts only text equal to the password loaded in parseIntentParameters.
        if (et_password.getText().equals("") || !et_password.getText().toString().equals(password))
          et_password.setError(getResources().getString(R.string.msgError_invalid_password));
        else {
          dialogAct.dismiss();
          // dialogAct is assigned before the dialog is shown, so these listeners dismiss the
          // dialog they belong to.
          new TransferCardToCardTask().execute(buildParametersCardToCard());
        }
      }
    });

    button_cancel_token.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        dialogAct.dismiss();
      }
    });

    builder.setView(view);
    dialogAct = builder.create();
    return dialogAct;
  }

  private void validateoperation() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // First of two confirmation steps; the positive button hides the keyboard and opens the
    // password popup, and the negative button just closes.
    builder.setMessage(getResources().getString(R.string.msg_confirm_operation))
            .setPositiveButton(getResources().getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                        showPopUpConfirmOperation();
                      }
                    })
            .setNegativeButton(getResources().getString(R.string.msg_btnCancel),
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {

                      }
                    });
    // Create the AlertDialog object and show it
    builder.create().show();
  }

  /**
   * Pop up for confirm Operation with NIP *
   */
  private void showPopUpConfirmOperation() {
    // Stores the dialog in dialogAct, which the popup's buttons dismiss; touching outside does not
    // close it.
    dialogAct = launcherPopupValidateNip();
    dialogAct.setCanceledOnTouchOutside(false);
    dialogAct.show();
  }

  @Override public void onSelectedContact(String name, String number) {
    // Dashes are removed first. Spaces are removed only when the raw number contains +549, so
    // +5491112345678 appends 1112345678 after the existing prefix.
    if (number.contains("-")) {
      number = number.replace("-", "");
      Log.d(TAG, "");
    }
    if (number.contains("+549")) {
      Log.d(TAG, "CONTIENE -> ");
      number = number.replace(" ", "");
      String numbers = number.substring(number.indexOf("+549") + 4);
      et_destination_number.append(numbers);
      Log.d(TAG, numbers);
    } else {
      et_destination_number.append(number);
    }
  }

  @Override public void onContactSelected(Contact contact, String s) {

  }

  @Override public void onContactDeselected(Contact contact, String s) {

  }

  /**
   * Pops this fragment off the back stack; the fragment manager is null once the fragment is
   * detached.
   */
  @Override public void doBack() {
    if (getFragmentManager() != null) {
      getFragmentManager().popBackStack();
    }
  }

  private void initFragmentTransfer(String key, String data) {
    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
    Bundle bundle = new Bundle();
    bundle.putString("TYPE_OPERATION_POS", key);
    bundle.putString("AUTHORIZATION_NUMBER", data);
    OperationComplete operaComplete = new OperationComplete();
    operaComplete.setArguments(bundle);
    // Added to the back stack, so back from the result screen returns to this form.
    fragmentTransaction.replace(R.id.frm_down, operaComplete, "Detail Content UP").addToBackStack(null);
    fragmentTransaction.commit();
  }

  private class TransferCardToCardTask extends AsyncTask<Map<String, String>, Void, Response> {
    /**
     * Built when the task object is created, which happens on the main thread from the password
     * popup.
     */
    private final ProgressDialog dialog = new ProgressDialog(getActivity());

    @Override protected void onPreExecute() {
      // Published here, rather than where the task is created, so onDestroyView can reach the task
      // once it is running.
      transferTask = this;
      this.dialog.setMessage(getResources().getString(R.string.dlg_transfer_card_to_card));
      this.dialog.setCancelable(false);
      this.dialog.show();
    }

    @Override protected Response doInBackground(Map<String, String>... maps) {
      try {
        // The result is also stored in the outer response field; any exception becomes a failed
        // Response with code -1, so onPostExecute always gets an error message to show.
        response = ((BaseGBM) getActivity()).gbmConnector(getActivity()).cardToCard(maps[0]);
      } catch (Exception e) {
        e.printStackTrace();
        response = new Response();
        response.setSuccess(false);
        response.setError(new com.prisatec.util.response.Error("-1", e.getMessage()));
      }
      return response;
    }

    @Override protected void onPostExecute(Response response) {
      if (this.dialog != null && this.dialog.isShowing()) {
        this.dialog.dismiss();
      }
      // On success the authorization code goes to OperationComplete; on failure the error message
      // is shown and the form stays as it is.
      if (response.isSuccess()) {
        initFragmentTransfer("OPERATION_TRANSFER", response.getCardToCardResponse().getAuthorizationCode());

      } else {
        auxiliar.messageErr(response.getError().getMessage());
        return;
      }
    }
  }

  /**
   * Reads cardDestiny, concept and amount captured by the last validation() call, so it must run
   * after a successful validation.
   */
  private Map<String, String> buildParametersCardToCard() {
    // put overwrites the keys from any earlier transfer in the shared map, so repeated transfers
    // do not pile up entries.
    parameters.put("P_MAIL", mail);
    parameters.put("P_ORIGINATOR", SettingsDataBase.getOriginatorMac(getActivity()));
    parameters.put("P_PASSWORD", password);
    parameters.put("P_USER", mail);
    parameters.put("P_PUSH_TOKEN", "myntbrvece3rt4y5u6");
    parameters.put("P_LATITUDE", "-123r431");
    parameters.put("P_LONGITUDE", "-543234223");
    parameters.put("P_TRANSACTION_SECUENCE", SettingsDataBase.getSecuenceNumber(getActivity()));
    parameters.put("P_CARD_NUMBER", cardSynonymous);
    parameters.put("P_MAIL_DESTINY", et_notify_mail.getText().toString());
    // Spaces from the card grouping and dashes are removed, so only digits and the + prefix reach
    // the request.
    parameters.put("P_DESTINATION_CARD", cardDestiny.replace(" ", "").replace("-",""));
    parameters.put("P_CONCEPT", concept);
    parameters.put("P_AMOUNT", amount);
    return parameters;
  }
}
