/*
 * Lets the user pick a city from a list read from the city_bus table, indexed by the first letter
 * of each city's pinyin key, with a header row that shows a one-shot location result. onCreate
 * reads the saveLocate extra and asks for phone-state and location permissions on Android M and
 * later. When locationGranted is true and all three permissions are granted, it starts a Tencent
 * location request whose callback fills the header row. initViews then wires the side bar, loads
 * and sorts the cities, and attaches the header and adapter. A click on the enabled header or on a
 * city stores the name in DataCache under "city" unless saveLocate is false, returns it in the
 * "city" extra with result code 1, and finishes.
 */
package cn.melrenia.qjm.compotent.selectcity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.compotent.selectcity.view.CityComparator;
import cn.melrenia.qjm.compotent.selectcity.view.CityItem;
import cn.melrenia.qjm.compotent.selectcity.view.SideBar;
import cn.melrenia.qjm.db.CityDatabaseHelper;
import cn.melrenia.qjm.ui.base.BaseActivity;

import app.storage.DataCache;
import cn.melrenia.qjm.common.DialogUtils;
import cn.melrenia.qjm.common.NavigationHelper;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 按拼音索引选择城市的Activity
 */
public class MainActivity extends BaseActivity {

    /**
     * Letter index beside the list; it must be assigned before loadCities runs, because
     * buildCityItems hands it the sorted letter list.
     */
    private SideBar sideBar;
    private TextView dialogTextView;
    private ListView cityListView;
    private CityAdapter cityAdapter;
    /**
     * Sorted with CityComparator before the adapter is built; adapter item i appears at list
     * position i+1 because of the header row.
     */
    private List<CityItem> cityItems;
    private AppContext appContext;
    private TencentLocationListener locationListener;
    /**
     * City label of the header row; it stays disabled until a location fix succeeds, and the click
     * handler reads that enabled state to decide whether row 0 can be chosen.
     */
    private TextView locationTextView;
    private TextView categoryTextView;
    /**
     * Holds the located district once a fix arrives, then the city the user chose; the header
     * cannot be picked while no fix has succeeded.
     */
    private String currentCity = "曲靖";
    /**
     * Taken from the intent's "saveLocate" extra, default true.
     */
    private boolean saveLocate = true;
    /**
     * Set true directly below Android M, or by the TedPermission grant callback; onCreate checks
     * it before starting location.
     */
    private boolean locationGranted = false;

    /**
     * Bound to btn_back clicks by x.view().inject in onCreate; it finishes without calling
     * setResult, so the caller gets the default canceled result.
     */
    @Event(R.id.btn_back)
    private void back(View view){
        finish();
    }

    /**
     * Turns the py-to-name map into list items and, as a side effect, gives the side bar its index
     * letters. The category is the upper-cased first character of the py key, except that keys
     * starting with "zhongqing" are filed under C. Keys whose first character is not A–Z get no
     * category and add no letter. For keys "baoding", "beijing", "zhongqing" the items get B, B, C
     * and the side bar receives [B, C].
     */
    private List<CityItem> buildCityItems(LinkedHashMap<String,String> cities){
        List<CityItem> cityItems = new ArrayList<>();
        List<String> category = new ArrayList<>();
        for (String key : cities.keySet()) {
            CityItem cityItem = new CityItem();
            cityItem.setCityName(cities.get(key));
            String category0 = key.substring(0, 1).toUpperCase();
            if(category0.matches("[A-Z]")){
                if(key.startsWith("zhongqing")){
                    cityItem.setCategory("C");
                    category0 = "C";
                }else{
                    cityItem.setCategory(category0.toUpperCase());
                }
                // Each letter enters the index once, however many cities share it.
                if(!category.contains(category0)){
                    category.add(category0);
                }
            }
            cityItems.add(cityItem);
        }
        // Needed because a forced C from a zhongqing key arrives late in py order, after letters
        // such as Y.
        Collections.sort(category);
        sideBar.setIndexText(category);
        return cityItems;
    }

