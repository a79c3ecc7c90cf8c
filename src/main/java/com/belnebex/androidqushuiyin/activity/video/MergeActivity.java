package com.belnebex.androidqushuiyin.activity.video;

import android.app.Activity;

//本页内容不在这些源文件中
public class MergeActivity extends Activity {
}
