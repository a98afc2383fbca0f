/*
 * Animates a weather icon built from stacked ImageView children, choosing a per-icon animation
 * recipe from the view's own android:id once inflation finishes. The constructor captures that id.
 * onFinishInflate maps the id to parallel arrays of animation resources, start offsets and initial
 * visibility, and init binds those arrays to the children by index. start() launches each child's
 * view animation or background frame animation, and for recipes with a nonzero period it reposts
 * itself through the handler so the cycle repeats. stop() cancels both kinds of animation and
 * hides the initially hidden children; after detach every reference is dropped and both methods do
 * nothing.
 */
package com.brivanix.weather.weatherproject.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivanix.weather.weatherproject.R;

/**
 * Children must all be ImageViews, because init casts each child by index without checking.
 */
public class WeatherIcon extends RelativeLayout {

    /**
     * Kept only so onFinishInflate can hand it to init for loading animations; cleared on detach.
     */
    private Context context;
    /**
     * Filled in child order by init; stays null when no recipe matched, which makes start() and
     * stop() no-ops.
     */
    private ImageView[] imgs;
    /**
     * Indexed like imgs; a null entry means the child has no view animation.
     */
    private Animation[] anims;
    /**
     * Holds the background frame animation of children whose code was -1; null elsewhere.
     */
    private AnimationDrawable[] animsFrame;
    private int id;
    /**
     * Per-child flags where 0 means hidden until start(); stop() reads them to hide the same
     * children again.
     */
    private int[] visible;
    /**
     * Cycle period in milliseconds; 0 means the animations play once and start() never reposts.
     */
    private int repeatTime;
    private static final String TAG = WeatherIcon.class.getSimpleName();
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the view.
     */
    private Handler mHandler = new Handler();
    /**
     * Re-enters start(), which reposts this task, so each run schedules the next one until it is
     * removed.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            start();
        }
    };

    public WeatherIcon(Context context) {
        this(context, null);
    }

    public WeatherIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        if (null != attrs) {
            // Compiled layouts report an id reference as '@' followed by the decimal resource id,
            // so the digits after '@' give the numeric id the switch compares against.
            String id = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "id");
            if (id != null && id.startsWith("@")) {
                this.id = Integer.parseInt(id.substring(1));
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Android resource ids are never 0, so a view without an id matches no case below; init is
        // then never called and imgs stays null.
        if (id != -1) {
            // Each case lists one entry per child in layout order; for example wi_storm makes
            // child 0 a background frame animation, gives child 1 a drop animation delayed 1000 ms
            // that starts hidden, leaves child 2 static, and repeats every 4000 ms.
            switch (id) {
                // A period of 0, as here, makes the brightening animation run once when start() is
                // called and never be reposted.
                case R.id.wi_clear:
                    init(context, new int[]{0, R.anim.wi_bright}, new int[]{0, 0}, new int[]{1, 1}, 0);
                    break;
                case R.id.wi_clear_night:
                    // The second star animation is offset by 2000 ms, so within each 4000 ms cycle
                    // the two stars animate half a cycle apart.
                    init(context, new int[]{0, R.anim.wi_clearnight_star, R.anim.wi_clearnight_star_small}, new int[]{0, 0, 2000}, new int[]{1, 1, 1}, 4000);
                    break;
                case R.id.wi_cloudy:
                    init(context, new int[]{R.anim.wi_cloudy}, new int[]{0}, new int[]{1}, 4000);
                    break;
                case R.id.wi_cloudy_night:
                    init(context, new int[]{0, R.anim.wi_clearnight_star, R.anim.wi_cloudy_night}, new int[]{0, 0, 1000}, new int[]{1, 1, 1}, 4000);
                    break;
                case R.id.wi_decreasing_cloud:
                    init(context, new int[]{R.anim.wi_decreasing_cloud_cloud2, R.anim.wi_decreasing_cloud_cloud}, new int[]{1000, 2000}, new int[]{1, 1}, 5000);
                    break;
                case R.id.wi_fog:
                    init(context, new int[]{0, R.anim.wi_fog_alpha_left, R.anim.wi_fog_alpha, R.anim.wi_fog_alpha_right}, new
                            int[]{0, 1000, 1000, 1000}, new int[]{1, 1, 1, 1}, 5000);
                    break;
                case R.id.wi_freezing_rain:
                    // Thirteen children: the first three fade in 100 ms apart, the next nine start
                    // hidden and get longer offsets, and the last is static; the cycle repeats
                    // every 4500 ms.
                    init(context, new int[]{
                            R.anim.wi_freezing_rain_alpha_in, R.anim.wi_freezing_rain_alpha_in, R.anim.wi_freezing_rain_alpha_in,
                            R.anim.wi_snow_snowflake_upper_left, R.anim.wi_snow_snowflake_upper_mid, R.anim.wi_snow_snowflake_upper_left,
                            R.anim.wi_freezing_rain_drop, R.anim.wi_freezing_rain_drop, R.anim.wi_freezing_rain_drop,
                            R.anim.wi_freezing_rain_alpha_out, R.anim.wi_freezing_rain_alpha_out, R.anim.wi_freezing_rain_alpha_out,
                            0
                    }, new int[]{
                            0, 100, 200,
                            1900, 1500, 1700,
                            600, 200, 400,
                            3200, 3300, 3400,
                            0
                    }, new int[]{
                            1, 1, 1,
                            0, 0, 0,
                            0, 0, 0,
                            0, 0, 0,
                            1
                    }, 4500);
                    break;
                case R.id.wi_hail:
                    init(context, new int[]{R.anim.wi_heavy_rain_drop_upper, R.anim.wi_heavy_rain_drop_upper, R.anim.wi_heavy_rain_drop_upper,
                            R.anim.wi_heavy_rain_drop_lower, R.anim.wi_heavy_rain_drop_lower, 0}, new int[]{150, 250, 350, 0, 150, 0}, new int[]{1, 1, 1, 1, 1, 1}, 4500);
                    break;
                case R.id.wi_hazy:
                    init(context, new int[]{0, R.anim.wi_bright}, new int[]{0, 0}, new int[]{1, 1}, 0);
                    break;
                case R.id.wi_heavy_cloudy:
                    init(context, new int[]{R.anim.wi_heavy_cloudy_cloud, R.anim.wi_heavy_cloudy_cloud2_refl, R.anim.wi_heavy_cloudy_cloud2}, new int[]{0, 0, 0}, new int[]{1, 1, 1}, 3700);
                    break;
                case R.id.wi_heavy_cloudy_night:
                    init(context, new int[]{0, R.anim.wi_clearnight_star, R.anim.wi_heavy_cloudy_night_cloud, R.anim.wi_heavy_cloudy_night_cloud2}, new int[]{0, 0, 0, 0}, new int[]{1, 1, 1, 1}, 3700);

                    break;
                case R.id.wi_heavy_rain:
                    init(context, new int[]{R.anim.wi_heavy_rain_drop_upper, R.anim.wi_heavy_rain_drop_upper, R.anim.wi_heavy_rain_drop_upper,
                            R.anim.wi_heavy_rain_drop_lower, R.anim.wi_heavy_rain_drop_lower, 0}, new int[]{100, 200, 300, 0, 100, 0}, new int[]{1, 1, 1, 1, 1, 1}, 4500);

                    break;
                case R.id.wi_ice_fog:
                    init(context, new int[]{0, R.anim.wi_fog_alpha_left, R.anim.wi_fog_ice, R.anim.wi_fog_ice, R.anim.wi_fog_ice, R.anim.wi_fog_ice, R.anim.wi_fog_ice, R.anim.wi_fog_alpha_right}, new int[]{0, 1000, 0, 0, 0, 0, 0, 1000}, new int[]{1, 1, 1, 1, 1, 1, 1, 1}, 5000);

                    break;
                case R.id.wi_increasing_cloud:
                    init(context, new int[]{R.anim.wi_increasing_cloud_cloud, R.anim.wi_increasing_cloud_cloud2}, new int[]{0, 0}, new int[]{1, 1}, 3700);
                    break;
                case R.id.wi_mildrain:
                    init(context, new int[]{R.anim.wi_mildrain_drop_left, R.anim.wi_mildrain_drop_center, R.anim.wi_mildrain_drop_right, 0}, new int[]{0, 0, 0, 0}, new int[]{0, 1, 0, 1}, 5000);
                    break;
                case R.id.wi_mixedicerain:
                    init(context, new int[]{
                            R.anim.wi_freezing_rain_alpha_in, R.anim.wi_freezing_rain_alpha_in, R.anim.wi_freezing_rain_alpha_in,
                            R.anim.wi_snow_snowflake_upper_left, R.anim.wi_snow_snowflake_upper_mid, R.anim.wi_snow_snowflake_upper_left,
                            R.anim.wi_freezing_rain_drop, R.anim.wi_freezing_rain_drop, R.anim.wi_freezing_rain_drop,
                            R.anim.wi_freezing_rain_alpha_out, R.anim.wi_freezing_rain_alpha_out, R.anim.wi_freezing_rain_alpha_out,
                            0
                    }, new int[]{
                            0, 100, 200,
                            1300, 900, 1100,
                            600, 200, 400,
                            3000, 3100, 3200,
                            0
                    }, new int[]{
                            1, 1, 1,
                            0, 0, 0,
                            0, 0, 0,
                            0, 0, 0,
                            1
                    }, 4000);
                    break;
                case R.id.wi_moderaterain:
                    init(context, new int[]{R.anim.wi_moderaterain_drop, R.anim.wi_moderaterain_drop, R.anim.wi_moderaterain_drop, 0}, new int[]{0, 100, 200, 0}, new int[]{1, 1, 1, 1}, 4000);
                    break;
                case R.id.wi_partly_cloudy:
                    init(context, new int[]{0, R.anim.wi_clear, 0}, new int[]{0, 0, 0}, new int[]{1, 1, 1}, 0);
                    break;
                case R.id.wi_partly_cloudy_night:
                    init(context, new int[]{0, R.anim.wi_clearnight_star}, new int[]{0, 0}, new int[]{1, 1}, 4000);
                    break;
                case R.id.wi_sandstorm:
                    init(context, new int[]{0, R.anim.wi_sandstorm_ice_3, R.anim.wi_sandstorm_ice_4, R.anim.wi_sandstorm_ice_0, R.anim.wi_sandstorm_ice_0,
                            R.anim.wi_sandstorm_ice_0}, new int[]{0, 1100, 1100, 0, 0, 0}, new int[]{1, 1, 1, 1, 1, 1}, 5000);
                    break;
                case R.id.wi_scatteredshowers:
                    init(context, new int[]{R.anim.wi_scatteredshowers_drop_big, R.anim.wi_scatteredshowers_drop_big2, R.anim.wi_scatteredshowers_drop_big,
                            R.anim.wi_scatteredshowers_drop_small, R.anim.wi_scatteredshowers_drop_small2, R.anim.wi_scatteredshowers_drop_small, 0}, new int[]{1000, 1000,
                            1200, 900, 900, 700, 0}, new int[]{1, 0, 1, 1, 0, 1, 1}, 6000);
                    break;
                case R.id.wi_severethunderstorms:
                    init(context, new int[]{R.anim.wi_heavy_rain_drop_upper, R.anim.wi_heavy_rain_drop_upper, R.anim.wi_heavy_rain_drop_upper,
                            R.anim.wi_heavy_rain_drop_lower, R.anim.wi_heavy_rain_drop_lower, R.anim.wi_heavy_rain_drop_upper, R.anim.wi_heavy_rain_drop_upper,
                            R.anim.wi_heavy_rain_drop_upper, R.anim.wi_heavy_rain_drop_lower, R.anim.wi_heavy_rain_drop_lower, -1, 0, 0}, new int[]{100, 200, 300, 0,
                            100, 100, 200, 300, 0, 100, 0, 0, 0}, new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, 6000);
                    break;
                case R.id.wi_smoke:
                    init(context, new int[]{0, R.anim.wi_smoke}, new int[]{0, 0}, new int[]{1, 1}, 4000);
                    break;
                case R.id.wi_snow:
                    init(context, new int[]{R.anim.wi_snow_snowflake_lower_left, R.anim.wi_snow_snowflake_lower_right, R.anim.wi_snow_snowflake_upper_left,
                            R.anim.wi_snow_snowflake_upper_mid, R.anim.wi_snow_snowflake_upper_left, R.anim.wi_snow_snowflake_lower_left2,
                            R.anim.wi_snow_snowflake_lower_right2, 0}, new int[]{1000, 1200, 1800, 1400, 1600, 3200, 3000, 0}, new int[]{1, 1, 0, 0, 0, 0, 0, 1}, 6000);
                    break;
                case R.id.wi_snow_flurry:
                    init(context, new int[]{R.anim.wi_snow_flurry_snowflake_left, R.anim.wi_snow_flurry_snowflake_center, R.anim.wi_snow_flurry_snowflake_right, 0}, new int[]{1700, 1000, 1200, 0}, new int[]{0, 1, 0, 1}, 5000);
                    break;
                case R.id.wi_snow_moderate:
                    init(context, new int[]{R.anim.wi_snow_moderate_snowflake_left, R.anim.wi_snow_moderate_snowflake_center, R.anim.wi_snow_moderate_snowflake_right, 0}, new int[]{0, 200, 400, 0}, new int[]{1, 1, 1, 1}, 5000);
                    break;
                case R.id.wi_snowstorm:
                    // Entries 3 and 4 are 0, so those children are drawn but not animated.
                    init(context, new int[]{R.anim.wi_snow_moderate_snowflake_left, R.anim.wi_snow_moderate_snowflake_center, R.anim.wi_snow_moderate_snowflake_right, 0, 0, R.anim.wi_snowstorm_snowflake_left, R.anim.wi_snowstorm_snowflake_center, R.anim.wi_snowstorm_snowflake_right}, new int[]{0, 200, 400, 0, 0, 0, 200, 400}, new int[]{1, 1, 1, 1, 1, 1, 1, 1}, 5000);
                    break;
                case R.id.wi_snowtorain:
                    init(context, new int[]{
                            R.anim.wi_snowtorain_alpha_in, R.anim.wi_snowtorain_alpha_in, R.anim.wi_snowtorain_alpha_in,
                            R.anim.wi_snow_snowflake_upper_left, R.anim.wi_snow_snowflake_upper_mid, R.anim.wi_snow_snowflake_upper_left,
                            R.anim.wi_snowtorain_drop, R.anim.wi_snowtorain_drop, R.anim.wi_snowtorain_drop,
                            R.anim.wi_snowtorain_alpha_out, R.anim.wi_snowtorain_alpha_out, R.anim.wi_snowtorain_alpha_out,
                            0
                    }, new int[]{
                            0, 200, 400,
                            1400, 1000, 1200,
                            2800, 2400, 2600,
                            5200, 5400, 5600,
                            0
                    }, new int[]{
                            1, 1, 1,
                            0, 0, 0,
                            0, 0, 0,
                            0, 0, 0,
                            1
                    }, 10000);
                    break;
                case R.id.wi_storm:
                    // Child 0 is a frame animation taken from its background; child 1 begins
                    // hidden and shows once start() launches its animation.
                    init(context, new int[]{-1, R.anim.wi_storm_drop, 0}, new int[]{0, 1000, 0}, new int[]{1, 0, 1}, 4000);
                    break;
                case R.id.wi_sunny:
                    init(context, new int[]{0, R.anim.wi_clear}, new int[]{0, 0}, new int[]{1, 1}, 0);
                    break;
            }
        }
    }

    /**
     * Every array must be at least as long as the number of children: visible is indexed over all
     * children, and anim and startOffsets over anim.length. A shorter visible array throws here,
     * and a shorter anim array makes start() and stop() index past anims.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void init(Context context, int[] anim, int[] startOffsets, int[] visible, int repeatTime) {
        // Kept so stop() can hide the same children again later.
        this.visible = visible;
        // Sized from the children, not from the arrays, so the child count fixes how many entries
        // of each array are read.
        imgs = new ImageView[getChildCount()];
        for (int i = 0; i < imgs.length; i++) {
            imgs[i] = (ImageView) getChildAt(i);
            if (visible[i] == 0) {
                // INVISIBLE keeps the child's space in the layout while hiding it until start()
                // sets it visible.
                imgs[i].setVisibility(View.INVISIBLE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Renders each child through a software layer instead of a hardware one.
                imgs[i].setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }


        anims = new Animation[anim.length];
        animsFrame = new AnimationDrawable[anim.length];
        for (int i = 0; i < anims.length; i++) {
            // 0 and -1 are reserved codes that no animation resource id can take: 0 leaves the
            // child unanimated, and -1 selects its background frame animation.
            if (anim[i] != 0 && anim[i] != -1) {
                anims[i] = AnimationUtils.loadAnimation(context, anim[i]);
                // The offset delays this child's animation after startAnimation in each cycle,
                // staggering children within one period.
                anims[i].setStartOffset(startOffsets[i]);
            } else if (anim[i] == -1) {
                // -1 marks a child whose background is a frame animation
                animsFrame[i] = (AnimationDrawable) imgs[i].getBackground();

            }
        }
        // Stored last; start() reads it to decide whether to schedule the next cycle.
        this.repeatTime = repeatTime;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping first removes the pending repost while the handler still exists; after the
        // fields below are nulled, no further cycle can run.
        stop();
        // Nothing in this class rebuilds the children or arrays, so a reattached instance stays
        // empty.
        removeAllViews();
        mUpdateTimeTask = null;
        imgs = null;
        anims = null;
        animsFrame = null;
        visible = null;
        mHandler = null;
        context = null;
        super.onDetachedFromWindow();
    }

    /**
     * Restarts every child animation and, when a period is set, reposts itself so the cycle
     * repeats every repeatTime ms until stop() or detach. Any Throwable is swallowed, so a bad
     * index or cast fails silently.
     */
    public void start() {
        try {
            if (imgs != null) {
                for (int i = 0; i < imgs.length; i++) {
                    // A child with a view animation takes this branch even if it also has a frame
                    // background; the frame branch is only for entries built from -1.
                    if (anims[i] != null) {
                        imgs[i].startAnimation(anims[i]);
                        // Shows children that init hid, so they appear when their animation
                        // begins.
                        imgs[i].setVisibility(View.VISIBLE);
                    } else if (animsFrame[i] != null) {
                        // Stopping a running frame animation before starting it makes every cycle
                        // begin it again instead of leaving it mid-run.
                        if (animsFrame[i].isRunning()) {
                            animsFrame[i].stop();
                        }
                        animsFrame[i].start();
                    }
                }
                if (repeatTime != 0 && mHandler != null) {
                    // Removing before posting keeps at most one pending cycle, so repeated start()
                    // calls do not stack; with wi_cloudy's 4000 ms the animation restarts at 0,
                    // 4000, 8000 ms and so on.
                    mHandler.removeCallbacks(mUpdateTimeTask);
                    mHandler.postDelayed(mUpdateTimeTask, repeatTime);
                }
            }
        } catch (Throwable e) {
        }
    }

    public void stop() {
        if (mHandler != null) {
            // Cancels the pending cycle first so the handler cannot restart anything that is
            // cancelled below.
            mHandler.removeCallbacks(mUpdateTimeTask);
        }
        if (imgs != null) {
            for (int i = 0; i < imgs.length; i++) {
                // Clearing the animation from the view and cancelling the Animation object both
                // stop it, so the child does not keep a half-finished transform.
                if (anims[i] != null) {
                    imgs[i].clearAnimation();
                    anims[i].cancel();
                } else if (animsFrame[i] != null) {
                    if (animsFrame[i].isRunning()) {
                        animsFrame[i].stop();
                    }
                }
                // GONE rather than INVISIBLE, so after stop() these children also take no layout
                // space until start() shows them.
                if (visible[i] == 0) {
                    imgs[i].setVisibility(View.GONE);
                }
            }
        }
    }
}
