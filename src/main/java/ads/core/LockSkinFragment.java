/*
 * Shows a grid of six lock-screen skin thumbnails under a header that holds an ad, and records the
 * tapped skin under "bg_count" in the "lock_screen_bg" preferences. onCreateView builds the view
 * once and keeps it in rootView, so later calls return that same view. onDestroyView detaches it
 * from its old parent so it can be attached again. A click writes the choice and refreshes the
 * adapter, whose getView reads the stored value back to decide which cell shows the check mark.
 * Each bind decodes its thumbnail at reduced size through decodeSkin.
 */
package ads.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brivanix.weather.weatherproject.view.HeaderGridView;
import com.brivanix.weatherleo.R;
import com.facebook.FacebookSdk;

import java.io.InputStream;

public class LockSkinFragment extends Fragment {
    private SkinAdapter skinAdapter;
    private HeaderGridView skinList;
    private SharedPreferences preferences;
    private View rootView;
    /**
     * Drawable ids in grid order; getView indexes this array directly by adapter position, so it
     * must be filled before the adapter is attached.
     */
    private int[] skinResIds;
    private View headerView;
    private boolean initialized = false;
    private int listHeight = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rootView ==null){
            Log.e("Fragment","LockFragment onCreateView...view is null ");
        }else{
            Log.e("Fragment","LockFragment onCreateView...view not null ");
        }
        // Only the first call builds the view; later calls return the kept rootView with its
        // adapter, listener and ad header unchanged.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.lock_screen_shop, null);
            loadSkinResIds();
            preferences = getActivity().getSharedPreferences("lock_screen_bg", Context.MODE_PRIVATE);
            skinList = (HeaderGridView) rootView.findViewById(R.id.lv_skin_list);
            headerView = View.inflate(getActivity(), R.layout.head_view, null);
            listHeight = getResources().getDisplayMetrics().heightPixels - (int) (100 * getResources().getDisplayMetrics().density);
            // The header goes in before setAdapter; loadAd later fills the adview4 frame inside
            // it.
            skinList.addHeaderView(headerView);
            // The adapter reads skinResIds and preferences while binding, so both are set above
            // before it is attached.
            skinAdapter = new SkinAdapter();
            skinList.setAdapter(skinAdapter);
            skinList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    EventLogger.getInstance(getActivity()).logEvent("商城锁屏皮肤点击", ""+position);
                    AnalyticsEventLogger.getInstance(getActivity()).logSelection("商城锁屏皮肤点击", ""+position);
                    // Stores position minus two, so a click at position 5 saves 3; commit() writes
                    // synchronously, so the rebinds triggered next read the new value.
                    preferences.edit().putInt("bg_count", position-2).commit();
                    skinAdapter.notifyDataSetChanged();
                }
            });
            loadAd(1);
        }
        return rootView;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView ==null){
            Log.e("Fragment","LockFragment onDestroyView...view is null ");
        }else{
            Log.e("Fragment","LockFragment onDestroyView...view not null ");
        }
        // Removing the kept view from its parent lets the next onCreateView return it while it is
        // not attached elsewhere.
        if (rootView!=null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
    }

    private void loadSkinResIds() {
        skinResIds = new int[]{
                R.drawable.screen_1,
                R.drawable.screen_2,
                R.drawable.screen_3,
                R.drawable.screen_4,
                R.drawable.screen_5,
                R.drawable.screen_6
        };
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    public void loadAd(int callerId) {
        // Does nothing until onCreateView has inflated headerView.
        if (headerView != null) {
            FrameLayout fl = (FrameLayout) headerView.findViewById(R.id.adview4);

            // A ready native ad from slot 2 fills the frame at full width; otherwise a gallery
            // view, when one is returned, is centred at its own size. Each branch logs whether the
            // ad was ready.
            if (AdAppHelper.getInstance(FacebookSdk.getApplicationContext()).hasAd(2)) {
                View nativeADView = AdAppHelper.getInstance(getContext()).getNativeView(2);
                if (nativeADView != null) {
                    FrameLayout.LayoutParams fl_LayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    fl.removeAllViews();
                    fl.addView(nativeADView, fl_LayoutParams);
                    fl.setTag(nativeADView);
                }
                AnalyticsEventLogger.getInstance(getActivity()).logStringParam("广告", "广告准备好", "native广告位3");
            }
            else {

                AnalyticsEventLogger.getInstance(getActivity()).logStringParam("广告", "广告没有准备好", "native广告位3");
                View galleryView = AdAppHelper.getInstance(FacebookSdk.getApplicationContext()).getGalleryView();
                if (galleryView != null) {
                    FrameLayout.LayoutParams fl_LayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    fl.removeAllViews();
                    fl.addView(galleryView, fl_LayoutParams);
                }
            }
        }

    }

    class SkinAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return skinResIds.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the drawable id boxed as an Integer, not a bitmap.
            return skinResIds[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final SkinViewHolder holder;
            // Recycled cells reuse the holder kept in their tag, so findViewById runs once per
            // inflated cell.
            if (view == null) {
                holder = new SkinViewHolder();
                view = View.inflate(getActivity(), R.layout.item_lock_skin, null);
                holder.skinImage = (ImageView) view.findViewById(R.id.skin);
                holder.checkMark = (ImageView) view.findViewById(R.id.check);
                view.setTag(holder);
            }
            else {
                holder = (SkinViewHolder) view.getTag();
            }

            // The thumbnail is decoded again on every bind, including the rebinds after
            // notifyDataSetChanged.
            Bitmap skin = decodeSkin(position);
            holder.skinImage.setImageBitmap(skin);
            // With the key absent the value is 0, so the first skin shows as selected; writing it
            // back with apply() stores that default. The value is then compared with the adapter
            // position as is.
            int bg_count = preferences.getInt("bg_count", 0);
            preferences.edit().putInt("bg_count", bg_count).apply();
            if (bg_count == position) {
                holder.checkMark.setVisibility(View.VISIBLE);
            } else {
                holder.checkMark.setVisibility(View.INVISIBLE);
            }
            return view;
        }

    }

    class SkinViewHolder {
        ImageView skinImage;
        ImageView checkMark;
    }

    /**
     * Decodes at a fixed quarter of each side in RGB_565: a 1080 by 1920 image becomes 270 by 480
     * at two bytes per pixel, about 259 KB. The first pass only fills options with the size and
     * allocates no pixels; the resource is opened again because that pass consumed the stream.
     */
    private Bitmap decodeSkin(int index) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream is = getResources().openRawResource(skinResIds[index]);
        BitmapFactory.decodeStream(is, null, options);
        DisplayUtils.closeQuietly(is);

        options.inSampleSize = 4;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;
        is = getResources().openRawResource(skinResIds[index]);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        DisplayUtils.closeQuietly(is);
        return bitmap;
    }
}
