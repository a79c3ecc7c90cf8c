/*
 * Image-to-text screen. The user picks a recognition mode from an action sheet, passes a
 * membership gate, grants storage and camera permissions, then picks or shoots one image with
 * Matisse. onActivityResult resolves the image to a file path and posts message 1 to mHandle,
 * which shows a progress dialog and uploads the file with xUtils. The fileUrl in the upload reply
 * is stored in imageUrl and the OCR request is made. doInBackground matches REQUEST_CODE_OCR and
 * calls action.imageOcr with imageUrl and mode, and onSuccess parses the reply by that same mode
 * into the text box. Because mode, imagePath and imageUrl carry state between these steps, mode
 * must be set before an image is chosen and imageUrl before the OCR request.
 */
package com.belnebex.androidqushuiyin.activity.image;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.belnebex.androidqushuiyin.R;
import com.belnebex.androidqushuiyin.ZZApplication;
import com.belnebex.androidqushuiyin.activity.BaseAppCompatActivity;
import com.belnebex.androidqushuiyin.activity.VipPayActivity;
import com.belnebex.androidqushuiyin.activity.video.UriUtils;
import com.belnebex.androidqushuiyin.util.PermissionsUtils;
import com.belnebex.androidqushuiyin.util.PreventDoubleClickUtil;
import com.belnebex.androidqushuiyin.util.SharedPreferencesSettings;
import com.belnebex.androidqushuiyin.util.StatusBarCompat;
import com.belnebex.androidqushuiyin.util.network.SealHttpAction;
import com.belnebex.androidqushuiyin.util.network.http.HttpException;
import com.belnebex.androidqushuiyin.widgets.DialogMaker;
import com.belnebex.androidqushuiyin.widgets.iosdialog.ActionSheetDialog;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageOcrActivity extends BaseAppCompatActivity implements View.OnClickListener {

	private RelativeLayout rl_left_back;
	private TextView tv_base_title;
	private ImageView iv_left;
	private RelativeLayout rl_result;
	private RelativeLayout rl_tip_select_image;
	private EditText tv_txt;
	private Button btn_copy;
	/**
	 * Absolute file path of the chosen image. It is set in onActivityResult, cleared to "" when
	 * the file does not exist, and read by startUploadImageFile.
	 */
	String imagePath = "";
	/**
	 * Server URL of the uploaded image, taken from the upload reply and sent to the OCR call.
	 */
	String imageUrl = "";
	/**
	 * Recognition mode sent with the OCR call. Each sheet item overwrites it ("3" handwriting, "2"
	 * general, "4" high-accuracy full text), and onSuccess picks the reply layout by it.
	 */
	String mode = "3";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_ocr);
		ZZApplication.getInstance().addActivity(this);
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(
				R.color.de_title_bg));
		sps = new SharedPreferencesSettings(this);
		rl_left_back = this.findViewById(R.id.rl_left_back);
		tv_base_title = this.findViewById(R.id.tv_base_title);
		tv_base_title.setText("图片转文字");
		iv_left = this.findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		rl_left_back.setOnClickListener(this);
		rl_tip_select_image = this.findViewById(R.id.rl_tip_select_image);
		rl_tip_select_image.setOnClickListener(this);
		rl_result = this.findViewById(R.id.rl_result);
		tv_txt = this.findViewById(R.id.tv_txt);
		btn_copy = this.findViewById(R.id.btn_copy);
		btn_copy.setOnClickListener(this);
	}

	/**
	 * Any other request code returns null, and onSuccess skips that because it checks result !=
	 * null.
	 */
	@Override
	public Object doInBackground(final int requestCode, final String id)
			throws HttpException {
		switch (requestCode) {
			case SealHttpAction.REQUEST_CODE_OCR:
				return action.imageOcr(imageUrl, mode);
			default:
				break;
		}
		return null;
	}

	@Override
	public void onSuccess(final int requestCode, final Object result) {
		// The progress dialog is closed first, so it goes away even when the result is null or
		// parsing throws.
		DialogMaker.dismissProgressDialog();
		if (result != null) {
			switch (requestCode) {
				case SealHttpAction.REQUEST_CODE_OCR:
					try {
						String results = (String) result;
						JSONObject js = new JSONObject(results);
						int code = js.getInt("code");
						// Any code other than 200 shows the server's "message" field as a toast.
						if (code == 200) {
							// Mode "1" expects "data" to be a JSON string holding another "data"
							// JSON string. The "text" values of its "results" array are joined
							// with no separator, e.g. "ab" and "cd" give "abcd".
							if ("1".equals(mode)) {
								JSONObject dataJs = new JSONObject(js.getString("data"));
								JSONObject dataJs2 = new JSONObject(dataJs.getString("data"));
								JSONArray resultsArr = dataJs2.getJSONArray("results");
								StringBuffer sb = new StringBuffer();
								for (int i = 0; i < resultsArr.length(); i++) {
									JSONObject item = resultsArr.getJSONObject(i);
									sb.append(item.getString("text"));
								}
								tv_txt.setText(sb.toString());
								// The scrolling movement method lets a long result scroll inside
								// the box.
								tv_txt.setMovementMethod(ScrollingMovementMethod.getInstance());
							} else if ("2".equals(mode) || "3".equals(mode) || "4".equals(mode)) {
								JSONObject dataJs = new JSONObject(js.getString("data"));
								String content = dataJs.getString("content");
								tv_txt.setText(content);
								tv_txt.setMovementMethod(ScrollingMovementMethod.getInstance());
							}
						} else {
							Toast.makeText(ImageOcrActivity.this, js.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(ImageOcrActivity.this, "文字识别失败", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onFailure(final int requestCode, final int errorCode, final Object result) {
		// A failed OCR call only closes the dialog; no message is shown.
		DialogMaker.dismissProgressDialog();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.iv_left:
			case R.id.rl_left_back:
				finish();
				break;
			case R.id.rl_tip_select_image:
				// The double-tap guard keeps a fast second tap from opening a second mode sheet.
				if (PreventDoubleClickUtil.noDoubleClick()) {
					selectMode();
				}
				break;
			case R.id.btn_copy:
				String copyTxt = tv_txt.getText().toString().trim();
				if (TextUtils.isEmpty(copyTxt)) {
					copyTxt = "";
				}
				// The text is trimmed, so whitespace-only content shows the "nothing to copy"
				// toast.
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
				break;
		}
	}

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
	 * Matisse 选择图片
	 */
	PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
		@Override
		public void passPermissons() {
			// The picker allows one image only, with camera capture and portrait orientation. Its
			// result comes back to onActivityResult with request code 1; the selection and check
			// listeners only log.
			Matisse.from(ImageOcrActivity.this)
					.choose(MimeType.ofImage())             //可选择的媒体类型
					.countable(true)                    //显示选择的数量
					.capture(true)                      //是否支持相机
					.captureStrategy(new CaptureStrategy(true, "com.ls2021.androidqushuiyin.provider"))
					.maxSelectable(1)                   //最大选择数量
					.gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
					.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
					.thumbnailScale(0.85f)
					.imageEngine(new GlideEngine())      //使用的图片加载引擎
					.setOnSelectedListener ((uriList, pathList) -> {
						Log.e ("onSelected", "onSelected: pathList=" + pathList);
					})
					.showSingleMediaType (true)
					.maxOriginalSize(10)
					.autoHideToolbarOnSingleTap(true)
					.setOnCheckedListener (isChecked -> {
						Log.e ("isChecked", "onCheck: isChecked=" + isChecked);
					})
					.forResult(1);
		}

		// A denial does nothing, so no picker opens and no message is shown.
		@Override
		public void forbitPermissons() {

		}
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 matches forResult(1). resultCode is not checked; a picker that returns no intent
		// is skipped by the data null check.
		if (requestCode == 1) {
			if (data != null) {
				// Only the first Uri is read, which matches maxSelectable(1).
				Uri imageUri = Matisse.obtainResult(data).get(0);
				imagePath = UriUtils.getRealFilePath(this, imageUri);
				File imageFile = new File(imagePath);
				/**
				 * 选中的图片会存在两种情况，
				 * 一种是在相册中选择，
				 * 另一种是通过照相机拍摄
				 */
				if (imageFile.exists()) {
					// 开始上传图片
					mHandle.sendEmptyMessage(1);
				} else {
					// When the Uri does not resolve to an existing file, the path is cleared and
					// an error toast replaces the upload.
					imagePath = "";
					Toast.makeText(this, R.string.header_obtain_err, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
		// super runs for every request code, so results meant for other requests still reach the
		// base class.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends imagePath as the multipart body field "file". The path is read when this is called, so
	 * it must already hold the file checked in onActivityResult.
	 */
	public void startUploadImageFile() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", new File(imagePath));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://upload.example:8099/file/uploadFile?", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("xxx", "responseInfo.result-->" + responseInfo.result);
				try {
					String s = "" + responseInfo.result;
					try {
						JSONObject js = new JSONObject(s);
						int code = js.getInt("code");
						// On 200 the first element of the "data" array supplies fileUrl, and the
						// OCR request starts. The progress dialog stays open until the OCR
						// onSuccess or onFailure closes it, while each failure branch here closes
						// it itself.
						if (code == 200) {
							// optJSONArray returns null when "data" is absent; the next line then
							// throws NullPointerException, which the outer catch turns into the
							// upload-failed toast.
							JSONArray jsonArray = js.optJSONArray("data");
							JSONObject item = jsonArray.getJSONObject(0);
							imageUrl = item.getString("fileUrl");
							request(SealHttpAction.REQUEST_CODE_OCR);
						} else {
							DialogMaker.dismissProgressDialog();
							Toast.makeText(ImageOcrActivity.this, js.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						DialogMaker.dismissProgressDialog();
						Toast.makeText(ImageOcrActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogMaker.dismissProgressDialog();
					Toast.makeText(ImageOcrActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
				DialogMaker.dismissProgressDialog();
				Toast.makeText(ImageOcrActivity.this, s, Toast.LENGTH_SHORT).show();
				Log.e("xxx", "ReviseInfoActivity.startUploadImageFile.onFailure s" + s);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}
		});
	}

	/**
	 * <p>title: 将Bitmap转换成字符串<p/>
	 */
	public String bitmap2StrByBase64(Bitmap bitmap) {
		// Compresses to JPEG at quality 100. Base64.DEFAULT wraps the output with line breaks, so
		// the string is multi-line for any non-trivial image.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		byte[] bytes = bos.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	// 文件转换 bitmap
	public Bitmap file2Bitmap(String filePath) {
		// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(filePath);
	}

	/**
	 * Created with the no-argument Handler constructor while the activity is built, so it runs on
	 * the thread that built it. Only what == 1 acts: it shows a non-cancelable progress dialog,
	 * then starts the upload.
	 */
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (1 == msg.what) {
				DialogMaker.showProgressDialog(ImageOcrActivity.this, getString(R.string.text_loading), false);
				startUploadImageFile();
			}
		}
	};


	/**
	 * Created in onCreate; each mode item reads "vipState" from it.
	 */
	private SharedPreferencesSettings sps;

	/**
	 * The dialog cannot be dismissed by back or an outside tap. "去开通" opens VipPayActivity, and
	 * "取消" just closes the dialog.
	 */
	private void showNormalDialog2(String msg) {
		final AlertDialog.Builder normalDialog = new AlertDialog.Builder(
				this);
		normalDialog.setTitle ("提示");
		normalDialog.setMessage(msg);
		normalDialog.setCancelable (false);
		normalDialog.setPositiveButton("去开通",
				(dialog, which) -> {
					Intent intent = new Intent (ImageOcrActivity.this, VipPayActivity.class);
					startActivity(intent);
					dialog.dismiss();
				});
		normalDialog.setNegativeButton("取消",
				(dialog, which) -> {
				});
		normalDialog.show();
	}

	/**
	 * Each of the three items sets mode before checking membership, so a blocked choice still
	 * leaves mode changed. With isShowAd on, only a trimmed "vipState" of exactly "1" passes;
	 * anything else, including empty, shows the upgrade dialog. With isShowAd off, permissions are
	 * requested directly.
	 */
	public void selectMode() {
		new ActionSheetDialog(this).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("手写文字识别", ActionSheetDialog.SheetItemColor.Green,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								mode = "3";
								if(ZZApplication.isShowAd) {
									String vipState = sps.getPreferenceValue("vipState", "").trim();
									if ("1".equals(vipState)) {// vip开通
										// Storage read/write and camera are requested together,
										// since the picker both reads the gallery and can capture
										// a photo.
										String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
										PermissionsUtils.getInstance().chekPermissions(ImageOcrActivity.this, mPermissionList, permissionsResult);
									} else {
										showNormalDialog2("开通VIP会员，解锁功能");
									}
								}else{
									String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
									PermissionsUtils.getInstance().chekPermissions(ImageOcrActivity.this, mPermissionList, permissionsResult);
								}

							}
						})
				.addSheetItem("通用文字识别", ActionSheetDialog.SheetItemColor.Green,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								mode = "2";
								if(ZZApplication.isShowAd) {
									String vipState = sps.getPreferenceValue("vipState", "").trim();
									if ("1".equals(vipState)) {// vip开通
										String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
										PermissionsUtils.getInstance().chekPermissions(ImageOcrActivity.this, mPermissionList, permissionsResult);
									} else {
										showNormalDialog2("开通VIP会员，解锁功能");
									}
								}else{
									String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
									PermissionsUtils.getInstance().chekPermissions(ImageOcrActivity.this, mPermissionList, permissionsResult);
								}
							}
						})
				.addSheetItem("全文识别高精准版", ActionSheetDialog.SheetItemColor.Green,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								mode = "4";
								if(ZZApplication.isShowAd) {
									String vipState = sps.getPreferenceValue("vipState", "").trim();
									if ("1".equals(vipState)) {// vip开通
										String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
										PermissionsUtils.getInstance().chekPermissions(ImageOcrActivity.this, mPermissionList, permissionsResult);
									} else {
										showNormalDialog2("开通VIP会员，解锁功能");
									}
								}else{
									String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
									PermissionsUtils.getInstance().chekPermissions(ImageOcrActivity.this, mPermissionList, permissionsResult);
								}
							}
						})
				.show();
	}


}
