/*
 * Builds the home screen: a banner carousel filled from a remote list, plus rows and buttons that
 * each open one video or audio tool screen. Banner and tool taps share one gate: the stored
 * tokenid and userPhone must both be non-empty, otherwise the login screen opens instead. Some
 * tools are also gated by ZZApplication.isShowAd together with a stored vipState of "1", and show
 * the VIP dialog when that check fails. doStart issues the banner request code, which
 * doInBackground and onSuccess both switch on; onSuccess fills bannerEntities, and the banner
 * click handler later indexes that list by position.
 */
package com.belnebex.androidqushuiyin.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.belnebex.androidqushuiyin.R;
import com.belnebex.androidqushuiyin.ZZApplication;
import com.belnebex.androidqushuiyin.activity.LoginMainActivity;
import com.belnebex.androidqushuiyin.activity.ProgressWebActivity;
import com.belnebex.androidqushuiyin.activity.VipPayActivity;
import com.belnebex.androidqushuiyin.activity.video.ChangePTSActivity;
import com.belnebex.androidqushuiyin.activity.video.DemuxerActivity;
import com.belnebex.androidqushuiyin.activity.video.ImageWatermarkActivity;
import com.belnebex.androidqushuiyin.activity.video.MD5Activity;
import com.belnebex.androidqushuiyin.activity.video.MergeActivity;
import com.belnebex.androidqushuiyin.activity.video.ReverseActivity;
import com.belnebex.androidqushuiyin.activity.video.RotationActivity;
import com.belnebex.androidqushuiyin.activity.video.ShearActivity;
import com.belnebex.androidqushuiyin.activity.video.SynthesisActivity;
import com.belnebex.androidqushuiyin.activity.video.TextWatermarkActivity;
import com.belnebex.androidqushuiyin.activity.video.TimeWatermarkActivity;
import com.belnebex.androidqushuiyin.activity.video.UrlParse_GetVideoActivity;
import com.belnebex.androidqushuiyin.activity.video.VideoCutActivity;
import com.belnebex.androidqushuiyin.util.PreventDoubleClickUtil;
import com.belnebex.androidqushuiyin.util.SharedPreferencesSettings;
import com.belnebex.androidqushuiyin.util.StatusBarCompat;
import com.belnebex.androidqushuiyin.util.entity.BannerEntity;
import com.belnebex.androidqushuiyin.util.network.SealHttpAction;
import com.belnebex.androidqushuiyin.util.network.http.HttpException;
import com.belnebex.androidqushuiyin.widgets.DialogMaker;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that a single onClick dispatches every tool view by its id;
 * initView registers the fragment itself as the listener on each of them.
 */
public class HomeNewFragment extends BaseAsyncLazyFragment implements View.OnClickListener {


    private LinearLayout ll_get_video, ll_get_text, ll_get_image_text, ll_tools, ll_get_md5, ll_tools_speek, ll_get_audio_from_video;//获取视频，去字幕，去水印，工具组
    private Button bt_rotation, bt_cut, bt_reverse, bt_add_img_watermaker, bt_add_txt_watermaker, bt_add_time_watermaker, bt_split, bt_speed// 功能组
            , bt_music, bt_cover, bt_common, bt_md5;
    /**
     * Starts empty; initView overwrites it first from the "category" argument and then from the
     * stored "category" preference, passing the argument value as that lookup's fallback.
     */
    private String categoryStr = "";
    /**
     * Created in initView and read by both click handlers, so initView must run before any tap is
     * handled.
     */
    private SharedPreferencesSettings sps;
    private FrameLayout fl_bg;
    /**
     * ll_vivo is hidden when the channel value is "vivo"; ll_huawei is only looked up.
     */
    private View ll_vivo, ll_huawei;
    private Banner banner;
    /**
     * Held in the same order as the image URLs handed to the banner, so a click position indexes
     * straight into it; onSuccess refills this same list instance rather than replacing it.
     */
    private List<BannerEntity> bannerEntities = new ArrayList<>();

