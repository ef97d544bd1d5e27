/*
 * Handles two links on the info fragment. Kind 0 opens the open source licences screen, and any
 * other kind opens the privacy policy URL from string resources in another app.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.admin.BaseFragment;
import com.fenbevik.fenbevik.R;
import settings.OssLicencesFragment;

public final class PrivacyPolicyClickListener implements View.OnClickListener {
    public final int kind;
    public final InfoFragment owner;

    public PrivacyPolicyClickListener(InfoFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                BaseFragment fragment1 = owner;
                fragment1.showFragment(new OssLicencesFragment());
                return;
            default:
                Fragment fragment2 = owner;
                // URL to data privacy
                String pp = fragment2.getResources().getString(R.string.info_data_data_privacy_policy_url);
                // ACTION_VIEW passes the parsed URI to whichever app the system resolves.
                // startActivity throws ActivityNotFoundException when no app can handle it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(pp));
                fragment2.startActivity(intent);
                return;
        }
    }
}
