/*
 * Uploads files over HTTP with OkHttp, always asynchronously. post_file builds a multipart form
 * from an optional file and extra string fields and posts it to a fixed upload endpoint. Its
 * outcome reaches the caller's Handler as a Map under message.obj, with "flag" (boolean) and
 * "reStr" (text). okGetUpLoad PUTs a raw file to any URL and passes the caller's own Callback
 * straight to OkHttp.
 */
package com.tortarel.JustErp.lib.logic.storage.internet;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FileUploader {

    /**
     * Used only as the request tag.
     */
    private Context mContext;

    public FileUploader(Context context) {
        this.mContext = context;
    }

    /*
     * 通过OkHttp上传文件
     */
    public void post_file(Map<String, String> params, File file, final Handler callHandle) {
        OkHttpClient client = new OkHttpClient();// 创建OkHttpClient对象。
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        multipartBodyBuilder.setType(MultipartBody.FORM);

        if (file != null) {
            // MediaType.parse() 里面是上传的文件类型。
            RequestBody body = RequestBody.create(MediaType.parse("text/*"), file);
            String filename = file.getName();
            // 参数分别为， 请求key ，文件名称 ， RequestBody
            multipartBodyBuilder.addFormDataPart("file", filename, body);
            // The file name is sent twice, once on the file part and once as a plain "filename"
            // field.
            multipartBodyBuilder.addFormDataPart("filename", filename);
        }

        if (params != null) { // 遍历map中所有参数到builder
            for (String key : params.keySet()) {
                // Extra fields are added after the file parts. A key named "file" or "filename"
                // adds a second part with that name instead of replacing the first.
                multipartBodyBuilder.addFormDataPart(key, params.get(key));
            }
        }


        Request request = new Request.Builder()
                .url("http://files.example/mobile/upload.aspx")
                .post(multipartBodyBuilder.build())
                .tag(mContext)
                .build();


        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call paramCall, IOException paramIOException) {
                Map<String, Object> param = new HashMap<String, Object>();
                Message message = new Message();
                param.put("flag", false);
                param.put("reStr", "请求失败！");
                message.obj = param;
                callHandle.sendMessage(message);
            }

            @Override
            public void onResponse(Call arg0, Response paramResponse) throws IOException {
                Map<String, Object> param = new HashMap<String, Object>();
                String responseStr = paramResponse.body().string();
                System.out.println("====responseStr:" + responseStr);
                Message message = new Message();
                param.put("flag", paramResponse.isSuccessful());
                param.put("reStr", responseStr);
                message.obj = param;
                callHandle.sendMessage(message);
            }
        });

    }

    /**
     * 以PUT方式异步上传单个文件
     *
     * @param url       上传路径url
     * @param filePath  文件的路径
     * @param fileTypes 文件的格式
     * @param callback  回调
     */
    public static void okGetUpLoad(String url, String filePath, String fileTypes, Callback callback) {
        // A new client is created on each call. The file is read as the body with the given media
        // type, and the callback runs on OkHttp's thread.
        OkHttpClient client = new OkHttpClient();
        RequestBody fileBody = RequestBody.create(MediaType.parse(fileTypes), new File(filePath));
        Request request = new Request.Builder()
                .url(url)
                .put(fileBody)
                .build();
        client.newCall(request).enqueue(callback);
    }

}
