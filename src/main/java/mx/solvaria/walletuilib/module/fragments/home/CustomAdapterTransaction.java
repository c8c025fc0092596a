/*
 * Binds a list of Transaction objects to row_item_transaction rows that show commerce, date,
 * amount and authorization number. getView inflates a row once and caches its four TextViews in a
 * ViewHolder kept in the row's tag, then reuses that row for later positions. Each bind plays a
 * slide animation whose direction depends on the position bound just before.
 */
package mx.solvaria.walletuilib.module.fragments.home;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prisatec.util.response.Transaction;

import java.io.Serializable;
import java.util.ArrayList;

import mx.solvaria.walletuilib.R;

public class CustomAdapterTransaction extends ArrayAdapter<Transaction> implements Serializable, View.OnClickListener {

    Context mContext;
    private ArrayList<Transaction> dataSet;

    public CustomAdapterTransaction(ArrayList<Transaction> data, Context context) {
        super(context, R.layout.row_item_transaction,data);
        this.dataSet = data;
        this.mContext = context;
    }
    // View lookup cache
    public static class ViewHolder {
        TextView tv_concept;
        TextView tv_date;
        TextView tv_amount;
        TextView tv_number_autorization;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's tag must hold an Integer position, or the cast fails; only a view
        // whose id is 0 shows the snackbar, and any other id does nothing.
        Transaction item=(Transaction)getItem( (Integer) v.getTag());
        switch (v.getId()){
            case 0:
                Snackbar.make(v, "Release cred.. ", Snackbar.LENGTH_LONG).setAction("No action", null).show();
                break;
        }
    }
    /**
     * Holds the position bound last and is shared by all rows; starting at -1 makes the first bind
     * count as moving down the list.
     */
    private int lastPosition = -1;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Transaction item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        final View result;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_item_transaction, parent, false);
            viewHolder.tv_concept = (TextView) convertView.findViewById(R.id.tv_concept);
            viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.tv_amount = (TextView)convertView.findViewById(R.id.tv_amount);
            viewHolder.tv_number_autorization = (TextView)convertView.findViewById(R.id.tv_number_autorization);
            result=convertView;
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its ViewHolder, so the findViewById lookups are not
            // repeated.
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }
        // Example: binding 6 after 5 plays up_from_bottom, and binding 4 after 6 (scrolling back)
        // plays down_from_top; binding the same position again also picks down_from_top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        result.startAnimation(animation);
        lastPosition = position;

        // All four texts are set on every bind, because a recycled row still shows the previous
        // item's values.
        viewHolder.tv_concept.setText(item.getComerce());
        viewHolder.tv_date.setText(item.getDate());
        viewHolder.tv_amount.setText(item.getAmount());
        viewHolder.tv_number_autorization.setText(item.getNumberAutorization());
        return convertView;
    }
}
