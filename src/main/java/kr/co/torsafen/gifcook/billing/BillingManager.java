/*
 * Handles buying and restoring the single watermark-removal item through BillingHelper, acting
 * both as the service the app calls and as the observer that receives the helper's async
 * callbacks. startSetup builds the helper and hands a SetupListener to it; on success that
 * listener marks setupComplete and runs an inventory query whose result comes back to
 * onQueryInventoryFinished. launchPurchaseFlow sends a payload of hashed Google account names, and
 * its result comes back to onPurchaseFinished. Both callbacks pass the Purchase to handlePurchase,
 * which matches the payload against the device accounts and, on acceptance, stores a key and check
 * value in TrialPrefs that the static isPurchased verifies later. Results and busy changes reach
 * the app only through the registered PurchaseListener.
 */
package kr.co.torsafen.gifcook.billing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import kr.co.torsafen.gifcook.app.TrialPrefs;

/**
 * Gifcook의 인앱 결제(워터마크 제거 아이템) 처리 클래스.
 */
public class BillingManager implements BillingService, BillingObserver {

	/** 디버깅 여부 */
	public static final boolean DEBUG = false;

	/**
	 * 결제 성공 상태 코드 = 0
	 */
	public static final int RESULT_OK = 0;

	private static final int ERROR_SETUP = 100; // 설정 도중 오류 발생
	private static final int ERROR_ACCOUNT = 110;
	private static final int RESULT_TEST_PURCHASE = 210; // 테스트 구매 소비 요청
	private static final int RESULT_PURCHASE_FAILED = 220; // 보유 아이템 조회 실패
	private static final int ERROR_QUERY_FAILED = 300; // 구매 결과 없음
	private static final int ERROR_TEST_QUERY = 310; // 테스트 결제 실패
	private static final int STATE_IDLE = 320; // 초기 상태, 구매 정보 없음.
	private static final int ERROR_NOT_CONNECTED = 330; // 현재 사용 불가.

	private static final int STATE_WATERMARK_PENDING = 350; // 워터마크 복원 사용 중.

	/**
	 * handlePurchase reports rejections as this offset plus a checkAccountMatch result, e.g. 5000
	 * + NOT_MATCHED (3) gives 5003.
	 */
	private static final int ERROR_OFFSET = 5000; // 고유 오류 번호 (5000...)

	private static final int REQUEST_CODE = 10; // In-app billing request code.

	/* 복원 여부의 확인을 위한 seed 값*/
	private static final int HASH_SEED = 0x5C619A73;

	/** 워터마크 제거 아이템 SKU */
	private static final String SKU_WATERMARK = "item.del.watermark";

	/**
	 * Results of checkAccountMatch; added to ERROR_OFFSET, a missing payload becomes 5001 and no
	 * accounts 5002.
	 */
	private static int MATCH_FOUND = 0, MISSING_TOKEN = 1, NO_ACCOUNTS = 2, NOT_MATCHED = 3;

	/**
	 * getAccountKeys writes the payload as ACCOUNT_PREFIX followed by entries each ending in
	 * ENTRY_SEPARATOR, and checkAccountMatch recognises that form by the prefix.
	 */
	private static String ACCOUNT_PREFIX = "fdp_02:;", ENTRY_SEPARATOR = ";";

	/**
	 * Package-private so SetupListener can reach it; null before startSetup and after dispose,
	 * which is why the entry points check it.
	 */
	BillingHelper helper;

	/**
	 * Set only by SetupListener after a successful setup; launchPurchaseFlow refuses to start
	 * while it is false.
	 */
	boolean setupComplete;

	private PurchaseListener listener;

	/**
	 * Last key stored by handlePurchase; it doubles as the frame text whose hash, XORed with
	 * HASH_SEED, is saved as the check value.
	 */
	private String purchaseHash;

	/**
	 * Becomes STATE_WATERMARK_PENDING only when the listener accepts an already-owned response in
	 * onPurchaseFinished.
	 */
	private int state = STATE_IDLE;

	private boolean testPurchaseEnabled = false;

