/*
 * Binds TransactionModel objects to row_transaction_pos rows, turning the type code into a word
 * with parseTransactionType and the amount into "$" plus Auxiliar.getAmountFormated. A recycled
 * row is reused when the list offers one.
 */
package mx.tellatec.transactions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import mx.solvaria.walletuilib.module.util.Auxiliar;
import mx.tellatec.R;

/**
 * A row of the transaction lists: type, status, amount, date and card.
 */
public class CustomAdapterTransaction extends ArrayAdapter<TransactionModel> {

    public CustomAdapterTransaction(ArrayList<TransactionModel> transactions, Context context) {
        super(context, R.layout.row_transaction_pos, transactions);
    }

    /**
     * The name of a switch transaction type: "V" sale, "C" cancellation, "D" refund; any other
     * code is returned as it is.
     */
    public static String parseTransactionType(String code) {
        if ("V".equals(code)) {
            return "Venta";
        } else if ("C".equals(code)) {
            return "Cancelación";
        } else if ("D".equals(code)) {
            return "Devolución";
        }
        // A null code returns null, and an unknown code such as "X" returns "X".
        return code;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each field of the row is set below, so a recycled row shows no values from its earlier
        // item.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_transaction_pos, parent, false);
        // The amount goes through String.valueOf and is parsed back: 1234.5 becomes "1234.5" and
        // then "$1,234.50".
        TransactionModel transaction = getItem(position);
        ((TextView) row.findViewById(R.id.tv_type)).setText(parseTransactionType(transaction.getType()));
        ((TextView) row.findViewById(R.id.tv_status)).setText(transaction.getStatusDescription());
        ((TextView) row.findViewById(R.id.tv_amount)).setText(
                "$" + Auxiliar.getAmountFormated(String.valueOf(transaction.getAuthorizationAmount())));
        ((TextView) row.findViewById(R.id.tv_date)).setText(transaction.getFormattedDateTransaction());
        ((TextView) row.findViewById(R.id.tv_card)).setText(transaction.getCardNumber());
        return row;
    }
}
