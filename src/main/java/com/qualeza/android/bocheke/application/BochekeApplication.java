/*
 * Application singleton that, when the process starts, initializes the Baidu map SDK, starts a
 * location client that reports a fix every 5000 ms, configures Universal Image Loader, and
 * triggers the CommonUtils parking upload and city-list download. Static accessors expose the
 * instance, a lazily opened SQLite database, and SharedPreferences-backed values such as the
 * token, car coordinates, fee floats, city and parking JSON, and the login flag. The inner
 * location listener writes the latest address, city and coordinates into shared fields. It also
 * seeds the stored car position when no position is stored yet. Opened activities are kept in a
 * list so they can all be finished together. Every static accessor that calls getApplication
 * depends on onCreate having already stored the instance.
 */
package com.qualeza.android.bocheke.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.qualeza.android.bocheke.beans.RecommendAppBean;
import com.qualeza.android.bocheke.database.DatabaseOpenHelper;
import com.qualeza.android.bocheke.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BochekeApplication extends Application {

    /**
     * Set to true after the first usable location fix. Nothing here sets it back to false.
     */
    public static boolean isHaveLocation= false;
    /**
     * Assigned in onCreate. Until then getApplication returns null, so the static preference and
     * database helpers cannot be used earlier.
     */
    private static BochekeApplication bochekeApplication;
    /**
     * Cached handle shared by getDataBase and closeDataBase. After it is closed, the next
     * getDataBase call opens a new one.
     */
    private static SQLiteDatabase database;
    private static DatabaseOpenHelper databaseOpenHelper;
    /**
     * Cache for the DATAKEY preference file only. The token, city, parking and login values each
     * live in their own preference file and are looked up on every call.
     */
    private static SharedPreferences sharedPreferences;
    private static final String DATAKEY = "dataKey";
    private static final String CONFIG_SLIDE_ISFIRST = "config_slide_first";
    /**
     * Car latitude and longitude are stored as ints in degrees multiplied by 1e6. A stored 0 means
     * no position has been saved.
     */
    public static final String CARLATKEY = "car_Lat";
    public static final String CARLONKEY = "car_Lon";
    public static final String CITY_KEY = "city_list";
    public static final String PARKING_KEY = "parking_list";
    private static final String LOGINKEY = "login_key";
    public LocationClient mLocationClient;
    public GeofenceClient mGeofenceClient;
    public MyLocationListener mMyLocationListener;
    public TextView mTv;

    /**
     * Static list whose reference is replaced as a whole by setAddAppsList.
     */
    public static List<RecommendAppBean> beanList = new ArrayList<RecommendAppBean>();

    // 经纬度
    public static String currentAddressName;
    public static String currentCityName;
    /**
     * Degrees times 1e6, truncated to int. For example, 39.915123 becomes 39915123.
     */
    public int latitude;
    public int longtitude;

    /**
     * Returned by getNavgationMap. Nothing in this class fills it.
     */
    private HashMap<String, String> mapPckg = new HashMap<String, String>();
    boolean mKeyRight = true;
    private List<Activity> activityGroup= new ArrayList<Activity>(); // activity库，保存程序中打开的activity，用来退出的时候同一用
    @Override
    public void onCreate() {
        super.onCreate();

        bochekeApplication = this;
        // The map SDK is initialized first, before the location client and any map use elsewhere
        // in the app.
        SDKInitializer.initialize(this);

        mLocationClient = new LocationClient(getApplicationContext());
        mMyLocationListener = new MyLocationListener();
        // The listener is registered before start() so that it receives the first fix.
        mLocationClient.registerLocationListener(mMyLocationListener);
        mGeofenceClient = new GeofenceClient(getApplicationContext());

        /********************************************************************************************************/
        initImageLoader(this);
        // 上传停车位信息
        CommonUtils.UpLoadParkingInfo();
        // 城市列表, 各页面首次使用时即可用当前城市
        CommonUtils.downLoadCityList();
        /********************************************************************************************************/
        LocationClientOption option = new LocationClientOption();
        // bd09ll asks for Baidu-datum latitude and longitude. Scan span 5000 requests a fix every
        // 5 seconds. Address output is enabled so getAddrStr and getCity are filled.
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        option.setAddrType("all");
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        /********************************************************************************************************/
    }

    public static BochekeApplication getApplication() {

        return bochekeApplication;
    };

    /**
     * 获取数据库实例
     *
     * @return
     */
    public static SQLiteDatabase getDataBase() {

        // The helper is created lazily from the stored application instance, so onCreate must have
        // run first.
        if (databaseOpenHelper == null) {
            databaseOpenHelper = new DatabaseOpenHelper(bochekeApplication);
        }
        // Returns the cached handle while it is open; otherwise a writable database is taken from
        // the helper and cached, so closeDataBase can close it.
        return database != null && database.isOpen() ? database
                : (database = databaseOpenHelper.getWritableDatabase());

    }

    /**
     * Only closes the handle. The field keeps the closed object, and getDataBase replaces it
     * because isOpen returns false.
     */
    public static void closeDataBase() {
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    /**
     * Receives every periodic fix from mLocationClient and updates the shared address, city and
     * coordinate fields.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // 无网络、无权限或服务端出错的定位结果同样是定位失败，保留上次的位置
            if (location == null || location.getLocType() == BDLocation.TypeNetWorkException
                    || location.getLocType() == BDLocation.TypeCriteriaException
                    || location.getLocType() == BDLocation.TypeServerError) {
                Toast.makeText(bochekeApplication, "定位失败", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // Location types other than GPS and network still update the coordinates below, but
            // they leave the previous address and city in place.
            if (location != null) {
                if (location.getLocType() == BDLocation.TypeGpsLocation) {
                    currentAddressName = location.getAddrStr();
                    currentCityName = location.getCity();
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    currentAddressName = location.getAddrStr();
                    currentCityName = location.getCity();
                }

                isHaveLocation = true;
                // For example, a latitude of 31.2304 and a longitude of 121.4737 become 31230400
                // and 121473700.
                latitude = (int) (location.getLatitude() * 1e6);// 得到纬度
                longtitude = (int) (location.getLongitude() * 1e6);// 得到经度
                // The car position is seeded only while either stored coordinate is still 0. Once
                // both are non-zero, later fixes never overwrite them here.
                if(BochekeApplication.this.getApplication().getCarLatFromXml() == 0
                        || BochekeApplication.this.getApplication().getCarLonFromXml() == 0) {
                    BochekeApplication.this.getApplication().setCarLatFromXml(latitude);
                    BochekeApplication.this.getApplication().setCarLonFromXml(longtitude);
                }

                Log.v("LM", "application loacation info : " + currentAddressName + "   city: " + currentCityName + "  lat  " + latitude+"  lon  "+longtitude);
            }
        }
    }

    /**
     * Load tasks run LIFO, so the most recently requested images load first. Threads run at
     * priority NORM_PRIORITY - 2, which is 3. The memory cache keeps one size per URI, and
     * disk-cache file names are MD5 hashes of the URI.
     */
    public static void initImageLoader(Context context) {

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Read from its own "token_key" preference file. Returns an empty string when no token has
     * been saved.
     */
    public static String getAccessToken() {

        String token = getApplication().getSharedPreferences("token_key", Context.MODE_PRIVATE)
                .getString("token_key", "");
        return token;
    }

    public static void setAccessToken(String token) {

        SharedPreferences.Editor editor = getApplication().getSharedPreferences("token_key", Context.MODE_PRIVATE)
                .edit();
        editor.putString("token_key", token);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    /**
     * 获取imageloader
     *
     * @return
     */
    public static ImageLoader getImageLoader() {

        return ImageLoader.getInstance();

    }

    /**
     * 
     * @param loadingImageResource
     *            URI为空时图片
     * @param loadFailImageResource
     *            加载失败时图片
     * @return
     */
    public static DisplayImageOptions getImageLoaderOptions4Round(
            int loadingImageResource, int loadFailImageResource) {
        // Same options as the rectangular variant, but images are drawn with corners rounded by a
        // radius of 40 pixels.
        return getImageLoaderOptions(loadingImageResource, loadFailImageResource, new RoundedBitmapDisplayer(40));
    }

    /**
     * 
     * @param loadingImageResource
     *            URI为空时图片
     * @param loadFailImageResource
     *            加载失败时图片
     * @return
     */
    public static DisplayImageOptions getImageLoaderOptions4Rect(
            int loadingImageResource, int loadFailImageResource) {
        return getImageLoaderOptions(loadingImageResource, loadFailImageResource, new SimpleBitmapDisplayer());
    }

    private static DisplayImageOptions getImageLoaderOptions(
            int loadingImageResource, int loadFailImageResource, BitmapDisplayer bitmapDisplayer) {
        // Images are cached both in memory and on disk, scaled exactly to the target view, and
        // decoded as RGB_565. That format uses 2 bytes per pixel instead of 4 for ARGB_8888. The
        // view is cleared before each load.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(loadingImageResource)
                .showImageOnFail(loadFailImageResource)
                .resetViewBeforeLoading(true).cacheOnDisk(true)
                .cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .displayer(bitmapDisplayer).build();
        return options;
    }

    public static SharedPreferences getXmlInstance() {
        SharedPreferences result;
        // Opens the DATAKEY preference file once and reuses it on later calls.
        if (sharedPreferences == null) {
            result = getApplication().getSharedPreferences(DATAKEY, Context.MODE_PRIVATE);
            sharedPreferences = result;
        } else {
            result = sharedPreferences;
        }
        return result;
    }

    /**
     * Only String and Boolean values are written. Any other type, including null, is ignored
     * without error.
     */
    public void saveDataToXml(String key, Object value) {
        sharedPreferences = getXmlInstance();

        if (value instanceof String) {
            sharedPreferences.edit().putString(key, (String) value).commit();
        } else if (value instanceof Boolean) {
            sharedPreferences.edit().putBoolean(key, (Boolean) value).commit();
        }

    }

    public String getStringDataFromXml(String key) {
        sharedPreferences = getXmlInstance();
        // Returns an empty string when the key is absent.
        return sharedPreferences.getString(key, "");

    }

    public boolean getBooleanDataFromXml(String key) {
        sharedPreferences = getXmlInstance();
        // Returns false when the key is absent.
        return sharedPreferences.getBoolean(key, false);

    }


    public int getCarLatFromXml() {
        sharedPreferences = getXmlInstance();
        // Returns 0 when the key is absent. The location listener treats that 0 as "no car
        // position stored".
        return sharedPreferences.getInt(CARLATKEY, 0);
    }

    public void setCarLatFromXml(int value) {
        sharedPreferences = getXmlInstance();
        sharedPreferences.edit().putInt(CARLATKEY, value).commit();
    }
    public int getCarLonFromXml() {
        sharedPreferences = getXmlInstance();
        return sharedPreferences.getInt(CARLONKEY, 0);
    }

    public void setCarLonFromXml(int value) {
        sharedPreferences = getXmlInstance();
        sharedPreferences.edit().putInt(CARLONKEY, value).commit();
    }
    public void setCarFateFromXml(float value) {
        sharedPreferences = getXmlInstance();
        // The three fee floats are stored under separate keys in the DATAKEY file, and each getter
        // returns 0 when its key is absent.
        sharedPreferences.edit().putFloat("inputFeeUnion", value).commit();
    }
    public float getCarFateFromXml() {
        sharedPreferences = getXmlInstance();
        return sharedPreferences.getFloat("inputFeeUnion", 0);
    }

    public void setCarFate2FromXml(float value) {
        sharedPreferences = getXmlInstance();
        sharedPreferences.edit().putFloat("inputFeeUnionTwo", value).commit();
    }
    public float getCarFate2FromXml() {
        sharedPreferences = getXmlInstance();
        return sharedPreferences.getFloat("inputFeeUnionTwo", 0);
    }
    public void setAllCarFate2FromXml(float value) {
        sharedPreferences = getXmlInstance();
        sharedPreferences.edit().putFloat("inputFeeUnionAll", value).commit();
    }
    public float getAllCarFate2FromXml() {
        sharedPreferences = getXmlInstance();
        return sharedPreferences.getFloat("inputFeeUnionAll", 0);
    }

    /**
     * 配置滑动pref
     *
     * @param ifFirst
     */
    public void resetSlideState(boolean ifFirst) {
        // Stored as a Boolean through saveDataToXml. getSlideState therefore returns false until
        // this has been called with true.
        saveDataToXml(CONFIG_SLIDE_ISFIRST, ifFirst);
    }

    public boolean getSlideState() {
        return getBooleanDataFromXml(CONFIG_SLIDE_ISFIRST);
    }

    /**
     * 根据ResourceId获取String数据
     *
     * @param resId
     * @return
     */
    public String getStringData(int resId) {
        return getResources().getString(resId);
    }

    public HashMap<String, String> getNavgationMap() {

        return mapPckg;
    }

    // 关闭每一个list内的activity
    public void clearActivityGroup() {
        // The loop runs over a copy, so removing entries from activityGroup inside it does not
        // break the iteration. An exception for one activity is swallowed, so the remaining
        // activities are still handled.
        if (activityGroup !=null){
            if (activityGroup.size()>0){
                List<Activity> ag = new ArrayList<Activity>();
                ag.addAll(activityGroup);
                for(Activity a:ag){
                    try {
                        if(!a.isFinishing() &&a!=null){
                            a.finish();
                        }
                        activityGroup.remove(a);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    public List<Activity> getActivityGroup(){
        return activityGroup;
    }

    /**
     * The JSON is stored as its string form in a preference file of the same name. getCityList
     * returns an empty string until a list has been saved.
     */
    public static void saveCityList(JSONObject value){
        // 城市列表
        SharedPreferences sp = getApplication().getSharedPreferences(CITY_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CITY_KEY, value.toString());
        editor.commit();
    }
    public static String getCityList(){
        // 城市列表
        return getApplication().getSharedPreferences(CITY_KEY, Context.MODE_PRIVATE).getString(CITY_KEY, "");
    }

    /**
     * Parking JSON is stored the same way as the city list, under PARKING_KEY, and getParking
     * returns an empty string when nothing has been saved.
     */
    public static void saveParking(JSONObject value){
        // 位置列表
        SharedPreferences sp = getApplication().getSharedPreferences(PARKING_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PARKING_KEY, value.toString());
        editor.commit();
    }
    public static String getParking(){
        // 位置列表
        return getApplication().getSharedPreferences(PARKING_KEY, Context.MODE_PRIVATE).getString(PARKING_KEY, "");
    }
    /**
     * The login flag lives in its own preference file. isLogin returns false until it has been
     * saved as true.
     */
    public static void saveLogin(boolean value){
        SharedPreferences sp = getApplication().getSharedPreferences(LOGINKEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(LOGINKEY, value);
        editor.commit();
    }
    public static boolean isLogin(){
        return getApplication().getSharedPreferences(LOGINKEY, Context.MODE_PRIVATE).getBoolean(LOGINKEY, false);
    }

    /**
     * activity添加到list当中管理
     * @param a activity
     */
    public void addActivity(Activity a) {
        // Duplicates are not checked. Adding the same activity twice leaves two entries, and
        // removeActivity removes only the first of them.
        activityGroup.add(a);
    }

    public void removeActivity(Activity a) {
        if(activityGroup.contains(a)){
            activityGroup.remove(a);
        }
    }


    /**
     * The caller's list is stored directly, not copied, so later changes to it are visible through
     * getAddAppsList.
     */
    public void setAddAppsList(List<RecommendAppBean> beans){

        beanList = beans;
    }
    public List<RecommendAppBean> getAddAppsList(){
        return beanList;
    }
}
