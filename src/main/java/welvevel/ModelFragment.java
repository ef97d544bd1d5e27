/*
 * Admin screen that lists the device models of one manufacturer: onCreateView reads
 * modelInfo.models into models, shows them through a ListCellAdapter and sends item clicks to
 * ItemClickListener with code 5.
 */
package welvevel;

import app.admin2.AdminBaseFragment;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.ui.ItemClickListener;
import app.ui.ListCellAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.Manufacturer;

import java.util.List;

public class ModelFragment extends AdminBaseFragment {

    public ListView modelList;

    public IntercomDevice typeSettings;
    public IntercomInfo deviceInfo;

    public List models;
    public ListCellAdapter adapter;

    /**
     * Must be set before onCreateView, which dereferences it to get the model list.
     */
    public Manufacturer modelInfo;

    @Override
    public final String getTitleText() {
        return getString(R.string.admin_external_intercom_title);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutId = R.layout.fragment_admin_external_intercom_model;
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // models is read again from modelInfo each time the view is created, so a replaced
        // modelInfo shows up on the next view creation.
        this.models = this.modelInfo.models;
        this.modelList = (ListView) findViewById2(R.id.fragment_admin_external_intercom_type_lv);
        this.adapter = new ListCellAdapter(this.getContext(), this.models);
        this.modelList.setAdapter(this.adapter);
        this.modelList.setOnItemClickListener(new ItemClickListener(this, 5));

        return this.rootView;
    }

}
