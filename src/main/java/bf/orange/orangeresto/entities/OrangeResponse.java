package bf.orange.orangeresto.entities;

/**
 * Plain answer of the API: a message, or the latest version code for the version call.
 */
public class OrangeResponse {

    String value;

    public String getValue() {
        return value;
    }
}
