package callback;

/**
 * Callback kept by an item group for whoever handles that group.
 */
public interface GroupCallback {
}
