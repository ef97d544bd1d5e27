/*
 * Shows whether the cloud recording pro subscription is currently valid and, if so, until which
 * date, and attaches click handlers to the trial request and info buttons. onCreateView binds the
 * views and then calls refreshValidUntil, which reads controller.info and shows either the
 * valid-until label and date or the no-subscription text.
 */
package app.admin2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.device.IntercomInfo;
import app.ui.ClickDispatcher;

import com.fenbevik.fenbevik.R;

import java.text.DateFormat;
import java.util.Date;

public class CloudRecordingProFragment extends AdminBaseFragment
{
    public Button  info_link_btn;
    public TextView value_valid_until_tv;
    public TextView label_valid_until_tv;
    public TextView no_subscription_tv;
    /**
     * Last expiry date read from controller.info; it can be null.
     */
    public Date validUntil;
    @Override
    public final String getTitleText()
    {
        return getString(R.string.admin_configure_doorcom_cloudrecording_pro_trial_title);
    }
    /**
     * Does nothing until onCreateView has bound the text views. The date is shown only when it is
     * non-null and the valid flag is set, formatted in the long date style of the default locale;
     * otherwise the no-subscription text is shown.
     */
    public final void refreshValidUntil()
    {
        if( value_valid_until_tv != null )
        {
            IntercomInfo model = controller.info;

            validUntil = model.cloudRecordingValidUntil;
            if( validUntil != null && model.cloudRecordingValid )
            {
                label_valid_until_tv.setVisibility( View.VISIBLE );
                value_valid_until_tv.setVisibility( View.VISIBLE );
                no_subscription_tv.setVisibility( View.GONE );
                value_valid_until_tv.setText( DateFormat.getDateInstance(DateFormat.LONG).format( validUntil.getTime() ));
            }
            else
            {
                label_valid_until_tv.setVisibility( View.GONE );
                value_valid_until_tv.setVisibility( View.GONE );
                no_subscription_tv.setVisibility( View.VISIBLE );

                if( validUntil != null )
                {
                    String info_text = DateFormat.getDateInstance(DateFormat.LONG).format( validUntil.getTime() );
                }
            }
        }
    }
    /**
     * layoutId is set before the base onCreateView runs; the views are looked up only after that
     * call.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        layoutId = R.layout.fragment_admin_cloud_recording_pro_subscription;
        super.onCreateView(inflater, container, savedInstanceState);

        ((Button) findView(R.id.fragment_admin_cloud_recording_pro_subscription_request_trial_btn)).setOnClickListener( new TrialRequestClickListener( this ) );

        info_link_btn           = (Button) findView( R.id.fragment_admin_cloud_recording_pro_subscription_info_link_btn );
        value_valid_until_tv    = (TextView) findView( R.id.fragment_admin_cloud_recording_pro_subscription_valid_until_tv2 );
        label_valid_until_tv    = (TextView) findView( R.id.fragment_admin_cloud_recording_pro_subscription_valid_until_tv1 );
        no_subscription_tv      = (TextView) findView( R.id.fragment_admin_cloud_recording_pro_subscription_no_subscription_tv );

        RelativeLayout valid_until_rl = (RelativeLayout) findView( R.id.fragment_admin_cloud_recording_pro_subscription_valid_until_rl );

        info_link_btn.setOnClickListener( new ClickDispatcher( this, 14 ) );

        // Runs last because refreshValidUntil returns early while value_valid_until_tv is still
        // null.
        refreshValidUntil();
        return rootView;
    }
}