	/**
	 * Matches the purchase payload against MD5 hashes of the device's Google accounts, ignoring
	 * case. A prefixed payload lists several entries, so any hash contained in it matches; any
	 * other payload must equal one hash exactly. An empty payload yields MISSING_TOKEN and no
	 * usable accounts yields NO_ACCOUNTS, both before any comparison.
	 */
	private int checkAccountMatch(final Purchase purchase) {
		String token = purchase.getDeveloperPayload();
		boolean hashedId = false;

		if (TextUtils.isEmpty(token)) {
			return MISSING_TOKEN;
		}

		hashedId = token.startsWith(ACCOUNT_PREFIX);

		String[] hashes = getAccountHashes(false);
		if (hashes == null) {
			return NO_ACCOUNTS;
		}

		// Both sides are uppercased so hex produced in either case still compares equal.
		token = token.toUpperCase();
		for (String hash : hashes) {
			if (!TextUtils.isEmpty(hash)) {
				if (hashedId) {
					if (token.contains(hash.toUpperCase())) {
						return MATCH_FOUND;
					}
				} else {
					if (token.equals(hash.toUpperCase())) {
						return MATCH_FOUND;
					}
				}
			}
		}

		return NOT_MATCHED;
	}

    /**
     * md5 해싱. 구글 계정과 주문번호를 해싱하는 데 사용된다.
     * @param str 해싱할 원문
     * @return 16진수 해시 문자열, 실패 시 null
     */
	private String md5(String str) {
		// Stays null when the digest throws, so callers can receive null.
		String digest = null;

		try {
			final MessageDigest diger = MessageDigest.getInstance("MD5");
			diger.update(str.getBytes(), 0, str.length());
			// Signum 1 reads the digest as a positive number; toString(16) drops leading zeros, so
			// the hex may be shorter than 32 characters.
			digest = new BigInteger(1, diger.digest()).toString(16);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return digest;
	}

    /**
     * 주문번호와 구매 시각으로 구매 확인 키를 만든다.
     * @param orderId 주문번호
     * @param time 구매 시각
     * @return 주문번호의 MD5 해시와 시각의 해시 코드를 이은 소문자 문자열
     */
	private String buildPurchaseKey(final String orderId, final long time) {
		final String digest = md5(orderId);
		// String.hashCode of the decimal time can be negative, so the key may contain a minus
		// sign.
		final String timeCode = String.valueOf(time).hashCode() + "";
		return (digest + timeCode).toLowerCase();
	}

	/**
	 * Every error and status code goes through onError; codes are dropped when no listener is
	 * registered.
	 */
	void notifyListener(int command, int code, String message) {
		if (listener != null) {
			listener.onError(command, code, message);
		}
	}

	/**
	 * Only -1005 counts; every other code returns false.
	 */
	public static boolean isUserCancelled(int errorCode) {
		switch (errorCode) {
		case -1005: // 사용자 취소
			return true;
		}

		return false;
	}

    /**
     * 결제 아이템 구입 후 Purchase 정보 분석 작업.
     * @param purchase purchase 아이템
     * @return ERROR 번호
     */
	private int handlePurchase(final Purchase purchase) {
		Context ctx = null;

		if (helper == null) {
			return ERROR_NOT_CONNECTED;
		}
		ctx = helper.getContext();

		// Nothing owned: the stored frame is overwritten with an empty key and a time-based check
		// value, and the idle state is returned.
		if (purchase == null) {
			TrialPrefs.saveFrame(ctx, "", (int) System.currentTimeMillis());
			return STATE_IDLE;
		}

		int code = checkAccountMatch(purchase);
		int purchaseState = purchase.getPurchaseState();
		String signed = purchase.getSignature();

		/* 워터마크 복원 특별 처리 */
		if (STATE_WATERMARK_PENDING == state && SKU_WATERMARK.equals(purchase.getSku())) {
			// While a restore is pending, a watermark purchase with an order ID and signature but
			// no payload is accepted even though checkAccountMatch returned MISSING_TOKEN.
			if (!TextUtils.isEmpty(purchase.getOrderId())) {
				if (TextUtils.isEmpty(purchase.getDeveloperPayload())) {
					if (!TextUtils.isEmpty(signed)) {
						code = MATCH_FOUND;
					}
				}
			}
		}

		/* 일반적인 검증 루틴 */
		if (!(MATCH_FOUND == code && purchaseState == 0)) {
			// Both an account match and purchase state 0 are required; rejected purchases
			// overwrite the frame with an empty key and a zero check value.
			TrialPrefs.saveFrame(ctx, "", 0);
			return ERROR_OFFSET + code;
		}

		if (helper != null) {
			TrialPrefs.putString(TrialPrefs.getPrefs(ctx), null, "af.fr_oi", signed);
			purchaseHash = buildPurchaseKey(purchase.getOrderId(), purchase.getPurchaseTime());
			// The key and its hashCode XOR HASH_SEED are exactly what isPurchased recomputes to
			// validate the record later.
			TrialPrefs.saveFrame(ctx, this.purchaseHash, purchaseHash.hashCode() ^ HASH_SEED);
		}

		return RESULT_OK;
	}

    /**
     * 저장된 구매 기록이 유효한지 확인한다.
     * @return 유효하면 true
     */
	public static boolean isPurchased(Context ctx) {
		// false fetches the stored key and true its check value; the key is then hashed and
		// compared with the check.
		String frame = TrialPrefs.getStoredFrame(ctx, false);
		String checkStr = TrialPrefs.getStoredFrame(ctx, true);
		int check = 0;

		if (!TextUtils.isEmpty(frame)) {
			if (!TextUtils.isEmpty(checkStr)) {
				try {
					// A non-numeric check value counts as not purchased instead of propagating the
					// exception.
					check = Integer.valueOf(checkStr);
				} catch (NumberFormatException e) {
					return false;
				}

				// Same formula handlePurchase used when saving, so any edit to either side
				// invalidates existing records.
				if (check == (frame.hashCode() ^ HASH_SEED)) {
					return true;
				}
			}
		}

		return false;
	}

    /**
     * 기기의 google 계정 리스트를 확보한다.
     * @param maxOneOnly 첫 계정만 받기 설정.
     * @return 계정의 해시값 저장된 문자열 배열
     */
	private String[] getAccountHashes(boolean maxOneOnly) {
		// Callers must ensure helper is non-null; getAccountKeys checks it, and checkAccountMatch
		// runs only from handlePurchase after its own check.
		final Context ctx = helper.getContext();
		if (ctx == null) {
			return null;
		}

		String[] accountHashes = null;

		final AccountManager am = (AccountManager) ctx.getSystemService(Context.ACCOUNT_SERVICE);
		if (am != null) {
			final Account[] accounts = am.getAccountsByType("com.google");
			if (accounts != null && accounts.length > 0) {
				// 계정 항목별로 해시 값을 만들어 갖는다.
				int accountsCount = maxOneOnly ? 1 : accounts.length;
				accountHashes = new String[accountsCount];
				// The counter is reused as the write index, so skipped null or unnamed accounts
				// leave trailing null slots, which both callers skip with isEmpty.
				accountsCount = 0;

				for (final Account account : accounts) {
					if (account != null) {
						if (!TextUtils.isEmpty(account.name)) {
                            accountHashes[accountsCount++] = md5(account.name);
                            if (maxOneOnly) {
                                break;
                            }
						}
					}
				}

				// No named account gives null, the same result as having no accounts.
				if (0 < accountsCount == false) {
					accountHashes = null;
				}
			}
		}

		return accountHashes;
	}

    /**
     * Builds the developer payload for a purchase, e.g. two accounts give ACCOUNT_PREFIX + h1 +
     * ";" + h2 + ";". keys keeps its initial value when the helper or accounts are missing.
     */
    private String getAccountKeys () {
		String keys = "";

		if (helper != null) {
            String[] hashes = getAccountHashes(false);
            if (hashes != null && 0 < hashes.length) {
                final StringBuilder account = new StringBuilder(160)
                        .append(ACCOUNT_PREFIX);

                for (final String hash : hashes) {
                    if (!TextUtils.isEmpty(hash)) {
                        account.append(hash).append(ENTRY_SEPARATOR);
                    }
                }

                keys = account.toString();
            }
		}

		return keys;
	}

    /**
     * 처리 중 상태를 리스너에 알린다.
     *
     * @param status 처리 플래그
     */
	final void setBusy(boolean status) {
		if (listener != null) {
			listener.onBusyChanged(status);
		}
	}

    /**
     * 보유 아이템 조회를 시작한다.
     *
     * 결과는 setListener시 등록된 리스너로 전달된다.
     *
     * @return 요청 시작 시 RESULT_OK, 연결되지 않았으면 ERROR_NOT_CONNECTED
     */
    public int startQuery() {
   		if (helper == null) {
   			return ERROR_NOT_CONNECTED;
		}
		// Busy is cleared in onQueryInventoryFinished, which this object receives as the observer.
		setBusy(true);
   		List<String> additionalSkuList = new ArrayList<String>();
   		additionalSkuList.add(SKU_WATERMARK);
   		helper.queryInventoryAsync(true, additionalSkuList, this);

   		return RESULT_OK;
    }

    /**
     * 수익 리스너를 등록한다.
     * 빌링 클래스의 콜백 수신 정보를 가져오는 데 쓰인다.
     * @param listener 등록할 콜백 전달자
     */
    public void setListener(PurchaseListener listener) {
    	this.listener = listener;
    }

     /**
     * BillingHelper의 queryInventoryAsync 요청시 호출되는 콜백.
     *
     * @param result 요청 결과가 들어있는 구조체 / 처리 결과는 이 값을 참조
     * @param inv 질의 결과 재고(Store Inventory)를 나타내는 리스트 구조체 / 현재 복원 대상 아이템의 정보는 여기를 참조
     */
   	@Override
   	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
   		int errorCode = RESULT_OK;
   		Purchase purchase = null;
   		SkuDetails details = null;

   		// Cleared first so every early return below still ends the busy state.
   		setBusy(false);

   		if (helper == null) {
   			return;
   		}

   		// In test mode a leftover test purchase is consumed and reported, and this callback stops
   		// without checking the real item.
   		if (testPurchaseEnabled && inv != null) {
   			if (inv.hasPurchase("android.test.purchased")) {
   				helper.consumeAsync(inv.getPurchase("android.test.purchased"), null);
   				notifyListener(RESULT_TEST_PURCHASE, 0, "rm test");
   				return;
   			}
   		}

   		// This check follows the test branch, so a test purchase is consumed even when the query
   		// reports failure.
   		if (result.isFailure()) {
   			notifyListener(RESULT_PURCHASE_FAILED, result.getResponse(), result.getMessage());
   			return;
   		}

   		// handlePurchase also runs when the item is absent (null purchase), which resets the
   		// stored frame.
   		if (inv != null) {
   			purchase = inv.getPurchase(SKU_WATERMARK);
   			errorCode = handlePurchase(purchase);
   		}

   		if (inv != null) {
   			details = inv.getSkuDetails(SKU_WATERMARK);
   		}

		if (listener != null) {
			// -1 tells the listener there was no purchase; errorCode stays RESULT_OK when inv was
			// null.
			int purchaseState = purchase == null ? -1 : purchase.getPurchaseState();
			listener.onPurchaseSuccess(errorCode, purchaseState, details);
		}
   	}

