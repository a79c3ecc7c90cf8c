/*
 * Builds a home screen of video, image and audio tool entries, with a rotating banner whose items
 * are fetched from the server each time the view is created. The request made by doStart goes
 * through doInBackground, where the banner list is fetched off the main thread, and then to
 * onSuccess, which parses the JSON into bannerEntities and hands it to get_banner for display.
 * Banner taps and tool clicks read the login fields tokenid and userPhone from
 * SharedPreferencesSettings on every click. When either is empty they send the user to
 * LoginMainActivity; otherwise they open the chosen screen, and some tools also need a VIP state.
 */
package com.belnebex.androidqushuiyin.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.belnebex.androidqushuiyin.activity.audio.AudioRecognizerActivity;
import com.belnebex.androidqushuiyin.activity.image.ImageOcrActivity;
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
import com.belnebex.androidqushuiyin.activity.video.UrlParse_GetVideoNewActivity;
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
 * Each tool view registers this fragment as its click listener in initView, so one onClick switch
 * on the view id handles every entry. The banner has its own listener, which looks entries up by
 * position in bannerEntities.
 */
public class HomeQiNiuFragment extends BaseAsyncLazyFragment implements View.OnClickListener {
    private LinearLayout ll_get_video;
    private LinearLayout ll_get_md5;
    private LinearLayout ll_get_audio_from_video;
    private LinearLayout ll_get_text;
    private LinearLayout ll_get_image_text;
    private LinearLayout ll_tools_speek;
    private LinearLayout ll_tools;
    private Banner banner;
    private Button bt_rotation;
    private Button bt_cut;
    private Button bt_reverse;
    private Button bt_add_img_watermaker;
    private Button bt_add_txt_watermaker;
    private Button bt_add_time_watermaker;
    private Button bt_speed;
    private Button bt_music;
    private Button bt_cover;
    private Button bt_common;
    /**
     * Created in initView and used for every later read of login state, VIP state and the stored
     * category, so initView must run before any click handler.
     */
    private SharedPreferencesSettings sps;
    private View ll_vivo;
    private View ll_huawei;
    private Button bt_split;
    /**
     * Starts as the argument passed to newInstance and is then replaced by any value stored under
     * the "category" preference key.
     */
    private String categoryStr = "";
    private Button bt_md5;
    /**
     * Written only in onSuccess and read by the banner click listener; its order must match the
     * image URL list built from it in get_banner so that a tapped position picks the entry shown.
     */
    private List<BannerEntity> bannerEntities = new ArrayList<>();
    /**
     * Given the same size and margins as the banner in setBannerHeight, so it stays aligned behind
     * the banner.
     */
    private FrameLayout fl_bg;

    /**
     * Puts the category under the "category" key of the arguments bundle, where initView reads it
     * back.
     */
    public static HomeQiNiuFragment newInstance(String categoryStr) {
        HomeQiNiuFragment homeQiNiuFragment = new HomeQiNiuFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", categoryStr);
        homeQiNiuFragment.setArguments(bundle);
        return homeQiNiuFragment;
    }

