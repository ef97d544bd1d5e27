package enums;

/** An enum whose constants have fixed numbers on the wire (protocol buffer enum values). */
public interface NumberedEnum {

    /** The number of the constant. */
    int getNumber();
}
