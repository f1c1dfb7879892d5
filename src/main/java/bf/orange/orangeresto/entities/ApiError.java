/*
 * Holds an error reply's message and a list of messages per field name.
 */
package bf.orange.orangeresto.entities;

import java.util.List;
import java.util.Map;

public class ApiError {
    String message;

    Map<String, List<String>> errors;

    public String getMessage() {
        return message;
    }

    public Map<String, List<String>> getErrors() {
        return errors;
    }
}
