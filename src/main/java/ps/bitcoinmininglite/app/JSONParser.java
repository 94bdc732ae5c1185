/*
 * Performs one blocking HTTP call per invocation: the pairs are URL-encoded into a query string,
 * which is either appended to the URL or written as the request body, and the whole response is
 * read into memory and parsed. Nothing is kept between calls, so one instance can be reused. Every
 * failure, from a network error to a body that is not JSON, ends in the same empty object, so a
 * caller cannot tell a failure from an answer of {}.
 */
package ps.bitcoinmininglite.app;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends params to the backend, as the query string ("GET") or as a form body ("POST"), and returns
 * the answer parsed as JSON; an empty JSONObject when the request or the parsing fails.
 */
public class JSONParser {

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            StringBuilder query = new StringBuilder();
            for (NameValuePair pair : params) {
                if (query.length() > 0)
                    query.append('&');
                // URLEncoder encodes a space as '+', so pairs a=1 and b="x y" give "a=1&b=x+y"; a
                // null name or value throws and falls through to the empty result.
                query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            // Any method other than exactly "POST", including "get" or null, is sent as a GET.
            boolean post = "POST".equals(method);
            URLConnection urlConnection = new URL(post || query.length() == 0 ? url : url + "?" + query).openConnection();
            urlConnection.setReadTimeout(5000);
            urlConnection.setConnectTimeout(10000);
            if (post) {
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream outputStream = urlConnection.getOutputStream();
                outputStream.write(query.toString().getBytes("UTF-8"));
                outputStream.close();
            }
            InputStream inputStream = urlConnection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] data = new byte[1024 * 5];
            int count;
            while ((count = inputStream.read(data)) != -1) {
                body.write(data, 0, count);
            }
            inputStream.close();
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }
}
