/*
 * Shows the image settings screen with brightness and contrast sliders fed from settingValues,
 * where key 0 holds brightness and key 1 contrast, plus a WDR switch. The sliders are rebuilt on
 * each onResume and hand every move to an ImageSettingsSeekListener, which writes the new value
 * back into settingValues and flags the controller as changed. The switch appears only when the
 * user info allows it.
 */
package app.admin2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.device.IntercomInfo;
import app.ui.CheckedChangeListener;
import app.ui.MultiCallbackHandler;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.view.element.MenuListElement;

import java.util.HashMap;

public class ImageSettingsFragment extends AdminBaseFragment {

    /**
     * Keyed by Integer 0 and 1; when a key has no value, onResume leaves that slider unset.
     */
    public HashMap settingValues = new HashMap();
    public IntercomInfo user;

    @Override
    public final String getTitleText() {
        return getString(R.string.admin_configure_doorcom_imagesettings_title);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layoutId = R.layout.fragment_admin_image_settings;
        super.onCreateView(inflater, container, savedInstanceState);
        // user is taken from the controller after the base view setup, and onResume reads it.
        user = controller.info;
        return rootView;
    }

    @Override
    public final void onResume() {

        super.onResume();
        MenuListElement brightness = (MenuListElement) findViewById2(
                R.id.fragment_admin_image_settings_brightness);
        MenuListElement contrast = (MenuListElement) findViewById2(
                R.id.fragment_admin_image_settings_contrast);
        MenuListElement wdr = (MenuListElement) findViewById2(
                R.id.fragment_admin_image_settings_wdr_mle);

        Integer brightnessValue = (Integer) settingValues.get(0);
        Integer contrastValue = (Integer) settingValues.get(1);
        HashMap hashmap1 = new HashMap();
        hashmap1.put(Integer.valueOf(0), Integer.valueOf(255));
        hashmap1.put(Integer.valueOf(1), Integer.valueOf(255));
        // Both maps hold 255 for keys 0 and 1, so brightnessMax and contrastMax each come out as
        // 255, the slider's upper bound.
        Integer brightnessMax = (Integer) hashmap1.get(Integer.valueOf(0));

        HashMap hashmap = new HashMap();
        hashmap.put(Integer.valueOf(0), Integer.valueOf(255));
        hashmap.put(Integer.valueOf(1), Integer.valueOf(255));
        Integer contrastMax = (Integer) hashmap.get(Integer.valueOf(1));

        if (brightnessValue != null && brightnessMax != null) {
            brightness.setSlider(brightnessMax.intValue(), brightnessValue.intValue(),
                    new ImageSettingsSeekListener(this, 0));
        }
        if (contrastValue != null && contrastMax != null) {
            contrast.setSlider(contrastMax.intValue(), contrastValue.intValue(),
                    new ImageSettingsSeekListener(this, 1));
        }

        // When demoAllowed is false the switch is hidden and gets no listeners.
        if (user.demoAllowed) {
            wdr.setChecked(user.lastRingValid);
            wdr.setOnCheckedChangeListener(new CheckedChangeListener(this, 2));
            wdr.setActivityProvider(new MultiCallbackHandler(this, 17));
        } else {
            wdr.setVisibility(View.GONE);
        }
    }
}
