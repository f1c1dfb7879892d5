package bf.orange.orangeresto.events;

/**
 * Posted when the API offers a newer version of the app than the installed one.
 */
public class UpdateOrestoEvent {
}