    /**
     * Copies every city_bus row, ordered by py, into a LinkedHashMap keyed by py, so iteration
     * follows the query order. Two rows with the same py leave only the later city name.
     */
    private void loadCities(){
        CityDatabaseHelper cityDatabaseHelper = new CityDatabaseHelper();
        SQLiteDatabase database = cityDatabaseHelper.getDatabase(getApplicationContext());
        LinkedHashMap<String,String> cities = new LinkedHashMap<>();
        Cursor c = database.rawQuery("select cityname,py from city_bus order by py", null);
        while (c.moveToNext()){
            cities.put(c.getString(c.getColumnIndex("py")),
                    c.getString(c.getColumnIndex("cityname")));
        }
        c.close();
        cityItems = buildCityItems(cities);
    }

    /**
     * Builds the header row from the same item layout as the city rows, with the category label
     * hidden and the city label showing a waiting text, a location icon and a pink background. It
     * starts disabled, which the click handler treats as no location yet; the location callback
     * enables it.
     */
    private View createLocationHeader(){
        View headerView = getLayoutInflater().inflate(R.layout.item_select_city, null);
        categoryTextView = headerView.findViewById(R.id.tv_catagory);
        categoryTextView.setVisibility(View.GONE);
        locationTextView = headerView.findViewById(R.id.tv_city_name);
        locationTextView.setText("正在定位您的位置...");
        locationTextView.setEnabled(false);
        @SuppressLint("UseCompatLoadingForDrawables")
        Drawable drawable = getResources().getDrawable(R.drawable.ic_city_location);
        locationTextView.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
        locationTextView.setBackgroundColor(Color.parseColor("#f5729e"));
        // Padding is in pixels, not dp.
        locationTextView.setCompoundDrawablePadding(24);
        return headerView;
    }

