// Stand-in for android.net.http.AndroidHttpClient, the HTTP client of Android's legacy Apache HTTP library
// (org.apache.http.legacy), which android-all lacks. Only the members Communicator calls; each hands on to
// the real httpclient 4.5. The connection manager knows only plain http: under Robolectric, android-all's old
// org.apache.http.conn.ssl classes stop httpclient's SSL socket factory from loading.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public final class AndroidHttpClient
{
    // Android's client waits 60 s to connect and to read, and follows no redirects.
    private static final int SOCKET_OPERATION_TIMEOUT = 60 * 1000;

    private final CloseableHttpClient delegate;

    private AndroidHttpClient(CloseableHttpClient delegate)
    {
        this.delegate = delegate;
    }

    public static AndroidHttpClient newInstance(String userAgent)
    {
        PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(SOCKET_OPERATION_TIMEOUT)
                .setSocketTimeout(SOCKET_OPERATION_TIMEOUT)
                .setRedirectsEnabled(false)
                .build();
        // Like Android's client it leaves a gzip body as it came: the caller inflates it.
        return new AndroidHttpClient(HttpClientBuilder.create()
                .setConnectionManager(manager)
                .setDefaultRequestConfig(config)
                .setUserAgent(userAgent)
                .disableContentCompression()
                .build());
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException
    {
        return delegate.execute(request);
    }

    public void close()
    {
        try
        {
            delegate.close();
        }
        catch (IOException e)
        {
            // nothing is left to release
        }
    }
}
