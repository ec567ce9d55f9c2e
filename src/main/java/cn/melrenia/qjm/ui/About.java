/*
 * Fills an about screen. It shows the app version with a debug or release suffix, and fills the
 * contact phone and mail text views from string resources. It also prepares two diagnostic text
 * views, the push channel id and the current location, which a long press on the version line
 * makes visible.
 */
package cn.melrenia.qjm.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.StorageUtils;
import cn.melrenia.qjm.ui.base.BaseActivity;

import geo.location.LocationInfo;

public class About extends BaseActivity {

    private TextView versionView;

    private TextView pushChannelView;
    private TextView locateInfoView;

    @Override
    protected int getLayoutResId() {
        return R.layout.about;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            versionView = (TextView) findViewById(R.id.about_version);
            // For example, versionName "1.2.0" with debugMode on gives "版本:1.2.0_debug".
            versionView.setText("版本:" + packageInfo.versionName + "_" + (appContext.debugMode ? "debug" : "release"));

            TextView orgTelView = findViewById(R.id.orgTel);
            TextView techMailView = findViewById(R.id.techMail);

            // The text the layout gives this view is used as a format pattern, and its placeholder
            // is filled with the sysTel string resource; the next line does the same for the mail
            // view.
            orgTelView.setText(String.format(String.valueOf(orgTelView.getText()), this.getString(R.string.sysTel)));
            techMailView.setText(String.format(String.valueOf(techMailView.getText()), this.getString(R.string.techSupportMail)));


            pushChannelView = findViewById(R.id.about_push_channelid);

            locateInfoView = findViewById(R.id.about_locate_info);

            // These fields are made selectable so the push id and location text can be copied.
            pushChannelView.setLongClickable(true);
            pushChannelView.setTextIsSelectable(true);

            locateInfoView.setLongClickable(true);
            locateInfoView.setTextIsSelectable(true);


            pushChannelView.setText(appContext.getPushId());

            // Reads only the LiveData's current value once. If no location has arrived yet, the
            // view keeps its layout text and is not updated later.
            LocationInfo locationInfo = appContext.getLocationLiveData().getValue();
            if (locationInfo != null) {
                // Joins district, street address, the location-permission check and then longitude
                // before latitude.
                locateInfoView.setText(locationInfo.getDistrict() + ",街道：" + locationInfo.getAddress() + ",权限:" + StorageUtils.hasPermissions(this, appContext.locationPermissions) + ",经纬度:(" + locationInfo.getLongitude() + "," + locationInfo.getLatitude() + ")");
            }

            versionView.setLongClickable(true);


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }


        // A long press on the version line reveals the two diagnostic views. Returning false marks
        // the long click as not consumed.
        versionView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                pushChannelView.setVisibility(View.VISIBLE);

                locateInfoView.setVisibility(View.VISIBLE);


                return false;
            }
        });
    }


}
