package app.client.core.listener;

/**
 * Told when the user removes a sibling from the profile list.
 */
public interface RemoveSiblingListener {

    void onRemoveSibling(int enrollmentId);
}
