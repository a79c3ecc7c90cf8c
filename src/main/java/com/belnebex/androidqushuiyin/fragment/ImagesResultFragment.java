/*
 * Shows a two-column grid of result images that the user can tick, and saves the ticked ones to
 * the phone's album. The caller supplies the list through setImages before initData builds the
 * adapter. Taps flip each item's selected flag, while the adapter reports the chosen URLs back
 * through onSelect into selectImages. The save button runs doVipLogic, which sends users without
 * stored login data to the login screen and, when ads are enabled, sends non-members to the
 * payment screen. Otherwise doRequestPermission gets storage write permission where the Android
 * version needs it, starts a download for each selected URL and shows a completion dialog.
 */
package com.belnebex.androidqushuiyin.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belnebex.androidqushuiyin.R;
import com.belnebex.androidqushuiyin.ZZApplication;
import com.belnebex.androidqushuiyin.activity.LoginMainActivity;
import com.belnebex.androidqushuiyin.activity.VipPayActivity;
import com.belnebex.androidqushuiyin.adapter.ImagesResultAdapter;
import com.belnebex.androidqushuiyin.util.SaveUtils;
import com.belnebex.androidqushuiyin.util.SharedPreferencesSettings;
import com.belnebex.androidqushuiyin.util.TimeUtils;
import com.belnebex.androidqushuiyin.util.entity.ImageItem;
import com.belnebex.androidqushuiyin.util.log.Logger;
import com.belnebex.androidqushuiyin.util.network.download.DownLoadCallback;
import com.belnebex.androidqushuiyin.util.network.download.DownloadManager;
import com.belnebex.androidqushuiyin.widgets.MyPaddingDecoration;
import com.belnebex.androidqushuiyin.widgets.RecyclerViewNoBugGridLayoutManager;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ImagesResultFragment extends BaseAsyncLazyFragment implements View.OnClickListener, ImagesResultAdapter.OnSelectListener {
    private RecyclerView rv_images;
    private Button btn_save;
    private SharedPreferencesSettings sps;
    /**
     * Set by setImages and read directly by the adapter and the item click handler, so it must be
     * assigned before initData runs; toggling selection changes these items in place.
     */
    private List<ImageItem> images;
    /**
     * Starts empty, so saving before any selection shows the "choose images" toast; onSelect
     * replaces the whole reference rather than copying entries.
     */
    private List<String> selectImages = new ArrayList<>();
    private ProgressDialog mProgressDialog;

    public void setImages(List<ImageItem> images) {
        this.images = images;
    }

    @Override
    protected void initView() {
        rv_images = (RecyclerView) findView(R.id.rv_images);
        btn_save = (Button) findView(R.id.btn_save);
        btn_save.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // doVipLogic reads the login and membership values from this instance, so a save click
        // depends on initData having run.
        sps = new SharedPreferencesSettings(getActivity());
        ImagesResultAdapter adapter = new ImagesResultAdapter(images,this);
        RecyclerViewNoBugGridLayoutManager manager = new RecyclerViewNoBugGridLayoutManager(mContext, 2);
        rv_images.setLayoutManager(manager);
        rv_images.addItemDecoration(new MyPaddingDecoration(mContext, 1));
        rv_images.setAdapter(adapter);
        adapter.setOnItemClickListener(new ImagesResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Flips the item's own selected flag and redraws only that cell; for example,
                // tapping position 3 twice leaves it unselected again. The list of chosen URLs
                // comes back separately through onSelect.
                ImageItem imageItem = images.get(position);
                imageItem.setSelected(!imageItem.isSelected());
                adapter.notifyItemChanged(position);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_images_result;
    }

    @Override
    public void onClick(View v) {
        // Only the save button is registered with this listener; other ids fall through without
        // action.
        switch (v.getId()){
            case R.id.btn_save:
                doVipLogic(getActivity());
                break;
        }
    }
    public void doVipLogic(Context context) {
        // All three values default to empty strings when absent, so a fresh install with no stored
        // login takes the login branch below.
        String tokenid = sps.getPreferenceValue("tokenid", "");
        String userPhone = sps.getPreferenceValue("userPhone", "");
        String vipState = sps.getPreferenceValue("vipState", "");
        if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
            // When isShowAd is false, membership is not checked and any logged-in user goes
            // straight to the permission and download step.
            if(ZZApplication.isShowAd) {
                // An empty vipState counts as "0"; only the exact string "1" unlocks saving, so
                // values such as "2" or " 1" show the membership dialog.
                if ("1".equals(TextUtils.isEmpty(vipState) ? "0" : vipState)) {
                    doRequestPermission();
                }else {//开通会员逻辑
                    // Not cancelable: the user must pick either the button that opens
                    // VipPayActivity or the cancel button, which only closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("提示");
                    builder.setMessage("开通会员解锁功能");
                    builder.setCancelable(false);
                    builder.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(context, VipPayActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
            }else {
                doRequestPermission();
            }
        }else {//从登录开始
            // A missing token or a missing phone number sends the user to log in; this method does
            // not resume the save afterwards.
            Intent intent = new Intent(getActivity(), LoginMainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onSelect(List<String> selectImages) {
        // Keeps the adapter's latest list of selected URLs; doRequestPermission reads it at save
        // time.
        this.selectImages = selectImages;
    }

    public void doRequestPermission() {
        // All three branches run the same download loop: API 23 to 32 asks for
        // WRITE_EXTERNAL_STORAGE at runtime first, below 23 the loop runs directly, and from 33 on
        // no permission request is made.
        if (Build.VERSION.SDK_INT < 33) {
            if (Build.VERSION.SDK_INT >= 23) {
                // Request code 1003 tags this request, and the app's permission tip strings are
                // supplied as the alert title and text.
                EasyPermission.build()
                        .mRequestCode(1003)
                        .setContext(requireActivity())
                        .mPerms(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .mAlertInfo(new PermissionAlertInfo(getString(R.string.permission_tips), getString(R.string.head_permission_desc_save)))
                        .mResult(new EasyPermissionResult() {
                            @Override
                            public void onPermissionsAccess(int requestCode) {
                                super.onPermissionsAccess(requestCode);
                                // Checked only after permission is granted, so an empty selection
                                // still brings up the permission prompt first.
                                if (!selectImages.isEmpty()) {
                                    for(String url:selectImages) {
                                        downloadImage(url);
                                    }
                                    // The completion dialog follows as soon as the loop returns,
                                    // one dialog for the whole batch.
                                    showTipsDialog();
                                } else {
                                    Toast.makeText(mContext, "请选择您要保存的图片", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onPermissionsDismiss(int requestCode, List<String> permission) {
                                super.onPermissionsDismiss(requestCode, permission);
                            }
                        })
                        .requestPermission();
            } else {
                if (!selectImages.isEmpty()) {
                    for(String url:selectImages) {
                        downloadImage(url);
                    }
                    showTipsDialog();
                } else {
                    Toast.makeText(mContext, "请选择您要保存的图片", Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            if (!selectImages.isEmpty()) {
                for(String url:selectImages) {
                    downloadImage(url);
                }
                showTipsDialog();
            } else {
                Toast.makeText(mContext, "请选择您要保存的图片", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Glide-based save path: each URL is decoded to a bitmap and written under the public
     * Pictures/copyWritingPicture directory, then announced to the media scanner.
     */
    private void saveImage(List<String> imageUrls) {
        for (int i = 0; i < imageUrls.size(); i++) {
            // Copied into a final local so the Glide callback can put this URL's position into the
            // file name.
            final int index = i;
            Glide.with(this)
                    .asBitmap()
                    .load(imageUrls.get(i))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            try {
                                File appDir = new File(Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_PICTURES), "copyWritingPicture");
                                // The result of mkdirs is not checked; if the folder cannot be
                                // made, opening the FileOutputStream below throws and the catch
                                // prints it.
                                if (!appDir.exists()) {
                                    appDir.mkdirs();
                                }
                                // The name joins the current time string, the list index and a
                                // random digit from 0 to 9; for example, index 2 with digit 7 ends
                                // in _2_7.png, so images saved within the same time stamp still
                                // differ by index.
                                String fileName = "image_" + TimeUtils.getCurrTime_sss() + "_" + index + "_" + new Random().nextInt(10) + ".png";
                                File file = new File(appDir, fileName);
                                FileOutputStream fos = new FileOutputStream(file);
                                resource.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                                fos.close();
                                // 最后需要通知媒体库更新
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                // The file URI tells the media scanner which single file to index,
                                // so it shows up in gallery apps.
                                intent.setData(Uri.fromFile(file));
                                mContext.sendBroadcast(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                        }
                    });
        }
        // 切换到主线程显示提示消息
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears whatever list the adapter last passed to onSelect, since onSelect stores that
        // reference rather than a copy.
        selectImages.clear();
    }

    public void downloadImage(String url) {
        // Each call installs a fresh callback on the instance from DownloadManager.getInstance
        // before queueing the URL.
        DownloadManager manager = DownloadManager.getInstance(getActivity());
        manager.setDownLoadCallback(new DownLoadCallback() {

            @Override
            public void onLoading(String downloadUrl, int bytesWritten, int totalSize) {
                super.onLoading(downloadUrl, bytesWritten, totalSize);
                Logger.e("xxx","bytesWritten/totalSize="+bytesWritten+"/"+totalSize);
            }

            @Override
            public void onSuccess(String downloadUrl, String filePath) {
                // On success the downloaded file's path goes to SaveUtils.saveImgFileToAlbum to
                // place it in the album; progress and failures are only logged.
                super.onSuccess(downloadUrl, filePath);
                Logger.e("xxx","onSuccess="+downloadUrl+"/"+filePath);
                //下载成功
                SaveUtils.saveImgFileToAlbum(getActivity(), filePath);
            }

            @Override
            public void onFailure(String downloadUrl, String msg) {
                super.onFailure(downloadUrl, msg);
                Logger.e("xxx","onFailure="+downloadUrl+"/"+msg);
            }
        });
        // A null or empty URL is passed on as an empty string rather than null.
        manager.addHandler(TextUtils.isEmpty(url) ? "" : url);
    }

    private void showTipsDialog() {
        //隐藏加载框
        try {
            // Any exception from dismissing the progress dialog is caught and printed, so the
            // completion dialog below still shows.
            mProgressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("图片下载完成，已保存到手机相册");
        // The single button only closes the dialog; no further action follows.
        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
}
