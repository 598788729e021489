/*
 * A countdown that relabels a code button once per second with the whole seconds left. When it
 * finishes, it re-enables the button, resets its text and clears slot 0 of the shared timers
 * array. Both mode branches do the same work.
 */
package app.auth;

import android.os.CountDownTimer;

import com.google.android.material.button.MaterialButton;

import androidx.fragment.app.Fragment;

public final class CodeCountdownTimer extends CountDownTimer {
    public final CountDownTimer[] timers;
    public final Fragment host;
    public final int mode;
    public final MaterialButton button;

    public CodeCountdownTimer(long millisInFuture, MaterialButton codeButton, Fragment host, CountDownTimer[] timers, int i) {
        // Ticks every 1000 ms.
        super(millisInFuture, 1000);
        this.button=codeButton;
        this.host=host;
        this.timers=timers;
        this.mode=i;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        switch(this.mode){
            case 0:
                Object aobj[] = new Object[1];
                // Rounds up to whole seconds: 4001 ms gives (4001+999)/1000 = 5, and 1000 ms gives
                // 1, so a tick never shows 0.
                aobj[0] = ((millisUntilFinished + 999L) / 1000L);
                this.button.setText(this.host.getString(0x7f120027, aobj));
                break;
            default:
                Object aobj1[] = new Object[1];
                aobj1[0] = ((millisUntilFinished + 999L) / 1000L);
                this.button.setText(this.host.getString(0x7f120027, aobj1));
                break;
        }

    }

    @Override
    public void onFinish() {
        switch(this.mode){
            case 0:
                this.button.setEnabled(true);
                this.button.setText(0x7f12002b);
                // Clearing the shared slot lets whatever holds the array see that no countdown is
                // running.
                this.timers[0] = null;
                break;
            default:
                this.button.setEnabled(true);
                this.button.setText(0x7f12002b);
                this.timers[0] = null;
                break;
        }
    }
}