    /**
     * Supplies the layout resource in which every findView lookup in initView is made.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_qiniu;
    }

    /**
     * Looks up each view, attaches listeners and sizes the banner. No data is loaded here; the
     * banner request starts later in onViewCreated.
     */
    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryStr = bundle.getString("category");
        }

        // The stored preference wins over the argument, and the argument is only the default, so a
        // value saved earlier under "category" overrides what newInstance passed.
        sps = new SharedPreferencesSettings(getActivity());
        categoryStr = sps.getPreferenceValue("category", categoryStr);

        banner = (Banner) findView(R.id.banner);
        // The listener's position indexes bannerEntities directly. This works because get_banner
        // fills the banner with image URLs in the same order as that list.
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {// 点击事件
                // The whole handler, login check included, runs only when
                // PreventDoubleClickUtil.noDoubleClick() returns true.
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    String tokenid = sps.getPreferenceValue("tokenid", "");
                    String userPhone = sps.getPreferenceValue("userPhone", "");
                    // Both tokenid and userPhone must be non-empty to count as logged in; if
                    // either is missing, the else branch opens the login screen instead of
                    // following the banner.
                    if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                        BannerEntity bannerEntity = bannerEntities.get(position);
                        // goType arrives from the server as a string and is parsed here; values
                        // other than 1, 2, 3 and 6 match no branch, so the tap does nothing.
                        int goType = Integer.parseInt(bannerEntity.getGoType());//GoType 1,内部链接 2,外部链接 3,应用商店 6 去爬虫页
                        String goContent = bannerEntity.getGoContent();//goContent 链接、id
                        String remarks = bannerEntity.getRemarks();//标题
                        if (1 == goType) {
                            //跳转到网页详情页面
                            ProgressWebActivity.start(getActivity(), remarks, goContent);
                        } else if (2 == goType) {
                            //用系统打开外部链接
                            try {
                                // An ACTION_VIEW intent on the parsed URL lets the system pick a
                                // handler. The surrounding catch stops a failure to start it, such
                                // as no matching app, from crashing the fragment.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(goContent));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (3 == goType) {
                            // For store links, goContent is the app package id. The build channel
                            // in ZZApplication.qudao picks which store package launchAppDetail
                            // targets, and the final else passes an empty store package so the
                            // system chooses.
                            if ("yingyongbao".equals(ZZApplication.qudao)) {
                                //拉起腾讯应用商店跳转到它的详情页
                                launchAppDetail(goContent, "com.tencent.android.qqdownloader");
                            } else if ("huawei".equals(ZZApplication.qudao)) {
                                //拉起华为应用商店跳转到它的详情页
                                launchAppDetail(goContent, "com.huawei.appmarket");
                            } else if ("vivo".equals(ZZApplication.qudao)) {
                                //拉起VIVO应用商店跳转到它的详情页
                                launchAppDetail(goContent, "com.bbk.appstore");
                            } else if ("xiaomi".equals(ZZApplication.qudao)) {
                                //拉起小米应用商店跳转到它的详情页
                                launchAppDetail(goContent, "com.xiaomi.market");
                            } else if ("app360".equals(ZZApplication.qudao)) {
                                //拉起360应用商店跳转到它的详情页
                                launchAppDetail(goContent, "com.qihoo.appstore");
                            } else {
                                //调用系统的应用商店跳转到它的详情页
                                launchAppDetail(goContent, "");
                            }
                        } else if (6 == goType) {
                            // Type 6 ignores goContent and remarks and always opens the same
                            // link-parsing screen.
                            Intent intent = new Intent(getActivity(), UrlParse_GetVideoNewActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        // Not logged in: every banner type is sent to the login screen, even types
                        // that need no account.
                        Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });


        fl_bg = (FrameLayout) findView(R.id.fl_bg);
        // Must follow the lookups of both banner and fl_bg, since setBannerHeight sets layout
        // params on both.
        setBannerHeight();

        ll_get_video = (LinearLayout) findView(R.id.ll_get_video);
        ll_get_text = (LinearLayout) findView(R.id.ll_get_text);//文字提取
        ll_get_image_text = (LinearLayout) findView(R.id.ll_get_image_text);//图片文字识别
        ll_get_md5 = (LinearLayout) findView(R.id.ll_get_md5);//视频MD5修改
        ll_get_audio_from_video = (LinearLayout) findView(R.id.ll_get_audio_from_video);//视频提取音频
        ll_tools_speek = (LinearLayout) findView(R.id.ll_tools_speek);//音视转文字
        // ll_get_text and ll_tools are given this listener too, but the onClick switch below has
        // no case for their ids, so their clicks pass through without effect.
        ll_get_video.setOnClickListener(this);
        ll_get_text.setOnClickListener(this);
        ll_get_image_text.setOnClickListener(this);
        ll_get_md5.setOnClickListener(this);
        ll_get_audio_from_video.setOnClickListener(this);
        ll_tools_speek.setOnClickListener(this);
        ll_tools = (LinearLayout) findView(R.id.ll_tools);
        ll_tools.setOnClickListener(this);

        bt_rotation = (Button) findView(R.id.bt_rotation);//视频旋转
        bt_rotation.setOnClickListener(this);

        bt_cut = (Button) findView(R.id.bt_cut);//首尾裁剪
        bt_cut.setOnClickListener(this);

        bt_reverse = (Button) findView(R.id.bt_reverse);//视频倒放
        bt_reverse.setOnClickListener(this);

        bt_add_img_watermaker = (Button) findView(R.id.bt_add_img_watermaker);//添加图片水印
        bt_add_img_watermaker.setOnClickListener(this);

        bt_add_txt_watermaker = (Button) findView(R.id.bt_add_txt_watermaker);//文字水印
        bt_add_txt_watermaker.setOnClickListener(this);

        bt_add_time_watermaker = (Button) findView(R.id.bt_add_time_watermaker);//时间水印
        bt_add_time_watermaker.setOnClickListener(this);

        bt_speed = (Button) findView(R.id.bt_speed);//视频变速
        bt_speed.setOnClickListener(this);

        bt_music = (Button) findView(R.id.bt_music);//背景音乐
        bt_music.setOnClickListener(this);

        bt_cover = (Button) findView(R.id.bt_cover);//视频封面
        bt_cover.setOnClickListener(this);

        bt_common = (Button) findView(R.id.bt_common);//普通合并
        bt_common.setOnClickListener(this);

        ll_vivo = findView(R.id.ll_vivo);
        ll_huawei = findView(R.id.ll_huawei);

        // On the vivo channel the ll_vivo section is hidden; on every other channel it keeps its
        // layout visibility.
        if ("vivo".equals(ZZApplication.qudao)) {
            ll_vivo.setVisibility(View.GONE);
        }

        bt_split = (Button) findView(R.id.bt_split);//分屏拼接
        bt_split.setOnClickListener(this);

        bt_md5 = (Button) findView(R.id.bt_md5);//视频md5修改
        bt_md5.setOnClickListener(this);
    }

    /**
     * Left empty; the one network load, the banner list, is started from onViewCreated through
     * doStart.
     */
    @Override
    protected void initData() {

    }

    /**
     * Runs after the base class has created the view, so setStatusBar can use the attached
     * activity and the banner request is made again whenever the view is rebuilt.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setStatusBar();
        // Every time the view is created, the banner list is requested again. The same request code
        // is matched in doInBackground and onSuccess.
        doStart();
    }

    /**
     * Hide and show transactions do not rebuild the view, so onViewCreated does not run again; the
     * status bar color and style are reapplied here when the fragment is shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            //如果在显示就刷新状态栏
            setStatusBar();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Sets the status bar to the main_bg color and switches it to the light style through
     * StatusBarCompat; both calls need an attached activity.
     */
    private void setStatusBar() {
        StatusBarCompat.setStatusBarColor(getActivity(), getResources().getColor(R.color.main_bg));
        StatusBarCompat.changeToLightStatusBar(getActivity());
    }

    /**
     * The request code must stay in step with the checks in doInBackground and onSuccess.
     */
    public void doStart() {
        request(SealHttpAction.REQUEST_CODE_CUSTOMER_AD_NEW);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Login fields are read fresh on each click, so a login or logout done elsewhere takes effect
     * without reloading this fragment. Entries fall into three gates: the double-click guard only,
     * the guard plus login, and the guard plus login plus VIP.
     */
    @Override
    public void onClick(View v) {
        String tokenid = sps.getPreferenceValue("tokenid", "");
        String userPhone = sps.getPreferenceValue("userPhone", "");
        switch (v.getId()) {
            case R.id.ll_get_video:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                        startActivity(new Intent(getActivity(), UrlParse_GetVideoNewActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), LoginMainActivity.class));
                    }
                }

                break;
            // Image OCR and audio recognition check only the double-click guard and open without a
            // login.
            case R.id.ll_get_image_text:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    startActivity(new Intent(getActivity(), ImageOcrActivity.class));
                }
                break;
            case R.id.ll_tools_speek:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    startActivity(new Intent(getActivity(), AudioRecognizerActivity.class));
                }
                break;
            // Braces around this case only scope the two local intent variables; the break after
            // them still ends the case.
            case R.id.ll_get_md5: {
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                        Intent intent = new Intent(getActivity(), MD5Activity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                        startActivity(intent);
                    }
                }

            }
            break;
            // A VIP-gated entry: with ZZApplication.isShowAd false any logged-in user goes
            // straight in; with it true, the stored vipState must trim to exactly "1", or the
            // upgrade dialog is shown.
            case R.id.bt_split:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                        if (ZZApplication.isShowAd) {
                            // The trim means a stored value of " 1" also passes, while an empty or
                            // missing vipState (default "") shows the dialog.
                            if ("1".equals(sps.getPreferenceValue("vipState", "").trim())) {
                                startActivity(new Intent(getActivity(), VideoCutActivity.class));
                            } else {
                                showNormalDialog2("开通VIP会员，解锁功能");
                            }
                        } else {
                            startActivity(new Intent(getActivity(), VideoCutActivity.class));
                        }
                    } else {
                        startActivity(new Intent(getActivity(), LoginMainActivity.class));
                    }
                }
                break;

            case R.id.bt_cut:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                        if (ZZApplication.isShowAd) {
                            if ("1".equals(sps.getPreferenceValue("vipState", "").trim())) {
                                startActivity(new Intent(getActivity(), ShearActivity.class));
                            } else {
                                showNormalDialog2("开通VIP会员，解锁功能");
                            }
                        } else {
                            startActivity(new Intent(getActivity(), ShearActivity.class));
                        }
                    } else {
                        startActivity(new Intent(getActivity(), LoginMainActivity.class));
                    }
                }

                break;
            case R.id.bt_rotation:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                        startActivity(new Intent(getActivity(), RotationActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), LoginMainActivity.class));
                    }
                }

                break;
            case R.id.bt_reverse:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                        startActivity(new Intent(getActivity(), ReverseActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), LoginMainActivity.class));
                    }
                }

                break;
            case R.id.bt_add_img_watermaker:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                        if (ZZApplication.isShowAd) {
                            if ("1".equals(sps.getPreferenceValue("vipState", "").trim())) {
                                startActivity(new Intent(getActivity(), ImageWatermarkActivity.class));
                            } else {
                                showNormalDialog2("开通VIP会员，解锁功能");
                            }
                        } else {
                            startActivity(new Intent(getActivity(), ImageWatermarkActivity.class));
                        }
                    } else {
                        startActivity(new Intent(getActivity(), LoginMainActivity.class));
                    }
                }

                break;
            case R.id.bt_add_txt_watermaker:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                        if (ZZApplication.isShowAd) {
                            if ("1".equals(sps.getPreferenceValue("vipState", "").trim())) {
                                startActivity(new Intent(getActivity(), TextWatermarkActivity.class));
                            } else {
                                showNormalDialog2("开通VIP会员，解锁功能");
                            }
                        } else {
                            startActivity(new Intent(getActivity(), TextWatermarkActivity.class));
                        }
                    } else {
                        startActivity(new Intent(getActivity(), LoginMainActivity.class));
                    }
                }

                break;
            case R.id.bt_add_time_watermaker:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                        startActivity(new Intent(getActivity(), TimeWatermarkActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), LoginMainActivity.class));
                    }
                }

                break;
            case R.id.bt_speed:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                        startActivity(new Intent(getActivity(), ChangePTSActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), LoginMainActivity.class));
                    }
                }

                break;
            // Two entries share one target: the extract-audio tile and the music button both open
            // DemuxerActivity behind the same login check.
            case R.id.ll_get_audio_from_video:
            case R.id.bt_music:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                        startActivity(new Intent(getActivity(), DemuxerActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), LoginMainActivity.class));
                    }
                }

                break;
            case R.id.bt_cover:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                        startActivity(new Intent(getActivity(), SynthesisActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), LoginMainActivity.class));
                    }
                }

                break;
            case R.id.bt_common:
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                        if (ZZApplication.isShowAd) {
                            if ("1".equals(sps.getPreferenceValue("vipState", "").trim())) {
                                startActivity(new Intent(getActivity(), MergeActivity.class));
                            } else {
                                showNormalDialog2("开通VIP会员，解锁功能");
                            }
                        } else {
                            startActivity(new Intent(getActivity(), MergeActivity.class));
                        }

                    } else {
                        startActivity(new Intent(getActivity(), LoginMainActivity.class));
                    }
                }

                break;
            case R.id.bt_md5://视频md5修改
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                        startActivity(new Intent(getActivity(), MD5Activity.class));
                    } else {
                        startActivity(new Intent(getActivity(), LoginMainActivity.class));
                    }
                }
                break;

        }

    }

    /**
     * Shows a modal prompt with the given message whose confirm button leads to the VIP payment
     * screen. Used by each VIP-gated click when the user is not a VIP.
     */
    private void showNormalDialog2(final String des) {
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(getActivity());
        normalDialog.setTitle("提示");
        normalDialog.setMessage(des);
        // With cancel turned off, back or an outside tap cannot close the dialog, so the user must
        // press one of the two buttons.
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("去开通",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), VipPayActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
        // The negative listener does nothing itself; AlertDialog dismisses the dialog on any
        // button press, so choosing it just closes the prompt.
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        // 显示
        normalDialog.show();
    }

    /**
     * Runs off the main thread for each request made through request(). Only the banner code is
     * handled; any other id returns null.
     */
    @Override
    public Object doInBackground(int id, String message) throws HttpException {
        if (id == SealHttpAction.REQUEST_CODE_CUSTOMER_AD_NEW) {
            try {
                // action is the inherited HTTP helper; its result reaches onSuccess as the result
                // object, where it is cast to String.
                return action.getBannerList();

            } catch (HttpException e) {
                e.printStackTrace();
            }
        }
        // Reached for unknown ids and when getBannerList throws HttpException, which is caught
        // above; onSuccess then gets null and leaves the banner unchanged.
        return null;

    }

    /**
     * Parses the banner response and refreshes the banner. A null result, a code other than "200",
     * or any parse error leaves both bannerEntities and the displayed images as they were.
     */
    @Override
    public void onSuccess(int id, Object result) {
        // Called first so that a progress dialog, if shown, closes for every outcome, including
        // the early returns below.
        DialogMaker.dismissProgressDialog();
        if (result != null) {
            if (id == SealHttpAction.REQUEST_CODE_CUSTOMER_AD_NEW) {
                try {
                    String json = (String) result;
                    JSONObject jsonObject = new JSONObject(json);
                    // optString gives "" for a missing key and turns a number into text, so both
                    // "code":200 and "code":"200" match the check below.
                    String code = jsonObject.optString("code");
                    if ("200".equals(code)) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        // The entries are read into a new list, which replaces the old one only
                        // when all are read, so that click positions match the images shown and not
                        // a mix of old and new.
                        List<BannerEntity> parsed = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject dataObject = array.getJSONObject(i);
                            BannerEntity bannerEntity = new BannerEntity();
                            // Every entry needs all five keys. getString throws on a missing one,
                            // and the catch below then skips get_banner and keeps the old list.
                            String imgUrl = dataObject.getString("imgUrl");//轮播图显示图片地址
                            String remarks = dataObject.getString("remarks");//备注
                            String goContent = dataObject.getString("goContent");//跳转内容
                            String goType = dataObject.getString("goType");//跳转类型
                            String bannerId = dataObject.getString("id");//轮播id

                            bannerEntity.setId(bannerId);
                            bannerEntity.setGoContent(goContent);
                            bannerEntity.setGoType(goType);
                            bannerEntity.setImgUrl(imgUrl);
                            bannerEntity.setRemarks(remarks);

                            parsed.add(bannerEntity);
                        }
                        // The shared list is cleared and refilled in place rather than reassigned,
                        // so the field reference stays the same.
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

    /**
     * Only dismisses the progress dialog; on failure the banner keeps whatever images and entries
     * it last had.
     */
    @Override
    public void onFailure(int id, int errCode, Object object) {
        DialogMaker.dismissProgressDialog();
    }

    /**
     * Gives the banner a fixed 2.5 to 1 width-to-height ratio across the full screen width; a 1080
     * px wide screen gives a height of 1080 / 2.5 = 432 px.
     */
    private void setBannerHeight() {
        int width = getResources().getDisplayMetrics().widthPixels;
        // The cast to int truncates, so a width of 1079 gives 431.6, stored as 431.
        int height = (int) (width / 2.5);

        // RelativeLayout.LayoutParams are set on both views, so both are expected to sit inside
        // RelativeLayout parents.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);

        // setMargins takes raw pixels, so the 15 px margin on each side looks thinner on denser
        // screens.
        params.setMargins(15, 15, 15, 15);
        banner.setLeft(15);
        banner.setRight(15);

        banner.setLayoutParams(params);

        // The same params object is shared with the banner, so both views get identical size and
        // margins.
        fl_bg.setLayoutParams(params);

    }

    /**
     * The parameter shadows the field of the same name; onSuccess passes the field itself. Image
     * URLs are copied in list order so banner positions line up with entries.
     */
    private void get_banner(List<BannerEntity> bannerEntities) {
        List<String> stringList = new ArrayList<>();

        // An empty entry list gives an empty URL list, and the banner is still configured and
        // started with no images.
        for (int i = 0; i < bannerEntities.size(); i++) {
            stringList.add(bannerEntities.get(i).getImgUrl());
        }

        //设置图片加载器
        banner.setImageLoader(new MyImageLoader());
        //设置是否自动轮播
        banner.isAutoPlay(true);
        // Auto-play switches slides every 4500 ms.
        banner.setDelayTime(4500);
        banner.setBannerStyle(1);

        //设置图片网址或地址的集合
        banner.setImages(stringList);
        //最后调用，开始轮播
        banner.start();

    }

    /**
     * Banner calls this for each slide with one URL taken from the list given to setImages, so
     * path is always a String here.
     */
    private class MyImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            //Glide 加载图片简单用法
            Glide.with(getActivity()).load((String) path).into(imageView);
        }
    }

    /**
     * Opens the store details page for appPkg, in the store package marketPkg if that is given.
     * Failures to launch are caught and printed, so a missing store app does nothing.
     */
    public void launchAppDetail(String appPkg, String marketPkg) {
        try {
            // An empty package id means there is nothing to show, so no intent is sent.
            if (TextUtils.isEmpty(appPkg))
                return;

            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // With no store package set, the system resolves the market URI to any app that
            // handles it.
            if (!TextUtils.isEmpty(marketPkg))
                intent.setPackage(marketPkg);

            // Adds a new-task flag to the launch, so the store opens in its own task rather than
            // in this app's.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
