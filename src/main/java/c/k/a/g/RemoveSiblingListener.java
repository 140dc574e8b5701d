package c.k.a.g;

/**
 * Told when the user removes a sibling from the profile list.
 */
public interface RemoveSiblingListener {

    void onRemoveSibling(int enrollmentId);
}
