/*
 * Launcher screen whose whole content is a HomeQiNiuFragment placed in the root content view.
 */
package com.belnebex.androidqushuiyin.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belnebex.androidqushuiyin.fragment.HomeQiNiuFragment;

//启动页：首页 tab
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing one, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, HomeQiNiuFragment.newInstance(""))
                    .commit();
        }
    }
}
