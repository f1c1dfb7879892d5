package bf.orange.orangeresto.network;

import bf.orange.orangeresto.entities.AccessToken;
import bf.orange.orangeresto.entities.Employee;
import bf.orange.orangeresto.entities.History;
import bf.orange.orangeresto.entities.OrangeResponse;
import bf.orange.orangeresto.entities.Restaurant;
import bf.orange.orangeresto.entities.SubscriptionConfigs;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Calls of the O'resto API, relative to Constants.ORESTO_API_URL.
 */
public interface ApiService {

    @POST("register")
    @FormUrlEncoded
    Call<Employee> register(@Field("telephone") String telephone, @Field("password") String password,
                            @Field("password_confirmation") String passwordConfirmation);

    @POST("login")
    @FormUrlEncoded
    Call<Employee> login(@Field("telephone") String telephone, @Field("password") String password);

    @POST("confirm")
    @FormUrlEncoded
    Call<AccessToken> confirm(@Field("telephone") String telephone, @Field("password") String password,
                              @Field("apikey") String apikey);

    @GET("employee")
    Call<Employee> getEmployee();

    @GET("restaurants")
    Call<List<Restaurant>> getRestaurants(@Query("telephone") String telephone);

    @GET("history")
    Call<List<History>> getHistory();

    @GET("subscription-configs")
    Call<SubscriptionConfigs> getSubscriptionConfigs();

    @POST("purchase")
    @FormUrlEncoded
    Call<OrangeResponse> purchase(@Field("telephone") String telephone,
                                  @Field("restaurant_telephone") String restaurantTelephone,
                                  @Field("tickets") String tickets);

    @POST("subscribe")
    @FormUrlEncoded
    Call<Employee> subscribe(@Field("telephone") String telephone, @Field("otp") String otp,
                             @Field("amount") int amount);

    @POST("password")
    @FormUrlEncoded
    Call<OrangeResponse> changePassword(@Field("password") String password,
                                        @Field("new_password") String newPassword);

    /**
     * The value of the answer is the latest version code of the app.
     */
    @GET("version")
    Call<OrangeResponse> getVersion();
}
