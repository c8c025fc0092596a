/*
 * Binds a list of Company entries to rows of a spinner-style widget, showing each company's name
 * and an image decoded from its Base64 text. The closed view and the drop-down rows both go
 * through createItemView, so they look the same. Each row reads the Company at its position from
 * the same list handed to the ArrayAdapter superclass, and its picture comes from
 * setImageFromBase64.
 */
package mx.solvaria.walletuilib.module.fragments.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mx.solvaria.walletuilib.R;

/**
 * Keeps the row layout id and the list in its own fields because rows are built by hand. The
 * textViewResourceId of 0 passed to super is not consulted by the overridden view methods.
 */
public class CustomArrayAdapter extends ArrayAdapter<Company> {
    private final LayoutInflater mInflater;
    private final Context mContext;
    private final int mResource;
    /**
     * The superclass keeps this same list object, so positions here line up with the adapter's
     * getCount().
     */
    private ArrayList<Company> items;

    public CustomArrayAdapter(Context context, int resource, ArrayList<Company> items){
        super(context, resource, 0,items);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        this.items = items;
    }

    /**
     * Called for the open list of a Spinner; it delegates to the same builder so the drop-down
     * rows match the selected view.
     */
    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    private View createItemView(int position, View convertView, ViewGroup parent){
        // Inflates a new row on every call, with attachToRoot false. The parent is passed so the
        // layout params resolve against it, and the adapter's container adds the view itself.
        final View view = mInflater.inflate(mResource, parent, false);

        TextView offTv = (TextView) view.findViewById(R.id.tv_name_company);
        ImageView img = (ImageView)view.findViewById(R.id.img_service);
        // The position must lie within 0..items.size()-1, or get throws IndexOutOfBoundsException.
        Company company = items.get(position);
        offTv.setText(company.getName());
        // A row is still returned when the image cannot be decoded, either with the fallback
        // picture or with no bitmap.
        Bitmap baseImage64 = setImageFromBase64(company.getImage64());
        img.setImageBitmap(baseImage64);
        return view;
    }

