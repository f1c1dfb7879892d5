package bf.orange.orangeresto.utils;

public class Constants {

    //api urls, below the host given by the "oresto.url" system property
    private static final String ORESTO_URL = System.getProperty("oresto.url", "https://food-service.example/");
    public static final String ORESTO_API_URL = ORESTO_URL + "api/";// api url
    public static final String UPDATE_VERSION_URL = ORESTO_URL + "version/app.apk";// update api url
    public static final String ORESTO_PHOTO_URL = ORESTO_URL + "storage/restaurants/";// restaurant photo url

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