    /**
     * Order matters here: sideBar must be found before loadCities, and cityAdapter must exist
     * before any side-bar touch uses it.
     */
    private void initViews(){
        sideBar = findViewById(R.id.sidrbar);
        dialogTextView = findViewById(R.id.dialog);
        sideBar.setTextView(dialogTextView);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = cityAdapter.getPositionForSection(s.charAt(0));
                // The +1 skips the header row; if the first B city is adapter item 3, the list
                // scrolls to position 4.
                if(position != -1){
                    cityListView.setSelection(position+1);
                }
            }
        });
        cityListView = findViewById(R.id.country_lvcountry);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String city;
                LogUtil.e("tv_city_name.isEnabled:" + locationTextView.isEnabled());
                // Position 0 is the header row and city rows are shifted by one, so list position
                // 5 maps to adapter item 4.
                if(position == 0){
                    if(!locationTextView.isEnabled()){
                        NavigationHelper.showToastDuration(MainActivity.this, "还没有自动定位到您的位置，可以从列表中手动选择", 3000);
                        return;
                    }
                    city = currentCity;
                }else{
                    CityItem cityItem = (CityItem) cityAdapter.getItem(position - 1);
                    city = cityItem.getCityName();
                }
                LogUtil.e("用户选择的城市：" + city);
                currentCity = city;
                locationTextView.setText(currentCity);
                // When the caller passes saveLocate=false, the choice is returned but not stored.
                if(saveLocate){
                    DataCache.getInstance().putString("city", currentCity);
                }
                Intent intent = new Intent();
                intent.putExtra("city", currentCity);
                // Result code 1 with the city in the "city" extra is what the caller reads in
                // onActivityResult.
                setResult(1, intent);
                finish();
            }
        });
        // buildCityItems, reached from here, uses sideBar, so this call cannot move above
        // findViewById(R.id.sidrbar).
        loadCities();
        Collections.sort(cityItems, new CityComparator());
        cityAdapter = new CityAdapter(this, cityItems);
        // The header is added before setAdapter, as older ListView versions require; this also
        // creates locationTextView, which the click handler reads.
        cityListView.addHeaderView(createLocationHeader());
        cityListView.setAdapter(cityAdapter);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.select_city_main);
        super.onCreate(savedInstanceState);
        //使用Xutils注解时必须加上
        x.view().inject(this);
        appContext = (AppContext) getApplication();
        Intent intent = getIntent();
        // Defaults to true, so a caller that sends no extra gets the choice stored.
        saveLocate = intent.getBooleanExtra("saveLocate", true);
        // On M and later TedPermission shows the rationale and asks for the three permissions; on
        // denial a non-cancelable dialog explains that auto-location is off and clears
        // locationGranted when dismissed.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            TedPermission.with(this)
                    .setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            locationGranted = true;
                            LogUtil.e("App已经成功获得授权");
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {
                            DialogUtils.showNotCancelableDialog(MainActivity.this,
                                    "用户拒绝了" + getString(R.string.app_name) + "的权限申请","由于没有获取到授权，自动定位功能不可用",
                                    new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                                            dialog.dismissWithAnimation();
                                            locationGranted = false;
                                        }
                                    })
                                    .show();
                        }
                    })
                    .setDeniedMessage("由于上次使用时，您拒绝了App的权限请求\n\n如果您需要继续使用 \n\n请务必点击 [设置] 然后点击 [权限] 在列表中打开 "+getString(R.string.app_name)+" 的权限请求.")
                    .setRationaleMessage( getString(R.string.app_name)+" 正在申请手机定位的权限\n\npp需要此权限来自动定位您大体的位置\n\n请在后续弹出的对话框中点击[允许/授权]\n\n 否则拒绝此权限您将无法使用此功能.")
                    .setGotoSettingButtonText("设置")
                    .setRationaleConfirmText("确定")
                    .setDeniedCloseButtonText("拒绝")

                    .setPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    .check();
        }else{
            // Below M, permissions are granted at install time, so the flag is set directly.
            locationGranted = true;
        }

        // Location starts only when locationGranted is already true at this point and
        // PackageManager reports each permission as granted.
        if(locationGranted){
            PackageManager pkgManager = getPackageManager();
            boolean sdCardWritePermission =
                    pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

            boolean locationFinePermission =
                    pkgManager.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getPackageName()) == PackageManager.PERMISSION_GRANTED;
            boolean locationCoursePermission =
                    pkgManager.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, getPackageName()) == PackageManager.PERMISSION_GRANTED;
            // Location starts only if all three permissions are currently granted, including
            // READ_PHONE_STATE. The one-shot fix runs in the foreground and needs no background location.
            if(sdCardWritePermission && locationFinePermission && locationCoursePermission){
                // 拿到定位对象
                @SuppressLint("WrongConstant") final TencentLocationManager locationManager = TencentLocationManager.getInstance(this);
                locationManager.setDeviceID(this, appContext.getPushId());
                // 新建一个定位请求
                final TencentLocationRequest locationRequest = TencentLocationRequest.create();
                // Administrative-area level, so the result carries the district read by
                // getDistrict below.
                locationRequest.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA);
                locationListener = new TencentLocationListener() {
                    @Override
                    public void onLocationChanged(TencentLocation tencentLocation, int i, String region) {//定位结果
                        // Both branches remove the listener after the first callback, so this is a
                        // single fix rather than continuous tracking.
                        if(i == TencentLocation.ERROR_OK){
                            // The located place fills the header row, which can then be chosen.
                            currentCity = tencentLocation.getDistrict();
                            locationTextView.setText(currentCity);
                            locationTextView.setEnabled(true);
                            locationManager.removeUpdates(locationListener);
                        }else{
                            NavigationHelper.showToastDuration(MainActivity.this, "定位失败,请手动选择", 3000);
                            locationManager.removeUpdates(locationListener);
                        }
                    }

                    @Override
                    public void onStatusUpdate(String s, int i, String s1) {//GPS状态变化

                    }
                };
                //开始监听定位
                int startPos = locationManager.requestLocationUpdates(locationRequest, locationListener);
                // requestLocationUpdates returns 0 once the listener is registered; any other value
                // is an error code, shown only as a "location unavailable" toast.
                if(startPos != 0){
                    NavigationHelper.showToastDuration(MainActivity.this, "当前定位不可用", 3000);
                }
            }
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        // locationListener is null when location never started; the try/catch ignores any
        // exception removeUpdates throws, in that case or any other.
        super.onDestroy();
        try{
            TencentLocationManager.getInstance(this).removeUpdates(locationListener);
        }catch (Exception e){
        }
    }
}
