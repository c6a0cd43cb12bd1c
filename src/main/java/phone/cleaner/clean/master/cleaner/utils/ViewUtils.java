/*
 * Static helpers that animate Android views, mostly by loading an XML animation resource with
 * AnimationUtils, starting it on a view, and changing the view's visibility in the listener's
 * start or end callback. Several helpers skip a new start while an earlier animation is still
 * running. They track this either with the four static flags below, which are shared by every view
 * in the process, or by writing a marker string into the view's own tag. The file also sets the
 * status bar color, wires up a title view that goes back on click, converts dp to pixels, and
 * builds the TranslateAnimations for an underline that slides under a tab-like tag view.
 */
package phone.cleaner.clean.master.cleaner.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import phone.cleaner.clean.master.cleaner.R;

public class ViewUtils {

    /**
     * True from the start to the end of a fade-out run by fadeInOrOutAlphaOnlyVisible; while it is
     * set, further fade-out requests through that method are ignored for every view, not just the
     * one animating.
     */
    public static boolean animTagAusblenden = false;
    /**
     * The fade-in counterpart of animTagAusblenden. Because the two flags are separate, a fade-out
     * can still start while a fade-in is running.
     */
    public static boolean animating = false;
    /**
     * Set while a slideInFromBottom animation runs. One shared flag means a second view cannot
     * slide in until the first finishes.
     */
    public static boolean slideIn = false;
    /**
     * Shared by slideOutToBottom and slideOutToBottomStayVisible, so a slide-out started by either
     * method blocks both methods on all views until it ends.
     */
    public static boolean slideOut = false;

    /**
     * Fades the view in when state is true, otherwise fades it out and then applies
     * visibilityAfterFadeOut, which is passed to setVisibility and so must be View.VISIBLE,
     * View.INVISIBLE or View.GONE.
     */
    public static void changeViewAppearance(final Context context, final View view, boolean state, final int visibilityAfterFadeOut) {

        if(state){
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            animation.setAnimationListener(new Animation.AnimationListener(){

                public void onAnimationEnd(Animation arg0) {

                }

                public void onAnimationRepeat(Animation arg0) {

                }

                public void onAnimationStart(Animation arg0) {
                   // The view is relaid out and made VISIBLE as the fade starts, so its earlier
                   // visibility, including GONE, is replaced for the fade-in.
                   view.requestLayout();
                   view.setVisibility(View.VISIBLE);
                }

            });

            view.startAnimation(animation);
        }else{
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
            animation.setAnimationListener(new Animation.AnimationListener(){

               public void onAnimationEnd(Animation arg0) {
                   // Visibility is applied only after the fade finishes, so the view stays drawn
                   // for the whole fade-out before it hides or gives up its layout space.
                   view.setVisibility(visibilityAfterFadeOut);
                   view.requestLayout();

               }

               public void onAnimationRepeat(Animation arg0) {

               }

               public void onAnimationStart(Animation arg0) {

               }

            });

            view.startAnimation(animation);


        }
    }

