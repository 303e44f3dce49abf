package com.fenlaza.successpro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenlaza.successpro.R;

import java.util.ArrayList;

/**
 * Lists the addresses of the "emails" extra, sent by ForgotPassword when several accounts match.
 * The tapped address goes back as extra "email" with RESULT_OK.
 */
public class MultipleEmail extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private ArrayList<String> emails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_email);
        emails = getIntent().getStringArrayListExtra("emails");
        ListView listView = (ListView) findViewById(R.id.lv_emails);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, emails));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra("email", emails.get(position)));
        finish();
    }
}
