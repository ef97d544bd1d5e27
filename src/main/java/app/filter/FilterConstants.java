/*
 * Holds one shared set of input filters: a lowercase filter and ByteLengthFilter instances for
 * modes 0 to 8 and 11, plus purpose-named aliases that point at those same objects instead of new
 * ones.
 */
package app.filter;

public abstract class FilterConstants {
   public static final LowerCaseFilter lowerCaseFilter = new LowerCaseFilter();
   public static final ByteLengthFilter modeFive = new ByteLengthFilter(5);
   public static final ByteLengthFilter modeSix = new ByteLengthFilter(6);
   public static final ByteLengthFilter modeSeven = new ByteLengthFilter(7);
   public static final ByteLengthFilter modeEight = new ByteLengthFilter(8);
   /**
    * These six are final but assigned only in the static block below, which runs after the field
    * initializers above it in textual order.
    */
   public static final ByteLengthFilter modeEleven;
   public static final ByteLengthFilter modeZero;
   public static final ByteLengthFilter modeOne;
   public static final ByteLengthFilter modeTwo;
   public static final ByteLengthFilter modeThree;
   public static final ByteLengthFilter modeFour;
   /** Names of fingerprints, keypad codes, titles and time actions (mode 6). */
   public static final ByteLengthFilter LATIN_EXT_FILTER = modeSix;
   public static final ByteLengthFilter NAME_FILTER = modeSix;
   public static final ByteLengthFilter TITLE_FILTER = modeSix;
   public static final ByteLengthFilter INPUT_FILTER = modeSix;
   /** Keypad codes (digits). */
   public static final ByteLengthFilter CODE_FILTER = new ByteLengthFilter(1);
   /** Users allowed to call in over SIP (SIP addresses). */
   public static final ByteLengthFilter USER_FILTER = new ByteLengthFilter(0);
   /** User names, passwords and SIP settings (printable ASCII). */
   public static final ByteLengthFilter byteLengthFilter = new ByteLengthFilter(5);
   /**
    * allowedCharsFilter is the very same object as byteLengthFilter, yet both are a separate
    * instance from modeFive even though all three use mode 5.
    */
   public static final ByteLengthFilter allowedCharsFilter = byteLengthFilter;

   static {
      new ByteLengthFilter(9);
      new ByteLengthFilter(10);
      modeEleven = new ByteLengthFilter(11);
      new ByteLengthFilter(12);
      modeZero = new ByteLengthFilter(0);
      modeOne = new ByteLengthFilter(1);
      modeTwo = new ByteLengthFilter(2);
      modeThree = new ByteLengthFilter(3);
      modeFour = new ByteLengthFilter(4);
   }
}
