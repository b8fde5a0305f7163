package com.sonyericsson.j2.preferences;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.R;

/**
 * An abstract representation of the Usage tips screen. Classes extending this
 * class will be able to swipe through tutorial screens. The extending classes
 * must override methods describing the usage tips.
 *
 */
public abstract class UsageTips extends Activity implements SwipeListener {

    private static final String CURRENT_PAGE_KEY = "CurrentPage";

    private Button mLeftButton;

    private Button mRightButton;

    private TextView mTitleText;

    private VideoView mVideoView;

    private int mCurrentPage = 0;

    private LinearLayout mDotsContainer;

    private View mHighlightedDot;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(CURRENT_PAGE_KEY, mCurrentPage);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved page is restored before updateViews runs in onResume, so the page survives
        // recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey(CURRENT_PAGE_KEY)) {
            mCurrentPage = savedInstanceState.getInt(CURRENT_PAGE_KEY);
        }

        setContentView(R.layout.usage_tips);
        setTitle(R.string.usage_tips_title);

        mTitleText = (TextView)findViewById(R.id.title_text);
        mLeftButton = (Button)findViewById(R.id.left_button);
        mRightButton = (Button)findViewById(R.id.right_button);

        mLeftButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                prevPage();
            }
        });

        mRightButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                nextPage();
            }
        });

        mVideoView = (VideoView)findViewById(R.id.video);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting on completion makes each tip video loop.
                mVideoView.start();
            }
        });

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                AhaLog.d("Prepared video");
            }
        });

        mDotsContainer = (LinearLayout)findViewById(R.id.dots);
        mHighlightedDot = findViewById(R.id.dot_highlighted);
        // Swipes are detected on the whole layout, not on the video.
        View.OnTouchListener swipe = new SwipeDetector(this);
        View v = findViewById(R.id.usage_tips_layout);
        v.setOnTouchListener(swipe);

    }

    /**
     * The layout is redrawn every 500 ms only while the video plays. Once playback stops, this
     * stops rescheduling itself.
     */
    Runnable invalidateRunnable = new Runnable() {

        @Override
        public void run() {
            if(mVideoView.isPlaying()) {
                View v = findViewById(R.id.usage_tips_layout);
                v.postInvalidate();
                invalidateRegularly();
            }
        }
    };

    private void invalidateRegularly() {
        View v = findViewById(R.id.usage_tips_layout);
        v.postDelayed(invalidateRunnable, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    /** Show the next page (i.e. to the left)*/
    protected void nextPage() {
        // The left button calls prevPage, which moves toward page 0, and the right button calls
        // this method, which moves to a higher page. The bound keeps the page at or below
        // getNumberOfPages() - 1.
        if(mCurrentPage < (getNumberOfPages() - 1)) {
            ++mCurrentPage;
        }
        updateViews();
    }

    /** Shows the previous page (i.e. to the right) */
    private void prevPage() {
        if(mCurrentPage > 0) {
            --mCurrentPage;
        }
        updateViews();
    }

    private void updateViews() {
        if(mCurrentPage == 0) {
            mLeftButton.setVisibility(View.INVISIBLE);
        } else {
            mLeftButton.setVisibility(View.VISIBLE);
        }

        // The right button is hidden from page 4 on, whatever getNumberOfPages returns. This
        // matches the page count only when there are five pages.
        if(mCurrentPage >= 4){
            mRightButton.setVisibility(View.INVISIBLE);
        } else {
            mRightButton.setVisibility(View.VISIBLE);
        }

        AhaLog.d("Updates the usage tips views");
        // This builds an android.resource URI from the package name and the numeric resource id
        // returned for the page.
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/" +
                getVideoResourceIdByPage(mCurrentPage));
        mVideoView.setVideoURI(video);
        mVideoView.start();

        mTitleText.setText(getTitleTextIdByPage(mCurrentPage));
        updateDots();
        // Each updateViews call posts another runnable, so several redraw chains can run at the
        // same time.
        invalidateRegularly();
    }

    private void updateDots() {
        mDotsContainer.removeView(mHighlightedDot);
        // The highlighted dot is moved to the child index equal to the page number. The container
        // needs at least mCurrentPage other dots before it, or addView gets an index out of range.
        mDotsContainer.addView(mHighlightedDot, mCurrentPage);
    }

    /** Override this function to define the video that should be shown on each tutorial page.*/
    protected abstract int getVideoResourceIdByPage(int page);

    /** Override this function to define the text to show in the title.*/
    protected abstract int getTitleTextIdByPage(int page);

    /** Override this function to define how many pages to show in the tutorial.*/
    protected abstract int getNumberOfPages();

    public void bottom2top(View v) {
        // Not used.
    }

    /**
     * Left-to-right maps to prevPage, which lowers the page index. Right-to-left maps to nextPage,
     * which raises it.
     */
    public void left2right(View v) {
        prevPage();
    }

    public void right2left(View v) {
        nextPage();
    }

    public void top2bottom(View v) {
        // Not used.
    }
}