    /**
     * BillingHelper의 launchPurchaseFlow 요청시 호출되는 콜백.
     *
     * @param result 요청 결과를 포함하는 IabResult 구조체
     * @param purchase 구매된 아이템 정보
     */
	@Override
	public void onPurchaseFinished(IabResult result, final Purchase purchase) {
		setBusy(false);

		if (helper == null) {
			return;
		}
		// Each purchase result clears any pending restore before deciding whether to set it again.
		state = 0;

		int response = result.getResponse();
		int errorCode = 0;

		if (purchase == null) {
			// 응답 코드 7: 이미 보유한 아이템
			if (response == 7 && listener != null) {
				// The listener decides whether an already-owned response switches to restore mode,
				// which handlePurchase then honours on the next inventory result.
				if (listener.onSetupCheck(response, purchase)) {
					state = STATE_WATERMARK_PENDING;
				}
			} else {
				notifyListener(ERROR_QUERY_FAILED, response, result.getMessage());
			}
			return;
		}

		if (result.isFailure() && purchase.equals("android.test.purchased")) {
			notifyListener(ERROR_TEST_QUERY, result.getResponse(), result.getMessage());
			return;
		}

		// A non-OK code from validation is sent as the error command, with no message.
		errorCode = handlePurchase(purchase);
		if (errorCode != RESULT_OK) {
			notifyListener(errorCode, 0, (String) null);
			return;
		}

		if (listener != null) {
			// Success is reported with REQUEST_CODE and the purchase time, not through
			// onPurchaseSuccess.
			listener.onCodeReceived(REQUEST_CODE, purchase.getPurchaseTime());
		}
	}

