/*
 * Builds the OkHttp client used for backend calls, with an interceptor that rebuilds each request
 * to add a signature header, app version headers and a bracketed User-Agent. genericClient wires
 * the interceptors, and appendCommonHeader gathers the header values from the application context.
 * generateAuth derives the signature from the current time, the device id, the full URL and an MD5
 * of the body. Both helpers read MyApplication, so its context and auth key must be available
 * before the first request.
 */
package com.taotao.doubanzhaofang.api;

import android.content.Context;

import com.lanlerio.rr.tools.NetWorkUtils;
import com.lanlerio.rr.tools.PackageUtil;
import com.lanlerio.rr.tools.Tools;
import com.meituan.android.walle.WalleChannelReader;
import com.ta.utdid2.device.UTDevice;
import com.taotao.doubanzhaofang.MyApplication;
import com.taotao.logger.Logger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.ByteString;

public class OkHttpClientHelper {
    /**
     * Extra interceptors are added as network interceptors, so they run after the header
     * interceptor and see the signed request. Calling with no arguments gives an empty array; only
     * an explicit null skips the loop. Each call builds a separate client, so clients from
     * different calls share no connections.
     */
    public static synchronized OkHttpClient genericClient(Interceptor... interceptor) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                request = appendCommonHeader(request)
                        .build();
                Response response = chain.proceed(request);
                Logger.d("http status code = " + response.code());
                return response;
            }
        };
        OkHttpClient.Builder builder = new OkHttpClient
                .Builder();
        builder.addInterceptor(headerInterceptor);
        builder.addInterceptor(loggingInterceptor);
        if (interceptor != null) {
            for (Interceptor ht : interceptor) {
                builder.addNetworkInterceptor(ht);
            }
        }
        OkHttpClient httpClient = builder.build();
        return httpClient;
    }

    private static Request.Builder appendCommonHeader(Request request) {
        Request.Builder builder = request.newBuilder();
        Context context = MyApplication.getContext();
        try {
            // If the signature can't be computed, the exception is printed and the request goes
            // out without the Authorizations header.
            builder.addHeader("Authorizations", generateAuth(request));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        builder.addHeader("Version-Name", PackageUtil.getVersionName(context));
        builder.addHeader("Version-Code", "" + PackageUtil.getVersionCode(context));
        // [操作系统;网络状态;应用渠道;当前语言环境]
        StringBuilder sb = new StringBuilder();
        // Gives a value shaped like [Android;<network type>;<channel>;en_US], where the locale's
        // toString supplies the language and country.
        sb.append("[")
                .append("Android").append(";").append(NetWorkUtils.getNetworkTypeName(context))
                .append(";").append(WalleChannelReader.getChannel(context))
                .append(";").append(Locale.getDefault().toString())
                .append("]");
        builder.addHeader("User-Agent", sb.toString());
        return builder;
    }

    private static String generateAuth(Request request) throws IOException, NoSuchAlgorithmException {
        String url = request.url().toString();
        Logger.d("url = " + url);
        // Seconds since the epoch, so 12345678 ms becomes 12345. The same value goes into both the
        // hashed string and the plain prefix of the result.
        long ts = System.currentTimeMillis() / 1000;
        String deviceID = UTDevice.getUtdid(MyApplication.getContext());
        StringBuilder md5Url = new StringBuilder(MyApplication.getApplication().getAuthKey());
        md5Url.append("DID:").append(deviceID).append(",TS:").append(ts).append(",URL:").append(url);
        String md5Bdoy = "";
        RequestBody requestBody = request.body();
        // Bodies with unknown length (-1) or zero length are not read, so md5Bdoy stays empty and
        // adds nothing to the signature.
        if (requestBody != null && requestBody.contentLength() > 0) {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            md5Bdoy = Tools.makeMD5(buffer.buffer().inputStream());
            Logger.d("md5Body = " + md5Bdoy);
        }
        StringBuilder authorization = new StringBuilder();
        // Layout before Base64: ts, then the MD5 string of authKey + DID:<id>,TS:<ts>,URL:<url>,
        // then the body MD5, then the device id. With ts 12345 and device id D, the text starts
        // with 12345 and ends with D.
        authorization.append("" + ts).append(Tools.makeMD5String(md5Url.toString())).append(md5Bdoy).append(deviceID);
        String authStr = ByteString.encodeString(authorization.toString(), Charset.defaultCharset()).base64();
        return authStr;
    }
}
