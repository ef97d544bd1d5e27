/*
 * Lets an admin edit a display module's settings: language, two welcome lines, font size, the
 * two-lines and show-code switches, skip-welcome, and per-key custom strings. onResume builds the
 * option lists, binds the views, wires listeners and copies values from settings into the views
 * and into staged fields. The row and choice listeners change those staged fields, and
 * confirmSelection writes them back into settings before the base class runs. onDestroyView calls
 * confirmSelection, so edits are kept when the view goes away. The "custom" language and the
 * custom-strings editor exist only when settings.parsed is true.
 */
package app.admin.display;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.adapter.InputNameWatcher;
import app.admin2.AdminBaseFragment;
import app.device2.DisplayModule;
import app.device2.ModuleGroup;
import app.filter.FilterConstants;
import app.transport.IntArrays;
import app.util.AppUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.library.utils.UTF16FontHandler;
import de.solnotia.intercomlib.view.FilteredTextWatcher;
import de.solnotia.intercomlib.view.element.MenuListElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class AdminDisplayFragment2 extends AdminBaseFragment
{
  public static final int DEFAULT_INDEX = 0;
  public EditText welcomeText1Edit;
  public EditText welcomeText2Edit;
  public TextView currentLanguageText;
  public TextView fontSizeText;
  public Switch twoLinesSwitch;
  public Switch showCodeSwitch;
  public RelativeLayout welcomeLayout;
  public LinearLayout customStringsContainer;
  public TextView customStringsHeader;
  /**
   * Parallel to languageCodes and indexed by languageIndex; both arrays are rebuilt on every
   * onResume.
   */
  public String[] languageNames;
  /**
   * Ends with "custom" only when settings.parsed is true, so its length is seven or six.
   */
  public String[] languageCodes;
  /**
   * The module being edited; it must be set before onResume, which dereferences it immediately.
   */
  public DisplayModule settings;
  public int languageIndex;
  public boolean twoLines;
  public boolean showCode;
  /**
   * Holds two or three labels, depending on the display type checked in onResume.
   */
  public String[] fontSizeNames;
  /**
   * The stored font value copied from settings.fontIndex; it is turned into a list position
   * through IntArrays.minusOne and back through IntArrays.copyPrefix(3) in ChoiceClickListener.
   */
  public int fontSizeIndex;
  public boolean skipWelcomeScreen;
  /**
   * Built once per fragment and attached only to the "qr-code-instruction" custom string row.
   */
  public final FilteredTextWatcher qrInstructionWatcher;
  /**
   * Reset in onCreateView and set after the first load, so a later onResume does not overwrite
   * text the user has typed.
   */
  private boolean welcomeTextsLoaded;

  public AdminDisplayFragment2()
  {
    super();
    getActivity();
    // Character filter for the QR instruction text; the second array caps its length at 120
    // characters.
    final InputFilter[] filters = { FilterConstants.modeSix };
    final InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(120);
    InputFilter[] filters2 = { lengthFilter };
    qrInstructionWatcher = new FilteredTextWatcher(filters, filters2, R.string.invalid_char2, null, getActivity());
  }
  @Override // app.admin2.AdminBaseFragment
  public final void confirmSelection()
  {
    // languageIndex must be a valid position in languageCodes; onResume and ChoiceClickListener
    // keep it within the list shown.
    settings.language = languageCodes[languageIndex];
    settings.welcomeFirst = welcomeText1Edit.getText().toString();
    DisplayModule binding = settings;
    // The RTL flag is recomputed from the field at confirm time, so it always matches the text
    // stored next to it.
    binding.firstRtl = AppUtils.isRtlText(welcomeText1Edit);
    settings.welcomeSecond = welcomeText2Edit.getText().toString();
    DisplayModule displaySettings = settings;
    displaySettings.secondRtl = AppUtils.isRtlText(welcomeText2Edit);
    settings.fontIndex = fontSizeIndex;
    settings.twoLines = twoLines;
    settings.showCode = showCode;
    settings.skipWelcomeScreen = skipWelcomeScreen;
    // The base call comes last, so it sees settings with every staged value already applied.
    super.confirmSelection();
  }
  @Override // app.admin2.AdminBaseFragment
  public final String getTitleText()
  {
    return getString(R.string.admin_display_title);
  }
  public final void updateCustomStringsVisibility()
  {
    final String currentLanguageCode = languageCodes[languageIndex];

    // A plain string compare; it is false for any real language code and for every entry when the
    // list has no "custom" entry.
    final boolean customLanguage = "custom".equals(currentLanguageCode);

    customStringsContainer.setVisibility(customLanguage ? View.VISIBLE : View.GONE);
    customStringsHeader.setVisibility(customLanguage ? View.VISIBLE : View.GONE);
  }
  public final void updateFontSizeText()
  {
    // If the position from IntArrays.minusOne falls outside fontSizeNames, for example a third
    // entry when only two names were built, the exception is printed and the label keeps its old
    // text.
    try {
      String[] stringArray = fontSizeNames;
      int minusOne = IntArrays.minusOne(fontSizeIndex);
      fontSizeText.setText(stringArray[minusOne]);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Set before the base call; the view is then read from rootView rather than from the base's
    // return value.
    layoutId = R.layout.fragment_admin_display;
    // Makes a newly created view load the welcome texts from settings again.
    welcomeTextsLoaded = false;
    super.onCreateView(inflater, container, savedInstanceState);
    return rootView;
  }
  @Override // app.admin2.AdminBaseFragment
  public final void onDestroyView()
  {
    super.onDestroyView();
    // Writes the staged edits into settings whenever the view is torn down, reading the edit
    // fields this fragment still references.
    confirmSelection();
  }
  @Override // app.admin2.AdminBaseFragment
  public final void onResume()
  {
    super.onResume();
    // A parsed module also gets the "custom" choice, which opens the custom-strings editor.
    if (settings.parsed) {
      languageNames = new String[]{
        getResources().getString(R.string.common_language_en),
        getResources().getString(R.string.common_language_de),
        getResources().getString(R.string.common_language_fr),
        getResources().getString(R.string.common_language_es),
        getResources().getString(R.string.common_language_it),
        getResources().getString(R.string.common_language_ru),
        getResources().getString(R.string.common_custom)
      };

      languageCodes = new String[]{
        "en", "de", "fr", "es", "it", "ru", "custom"
      };
    }
    else {
      languageNames = new String[]{
        getResources().getString(R.string.common_language_en),
        getResources().getString(R.string.common_language_de),
        getResources().getString(R.string.common_language_fr),
        getResources().getString(R.string.common_language_es),
        getResources().getString(R.string.common_language_it),
        getResources().getString(R.string.common_language_ru)
      };

      languageCodes = new String[]{
        "en", "de", "fr", "es", "it", "ru"
      };
    }

    final ArrayList<String> fontSizes = new ArrayList();

    final DisplayModule displayModule = settings;

    // List order is the order shown in the font dialog.
    fontSizes.add(getString(R.string.common_small));    // 0 -> fontSizeNames[0]
    fontSizes.add(getString(R.string.common_medium));   // 1 -> fontSizeNames[1]

    // The display type named "FP035QIA10" offers only small and medium.
    if (!"FP035QIA10".equals(displayModule.typeName)) {
      fontSizes.add(getString(R.string.common_large));  // 2 -> fontSizeNames[2]
    }

    fontSizeNames = fontSizes.toArray(new String[fontSizes.size()]);

    welcomeText1Edit = (EditText)findViewById2(R.id.fragment_admin_display_welchome_text_1_et);
    welcomeText2Edit = (EditText)findViewById2(R.id.fragment_admin_display_welchome_text_2_et);
    currentLanguageText = (TextView)findViewById2(R.id.fragment_admin_display_current_language_tv);
    RelativeLayout languageLayout = (RelativeLayout)findViewById2(R.id.fragment_admin_display_choose_language_rl);
    RelativeLayout fontSizeRow = (RelativeLayout)findViewById2(R.id.fragment_admin_display_font_size_rl);
    fontSizeText = (TextView)findViewById2(R.id.fragment_admin_display_font_size_tv);
    RelativeLayout twoLinesLayout = (RelativeLayout)findViewById2(R.id.fragment_admin_display_2_lines_rl);
    twoLinesSwitch = (Switch)findViewById2(R.id.fragment_admin_display_2_lines_sw);
    RelativeLayout showCodeLayout = (RelativeLayout)findViewById2(R.id.fragment_admin_display_show_code_rl);
    showCodeSwitch = (Switch)findViewById2(R.id.fragment_admin_display_show_code_sw);
    welcomeLayout = (RelativeLayout)findViewById2(R.id.fragment_admin_display_welcome_ll);
    RelativeLayout skipWelcomeLayout = (RelativeLayout)findViewById2(R.id.fragment_admin_display_skip_welcome_screen_rl);
    Switch skipWelcomeSwitch = (Switch)findViewById2(R.id.fragment_admin_display_skip_welcome_screen_sw);
    customStringsContainer = (LinearLayout)findViewById2(R.id.fragment_admin_display_custom_strings_container_ll);
    customStringsHeader = (TextView)findViewById2(R.id.fragment_admin_display_custom_strings_container_header);
    MenuListElement useTdspAccessElement = (MenuListElement)findViewById2(R.id.fragment_admin_display_confirm_ringing_mle);
    MenuListElement randomKeypadElement = (MenuListElement)findViewById2(R.id.fragment_admin_display_random_keypad_order_mle);
    MenuListElement showInductionLoopElement = (MenuListElement)findViewById2(R.id.fragment_admin_display_show_hearing_loop_mle);
    // TDSP and DSP modules have no welcome text, so both welcome rows are hidden.
    if (settings.isTdspModule() || settings.isDspModule()) {
      welcomeLayout.setVisibility(View.GONE);
      skipWelcomeLayout.setVisibility(View.GONE);
    }
    if (settings.tdspAccess) {
      useTdspAccessElement.setChecked(settings.confirmRinging);
      // Each optional row gets a listener only when it is shown; otherwise it is hidden and left
      // unwired.
      SettingToggleListener toggleListener = new SettingToggleListener(this, 0);
      useTdspAccessElement.setOnCheckedChangeListener(toggleListener);
    }
    else {
      useTdspAccessElement.setVisibility(View.GONE);
    }
    if (settings.keypadAvailable) {
      randomKeypadElement.setChecked(settings.randomKeypadOrder);
      SettingToggleListener toggleListener2 = new SettingToggleListener(this, 1);
      randomKeypadElement.setOnCheckedChangeListener(toggleListener2);
    }
    else {
      randomKeypadElement.setVisibility(View.GONE);
    }
    // Needs both the module flag and the controller's support.
    if (settings.inductionLoopFlag && controller.info.inductionLoopSupported) {
      showInductionLoopElement.setChecked(settings.inductionLoopVisible);
      SettingToggleListener toggleListener3 = new SettingToggleListener(this, 2);
      showInductionLoopElement.setOnCheckedChangeListener(toggleListener3);
    }
    else {
      showInductionLoopElement.setVisibility(View.GONE);
    }
    if (!settings.hasSkipWelcome) {
      skipWelcomeLayout.setVisibility(View.GONE);
    }
    // The skip switch is wired even when its row is hidden, so skipWelcomeScreen is always staged.
    skipWelcomeSwitch.setChecked(settings.skipWelcomeScreen);
    DisplayToggleListener toggleListener4 = new DisplayToggleListener(this, 0);
    skipWelcomeSwitch.setOnCheckedChangeListener(toggleListener4);
    DisplayRowClickListener rowClick = new DisplayRowClickListener(this, 0);
    languageLayout.setOnClickListener(rowClick);
    // Font size, two-lines and show-code are editable only when the module is enabled; otherwise
    // their rows are hidden.
    if (settings.enabled) {
      fontSizeRow.setOnClickListener(new DisplayRowClickListener(this, 1));
      twoLinesSwitch.setOnCheckedChangeListener(new DisplayToggleListener(this, 1));
      showCodeSwitch.setOnCheckedChangeListener(new DisplayToggleListener(this, 2));
    }
    else {
      fontSizeRow.setVisibility(View.GONE);
      twoLinesLayout.setVisibility(View.GONE);
      showCodeLayout.setVisibility(View.GONE);
    }
    final DisplayModule display = settings;
    if (display != null) {
      // Initialised before createFallbackSpan builds the spans below.
      UTF16FontHandler.init(getActivity());

      // Texts are trimmed and wrapped in fallback spans only on the first resume after
      // onCreateView.
      if (!welcomeTextsLoaded) {
        if (display.welcomeFirst != null) {
          welcomeText1Edit.setText(UTF16FontHandler.createFallbackSpan(display.welcomeFirst.trim()));
        }

        if (display.welcomeSecond != null) {
          welcomeText2Edit.setText(UTF16FontHandler.createFallbackSpan(display.welcomeSecond.trim()));
        }
        welcomeTextsLoaded = true;
      }

      // A new watcher is added to each field on every onResume.
      welcomeText1Edit.addTextChangedListener(DisplayModule.createTextInput(getActivity()));
      welcomeText2Edit.addTextChangedListener(DisplayModule.createTextInput(getActivity()));

      final String savedLang = display.language;

      // Finds the saved code's position; for example, a saved "custom" with parsed false is not in
      // the six-code list, so the index falls back to 0.
      int selectedIndex = -1;

      for (int i = 0; i < languageCodes.length; i++) {
        if (languageCodes[i].equals(savedLang)) {
          selectedIndex = i;
          break;
        }
      }

      if (selectedIndex < 0) {
        selectedIndex = 0;
      }

      languageIndex = selectedIndex;
      currentLanguageText.setText(languageNames[languageIndex]);

      // Stored as-is; only the label derived from it goes through the index mapping.
      fontSizeIndex = display.fontIndex;
      this.updateFontSizeText();

      boolean behavior = false;

      final DisplayModule b2 = settings;
      twoLines = behavior = b2.twoLines;

      showCode = b2.showCode;
      twoLinesSwitch.setChecked(behavior);
      showCodeSwitch.setChecked(showCode);
      skipWelcomeScreen = settings.skipWelcomeScreen;

      // Runs after languageIndex is set, because it reads that index.
      updateCustomStringsVisibility();
    }

    if (settings.parsed) {
      Activity activity = getActivity();
      if (activity != null) {
        String defaultLanguage = Locale.getDefault().getLanguage();
        // Use the device language when custom strings know it, otherwise English
        String curName = "en";
        if (defaultLanguage != null) {
          ArrayList<String> names = ModuleGroup.instances;
          Iterator<String> iter = names.iterator();
          while (iter.hasNext()) {
            String name = iter.next();
            // Wrapping the code in a Locale normalises it before it is compared with each name in
            // ModuleGroup.instances.
            String localeLanguage = (new Locale(defaultLanguage)).getLanguage();
            if (name.equals(localeLanguage)) {
              curName = name;
              break;
            }
          }
        }
        // From here on defaultLanguage holds the matched name or "en", used as the key into each
        // string's attributes.
        defaultLanguage = curName;

        final LayoutInflater inflater = activity.getLayoutInflater();
        // Cleared first, so rebuilding on each resume does not duplicate rows.
        customStringsContainer.removeAllViews();

        final HashMap<String, ModuleGroup> customStrings = settings.customStrings;

        if (customStrings != null) {
          for (final Map.Entry<String, ModuleGroup> entry : customStrings.entrySet()) {
            // Inflated without attaching; the row is added to the container at the end of the loop
            // body.
            View rowView = inflater.inflate(R.layout.listview_1line_edit_text_element, customStringsContainer, false);
            TextView labelView = rowView.findViewById(R.id.listview_1line_edit_text_element_tv);
            EditText valueEdit = rowView.findViewById(R.id.listview_1line_edit_text_element_et);
            valueEdit.setInputType(524288);
            String rawKey = entry.getKey();
            String keySuffix = rawKey.replace("-", "_");
            // A key such as "access-code" becomes "admin_display_custom_string_access_code".
            String resourceName = "admin_display_custom_string_" + keySuffix;
            int resourceId = getResources().getIdentifier(resourceName, "string", context.getPackageName());
            ModuleGroup customString = entry.getValue();
            // Each custom string keeps per-language labels in attributes, keyed by language code.
            final String attributeValue = (String)customString.attributes.get(defaultLanguage);
            String customStringName = customString.name;
            // The label for the chosen language wins over the resource; if neither exists, the row
            // keeps its inflated text.
            if (attributeValue != null) {
              labelView.setText(attributeValue);
              valueEdit.setHint(attributeValue);
            }
            else if (resourceId > 0) {
              labelView.setText(resourceId);
              valueEdit.setHint(resourceId);
            }
            // Gives each row's edit field an id derived from its map entry.
            valueEdit.setId(entry.hashCode());

            // An empty or null name leaves the field blank, so only the hint shows.
            if ((customStringName != null) && (customStringName.length() > 0)) {
              valueEdit.setText(customStringName);
            }

            final String keyPart = rawKey;

            // The QR instruction gets the shared length- and character-limited watcher; every
            // other key gets a fresh DisplayModule watcher.
            TextWatcher watcherToUse = "qr-code-instruction".equals(keyPart)
                ? qrInstructionWatcher
                : DisplayModule.createTextInput(getActivity());

            valueEdit.addTextChangedListener(watcherToUse);

            // Given the field, the map entry and the group, so edits can be tied back to this
            // custom string.
            InputNameWatcher nameWatcher = new InputNameWatcher(valueEdit, entry, customString);
            valueEdit.addTextChangedListener(nameWatcher);

            customStringsContainer.addView(rowView);
            // A divider follows every row, including the last.
            View rView = inflater.inflate(R.layout.listview_divider, null);
            customStringsContainer.addView(rView);
          }
        }
      }
    }
  }
}
