package com.norretra.my_dentist_integrative;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

// The Contact tab's screen: it shows the tab's name.
public class Contact extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText("Contact");
        setContentView(name);
    }
}
