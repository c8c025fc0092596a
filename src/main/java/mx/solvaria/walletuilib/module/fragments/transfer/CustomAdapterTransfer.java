/*
 * Binds a list of Contact objects to rows built from the row_item_contact layout, shows each
 * contact's name alias, and animates each row as it is bound. getView reuses recycled row views
 * through a ViewHolder kept in the view's tag, and chooses the animation by comparing the row's
 * position with the position bound before it.
 */
package mx.solvaria.walletuilib.module.fragments.transfer;

import android.content.Context;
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

 public class CustomAdapterTransfer extends ArrayAdapter<Contact> implements Serializable, View.OnClickListener  {

     private ArrayList<Contact> dataSet;
     Context mContext;

     /**
      * Position of the last row bound; starting at -1 makes the first row, at position 0, use
      * up_from_bottom.
      */
     private int lastPosition = -1;



     public CustomAdapterTransfer(ArrayList<Contact> data, Context context) {
         super(context, R.layout.row_item_contact, data);
         this.dataSet = data;
         this.mContext=context;

     }



     @Override
     public void onClick(View v) {
         System.out.println("== onClick() ==");
     }

     /**
      * Caches the name TextView, so a recycled row skips findViewById.
      */
     public static class ViewHolder {
         TextView tv_nombre;
     }

     @Override
     public View getView(int position, View convertView, ViewGroup parent) {
         // Get the data item for this position
         Contact model = getItem(position);
         // Check if an existing view is being reused, otherwise inflate the view
         ViewHolder viewHolder; // view lookup cache stored in tag

         final View result;

         if (convertView == null) {

             viewHolder = new ViewHolder();
             LayoutInflater inflater = LayoutInflater.from(getContext());
             convertView = inflater.inflate(R.layout.row_item_contact, parent, false);
             viewHolder.tv_nombre = (TextView) convertView.findViewById(R.id.tvNombre_Contact);

             result=convertView;

             convertView.setTag(viewHolder);
         } else {
             viewHolder = (ViewHolder) convertView.getTag();
             result=convertView;
         }

         // A position higher than the last one bound, such as 5 after 4 when scrolling down, uses
         // up_from_bottom; a lower or equal one, such as 3 after 5, uses down_from_top.
         Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
         result.startAnimation(animation);
         lastPosition = position;

         viewHolder.tv_nombre.setText(model.getNameAlias());

         // Return the completed view to render on screen
         return convertView;
     }
 }
