/*
 * Drives a verification-code button through a CountDownTimer. startCountDown starts counting,
 * blocks clicks and notifies the listener. Each tick writes the whole seconds left, and onFinish
 * restores the label and clickability and notifies again.
 */
package ui.countdown;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.lorriren.xaid.R;

/**
 * 验证码按钮倒计时
 */
public class SmsCodeCountDown extends CountDownTimer {

    private Button button;
    private Context context;
    private OnCountTimeListener listener;
    /**
     * "number_only" shows just the seconds; any other value, null included, adds the retry
     * wording.
     */
    private String inputMode;

    public SmsCodeCountDown(Context context, long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.context = context;
    }

    @Override
    public void onFinish() {
        cancel();
        button.setText("获取验证码");
        button.setClickable(true);
        button.setTextColor(context.getResources().getColor(R.color.xaid_color_2372ff));
        if (listener != null) {
            listener.onCountFinish();
        }
    }

    @Override
    public void onTick(long time) {
        if ("number_only".equals(inputMode)){
            // Integer division truncates, so 59,400 ms left shows "59s" and 999 ms shows "0s".
            button.setText(time / 1000 + "s");
        }else {
            button.setText(time / 1000 + "s后重新获取");
        }
    }

    public void setOnCountTimeListener(OnCountTimeListener listener){
        this.listener = listener;
    }

    public void setInputMode(String inputMode) {
        this.inputMode = inputMode;
    }

    public void startCountDown(){
        start();
        button.setClickable(false);
        button.setTextColor(context.getResources().getColor(R.color.xaid_color_2372ff));
        if (listener != null) {
            listener.onCountStart();
        }
    }

    public interface OnCountTimeListener{
        void onCountStart();

        void onCountFinish();
    }
}
