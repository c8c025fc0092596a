/*
 * Binds Contact objects to row_item_provider rows that show each contact's alias. Rows are
 * inflated once and reused through a ViewHolder stored in the view tag. Every bind plays a slide
 * animation chosen by comparing its position with the one bound before.
 */
package mx.solvaria.walletuilib.module.fragments.providers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prisatec.util.request.Contact;

import java.io.Serializable;
import java.util.ArrayList;

import mx.solvaria.walletuilib.R;

public class AdapterContactProvider extends ArrayAdapter<Contact> implements Serializable {

    Context mContext;
    private ArrayList<Contact> dataSet;

    /**
     * AllProviders passes in the contacts from a successful GetProvidersTask response.
     */
    public AdapterContactProvider(ArrayList<Contact> data, Context context) {
        super(context, R.layout.row_item_provider,data);
        this.dataSet = data;
        this.mContext = context;
    }
    // View lookup cache
    public static class ViewHolder {
        TextView tv_nombre;

    }

    /**
     * Shared by all rows and starting at -1, so the first bind animates up_from_bottom; moving to
     * a lower position, for example 3 after 7, plays down_from_top.
     */
    private int lastPosition = -1;
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Get the data item for this position
        Contact item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        final View result;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_item_provider, parent, false);
            viewHolder.tv_nombre = (TextView) convertView.findViewById(R.id.tv_row_name_provider);
            result=convertView;
            convertView.setTag(viewHolder);
        } else {
            // A reused row already holds its ViewHolder, so the TextView lookup is skipped.
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        result.startAnimation(animation);
        lastPosition = position;
        // Set on each bind because a recycled row still shows the previous contact's alias.
        viewHolder.tv_nombre.setText(item.getNameAlias());
        return convertView;
    }
}
