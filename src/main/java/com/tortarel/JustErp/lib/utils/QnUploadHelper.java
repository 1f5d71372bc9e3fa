/*
 * Wraps the Qiniu storage SDK and REST APIs for uploading, deleting and content-checking images.
 * init builds the shared Configuration that each upload method passes to a fresh UploadManager, so
 * it should be called first for uploads to use these settings. When no upload token is given,
 * getToken builds one locally by HMAC-SHA1 signing a JSON policy with the static keys, and
 * deleteFile signs a management request the same way. postAsynHttp sends an image URL to the
 * censor API on a worker thread and deletes the stored file when the verdict is not pass.
 * getErrorMsg then turns such a verdict into a Chinese message.
 */
package com.tortarel.JustErp.lib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tortarel.JustErp.lib.utils.model.CheckPicResultModel;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.UrlSafeBase64;
import com.qiniu.common.QiniuException;
import com.qiniu.http.Client;
import com.qiniu.http.Response;
import com.qiniu.util.Auth;
import com.qiniu.util.StringMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class QnUploadHelper {
    private static final String TAG = QnUploadHelper.class.getSimpleName();
    private static final String BucketName = "testimg";
    private static final String AccessKey = "YOUR_ACCESS_KEY";
    private static final String SecretKey = "YOUR_SECRET_KEY";
    private static final String ENCODING = "UTF-8";//编码格式
    private static final String MAC_NAME = "HmacSHA1";//以SHA-1算法为基准的算法
    /**
     * Used as-is as the absolute deadline in the upload policy, not added to the current time.
     */
    private static final long delayTimes = 3029414400L;//上传凭证截止时间
    //上传成功处理结果
    public interface UploadCallBack {
        /**
         * success and fail receive the key reported by the SDK; fail also gets the ResponseInfo
         * describing the error.
         */
        void success(String key);
        void fail(String key, ResponseInfo info);
    }
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread.
     */
    private final static Handler mHandler = new Handler(Looper.getMainLooper());
    private static Configuration configuration;

    public static void init(){
        // Files above the 1 MiB put threshold are uploaded in 512 KiB chunks; smaller files go up
        // in a single request.
        configuration = new Configuration.Builder()
                .connectTimeout(10)// 链接超时
                .useHttps(true)// 是否使用https上传域名
                .chunkSize(512 * 1024)// 分片上传时，每片的大小
                .putThreshhold(1024 * 1024)// 启用分片上传阀值
                .responseTimeout(60)
                .build();
    }

    /**
     *
     * @param localPath 本地文件路径
     * @param saveKey
     * @param uploadToken 上传凭证
     * @param callBack
     */
    public static void uploadPic(String localPath,String saveKey,String uploadToken, final UploadCallBack callBack) {
        // Only exceptions thrown while starting the upload land in the catch; upload failures
        // reach callBack.fail instead.
        try {

            UploadManager uploadManager = new UploadManager(configuration);
            uploadManager.put(localPath, saveKey, uploadToken, new UpCompletionHandler() {
                @Override
                public void complete(final String key, final ResponseInfo info, JSONObject response) {
                    Log.d(TAG, "response = " + response);
                    // This overload hops to the main thread before calling back, so callers may
                    // touch views in success and fail.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (info.isOK()) {
                                callBack.success(key);
                            } else {
                                callBack.fail(key,info);
                            }
                        }
                    });
                }
            }, null);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("uploadPic",e.getMessage());
        }
    }

    /**
     *
     * @param localPath 本地文件路径
     * @param saveKey
     * @param uploadToken 上传凭证
     * @param callBack
     */
    public static void uploadPic(String localPath,String saveKey,String uploadToken, final UploadCallBack callBack,final UploadOptions options) {
        try {

            // An empty token is replaced by a locally signed one from getToken, which itself
            // returns an empty string on error.
            if (StringUtil.isEmpty(uploadToken))
            {
                uploadToken = getToken();
            }

            UploadManager uploadManager = new UploadManager(configuration);
            uploadManager.put(localPath, saveKey, uploadToken, new UpCompletionHandler() {
                @Override
                public void complete(final String key, final ResponseInfo info, JSONObject response) {
                    Log.d(TAG, "response = " + response);
                    // Unlike the four-argument overload, this one calls back directly from the
                    // SDK's completion handler without posting to the main thread.
                    if (info.isOK()) {
                        callBack.success(key);
                    } else {
                        callBack.fail(key,info);
                    }
                }
            }, options);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public interface OnLoadPicsOverListener
    {
        void onLoadPicsOver(ArrayList<String> cacheUrls);
    }
    /**
     * Uploads each path with the key at the same index, so saveKeys needs at least as many entries
     * as localPaths. The listener fires once, after the last completion, with the keys of the
     * successful uploads in completion order; for example, 3 paths with one failure deliver 2
     * keys.
     */
    public static void uploadPics(final ArrayList<String> localPaths, final ArrayList<String> saveKeys, String uploadToken, final OnLoadPicsOverListener onLoadPicsOverListener) {
        if (StringUtil.isEmpty(uploadToken))
        {
            uploadToken = getToken();
        }

        UploadManager uploadManager = new UploadManager(configuration);
        final ArrayList<String> cacheUrls = new ArrayList<>();
        // A one-element array lets the anonymous handlers increment a counter shared by all
        // uploads of this call.
        final int []loadOverCount = {0};
        // With no paths no completion would ever arrive, so the listener is called at once with
        // the empty list.
        if (localPaths.isEmpty()) {
            onLoadPicsOverListener.onLoadPicsOver(cacheUrls);
            return;
        }

        for (int i=0;i<localPaths.size();i++)
        {
            String pathStr = localPaths.get(i);
            String key = saveKeys.get(i);
            final int size = localPaths.size();
            uploadManager.put(pathStr, key, uploadToken, new UpCompletionHandler() {
                @Override
                public void complete(final String key, final ResponseInfo info, JSONObject response) {
                    Log.d(TAG, "response = " + response);
                    if (info.isOK()) {
                        // Only successful keys are collected; failures below still count toward
                        // the total so the listener is not left waiting.
                        cacheUrls.add(key);
                        loadOverCount[0]++;
                        if (loadOverCount[0]==size)
                        {
                            onLoadPicsOverListener.onLoadPicsOver(cacheUrls);
                        }

                    } else {
                        loadOverCount[0]++;
                        if (loadOverCount[0]==size)
                        {
                            onLoadPicsOverListener.onLoadPicsOver(cacheUrls);
                        }
                    }
                }
            }, null);
        }

    }

    /**
     * 使用HMAC-SHA1算法加密
     * @param aValue
     * @param aKey
     * @return
     * @throws Exception
     */
    public static byte[] HmacSHA1Encrypt(String aValue, String aKey) throws Exception {
        // Both key and value are encoded as UTF-8; the result is the raw 20-byte HMAC-SHA1 digest,
        // which callers then encode with UrlSafeBase64.
        byte[] keyBytes = aKey.getBytes(ENCODING);
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, MAC_NAME);
        Mac mac = Mac.getInstance(MAC_NAME);
        mac.init(secretKey);
        return mac.doFinal(aValue.getBytes(ENCODING));
    }

    /**
     * 获取上传凭证
     *
     * 构造上传策略时，SCOPE字段填写方案如下：
     *
     * 不允许覆盖上传策略：SCOPE∶<bucket_name>
     * 这种情况下，如果七牛存储空间((bucket))中文件bucket_name:key已存在，则上传失败；否则上传成功
     *
     * 允许覆盖上传策略：SCOPE∶<bucket_name>:<key>
     * 这种情况下，如果七牛存储空间(bucket)中文件bucket_name:key已存在，则覆盖原有文件，否则新文件直接上传
     *
     * */
    public static String getToken() {
        try {
            //设置过期时间
            long deadline = delayTimes;
            //构造policy字符串
            JSONObject policy = new JSONObject();
            policy.put("deadline", deadline);
            policy.put("scope", BucketName);//构造上传策略时，SCOPE字段填写方案
            String encodedPolicy = UrlSafeBase64.encodeToString(policy.toString().getBytes()); //把policy转为字符串给编码

            //使用HMAC-SHA1算法加密
            String encodedSign = UrlSafeBase64.encodeToString(HmacSHA1Encrypt(encodedPolicy, SecretKey));
            // The token joins AccessKey, the UrlSafeBase64 signature of the encoded policy (not of
            // the raw JSON) and the encoded policy itself, separated by colons.
            return AccessKey + ":" + encodedSign + ":" + encodedPolicy;
        } catch (Exception e) {
            // Any failure while building or signing yields an empty string, which the upload
            // methods then use as their token.
            return "";
        }
    }

    /**
     * @param key
     * @return
     */
    public static boolean deleteFile(String key) {
        try {
            // The entry bucket:key is UrlSafeBase64-encoded into the request path, and the
            // management token signs that path followed by a newline.
            String path = "/delete/" + UrlSafeBase64.encodeToString(("testimg:" + key).getBytes()); //API接口
            String httpUrl = "http://rs.qiniu.com" + path;
            //管理凭证：对 path + "\n" 签名
            String token = AccessKey + ":" + UrlSafeBase64.encodeToString(HmacSHA1Encrypt(path + "\n", SecretKey));

            HttpClient client = new DefaultHttpClient();
            HttpPost deleteRequest = new HttpPost(httpUrl);
            deleteRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
            deleteRequest.setHeader("Authorization", "QBox " + token);
            // 设置连接超时和 Socket 超时
            client.getParams().setParameter("http.connection.timeout", 20000);
            client.getParams().setParameter("http.socket.timeout", 20000);
            try {
                // Returns true only on HTTP 200; any other status, or an exception from signing or
                // the request, ends in false.
                if (client.execute(deleteRequest).getStatusLine().getStatusCode() == 200) {
                    Log.d(TAG, "删除成功----------------------------");
                    return true;
                }
            } finally {
                // The finally shuts down the connection manager whether the status was 200 or not,
                // so each call releases its own client.
                client.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            Log.d(TAG, "删除失败----------------------------");
            e.printStackTrace();
        }
        return false;
    }
    public interface OnCheckPicResultListener{

        void onCheckPicResult(CheckPicResultModel check);
    }


    /**
     * Endpoint, Host header and content type for the image censor request sent by postAsynHttp.
     */
    public static String url = "https://ai.qiniuapi.com/v3/image/censor";

    public static String host = "ai.qiniuapi.com";

    public static String contentType = "application/json";


    /**
     * @param context 上下文
     * @param documentType
     * @param pic_url
     * @param fileName
     * @param callBack
     */
    public static void postAsynHttp( Context context, String documentType,
                                   final String pic_url,final String fileName, final OnCheckPicResultListener callBack){
        // 创建一个 Auth 对象(ak sk)
        Auth auth = Auth.create(AccessKey, SecretKey);
        // 构建请求参数
        final String body = "{ \"data\": { \"uri\": \""+pic_url+"\" }, \"params\": { \"scenes\": [ \"pulp\", \"terror\", \"politician\" ] } }";
        // The V2 signature covers URL, method, body bytes and content type, so the request below
        // must send exactly this body.
        String authorization = "Qiniu " + auth.signRequestV2(url, "POST", body.getBytes(), "application/json");
        final StringMap headers = new StringMap();
        headers.put("Authorization", authorization);
        headers.put("Host", host);
        headers.put("Content-Type", contentType);
        // 创建一个 Client 对象
        final Client client = new Client();

        // The request runs on a new thread, and callBack is invoked on that thread, not on the
        // main one.
        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response ret = client.post(url, body.getBytes(), headers, "application/json");
                    if(callBack!=null&&ret!=null&&ret.bodyString()!=null) {
                        CheckPicResultModel checkPicResultModel = com.alibaba.fastjson.JSONObject.parseObject(ret.bodyString(),CheckPicResultModel.class);
                        // A 200 response whose overall suggestion is anything but pass triggers a
                        // blocking deleteFile of fileName before the callback fires.
                        if(checkPicResultModel.code == 200&&!checkPicResultModel.result.suggestion.equals("pass")){
                            deleteFile(fileName);

                        }

                        callBack.onCheckPicResult(checkPicResultModel);
                    }
                    System.out.println(ret);
                    System.out.println(ret.bodyString());
                } catch (QiniuException e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        // A null model tells the listener that the request failed.
                        callBack.onCheckPicResult(null);
                    }

                }
            }
        });
        t1.start(); //启动新创建的线程t1
    }

    private static HashMap<String,String> lableMap;
    /**
     * Reports only the first flagged scene, checked in the order politician, terror, pulp, and
     * appends the mapped Chinese label or else the raw label; for example, terror flagged with
     * label guns gives "包含爆恐情景枪". If all three pass, the result stays "图片异常". result.scenes and
     * each scene's suggestion must be non-null.
     */
    public static String getErrorMsg(CheckPicResultModel picResultModel) {

        String result = "图片异常";
        // initMap puts the same entries on every call, so repeated calls leave the table
        // unchanged.
        initMap();
        CheckPicResultModel.ResultBean.ScenesBean scene = picResultModel.result.scenes;
        if (!scene.politician.suggestion.equals("pass")) {
            String label = getLabelStr(scene.politician.details);
            result = "包含敏感人物"+(lableMap.containsKey(label)?lableMap.get(label):label);
        } else if (!scene.terror.suggestion.equals("pass")) {
            String label = getLabelStr(scene.terror.details);
            result = "包含爆恐情景"+(lableMap.containsKey(label)?lableMap.get(label):label);
        } else if (!scene.pulp.suggestion.equals("pass")) {
            String label = getLabelStr(scene.pulp.details);
            result = "包含色情内容"+(lableMap.containsKey(label)?lableMap.get(label):label);
        }
        return result;
    }
    /**
     * Returns the label of the first detail whose suggestion is not pass, a null suggestion
     * included, or an empty string for a null list or when every detail passes.
     */
    public static String getLabelStr( List<CheckPicResultModel.ResultBean.ScenesBean.ItemBean> list){

        if(list==null){
            return "";
        }
        for (CheckPicResultModel.ResultBean.ScenesBean.ItemBean item :
                list) {
            if(!"pass".equals(item.suggestion)){
                return item.label;
            }
        }
        return "";
    }
    private static void initMap() {
        if(lableMap==null){
            lableMap = new HashMap<>();
        }
        // Keys are labels from the censor response details; values are the Chinese text shown in
        // getErrorMsg's result.
        lableMap.put("sexy","性感图片");
        lableMap.put("pulp","色情图片");
        lableMap.put("bloodiness","血腥");
        lableMap.put("self_burning","自焚");
        lableMap.put("beheaded","斩首类");
        lableMap.put("march_crowed","人群聚集类");
        lableMap.put("fight_police","警民冲突");
        lableMap.put("fight_person","民众肢体接触");
        lableMap.put("illegal_flag","违规旗帜类");
        lableMap.put("guns","枪");
        lableMap.put("knives","刀");
        lableMap.put("special_characters","特殊字符文字");
        lableMap.put("anime_bloodiness","动漫血腥类");
        lableMap.put("special_clothing","特殊着装");
        lableMap.put("anime_knives","二次元刀");
        lableMap.put("anime_guns","二次元枪");
    }
}
