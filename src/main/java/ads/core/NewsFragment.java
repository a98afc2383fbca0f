/*
 * Shows a recommend ad view as the news tab's content inside a pull-to-refresh layout. The view is
 * built once and kept across view destruction. The first build and each pull call loadNews, which
 * places a recommend view if one is ready and registers a callback to place it when one loads
 * later. adCallback holds the current callback; it is released in onDestroy.
 */
package ads.core;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivanix.weather.weatherproject.activity.MainAppActivity;
import com.brivanix.weatherleo.R;

public class NewsFragment extends Fragment {
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Current registration with AdAppHelper; loadNews replaces it and onDestroy unregisters it. It
     * stays null until the first loadNews.
     */
    private AdCallbackAdapter adCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == rootView) {
            Log.e("Fragment","NewsFragment onCreateView...view is null ");
        }else {
            Log.e("Fragment", "NewsFragment onCreateView...view not null ");
        }
        if (null == rootView) {
            // Requested before the layout is inflated, and only on the first build.
            AdAppHelper.getInstance(getActivity())
                .showRecommend();

            rootView = inflater.inflate(R.layout.news_layout, null);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.news_refreshLayout);
            refreshLayout.setNestedScrollingEnabled(true);
            refreshLayout.setColorSchemeColors(Color.GREEN);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadNews();
                }
            });
            // This first load runs without a pull, so no spinner is shown for it.
            loadNews();
        } else {
            // The kept view comes back: the callback released at onDestroy hears the ad again.
            AdAppHelper.getInstance(getActivity()).registerCallback(adCallback);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null == rootView) {
            Log.e("Fragment","NewsFragment onDestroyView...view is null ");
        }
        else{
            Log.e("Fragment", "NewsFragment onDestroyView...view not null ");
        }
        if (null != rootView){
            ((ViewGroup)(rootView.getParent())).removeView(rootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdAppHelper.getInstance(getActivity()).unregisterCallback(adCallback);
    }

    /**
     * Does nothing before the view is inflated. If a recommend view is already available, it is
     * shown at once and the spinner stops. Every call also registers a callback, in place of the
     * last one, that refills the container when an ad loads later.
     */
    public void loadNews() {
        if (null != rootView) {
            final FrameLayout adContainer = (FrameLayout) rootView.findViewById(R.id.adContainer);
            if (AdAppHelper.getInstance(getActivity()).hasRecommend()) {
                FrameLayout.LayoutParams fl_LayoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                adContainer.removeAllViews();
                adContainer.addView(AdAppHelper.getInstance(getActivity()).getRecommendView(),
                        fl_LayoutParams);

                AnalyticsEventLogger.getInstance(getActivity()).logSelection("新闻tab", "加载成功");
                stopRefreshing();
            }

            AdAppHelper.getInstance(getActivity()).unregisterCallback(adCallback);
            // The anonymous callback captures adContainer, so it fills the container of the view
            // that was current when loadNews ran.
            AdAppHelper.getInstance(getActivity()).registerCallback(adCallback = new AdCallbackAdapter() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Views must be changed on the UI thread, so posting there lets this callback
                    // be invoked from any thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FrameLayout.LayoutParams fl_LayoutParams = new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                            // Clears whatever was placed before, so repeated loads leave one child
                            // in the container.
                            adContainer.removeAllViews();
                            adContainer.addView(AdAppHelper.getInstance(getActivity()).getRecommendView(),
                                    fl_LayoutParams);

                            stopRefreshing();
                            AnalyticsEventLogger.getInstance(getActivity()).logSelection("新闻tab", "加载成功");
                        }
                    });
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    ((MainAppActivity) getActivity()).adClicked = true;
                    AnalyticsEventLogger.getInstance(getActivity()).logSelection("新闻tab", "点击");
                }
            });
        }
    }

    private void stopRefreshing() {
        // Skipped when refreshLayout is unset or the fragment is no longer added, as when an ad
        // loads after the fragment has left its activity.
        if (null != refreshLayout && isAdded()) {
            refreshLayout.setRefreshing(false);
        }
    }

}
