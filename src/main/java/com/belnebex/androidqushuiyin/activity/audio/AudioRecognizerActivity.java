/*
 * Speech-to-text screen: tapping the speak area runs a membership gate, then asks PermissionsUtils
 * for the microphone permission. The grant callback in permissionsResult starts SpeechUtil
 * dictation and appends each recognized sentence to the editable text box. The system's permission
 * answers are handed back to PermissionsUtils in onRequestPermissionsResult, together with this
 * activity. The copy button puts the box's trimmed text on the clipboard.
 */
package com.belnebex.androidqushuiyin.activity.audio;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnebex.androidqushuiyin.R;
import com.belnebex.androidqushuiyin.ZZApplication;
import com.belnebex.androidqushuiyin.activity.BaseAppCompatActivity;
import com.belnebex.androidqushuiyin.activity.VipPayActivity;
import com.belnebex.androidqushuiyin.util.PermissionsUtils;
import com.belnebex.androidqushuiyin.util.PreventDoubleClickUtil;
import com.belnebex.androidqushuiyin.util.SharedPreferencesSettings;
import com.belnebex.androidqushuiyin.util.SpeechUtil;
import com.belnebex.androidqushuiyin.util.StatusBarCompat;

public class AudioRecognizerActivity extends BaseAppCompatActivity implements View.OnClickListener {

	private RelativeLayout rl_left_back;
	private TextView tv_base_title;
	private ImageView iv_left;
	private EditText tv_txt;
	private View cl_say;
	private Button btn_copy;
	/**
	 * Preference store created in onCreate; isVip reads the "vipState" key from it.
	 */
	private SharedPreferencesSettings sps;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_recognizer);
		ZZApplication.getInstance().addActivity(this);
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(
				R.color.de_title_bg));
		sps = new SharedPreferencesSettings(this);
		rl_left_back = this.findViewById(R.id.rl_left_back);
		iv_left = this.findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		rl_left_back.setOnClickListener(this);
		cl_say = this.findViewById(R.id.cl_say);
		cl_say.setOnClickListener(this);
		tv_txt = this.findViewById(R.id.tv_txt);
		btn_copy = this.findViewById(R.id.btn_copy);
		btn_copy.setOnClickListener(this);

	}


	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.iv_left:
			case R.id.rl_left_back:
				finish();
				break;
			// This only runs the gate; recording itself starts later, in
			// permissionsResult.passPermissons.
			case R.id.cl_say:
				// 申请录音权限
				doCheckVip();
				break;

			case R.id.btn_copy:
				// Copying runs only when PreventDoubleClickUtil.noDoubleClick() returns true; a
				// rejected tap is dropped without any toast.
				if (PreventDoubleClickUtil.noDoubleClick()) {
					String copyTxt = tv_txt.getText().toString().trim();
					if (TextUtils.isEmpty(copyTxt)) {
						copyTxt = "";
					}
					// The text was trimmed, so a box holding only spaces counts as empty and gets
					// the "nothing to copy" toast instead.
					if (!TextUtils.isEmpty(copyTxt)) {
						ClipboardManager clipboardManager = (ClipboardManager) getSystemService(
								CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("Label",
								copyTxt);
						clipboardManager.setPrimaryClip(clip);
						Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this, "可复制的内容为空", Toast.LENGTH_LONG).show();
					}
				}
				break;
		}
	}

	/**
	 * The request is made through PermissionsUtils.chekPermissions with this activity, so its
	 * answer goes back to the same utility here.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode,
			final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
		// 把申请权限的回调交由PermissionsUtils处理
		PermissionsUtils.getInstance().onRequestPermissionsResult(this,
				requestCode, permissions, grantResults);
	}

	/**
	 * 获得录音权限后开始语音听写，识别出整句时追加到文本框
	 */
	PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
		@Override
		public void passPermissons() {
			// SpeechUtil is initialised with this activity on every grant, just before dictation
			// starts.
			SpeechUtil.init(AudioRecognizerActivity.this);
			SpeechUtil.startDictation(result -> {
				// Empty results are dropped.
				if (result.isEmpty()) return;
				// Only results that contain a full-width Chinese full stop, question mark or
				// exclamation mark are appended; for example, box "你好。" plus result "再见！" becomes
				// "你好。再见！". The box is trimmed first, so trailing spaces the user typed are lost.
				if (result.contains("。") | result.contains("？") | result.contains("！")) {
					String text = tv_txt.getText().toString().trim();
					if (TextUtils.isEmpty(text)) {
						text = "";
					}
					text = text + result;
					tv_txt.setText(text);
				}

			});
		}

		@Override
		public void forbitPermissons() {
			Toast.makeText(AudioRecognizerActivity.this, "没有录音权限!", Toast.LENGTH_SHORT)
					.show();
		}
	};

	/**
	 * 开始按钮操作的时候需要检查VIP
	 */
	public void doCheckVip() {
		// With isShowAd off, the membership check is skipped and the permission request goes out
		// directly. With it on, non-members are sent to VipPayActivity and no recording starts.
		if (ZZApplication.isShowAd) {
			if (!isVip()) {// 不是VIP跳转到VIP页面
				Intent intent = new Intent(this, VipPayActivity.class);
				startActivity(intent);
			} else {
				String[] mPermissionList = new String[]{Manifest.permission.RECORD_AUDIO};
				PermissionsUtils.getInstance().chekPermissions(this, mPermissionList, permissionsResult);
			}
		} else {
			String[] mPermissionList = new String[]{Manifest.permission.RECORD_AUDIO};
			PermissionsUtils.getInstance().chekPermissions(this, mPermissionList, permissionsResult);
		}
	}

	/**
	 * A missing or empty "vipState" is read as "0". Only exactly "0" means not a member, so any
	 * other stored value, e.g. "1" or "2", returns true.
	 */
	public boolean isVip() {
		String vipState = sps.getPreferenceValue("vipState", "");
		if ("0".equals(TextUtils.isEmpty(vipState) ? "0" : vipState)) {
			return false;
		}
		return true;
	}

}
