/*
 * An ArrayAdapter that renders ModelServices rows from row_item_services. It reuses recycled rows
 * through a ViewHolder kept in each row's tag. Only the label text is bound, and each row gets an
 * animation whose direction depends on whether its position is above or below the last one drawn.
 */
package mx.solvaria.walletuilib.module.fragments.services;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

import mx.solvaria.walletuilib.R;

public class CustomAdapterServices extends ArrayAdapter<ModelServices> implements Serializable {

    /**
     * Holds the same list reference that was passed to the ArrayAdapter constructor.
     */
    private ArrayList<ModelServices> dataSet;
    Context mContext;

    // View lookup cache
    public static class ViewHolder {
        TextView tv_label;
        ImageButton imgService;
    }

    public CustomAdapterServices(ArrayList<ModelServices> data, Context context) {
        super(context, R.layout.row_item_services, data);
        this.dataSet = data;
        this.mContext=context;
    }

    /**
     * Starts at -1, so position 0 counts as moving forward on the first call.
     */
    private int lastPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        ModelServices dataModel = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());

            // attachToRoot is false because the list view adds the returned row to the parent
            // itself.
            convertView = inflater.inflate(R.layout.row_item_services, parent, false);
            viewHolder.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
            viewHolder.imgService = (ImageButton) convertView.findViewById(R.id.imgService);


            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }

        // Moving to a higher position plays up_from_bottom, anything else plays down_from_top. For
        // example, drawing positions 0, 1, 2 and then 1 uses the up animation three times and then
        // the down animation.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        result.startAnimation(animation);
        lastPosition = position;

        viewHolder.tv_label.setText(dataModel.getLabel());

        // Return the completed view to render on screen
        return convertView;
    }
}