    public HomeNewFragment() {
    }

    /**
     * Stores the category under the key "category", the same key initView reads back from
     * getArguments().
     */
    public static HomeNewFragment newInstance(String category) {
        HomeNewFragment fragment = new HomeNewFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_d_new;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Arguments are null when the fragment was built with the no-arg constructor rather than
        // newInstance, so categoryStr then keeps its empty default.
        Bundle arg = getArguments();
        if (arg != null) {
            categoryStr = arg.getString("category");
        }
        sps = new SharedPreferencesSettings(getActivity());
        categoryStr = sps.getPreferenceValue("category", categoryStr);

        banner = (Banner) findView(R.id.banner);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Every branch below runs only when noDoubleClick returns true; otherwise the tap
                // is dropped.
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    String tokenid = sps.getPreferenceValue("tokenid", "");
                    String phone = sps.getPreferenceValue("userPhone", "");
                    // Either value being empty counts as logged out, and the login screen opens
                    // instead of the banner target.
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                        Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                        startActivity(intent);
                    } else {
                        // The position is used directly as an index, which relies on get_banner
                        // building its image list in the same order as bannerEntities.
                        BannerEntity bannerEntity = bannerEntities.get(position);

                        // goType arrives as a string and selects one of the handled values 0, 1,
                        // 2, 3 or 6; any other number matches no case and the tap does nothing.
                        // For example goType "1" with remarks "Help" opens
                        // ProgressWebActivity.start(activity, "Help", goContent).
                        int goType = Integer.parseInt(bannerEntity.getGoType());
                        String goContent = bannerEntity.getGoContent();
                        String remarks = bannerEntity.getRemarks();
                        switch (goType) {
                            case 0://无
                                break;
                            case 1://内部浏览器
                                // remarks is passed before goContent, so the order of these two
                                // arguments matters to ProgressWebActivity.start.
                                ProgressWebActivity.start(getActivity(), remarks, goContent);
                                break;
                            case 2://外部浏览器
                                // If no installed app can handle the ACTION_VIEW intent,
                                // startActivity throws; the catch only prints it, so the tap
                                // silently does nothing.
                                try {
                                    Uri uri = Uri.parse(goContent);
                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(it);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                break;
                            case 3://应用商店

                                // Here goContent holds the target app's package, and the channel
                                // value picks which store package the intent is bound to; an
                                // unmatched channel passes an empty market package, which makes
                                // launchAppDetail leave the intent unbound so the system chooses
                                // the handler.
                                if ("yingyongbao".equals(ZZApplication.qudao)) {
                                    launchAppDetail(goContent, "com.tencent.android.qqdownloader");
                                } else if ("huawei".equals(ZZApplication.qudao)) {
                                    launchAppDetail(goContent, "com.huawei.appmarket");
                                } else if ("vivo".equals(ZZApplication.qudao)) {
                                    launchAppDetail(goContent, "com.bbk.appstore");
                                } else if ("xiaomi".equals(ZZApplication.qudao)) {
                                    launchAppDetail(goContent, "com.xiaomi.market");
                                } else if ("app360".equals(ZZApplication.qudao)) {
                                    launchAppDetail(goContent, "com.qihoo.appstore");
                                } else {
                                    launchAppDetail(goContent, "");
                                }
                                break;
                            case 6://原生解析
                                // Opens the same parsing screen as the ll_get_video row; goContent
                                // and remarks are ignored for this type.
                                Intent intent = new Intent(getActivity(), UrlParse_GetVideoActivity.class);
                                startActivity(intent);
                                break;
                        }
                    }
                }
            }
        });
        fl_bg = (FrameLayout) findView(R.id.fl_bg);
        // Must come after fl_bg is found, because setBannerHeight applies layout params to both
        // banner and fl_bg.
        setBannerHeight();

        ll_get_video = (LinearLayout) findView(R.id.ll_get_video);//获取视频
        ll_get_text = (LinearLayout) findView(R.id.ll_get_text);//去字幕
        ll_get_image_text = (LinearLayout) findView(R.id.ll_get_image_text);//去除图片文字
        ll_get_md5 = (LinearLayout) findView(R.id.ll_get_md5);//修改md5
        ll_get_audio_from_video = (LinearLayout) findView(R.id.ll_get_audio_from_video);//提取音频
        ll_tools_speek = (LinearLayout) findView(R.id.ll_tools_speek);//文字转语音
        // Every row and button below routes to onClick, which tells them apart by view id.
        ll_get_video.setOnClickListener(HomeNewFragment.this);
        ll_get_text.setOnClickListener(HomeNewFragment.this);
        ll_get_image_text.setOnClickListener(HomeNewFragment.this);
        ll_get_md5.setOnClickListener(HomeNewFragment.this);
        ll_get_audio_from_video.setOnClickListener(HomeNewFragment.this);
        ll_tools_speek.setOnClickListener(HomeNewFragment.this);


        ll_tools = (LinearLayout) findView(R.id.ll_tools);//工具组
        ll_tools.setOnClickListener(HomeNewFragment.this);


        //工具组
        bt_rotation = (Button) findView(R.id.bt_rotation);//视频旋转
        bt_cut = (Button) findView(R.id.bt_cut);//视频裁剪
        bt_reverse = (Button) findView(R.id.bt_reverse);//视频倒放
        bt_add_img_watermaker = (Button) findView(R.id.bt_add_img_watermaker);//加图片水印
        bt_add_txt_watermaker = (Button) findView(R.id.bt_add_txt_watermaker);//加文字水印
        bt_add_time_watermaker = (Button) findView(R.id.bt_add_time_watermaker);//加时间水印
        bt_speed = (Button) findView(R.id.bt_speed);//视频变速
        bt_music = (Button) findView(R.id.bt_music);//音视频合成
        bt_cover = (Button) findView(R.id.bt_cover);//视频封面
        bt_common = (Button) findView(R.id.bt_common);//拼接
        bt_rotation.setOnClickListener(HomeNewFragment.this);
        bt_cut.setOnClickListener(HomeNewFragment.this);
        bt_reverse.setOnClickListener(HomeNewFragment.this);
        bt_add_img_watermaker.setOnClickListener(HomeNewFragment.this);
        bt_add_txt_watermaker.setOnClickListener(HomeNewFragment.this);
        bt_add_time_watermaker.setOnClickListener(HomeNewFragment.this);
        bt_speed.setOnClickListener(HomeNewFragment.this);
        bt_music.setOnClickListener(HomeNewFragment.this);
        bt_cover.setOnClickListener(HomeNewFragment.this);
        bt_common.setOnClickListener(HomeNewFragment.this);

        ll_vivo = findView(R.id.ll_vivo);
        ll_huawei = findView(R.id.ll_huawei);
        // Compared with the constant first, so a null channel value simply leaves the view
        // visible.
        if ("vivo".equals(ZZApplication.qudao)) {
            ll_vivo.setVisibility(View.GONE);
        }

        bt_split = (Button) findView(R.id.bt_split);//视频分割
        bt_split.setOnClickListener(HomeNewFragment.this);

        bt_md5 = (Button) findView(R.id.bt_md5);//MD5管家
        bt_md5.setOnClickListener(HomeNewFragment.this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The banner request is issued each time the view is created, so recreating the view
        // fetches the list again.
        super.onViewCreated(view, savedInstanceState);
        setStatusBar();
        doStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Re-applies the status bar style only when the fragment becomes visible; hiding it leaves
        // the bar unchanged.
        if (!hidden) {
            setStatusBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setStatusBar() {
        // The white color is set first, then changeToLightStatusBar is called on the same
        // activity.
        StatusBarCompat.setStatusBarColor(getActivity(), Color.WHITE);
        StatusBarCompat.changeToLightStatusBar(getActivity());
    }

    public void doStart() {
        // This request code is the only case handled by doInBackground and onSuccess.
        request(SealHttpAction.REQUEST_CODE_CUSTOMER_AD_NEW);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Both values are read once per click before the switch, so every case below checks the
        // same snapshot of login state.
        String tokenid = sps.getPreferenceValue("tokenid", "");
        String phone = sps.getPreferenceValue("userPhone", "");
        switch (v.getId()) {
            //获取视频跳转
            case R.id.ll_get_video:
                // Free tools follow this pattern: a double-click guard, then the login check, then
                // the tool screen.
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                        Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(getActivity(), UrlParse_GetVideoActivity.class));
                    }

                }
                break;
            // Paid tools have three outcomes once logged in. When isShowAd is true, the trimmed
            // vipState decides: " 1 " trims to "1" and opens the screen, while "" or "0" shows the
            // VIP dialog. When isShowAd is false, the screen opens whatever vipState holds.
            case R.id.bt_add_img_watermaker://图片水印
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                        Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                        startActivity(intent);
                    } else {
                        if (ZZApplication.isShowAd) {//走支付
                            // The empty default plus trim means a missing vipState compares as ""
                            // and is treated as not paid.
                            String vipState = sps.getPreferenceValue("vipState", "").trim();
                            if ("1".equals(vipState)) {
                                Intent intent = new Intent(getActivity(), ImageWatermarkActivity.class);
                                startActivity(intent);
                            } else {
                                showNormalDialog2("开通VIP会员，解锁功能");
                            }
                        } else {//不走支付
                            Intent intent = new Intent(getActivity(), ImageWatermarkActivity.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.bt_add_txt_watermaker: //文字水印
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                        Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                        startActivity(intent);
                    } else {
                        if (ZZApplication.isShowAd) {//走支付
                            String vipState = sps.getPreferenceValue("vipState", "").trim();
                            if ("1".equals(vipState)) {//支付成功
                                Intent intent = new Intent(getActivity(), TextWatermarkActivity.class);
                                startActivity(intent);
                            } else {//不走支付，弹出
                                showNormalDialog2("开通VIP会员，解锁功能");
                            }
                        } else {//不走支付
                            Intent intent = new Intent(getActivity(), TextWatermarkActivity.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
            // The time watermark needs login only; it has no VIP check, unlike the image and text
            // watermark cases above.
            case R.id.bt_add_time_watermaker: //时间水印
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                        Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), TimeWatermarkActivity.class);
                        startActivity(intent);
                    }

                }
                break;
            // The cover button opens SynthesisActivity.
            case R.id.bt_cover: //视频封面
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                        Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), SynthesisActivity.class);
                        startActivity(intent);
                    }

                }
                break;
            case R.id.ll_get_image_text://去除图片文字
                PreventDoubleClickUtil.noDoubleClick();
                break;
            // bt_md5 and ll_get_md5 share one case, so both open MD5Activity under the same login
            // gate.
            case R.id.bt_md5://md5
            case R.id.ll_get_md5: //md5管家
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                        Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), MD5Activity.class);
                        startActivity(intent);
                    }

                }
                break;
            // Merging is a paid tool, gated like the watermark cases.
            case R.id.bt_common://拼接
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                        Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                        startActivity(intent);
                    } else {
                        if (ZZApplication.isShowAd) {//走支付
                            String vipState = sps.getPreferenceValue("vipState", "").trim();
                            if ("1".equals(vipState)) {//已经支付
                                Intent intent = new Intent(getActivity(), MergeActivity.class);
                                startActivity(intent);
                            } else {//不走支付，弹出
                                showNormalDialog2("开通VIP会员，解锁功能");
                            }
                        } else {//直接进入
                            Intent intent = new Intent(getActivity(), MergeActivity.class);
                            startActivity(intent);
                        }
                    }

                }
                break;
            // bt_music and ll_get_audio_from_video fall into one case, so both open
            // DemuxerActivity.
            case R.id.bt_music:
            case R.id.ll_get_audio_from_video://提取音轨
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                        Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), DemuxerActivity.class);
                        startActivity(intent);
                    }

                }
                break;
            // bt_cut opens ShearActivity, while bt_split below opens VideoCutActivity; both are
            // paid tools behind the same VIP gate.
            case R.id.bt_cut://分割视频
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                        Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                        startActivity(intent);
                    } else {
                        if (ZZApplication.isShowAd) {//走支付
                            String vipState = sps.getPreferenceValue("vipState", "").trim();
                            if ("1".equals(vipState)) {//已经支付
                                Intent intent = new Intent(getActivity(), ShearActivity.class);
                                startActivity(intent);
                            } else {//不走支付，弹出
                                showNormalDialog2("开通VIP会员，解锁功能");
                            }
                        } else {//直接进入
                            Intent intent = new Intent(getActivity(), ShearActivity.class);
                            startActivity(intent);
                        }
                    }

                }
                break;
            case R.id.bt_split://视频分割
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                        Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                        startActivity(intent);
                    } else {
                        if (ZZApplication.isShowAd) {//走支付
                            String vipState = sps.getPreferenceValue("vipState", "").trim();
                            if ("1".equals(vipState)) {//已经支付
                                Intent intent = new Intent(getActivity(), VideoCutActivity.class);
                                startActivity(intent);
                            } else {//不走支付，弹出
                                showNormalDialog2("开通VIP会员，解锁功能");
                            }
                        } else {//直接进入
                            Intent intent = new Intent(getActivity(), VideoCutActivity.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
            // Speed change, reverse and rotation need login only, with no VIP check.
            case R.id.bt_speed: //视频变速
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                        Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), ChangePTSActivity.class);
                        startActivity(intent);
                    }

                }
                break;
            case R.id.bt_reverse: //Reverse
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                        Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), ReverseActivity.class);
                        startActivity(intent);
                    }

                }
                break;
            case R.id.bt_rotation: //视频旋转
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                        Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), RotationActivity.class);
                        startActivity(intent);
                    }

                }
                break;
        }
    }


    /**
     * Used by every paid tool when the VIP check fails; str becomes the dialog message.
     */
    private void showNormalDialog2(String str) {
        final AlertDialog.Builder normalDialog = new AlertDialog.Builder(getActivity());
        normalDialog.setTitle("提示");
        normalDialog.setMessage(str);
        // Not cancelable, so back or an outside tap cannot close it; the user must choose one of
        // the two buttons.
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("去开通",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the payment screen and then dismisses the dialog.
                        Intent newIntent = new Intent(getActivity(), VipPayActivity.class);
                        startActivity(newIntent);
                        dialog.dismiss();
                    }
                });
        // An AlertDialog button closes the dialog on click, so the empty listener is enough to
        // make this button just close it.
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.show();

    }


    @Override
    public Object doInBackground(int id, String url) throws HttpException {
        switch (id) {
            case SealHttpAction.REQUEST_CODE_CUSTOMER_AD_NEW:
                try {
                    return action.getBannerList();
                } catch (HttpException e) {
                    e.printStackTrace();
                }
                break;
        }
        return null;
    }

    @Override
    public void onSuccess(int id, Object rtnObj) {
        // The progress dialog is dismissed before the result is checked, so it closes even when
        // the result is null or cannot be parsed.
        DialogMaker.dismissProgressDialog();
        // A null result, for example after a caught HttpException, leaves the current banner list
        // and carousel as they were.
        if (null != rtnObj) {
            switch (id) {
                case SealHttpAction.REQUEST_CODE_CUSTOMER_AD_NEW:
                    try {
                        // The expected shape is an object holding a "code" and a "data" array
                        // whose items carry id, imgUrl, remarks, goContent and goType strings.
                        String json = (String) rtnObj;
                        JSONObject jsonObject = new JSONObject(json);
                        // optString turns a numeric 200 into "200" as well, and returns "" when
                        // the key is missing, so only a code of 200 proceeds.
                        String code = jsonObject.optString("code");
                        if ("200".equals(code)) {
                            JSONArray data = jsonObject.getJSONArray("data");
                            // Items are collected into a temporary list first: getString throws
                            // when any key is missing, the catch below then skips the rest, and
                            // bannerEntities keeps its old items because it is cleared only after
                            // the whole loop succeeds.
                            List<BannerEntity> parsed = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject dataObject = data.getJSONObject(i);
                                BannerEntity bannerEntity = new BannerEntity();
                                String imgUrl = dataObject.getString("imgUrl");
                                String remarks = dataObject.getString("remarks");
                                String goContent = dataObject.getString("goContent");
                                String goType = dataObject.getString("goType");

                                bannerEntity.setId(dataObject.getString("id"));

                                bannerEntity.setGoContent(goContent);
                                bannerEntity.setGoType(goType);
                                bannerEntity.setImgUrl(imgUrl);
                                bannerEntity.setRemarks(remarks);

                                parsed.add(bannerEntity);
                            }
                            // The list is cleared and refilled in place, so the click listener,
                            // which reads this field, sees the new items.
                            bannerEntities.clear();
                            bannerEntities.addAll(parsed);
                            get_banner(bannerEntities);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
    }

    @Override
    public void onFailure(int id, int code, Object rtnObj) {
        // A failed request only closes the progress dialog; the banner keeps whatever it showed
        // before.
        DialogMaker.dismissProgressDialog();
    }

    /**
     * The height is derived from the screen width: a 1080 px wide screen gives 1080 / 2.5 = 432
     * px. The margins are 15 raw pixels, not density-scaled, and the same LayoutParams instance
     * goes to both banner and fl_bg, so both get identical size and margins.
     */
    private void setBannerHeight() {
        //动态设置高度
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        double multiple = 2.5;//banner水平方向铺满，高度为宽度的1/2.5
        int height = (int) (screenWidth / multiple);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        layoutParams.setMargins(15, 15, 15, 15);
        banner.setLeft(15);
        banner.setRight(15);
        banner.setLayoutParams(layoutParams);
        fl_bg.setLayoutParams(layoutParams);
    }

    /**
     * The URLs are added in list order, which keeps image position i matching bannerEntities entry
     * i for the click handler.
     */
    private void get_banner(List<BannerEntity> bannerEntityList) {
        List<String> imgList = new ArrayList<>();
        for (BannerEntity entity : bannerEntityList) {
            imgList.add(entity.getImgUrl());
        }
        //设置图片加载器
        banner.setImageLoader(new MyImageLoader());
        //设置是否自动轮播（不设置则默认自动）
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(4500);
        //设置轮播样式
        banner.setBannerStyle(1);

        //banner设置方法全部调用完毕时最后调用
        banner.setImages(imgList).start();
    }

    /**
     * The path is cast to String because get_banner passes only URL strings to setImages; images
     * are loaded with getActivity() rather than the context argument.
     */
    private class MyImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            //利用Glide框架加载图片
            Glide.with(getActivity()).load((String) path).into(imageView);
        }
    }

    public void launchAppDetail(String appPkg, String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPkg)) return;
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg))
                intent.setPackage(marketPkg);
            // FLAG_ACTIVITY_NEW_TASK launches the store screen as a separate task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            // Failures such as no app being able to handle the market URI are caught here, so the
            // tap just does nothing.
            e.printStackTrace();
        }
    }

}
