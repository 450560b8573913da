/*
 * Welcome screen with login and register buttons. Either button clears the first-run flag in the
 * app settings, opens its screen with a closeAll extra and closes this one. onBefaultQuit sends
 * the user to LauncherActivity with a finish extra and FLAG_ACTIVITY_CLEAR_TOP, then closes this
 * screen.
 */
package com.valdevio.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valdevio.im.R;
import com.valdevio.im.activity.account.LoginActivity;
import com.valdevio.im.activity.account.RegisterActivity;

/**
 * 引导页
 */
public class WelcomActivity extends ActivityBase {
    private View btn_login;
    private View btn_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_launcher_4);

        btn_login = findViewById(R.id.btn_login);
        btn_register = findViewById(R.id.btn_register);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before leaving, so the first-run flag is off once either button is used.
                getImApplication().getSetting().setFirst(false);
                Intent intent =new Intent(WelcomActivity.this,LoginActivity.class);
                intent.putExtra("closeAll",true);
                startActivity(intent);
                finish();
            }
        });

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImApplication().getSetting().setFirst(false);
                Intent intent =new Intent(WelcomActivity.this,RegisterActivity.class);
                intent.putExtra("closeAll",true);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    protected boolean onBefaultQuit() {
        Intent intent = new Intent(this, LauncherActivity.class);
        intent.putExtra("finish", true);
        // If LauncherActivity is already in the task, CLEAR_TOP closes everything above it, and it
        // receives this intent with the finish extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        return true;
    }
}
