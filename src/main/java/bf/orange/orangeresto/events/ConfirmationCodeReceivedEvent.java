package bf.orange.orangeresto.events;

/**
 * Posted when the SMS holding the login confirmation code arrives.
 */
public class ConfirmationCodeReceivedEvent {

    private final String verificationCode;

    public ConfirmationCodeReceivedEvent(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public String getVerificationCode() {
        return verificationCode;
    }
}
