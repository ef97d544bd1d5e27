/*
 * Base screen for per-entry security switches: a subclass supplies addEntries, which calls
 * addSecurityEntry once per entry to inflate a row into the container. Every onResume empties the
 * container and rebuilds all rows, so changes made elsewhere show up without duplicating rows.
 * onCreateView must run first, because it sets the inflater, the container and the biometrics
 * manager that row building uses.
 */
package settings;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.action.TypedHolder;
import app.admin.BaseFragment2;
import app.fenbevik.core.AppSecurityManager;
import app.ui.CheckedChangeListener2;
import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

/**
 * Lists entries whose password protection and biometrics use can be
 * enabled or disabled one by one.
 * <p/>
 * related Layout: fragment_settings_security.xml
 */
public abstract class SecurityFragment extends BaseFragment2 {
    public AppSecurityManager biometrics;
    public View container;
    public LayoutInflater inflater;
    /**
     * Optional; when set, SecurityToggleListener2 casts its target to DeviceClickListener2 and
     * marks that target's owner as changed on each user toggle.
     */
    public TypedHolder lockState;

    public final void addSecurityEntry(String title, boolean enabled, boolean biometricsEnabled, SecurityListener listener) {
        // The row is inflated without attaching, so its layout params come from the container; the
        // finished row is added at the end.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.security_entry, (ViewGroup) container, false);
        RelativeLayout biometricsLayout = (RelativeLayout)layout.findViewById(R.id.settings_security_biometrics_container_rl);
        TextView text = (TextView) layout.findViewById(R.id.settings_security_title);
        Switch enableSwitch = (Switch) layout.findViewById(R.id.settings_security_enable_sw);
        Switch biometricsSwitch = (Switch) layout.findViewById(R.id.settings_security_use_biometrics_sw);
        View div = layout.findViewById(R.id.settings_security_divider);
        // The biometrics row and its divider are hidden below API 23 or when no fingerprint is
        // available; with protection off, the row stays visible but disabled.
        boolean hardwareAndroid = Build.VERSION.SDK_INT < 23 || !this.biometrics.isFingerprintAvailable(this.getContext()) ? true : false;
        if (hardwareAndroid) {
            biometricsLayout.setVisibility(View.GONE);
            div.setVisibility(View.GONE);
        }
        if (!enabled) {
            DialogUtils.setEnabledRecursive(biometricsLayout, false);
        }

        // Both switches get their starting states before their listeners are attached, so building
        // a row fires no callbacks.
        biometricsSwitch.setChecked(biometricsEnabled);
        enableSwitch.setChecked(enabled);
        text.setText(title);

        enableSwitch.setOnCheckedChangeListener(new SecurityToggleListener2(this, title, enableSwitch, listener, biometricsLayout, biometricsSwitch));
        biometricsSwitch.setOnCheckedChangeListener(new CheckedChangeListener2(this, listener, 3));

        ((ViewGroup) container).addView(layout);
    }

    public abstract void addEntries();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutId = R.layout.fragment_settings_security;
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        this.inflater = getLayoutInflater();
        this.container = findViewById2(R.id.fragment_settings_security_container_ll);
        this.biometrics = AppSecurityManager.getInstance();
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        ((ViewGroup) container).removeAllViews();
        addEntries(); // calls addSecurityEntry
    }
}
