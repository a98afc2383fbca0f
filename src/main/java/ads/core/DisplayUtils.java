/*
 * Static helpers for the weather screens: unit-aware formatting of distance, pressure, wind speed
 * and temperature into SpannableStrings with a large number and a smaller unit, resource bitmap
 * loading, density conversions, screen and device checks, and screenshot saving. The formatters
 * read the unit choice from AppPreferences on every call and take values in miles, mph, hPa and
 * Fahrenheit, converting them only for display. Font sizes are multiplied by display density
 * because AbsoluteSizeSpan(int) takes pixels. The methods at the end delegate to the ones above
 * under other names without changing their results.
 */
package ads.core;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.brivanix.weather.weatherproject.MyApplication;
import com.brivanix.weatherleo.R;
import com.facebook.FacebookSdk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class DisplayUtils {
    static private String screenshotLabel = "Listview and ScrollView item 截图:";

    /**
     * Upper-cases only the first character, e.g. "sunny" gives "Sunny"; an empty string throws
     * StringIndexOutOfBoundsException from charAt(0).
     */
    public static String capitalize(String str) {
        if (!Character.isUpperCase(str.charAt(0)))
            str = Character.toUpperCase(str.charAt(0)) + str.substring(1);
        return str;
    }

    /**
     * 发送邮件
     *
     * @param subject  主题
     */
    public static void sendEmail(Context mContext, String mail, String chooseTitle, String subject) {

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");
        // EXTRA_EMAIL expects an array of recipients, so the single address is wrapped in one.
        i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mail});
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // createChooser makes the user pick a mail app each time instead of using a default
        // handler.
        mContext.startActivity(Intent.createChooser(i, chooseTitle));

    }

    /**
     * 加载drawable目录下的原始图
     */
    public static Bitmap decodeRawBitmap(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // 强制使用RGB_565编码
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // 图片大小被缩小2倍.
        options.inSampleSize = 2;
        // 设置删除图片
        options.inPurgeable = true;
        // 同时设置才会有效
        options.inInputShareable = true;

        Resources res = context.getResources();
        // Decoding the raw stream rather than calling decodeResource skips density scaling, so
        // only the sample size changes the pixel size.
        InputStream is = res.openRawResource(resId);
        // With the sample size of 2 each dimension is halved, so a 200x100 image decodes as
        // 100x50, a quarter of the pixels.
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        // The stream is closed after decoding whether or not decoding returned null.
        closeQuietly(is);
        return bitmap;
    }


    /**
     * Closes a stream that was only read; a failure to close is printed and ignored.
     */
    public static void closeQuietly(InputStream is) {
        try {
            // Only IOException is caught; passing null throws NullPointerException to the caller.
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载VIEW上面的天气图标
     */
    public static Bitmap loadWeatherIcon(Context context, String weather) {

        // Resource names cannot contain '-', so e.g. "partly-cloudy" is looked up as
        // "no_partly_cloudy"; a null weather string throws NullPointerException here.
        weather = weather.replace("-", "_");

        Resources res = context.getResources();
        // getIdentifier returns 0 when no drawable has that name, which the next line turns into
        // the default icon.
        int resId = res.getIdentifier("no_" + weather, "drawable", context.getPackageName());

        resId = resId <= 0 ? R.drawable.weather_icon_01d : resId;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Same decoding options as decodeRawBitmap but without inSampleSize, so the icon keeps its
        // full size.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;

        InputStream is = res.openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        closeQuietly(is);
        return bitmap;
    }


    /**
     * @param numberFont 数字字号
     * @param unitFont   单位字号
     */
    public static SpannableString formatDistance(Context context, float distance, int numberFont, int unitFont) {
        // AbsoluteSizeSpan(int) takes pixels, so the size is scaled by density and truncated: 15
        // at density 1.5 gives 22.
        int _numberFont = (int) (numberFont * context.getResources().getDisplayMetrics().density);
        int _unitFont = (int) (unitFont * context.getResources().getDisplayMetrics().density);
        int unitMode = AppPreferences.getDistanceUnits(context);
        String unit, text;
        // Mode 1 is kilometres, 0 metres, anything else miles. The input is in miles (Dark Sky's US
        // units): 10 gives "16.09 Km" or "16093.44 m". Miles get no conversion and no two-decimal
        // formatting: 3.0 gives "3.0 mi".
        switch (unitMode) {
            case 1:
                unit = " Km";
                // String.format uses the default locale, so the decimal separator can be a comma,
                // e.g. "16,09 Km".
                text = String.format("%.2f", distance * 1.609344f) + unit;
                break;
            case 0:
                unit = " m";
                text = String.format("%.2f", distance * 1609.344f) + unit;
                break;
            default:
                unit = " mi";
                text = distance + unit;
                break;
        }

        SpannableString spannableString = new SpannableString(text);
        // The first span sizes the whole string; the second covers only the trailing unit, e.g.
        // indices 5 to 8 of "16.09 Km", and gives it the unit size.
        spannableString.setSpan(new AbsoluteSizeSpan(_numberFont), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new AbsoluteSizeSpan(_unitFont), text.length() - unit.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * @param numberFont 数字字号
     * @param unitFont   单位字号
     */
    public static SpannableString formatPressure(Context context, float pressure, int numberFont, int unitFont) {
        int _numberFont = (int) (numberFont * context.getResources().getDisplayMetrics().density);
        int _unitFont = (int) (unitFont * context.getResources().getDisplayMetrics().density);
        // Input is in hPa: 1000 gives "100.00 kPa" in mode 3, "0.99 atm" in mode 2, "750.06 mm" in
        // mode 1 and "1000.00 hPa" in mode 0.
        int unitMode = AppPreferences.getPressureUnits(context);
        String unit, text;
        switch (unitMode) {
            case 3:
                unit = " kPa";
                text = String.format("%.2f", pressure * 0.1000000F) + unit;
                break;
            case 2:
                unit = " atm";
                text = String.format("%.2f", pressure * 0.0009869F) + unit;
                break;
            case 1:
                unit = " mm";
                text = String.format("%.2f", pressure * 0.7500617F) + unit;
                break;
            case 0:
                unit = " hPa";
                text = String.format("%.2f", pressure) + unit;
                break;
            default:
                unit = " hPa";
                // Unknown modes show hPa without two-decimal formatting, e.g. "1000.0 hPa".
                text = pressure + unit;
                break;
        }

        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new AbsoluteSizeSpan(_numberFont), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new AbsoluteSizeSpan(_unitFont), text.length() - unit.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableString formatSpeed(Context context, float speed, int numberFont, int unitFont) {
        int _numberFont = (int) (numberFont * context.getResources().getDisplayMetrics().density);
        int _unitFont = (int) (unitFont * context.getResources().getDisplayMetrics().density);
        // Input is in mph: 10 gives "16.09 km/h" in mode 1, "4.47 m/s" in mode 2, "8.69 kn" in
        // mode 3 (10 / 1.150779), "10.00 mph" in mode 0 and "10.0 mph" for any other mode.
        int unitMode = AppPreferences.getWindUnits(context);
        String unit, text;
        switch (unitMode) {
            case 1:
                unit = " km/h";
                float kmh = speed * 1.609344F;
                text = String.format("%.2f", kmh) + unit;
                break;
            case 2:
                unit = " m/s";
                float ms = speed * 0.4470400F;
                text = String.format("%.2f", ms) + unit;
                break;
            case 3:
                unit = " kn";
                float kts = speed / 1.1507790F;
                text = String.format("%.2f", kts) + unit;
                break;
            case 0:
                unit = " mph";
                text = String.format("%.2f", speed) + unit;
                break;
            default:
                unit = " mph";
                text = speed + unit;
                break;
        }

        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new AbsoluteSizeSpan(_numberFont), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new AbsoluteSizeSpan(_unitFont), text.length() - unit.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {

        Bitmap bitmap;

        // A BitmapDrawable hands back its own backing bitmap without drawing anything.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Other drawables are drawn at their intrinsic size; a drawable reporting -1 for
            // either dimension, such as a plain color, makes createBitmap throw
            // IllegalArgumentException.
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;

    }


    /**
     * 判断是否加锁状态
     */
    public static boolean isDeviceSecure(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The passed context is not used; the application context comes from the Facebook SDK,
            // which therefore has to be initialized before this call.
            KeyguardManager keyguardManager = (KeyguardManager) FacebookSdk.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
            return keyguardManager.isKeyguardSecure();
        }
        // Below API 16 the check falls back to reflection on a platform-internal class.
        return isLockPatternSecure(FacebookSdk.getApplicationContext());
    }


    public static boolean isLockPatternSecure(Context context) {
        boolean result = false;

        try {
            // Any failure of the reflective lookup or call, such as the class or method not
            // existing, leaves result false.
            Class<?> lockPatternUtilsCls = Class.forName("com.android.internal.widget.LockPatternUtils");

            Object lockPatternUtils = lockPatternUtilsCls.getConstructor(Context.class).newInstance(context);
            Method method = lockPatternUtilsCls.getMethod("isSecure");
            result = (Boolean) method.invoke(lockPatternUtils);

        } catch (Exception e) {
        }

        return result;
    }

    /**
     * 温度icon
     */
    public static String getTemperatureIcon(Context context) {
        return context.getString(R.string.tem_icon);
    }

    /**
     * 网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            // True only when an active network exists and reports CONNECTED; no
            // ConnectivityManager or no active network gives false.
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Both screen-size methods read the default display from the WindowManager, not the size
        // of any one window.
        Display display = manager.getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        return display.getHeight();
    }


    /**
     * dp 换算成 px
     *
     * @param value   dp
     * @return px
     */
    public static int dpToPx(Context context, int value) {
        Resources r = context.getResources();
        // applyDimension returns a float and the cast truncates: 3 dp at density 1.5 gives 4.5,
        // returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                value, r.getDisplayMetrics());
    }


    /**
     * 以 density 分辨率整数化
     */
    public static int scaleByDensity(double num) {

        // Uses the system's display metrics rather than a context's and rounds to nearest: 3 at
        // density 1.5 gives 4.5, rounded to 5.
        return (int) Math.round(Resources.getSystem().getDisplayMetrics().density * num);

    }

    /**
     * 尺寸资源换算成 dp
     */
    public static float dimenToDp(Context context, int dimenResId) {
        float scale = context.getResources().getDisplayMetrics().density;
        // getDimension returns pixels, and dividing by density gives dp: a 24dp resource at
        // density 2 reads 48, which gives 24.
        float px = context.getResources().getDimension(dimenResId);
        return px / scale;
    }

    /**
     * 截取当前界面可视区域的截图(不含状态栏)
     */
    public static Bitmap captureScreen(Activity activity) {

        View cv = activity.getWindow().getDecorView();
        // The drawing cache renders the whole decor view, which is why the status bar area is
        // cropped off below.
        cv.setDrawingCacheEnabled(true);
        cv.buildDrawingCache();
        Bitmap bmp = cv.getDrawingCache();
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is the height taken by the status bar, which is cut
        // from the top of the capture.
        int statusBarHeight = frame.top;
        System.out.println(statusBarHeight);

        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        // The crop starts at the status bar's lower edge and spans display width by display height
        // minus that edge: a 1080x1920 display with a 72 px bar gives 1080x1848; a region larger
        // than the cached bitmap makes createBitmap throw.
        Bitmap cropped = Bitmap.createBitmap(bmp, 0, statusBarHeight, width,
                height - statusBarHeight);
        // The cache is released only after cropping, since the crop reads from it.
        cv.destroyDrawingCache();
        return cropped;
    }


    /**
     * 保存图片
     */
    public static boolean saveBitmap(Bitmap bitmap, String filePath) {
        // Returns true once the PNG is written and the stream closed, after the image is put in
        // the gallery, and false when the file cannot be opened or written.
        boolean result = false;
        File file = new File(filePath);
        try (FileOutputStream fos = new FileOutputStream(filePath)) {
            if (null != fos) {
                // PNG is lossless, so the quality value 90 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                // result becomes true once the PNG is written; nothing in the gallery steps below
                // sets it back to false.
                result = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return result;
        }

        // 把文件插入到系统图库
        try {
            // insertImage adds the saved file to the MediaStore with the file path as its title;
            // failures here are printed and do not change the return value.
            MediaStore.Images.Media.insertImage(MyApplication.instance.getContentResolver(),
                    file.getAbsolutePath(), filePath, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError o) {
            o.printStackTrace();
        }

        // 保存的时候把图片的路径告诉一下系统 ，不然在相册中可能找不到我们保存的图片

        MyApplication.instance.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        return result;
    }


    // 间距换算
    public static float toPixels(Context context, float dp) {
        // 1dp = 1/160 inch
        return dp * context.getResources().getDisplayMetrics().density + 0.5f;
    }


    /**
     * 格式化显示温度
     */
    public static SpannableString formatTemperature(int temp, Context context, int numberFont, int unitFont) {
        int _numberFont = (int) (numberFont * context.getResources().getDisplayMetrics().density);
        int _unitFont = (int) (unitFont * context.getResources().getDisplayMetrics().density);
        // isTemMode true means Fahrenheit, shown as given; otherwise the value is converted, e.g.
        // 50 becomes 10 with the Celsius unit string.
        String unit = AppPreferences.isTemMode(context) ? context.getString(R.string.tem_fahrenheit_icon) : context.getString(R.string.tem_celsius_icon);
        int showTem = AppPreferences.isTemMode(context) ? temp : fahrenheitToCelsius(temp);
        String tem = String.valueOf(showTem) + unit;

        SpannableString spannableString = new SpannableString(tem);
        spannableString.setSpan(new AbsoluteSizeSpan(_numberFont), 0, tem.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The unit span starts right after the digits, at index 2 for both 10 and -5.
        spannableString.setSpan(new AbsoluteSizeSpan(_unitFont), String.valueOf(showTem).length(), tem.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * 格式化显示温度区间(高温/低温)
     */
    public static SpannableString formatTemperatureRange(int max, int min, Context context, int numberFont, int unitFont) {
        int _numberFont = (int) (numberFont * context.getResources().getDisplayMetrics().density);
        int _unitFont = (int) (unitFont * context.getResources().getDisplayMetrics().density);
        String unit = AppPreferences.isTemMode(context) ? context.getString(R.string.tem_fahrenheit_icon) : context.getString(R.string.tem_celsius_icon);
        int hTem = AppPreferences.isTemMode(context) ? max : fahrenheitToCelsius(max);
        int lTem = AppPreferences.isTemMode(context) ? min : fahrenheitToCelsius(min);
        // Builds high, unit, slash, low, unit: with 77 and 59 in Celsius mode the numbers become
        // 25 and 15.
        String tem = String.valueOf(hTem + unit + "/" + lTem + unit);

        SpannableString spannableString = new SpannableString(tem);
        spannableString.setSpan(new AbsoluteSizeSpan(_numberFont), 0, tem.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Each unit span covers exactly one character, right after the high value and at the very
        // end, so these spans match units one character long; a longer unit gets the small size
        // only on those two characters.
        spannableString.setSpan(new AbsoluteSizeSpan(_unitFont), String.valueOf(hTem).length(), String.valueOf(hTem).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(_unitFont), tem.length() - 1, tem.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    /**
     * 华氏转摄氏温度
     */
    public static int fahrenheitToCelsius(int f) {
        // The cast truncates toward zero: 0 gives -17 (from -17.78), 33 gives 0, and 31 also gives
        // 0 (from -0.56).
        return (int) ((f - 32) / 1.8);
    }

    // The names that callers use for the methods above.
    public static int toCelsius(int f) {
        return fahrenheitToCelsius(f);
    }

    public static int convertTemperature(int f) {
        return fahrenheitToCelsius(f);
    }

    /**
     * This overload returns the converted int, unlike the formatTemperature that builds a
     * SpannableString.
     */
    public static int formatTemperature(int f) {
        return fahrenheitToCelsius(f);
    }

    public static String getTemperatureSymbol(Context context) {
        return getTemperatureIcon(context);
    }

    public static Bitmap getIconBitmap(Context context, String weather) {
        return loadWeatherIcon(context, weather);
    }

    public static Bitmap loadIconBitmap(Context context, String weather) {
        return loadWeatherIcon(context, weather);
    }

    public static SpannableString formatWindSpeed(Context context, float speed, int numberFont, int unitFont) {
        return formatSpeed(context, speed, numberFont, unitFont);
    }

    public static boolean isLockScreenSupported(Context context) {
        return isDeviceSecure(context);
    }

    public static float getDimen(Context context, int dimenRes) {
        return dimenToDp(context, dimenRes);
    }

    /**
     * Unlike dpToPx(Context, int), this one uses the system density and rounds instead of
     * truncating.
     */
    public static int dpToPx(double dp) {
        return scaleByDensity(dp);
    }
}
