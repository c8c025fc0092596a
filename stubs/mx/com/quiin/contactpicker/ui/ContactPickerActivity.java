/*
 * Stand-in for the quiin ContactPicker library (mx.com.quiin.contactpicker), which no
 * registry serves: lists the phone's contacts with their numbers; the user ticks some and
 * presses the button, and the picked ones come back as a TreeSet<SimpleContact> under
 * "CP_SELECTED_CONTACTS".
 */
package mx.com.quiin.contactpicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.TreeSet;

import mx.com.quiin.contactpicker.SimpleContact;

public class ContactPickerActivity extends Activity {

    public static final String CP_SELECTED_CONTACTS = "CP_SELECTED_CONTACTS";

    private final ArrayList<SimpleContact> contacts = new ArrayList<SimpleContact>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contacts.add(new SimpleContact(cursor.getString(0), cursor.getString(1)));
            }
            cursor.close();
        }

        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<SimpleContact>(this,
                android.R.layout.simple_list_item_multiple_choice, contacts));
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TreeSet<SimpleContact> picked = new TreeSet<SimpleContact>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < contacts.size(); i++) {
                    if (checked.get(i)) {
                        picked.add(contacts.get(i));
                    }
                }
                setResult(picked.isEmpty() ? RESULT_CANCELED : RESULT_OK,
                        new Intent().putExtra(CP_SELECTED_CONTACTS, picked));
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(done);
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }
}
