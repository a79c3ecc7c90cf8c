package com.belnebex.androidqushuiyin.activity;

import android.app.Activity;

//本页内容不在这些源文件中
public class LoginSmsActivity extends Activity {
}
