/*
 * Abstract base for app screens. onCreate stores the activity in mContext and then calls four
 * abstract setup hooks, so subclasses only supply their binding, toolbar, setup and listeners.
 */
package com.lannevo.pdftools.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;

import com.lannevo.pdftools.Utility.BetterActivityResult;

public abstract class BaseActivity extends AppCompatActivity {

    protected final BetterActivityResult<Intent, ActivityResult> activityLauncher = BetterActivityResult.registerActivityForResult(this);

    public Activity mContext;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The order is fixed: setBinding, setToolbar, init, then setViewListener. Later hooks can
        // rely on what earlier ones prepared, and mContext is already set for showToast.
        setBinding();
        setToolbar();
        init();
        setViewListener();
    }

    public void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    public void showLog(String message) {
        Log.e("AppLog: ", message);
    }

    public abstract void setBinding();

    public abstract void setToolbar();

    public abstract void init();

    public abstract void setViewListener();
}
