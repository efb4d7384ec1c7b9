/*
 * Lazily created singleton that builds one Retrofit configured with a base URL, Gson conversion,
 * the RxJava2 adapter and an OkHttp client. The client runs CacheInterceptor first and then an
 * interceptor that adds a freshly built "sign" header to each request. deviceId and appChannel are
 * read once, when the instance is constructed, and feed every signature. ApiRequests obtains its
 * ApiService proxy through getApiService.
 */
package com.beltadex.magicen.adr.network;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.beltadex.magicen.adr.MagicEnglishApplication;
import com.beltadex.magicen.adr.cache.UserSession;
import com.beltadex.magicen.adr.cache2.CacheInterceptor;
import com.beltadex.magicen.adr.util.AppInfo;
import com.beltadex.magicen.adr.util.CryptoUtils;
import com.beltadex.magicen.adr.util.DeviceUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.io.IOException;
import java.net.Proxy;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RetrofitClient {
	/**
	 * Field initializers run in declaration order before the constructor body, so context is set
	 * before deviceId and appChannel use it, and all three are ready before initRetrofit runs.
	 */
	private Context context=MagicEnglishApplication.getContext();

    private static RetrofitClient instance;
	private final String deviceId =DeviceUtils.getDeviceId(context);
	private final String appChannel =AppInfo.getChannel(context);
	private Retrofit retrofit;

    private RetrofitClient() {
        initRetrofit();
    }

	/**
	 * Runs once per request inside the interceptor, so each request gets a new timestamp. The
	 * fields are joined in one format and hashed, then joined with dashes plus that digest, and
	 * the result is RSA-encrypted with keyStr. A non-empty session credential is appended after
	 * "@@@"; otherwise the ciphertext is sent alone.
	 */
	private String buildSignHeader(){
		final String timeStamp = String.valueOf(System.currentTimeMillis());
		String originStr= String.format(Locale.ROOT,"%s*%s#%s!%s",deviceId,"1.3.5", appChannel,timeStamp);
		String digestStr=CryptoUtils.hashText(originStr);
		String keyStr="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDRn8NDdOOlchhOM7AtgrL3wo8+8U3bgXwDdZeovMUYJFKBKBCPaVErwHS5AhGuhLbU4tIYDDQ6lkbxLrx9oQVB+zn/jXMwhzGndEugX2rWv1sgNNmNTj488dCAYeuwmlG6ht7T2NFuuNHS27pEQNxXPxuQd4BGv+B4dLpQnBlahQIDAQAB";
		String jsonStr=deviceId+"-"+"1.3.5"+"-"+appChannel+"-"+timeStamp+"-"+digestStr;
		String cipherText=CryptoUtils.rsaEncrypt(jsonStr.getBytes(),keyStr.getBytes());
		String loginCredential= UserSession.getCredential();
		if (!TextUtils.isEmpty(loginCredential)){
			return cipherText+"@@@"+loginCredential;
		}
		return cipherText;
	}

    /**
     * Same double-checked lazy creation as ApiRequests.getApiService, so the first caller pays for
     * building the client.
     */
    public static RetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    private void initRetrofit() {
		Retrofit.Builder builder = new Retrofit.Builder();
		// The system property api.base.url overrides the default base URL when it is set.
		builder.baseUrl(System.getProperty("api.base.url", "https://backend.example/"));
		builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(new GsonBuilder()
				.create()));
		builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
		builder.client(createHttpClient());

		retrofit = builder.build();
    }

	/**
	 * Retrofit.create builds a new proxy on each call, which is why ApiRequests keeps the first
	 * one.
	 */
	public ApiService getApiService() {
		return retrofit.create(ApiService.class);
	}


	public OkHttpClient createHttpClient() {
		return new OkHttpClient().newBuilder()
				.addInterceptor(new CacheInterceptor(context))
				.addInterceptor(new Interceptor() {
					// Application interceptors run in the order they were added, so
					// CacheInterceptor sees each request before this sign header is attached.
					@Override public Response intercept(Chain chain) throws IOException {
						Request request = chain.request().newBuilder()
								.addHeader("sign", buildSignHeader())
								.build();
						return chain.proceed(request);
					}
				})
				.connectTimeout(30_000, TimeUnit.MILLISECONDS)
				.readTimeout(30_000, TimeUnit.MILLISECONDS)
				.writeTimeout(30_000, TimeUnit.MILLISECONDS)
				.proxy(Proxy.NO_PROXY)
				.build();
	}
}
