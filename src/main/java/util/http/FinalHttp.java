/*
 * Builds an unsent POST request whose body is the given name/value pairs, form-url-encoded as
 * UTF-8, ready to hand to HttpRunnable.
 */
package util.http;

import org.apache.http.Consts;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 * 构造网络请求
 */
public class FinalHttp {

    //表单POST, 参数按UTF-8编码
    public static HttpPost getHttpPost(String url, List<BasicNameValuePair> params) {
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
        return httpPost;
    }
}
