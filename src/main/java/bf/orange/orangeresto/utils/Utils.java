/*
 * Turns an error response body into an ApiError with the response-body converter of the shared
 * Retrofit instance from RetrofitBuilder.
 */
package bf.orange.orangeresto.utils;

import bf.orange.orangeresto.entities.ApiError;
import bf.orange.orangeresto.network.RetrofitBuilder;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class Utils {

    //This method is to get the ApiError object from the retrofit response
    public static ApiError convertErrors(ResponseBody response){
        Converter<ResponseBody, ApiError> converter =
                RetrofitBuilder.getRetrofit()
                        .responseBodyConverter(ApiError.class, new Annotation[0]);
        ApiError error = null;
        try {
            // On an IOException the stack trace is printed and null is returned, so callers must
            // handle a null ApiError.
            error = converter.convert(response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return error;
    }
}
