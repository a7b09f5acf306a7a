/*
 * Shows a five-page intro pager with parallax slide transitions and a row of dot indicators, then
 * hands off to login after the last page. onCreateView inflates the layout, builds the pager
 * adapter, registers the dot-updating page listener, measures the screen, creates the dots, and
 * finally registers every translation animation before calling ready() on the pager. The dots
 * array and screenW/screenH are shared state: the listener reads the dots on each page change, and
 * each addSlideNAnimation method reads the screen size. Both must therefore be filled before those
 * run. The Next label either advances one page or, on the last page, calls
 * LoginActivity.showLoginFragment().
 */
package ua.tormero.taxiclient.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nightonke.wowoviewpager.Animation.WoWoTranslationAnimation;
import com.nightonke.wowoviewpager.WoWoViewPager;
import com.nightonke.wowoviewpager.WoWoViewPagerAdapter;

import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.activities.LoginActivity;
import ua.tormero.taxiclient.utils.WoWoUtil;

/**
 * The fragment is its own click listener so that onClick can route the Next label; a view with any
 * other id falls through the switch and nothing happens.
 */
public class WelcomeFragment extends Fragment implements View.OnClickListener {

    /**
     * The pager owns both the pages and the scroll-driven animations registered on it; it is set
     * in onCreateView and used again by onClick.
     */
    protected WoWoViewPager wowo;
    private Activity activity;
    /**
     * Screen size is read once per onCreateView; screenW is the horizontal distance every slide
     * animation translates by, so it must be set before addAnimations runs.
     */
    protected int screenW, screenH;
    private TextView textViewNext;

    private LinearLayout viewPagerCountDots;
    /**
     * Holds one indicator per page, indexed by pager position; filled in onCreateView and
     * recoloured by the listener from setPageTV.
     */
    private ImageView[] dots;
    /**
     * Must equal the page count given to the adapter, because onPageSelected indexes
     * dots[position] and would throw ArrayIndexOutOfBoundsException for a position of 5 or more;
     * onClick's last-page check of 4 is dotsCount - 1.
     */
    private int dotsCount = 5;

    /**
     * Takes no arguments, so the fragment needs no Bundle and all setup happens in onCreateView.
     */
    public static WelcomeFragment newInstance(){
        return new WelcomeFragment();
    }

    /**
     * Builds the whole screen on each call, so views, dots and animations are recreated together
     * with the view; dots are appended to viewPagerCountDots without clearing it, which relies on
     * the layout being freshly inflated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_welcome, container, false);

        // The host activity serves as the Context for the dot ImageViews and as the source of the
        // screen size.
        activity = getActivity();
        textViewNext = (TextView)view.findViewById(R.id.textViewNext);
        textViewNext.setOnClickListener(this);
        wowo = (WoWoViewPager)view.findViewById(R.id.wowo_viewpager);
        // Five pages, each given a background from fragmentColorsRes; the child fragment manager
        // keeps the page fragments nested under this fragment.
        wowo.setAdapter(WoWoViewPagerAdapter.builder()
                .fragmentManager(getChildFragmentManager())
                .count(5)
                .colorsRes(fragmentColorsRes())
                .build());

        // The listener is registered before the dots exist, which works because it only reads them
        // when a page is selected, after this method has filled the array.
        setPageTV(wowo);
        screenW = WoWoUtil.getScreenWidth(activity);
        screenH = WoWoUtil.getScreenHeight(activity);

        viewPagerCountDots = (LinearLayout)view.findViewById(R.id.viewPagerCountDots);
        dots = new ImageView[dotsCount];
        // Every dot is created unselected at wrap-content size and appended left to right in page
        // order, so dot i sits under page i.
        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(activity);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.dot_unselected));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            viewPagerCountDots.addView(dots[i], params);
        }
        // The pager opens on page 0 and onPageSelected is not called for the initial page, so the
        // first dot is marked here by hand.
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.dot_selected));
        // Runs last because the slide animations read screenW and screenH and look up views in the
        // inflated layout.
        addAnimations(view);
        return view;
    }

    /**
     * Keeps the dots in step with the pager: on each page change, every dot is reset and only the
     * dot at the new position is marked. For example, moving from page 1 to page 2 resets dots 0
     * to 4 and then selects dots[2].
     */
    private void setPageTV(WoWoViewPager wowoViewPager){
        wowoViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);