    /* zwei alpha-versionen einblenden/ausblenden, je nach state */
    public static void fadeInOrOutAlphaOnlyVisible(final Context context, final View view, boolean state){

        if(state){
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_alpha_only_visible);
            animation.setAnimationListener(new Animation.AnimationListener(){

                @Override
                public void onAnimationEnd(Animation arg0) {
                    view.setVisibility(View.VISIBLE);

                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationStart(Animation arg0) {
                    view.setVisibility(View.VISIBLE);
                    // The flag is raised in the start callback rather than before startAnimation,
                    // so the guard below only takes effect once the animation has actually begun.
                    animating = true;
                }
            });

            // A fade-in is skipped entirely, with no queueing, if any view is still mid fade-in
            // through this method.
            if(!animating)
                view.startAnimation(animation);

        }else{
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out_alpha_only_visible);
            animation.setAnimationListener(new Animation.AnimationListener(){

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Unlike changeViewAppearance, the fade-out here always ends in GONE, so the
                    // view frees its layout space.
                    view.setVisibility(View.GONE);

                    animTagAusblenden = false;
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationStart(Animation arg0) {
                    animTagAusblenden = true;
                }
            });


            // Repeated hide requests during a running fade-out are dropped, which keeps the fade
            // from restarting from full opacity.
            if(!animTagAusblenden)
                view.startAnimation(animation);

        }

    }

    /**
     * Sets VISIBLE both at the start and at the end of fade_in_fade_out_once, so the view is
     * visible afterwards whatever its visibility was before.
     */
    public static void fadeInFadeOutViewStayVisibleOnce(final Context context, final View view){

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_fade_out_once);
        animation.setAnimationListener(new Animation.AnimationListener(){

               public void onAnimationEnd(Animation arg0) {
                   view.setVisibility(View.VISIBLE);
               }

               public void onAnimationRepeat(Animation arg0) {

               }

               public void onAnimationStart(Animation arg0) {
                   view.setVisibility(View.VISIBLE);
               }
        });

        view.startAnimation(animation);

    }

    /**
     * Plays the same fade_in_fade_out resource as fadeInFadeOutViewStayVisible, but shows the view
     * when it starts and sets it GONE when it ends.
     */
    public static void fadeInFadeOutView(final Context context, final View view){

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_fade_out);
        animation.setAnimationListener(new Animation.AnimationListener(){

                public void onAnimationEnd(Animation arg0) {
                    view.setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animation arg0) {

                }

                public void onAnimationStart(Animation arg0) {
                    view.setVisibility(View.VISIBLE);
                }
        });

        view.startAnimation(animation);

    }

    /**
     * Has no listener, so the view's visibility is left as it was before and after the animation.
     */
    public static void fadeInFadeOutViewStayVisible(final Context context, final View view){

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_fade_out);

        view.startAnimation(animation);
    }

    public static void fadeOutAndIn(final Context context, final View view){

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_fade_out_alpha_only);

        view.startAnimation(animation);
    }

    public static void rotate(final Context context, final View view){

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate);

        view.startAnimation(animation);
    }

    /**
     * Uses the view's tag as a per-view busy marker: "active" while mini_bump runs, "1.0"
     * afterwards. Any tag the caller stored on the view is overwritten.
     */
    public static void bump(final Context context, final View view){

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.mini_bump);
        animation.setAnimationListener(new Animation.AnimationListener(){

            public void onAnimationEnd(Animation arg0) {
                view.setTag("1.0");
            }

            public void onAnimationRepeat(Animation arg0) {

            }

            public void onAnimationStart(Animation arg0) {
                view.setTag("active");
            }

        });

        // The check is a reference comparison, so it matches only when the tag is the same
        // "active" literal stored by the start callback. Java interns string literals, so that
        // callback's value compares equal here.
        if(view.getTag()!="active"){
            view.startAnimation(animation);
        }
    }

    public static void setUpStatusBarColor(Activity activity, int color){
        // setStatusBarColor exists only from API 21 (Lollipop). Below that, or with a null
        // activity or window, the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && activity!=null && activity.getWindow()!=null ) {
            Window window = activity.getWindow();
            // The window must draw the system bar backgrounds itself, or the color set on the next
            // line is not shown.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }


    /**
     * Makes view clickable as a back button and, 380 ms later, slides in its child R.id.tvTitle.
     * The view must contain that child, because slideInShortly dereferences it. new Handler()
     * binds to the calling thread's Looper, so call this on a thread that has one, normally the
     * main thread.
     */
    public static void setUpTitle(final Context context, final View view, final Activity activity){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.fadeOutAndIn(context, view);
                // The 200 ms delay lets the fadeOutAndIn feedback start before onBackPressed
                // leaves the screen. A null activity makes the click only play the animation.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // go back
                        if(activity!=null){
                            activity.onBackPressed();
                        }
                    }
                }, 200);
            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.slideInShortly(context, view.findViewById(R.id.tvTitle));
            }
        }, 380);
    }

    /**
     * Visibility is set before the animation starts, so the view is shown for the whole
     * slide_in_shortly run. The attached listener does nothing.
     */
    public static void slideInShortly(Context context, View view){

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_in_shortly);
        view.setVisibility(View.VISIBLE);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        view.startAnimation(anim);
    }

    /**
     * Plays the slide resource without touching visibility or any tag.
     */
    public static void slide(Context context, View view){

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        view.startAnimation(anim);

    }

    /**
     * The view is left GONE once slidenhide finishes, so the caller need not hide it afterwards.
     */
    public static void slideNHide(Context context, final View view){

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.slidenhide);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });

        view.startAnimation(anim);

    }

    public static void slideInFromBottom(Context context, View view){

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                slideIn = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                slideIn = false;
            }
        });

        // VISIBLE is set right after startAnimation so the sliding view is drawn. When another
        // slide-in is already running, neither the animation nor the visibility change happens.
        if(!slideIn){
            view.startAnimation(anim);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends with the view GONE. It shares the slideOut flag with slideOutToBottomStayVisible.
     */
    public static void slideOutToBottom(Context context, final View view){

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_out_from_bottom);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                slideOut = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                slideOut = false;
                view.setVisibility(View.GONE);
            }
        });

        if(!slideOut){
            view.startAnimation(anim);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Plays the same slide_out_from_bottom resource as slideOutToBottom but leaves the view
     * VISIBLE afterwards. How it looks at the end depends only on the resource, since fill-after
     * is not set here.
     */
    public static void slideOutToBottomStayVisible(Context context, final View view){

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_out_from_bottom);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                slideOut = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                slideOut = false;
            }
        });

        if(!slideOut){
            view.startAnimation(anim);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Guards per view through its tag instead of a static flag. The tag is "slidein" while running
     * and "1.0" after, so different views can slide in at the same time.
     */
    public static void slideIn(Context context, final View view){

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_in);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setTag("slidein");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setTag("1.0");
            }
        });

        // Like bump, this compares by reference against the same literal that onAnimationStart
        // stores.
        if(view.getTag() != "slidein"){
            view.startAnimation(anim);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the view when the slide starts and sets it GONE with tag "1.0" when it ends. The
     * "slideout" tag in between blocks a restart on the same view.
     */
    public static void slideOut(Context context, final View view){

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_out);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
                view.setTag("slideout");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                view.setTag("1.0");
            }
        });

        if(view.getTag() != "slideout"){
            view.startAnimation(anim);
        }
    }

    /**
     * Identical to slideOut except for the slide_out_boost resource. Both write the same
     * "slideout" tag, so a running slideOut also blocks slideOutBoost on that view, and the other
     * way round.
     */
    public static void slideOutBoost(Context context, final View view){

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_out_boost);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
                view.setTag("slideout");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                view.setTag("1.0");
            }
        });

        if(view.getTag() != "slideout"){
            view.startAnimation(anim);
        }
    }

    /**
     * Picks fade_in_alpha_only when state is true, otherwise fade_out_alpha_only. It does not
     * change visibility, so a GONE view stays GONE.
     */
    public static void fadeInView(final Context context, final View view, boolean state){

        if(state){
        	view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in_alpha_only));
        }else{
	        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out_alpha_only));
        }
    }

	public static void fadeInTilesView1(final Context context, final View view){
		Animation tmp = AnimationUtils.loadAnimation(context, R.anim.fade_in_alpha_only_tile);
		// setFillAfter(true) keeps the animation's final transformation after it ends, so the view
		// holds its end alpha instead of jumping back to its pre-animation look.
		tmp.setFillAfter(true);
		view.startAnimation(tmp);
	}

	public static void fadeInTilesView2(final Context context, final View view){
		Animation tmp = AnimationUtils.loadAnimation(context, R.anim.fade_in_alpha_only_tile2);
		tmp.setFillAfter(true);
		view.startAnimation(tmp);
	}

	public static void fadeInLayouts(final Context context, final View view){
		Animation tmp = AnimationUtils.loadAnimation(context, R.anim.fade_in_layouts);
		tmp.setFillAfter(true);
		view.startAnimation(tmp);
	}

    /**
     * Converts a dp count to pixels using metrics.density. For example, size 16 with a density of
     * 2.0 gives 32.0f.
     */
    public static float getDpSize(int size, DisplayMetrics metrics){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics);
    }

    public static void makeRandomAnimation(final Context context, final View view){

        // Math.random() returns a value in [0, 1), which selects the animation below.
        double choice = Math.random();

        Animation tmp;

        // crazy_anim is loaded first as the fallback and is kept only when choice is 0.2 or less,
        // about 20% of calls.
        tmp = AnimationUtils.loadAnimation(context, R.anim.crazy_anim);

        // The bands are: above 0.7 gives bump (about 30%), above 0.5 gives slide_in_from_bottom
        // (about 20%), above 0.2 gives rotate (about 30%). For example, choice 0.6 fails the first
        // test and passes the second, so the view slides in from the bottom. This path does not
        // touch the slideIn flag.
        if(choice>0.7){
            tmp = AnimationUtils.loadAnimation(context, R.anim.bump);
        }else if(choice>0.5){
            tmp = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
        }else if(choice>0.2){
            tmp = AnimationUtils.loadAnimation(context, R.anim.rotate);
        }

        view.startAnimation(tmp);

    }

    /**
     * Always plays crazy_end_anim and leaves visibility unchanged.
     */
    public static void fancy(final Context context, final View view){

        Math.random();

        Animation tmp;

        tmp = AnimationUtils.loadAnimation(context, R.anim.crazy_end_anim);

        view.startAnimation(tmp);

    }

    /**
     * Accepts only an ImageView and plays fade_attention on it without any listener or visibility
     * change.
     */
    public static void fadeForAttention(final Context context, final ImageView iv){
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_attention);
        iv.startAnimation(anim);
    }

    /* Bottom animation - animiert wann eine linie aktiviert wird. */
    public static TranslateAnimation moveLine(final View container, final View tag, float startWidth){

        // A non-null tag means moveLineTag has already moved this view, marking it "moved". A
        // zero-duration, fill-after translation then snaps it at once to -(container width -
        // startWidth). With width 300 and startWidth 100 that is -200 px.
        if(tag.getTag()!=null){
            TranslateAnimation temp = new TranslateAnimation(0.0f, -(container.getWidth() - startWidth), 0.0f, 0.0f);
            temp.setInterpolator(new DecelerateInterpolator());
            temp.setDuration(0);
            temp.setFillAfter(true);
            tag.startAnimation(temp);
        }

        // The returned 500 ms decelerating slide from 0 to minus the container's full width is
        // only built, never started here, so the caller decides which view runs it. getWidth() is
        // 0 before layout, which makes both translations zero-length.
        TranslateAnimation ta = new TranslateAnimation(0.0f, -container.getWidth(), 0.0f, 0.0f);
        ta.setInterpolator(new DecelerateInterpolator());
        ta.setDuration(500);
        ta.setFillAfter(true);

        return ta;
    }

    public static TranslateAnimation moveLineTag(final View container, final View tag, float startWidth){

        // Moves tag from -container width to -startWidth with an overshoot. With width 300 and
        // startWidth 100 it travels from -300 to -100 px over 600 ms and stays there because of
        // fill-after.
        TranslateAnimation ta = new TranslateAnimation(-container.getWidth(), -startWidth, 0.0f, 0.0f);
        ta.setInterpolator(new OvershootInterpolator());
        ta.setDuration(600);
        ta.setFillAfter(true);
        tag.startAnimation(ta);
        // The "moved" marker is what makes a later moveLine call reposition this tag view before
        // the line animation.
        tag.setTag("moved");

        // The returned animation has already been started on tag. Starting it again elsewhere
        // reuses the same object.
        return ta;
    }
}
