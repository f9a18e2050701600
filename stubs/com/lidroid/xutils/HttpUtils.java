// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils: sends requests through one Apache
// DefaultHttpClient (its own cookie store keeps the server session) on background threads and
// reports the String result on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final int THREADS = 3;
    private static final Executor EXECUTOR = Executors.newFixedThreadPool(THREADS);

    // The older DefaultHttpClient API, because Robolectric's android-all replaces a few
    // org.apache.http classes that HttpClientBuilder's SSL set-up needs in newer versions.
    private final DefaultHttpClient httpClient;

    public HttpUtils(int connTimeout) {
        PoolingClientConnectionManager connectionManager = new PoolingClientConnectionManager();
        connectionManager.setDefaultMaxPerRoute(THREADS);
        httpClient = new DefaultHttpClient(connectionManager);
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), connTimeout);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), connTimeout);
    }

    /** Nothing is cached here, so the expiry is not kept. */
    public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
        return this;
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    /** A status outside 2xx fails with the status as the exception code. */
    public void send(HttpRequest.HttpMethod method, String url, RequestParams params, final RequestCallBack<String> callBack) {
        final HttpRequest request = new HttpRequest(method, url);
        if (params != null) {
            request.setEntity(params.getEntity());
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        callBack.onStart();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse response = httpClient.execute(request);
                    int statusCode = response.getStatusLine().getStatusCode();
                    String result = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
                    if (statusCode < 200 || statusCode >= 300) {
                        throw new HttpException(statusCode, response.getStatusLine().getReasonPhrase());
                    }
                    final ResponseInfo<String> responseInfo = new ResponseInfo<String>(result);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(responseInfo);
                        }
                    });
                } catch (Throwable e) {
                    final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(error, error.getMessage());
                        }
                    });
                }
            }
        });
    }
}