    // Falls back to a built-in placeholder image when the data cannot be decoded
    private Bitmap setImageFromBase64(String base64){
        byte[] decodedString;

        try {
            // Base64.DEFAULT expects the standard alphabet. Malformed text raises
            // IllegalArgumentException, which the catch turns into the fallback.
            decodedString = Base64.decode(base64, Base64.DEFAULT);
        }catch (Exception e){
            // Flag 0 is the same as Base64.DEFAULT. The embedded constant is decoded again on each
            // failure rather than kept.
            decodedString = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAASgAAACqCAMAAAAp1iJMAAAAMFBMVEX////MzMzJycnV1dXNzc36+vr39/f09PTS0tLj4+Pu7u7X19fb29vW1tbg4ODp6emUaOh9AAAH9klEQVR4nO2d64KjIAyFRxRR68j7v+3WKZcEA7WtXRua7+fsbEdPySGEiD8/giAIgiAIgiAIgiAIgiAIgiAIgiAIgnAmWvfGmL7XZ1/Ix6KNXS5D1zWOrhvmcTIiGKS3c9copZqE9SfDMolYf5hxaDYSYbWGsT/7Ks9Gj8N2IFFiDfabx5WZ96jktZrN2dd7EtOwWyWn1TCdfc0nYEiZFECkutL/pjqs0rTzaCfzx2THuSXkUsNX+fqiUpWGkcoC9LRszF7N//96T8J06N5VM5cCSk9zk/z+l8QfGk5KXXbctm3RuPqKQaWhiatm2Wk5PRpWqqs+VZjgwOjGB7JIvSCp7Puu8ROwMIKWB5Ptq1RAqeU9V/gZAHtS8xPzvAFZhbocf32fwhxuU3VPzly2i0q1x17d53CJOs1PL3E1+JThyKv7HOIdNi858RiNqkqlYty9OrebEH41Rl/wcTW8XFmKuVh9qWfIC46ZrMLsV1uWMB09BEIg15V59t3hoRItr6bVzPCGJDFMoq973scQjPzQ6Xw4fJSeTTCo7tDvXod4rsWmwld/sJuY93wBp+ED784X34+/Q8JlLEvrc446gs/42als5Au1XayasgRh6qth5vvdFR8XQqY/qcqLFG9TFSxlgpMXt+TSbRmgVHFM+U9X/Pcb2njLl2yA9DmZ7oaVDz72dYQJDZVcGWosbK6rsfT52v8W9yHV4ptu6Lu+lEZUeRIY6xhSUzpUVEclCe1GHcAdCboqhtRMhBLh6q8I5ZMp1nsN3qQ7lCSp39SfXxEqpAicuzecgaglmf/TzYWXhPJ/pGj6H45b5anrl61nLBW6rZeE0vzt3CD7wK1jCm7FdIX0oOlGhLVp4DojPHrN/R9x8RYmpAkJAlw9GW4JKiXZ7jLsY8/XV6IhWdy+0wYDNu0jDZ1JpdTZOdvY6929o9Va1tWnYvylSpGfyXXes0nk3cBhpkDA2GJjfqIUNCRD/iE++GwzXeDhMIOOM+7vO4dDyheFudbvnEX9bv8Ft5hjV98rFfw8t1ZkalIuLaf3cm2XydX7pbvS3NVLwU9zOSfT2vlEOQcIM7yswbl6Py13vB0J5U2KZyblvRzNRdnkSTVpQ6fJlYe3QrmqFNN9K+fleCNXwTAz6PmFbQVm6jb60EI5O2TaseEcFnu5alD7ZtbVb+h8GoqFcn+LZ6nFTXp4zla3MIsNwYmrt4nNbJ6ZoYVy/cIsN2O0Cwe8AvO7JjHM9IilSrqFc4UFLJTzQ5b9Gi4LTAwWdKqGMOuTOijqP+8zPkUKxTI/8GkUth348AFw9Uve1S0dfFgoX5vnuNrrydwmWRJHV2+zrk5nCVgoQ6UiTNghFEqe7JBxdU3sUHybUDtd3RBzHxaK/mM82CcUXhIv+J+iq28f1P4+oVDA9HhZ04FiVbL2o0OPs1DZWS/eMyrCJa4eIxN3UNXjUX6hel+oZFJPXR3kWzC5QP9n4ixUOeEEbNLE1NWpVTSZcG6KqRwoLmFIoSwIM/x7hKtjoVhX7twqjVgUZ0LPguTprqtjoXxJ54238z7cxW/LLCnezK+ODJOnvKuvdWKyzMKyeuB329LCHSGU12DIhJmTCtVGqcId020YuhRMhZ6/v7+5C3blJcWqCxxu8FM16011cluSFCp48M2T4bImcXWwsQw/ldzHYIPPD1Ahm64EBGF8r9NAJ0+5JtCRcRr1E6Y95LB0cSnOVqa9NayA6nfi6lQTqN8AZZkdxN4JePmZKhwYJ70dR4uHRrZdyOF7qHnuLdDOkdkruLeatUkTaCKkSiKYGVTvRG5T5W5OXWoCZd9y53dQwE1l9+lof9FzrisPRiv3RrIwGYHYy++SU8dGmEaBZU3i6iHS/M4Cz33iFd9mDky20E6w3RC/hVu2K8+fhMM+8kLsgfym2HeB+zSigWe78v6GWwXt02EVE8fKnV4e1Y5Tr7U2FnWUweRp4+rj5o/wIzxIHkbK3X66zHGl+V5r5f8G48gLzx3G2NnfzrpR8JJxdQfXbPNGePLaD6nnhcKuvt2+4rkgDrhVWDCQQmvYDqXgxnKyfcXZylfC09Fu4iO3xx+Qqss0gbJdvgR8du4sZPNI6MNSQVePP+Y+oOITVt5Dsi10+6UCrh5OM2HuUCvha7/Zi37kkZecVN7VfX2FavpnRzjTwAWfnh945IXWKQgV+hZZ51Ae/8B98Nt+nNsX+A1H24RP5pyUA95+LBLXEnBKuKFjWwPiQVsVOPmN5S1ffRiolQTeir+nI9OdeBjgcZ95OvF4ycO6A2IJgelmHk08sPQgpeKBpdUY1I1w8NEBRwX/gLhj2m5QIBYmu5djJT50VZORe0Bd8sVoAcd08+zzuQM42v6lcWDjWoZ3VTMLUKp9OvxAxbzO8bQCH/950oTBzl69OiGfUsMTK78eSF2jj0fgw3cPvxkGv0CHfe23THLc5ANSaXxQQhUVqBIat/rmDzHF9PjNVW0lhZUiyZ74nvfFpq+Nqy4dp0lfRKhaWwjB7YsIn5kGmLJ9tWU3U2L11Kstv2Q43di+LHXtzhjmxU5/b0ud1pelDlSzxvNvvWLKc6/fTQ/a+AoeO/9vlWlzIuy38NArwh9KuqpD290vnT/7Uk+nt0PxoLbrvxXTh29ifcF1Q6i1/mRYqFdifzNmuiYE6zmAN7pumEdrRKQcuv9DBBIEQRAEQRAEQRAEQRAEQRAEQRAEQRBO5h/PeDqp5v0IyQAAAABJRU5ErkJggg==",0);
        }
        // BitmapFactory returns null when the bytes are not a supported image format. So text that
        // is valid Base64 but not an image leaves the ImageView empty instead of showing the
        // fallback.
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        return decodedByte;
    }
}
