package bf.orange.orangeresto.events;

/**
 * Posted when the mobile-money SMS holding the OTP of a subscription arrives.
 */
public class OTPCodeEvent {

    private final String otpCode;

    public OTPCodeEvent(String otpCode) {
        this.otpCode = otpCode;
    }

    public String getOtpCode() {
        return otpCode;
    }
}
