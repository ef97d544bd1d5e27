package fenbevik.transponder;

/**
 * The transponder management list as the admin screen opens it with the transponders of a type
 * it has loaded (openTransponderList). It is the management list of {@link NetworkListScreen}:
 * search, swipe to delete, tap to edit, and adding from the tags the device has read.
 */
public class TransponderManagementFragment extends NetworkListScreen {
}
