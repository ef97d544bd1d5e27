/*
 * Keeps an edited name as plain public fields with no behaviour of its own. Other code reads
 * nameFormat to know which of the three strings currently holds the name.
 */
package app.admin2;

/**
 * Holds a name being edited in one of three formats (nameFormat 1 full name, 2 first name, 3 last
 * name); the text watcher of the name field keeps the field of the chosen format and clears the
 * others.
 */
public class AdminNameFragment extends AdminBaseFragment {

    /** 0 for no name, else 1 full name, 2 first name, 3 last name. */
    public int nameFormat;
    public String fullName;
    public String firstName;
    public String lastName;

}
