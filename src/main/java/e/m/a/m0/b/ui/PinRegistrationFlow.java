/*
 * Two-step pattern registration. Step 1 records the first entry. Step 2 compares the confirmation
 * and either saves it as the LockStore secret or returns to step 1.
 */
package e.m.a.m0.b.ui;

import com.melnovio.cleaners.activity.lock.LockerInputActivity;

import e.m.a.m0.b.lock.LockUtils;

public class PinRegistrationFlow {

  public String firstInput;
  public int step = 1;

  public LockUtils.LockStore lockStore;

  public PinRegistrationFlow(LockUtils.LockStore lockStore) {
    this.lockStore = lockStore;
  }

  public void recordFirstInput(String firstInput) {

    if (this.step == 1) {
      this.firstInput = firstInput;
      step += 1;
    }
  }

  public void resetInput() {
    if (this.step == 2) {
      this.firstInput = "";
      step -= 1;
    }
  }

  /**
   * Steps other than 1 or 2 do nothing. On a mismatch the first input is cleared and registration
   * restarts, so entering 1234 and then 1243 returns to step 1.
   */
  public void handleInput(LockerInputActivity activity, String input) {

    switch (this.step) {
      case 1:
        activity.initViewForConfirmRegister();
        recordFirstInput(input);
        activity.clearLockView();
        break;
      case 2:
        if (input.equals(firstInput)) {
          lockStore.setSecret(input);
          activity.close();
        } else {
          resetInput();
          activity.initViewForRegister();
          activity.showError();
        }
        break;
    }
  }
}
