package bf.orange.orangeresto.utils;

public class Constants {

    //api urls
    public static final String ORESTO_API_URL = "https://food-service.example/api/";// api url
    public static final String UPDATE_VERSION_URL = "https://food-service.example/version/app.apk";// update api url
    public static final String ORESTO_PHOTO_URL = "https://food-service.example/storage/restaurants/";// restaurant photo url

    //custom constants
    public static final String PAYMENT_USSD = "*144*4*6*";// payment ussd code
    /**
     * This delimiter ends with a space while OTP_DELIMITER does not; matching text must follow
     * each exactly.
     */
    public static final String VERIFICATION_DELIMITER = "confirmation: "; // code of verification delimiter
    public static final String OTP_DELIMITER = "OTP:";// code of verification delimiter
    public static final String SMS_ORIGIN = "O'resto";// code of sms origin
    public static final String OM_ORIGIN = "OMoney";// code of sms origin
}
