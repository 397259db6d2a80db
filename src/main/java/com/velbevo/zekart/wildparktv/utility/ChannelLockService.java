/*
 * Puts channel lock changes behind a PIN. requestPinAndProceed either runs the callback at once or
 * shows a ChannelLockDialog built from the stored PIN and the callback. The PIN, the lock mode and
 * the secured flag are static and shared by every instance, while the dialog reference belongs to
 * one instance. The PIN is kept in its AES-encrypted form, so checkPin encrypts the entered value
 * and compares the two strings.
 */
package com.velbevo.zekart.wildparktv.utility;

import com.velbevo.zekart.wildparktv.C;
import com.velbevo.zekart.wildparktv.MainActivity;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.dialogs.ChannelLockDialog;

public class ChannelLockService {

	public interface SecureActionCallback {
		void doAfterPinPassed();
	}

	private static final String TAG = ChannelLockService.class.getSimpleName();

	private final MainActivity mainActivity;

	private static boolean isLockMode = false;
	private static String pin;

	private static boolean isSecured = false;

	private ChannelLockDialog channelLockDialog;

	public ChannelLockService(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public void requestPinAndProceed(SecureActionCallback callback) {
		// no pin is asked when already secured, in lock mode or viewing the closed category
		if (isSecured || isLockMode || CategoryService.getCurrentViewedCategoryId() == C.CategoryId.CLOSED) {
			if (callback != null) callback.doAfterPinPassed();
			return;
		}

		channelLockDialog = new ChannelLockDialog(mainActivity, pin, callback);
		channelLockDialog.show();
	}

	public void changeChannelLockStatusResponse(int channelId, boolean isLocked){
		requestPinAndProceed(() -> mainActivity.getIptvCRUD().toggleChannelLockStatus(channelId, isLocked));
	}

	public void invalidateDialog() {
		if (channelLockDialog != null) {
			channelLockDialog.dismiss();
			channelLockDialog = null;
		}
	}

	public static boolean isLockMode() {
		return isLockMode;
	}

	/**
	 * Lock mode and the secured flag move together. Turning lock mode off also clears secured, so
	 * the next requestPinAndProceed asks for the PIN again unless the closed category is being
	 * viewed.
	 */
	public void setLockMode(boolean isLockMode) {
		ChannelLockService.isLockMode = isLockMode;
		ChannelLockService.isSecured = isLockMode;
		if (isLockMode) {
			MessageUtil.showToast(mainActivity, R.string.lock_mode_on);
		} else {
			MessageUtil.showToast(mainActivity, R.string.lock_mode_off);
		}
	}

	public static void setSecured() {
		isSecured = true;
	}

	public static void resetSecured() {
		isSecured = false;
	}

	/**
	 * Blank input returns false before any encryption. pin starts out null, so setPin or updatePin
	 * must run before this.
	 */
	public static boolean checkPin(String enteredPin) {
		if (enteredPin == null || enteredPin.trim().isEmpty()) return false;

		String encryptedPin = AESCodingEncoding.encryptMsg(enteredPin);

		if (encryptedPin == null) return false;

		return pin.equals(encryptedPin);
	}

	/**
	 * Stores the value unchanged, so it must already be in the encrypted form that checkPin
	 * compares against.
	 */
	public static void setPin(String pin) {
		if (pin == null || pin.trim().isEmpty()) {
			throw new IllegalArgumentException("Pin code cannot be null or empty");
		}
		ChannelLockService.pin = pin;
	}

	/**
	 * Unlike setPin, this encrypts before storing. A blank PIN or a failed encryption returns
	 * false and keeps the old PIN.
	 */
	public static boolean updatePin(String newPin) {
		if (newPin == null || newPin.trim().isEmpty()) return false;

		String encryptedPin = AESCodingEncoding.encryptMsg(newPin);
		if (encryptedPin == null) return false;

		ChannelLockService.pin = encryptedPin;
		return true;
	}
}
