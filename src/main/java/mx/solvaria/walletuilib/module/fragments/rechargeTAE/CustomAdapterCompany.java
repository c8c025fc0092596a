/*
 * Lists companies in a RecyclerView, each with a logo decoded from Base64 and its name, and
 * highlights the one tapped. selectedName keeps the chosen name so that rebinding restores the
 * magenta bold style on the matching row. The click handler repaints every recorded holder at once
 * and then notifies the listener. Matching is by name text, so companies sharing a name are
 * highlighted together.
 */
package mx.solvaria.walletuilib.module.fragments.rechargeTAE;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.fragments.services.Company;

public class CustomAdapterCompany extends RecyclerView.Adapter<CustomAdapterCompany.MyViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<Company> companies;
    /**
     * Receives the tapped Company after the rows have been repainted.
     */
    OnItemClickListener onItemClickListener;
    public CustomAdapterCompany(Context ctx, ArrayList<Company> companies, OnItemClickListener listener){
        inflater = LayoutInflater.from(ctx);
        this.companies = companies;
        this.onItemClickListener = listener;
    }
    @NonNull
    @Override
    public CustomAdapterCompany.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recycler_item,parent,false);
        CustomAdapterCompany.MyViewHolder holder = new CustomAdapterCompany.MyViewHolder(view);
        return holder;
    }
    /**
     * Each bind appends its holder here, and the click handler walks this list to repaint the
     * names.
     */
    ArrayList<MyViewHolder> arrayList = new ArrayList<>();
    /**
     * Null until the first tap, so no row is highlighted before then.
     */
    private String selectedName;
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.iv.setImageBitmap(setImageFromBase64(companies.get(position).getImage64()));
        holder.name.setText(companies.get(position).getName());
        // The style is set both ways because a recycled holder may still carry the highlight from
        // another row. With selectedName "B", only the row named "B" gets magenta bold, and the
        // others are reset to black default.
        boolean selected = selectedName != null && selectedName.equals(companies.get(position).getName());
        holder.name.setTextColor(selected ? Color.MAGENTA : Color.BLACK);
        holder.name.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // The click listener is reattached on each bind, so it always holds the company for the
        // current position.
        holder.bind(companies.get(position),onItemClickListener);
        arrayList.add(holder);
    }

    @Override
    public int getItemCount() {
        return companies.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView name;
        ImageView iv;
        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv);
           iv = itemView.findViewById(R.id.iv);
        }
        public void bind(final Company company,final OnItemClickListener listener){
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before repainting so that rows bound later, while scrolling, also
                    // show the selection.
                    selectedName = company.getName();
                    for (MyViewHolder myViewHolder : arrayList) {
                        // Compares the shown name with the tapped company's name, not positions.
                        if(myViewHolder.name.getText().equals(company.getName())) {
                            myViewHolder.name.setTextColor(Color.MAGENTA);
                            myViewHolder.name.setTypeface(Typeface.DEFAULT_BOLD);
                        } else{
                            myViewHolder.name.setTextColor(Color.BLACK);
                            myViewHolder.name.setTypeface(Typeface.DEFAULT);
                        }
                    }

                    // The listener runs after the repaint, so the highlight is already visible
                    // when it acts.
                    listener.onItemClick(company);
                }
            });
        }
    }

    /**
     * Decodes the company's Base64 image string into a Bitmap. BitmapFactory returns null when the
     * bytes are not an image.
     */
    private Bitmap setImageFromBase64(String base) {
        byte[] decodedString = Base64.decode(base,Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString,0,decodedString.length);
        return decodedByte;
    }

    public interface OnItemClickListener{
        void onItemClick(Company company);

    }
}
