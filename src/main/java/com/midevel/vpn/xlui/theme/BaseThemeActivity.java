/*
 * Applies the app skin on creation and keeps its returned tag, where 1 marks the VIP theme.
 */
package com.midevel.vpn.xlui.theme;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * @Description : Base class for activities using theme mechanism
 */
@SuppressLint("Registered")
public class BaseThemeActivity extends AppCompatActivity {

    public int mThemeVip; // skin tag

    public boolean isVipTheme() {
        return mThemeVip == 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Done before super.onCreate so the theme takes effect before any views are created.
        mThemeVip = AppSkinManager.applyTheme(this);
        super.onCreate(savedInstanceState);
    }
}
