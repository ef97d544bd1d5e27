/*
 * Builds the last screen of the reset flow, and emailAddress, set before the view is created,
 * decides its form. If emailAddress is null, the email block is made visible, the prompt asks for
 * an address, and the field gets a validating watcher and a change watcher. Otherwise the info
 * text names the known address. In both cases the finish button gets the same click listener.
 */
package app.settings.factoryreset;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.view.FilteredTextWatcher;

import app.device.DeviceListItem;

import app.admin.BaseFragment2;
import app.admin2.InputChangeWatcher;

import app.filter.FilterConstants;

import fenbevik.transponder.TransponderClickListener;

public class FactoryResetFinishFragment
  extends BaseFragment2
{
  public EditText emailField;
  /**
   * Only a null value shows the input block; an empty string takes the other branch and is put
   * into the message as it is.
   */
  public String emailAddress;
  public DeviceListItem deviceInfo;
  public String savedEmail;
  public TextView infoText;
  
  public FactoryResetFinishFragment() {}
  
  @Override
  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    layoutId = R.layout.fragment_settings_factory_reset_finish;
    
    super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
    infoText = ((TextView)findViewById2(R.id.fragment_settings_factory_reset_finish_text_tv));
    
    emailField = ((EditText)findViewById2(R.id.fragment_settings_factory_reset_finish_mail_et));
    RelativeLayout localRelativeLayout = (RelativeLayout)findViewById2(R.id.fragment_settings_factory_reset_finish_mail_rl);
    if (emailAddress == null)
    {
      // No address known yet: let the user enter one
      localRelativeLayout.setVisibility(View.VISIBLE);
      
      infoText.setText(R.string.reset_factory_enter_email);
      EditText localEditText = emailField;
      getActivity();
      // The validating watcher gets this character filter and a 300-character length limit, and
      // uses the invalid-email string as its error text.
      InputFilter[] modeFour = { FilterConstants.modeFour };
      InputFilter[] length = { new InputFilter.LengthFilter(300) };
      TextWatcher watcher = new FilteredTextWatcher(modeFour, length, R.string.common_invalid_email, null, getActivity());
      localEditText.addTextChangedListener(watcher);
      
      // Both listeners stay on the field and run on every edit; the second reports changes back to
      // this fragment.
      emailField.addTextChangedListener(new InputChangeWatcher(this, 12));
    }
    else
    {
      // The address fills the format placeholder of the message string.
      infoText.setText(getString(R.string.reset_factory_document_to_email, new Object[] { emailAddress }));
    }
    ((Button)findViewById2(R.id.fragment_settings_factory_reset_finish_btn)).setOnClickListener(new TransponderClickListener(this, 4));
    
    return rootView;
  }
}
