/*
 * Builds HTTP requests for an app backend under a fixed base address, for public image, avatar and
 * video listing services, and for several video-parsing services, and returns each response body
 * as a String. Requests are shaped in four ways: query parameters in a RequestParams for a GET;
 * values joined straight into the URL for a POST with no body; a JSON object wrapped in a UTF-8
 * application/json StringEntity; or a JSON object AES-encrypted to Base64, then either URL-encoded
 * into a data query parameter or wrapped in a JSON body. All transport goes through the inherited
 * httpManager, with the context and preference reader kept from construction. parseVideo picks a
 * parsing service from the stored "switchRemark" preference and reduces its reply to a JSON object
 * with code, url and msg, where "200" means a usable video address and "201" a failure.
 */
package com.belnebex.androidqushuiyin.util.network;

import android.content.Context;

import com.belnebex.androidqushuiyin.ZZApplication;
import com.belnebex.androidqushuiyin.util.AES;
import com.belnebex.androidqushuiyin.util.ConstantUtil;
import com.belnebex.androidqushuiyin.util.SharedPreferencesSettings;
import com.belnebex.androidqushuiyin.util.log.Logger;
import com.belnebex.androidqushuiyin.util.network.http.HttpException;
import com.belnebex.androidqushuiyin.util.network.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SealHttpAction extends BaseAction {

    /**
     * Context kept from the constructor and handed to httpManager.get and to the post overloads
     * that carry parameters or an entity; the plain post(url) calls do not take it.
     */
    private Context mContext;
    /**
     * Preference reader created once per instance; parseVideo reads "switchRemark" through it and
     * parseVideo2 reads "userCode".
     */
    private SharedPreferencesSettings sps;
    /**
     * Set as the content type of each JSON StringEntity and passed again as the content type
     * argument to httpManager.post.
     */
    private final String CONTENT_TYPE = "application/json";
    /**
     * Charset for each StringEntity, so non-ASCII text such as Chinese names or feedback is sent
     * as UTF-8 bytes.
     */
    private final String ENCODING = "utf-8";

    /**
     * The same object serves as the BaseAction argument, the request context and the preference
     * source, so it must be usable for reading shared preferences.
     */
    public SealHttpAction(Context activity) {
        super(activity);
        mContext = activity;
        sps = new SharedPreferencesSettings(activity);
    }

    /**
     * Root address that the backend paths are appended to, such as "/user/register",
     * "/task/getReceiveGold", "/own/getMyTeam", "/pay/unifiedOrder" and "/config/getBannerList".
     */
    public static final String BXC_PRE_BASE_URL = "https://api.example:8099";

    public static final int REQUEST_CODE_SIZE_HOME = 0x10001;

    public static final int REQUEST_CODE_IMAGE_HOME = 1;
    public static final int REQUEST_CODE_IMAGE_CATEGORY = 2;
    public static final int REQUEST_CODE_IMAGE_CATEGORY_IMAGE_LIST = 4;
    public static final int REQUEST_CODE_IMAGE_HORIZONTAL = 6;
    public static final int REQUEST_CODE_HEAD_HOME = 50;
    public static final int REQUEST_CODE_HEAD_CATEGORY = 51;
    public static final int REQUEST_CODE_CUSTOMER_AD = 52;
    public static final int REQUEST_CODE_CUSTOMER_AD_NEW = 69;
    public static final int REQUEST_CODE_VIDEO = 3;
    public static final int REQUEST_CODE_VIDEO_SEARCH = 5;
    public static final int REQUEST_CODE_USER_INFO = 4;
    public static final int REQUEST_CODE_UPDATE = 7;
    public static final int REQUEST_CODE_AD = 8;
    public static final int REQUEST_CODE_GET_HOME = 9;
    public static final int REQUEST_CODE_GET_VIDEO_SHORT = 70;

    public static final int REQUEST_CODE_SENDSMS = 17;
    public static final int REQUEST_CODE_LOGIN = 16;
    public static final int REQUEST_CODE_GetUserData = 18;
    public static final int REQUEST_CODE_getVeryDayData = 19;
    public static final int REQUEST_CODE_getReceiveGold = 20;
    public static final int REQUEST_CODE_TblTeamProfit = 24;
    public static final int REQUEST_CODE_getWithdrawalSpecs = 25;
    public static final int REQUEST_CODE_getVeryDayData_run = 22;
    public static final int REQUEST_CODE_getReceiveRunGold = 23;
    public static final int REQUEST_CODE_goldDoubling = 21;
    public static final int REQUEST_CODE_withdrawalApply = 32;
    public static final int REQUEST_CODE_getGoldSpecs = 33;
    public static final int REQUEST_CODE_getGoldSpecsExchangeList = 34;
    public static final int REQUEST_CODE_goldSpecsExchange = 35;
    public static final int REQUEST_CODE_getWithdrawalList = 36;
    public static final int REQUEST_CODE_getMyTeam = 38;
    public static final int REQUEST_CODE_getRecommendRewardList = 39;
    public static final int REQUEST_CODE_getRecommendTaskList = 40;
    public static final int REQUEST_CODE_getUserNewsList = 41;
    public static final int REQUEST_CODE_submitOpinionFeedback = 48;
    public static final int REQUEST_CODE_download = 49;
    public static final int REQUEST_CODE_PAY = 57;
    public static final int REQUEST_CODE_getPayTypeList = 56;
    public static final int REQUEST_CODE_USER_CHANGE_INFO = 55;
    public static final int REQUEST_CODE_ONE_KEY_LOGIN = 54;
    public static final int REQUEST_CODE_RECHARGES = 53;
    public static final int REQUEST_CODE_QUERY = 64;
    public static final int REQUEST_CODE_SEND_SMS = 65;
    public static final int REQUEST_CODE_FORGOT_FIRST = 66;
    public static final int REQUEST_CODE_FORGOT = 68;
    public static final int REQUEST_CODE_REGISTER = 67;
    public static final int REQUEST_CODE_OCR = 82;
    public static final int REQUEST_CODE_SMSLOGIN = 83;
    public static final int REQUEST_CODE_WECHAT_LOGIN = 84;

    //广播的 action
    public static final String BROADCAST_ACTION_CLOSE_CHANGE_PASSWORD_FIRSST = "com.xuanyou2022.androidqushuiyin.BROADCAST_ACTION_CLOSE_CHANGE_PASSWORD_FIRSST";


    /**
     * 按类型获取配置文件，其他类型使用空地址
     */
    public String getSizeOrColor(int type, int skip, int limit) throws HttpException {
        // Type 0 and type 1 each map to one fixed JSON file address.
        String url = "";
        if (0 == type) {
            url = "https://files.example/FILES/2021-07-18/0c219f6aa8634ad7be8a74f3deb60cac_202107181416698124356812800.json";
        } else if (1 == type) {
            url = "https://files.example/FILES/2021-07-17/3483d690bbd84ff7a8b3b70cad0ff410_202107171416401310273503232.json";
        }

        // No query parameters are built here, because the chosen address already names the whole
        // file.
        String result = httpManager.get(mContext, url, null, null);
        try
        {
            // URLDecoder turns percent sequences back into characters and also turns every '+'
            // into a space, so a literal plus sign in the body is lost. Only
            // UnsupportedEncodingException is caught, so a stray '%' not followed by two hex
            // digits raises IllegalArgumentException out of the method.
            result = URLDecoder.decode(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The decoded body is logged at error level under tag "xxx", as in the other request
        // methods.
        Logger.e("xxx", "getSizeOrColor output:" + result);
        return result;
    }

    /**
     * 图迹获得首页推荐图片
     */
    public String getImageHome(int type, int skip, int limit) throws HttpException {
        // The type picks both the listing address and the sort order. Types 0 and 1 use the
        // general listing with order hot or new, and types 2 to 4 switch to a fixed category
        // listing with order hot. Any other type keeps the general address and sends no
        // parameters. For example, type 2 with skip 30 and limit 30 puts skip "30", limit "30",
        // adult "false" and order "hot".
        RequestParams params = new RequestParams();
        String url = "http://service.picasso.adesk.com/v1/vertical/vertical?";
        if (0 == type) {
            params.put("skip", String.valueOf(skip));
            params.put("limit", String.valueOf(limit));
            params.put("adult", "false");
            params.put("order", "hot");

        } else if (1 == type) {
            params.put("skip", String.valueOf(skip));
            params.put("limit", String.valueOf(limit));
            params.put("adult", "false");
            params.put("order", "new");
        } else if (2 == type) {
            params.put("skip", String.valueOf(skip));
            params.put("limit", String.valueOf(limit));
            params.put("adult", "false");
            params.put("order", "hot");
            url = "http://service.picasso.adesk.com/v1/vertical/category/5109e05248d5b9368bb559dc/vertical?";
        } else if (3 == type) {
            params.put("skip", String.valueOf(skip));
            params.put("limit", String.valueOf(limit));
            // Here adult is put as a boolean, while types 0 to 2 put the string "false"; how each
            // is written into the query depends on the RequestParams.put overload chosen.
            params.put("adult", false);
            params.put("order", "hot");
            url = "http://service.picasso.adesk.com/v1/vertical/category/4e4d610cdf714d2966000000/vertical?";
        } else if (4 == type) {
            params.put("skip", String.valueOf(skip));
            params.put("limit", String.valueOf(limit));
            params.put("adult", false);
            params.put("order", "hot");
            url = "http://service.picasso.adesk.com/v1/vertical/category/4e4d610cdf714d2966000006/vertical?";
        }


        Logger.e("xxx", "getImageHome skip:" + skip);
        Logger.e("xxx", "getImageHome limit:" + limit);
        // The parameters go in the last argument of get, so the address is sent with the paging
        // and filter values taken from params.
        String result = httpManager.get(mContext, url, null, params);
        try
        {
            result = URLDecoder.decode(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Logger.e("xxx", "getImageHome output:" + result);
        return result;
    }


    /**
     * 图迹获得图片分类
     */
    public String getImageCategory(int skip, int limit) throws HttpException {
        // Paged list of image categories, filtered with adult "false".
        String url = "http://service.picasso.adesk.com/v1/vertical/category?";
        RequestParams params = new RequestParams();
        params.put("skip", String.valueOf(skip));
        params.put("limit", String.valueOf(limit));
        params.put("adult", "false");
        // The body is URL-decoded below in the same way as the other image listings.
        String result = httpManager.get(mContext, url, null, params);
        try
        {
            result = URLDecoder.decode(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Logger.e("xxx", "category output:" + result);
        return result;
    }


    /**
     * 首页视频
     */
    public String getVideos(int skip, int limit) throws HttpException {
        // Video listings are returned as received, with no URL decoding of the body, unlike the
        // image methods.
        String url = "https://service.videowp.adesk.com/v1/videowp/featured?";
        RequestParams params = new RequestParams();
        params.put("skip", String.valueOf(skip));
        params.put("limit", String.valueOf(limit));
        params.put("adult", "false");
        Logger.e("xxx", "getVideos skip:" + skip);
        Logger.e("xxx", "getVideos limit:" + limit);
        String result = httpManager.get(mContext, url, null, params);
        Logger.e("xxx", "getVideos output:" + result);
        return result;
    }


    /**
     * 图迹获得图片列表
     */
    public String getImageCategoryImageList(String category, int skip, int limit) throws HttpException {
        // The category id is joined into the path without encoding, so it must contain only
        // characters that are valid in a URL path, such as the hex ids used in getImageHome.
        String url = "http://service.picasso.adesk.com/v1/vertical/category/" + category + "/vertical?";
        RequestParams params = new RequestParams();
        params.put("skip", String.valueOf(skip));
        params.put("limit", String.valueOf(limit));
        params.put("adult", "false");
        Logger.e("xxx", "getImageCategoryImageList skip:" + skip);
        Logger.e("xxx", "getImageCategoryImageList limit:" + limit);
        // The response is decoded with URLDecoder before logging and return, so '+' characters
        // become spaces.
        String result = httpManager.get(mContext, url, null, params);
        try
        {
            result = URLDecoder.decode(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Logger.e("xxx", "getImageCategoryImageList output:" + result);
        return result;

    }

    /**
     * 搜索视频
     *
     * @param keyword 搜索关键字
     */
    public String searchVideos(String keyword, int skip, int limit) throws HttpException {
        // Besides paging and the adult filter, the search sends version "2" and the keyword as
        // "key". Encoding of the keyword is left to RequestParams and httpManager.
        RequestParams params = new RequestParams();
        params.put("skip", String.valueOf(skip));
        params.put("limit", String.valueOf(limit));
        params.put("adult", "false");
        params.put("version", "2");
        params.put("key", keyword);
        Logger.e("xxx", "searchVideos skip:" + skip);
        Logger.e("xxx", "searchVideos limit:" + limit);
        // As with getVideos, the search result is returned without URL decoding.
        String result = httpManager.get(mContext, "https://service.videowp.adesk.com/v1/search?", null, params);
        Logger.e("xxx", "searchVideos output:" + result);
        return result;
    }


    /**
     * 首页获取任务类型列表
     */
    public String getHomeTaskTypeList() throws HttpException {
        // POST to the backend with no parameters or body; only the path selects the data.
        String url = BXC_PRE_BASE_URL + "/task/getHomeTaskTypeList";
        String result = httpManager.post(url);
        Logger.e("xxx", "getHomeTaskTypeList output:" + result);
        return result;
    }


    /**
     * 发送短信，参数经 AES 加密后放在 data 中
     */
    public String sendSms(String userPhone, int type) throws HttpException {
        // The plain request holds userPhone and msgNo, with msgNo as the decimal text of type, so
        // type 1 gives "1".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userPhone", userPhone);
            jsonObject.put("msgNo", String.valueOf(type));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "sendSms input:" + jsonObject.toString());

        // The JSON text is AES-encrypted with the fixed key string and Base64-encoded, so the
        // server must decrypt with the same key.
        String data = AES.encryptToBase64(jsonObject.toString(), "AES_KEY_16_BYTES");
        try {
            // Base64 output can contain '+', '/' and '=', and in a query string '+' would be read
            // as a space. Encoding first keeps the ciphertext intact, and if encoding throws, the
            // unencoded Base64 is sent instead.
            data = URLEncoder.encode(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.e("xxx", "sendSms2 input:" + data);
        // The encrypted payload travels only as the data query parameter of a POST that has no
        // body.
        String sendUrl = BXC_PRE_BASE_URL + "/user/sendSms?data=" + data;

        String result = httpManager.post(sendUrl);
        Logger.e("xxx", "sendSms output:" + result);
        return result;
    }


    /**
     * 用户登录
     *
     * @param code      短信验证码
     * @param userPhone 手机号
     * @param codeMark  发送短信返回的lsh
     */
    public String login(String code, String userPhone, String codeMark) throws HttpException {
        // Phone login sends the code and the lsh value returned by the SMS call as "smsLsh",
        // through the RequestParams overload of post rather than a JSON body.
        String url = BXC_PRE_BASE_URL + "/user/phoneLogin";
        RequestParams params = new RequestParams();
        params.put("userPhone", userPhone);
        params.put("code", code);
        params.put("smsLsh", codeMark);
        String result = httpManager.post(mContext, url, params);
        Logger.e("xxx", "login output:" + result);
        return result;
    }

    /**
     * 用户注册
     *
     * @param phone    手机号
     * @param password 密码
     * @param userName 姓名
     * @param code     用户输入的验证码
     * @param codeMark 发送短信返回的lsh
     */
    public String register(String phone, String password, String userName, String code, String codeMark, String sex, String apkNo, String versionCode) throws HttpException {
        // Registration builds a JSON body from the arguments, plus a fixed userPlat "1" and a
        // birthDay taken from ZZApplication.qudao rather than from any argument.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userName", userName);
            jsonObject.put("userPhone", phone);
            jsonObject.put("userPassword", password);
            jsonObject.put("smsLsh", codeMark);
            jsonObject.put("code", code);
            jsonObject.put("versionId", versionCode);
            jsonObject.put("apkNo", apkNo);
            jsonObject.put("gender", sex);
            jsonObject.put("birthDay", ZZApplication.qudao);
            jsonObject.put("userPlat", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = BXC_PRE_BASE_URL + "/user/register";
        StringEntity stringEntity = null;
        try {
            // If StringEntity construction throws, stringEntity stays null and that null is what
            // gets passed to httpManager.post.
            stringEntity = new StringEntity(jsonObject.toString(), ENCODING);
            stringEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posts the JSON entity with the content type repeated, and any HttpException from the
        // transport propagates to the caller.
        String result = httpManager.post(mContext, url, stringEntity, CONTENT_TYPE);
        Logger.e("xxx", "register output:" + result);
        return result;
    }

    /**
     * 领取金币
     */
    public String getReceiveGold(String packageName, String receiveGold, String receiveType, String taskId) throws HttpException {


        // Fields are put in order, so a failure partway leaves only the earlier ones. For example,
        // receiveGold "abc" makes Integer.parseInt throw NumberFormatException, which the generic
        // catch swallows, and the object then holds only appPackage before it is encrypted and
        // sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appPackage", packageName);
            // receiveGold and receiveType are sent as JSON numbers, while taskId stays a string.
            jsonObject.put("receiveGold", Integer.parseInt(receiveGold));
            jsonObject.put("receiveType", Integer.parseInt(receiveType));
            jsonObject.put("taskId", taskId);
            // onlyId comes from ConstantUtil.getID() and is added to several request bodies in
            // this class.
            jsonObject.put("onlyId", ConstantUtil.getID());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "getReceiveGold input:" + jsonObject.toString());

        // Encrypted with the same fixed key and then URL-encoded, as in sendSms, so the '+' and
        // '/' characters in the Base64 text survive as a query value.
        String data = AES.encryptToBase64(jsonObject.toString(), "AES_KEY_16_BYTES");
        try {
            data = URLEncoder.encode(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.e("xxx", "getReceiveGold2 input:" + data);
        // The whole request is carried in the data query parameter of a POST with no body.
        String goldUrl = BXC_PRE_BASE_URL + "/task/getReceiveGold?data=" + data;

        String result = httpManager.post(goldUrl);
        Logger.e("xxx", "getReceiveGold output:" + result);
        return result;
    }

    /**
     * 领取金币做金币翻倍
     */
    public String goldDoubling(String receiveId) throws HttpException {


        // Builds receiveId and onlyId, then sends them encrypted in the data query parameter,
        // following the same steps as getReceiveGold.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("receiveId", receiveId);
            jsonObject.put("onlyId", ConstantUtil.getID());
        } catch (Exception e) {
            e.printStackTrace();
        }


        Logger.e("xxx", "goldDoubling input:" + jsonObject.toString());

        String data = AES.encryptToBase64(jsonObject.toString(), "AES_KEY_16_BYTES");
        try {
            data = URLEncoder.encode(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String goldUrl = BXC_PRE_BASE_URL + "/task/goldDoubling?data=" + data;

        String result = httpManager.post(goldUrl);
        Logger.e("xxx", "goldDoubling output:" + result);
        return result;
    }

    /**
     * POST with no parameters; the response body is returned unchanged.
     */
    public String getUserData() throws HttpException {
        String url = BXC_PRE_BASE_URL + "/user/getUserData";
        String result = httpManager.post(url);
        Logger.e("xxx", "getUserData output:" + result);
        return result;
    }

    //获取每日数据
    public String getVeryDayData(String supportId) throws HttpException {
        // supportId is concatenated as the type query value without encoding, so it must already
        // be URL-safe.
        String url = BXC_PRE_BASE_URL + "/task/getVeryDayData?type=" + supportId;
        String result = httpManager.post(url);
        Logger.e("xxx", "getVeryDayData output:" + result);
        return result;
    }

    //获得团队收益列表
    public String getTeamProfitList() throws HttpException {
        // Parameterless POST whose body is logged and returned.
        String url = BXC_PRE_BASE_URL + "/task/getTeamProfitList";
        String result = httpManager.post(url);
        Logger.e("xxx", "getTeamProfitList output:" + result);
        return result;
    }

    //提现规格
    public String getWithdrawalSpecs() throws HttpException {
        // Parameterless POST for the withdrawal options list.
        String url = BXC_PRE_BASE_URL + "/own/getWithdrawalSpecs";
        String result = httpManager.post(url);
        Logger.e("xxx", "getWithdrawalSpecs output:" + result);
        return result;
    }

    //申请提现
    public String withdrawalApply(String name, String account, String specsId, String withdrawalType) throws HttpException {
        // Withdrawal fields go in a plain JSON body, not encrypted; the name argument becomes
        // accountName and account becomes accountNumber.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("specsId", specsId);
            jsonObject.put("withdrawalType", withdrawalType);
            jsonObject.put("accountNumber", account);
            jsonObject.put("accountName", name);
            jsonObject.put("onlyId", ConstantUtil.getID());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.e("xxx", "withdrawalApply input:" + jsonObject.toString());

        String url = BXC_PRE_BASE_URL + "/own/withdrawalApply";
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), ENCODING);
            stringEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The JSON entity goes to "/own/withdrawalApply", and a transport failure surfaces as
        // HttpException.
        String result = httpManager.post(mContext, url, stringEntity, CONTENT_TYPE);
        Logger.e("xxx", "withdrawalApply output:" + result);
        return result;
    }

    //获取金币规格
    public String getGoldSpecs() throws HttpException {
        // Parameterless POST.
        String url = BXC_PRE_BASE_URL + "/own/getGoldSpecs";
        String result = httpManager.post(url);
        Logger.e("xxx", "getGoldSpecs output:" + result);
        return result;
    }


    //获取金币规格兑换规格
    public String getGoldSpecsExchangeList() throws HttpException {
        // Parameterless POST.
        String url = BXC_PRE_BASE_URL + "/own/getGoldSpecsExchangeList";
        String result = httpManager.post(url);
        Logger.e("xxx", "getGoldSpecsExchangeList output:" + result);
        return result;
    }

    //金币兑换
    public String goldSpecsExchange(String specsId) throws HttpException {
        // specsId is concatenated into the query without encoding.
        String url = BXC_PRE_BASE_URL + "/own/goldSpecsExchange?specsId=" + specsId;
        String result = httpManager.post(url);
        Logger.e("xxx", "goldSpecsExchange output:" + result);
        return result;
    }

    //获取提现列表
    public String getWithdrawalList(int page, int pageSize) throws HttpException {
        // Paging values are joined into the query; page 2 with pageSize 20 gives
        // "/own/getWithdrawalList?pageNum=2&pageSize=20".
        String url = BXC_PRE_BASE_URL + "/own/getWithdrawalList?pageNum=" + page + "&" + "pageSize=" + pageSize;
        String result = httpManager.post(url);
        Logger.e("xxx", "getWithdrawalList output:" + result);
        return result;
    }

    //获取团队列表
    public String getMyTeam(int page, int pageSize) throws HttpException {
        // Same paging query as getWithdrawalList, sent to the team path.
        String url = BXC_PRE_BASE_URL + "/own/getMyTeam?pageNum=" + page + "&" + "pageSize=" + pageSize;
        String result = httpManager.post(url);
        Logger.e("xxx", "getWithdrawalList output:" + result);
        return result;
    }

    //获取推荐列表奖励
    public String getRecommendRewardList(int page, int pageSize) throws HttpException {
        // Paged query built the same way, for reward records.
        String url = BXC_PRE_BASE_URL + "/own/getRecommendRewardList?pageNum=" + page + "&" + "pageSize=" + pageSize;
        String result = httpManager.post(url);
        Logger.e("xxx", "getRecommendRewardList output:" + result);
        return result;
    }

    //获取推荐任务列表
    public String getRecommendTaskList(int page, int pageSize) throws HttpException {
        // Paged query built the same way, for recommended tasks.
        String url = BXC_PRE_BASE_URL + "/own/getRecommendTaskList?pageNum=" + page + "&" + "pageSize=" + pageSize;
        String result = httpManager.post(url);
        Logger.e("xxx", "getRecommendTaskList output:" + result);
        return result;
    }

    //获取消息列表
    public String getUserNewsList(int page, int pageSize) throws HttpException {
        // Paged query built the same way, for user messages.
        String url = BXC_PRE_BASE_URL + "/own/getUserNewsList?pageNum=" + page + "&" + "pageSize=" + pageSize;
        String result = httpManager.post(url);
        Logger.e("xxx", "getUserNewsList output:" + result);
        return result;
    }

    //提交反馈
    public String submitOpinionFeedback(String opinionUrl, String opinionContent) throws HttpException {
        // Feedback goes as a plain JSON body holding the two arguments and onlyId.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("opinionUrl", opinionUrl);
            jsonObject.put("opinionContent", opinionContent);
            jsonObject.put("onlyId", ConstantUtil.getID());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "submitOpinionFeedback input:" + jsonObject.toString());

        String url = BXC_PRE_BASE_URL + "/own/submitOpinionFeedback";
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), ENCODING);
            stringEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted as application/json, with the response body returned unchanged.
        String result = httpManager.post(mContext, url, stringEntity, CONTENT_TYPE);
        Logger.e("xxx", "submitOpinionFeedback output:" + result);
        return result;
    }

    //获取下载任务列表
    public String getDownloadTaskList(int page, int pageSize) throws HttpException {
        // POST to the download task path with no query string or body.
        String url = BXC_PRE_BASE_URL + "/task/getDownloadTaskList";
        String result = httpManager.post(url);
        Logger.e("xxx", "getDownloadTaskList output:" + result);
        return result;
    }


    public String getAppAd() throws HttpException {

        // The switch key joins two application-wide values with an underscore, so platSign "a" and
        // qudao "b" give switchKey=a_b; neither value is URL-encoded.
        String url = BXC_PRE_BASE_URL + "/task/appSwitch?switchKey=" + ZZApplication.platSign + "_" + ZZApplication.qudao;

        // Unlike the other backend calls, this one is a GET.
        String result = httpManager.get(mContext, url, null, null);
        Logger.e("xxx", "getAppAd output:" + result);
        return result;
    }

    //获得无水印地址，按 switchRemark 选择解析接口
    public String parseVideo(String url) throws HttpException {
        // Result object for the caller. If no branch fills it, or a response cannot be parsed, the
        // method returns "{}", so callers must handle a missing code.
        JSONObject jsonObject = new JSONObject();
        // An unset preference falls back to "3", which selects the parser handled by
        // www345apiQushuiyin.
        String switchRemark = sps.getPreferenceValue("switchRemark", "3");
        //分享链接整体作为 url 参数，先编码，免得它自己的 ? 和 & 拆开外层参数
        try {
            url = URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Each switchRemark value selects one service; only "1" to "4" are handled, and any other
        // value sends no request.
        if ("1".equals(switchRemark)) {
            String apiUrl = "https://qsy.ludeqi.com/api/dsp/YOUR_API_KEY/YOUR_APP_ID/?url=" + url;
            String result = httpManager.get(mContext, apiUrl, null, null);
            Logger.e("xxx", "url output:" + url);

            try {
                // getString throws JSONException when a key is missing, and msg is read before the
                // code check. A reply without "msg" therefore skips every put and leaves the
                // result empty.
                JSONObject response = new JSONObject(result);
                String code = response.getString("code");
                String msg = response.getString("msg");
                if ("200".equals(code)) {
                    //此处进一步判断要不要解析
                    JSONObject data = response.getJSONObject("data");
                    // An "images" key in data takes priority over "url", so a reply holding both
                    // is reported as an unsupported image set with code "201".
                    if (data.has("images")) {
                        jsonObject.put("code", "201");
                        jsonObject.put("url", "");
                        jsonObject.put("msg", "目前只支持链接内容是视频的链接，请检查您提交的链接，是否是图片图集构成的视频");
                    } else if (data.has("url")) {
                        // Only this path yields code "200", passing the service's data.url through
                        // unchanged.
                        String parsedUrl = data.getString("url");
                        jsonObject.put("code", "200");
                        jsonObject.put("url", parsedUrl);
                        jsonObject.put("msg", "解析成功");
                    } else {
                        jsonObject.put("code", "201");
                        jsonObject.put("url", "");
                        jsonObject.put("msg", "不支持的链接");
                    }

                } else {
                    // When the service code is not "200", its own msg is passed on with code "201"
                    // and an empty url.
                    jsonObject.put("code", "201");
                    jsonObject.put("url", "");
                    jsonObject.put("msg", msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else if ("2".equals(switchRemark)) {
            String apiUrl = "https://admin.meiwzj.com/dsp?key=YOUR_KEY&token=YOUR_TOKEN&url=" + url;
            String result = httpManager.get(mContext, apiUrl, null, null);
            Logger.e("xxx", "url output:" + url);
        } else if ("3".equals(switchRemark)) {
            String apiUrl = "https://www.345api.cn/api/jiexi/get?key=YOUR_KEY&url=" + url;

            String result = httpManager.get(mContext, apiUrl, null, null);
            Logger.e("xxx", "result output:" + result);
            // The raw reply is replaced by the normalised object built from the service's
            // data.video field.
            jsonObject = www345apiQushuiyin(result);
        } else if ("4".equals(switchRemark)) {
            String apiUrl = "https://eeapi.cn/api/video/YOUR_API_KEY/YOUR_APP_ID/?url=" + url;
            String result = httpManager.get(mContext, apiUrl, null, null);
            Logger.e("xxx", "url output:" + url);
            // The reply is reduced by eeapiQushuiyin, which also checks the service's status and
            // type fields.
            jsonObject = eeapiQushuiyin(result);

        }


        // Returned as JSON text, which the caller parses again to read code, url and msg.
        String result2 = jsonObject.toString();
        // 结果包含 code、url 和 msg
        Logger.e("xxx", "parseVideo output:" + result2);
        return result2;
    }


    //解析345api返回的结果
    public JSONObject www345apiQushuiyin(String result) {
        // Turns a raw reply into the {code, url, msg} shape. Code "200" is set only when
        // data.video holds non-blank text, and a non-"200" service code passes its msg through
        // with code "201".
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject response = new JSONObject(result);
            String code = response.getString("code");
            String msg = response.getString("msg");
            if ("200".equals(code)) {
                JSONObject data = response.getJSONObject("data");
                // getString throws if "video" is absent, and that is caught below, leaving the
                // result empty.
                String video = data.getString("video");

                if (video == null) {
                    video = "";
                }
                // Android's org.json getString turns a JSON null into the text "null", so that
                // case is treated the same as an empty address.
                if ("null".equals(video)) {
                    video = "";
                }
                // Trimming makes a whitespace-only value such as "  " count as empty, so it is
                // reported as an image-set link rather than as success.
                video = video.trim();

                if (!"".equals(video)) {
                    jsonObject.put("code", "200");
                    jsonObject.put("url", video);
                    jsonObject.put("msg", "解析成功");
                } else {
                    jsonObject.put("code", "201");
                    jsonObject.put("url", "");
                    jsonObject.put("msg", "目前只支持链接内容是视频的链接，请检查您提交的链接，是否是图片图集构成的视频");
                }
            } else {
                jsonObject.put("code", "201");
                jsonObject.put("url", "");
                jsonObject.put("msg", msg);
            }

        } catch (Exception e) {
            // Any parse failure is printed and swallowed, and because the puts come after all
            // reads, the returned object is then empty.
            e.printStackTrace();

        }
        return jsonObject;



    }


    //解析eeapi返回的结果
    public JSONObject eeapiQushuiyin(String result) {
        // Success requires code "200" and status "101" together. Because getString turns numbers
        // into text, {"code":200,"status":101} also passes, while a reply with no "status" key
        // throws and yields an empty object.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject response = new JSONObject(result);
            String code = response.getString("code");
            String status = response.getString("status");
            String msg = response.getString("msg");
            if ("200".equals(code) && "101".equals(status)) {
                //200成功了，接着判断
                String type = response.getString("type");
                // The reply's type decides the outcome: "image" is rejected, "mp4" goes on to read
                // data.video, and any other type is reported as an unsupported format.
                if ("image".equals(type)) {
                    jsonObject.put("code", "201");
                    jsonObject.put("url", "");
                    jsonObject.put("msg", "目前只支持链接内容是视频的链接，请检查您提交的链接，是否是图片图集构成的视频");

                } else if ("mp4".equals(type)) {

                    JSONObject data = response.getJSONObject("data");
                    // As in www345apiQushuiyin, a missing video key throws and is caught, while a
                    // JSON null arrives as the text "null" and is mapped to empty below.
                    String video = data.getString("video");

                    if (video == null) {
                        video = "";
                    }
                    if ("null".equals(video)) {
                        video = "";
                    }
                    video = video.trim();

                    // An empty or blank video address after an mp4 reply gets a separate message
                    // from the image case, though both use code "201".
                    if (!"".equals(video)) {
                        jsonObject.put("code", "200");
                        jsonObject.put("url", video);
                        jsonObject.put("msg", "解析成功");
                    } else {
                        jsonObject.put("code", "201");
                        jsonObject.put("url", "");
                        jsonObject.put("msg", "解析出问题了，请联系客服");
                    }

                } else {
                    jsonObject.put("code", "201");
                    jsonObject.put("url", "");
                    jsonObject.put("msg", "不支持的格式");
                }


            } else {
                //code 不是200

                jsonObject.put("code", "201");
                // For a failed code or status check, the service's msg is passed through unchanged
                // with an empty url.
                jsonObject.put("url", "");
                jsonObject.put("msg", msg);
            }


        } catch (Exception e) {
            // Exceptions are printed and swallowed, so the caller gets whatever fields were set
            // before the failure, often none.
            e.printStackTrace();

        }
        return jsonObject;



    }


    //获得无水印地址
    public String parseVideo2(String url, String isWenAn) throws HttpException {

        // Request sent to a separate parsing host, with the source link, stored user code,
        // platform sign and isWenAn flag.
        JSONObject jsonObject = new JSONObject();
        // Falls back to an empty user id when no "userCode" preference has been stored.
        String userCode = sps.getPreferenceValue("userCode", "");

        try {
            jsonObject.put("srcVideoUrl", url);
            jsonObject.put("userid", userCode);
            jsonObject.put("plat_no", ZZApplication.platSign);
            jsonObject.put("isWenAn", isWenAn);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Encrypted with the same fixed key as the backend calls, but placed as the data value of
        // a JSON body. Base64 characters need no URL encoding there, so none is applied.
        String data = AES.encryptToBase64(jsonObject.toString(), "AES_KEY_16_BYTES");
        JSONObject body = new JSONObject();
        try {
            body.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.e("xxx", "parseVideo2 input:" + body.toString());
        String parseUrl = "http://parse.example:8089/qushuiyin/videoQuShuiYinNew2";
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(body.toString(), ENCODING);
            stringEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The server receives {"data":"<ciphertext>"} as application/json, and the raw reply is
        // returned without normalising.
        String result = httpManager.post(mContext, parseUrl, stringEntity, CONTENT_TYPE);
        Logger.e("xxx", "parseVideo2 output:" + result);
        return result;
    }

    /**
     * 图迹 横屏获得图片
     */
    public String getHorizontalImage(int type, int limit) throws HttpException {
        // The type picks one of four fixed wallpaper addresses that carry their own page and page
        // size. Any other type leaves the address empty while still issuing the GET.
        String url = "";
        if (0 == type) {
            url = "http://live.wallpaper.doupingit.com/live4wallpaper/categoryImage/detailNew.do?productId=YOUR_PRODUCT_ID_1&osType=android&channel=huawei&pageSize=100&vestId=YOUR_VEST_ID_1&page=1&udid=huawei&version=218&categoryId=55225490-da3c-4bea-9b63-458fb4fbe5f16&token=YOUR_TOKEN_1";
        } else if (1 == type) {
            url = "http://live.wallpaper.doupingit.com/live4wallpaper/categoryImage/detailNew.do?productId=YOUR_PRODUCT_ID_2&osType=android&channel=huawei&pageSize=100&vestId=YOUR_VEST_ID_2&page=2&udid=huawei&version=218&categoryId=55225490-da3c-4bea-9b63-458fb4fbe5f16&token=YOUR_TOKEN_2";
        } else if (2 == type) {
            url = "http://live.wallpaper.doupingit.com/live4wallpaper/categoryImage/detailNew.do?productId=YOUR_PRODUCT_ID_3&osType=android&channel=huawei&pageSize=100&vestId=YOUR_VEST_ID_3&page=4&udid=huawei&version=218&categoryId=55225490-da3c-4bea-9b63-458fb4fbe5f16&token=YOUR_TOKEN_3";
        } else if (3 == type) {
            url = "http://live.wallpaper.doupingit.com/live4wallpaper/categoryImage/detailNew.do?productId=YOUR_PRODUCT_ID_4&osType=android&channel=huawei&pageSize=100&vestId=YOUR_VEST_ID_4&page=4&udid=huawei&version=218&categoryId=55225490-da3c-4bea-9b63-458fb4fbe5f16&token=YOUR_TOKEN_4";
        }

        Logger.e("xxx", "getHorizontalImage skip:" + type);
        Logger.e("xxx", "getHorizontalImage limit:" + limit);
        // No parameters are added, and the body is then URL-decoded like the image listings.
        String result = httpManager.get(mContext, url, null, null);
        try {
            result = URLDecoder.decode(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Logger.e("xxx", "getImageHome output:" + result);
        return result;
    }


    /**
     * 图迹获得首页推荐头像
     */
    public String getHeadHome(int type, int skip, int limit) throws HttpException {
        // Starts from the general avatar listing. Type 0 switches to the recommend listing with
        // paging, types 1 and 2 keep the general listing with order new or hot, and any other type
        // uses the recommend listing with an empty parameter set.
        String url = "http://service.avatar.adesk.com/v1/avatar/avatar?";
        RequestParams params = new RequestParams();
        if (0 == type) {
            params.put("skip", String.valueOf(skip));
            params.put("limit", String.valueOf(limit));
            params.put("adult", "false");
            url = "http://service.avatar.adesk.com/v1/avatar/recommend?";
        } else if (1 == type) {
            params.put("skip", String.valueOf(skip));
            params.put("limit", String.valueOf(limit));
            params.put("adult", "false");
            params.put("order", "new");
        } else if (2 == type) {
            params.put("skip", String.valueOf(skip));
            params.put("limit", String.valueOf(limit));
            params.put("adult", "false");
            params.put("order", "hot");
        } else {
            url = "http://service.avatar.adesk.com/v1/avatar/recommend?";
        }
        // The avatar reply is returned without URL decoding, unlike the image listings and
        // getHeadCategory.
        String result = httpManager.get(mContext, url, null, params);

        Logger.e("xxx", "getHeadHome output:" + result);
        return result;
    }

    public String getHeadCategory(int skip, int limit) throws HttpException {
        // Only adult "false" is sent, so the category list is fetched without paging values.
        String url = "http://service.avatar.adesk.com/v1/avatar/category?";
        RequestParams params = new RequestParams();
        params.put("adult", "false");
        String result = httpManager.get(mContext, url, null, params);
        try {
            result = URLDecoder.decode(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Logger.e("xxx", "getHeadCategory output:" + result);
        return result;
    }


    /**
     * 图迹获得分类下的头像列表
     */
    public String getHeadCategoryHeadList(String category, int skip, int limit) throws HttpException {
        // The category goes into the "cid" query parameter rather than into the path as in
        // getImageCategoryImageList.
        String url = "http://service.avatar.adesk.com/v1/avatar/avatar?";
        RequestParams params = new RequestParams();
        params.put("skip", String.valueOf(skip));
        params.put("limit", String.valueOf(limit));
        params.put("adult", "false");
        params.put("cid", category);
        Logger.e("xxx", "getHeadCategoryHeadList skip:" + skip);
        Logger.e("xxx", "getHeadCategoryHeadList limit:" + limit);
        String result = httpManager.get(mContext, url, null, params);
        try {
            result = URLDecoder.decode(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Logger.e("xxx", "getHeadCategoryHeadList output:" + result);
        return result;

    }



    /**
     * 热门视频
     */
    public String getHotVideos(int skip, int limit) throws HttpException {
        // first is put as the integer 1, next to string paging values and order "hot".
        String url = "https://service.videowp.adesk.com/v1/aibizhi/videowp?";
        RequestParams params = new RequestParams();
        params.put("skip", String.valueOf(skip));
        params.put("limit", String.valueOf(limit));
        params.put("adult", "false");
        params.put("first", 1);
        params.put("order", "hot");
        Logger.e("xxx", "getHotVideos skip:" + skip);
        Logger.e("xxx", "getHotVideos limit:" + limit);
        String result = httpManager.get(mContext, url, null, params);
        Logger.e("xxx", "getHotVideos output:" + result);
        return result;
    }


    /**
     * 视频根据分类获取
     */
    public String getCategoryVideos(String category, int skip, int limit) throws HttpException {
        // The category is joined into the path without encoding, and the listing is sorted with
        // order "new".
        String url = "https://service.videowp.adesk.com/v1/aibizhi/category/" + category + "?";
        RequestParams params = new RequestParams();
        params.put("first", 1);
        params.put("skip", String.valueOf(skip));
        params.put("limit", String.valueOf(limit));
        params.put("adult", "false");
        params.put("order", "new");
        Logger.e("xxx", "getCategoryVideos skip:" + skip);
        Logger.e("xxx", "getCategoryVideos limit:" + limit);
        String result = httpManager.get(mContext, url, null, params);
        Logger.e("xxx", "getCategoryVideos output:" + result);
        return result;
    }

    /**
     * 获得视频的分类
     */
    public String getVideosCategory() throws HttpException {
        // All filters are already fixed in the URL, so no RequestParams are passed.
        String url = "https://service.videowp.adesk.com/v1/aibizhi/category?adult=false&first=1";
        String result = httpManager.get(mContext, url, null, null);
        Logger.e("xxx", "getVideosCategory output:" + result);
        return result;
    }

    /**
     * Parameterless POST under the "/pay" path.
     */
    public String getPaySpecs() throws HttpException {
        String url = BXC_PRE_BASE_URL + "/pay/getPaySpecs";
        String result = httpManager.post(url);
        Logger.e("xxx", "getPaySpecs output:" + result);
        return result;
    }

    public String getBannerList() throws HttpException {
        // platSign is sent as apkNo in the query without encoding.
        String url = BXC_PRE_BASE_URL + "/config/getBannerList?apkNo=" + ZZApplication.platSign;
        String result = httpManager.post(url);
        Logger.e("xxx", "getBannerList output:" + result);
        return result;
    }


    /**
     * 一键登录
     */
    public String quickLogin(String appNo, String token, String ymAppKey, String versionId) throws HttpException {

        // Only appNo, ymAppKey and versionId are logged before the call; the token is not.
        Logger.e("xxx", "quickLogin appNo:" + appNo);
        Logger.e("xxx", "quickLogin ymAppKey:" + ymAppKey);
        Logger.e("xxx", "quickLogin versionId:" + versionId);

        // birthDay is again filled from ZZApplication.qudao, as in register and smsLogin,
        // alongside the token and app identifiers.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apkNo", appNo);
            jsonObject.put("token", token);
            jsonObject.put("ymAppKey", ymAppKey);
            jsonObject.put("versionId", versionId);
            jsonObject.put("birthDay", ZZApplication.qudao);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = BXC_PRE_BASE_URL + "/user/quickLogin";
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), ENCODING);
            stringEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = httpManager.post(mContext, url, stringEntity, CONTENT_TYPE);
        Logger.e("xxx", "quickLogin output:" + result);
        return result;
    }


    /**
     * Sends code and appNo as a JSON body to the WeChat code login path.
     */
    public String weChatCodeLogin(String code, String appNo) throws HttpException {
        Logger.e("xxx", "weChatCodeLogin code:" + code);
        Logger.e("xxx", "weChatCodeLogin appNo:" + appNo);
        String url = BXC_PRE_BASE_URL + "/user/weChatCodeLogin";
        Logger.e("xxx", "weChatCodeLogin.url--->" + url);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("appNo", appNo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), ENCODING);
            stringEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = httpManager.post(mContext, url, stringEntity, CONTENT_TYPE);
        Logger.e("xxx", "weChatCodeLogin output:" + result);
        return result;
    }

    /**
     * 微信登陆第二步
     */
    public String wxLogin2Register(String accessToken, String refreshToken, String openid, String expiresInTime, String getAccessTime, String apkNo, String versionCode, String userPhone, String codeMark, String code, String birthDay, String userPlat) throws HttpException {
        // Every value, including the two time fields, is sent as a JSON string exactly as passed,
        // and the SMS lsh goes under the key "smsLsh".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("refreshToken", refreshToken);
            jsonObject.put("openid", openid);
            jsonObject.put("expiresInTime", expiresInTime);
            jsonObject.put("getAccessTime", getAccessTime);

            jsonObject.put("apkNo", apkNo);
            jsonObject.put("versionId", versionCode);
            jsonObject.put("userPhone", userPhone);

            jsonObject.put("smsLsh", codeMark);
            jsonObject.put("code", code);
            jsonObject.put("birthDay", birthDay);
            jsonObject.put("userPlat", userPlat);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = BXC_PRE_BASE_URL + "/user/wxLogin2Register";
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), ENCODING);
            stringEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = httpManager.post(mContext, url, stringEntity, CONTENT_TYPE);
        Logger.e("xxx", "wxLogin2Register output:" + result);

        return result;
    }


    /**
     * 编辑用户信息
     */
    public String updateUserData(String nickName, String sex, String birthDay, String userUrl) throws HttpException {
        // The nickName argument is sent under "userName" and sex under "gender", with the avatar
        // address as "userUrl".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userName", nickName);
            jsonObject.put("gender", sex);
            jsonObject.put("birthDay", birthDay);
            jsonObject.put("userUrl", userUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.e("xxx", "updateUserData input:" + jsonObject.toString());

        String url = BXC_PRE_BASE_URL + "/user/updateUserData";
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), ENCODING);
            stringEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = httpManager.post(mContext, url, stringEntity, CONTENT_TYPE);
        Logger.e("xxx", "updateUserData output:" + result);

        return result;
    }


    /**
     * 获取可用支付方式接口
     */
    public String getPayTypeList() throws HttpException {
        // Parameterless POST listing payment methods.
        String url = BXC_PRE_BASE_URL + "/pay/getPayTypeList";
        String result = httpManager.post(url);
        Logger.e("xxx", "getPayTypeList output:" + result);
        return result;
    }


    /**
     * Argument names differ from the body keys: id becomes specsId, payType becomes configId,
     * money becomes body and uniqueNo becomes returnUrl, while thirdNo comes from
     * ZZApplication.qudao.
     */
    public String startPay(String id, String payType, String money, String uniqueNo) {


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("specsId", id);
            jsonObject.put("configId", payType);
            jsonObject.put("body", money);
            jsonObject.put("returnUrl", uniqueNo);
            jsonObject.put("thirdNo", ZZApplication.qudao);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.e("xxx", "startPay input:" + jsonObject.toString());

        // Stays null when the post throws HttpException, because that exception is caught here
        // rather than declared, so callers must check for null.
        String result = null;
        String url = BXC_PRE_BASE_URL + "/pay/unifiedOrder";
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), ENCODING);
            stringEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            result = httpManager.post(mContext, url, stringEntity, CONTENT_TYPE);
        } catch (HttpException e) {
            e.printStackTrace();
        }
        Logger.e("xxx", "startPay output:" + result);

        return result;
    }


    /**
     * Asks for the order status using the given outTradeNo.
     */
    public String queryOrder(String outTradeNo) {


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("outTradeNo", outTradeNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.e("xxx", "queryOrder input:" + jsonObject.toString());

        // As in startPay, a transport failure is caught and the method returns null instead of
        // throwing.
        String result = null;
        String url = BXC_PRE_BASE_URL + "/pay/queryOrder";
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), ENCODING);
            stringEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            result = httpManager.post(mContext, url, stringEntity, CONTENT_TYPE);
        } catch (HttpException e) {
            e.printStackTrace();
        }
        Logger.e("xxx", "queryOrder output:" + result);

        return result;
    }


    /**
     * The password key is "passWord", with a capital W, matching updatePwd and differing from the
     * "userPassword" key used by register.
     */
    public String login2(String userPhone, String password) throws HttpException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userPhone", userPhone);
            jsonObject.put("passWord", password);
            jsonObject.put("appNo", ZZApplication.platSign);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = BXC_PRE_BASE_URL + "/user/userPhoneLogin";
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), ENCODING);
            stringEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = httpManager.post(mContext, url, stringEntity, CONTENT_TYPE);

        Logger.e("xxx", "login2 output:" + result);
        return result;
    }


    /**
     * 未登录时重置密码
     */
    public String forgotPasswordWithoutLogin(String phone, String newPassword, String code, String smsLsh) throws HttpException {

        // Reset without login: the phone, new password, SMS code and its lsh, plus platSign as
        // appNo, are sent as plain JSON.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userPhone", phone);
            jsonObject.put("newPassword", newPassword);
            jsonObject.put("smsLsh", smsLsh);
            jsonObject.put("code", code);
            jsonObject.put("appNo", ZZApplication.platSign);
        } catch (Exception e) {
            e.printStackTrace();
        }


        String url = BXC_PRE_BASE_URL + "/user/resetPwd";
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), ENCODING);
            stringEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = httpManager.post(mContext, url, stringEntity, CONTENT_TYPE);
        Logger.e("xxx", "forgotPasswordWithoutLogin output:" + result);
        return result;
    }


    /**
     * The body holds only the new password, so the user must be identified by whatever httpManager
     * sends with each request.
     */
    public String updatePwd(String password) throws HttpException {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("passWord", password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = BXC_PRE_BASE_URL + "/user/updatePwd";
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), ENCODING);
            stringEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = httpManager.post(mContext, url, stringEntity, CONTENT_TYPE);
        Logger.e("xxx", "updatePwd output:" + result);
        return result;
    }

    //OCR文字识别

    public String imageOcr(String imgUrl, String mode) throws HttpException {

        // Recognition request to a separate host, posting the image address and mode as plain
        // JSON.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("imgUrl", imgUrl);
            jsonObject.put("mode", mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.e("xxx", "imageOcr input:" + jsonObject.toString());
        String url = "https://ocr.example:8099/peiyin/aliOCR";
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), ENCODING);
            stringEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = httpManager.post(mContext, url, stringEntity, CONTENT_TYPE);
        Logger.e("xxx", "imageOcr output:" + result);
        return result;
    }


    /**
     * Builds the same JSON body as register and posts it to the same "/user/register" path, so the
     * two calls send identical requests for the same arguments.
     */
    public String smsLogin(String phone, String password, String userName, String code, String codeMark, String sex, String apkNo, String versionCode) throws HttpException {


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userName", userName);
            jsonObject.put("userPhone", phone);
            jsonObject.put("userPassword", password);
            jsonObject.put("smsLsh", codeMark);
            jsonObject.put("code", code);
            jsonObject.put("versionId", versionCode);
            jsonObject.put("apkNo", apkNo);
            jsonObject.put("gender", sex);
            jsonObject.put("birthDay", ZZApplication.qudao);
            jsonObject.put("userPlat", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = BXC_PRE_BASE_URL + "/user/register";
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), ENCODING);
            stringEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reply is logged under the smsLogin label and returned unchanged.
        String result = httpManager.post(mContext, url, stringEntity, CONTENT_TYPE);
        Logger.e("xxx", "smsLogin output:" + result);
        return result;
    }

}