                // Resetting every dot, rather than only the previous one, leaves no stale
                // selection even when the pager jumps more than one page.
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setImageDrawable(getResources().getDrawable(R.drawable.dot_unselected));
                }

                dots[position].setImageDrawable(getResources().getDrawable(R.drawable.dot_selected));
            }
        });
    }


    /**
     * the color of background during every fragment
     * @return colors
     */
    protected Integer[] fragmentColorsRes() {
        // Five entries, one per page, to match count(5) in the adapter builder.
        return new Integer[]{
                R.color.colorPrimaryDark,
                R.color.colorPrimaryDark,
                R.color.colorPrimaryDark,
                R.color.colorPrimaryDark,
                R.color.colorPrimaryDark,
        };
    }


    /**
     * Registers all slide animations on the pager of a new view, then calls ready(). Slide N's
     * views leave during page N-1's scroll and the next slide's views enter during the same scroll.
     */
    private void addAnimations(View view) {

        addSlide1Animation(view);

        addSlide2Animation(view);

        addSlide3Animation(view);

        addSlide4Animation(view);

        addSlide5Animation(view);

        wowo.ready();

    }

    /**
     * Slide 1 is on screen at start and only leaves: all three of its views move left during the
     * page 0 scroll.
     */
    private void addSlide1Animation(View view) {

        // Add Translation animation for the main view
        View mainView = view.findViewById(R.id.imageViewSlide1main);
        // fromX is the view's translation at registration time, its layout value for a freshly
        // inflated view. The main image ends one screen width to the left, while the sub image and
        // text layout travel 1.8 widths in the same scroll, which makes them move faster. With
        // screenW 1080, the main view ends at -1080 and the other two at -1944.
        wowo
                .addAnimation(mainView)
                .add(WoWoTranslationAnimation.builder()
                        .page(0)
                        .fromX(mainView.getTranslationX()).toX(-screenW)
                        .keepY(0)
                        .build());

        // Add Translation animation for the sub view
        View submainView = view.findViewById(R.id.imageViewSlide1Submain);
        // The sub image uses the same 1.8 factor as the layout below it, so the two move together
        // and stay aligned with each other.
        wowo
                .addAnimation(submainView)
                .add(WoWoTranslationAnimation.builder()
                        .page(0)
                        .fromX(submainView.getTranslationX()).toX(-screenW * 1.8)
                        .keepY(0)
                        .build());

        // Add Translation animation for the linear layout
        View linearLayout = view.findViewById(R.id.linearLayoutSlide1);
        wowo
                .addAnimation(linearLayout)
                .add(WoWoTranslationAnimation.builder()
                        .page(0)
                        .fromX(linearLayout.getTranslationX()).toX(-screenW * 1.8)
                        .keepY(0)
                        .build());

    }

    /**
     * Slide 2 enters during the page 0 scroll and leaves during the page 1 scroll, using the same
     * distances as slide 1's exit so it moves in step with the outgoing slide.
     */
    private void addSlide2Animation(View view) {

        // Add Translation animation for the main view
        View mainView = view.findViewById(R.id.imageViewSlide2main);
        // Two animations on one view, keyed by page: page 0 brings it from screenW to 0 and page 1
        // takes it from 0 to -screenW. With screenW 1080, it starts off-screen right at 1080,
        // rests at 0, then leaves to -1080.
        wowo
                .addAnimation(mainView)
                .add(WoWoTranslationAnimation.builder()
                        .page(0)
                        .fromX(screenW).toX(0)
                        .keepY(0)
                        .build())
                .add(WoWoTranslationAnimation.builder()
                        .page(1)
                        .fromX(0).toX(-screenW)
                        .keepY(0)
                        .build());

        // Add Translation animation for the sub view
        View submainView = view.findViewById(R.id.imageViewSlide2Submain);
        // The sub image and layout use 1.8 screen widths on both sides; with screenW 1080, that is
        // 1944 to 0 on entry and 0 to -1944 on exit, matching the faster parallax of the outgoing
        // slide.
        wowo
                .addAnimation(submainView)
                .add(WoWoTranslationAnimation.builder()
                        .page(0)
                        .fromX(screenW * 1.8).toX(0)
                        .keepY(0)
                        .build())
                .add(WoWoTranslationAnimation.builder()
                        .page(1)
                        .fromX(0).toX(-screenW * 1.8)
                        .keepY(0)
                        .build());

        // Add Translation animation for the linear layout
        View linearLayout = view.findViewById(R.id.linearLayoutSlide2);
        wowo
                .addAnimation(linearLayout)
                .add(WoWoTranslationAnimation.builder()
                        .page(0)
                        .fromX(screenW * 1.8).toX(0)
                        .keepY(0)
                        .build())
                .add(WoWoTranslationAnimation.builder()
                        .page(1)
                        .fromX(0).toX(-screenW * 1.8)
                        .keepY(0)
                        .build());

    }

    /**
     * Same pattern shifted by one page: enters during the page 1 scroll and leaves during the page
     * 2 scroll.
     */
    private void addSlide3Animation(View view) {

        // Add Translation animation for the main view
        View mainView = view.findViewById(R.id.imageViewSlide3main);
        wowo
                .addAnimation(mainView)
                .add(WoWoTranslationAnimation.builder()
                        .page(1)
                        .fromX(screenW).toX(0)
                        .keepY(0)
                        .build())
                .add(WoWoTranslationAnimation.builder()
                        .page(2)
                        .fromX(0).toX(-screenW)
                        .keepY(0)
                        .build());

        // Add Translation animation for the sub view
        View submainView = view.findViewById(R.id.imageViewSlide3Submain);
        wowo
                .addAnimation(submainView)
                .add(WoWoTranslationAnimation.builder()
                        .page(1)
                        .fromX(screenW * 1.8).toX(0)
                        .keepY(0)
                        .build())
                .add(WoWoTranslationAnimation.builder()
                        .page(2)
                        .fromX(0).toX(-screenW * 1.8)
                        .keepY(0)
                        .build());

        // Add Translation animation for the linear layout
        View linearLayout = view.findViewById(R.id.linearLayoutSlide3);
        wowo
                .addAnimation(linearLayout)
                .add(WoWoTranslationAnimation.builder()
                        .page(1)
                        .fromX(screenW * 1.8).toX(0)
                        .keepY(0)
                        .build())
                .add(WoWoTranslationAnimation.builder()
                        .page(2)
                        .fromX(0).toX(-screenW * 1.8)
                        .keepY(0)
                        .build());

    }

    /**
     * Enters during the page 2 scroll and leaves during the page 3 scroll, so it is at rest while
     * page 3 is shown.
     */
    private void addSlide4Animation(View view) {

        // Add Translation animation for the main view
        View mainView = view.findViewById(R.id.imageViewSlide4main);
        wowo
                .addAnimation(mainView)
                .add(WoWoTranslationAnimation.builder()
                        .page(2)
                        .fromX(screenW).toX(0)
                        .keepY(0)
                        .build())
                .add(WoWoTranslationAnimation.builder()
                        .page(3)
                        .fromX(0).toX(-screenW)
                        .keepY(0)
                        .build());

        // Add Translation animation for the sub view
        View submainView = view.findViewById(R.id.imageViewSlide4Submain);
        wowo
                .addAnimation(submainView)
                .add(WoWoTranslationAnimation.builder()
                        .page(2)
                        .fromX(screenW * 1.8).toX(0)
                        .keepY(0)
                        .build())
                .add(WoWoTranslationAnimation.builder()
                        .page(3)
                        .fromX(0).toX(-screenW * 1.8)
                        .keepY(0)
                        .build());

        // Add Translation animation for the linear layout
        View linearLayout = view.findViewById(R.id.linearLayoutSlide4);
        wowo
                .addAnimation(linearLayout)
                .add(WoWoTranslationAnimation.builder()
                        .page(2)
                        .fromX(screenW * 1.8).toX(0)
                        .keepY(0)
                        .build())
                .add(WoWoTranslationAnimation.builder()
                        .page(3)
                        .fromX(0).toX(-screenW * 1.8)
                        .keepY(0)
                        .build());

    }



    /**
     * The last slide only enters, during the page 3 scroll, since there is no page after index 4
     * to leave towards.
     */
    private void addSlide5Animation(View view) {

        // Add Translation animation for the main view
        View mainView = view.findViewById(R.id.imageViewSlide5main);
        wowo
                .addAnimation(mainView)
                .add(WoWoTranslationAnimation.builder()
                        .page(3)
                        .fromX(screenW).toX(0)
                        .keepY(0)
                        .build());

        // Add Translation animation for the sub view
        View submainView = view.findViewById(R.id.imageViewSlide5Submain);
        wowo
                .addAnimation(submainView)
                .add(WoWoTranslationAnimation.builder()
                        .page(3)
                        .fromX(screenW * 1.8).toX(0)
                        .keepY(0)
                        .build());

        // Add Translation animation for the linear layout
        View linearLayout = view.findViewById(R.id.linearLayoutSlide5);
        wowo
                .addAnimation(linearLayout)
                .add(WoWoTranslationAnimation.builder()
                        .page(3)
                        .fromX(screenW * 1.8).toX(0)
                        .keepY(0)
                        .build());

    }


    /**
     * Handles only the Next label; the switch has no default case, so clicks on any other id are
     * ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textViewNext:

                // Position 4 is the last of the five pages; from there the button leaves the intro
                // instead of paging.
                if (wowo.getCurrentItem()==4) {
                    // showLoginFragment is called statically on LoginActivity; an
                    // IllegalArgumentException from it is caught and only printed, so the user
                    // stays on the last page.
                    try {
                        LoginActivity.showLoginFragment();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Advances the pager by one page; the page-change listener from setPageTV then
                    // updates the dots.
                    wowo.next();
                }
                break;
        }

    }
}
