/*
 * Shows each recharge amount as a button in a RecyclerView and reports taps to the listener given
 * to the constructor. Every bound holder is recorded in a list. On a tap, the listener receives
 * the button and its amount text. Then each recorded button whose label equals the tapped amount
 * gets the pressed background, and the rest get the unpressed one. Selection is therefore matched
 * by label text, not by position.
 */
package mx.solvaria.walletuilib.module.fragments.rechargeTAE;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import mx.solvaria.walletuilib.R;

public class AdapterAmountTAE extends RecyclerView.Adapter<AdapterAmountTAE.MyViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<AmountTAE> amountTAE;
    /**
     * Called on each tap with the tapped button and its amount string, before the backgrounds are
     * repainted.
     */
    OnSelectedButtonListener onSelectedButtonListener;
    public AdapterAmountTAE(Context ctx, ArrayList<AmountTAE> amountTAE, OnSelectedButtonListener listener){
        inflater = LayoutInflater.from(ctx);
        this.amountTAE = amountTAE;
        this.onSelectedButtonListener = listener;
    }
    @NonNull
    @Override
    public AdapterAmountTAE.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recycler_amount_item,parent,false);
        AdapterAmountTAE.MyViewHolder holder = new AdapterAmountTAE.MyViewHolder(view);
        return holder;
    }
    /**
     * Each bind appends its holder here, and the click handler walks this list to repaint the
     * buttons.
     */
    ArrayList<MyViewHolder> arrayList = new ArrayList<>();
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        holder.button.setText(amountTAE.get(position).getAmount());
        arrayList.add(holder);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "POSITION -> "+position);
                onSelectedButtonListener.onSelected(holder.button,amountTAE.get(position).getAmount());
                for (MyViewHolder myViewHolder : arrayList) {
                    // The match is by text. With amounts "20" and "50", tapping "50" paints the
                    // "50" button blue and "20" unpressed. Two entries with the same amount would
                    // both turn blue.
                    if(myViewHolder.button.getText().equals(amountTAE.get(position).getAmount())) {
                        myViewHolder.button.setBackgroundResource(R.drawable.back_button_blue);
                    } else{
                        myViewHolder.button.setBackgroundResource(R.drawable.back_button_blue_unpressed);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return amountTAE.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        Button button;
        public MyViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.btn_amount_recycler);
            itemView.setClickable(true);
        }

    }
    /**
     * Implemented by the screen that hosts the list to learn which amount was picked.
     */
    public interface OnSelectedButtonListener{
        void onSelected(Button btn, String amount);
    }
}
