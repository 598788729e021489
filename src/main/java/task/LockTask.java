package task;

import top.ralravex.script.service.alipay.Pay;

/**
 * Posted to the main thread by Pay.setLock: kind 5 shows or hides the payment screen's lock view
 * (R.id.lock) while a payment runs.
 */
public final class LockTask implements Runnable {
    public final Pay pay;
    public final boolean lock;
    public final int kind;

    public LockTask(Pay pay, boolean lock, int kind) {
        this.pay = pay;
        this.lock = lock;
        this.kind = kind;
    }

    @Override
    public void run() {
        Pay.setLockViewVisibility(pay, lock);
    }
}
