package com.lannevo.pdftools.Activity;

import android.content.Intent;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.lannevo.pdftools.R;
import com.lannevo.pdftools.Utility.AppPref;

/**
 * Shown on first start. The terms text comes from the layout; accepting records it, so the splash
 * opens MainActivity from then on, and moves on to MainActivity.
 */
public class TermsServicesActivity extends BaseActivity {

    Button acceptButton;

    @Override
    public void setBinding() {
        setContentView(R.layout.activity_terms_services);
    }

    @Override
    public void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Terms of Service");
        setSupportActionBar(toolbar);
    }

    @Override
    public void init() {
        acceptButton = findViewById(R.id.accept_button);
    }

    @Override
    public void setViewListener() {
        acceptButton.setOnClickListener(v -> {
            AppPref.setTermsAccept(mContext, true);
            startActivity(new Intent(mContext, MainActivity.class));
            finish();
        });
    }
}