    /**
     * 테스트 구매 처리 활성화/비활성화.
     *
     * @param enable true=활성화, false=비활성화
     */
    public void setTestMode(final boolean enable) {
    	this.testPurchaseEnabled = enable;
    }

    /** 결제 화면의 결과를 BillingHelper로 넘긴다. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (helper == null) {
        	return false;
        }
        // Returns false without a helper; otherwise the helper's own answer for this result.
        return helper.handleActivityResult(requestCode, resultCode, data);
    }

    /** 워터마크 제거 아이템 구매를 시작한다. */
    public boolean launchPurchaseFlow(final Activity activity) {
    	// On false nothing is sent and busy is not set.
    	if (activity != null && setupComplete && helper != null) {
    		setBusy(true);
        	// These keys become the developer payload that checkAccountMatch later compares with
        	// the device's accounts.
        	final String accountKeys = getAccountKeys();
    		helper.launchPurchaseFlow(activity, SKU_WATERMARK, REQUEST_CODE, this, accountKeys);

    		return true;
    	}

    	return false;
    }

    public boolean setup(Context ctx) {
    	return startSetup(ctx, false);
    }

    /** BillingHelper를 새로 만들고 설정을 시작한다. */
    public boolean startSetup(Context ctx, boolean test) {
    	// After a successful setup with a live helper, repeat calls do nothing; otherwise any old
    	// helper is disposed and a new one built.
    	if (!setupComplete || helper == null) {
	    	dispose();
			// Create the helper, passing it our context and the public key to verify signatures with
			String base64EncodedPublicKey =
					"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmJ/IhPuMUJmDGJa"+
        	        "7FwNe51OJK+piagOYS3Yl9bJGaQ4zHK0h5rcfPBB0fh/+DTp9byEAzGGV"+
        	        "ltzsPuNe8g7GPrbrf1kM6ZrTdg0lxijZSzi0yBmTposyFmGCFytuveGI8"+
        	        "JqihQq"+"LECXuAJKEpozwWnkWztgE0qT1VZYM2bXF/8nbIb6"+
        	        "KRW1z48TRIeeAYZJfr/JD/5QyMM/CQtuV75wYbKKIgE21qNQ3dExqH"+
        	        "VO079hkgJx8Hm/iKuezYrybxs"+"++DeWd3gf+zt030mM/DaanMiN"+
        	        "YezrvS5CmPSEe2KHbwyLNXBq0xCd1VevXNfZfxpwsn9wgNIvR340Bjo/3lxVN2QIDAQAB";
			helper = new BillingHelper(ctx, base64EncodedPublicKey);
			// test only switches the helper's debug mode.
			helper.setDebugMode(test);
			// Busy stays set until SetupListener reports failure or the follow-up inventory
			// callback clears it.
			setBusy(true);
			helper.startSetup(new SetupListener(this));
    	}

    	// Always true, even when setup later fails asynchronously.
    	return true;
    }

    public void dispose() {
    	if (helper != null) {
    		helper.dispose();
        	helper = null;
    	}
    	// Clearing this blocks launchPurchaseFlow and makes the next startSetup rebuild the
    	// helper.
    	setupComplete = false;
    }
}
