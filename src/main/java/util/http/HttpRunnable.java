/*
 * Runs one prepared POST on the calling thread, normally a ThreadPoolUtils worker. It uses a fresh
 * client with one plain-http connection and closes it afterwards. The outcome goes to
 * CallBackInterface on that same thread. Success is the UTF-8 body of a 2xx response; anything
 * else is a string starting with "error: ". Callers must move to the main thread themselves before
 * touching views.
 */
package util.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * 执行POST请求, 在线程池线程上把返回内容交给回调; 失败时回调一个非JSON的错误串(不为null)
 */
public class HttpRunnable implements Runnable {
    /**
     * Shared by every request: 10 s to connect, 10 s to obtain the managed connection, and 30 s of
     * socket inactivity.
     */
    private static final RequestConfig CONFIG = RequestConfig.custom()
            .setConnectTimeout(10000)
            .setConnectionRequestTimeout(10000)
            .setSocketTimeout(30000)
            .build();

    private HttpPost httpPost;
    private CallBackInterface callBackInterface;

    public HttpRunnable(HttpPost httpPost, CallBackInterface callBackInterface) {
        this.httpPost = httpPost;
        this.callBackInterface = callBackInterface;
    }

    @Override
    public void run() {
        String result;
        // Plain http only: Android's boot classes carry an old org.apache.http.conn.ssl, which
        // clashes with httpclient 4.5's default TLS setup.
        CloseableHttpClient client = HttpClients.custom()
                .setConnectionManager(new BasicHttpClientConnectionManager(
                        RegistryBuilder.<ConnectionSocketFactory>create()
                                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                                .build()))
                .setDefaultRequestConfig(CONFIG)
                .build();
        try {
            // Replaces any config already on the request, so every call uses these timeouts.
            httpPost.setConfig(CONFIG);
            HttpResponse response = client.execute(httpPost);
            int status = response.getStatusLine().getStatusCode();
            // A response without an entity yields an empty body, so a 204 reports "" rather than
            // an error. A non-2xx status such as 500 becomes "error: HTTP 500".
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
            result = status >= 200 && status < 300 ? body : "error: HTTP " + status;
        } catch (Exception | LinkageError e) {
            // LinkageError: the same class clash can surface on a connect timeout.
            e.printStackTrace();
            result = "error: " + e;
        } finally {
            try {
                client.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs once, after the client is closed. Without a callback the result is discarded.
        if (callBackInterface != null) {
            callBackInterface.callBack(result);
        }
    }
}
