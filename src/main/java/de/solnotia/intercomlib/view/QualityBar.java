/*
 * A small status bar with a connection icon and a connection-quality icon, plus a quality text and
 * two extra views in non-branded layouts. The constructor inflates the layout and picks one of two
 * sets of drawable ids based on the brand check. In the branded set the quality icon is hidden and
 * the extra views and text stay null. updateQuality maps the transport type's ordinal to a
 * connection icon and the numeric quality to good, fair or poor, and showConnecting shows the
 * starting state. The drabeFen flag turns off text updates.
 */
package de.solnotia.intercomlib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.camera.TransportType;
import app.util.AppUtils;

import com.fenbevik.fenbevik.R;

/**
 * Layout for small quality bar view.
 */

public class QualityBar extends RelativeLayout {

    /**
     * The two extra views are looked up only in non-branded builds and stay null otherwise, which
     * is the condition showConnecting tests.
     */
    public View quality1View;
    public View quality2View;
    public final ImageView connectionIcon;
    public final ImageView qualityIcon;
    /**
     * The drawable resource ids are fixed per brand in the constructor. In the non-branded set,
     * "on" and "off" share one id.
     */
    public final int connectionIconOn;
    public final int connectionIconActive;
    public final int connectionIconOff;
    public final int qualityIconGood;
    public final int qualityIconFair;
    public final int qualityIconPoor;
    public final int qualityIconStarting;
    public TextView qualityText;
    /**
     * When true, the quality text is never updated by showConnecting or updateQuality.
     */
    public boolean drabeFen;
    
    public QualityBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.quality_bar, this);

        qualityIcon = findViewById(R.id.imageQualityIcon);
        connectionIcon = findViewById(R.id.imageConnectionIcon);

        if (!AppUtils.isFenbevikBrand()) {
            quality1View = findViewById(R.id.imageQuality1);
            quality2View = findViewById(R.id.imageQuality2);
            connectionIconOff = 2131231156;
            connectionIconOn = 2131231156;
            connectionIconActive = 2131231134;
            qualityIconStarting = 2131231315;
            qualityIconGood = 2131231314;
            qualityIconFair = 2131231313;
            qualityIconPoor = 2131231316;
        } else {
            connectionIconOff = 2131230931;
            connectionIconOn = 2131230932;
            connectionIconActive = 2131230926;
            qualityIconStarting = 2131230927;
            qualityIconGood = 2131230930;
            qualityIconFair = 2131230928;
            qualityIconPoor = 2131230933;
            qualityIcon.setVisibility(View.GONE);
        }

        // drabeFen is still false here, so the text view is looked up in every non-branded
        // build.
        if (!drabeFen && !AppUtils.isFenbevikBrand()) {
            qualityText = findViewById(R.id.tvQualityBarQuality);
        }

        // The flag is reset explicitly to false; callers can change it afterwards with
        // setDrabeFen.
        setDrabeFen(false);
    }

    // Shows the "starting" state of the connection.
    public final void showConnecting() {
        // Runs only when both extra views exist, or in the branded build when the quality icon
        // exists. In any other case the method changes nothing.
        if ((quality1View != null && quality2View != null) || (AppUtils.isFenbevikBrand() && qualityIcon != null)) {
            if (quality1View != null && quality2View != null) {

                ViewGroup.LayoutParams parms1 = quality1View.getLayoutParams();
                ViewGroup.LayoutParams parms2 = quality2View.getLayoutParams();
                quality1View.setVisibility(View.GONE);

                // The params are rebuilt with weight 1, keeping width and height, so both views
                // share space equally inside a LinearLayout parent. Any other parent type throws
                // IllegalStateException with the params' text.
                if (quality1View.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    quality1View.setLayoutParams(new LinearLayout.LayoutParams(parms1.width, parms1.height, 1));
                } else {
                    throw new IllegalStateException(quality1View.getLayoutParams() + "");
                }

                if (quality2View.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    quality2View.setLayoutParams(new LinearLayout.LayoutParams(parms2.width, parms2.height, 1));
                } else {
                    throw new IllegalStateException(quality2View.getLayoutParams() + "");
                }

                // Light grey background (221, 221, 221) for the second view in the starting state.
                quality2View.setBackgroundColor(Color.rgb(221, 221, 221));

                // Show the quality text in "Starting" state
                if (!drabeFen) {
                    qualityText.setText(getResources().getString(R.string.live_connection_starting));
                }
            }

            qualityIcon.setImageResource(qualityIconStarting);
            // A transparent resource clears the connection icon while the connection is starting.
            connectionIcon.setImageResource(android.R.color.transparent);
        }
    }

    /**
     * Updates the view with quality and signal strength information
     */
    public void updateQuality(int quality, TransportType transportType, boolean active) {

        try {
            // the connection icon depends on the position of the transport type
            switch (transportType.ordinal()) {
                case 0:
                    if (active) {
                        connectionIcon.setImageResource(connectionIconOn);
                    } else {
                        connectionIcon.setImageResource(connectionIconOff);
                    }
                    connectionIcon.setVisibility(View.VISIBLE);
                    break;
                case 1:
                case 2:
                    connectionIcon.setImageResource(connectionIconActive);
                    connectionIcon.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    connectionIcon.setVisibility(View.INVISIBLE);
                    break;
            }

            // update quality only if the layout contains quality information
            if (qualityIcon != null) {
                // Thresholds: 85 and above is good, 60 to 84 is fair, and everything lower,
                // including negative values, is poor. For example, 84 and 60 give fair, and 59
                // gives poor.
                if(quality > 84) {
                    if (!drabeFen && qualityText != null) {
                        qualityText.setText(getResources().getString(R.string.qualitybar_good));
                    }
                    qualityIcon.setImageResource(qualityIconGood);
                } else if(quality > 59) {
                    if (!drabeFen && qualityText != null) {
                        qualityText.setText(getResources().getString(R.string.qualitybar_fair));
                    }
                    qualityIcon.setImageResource(qualityIconFair);
                } else {
                    if (!drabeFen && qualityText != null) {
                        qualityText.setText(getResources().getString(R.string.qualitybar_poor));
                    }
                    qualityIcon.setImageResource(qualityIconPoor);
                }
            }
        } catch (Exception e) {
            String text = e.toString();
        }
    }

    /**
     * Affects only later updates; the constructor's text lookup has already run with the flag
     * false.
     */
    public void setDrabeFen(boolean isDrabeFenUsed) {
        this.drabeFen = isDrabeFenUsed;
    }
}
