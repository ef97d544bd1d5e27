/*
 * Small-layout variant of the display admin screen, built on AdminDisplayFragment, that adds a
 * staged skip-welcome-screen flag. loadSettings copies the flag in, bindViews shows it on a menu
 * element and fills two labels from custom strings, and confirmSelection, buildSettingsCopy and
 * saveTexts carry the flag back out.
 */
package app.admin.display;

import app.device2.DisplayModule;
import app.device2.ModuleGroup;
import app.ui.CheckedChangeListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.view.element.MenuListElement;

public class AdminDisplaySmallFragment extends AdminDisplayFragment
{
  /**
   * Staged copy of settings.skipWelcomeScreen, filled by loadSettings and written back by
   * saveTexts.
   */
  public boolean skipWelcomeScreen;

  @Override
  public final void confirmSelection() {
    // Both are reset before the comparison, so a change seen in an earlier confirm does not carry
    // over.
    settingsChanged = false;
    pendingResults.clear();

    // For a TDSP module a different skip flag does not count as a change.
    if (!settings.isTdspModule() && skipWelcomeScreen != settings.skipWelcomeScreen) {
      settingsChanged = true;
    }

    // Runs after the flag check, so the base sees settingsChanged already set when the flag
    // differs.
    super.confirmSelection();
  }

  @Override
  public final DisplayModule buildSettingsCopy()
  {
    // The base copy is taken first, then the staged flag is applied on top.
    DisplayModule copy = super.buildSettingsCopy();
    copy.skipWelcomeScreen = skipWelcomeScreen;
    return copy;
  }

  @Override
  public final void loadSettings(DisplayModule settings) {
    super.loadSettings(settings);
    skipWelcomeScreen = settings.skipWelcomeScreen;
  }

  @Override
  public final void bindViews()
  {
    super.bindViews();
    MenuListElement useWelcomeElement = (MenuListElement)findViewById2(R.id.admin_display_welcome_screen_mle);
    ViewGroup backgroundLayout = (ViewGroup)findViewById2(R.id.admin_display_background_cl);
    TextView accessCodeText = (TextView)findViewById2(R.id.admin_display_access_code_tv);
    TextView nameDirectoryText = (TextView)findViewById2(R.id.admin_display_name_directory_tv);
    // Each label is filled only when its group exists, with the text chosen by resolveGroupText
    // for the current language.
    ModuleGroup group = (ModuleGroup)settings.customStrings.get("access-code");
    if (group != null) {
      String text = resolveGroupText(group, settings.language);
      accessCodeText.setText(text);
    }
    ModuleGroup group2 = (ModuleGroup)settings.customStrings.get("name-directory");
    if (group2 != null) {
      String text2 = resolveGroupText(group2, settings.language);
      nameDirectoryText.setText(text2);
    }
    // The welcome-screen element is checked according to the staged skip flag.
    useWelcomeElement.setChecked(skipWelcomeScreen);
    useWelcomeElement.setOnCheckedChangeListener(new CheckedChangeListener(this, 5));
  }

  @Override
  public final void saveTexts()
  {
    super.saveTexts();
    settings.skipWelcomeScreen = skipWelcomeScreen;
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The small layout is chosen before the base inflates the view.
    layoutId = R.layout.fragment_admin_display_small;
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    return rootView;
  }
}
