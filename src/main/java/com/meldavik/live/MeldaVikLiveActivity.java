/*
 * Runs the face liveness check screen and reports its outcome to whoever started it. The activity
 * registers itself as the camera view's face callback, so `onLiving`, `onProgress`, `onTake`,
 * `onResult` and `onLivingError` drive the UI. `onLiving` turns each state code into a mask image,
 * a hint text, an optional voice prompt and, for action states 1 to 4, an animated tip whose last
 * shown state is kept in `mCurrentState`. `onResult` saves the first captured image, then after
 * 500 ms returns the paths through the result intent and the static `MeldavikHelper` callback and
 * finishes. `onLivingError` maps each listed `LiveCode` to a number from 1001 to 1008 and sends it
 * through that same callback with an empty path.
 */
package com.meldavik.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.meldavik.phoneface.model.LiveCode;
import com.meldavik.phoneface.model.result.Result;
import com.meldavik.util.MediaUtil;
import com.meldavik.utils.FileUtils;
import com.meldavik.utils.Logs;
import com.meldavik.view.CircleProgressBar;
import com.gyf.immersionbar.ImmersionBar;

import java.util.List;

public class MeldaVikLiveActivity extends BaseLiveActivity {

    public static String TAG = "MeldaVikLiveActivity";

    public FrameLayout mFrameLayout;
    public TextView mHintTv;
    public Button mReTestBtn;
    public CircleProgressBar mCircleProgressBar;
    public ImageView mMaskView;
    public ImageSwitcher mTipsIcon;
    public View mStatusView;
    public ImageView mCloseIcon;
    public LinearLayout mTipsLayout;



    /**
     * Last action state whose tip animation was shown. It starts at -1 so that the first action
     * state (1 to 4) always differs from it and starts its animation.
     */
    public int mCurrentState = -1;

    @Override
    public void initParameters() {
        super.initParameters();
    }

