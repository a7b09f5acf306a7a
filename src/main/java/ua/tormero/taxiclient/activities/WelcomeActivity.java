/*
 * Runs a five-page full-screen intro made of a WoWoViewPager, a row of dot indicators that follow
 * the selected page, and translation animations that slide each page's views in and out as the
 * user scrolls. onCreate sets up the pager and its page listener, measures the screen, builds the
 * dots and then registers the animations. The animations have to come after screenW is set,
 * because every distance in them is derived from it. Close ends the activity at once, while Next
 * moves one page forward or ends the activity on the fifth page.
 */
package ua.tormero.taxiclient.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nightonke.wowoviewpager.Animation.WoWoTranslationAnimation;
import com.nightonke.wowoviewpager.WoWoViewPager;
import com.nightonke.wowoviewpager.WoWoViewPagerAdapter;

import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.utils.WoWoUtil;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView textViewClose, textViewNext;

    private LinearLayout viewPagerCountDots;
    /**
     * Must match the pager's count of 5, since dots is indexed directly by the page position
     * reported to onPageSelected.
     */
    private int dotsCount = 5;
    private ImageView[] dots;

    protected WoWoViewPager wowoViewPager;
    private WoWoViewPagerAdapter adapter;
    protected int screenW;
    protected int screenH;

    /**
     * Guards addAnimations so the animations are registered at most once per instance.
     */
    private boolean animationAdded = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The feature request comes before setContentView because a window refuses feature
        // requests once content has been added.
        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);

        wowoViewPager = (WoWoViewPager) findViewById(R.id.wowo_viewpager);
        // count(5) and the five entries returned by fragmentColorsRes agree in length, giving
        // pages 0 to 4.
        adapter = WoWoViewPagerAdapter.builder()
                .fragmentManager(getSupportFragmentManager())
                .count(5)
                .colorsRes(fragmentColorsRes())
                .build();
        wowoViewPager.setAdapter(adapter);
        setPageTV(wowoViewPager);


        // Measured before addAnimations because each translation distance is this width or 1.8
        // times it.
        screenW = WoWoUtil.getScreenWidth(this);
        screenH = WoWoUtil.getScreenHeight(this);


        viewPagerCountDots = (LinearLayout)findViewById(R.id.viewPagerCountDots);
        dots = new ImageView[dotsCount];
        for(int i = 0; i < dotsCount; i++){
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.dot_unselected));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            viewPagerCountDots.addView(dots[i],params);
        }
        // The first page starts out selected, so its dot is marked here before any page change is
        // reported.
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.dot_selected));


        addAnimations();


        textViewNext = (TextView) findViewById(R.id.textViewNext);
        textViewNext.setOnClickListener(this);

        textViewClose = (TextView) findViewById(R.id.textViewClose);
        textViewClose.setOnClickListener(this);

        textViewClose.setVisibility(View.VISIBLE);
    }


        /**
         * On each selection every dot is first reset to unselected and then only the one at the
         * new position is marked, so exactly one dot is highlighted at a time.
         */
        private void setPageTV(WoWoViewPager wowoViewPager){
            wowoViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);

                    for(int i = 0; i < dotsCount; i++){
                        dots[i].setImageDrawable(getResources().getDrawable(R.drawable.dot_unselected));
                    }
                    dots[position].setImageDrawable(getResources().getDrawable(R.drawable.dot_selected));


                }
            });
        }

        /**
         * One color resource per page, all the same, so the background stays constant while
         * paging.
         */
        protected Integer[] fragmentColorsRes() {
            return new Integer[]{
                    R.color.colorPrimaryDark,
                    R.color.colorPrimaryDark,
                    R.color.colorPrimaryDark,
                    R.color.colorPrimaryDark,
                    R.color.colorPrimaryDark,
            };
        }





    /**
     * Slides are registered in page order, and wowoViewPager.ready() is called only after all
     * five, so the pager starts with the full set of animations.
     */
    private void addAnimations() {
        if (animationAdded) return;
        animationAdded = true;
        addSlide1Animation();
        addSlide2Animation();
        addSlide3Animation();
        addSlide4Animation();
        addSlide5Animation();
        wowoViewPager.ready();
    }

    /**
     * Slide 1 is on screen at start, so its views only leave, during the scroll away from page 0.
     * The main image moves to -screenW, while the sub image and text block travel 1.8 times as far
     * in the same scroll and so move faster. On a 1080 px wide screen that is -1080 against -1944.
     */
    private void addSlide1Animation() {
        View imageViewSlide1main = findViewById(R.id.imageViewSlide1main);
        wowoViewPager.addAnimation(imageViewSlide1main)
                .add(WoWoTranslationAnimation.builder()
                        .page(0)
                        .fromX(imageViewSlide1main.getTranslationX())
                        .toX(- screenW)
                        .keepY(0)
                        .build());
        View imageViewSlide1Submain = findViewById(R.id.imageViewSlide1Submain);
        wowoViewPager.addAnimation(imageViewSlide1Submain)
                .add(WoWoTranslationAnimation.builder()
                        .page(0)
                        .fromX(imageViewSlide1Submain.getTranslationX())
                        .toX(- screenW * 1.8)
                        .keepY(0)
                        .build());
        View linearLayoutSlide1 = findViewById(R.id.linearLayoutSlide1);
        wowoViewPager.addAnimation(linearLayoutSlide1)
                .add(WoWoTranslationAnimation.builder()
                        .page(0)
                        .fromX(linearLayoutSlide1.getTranslationX())
                        .toX((- screenW) * 1.8)
                        .keepY(0)
                        .build());
    }

    /**
     * Each view here has two segments: it enters during page 0's scroll and exits during page 1's.
     * With screenW of 1080, the main image goes 1080 to 0 to -1080, while the sub image and text
     * go 1944 to 0 to -1944. Covering the longer distance in the same scroll makes them move
     * faster than the image.
     */
    private void addSlide2Animation() {
        View imageViewSlide2main = findViewById(R.id.imageViewSlide2main);
        wowoViewPager.addAnimation(imageViewSlide2main)
                .add(WoWoTranslationAnimation.builder()
                        .page(0)
                        .fromX(screenW)
                        .toX(0)
                        .keepY(0)
                        .build())
                .add(WoWoTranslationAnimation.builder()
                        .page(1)
                        .fromX(0)
                        .toX(- screenW)
                        .keepY(0)
                        .build());
        View imageViewSlide2Submain = findViewById(R.id.imageViewSlide2Submain);
        wowoViewPager.addAnimation(imageViewSlide2Submain)
                .add(WoWoTranslationAnimation.builder()
                        .page(0)
                        .fromX(screenW * 1.8)
                        .toX(0)
                        .keepY(0)
                        .build())
                .add(WoWoTranslationAnimation.builder()
                        .page(1)
                        .fromX(0)
                        .toX(- screenW * 1.8)
                        .keepY(0)
                        .build());
        View linearLayoutSlide2 = findViewById(R.id.linearLayoutSlide2);
        wowoViewPager.addAnimation(linearLayoutSlide2)
                .add(WoWoTranslationAnimation.builder()
                        .page(0)
                        .fromX(screenW * 1.8)
                        .toX(0)
                        .keepY(0)
                        .build())
                .add(WoWoTranslationAnimation.builder()
                        .page(1)
                        .fromX(0)
                        .toX(- screenW * 1.8)
                        .keepY(0)
                        .build());
    }

    /**
     * Same pattern as slide 2, shifted one page: the views come in while page 1 scrolls and leave
     * while page 2 scrolls.
     */
    private void addSlide3Animation() {
        View imageViewSlide3main = findViewById(R.id.imageViewSlide3main);
        wowoViewPager.addAnimation(imageViewSlide3main)
                .add(WoWoTranslationAnimation.builder()
                        .page(1)
                        .fromX(screenW)
                        .toX(0)
                        .keepY(0)
                        .build())
                .add(WoWoTranslationAnimation.builder()
                        .page(2)
                        .fromX(0)
                        .toX(- screenW)
                        .keepY(0)
                        .build());
        View imageViewSlide3Submain = findViewById(R.id.imageViewSlide3Submain);
        wowoViewPager.addAnimation(imageViewSlide3Submain)
                .add(WoWoTranslationAnimation.builder()
                        .page(1)
                        .fromX(screenW * 1.8)
                        .toX(0)
                        .keepY(0)
                        .build())
                .add(WoWoTranslationAnimation.builder()
                        .page(2)
                        .fromX(0)
                        .toX(- screenW * 1.8)
                        .keepY(0)
                        .build());
        View linearLayoutSlide3 = findViewById(R.id.linearLayoutSlide3);
        wowoViewPager.addAnimation(linearLayoutSlide3)
                .add(WoWoTranslationAnimation.builder()
                        .page(1)
                        .fromX(screenW * 1.8)
                        .toX(0)
                        .keepY(0)
                        .build())
                .add(WoWoTranslationAnimation.builder()
                        .page(2)
                        .fromX(0)
                        .toX(- screenW * 1.8)
                        .keepY(0)
                        .build());
    }

    /**
     * Enters during page 2's scroll and exits during page 3's, with the sub image and text again
     * offset by 1.8 times screenW.
     */
    private void addSlide4Animation() {
        View imageViewSlide4main = findViewById(R.id.imageViewSlide4main);
        wowoViewPager.addAnimation(imageViewSlide4main)
                .add(WoWoTranslationAnimation.builder()
                        .page(2)
                        .fromX(screenW)
                        .toX(0)
                        .keepY(0)
                        .build())
                .add(WoWoTranslationAnimation.builder()
                        .page(3)
                        .fromX(0)
                        .toX(- screenW)
                        .keepY(0)
                        .build());
        View imageViewSlide4Submain = findViewById(R.id.imageViewSlide4Submain);
        wowoViewPager.addAnimation(imageViewSlide4Submain)
                .add(WoWoTranslationAnimation.builder()
                        .page(2)
                        .fromX(screenW * 1.8)
                        .toX(0)
                        .keepY(0)
                        .build())
                .add(WoWoTranslationAnimation.builder()
                        .page(3)
                        .fromX(0)
                        .toX(- screenW * 1.8)
                        .keepY(0)
                        .build());
        View linearLayoutSlide4 = findViewById(R.id.linearLayoutSlide4);
        wowoViewPager.addAnimation(linearLayoutSlide4)
                .add(WoWoTranslationAnimation.builder()
                        .page(2)
                        .fromX(screenW * 1.8)
                        .toX(0)
                        .keepY(0)
                        .build())
                .add(WoWoTranslationAnimation.builder()
                        .page(3)
                        .fromX(0)
                        .toX(- screenW * 1.8)
                        .keepY(0)
                        .build());
    }

    /**
     * The last slide has only an entry segment, on page 3, because there is no later page to
     * scroll toward, so its views stay at 0 once page 4 is shown.
     */
    private void addSlide5Animation() {
        View imageViewSlide5main = findViewById(R.id.imageViewSlide5main);
        wowoViewPager.addAnimation(imageViewSlide5main)
                .add(WoWoTranslationAnimation.builder()
                        .page(3)
                        .fromX(screenW)
                        .toX(0)
                        .keepY(0)
                        .build());
        View imageViewSlide5Submain = findViewById(R.id.imageViewSlide5Submain);
        wowoViewPager.addAnimation(imageViewSlide5Submain)
                .add(WoWoTranslationAnimation.builder()
                        .page(3)
                        .fromX(screenW * 1.8)
                        .toX(0)
                        .keepY(0)
                        .build());
        View linearLayoutSlide5 = findViewById(R.id.linearLayoutSlide5);
        wowoViewPager.addAnimation(linearLayoutSlide5)
                .add(WoWoTranslationAnimation.builder()
                        .page(3)
                        .fromX(screenW * 1.8)
                        .toX(0)
                        .keepY(0)
                        .build());
    }

    /**
     * Both buttons share this listener and are told apart by view id.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.textViewClose:{
                finish();
                break;
            }

            case R.id.textViewNext:{
                // When we're reaching the last item
                if (wowoViewPager.getCurrentItem() == 4) {
                    finish();
                } else {
                    wowoViewPager.next();
                }
                break;
            }
        }
    }
}
