/*
 * Sends GET, form POST and JSON POST requests through one lazily built, shared HttpClient and
 * turns every outcome into a plain string. getClient builds the client on first use under the
 * class lock, backed by a thread-safe connection manager so several threads can share one pool.
 * Each request method reads a 200 body line by line and returns an empty string for 204. For any
 * other status it drains the response through consume and returns a CustomHttpClient_error_
 * marker, and exceptions map to connect, timeout or other markers. Callers tell a marker from a
 * real body by that prefix, as JsonResult does.
 */
package com.ixbelia.eid.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpClientUtil {
    /**
     * Shared by all requests; only getClient assigns it, and only while it is still null.
     */
    private static HttpClient client;

    /**
     * Synchronized so two threads calling at the same moment cannot both see null and build two
     * clients with separate pools.
     */
    private static synchronized HttpClient getClient() {
        // The timeouts below are all 30000 ms: waiting for a pooled connection, opening the
        // socket, and waiting between reads; running past them surfaces as the timeout markers in
        // the request methods.
        if (client == null) {
            // 1. HttpParams 
            BasicHttpParams params = new BasicHttpParams();
            
            /*
             *  设置请求参数
             */
            // 1.1 设置版本 
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            // 1.2 设置编码集
            HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
            // With expect-continue on, a POST sends its headers with Expect: 100-continue and
            // waits for the server's interim reply before sending the body.
            HttpProtocolParams.setUseExpectContinue(params, true);
            // 1.3 设置user_Agent
            HttpProtocolParams.setUserAgent(
                    params,
                    "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) "
                            + "AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
            // 1.4 设置从连接池获取连接的超时
            ConnManagerParams.setTimeout(params, 30000);
            // 连接超时
            HttpConnectionParams.setConnectionTimeout(params, 30000);
            // 读取超时
            HttpConnectionParams.setSoTimeout(params, 30000);
            
            /*
             *  设置支持的协议 HTTP, HTTPS
             */
            SchemeRegistry schReg = new SchemeRegistry();
            // Maps each URL scheme to a socket factory and default port, so an http URL with no
            // explicit port connects on 80.
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),
                    80));
            // https uses the library's default SSL socket factory, and port 443 applies when the
            // URL names none.
            schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(),
                    443));
            
            /*
             * 创建HTTPCLIENT 
             */
            ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(params,
                    schReg);
            // The client takes ownership of this manager; a leased connection goes back to its
            // pool only after the response body has been fully read or consumed.
            client = new DefaultHttpClient(conMgr, params);
        }
        return client;
    }

    /**
     * 读完未读的响应体, 连接才回到连接池
     */
    private static void consume(HttpResponse response) throws IOException {
        // A response with no entity has no stream to drain.
        if (response.getEntity() != null) {
            // Reads the rest of the body to its end, which releases the underlying connection for
            // reuse.
            response.getEntity().consumeContent();
        }
    }

    /**
     * 发送GET请求
     */
    public static String get(String url) {
    	String resultString = null;
        BufferedReader in = null;
        try {
            // readLine drops line terminators and the loop appends without separators, so a body
            // of "a\nb" comes back as "ab".
            StringBuffer sb = new StringBuffer("");
            HttpGet get = new HttpGet(url);

            // Connection, pool and read failures are thrown from here and turned into marker
            // strings by the catch blocks below.
            HttpResponse response = getClient().execute(get);
            
            int resCode = response.getStatusLine().getStatusCode();
            Log.d("CustomHttpClient", "resCode" + resCode);
            
            // Only a 200 body is read; any other code, such as 201 or 302, has its body discarded
            // and yields the serverError marker.
            if (HttpStatus.SC_OK == resCode) {
                in = new BufferedReader(new InputStreamReader(response
                        .getEntity().getContent()));
                String line = "";
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                // Closing the reader closes the entity stream, which hands the connection back to
                // the pool.
                in.close();
                resultString = sb.toString();
            } else if (HttpStatus.SC_NO_CONTENT == resCode) {
            	// 204 has no body, so success with nothing to report is an empty string;
            	// ResultBroadcaster's worker does not broadcast empty results.
            	resultString = "";
            } else {
            	// Draining before returning frees the pooled connection; without it the connection
            	// would stay leased to this response.
            	consume(response);
            	resultString = "CustomHttpClient_error_serverError";
            }
        } catch (HttpHostConnectException e) {
            Log.e("CustomHttpClient", e.getMessage());
            resultString = "CustomHttpClient_error_connectError";
        } catch (ConnectionPoolTimeoutException e) {
            // ConnectionPoolTimeoutException is a subclass of ConnectTimeoutException, so its
            // catch has to come first for the code to compile; both produce the same timeout
            // marker.
            Log.e("CustomHttpClient", e.getMessage());
            resultString = "CustomHttpClient_error_timeoutError";
        } catch (ConnectTimeoutException e) {
            Log.e("CustomHttpClient", e.getMessage());
            resultString = "CustomHttpClient_error_timeoutError";
        } catch (SocketTimeoutException e) {
            Log.e("CustomHttpClient", e.getMessage());
            resultString = "CustomHttpClient_error_timeoutError";
        } catch (Exception e) {
            // Anything else, such as a malformed URL rejected by the HttpGet constructor or an I/O
            // error partway through the body, becomes otherError.
            Log.e("CustomHttpClient", e.getMessage());
            resultString = "CustomHttpClient_error_otherError";
        } finally {
            // in is non-null only once a 200 body was opened, so this close matters when reading
            // failed partway through.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    Log.e("CustomHttpClient", e.getMessage());
                }
            }
        }
        return resultString;
    }
    
    /**
     * 以表单方式发送POST请求
     */
    public static String postForm(String url, FormParams formParams) {
        BufferedReader in = null;

        String resultString = null;
        try {
            StringBuffer sb = new StringBuffer("");
            HttpPost post = new HttpPost(url);
            
            /*
             *  设置请求参数
             */
            List<NameValuePair> plist = new ArrayList<NameValuePair>();
            // Each key and value is cast to String; a non-String entry throws ClassCastException,
            // which the outer catch turns into otherError.
            Map params = formParams.getParams();
            
            // Field order in the body follows HashMap iteration, not insertion order.
            for (final Iterator i = params.entrySet().iterator(); i.hasNext();) {
                final Map.Entry entry = (Map.Entry) i.next();
                final String name = (String) entry.getKey();
                final String value = (String) entry.getValue();
                plist.add(new BasicNameValuePair(name, value));
            }
            try {
                // Encodes the pairs as application/x-www-form-urlencoded in UTF-8; for example a
                // value 张 is sent as %E5%BC%A0.
                post.setEntity(new UrlEncodedFormEntity(plist, HTTP.UTF_8));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Returns before anything is sent, so no connection needs releasing.
                return "CustomHttpClient_error_serverError";
            }
            /*
             *  发送请求
             */
            HttpResponse response = getClient().execute(post);
            /*
             * 显示响应结果
             */
            int resCode = response.getStatusLine().getStatusCode();
            Log.d("CustomHttpClient", "resCode" + resCode);
            
            // Unlike get, non-200 codes return straight from here; the finally block still runs
            // but finds in null.
            if (HttpStatus.SC_OK != resCode) {
            	if (HttpStatus.SC_NO_CONTENT == resCode) {
            		// A 204 returns an empty string without consume, since it carries no body to
            		// drain.
            		return "";
            	}
            	consume(response);
            	return "CustomHttpClient_error_serverError";
            }
            in = new BufferedReader(new InputStreamReader(response.getEntity()
                    .getContent()));
            
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            in.close();
            // Lines are joined without separators, the same as in get.
            resultString = sb.toString();
        } catch (HttpHostConnectException e) {
            // Here and in the generic catch the stack trace also goes to stderr, besides the log
            // entry.
            e.printStackTrace();
            Log.e("CustomHttpClient", e.toString());
            resultString = "CustomHttpClient_error_connectError";
        } catch (ConnectionPoolTimeoutException e) {
            Log.e("CustomHttpClient", e.toString());
            resultString = "CustomHttpClient_error_timeoutError";
        } catch (ConnectTimeoutException e) {
            Log.e("CustomHttpClient", e.toString());
            resultString = "CustomHttpClient_error_timeoutError";
        } catch (SocketTimeoutException e) {
            Log.e("CustomHttpClient", e.toString());
            resultString = "CustomHttpClient_error_timeoutError";
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CustomHttpClient", e.toString());
            resultString = "CustomHttpClient_error_otherError";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    Log.e("CustomHttpClient", e.getMessage());
                }
            }
        }
        return resultString;
    }
    
    /**
     * 以JSON字符串为请求体发送POST请求
     */
    public static String postJson(String url, String params) {
        BufferedReader in = null;

        String resultString = null;
        try {
            StringBuffer sb = new StringBuffer("");
            HttpPost post = new HttpPost(url);
            // This header is set explicitly, separately from the text/plain content type the
            // entity carries below.
            post.addHeader("Content-Type", "application/json");
            
            // The string goes out as UTF-8 bytes exactly as given and is not checked as JSON; a
            // null params makes the StringEntity constructor throw, which ends in otherError.
            StringEntity strEntity = new StringEntity(params, HTTP.UTF_8);
            strEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                    "text/plain"));
            post.setEntity(strEntity);
            
            /*
             *  发送请求
             */
            HttpResponse response = getClient().execute(post);
            /*
             * 显示响应结果
             */
            int resCode = response.getStatusLine().getStatusCode();
            Log.d("CustomHttpClient", "resCode" + resCode);
            
            // Status handling matches get: read the 200 body, empty string for 204, otherwise
            // drain and return serverError.
            if (HttpStatus.SC_OK == resCode) {
                in = new BufferedReader(new InputStreamReader(response
                        .getEntity().getContent()));

                String line = "";
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                in.close();
                resultString = sb.toString();
            } else if (HttpStatus.SC_NO_CONTENT == resCode) {
            	resultString = "";
            } else {
            	// Frees the connection before the error marker is returned.
            	consume(response);
            	resultString = "CustomHttpClient_error_serverError";
            }
        } catch (HttpHostConnectException e) {
            Log.e("CustomHttpClient", e.toString());
            resultString = "CustomHttpClient_error_connectError";
        } catch (ConnectionPoolTimeoutException e) {
            Log.e("CustomHttpClient", e.toString());
            resultString = "CustomHttpClient_error_timeoutError";
        } catch (ConnectTimeoutException e) {
            Log.e("CustomHttpClient", e.toString());
            resultString = "CustomHttpClient_error_timeoutError";
        } catch (SocketTimeoutException e) {
            Log.e("CustomHttpClient", e.toString());
            resultString = "CustomHttpClient_error_timeoutError";
        } catch (Exception e) {
            // Covers failures not caught above, including a null or malformed URL and stream
            // errors.
            e.printStackTrace();
            Log.e("CustomHttpClient", e.toString());
            resultString = "CustomHttpClient_error_otherError";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    Log.e("CustomHttpClient", e.getMessage());
                }
            }
        }
        return resultString;
    }
    
}