    @Override
    public void initializeView() {
        super.initializeView();
        mStatusView = findViewById(R.id.meldavik_status_view);
        // `mStatusView` is given to ImmersionBar as the view that covers the status bar area. The
        // status bar is made transparent with dark text, and the navigation bar white.
        ImmersionBar.with(MeldaVikLiveActivity.this)
                .statusBarView(mStatusView)
                .statusBarColor(R.color.meldavikColorTransparent)
                .navigationBarColor(R.color.meldavikWhite)
                .statusBarDarkFont(true)
                .init();
        mFrameLayout = findViewById(R.id.frameL);
        mReTestBtn = findViewById(R.id.reTestBtn);
        mCameraView = findViewById(R.id.cameraPreview);
        mHintTv = findViewById(R.id.hintTv);
        mCircleProgressBar = findViewById(R.id.progressBar);
        mMaskView = findViewById(R.id.maskView);

        // Registering this activity as the face callback is what routes the camera view's liveness
        // events into the overridden methods below. `mFaceConfig` is inherited from the base
        // class.
        mCameraView.setFaceCallback(this);
        mCameraView.setFaceConfig(mFaceConfig);


        // Calls `onResume` on the camera view, pairing with the `onPause` calls made in `onResult`
        // and `onLivingError`.
        mReTestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCameraView.onResume();
            }
        });


        mCloseIcon = findViewById(R.id.closeIcon);
        mCloseIcon.setColorFilter(Color.BLACK);
        mCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closing goes through `onBackPressed`, so it behaves like the system back key.
                onBackPressed();
            }
        });

        mTipsIcon = findViewById(R.id.tipsIcon);
        // These slide animations play each time `updateTipsIcon` swaps the switcher's image.
        mTipsIcon.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
        mTipsIcon.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
        mTipsLayout = findViewById(R.id.tipsLayout);

        // Must run after every `findViewById` above, since it uses the frame, progress bar, tips
        // layout and tips switcher.
        initViewLayout();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLiving(int state) {
        super.onLiving(state);
        Logs.i(TAG, "state:" + state);

        String msgId = "";
        mMaskView.setImageResource(R.drawable.mask_portrait_normal);
        // `isVoiceOn` is inherited. Every state, including ones with no hint text, is passed to
        // `playNotice`.
        if (isVoiceOn) {
            MediaUtil.getInstance().playNotice(MeldaVikLiveActivity.this, state);
        }


        // States 11, 21 and 13 show the error mask. Every other state shows the normal mask, so
        // the assignment above only matters for the default path.
        switch (state) {
            case 11:
            case 21:
            case 13:
                mMaskView.setImageResource(R.drawable.mask_portrait_error);
                break;
            default:
                mMaskView.setImageResource(R.drawable.mask_portrait_normal);
                break;
        }
        // A state not listed here leaves `msgId` empty, so the hint text is cleared; for example,
        // state 5 shows "". Only states 1 to 4 update the animated tip.
        switch (state) {
            case 11:
                msgId = getString(R.string.tips_move_face_into_box);
                break;
            case 9:
                msgId = getString(R.string.tips_closer);
                break;
            case 10:
                msgId = getString(R.string.tips_further);
                break;
            case 12:
                msgId = getString(R.string.tips_face_the_camera);
                break;
            case 4:
                msgId = getString(R.string.tips_nod);
                updateTipsIcon(state);
                break;
            case 1:
                msgId = getString(R.string.tips_blink);
                updateTipsIcon(state);
                break;
            case 2:
                msgId = getString(R.string.tips_open_mouth);
                updateTipsIcon(state);
                break;
            case 3:
                msgId = getString(R.string.tips_shake_head);
                updateTipsIcon(state);
                break;
            case 13:
                msgId = getString(R.string.tips_dont_cover_face);
                break;
            case 21:
                msgId = getString(R.string.tips_face_the_camera);
                break;
        }

        mHintTv.setText(msgId);
    }

    @Override
    public void onLivingError(LiveCode liveCode) {
        Logs.e(TAG, "onLivingError...");
        // The camera view is paused before the error is reported; the retest button resumes it.
        mCameraView.onPause();
        int code;
        // Each listed `LiveCode` stores its number with `setResultCode` and, if a callback is
        // registered, sends that number with an empty path; for example, `ERROR_TIME_OUT_NO_FACE`
        // gives 1001. A `LiveCode` not listed here reports nothing.
        switch (liveCode) {
            case ERROR_LIVE_HACK:
                code = 1004;
                setResultCode(code);
                if (MeldavikHelper.mMeldaVikFaceCallback != null) {
                    MeldavikHelper.mMeldaVikFaceCallback.onMeldaVikLiveFaceSuccess(MeldaVikLiveActivity.this, "", code);
                }
                break;
            case ERROR_LIVE_OVER_MOTION:
                code = 1003;
                setResultCode(code);
                if (MeldavikHelper.mMeldaVikFaceCallback != null) {
                    MeldavikHelper.mMeldaVikFaceCallback.onMeldaVikLiveFaceSuccess(MeldaVikLiveActivity.this, "", code);
                }
                break;
            case ERROR_TIME_OUT_NO_FACE:
                code = 1001;
                setResultCode(code);
                if (MeldavikHelper.mMeldaVikFaceCallback != null) {
                    MeldavikHelper.mMeldaVikFaceCallback.onMeldaVikLiveFaceSuccess(MeldaVikLiveActivity.this, "", code);
                }
                break;
            case ERROR_TIME_OUT_NO_ACTION:
                code = 1002;
                setResultCode(code);
                if (MeldavikHelper.mMeldaVikFaceCallback != null) {
                    MeldavikHelper.mMeldaVikFaceCallback.onMeldaVikLiveFaceSuccess(MeldaVikLiveActivity.this, "", code);
                }
                break;
            case ERROR_LICENSE_TIMEOUT:
                code = 1005;
                setResultCode(code);
                if (MeldavikHelper.mMeldaVikFaceCallback != null) {
                    MeldavikHelper.mMeldaVikFaceCallback.onMeldaVikLiveFaceSuccess(MeldaVikLiveActivity.this, "", code);
                }
                break;
            case ERROR_LICENSE_NOT_EXIST:
                code = 1006;
                setResultCode(code);
                if (MeldavikHelper.mMeldaVikFaceCallback != null) {
                    MeldavikHelper.mMeldaVikFaceCallback.onMeldaVikLiveFaceSuccess(MeldaVikLiveActivity.this, "", code);
                }
                break;
            case ERROR_LICENSE_PACKAGE_NOT_MATCH:
                code = 1007;
                setResultCode(code);
                if (MeldavikHelper.mMeldaVikFaceCallback != null) {
                    MeldavikHelper.mMeldaVikFaceCallback.onMeldaVikLiveFaceSuccess(MeldaVikLiveActivity.this, "", code);
                }
                break;
            case ERROR_LICENSE_NOT_MATCH:
                code = 1008;
                setResultCode(code);
                if (MeldavikHelper.mMeldaVikFaceCallback != null) {
                    MeldavikHelper.mMeldaVikFaceCallback.onMeldaVikLiveFaceSuccess(MeldaVikLiveActivity.this, "", code);
                }
                break;
        }

    }

    @Override
    public void onResult(Result result, List<byte[]> data) {
        // The progress ring and tips are hidden before `data` is checked. With null or empty data
        // the method returns without setting a result or finishing, so the screen stays open with
        // the camera paused.
        mCameraView.onPause();
        mCircleProgressBar.setVisibility(View.GONE);
        mTipsLayout.setVisibility(View.GONE);
        if (null == data || data.isEmpty()) {
            return;
        }

        // Only the first frame is written to disk.
        final byte[] bytes = data.get(0);
        FileUtils.deleteFile(MeldaVikLiveImgPath);

        // The name is plain string concatenation, so `MeldaVikLiveImgPath` must end with a
        // separator. For example, "/x/live/" gives "/x/live/ec_live_123.jpg".
        String fileName = MeldaVikLiveImgPath + "ec_live_" + System.currentTimeMillis() + ".jpg";
        FileUtils.writeFile(fileName, bytes);

        // The 500 ms delay runs on the camera view's UI thread. The intent carries both the
        // directory path and the file path with `RESULT_OK`. The static callback receives only the
        // file path, and the activity then finishes.
        mCameraView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = getIntent();
                intent.putExtra(RESULT_PATH, MeldaVikLiveImgPath);
                intent.putExtra(RESULT_LIVE_IMAGE_PATH, fileName);
                MeldaVikLiveActivity.this.setResult(Activity.RESULT_OK, intent);

                if ((MeldavikHelper.mMeldaVikFaceCallback != null)) {
                    MeldavikHelper.mMeldaVikFaceCallback.onMeldaVikLiveFaceSuccess(MeldaVikLiveActivity.this, fileName, Activity.RESULT_OK);
                }

                finish();
            }
        }, 500);
    }

    @Override
    public void onProgress(int progress, int max) {
        Logs.i(TAG, "progress:" + progress + " max:" + max);
        // The maximum is set before the progress, so each progress value is shown against the
        // current maximum.
        mCircleProgressBar.setMaxProgress(max);
        mCircleProgressBar.setProgress(progress);
    }

    @Override
    public void onTake() {
        // Plays the success sound only when voice prompts are on.
        if (isVoiceOn) {
            MediaUtil.getInstance().play(MeldaVikLiveActivity.this, R.raw.tc_success);
        }
    }

    @Override
    public void setRootLayout() {
        // The layout set here must contain every id looked up in `initializeView`.
        setContentView(R.layout.activity_live);
    }

    private void initViewLayout() {

        // Posted so it runs after layout, when the measured width is known. Setting height to
        // width makes the camera frame square.
        mFrameLayout.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFrameLayout.getLayoutParams();
                layoutParams.height = mFrameLayout.getMeasuredWidth();
                mFrameLayout.setLayoutParams(layoutParams);
            }
        });

        mCircleProgressBar.setTextColor(Color.parseColor("#2c74ea"));
        mCircleProgressBar.setCircleColor(Color.parseColor("#2c74ea"));
        mCircleProgressBar.setCircleRollColor(Color.parseColor("#0039ff"));

        // The null check also skips the switcher factory, so without a tips layout `mTipsIcon`
        // gets no factory.
        if (null != mTipsLayout) {
            mTipsLayout.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTipsLayout.getLayoutParams();
                    // The tips take half the screen width. In landscape the bottom margin is an
                    // eighth of the height. In portrait the tips are centred in the space left
                    // after a box 9/10 of the width. For example, 1080×2340 with tips 200 high
                    // gives (2340 − 972 − 200) / 2 = 584.
                    layoutParams.width = mScreenWidth / 2;
                    if (mScreenWidth > mScreenHeight) {
                        layoutParams.bottomMargin = mScreenHeight / 8;
                    } else {
                        layoutParams.bottomMargin = (mScreenHeight - mScreenWidth * 9 / 10 - mTipsLayout.getMeasuredHeight()) / 2;
                    }
                    mTipsLayout.setLayoutParams(layoutParams);
                }
            });

            // The factory builds the two image views the switcher alternates between, each
            // starting with `ic_face`.
            mTipsIcon.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    ImageView imageView = new ImageView(MeldaVikLiveActivity.this);
                    imageView.setImageResource(R.drawable.ic_face);
                    return imageView;
                }
            });
        }
    }

    /**
     * Each action state has its own animation, and any other state uses the front animation. The
     * drawable is loaded on every call, but it is only started and swapped in when the state
     * differs from `mCurrentState`. This way a repeated state does not restart the animation or
     * replay the slide. Each resource must be an animation list for the cast to hold.
     */
    private void updateTipsIcon(int state) {
        mTipsIcon.setVisibility(View.VISIBLE);
        AnimationDrawable drawable;
        switch (state) {
            case 1:
                drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.motion_img_blink);
                break;
            case 4:
                drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.motion_img_nod);
                break;
            case 2:
                drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.motion_img_mouth);
                break;
            case 3:
                drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.motion_img_yaw);
                break;
            default:
                drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.motion_img_front);
                break;
        }
        if (drawable != null && mCurrentState != state) {
            drawable.start();
            mTipsIcon.setImageDrawable(drawable);
            mCurrentState = state;
        }
    }

    @Override
    public void releaseResource() {
        // After the base class releases its resources, the switcher's current drawable is cleared.
        super.releaseResource();
        if (null != mTipsIcon) {
            mTipsIcon.setImageDrawable(null);
        }
    }

}
