package bf.orange.orangeresto.network;

import bf.orange.orangeresto.utils.Constants;
import bf.orange.orangeresto.utils.TokenManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the API services on one Retrofit instance pointed at Constants.ORESTO_API_URL.
 */
public class RetrofitBuilder {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    // The API answers JSON, errors included.
                    Request request = chain.request().newBuilder()
                            .header("Accept", "application/json")
                            .build();
                    return chain.proceed(request);
                }
            })
            .build();

    private static final Retrofit retrofit = buildRetrofit(client);

    private static Retrofit buildRetrofit(OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(Constants.ORESTO_API_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * Every call of the answered service carries the token stored at the time of the call.
     */
    public static <T> T createServiceWithAuth(Class<T> service, final TokenManager tokenManager) {
        OkHttpClient authClient = client.newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request().newBuilder()
                                .header("Authorization", "Bearer " + tokenManager.getToken().getAccessToken())
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();
        return buildRetrofit(authClient).create(service);
    }

    public static Retrofit getRetrofit() {
        return retrofit;
    }
}
