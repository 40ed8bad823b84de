package com.dev.simcontacts;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.dev.simcontacts.dialer.MainFragment;

/**
 * Hosts the tabs (MainFragment) and the dialer in the container mainframe, above which sits the
 * search box that the two list fragments share.
 */
public class MainActivity extends AppCompatActivity {

    private EditText searchBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        searchBox = (EditText) findViewById(R.id.editTextSearch);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.mainframe, new MainFragment()).commit();
        }
    }

    public EditText getSearchBox() {
        return searchBox;
    }
}
