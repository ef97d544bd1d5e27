package app.admin;

/**
 * Editor screen of one item of an admin list, as an ItemProvider creates it. The list registers
 * its result listeners (told about a removal) and selection listeners (told whether a save
 * succeeded) on it before the editor opens; the editor hands them to its save and delete tasks.
 */
public abstract class ItemEditor extends ListenerFragment {
}
