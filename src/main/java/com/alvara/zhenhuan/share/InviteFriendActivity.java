/*
 * Invite-registration screen that sets its header title, closes on back, and opens ShareActivity
 * when its single button is tapped.
 */
package com.alvara.zhenhuan.share;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.alvara.library.base.BaseActivity;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.login.LoginActivity;

public class InviteFriendActivity extends BaseActivity {
    private Button activity_invite_friend_btn;

    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        initHeader();
        activity_invite_friend_btn = findViewById(R.id.activity_invite_friend_btn);
        activity_invite_friend_btn.setOnClickListener(view -> {
            // ShareActivity builds the invite link from the current user's id, so this button is
            // the entry to that share sheet.
            startActivity(new Intent(this, ShareActivity.class));
        });
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        tittle.setText("邀请注册");
        back.setOnClickListener(view -> {
            finish();
        });
    }
}
