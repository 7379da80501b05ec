/*
 * Shows the settings screen: the version name from BuildConfig in text_version, and a row that
 * clears the favorites table and confirms with a Toast. launch opens this screen from any Context.
 */
package com.taotao.doubanzhaofang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.taotao.doubanzhaofang.db.TableFavorite;

/**
 * Settings: the version name and a row that empties the favorites.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(R.string.title_setting);
        initToolbar();
        ((TextView) findViewById(R.id.text_version)).setText(getString(R.string.setting_version, BuildConfig.VERSION_NAME));
        findViewById(R.id.text_clear_favorites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TableFavorite.clear runs on the click, and the Toast shows only after it
                // returns.
                TableFavorite.clear();
                Toast.makeText(SettingActivity.this, R.string.setting_favorites_cleared, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        // No FLAG_ACTIVITY_NEW_TASK is added, so the context passed in should be an Activity.
        context.startActivity(intent);
    }
}
