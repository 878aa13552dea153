/*
 * Hosts the app's main screen, which shows one content fragment at a time under a custom title bar
 * and a quick-action bar. It switches screens by a QUICK value kept in currQuickPosition. On
 * creation it starts the navigation engine, shows the home fragment, wires the quick bar and asks
 * a server whether an update is available. The back key, pause, resume and activity results all
 * read currQuickPosition to route work to the screen in view. NFC NDEF intents that arrive through
 * onResume or onNewIntent are read and, when isNFC is set, rebroadcast as text.
 */
package com.qualeza.android.bocheke;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.beans.PersonInfo;
import com.qualeza.android.bocheke.beans.Status;
import com.qualeza.android.bocheke.beans.UpDateInfo;
import com.qualeza.android.bocheke.customView.BCKDialog;
import com.qualeza.android.bocheke.customView.QuickView;
import com.qualeza.android.bocheke.home.HomeFragement;
import com.qualeza.android.bocheke.order.OrderMethodsFragment;
import com.qualeza.android.bocheke.parkingarea.AreaFragment;
import com.qualeza.android.bocheke.parkingreverse.ReverseFragment;
import com.qualeza.android.bocheke.parser.ParserManager;
import com.qualeza.android.bocheke.pay.PayMethodsFragment;
import com.qualeza.android.bocheke.signingpakeying.SigningFragment;
import com.qualeza.android.bocheke.timing.TimingFragment;
import com.qualeza.android.bocheke.user.UserInfoActivity;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.HttpUtils;
import com.qualeza.android.bocheke.util.Logger;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends CustomFragmentActivity {

	/**
	 * Names each screen changeFragment can show; optBack, onPause, onResume and onActivityResult
	 * branch on the value held in currQuickPosition.
	 */
	public enum QUICK {
		HOME, MORE, SIGNING, AREA, TIMING, REVERSE, GUIDE, ERWEI, PARKINGNUM, NFCCODE, PAY, ORDER
	}

	private Button btn;

	/**
	 * Set to this in onCreate and returned by getInstance, so it points at the most recently
	 * created MainActivity; fragments use it to reach the title bar setters.
	 */
	private static MainActivity instance;
	private QUICK currQuickPosition = QUICK.HOME;

	/**
	 * Receives a not-supported message in onCreate when the device has no NFC adapter; otherwise
	 * it keeps its initial value.
	 */
	public static String nfcInfo = "";
	/**
	 * Gate for setNoteBody: tag payloads are broadcast only while this is true. It is public and
	 * static, and this class never sets it.
	 */
	public static boolean isNFC = false;

	/**
	 * changeFragment creates each fragment on first use and keeps it, so returning to a screen
	 * reuses the same instance; checkFragment creates mHomeFragment eagerly.
	 */
	private Fragment mHomeFragment;
	private Fragment mMoreFragment;
	private Fragment mOrderMethodFragment;
	private Fragment mSigningFragment;
	private Fragment mAreaFragment;
	private Fragment mTimingFragment;
	private Fragment mReverseFragment;
	private Fragment mGuideFragment;
	private Fragment mErWeiFragment;
	private Fragment mParkNumFragment;
	private Fragment mNfcCodeFragment;
	private Fragment mPayMethodFragment;

	private QuickView mQuickView;

	/**
	 * True until the first onResume clears it, so the fragment in view is told it is shown only on
	 * later resumes.
	 */
	private boolean isInit = true;

	// 首先在您的Activity中添加如下成员变量
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * Null on devices without NFC, which is why onPause checks it before disabling push.
	 */
	private NfcAdapter mNfcAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivity.instance = this;

		// Starts the navigation engine with the external storage path, or null when storage is not
		// mounted; completion arrives asynchronously through mNaviEngineInitListener.
		vertifyCode();

		// Places the home fragment before the quick bar is wired; currQuickPosition already starts
		// at HOME, so onPause and onActivityResult find mHomeFragment set.
		checkFragment();
		initQuickView();

		// 检查更新
		update();

		// getDefaultAdapter returns null when the hardware lacks NFC, and that case is recorded in
		// nfcInfo.
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (mNfcAdapter == null) {
			nfcInfo = "您的手机暂不支持NFC";
		}
		// Builds a filter for NDEF discoveries with a plain-text MIME type; addDataType throws
		// only for a malformed type string.
		IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		try {

			filter.addDataType("text/plain");
		} catch (IntentFilter.MalformedMimeTypeException e) {

		}
	}

	/**
	 * The key-auth listener only logs a nonzero status with its message; a failed check does not
	 * stop the activity.
	 */
	private void vertifyCode() {
		BaiduNaviManager.getInstance().initEngine(this, getSdcardDir(), mNaviEngineInitListener,
				new LBSAuthManagerListener() {

					@Override
					public void onAuthResult(int status, String msg) {
						if (status != 0) {
							String str = "key校验失败, " + msg;
							Log.e("LM", str);
						}
					}
				});
	}

	/**
	 * Compares the storage state with MEDIA_MOUNTED ignoring case, and returns the root path only
	 * in that case, null otherwise.
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * 百度导航的回调 暂时无用
	 */

	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
		// Only success is handled, by setting mIsEngineInitSuccess; start and failure do nothing,
		// so after a failed init the flag keeps its initial false.
		public void engineInitSuccess() {
			//导航初始化是异步的，需要一小段时间，以这个标志来识别引擎是否初始化成功，为true时候才能发起导航
			mIsEngineInitSuccess = true;
		}
		public void engineInitStart() {
		}
		public void engineInitFail() {
		}
	};

	private boolean mIsEngineInitSuccess = false;

	/**
	 * Prints the width taken from row 0, then the height, then every [row][col] cell equal to 1,
	 * row by row. For example {{0,1},{1,0}} prints 2, 2, x [0][1], x [1][0]. At least one row is
	 * needed, and every row is read to the length of row 0.
	 */
	public static void printOnes(int[][] x) {
		int w = x[0].length;
		int h = x.length;
		System.out.println(w);
		System.out.println(h);
		for (int j = 0; j < h; j++)
			for (int i = 0; i < w; i++) {
				if (x[j][i] == 1) {
					System.out.println("x [" + j + "][" + i + "]");
				}
			}
	}

	/**
	 * 检测更新
	 */
	private void update() {
		// The installed version code and the package name go as query parameters of the update
		// check.
		RequestParams params = new RequestParams();
		params.put("code", CommonUtils.getVersionCode(this) + "");
		params.put("pkg", getPackageName());
		String url = "https://service.vendor.example/updates/android";// 正式服
		// onStart shows the progress dialog, and both success and failure close it again.
		HttpUtils.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				BCKDialog.closeDialog();

				// Parses the response into a status and an UpDateInfo under the version key; the
				// upgrade prompt appears only when parserStatus returns an empty message and the
				// info is non-null.
				Map<String, Object> map = ParserManager.paser(response.toString(), UpDateInfo.class, "version");
				Status status = (Status) map.get(ParserManager.KEY_STATUS);
				String result = CommonUtils.parserStatus(status);
				if (CommonUtils.isEmpty(result)) {
					UpDateInfo info = (UpDateInfo) map.get(ParserManager.KEY_DATA);

					if(info!=null){
						final String url = info.getUrl();
						showUpdateDialog(info.getDescription(),url);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				BCKDialog.closeDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
				BCKDialog.show(MainActivity.this);
			}

		});
	}

	/**
	 * The positive button opens url with ACTION_VIEW, so the handling is left to whichever app
	 * resolves that URI; the negative button only cancels the dialog.
	 */
	protected void showUpdateDialog(String msg, final String url) {
		new AlertDialog.Builder(this)
		.setTitle("您是否确定升级?")
		.setMessage(msg)
		.setPositiveButton("升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent();

				Uri uri = Uri.parse(url);

				intent.setData(uri);

				intent.setAction(Intent.ACTION_VIEW);

				startActivity(intent);

			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		})
		.show();

	}


	/**
	 * Registers four actions with the quick bar in this order: timing, area, signing, then user
	 * info. The last one checks login through getUserInfo instead of switching fragment.
	 */
	private void initQuickView() {
		mQuickView = (QuickView) findViewById(R.id.quickView);
		List<View.OnClickListener> mListeners = new ArrayList<View.OnClickListener>();
		mListeners.add(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeFragment(QUICK.TIMING);
			}
		});
		mListeners.add(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeFragment(QUICK.AREA);
			}
		});
		mListeners.add(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeFragment(QUICK.SIGNING);
			}
		});
		mListeners.add(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				getUserInfo();
			}
		});
		mQuickView.setOnClickListener(mListeners);
	}

	/**
	 * @Title: initTitle
	 * @Description: 初始化标题
	 */
	@Override
	protected void initTitle() {
		// The base setup runs first, then the back layout hides the soft keyboard and applies the
		// same navigation as the back key. Taps on the title and on the next layout do nothing
		// until a screen installs its own handler.
		super.initTitle();
		titleBack.setBackgroundResource(R.drawable.gift);
		
		titleTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		back_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.hideSoftkeyboard(MainActivity.this);
				optBack();
			}
		});

		next_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


			}
		});
	}

	/**
	 * Title bar setters that fragments reach through getInstance; each one overrides what
	 * initTitle set.
	 */
	public void setTitleText(String str) {
		titleTitle.setText(str);
	}

	public void setBackText(String str) {
		titleBack.setText(str);
	}
	public void setNextText(String str) {
		titleNext.setText(str);
	}

	public void setBackDrawable(int drawable) {
		titleBack.setBackgroundResource(drawable);
	}
	public void setNextDrawable(int drawable) {
		titleNext.setBackgroundResource(drawable);
	}

	/**
	 * Replaces the handler from initTitle, so a back-layout tap stops running optBack until this
	 * is called again; the hardware back key still goes through onKeyDown.
	 */
	public void setBackOnClickListener(View.OnClickListener l) {
		back_lay.setOnClickListener(l);
	}
	public void setNextOnClickListener(View.OnClickListener l) {
		next_lay.setOnClickListener(l);
	}

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	public void onBackPressed() {
		optBack();
	}

	/**
	 * From HOME, back leaves the activity. ERWEI, NFCCODE and PARKINGNUM return to REVERSE, and
	 * every other screen returns to HOME. For example, NFCCODE takes three presses to exit: to
	 * REVERSE, then to HOME, then out.
	 */
	private void optBack() {
		if (currQuickPosition == QUICK.HOME) {
			super.onBackPressed();
		} else if (currQuickPosition == QUICK.ERWEI) {
			changeFragment(QUICK.REVERSE);
		} else if (currQuickPosition == QUICK.NFCCODE) {
			changeFragment(QUICK.REVERSE);
		} else if (currQuickPosition == QUICK.PARKINGNUM) {
			changeFragment(QUICK.REVERSE);
		} else {
			changeFragment(QUICK.HOME);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and sent to optBack, so it does not fall through to the default
		// key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			optBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows HomeFragement directly without changing currQuickPosition, which already starts at
	 * HOME.
	 */
	private void checkFragment() {

		mHomeFragment = new HomeFragement();
		replaceFragment(mHomeFragment);
	}

	/**
	 * Records the target first, then gets or creates its cached fragment and swaps it in with
	 * replaceFragment. GUIDE is the exception: it launches FindCarCenterFragmentActivity with 0
	 * and shows no fragment, yet the position still becomes GUIDE, so back then returns HOME. MORE
	 * falls to the default branch and shows the home fragment while the position stays MORE.
	 */
	protected void changeFragment(final QUICK who) {
		currQuickPosition = who;
		Fragment f = null;
		switch (who) {
		case HOME:

			if (mHomeFragment == null) {
				mHomeFragment = new HomeFragement();
			}

			f = mHomeFragment;

			replaceFragment(f);

			break;
		case SIGNING:

			if (mSigningFragment == null) {
				mSigningFragment = new SigningFragment();
			}

			f = mSigningFragment;

			replaceFragment(f);
			break;
		case AREA:

			if (mAreaFragment == null) {
				mAreaFragment = new AreaFragment();
			}

			f = mAreaFragment;
			replaceFragment(f);
			break;
		case TIMING:

			if (mTimingFragment == null) {
				mTimingFragment = new TimingFragment();
			}

			f = mTimingFragment;
			replaceFragment(f);
			break;
		case REVERSE:

			if (mReverseFragment == null) {
				mReverseFragment = new ReverseFragment();
			}

			f = mReverseFragment;
			replaceFragment(f);
			break;
		case GUIDE:
			FindCarCenterFragmentActivity.launch(MainActivity.this, 0);
			break;
		case ERWEI:

			if (mErWeiFragment == null) {
				mErWeiFragment = new SearchCarByZxing();
			}

			f = mErWeiFragment;
			replaceFragment(f);
			break;
		case PARKINGNUM:

			if (mParkNumFragment == null) {
				mParkNumFragment = new SearchCarByBowei();
			}

			f = mParkNumFragment;
			replaceFragment(f);
			break;
		case NFCCODE:

			if (mNfcCodeFragment == null) {
				mNfcCodeFragment = new SearchCarByNfc();
			}

			f = mNfcCodeFragment;
			replaceFragment(f);
			break;
		case PAY:
			if (mPayMethodFragment == null) {
				mPayMethodFragment = new PayMethodsFragment();
			}

			f = mPayMethodFragment;
			replaceFragment(f);
			break;
		case ORDER:
			if (mOrderMethodFragment == null) {
				mOrderMethodFragment = new OrderMethodsFragment();
			}
			f = mOrderMethodFragment;
			replaceFragment(f);
			break;

		default:
			if (mHomeFragment == null) {
				mHomeFragment = new HomeFragement();
			}
			f = mHomeFragment;
			replaceFragment(f);
			break;
		}
	}

	 /**
     * @Title: getUserInfo
     * @Description: 获取用户信息
     */
    protected void getUserInfo() {
        // The dialog is shown before the request and closed after a success or a network error.
        BCKDialog.show(this, null);
        RequestParams params = new RequestParams();
        String url = "https://passport.vendor.example/user/signin";// 正式服
        HttpUtils.get(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A status code of "0" stores logged-in as true and opens UserInfoActivity; any
                // other code stores false and opens LoginActivity.
                Map<String, Object> map = ParserManager.paser(response.toString(), PersonInfo.class, "user");
                Status status = (Status) map.get(ParserManager.KEY_STATUS);//JSON返回的status，包含code
                if ("0".equals(status.getCode())) {
                    BochekeApplication.saveLogin(true);
                    Intent i = new Intent(MainActivity.this, UserInfoActivity.class);
                    startActivity(i);
                } else {
                    BochekeApplication.saveLogin(false);
                    Intent wantTo = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(wantTo);
                }

                BCKDialog.closeDialog();
                
            }

            // loopj 1.4.4 brings a network error here, not to onFailure(int, Throwable, String).
            @Override
            public void onFailure(Throwable error) {
                // A network error closes the dialog and shows a failure toast, and the stored
                // login state is left as it was.
                BCKDialog.closeDialog();
                toastMsg("获取信息失败");
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }
	
	 /**
     * 登出
     */
    protected void loginOut() {
        // Sends a DELETE to a relative path through HttpUtils; the response is only logged and a
        // failure is ignored.
        RequestParams params = new RequestParams();
        HttpUtils.delete("user/auth", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.v("LM", "login:code:" + statusCode + "response:" + response);
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }
	
	/**
	 * 测试用户登录
	 */
	private void testLogin(){
		// Posts fixed credentials. On success it opens UserInfoActivity with CLEAR_TOP and
		// finishes this activity; otherwise it toasts the parsed status message.
		RequestParams params = new RequestParams();
		params.put("username", "testuser");
		params.put("password", "PASSWORD_PLACEHOLDER");
		String url = "https://passport.vendor.example/user/signin";//正式服
		HttpUtils.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				BCKDialog.closeDialog();
				Logger.e("dev", "dev    response:" + response);
				Map<String, Object> map = ParserManager.paser(response.toString(), PersonInfo.class, "user");
				Status status = (Status) map.get(ParserManager.KEY_STATUS);
				String result = CommonUtils.parserStatus(status);
				if (CommonUtils.isEmpty(result)) {
					toastMsg("登录成功");
					Intent intent = new Intent(MainActivity.this, UserInfoActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					MainActivity.this.finish();
				} else{
					toastMsg(result);
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				BCKDialog.closeDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
				BCKDialog.show(MainActivity.this);
			}

		});
	}
	
	

	@Override
	protected void onPause() {
		super.onPause();
		Log.v("LM", "mainactivity onpause");
		// Tells the screen in view that it is hidden, matching the show call in onResume;
		// positions without a case here get no notice.
		switch (currQuickPosition) {
		case HOME:
			((BaseFragement) mHomeFragment).onHiddenChanged(true);
			break;
		case MORE:
			((BaseFragement) mMoreFragment).onHiddenChanged(true);
			break;
		case SIGNING:
			((BaseFragement) mSigningFragment).onHiddenChanged(true);
			break;
		case AREA:
			((BaseFragement) mAreaFragment).onHiddenChanged(true);
			break;
		case TIMING:
			((BaseFragement) mTimingFragment).onHiddenChanged(true);
			break;
		case REVERSE:
			((BaseFragement) mReverseFragment).onHiddenChanged(true);
			break;
		default:
			break;
		}

		// Guarded because the adapter is null on devices without NFC.
		if (mNfcAdapter != null)
			mNfcAdapter.disableForegroundNdefPush(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("LM", "mainactivity onresume");
		// The first resume follows onCreate, where the fragment was just added, so only later
		// resumes tell it that it is shown again.
		if (isInit) {
			isInit = false;
		} else {
			switch (currQuickPosition) {
			case HOME:
				mHomeFragment.onHiddenChanged(false);
				break;
			case MORE:
				mMoreFragment.onHiddenChanged(false);
				break;
			case SIGNING:
				mSigningFragment.onHiddenChanged(false);
				break;
			case AREA:
				mAreaFragment.onHiddenChanged(false);
				break;
			case TIMING:
				mTimingFragment.onHiddenChanged(false);
				break;
			case REVERSE:
				mReverseFragment.onHiddenChanged(false);
				break;
			default:
				break;
			}
			
			// An NDEF intent held by the activity is read once: the first record of the first
			// message is decoded with the default charset and passed to setNoteBody. The intent is
			// then replaced with an empty Intent so that later resumes skip it.
			if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
				NdefMessage[] messages = getNdefMessages(getIntent());
				byte[] payload = messages[0].getRecords()[0].getPayload();
				setNoteBody(new String(payload));
				setIntent(new Intent()); // Consume this intent.
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Handles tags that arrive while the activity is running, without calling setIntent, so
		// getIntent in onResume still returns the earlier intent.
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
			NdefMessage[] msgs = getNdefMessages(intent);
			String result = new String(msgs[0].getRecords()[0].getPayload());
			setNoteBody(result);
		}
	}

	public QuickView getQuickView() {
		return mQuickView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to the fragment in view, then lets the share service's SSO handler
		// take any result whose request code it recognises.
		switch (currQuickPosition) {
		case HOME:
			((BaseFragement) mHomeFragment).onActivityResult(requestCode, resultCode, data);
			break;
		case MORE:
			((BaseFragement) mMoreFragment).onActivityResult(requestCode, resultCode, data);
			break;
		case SIGNING:
			((BaseFragement) mSigningFragment).onActivityResult(requestCode, resultCode, data);
			break;
		case AREA:
			((BaseFragement) mAreaFragment).onActivityResult(requestCode, resultCode, data);
			break;
		case TIMING:
			((BaseFragement) mTimingFragment).onActivityResult(requestCode, resultCode, data);
			break;
		case REVERSE:
			((BaseFragement) mReverseFragment).onActivityResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}

		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			Log.d("", "#### ssoHandler.authorizeCallBack");
		}

	}

	/**
	 * Does nothing unless isNFC is true. Otherwise it stops foreground NFC push and dispatch, then
	 * broadcasts the text with action nfc_recever_action and extra result, for a receiver to pick
	 * up.
	 */
	private void setNoteBody(String body) {
		if (isNFC) {
			disableNdefExchangeMode();
			Intent intent = new Intent("nfc_recever_action");
			intent.putExtra("result", body);
			sendBroadcast(intent);
		}
	}

	/**
	 * For tag or NDEF discovery intents, returns every NDEF message in the extra. When no messages
	 * are attached, it returns one message holding a single empty TNF_UNKNOWN record, so index [0]
	 * exists for both messages and records. For any other action it finishes the activity and
	 * returns null.
	 */
	NdefMessage[] getNdefMessages(Intent intent) {
		// Parse the intent
		NdefMessage[] msgs = null;
		String action = intent.getAction();
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
			Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			if (rawMsgs != null) {
				msgs = new NdefMessage[rawMsgs.length];
				for (int i = 0; i < rawMsgs.length; i++) {
					msgs[i] = (NdefMessage) rawMsgs[i];
				}
			} else {
				// Unknown tag type
				byte[] empty = new byte[0];
				NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty);
				NdefMessage msg = new NdefMessage(new NdefRecord[] { record });
				msgs = new NdefMessage[] { msg };
			}
		} else {
			finish();
		}
		return msgs;
	}

	/**
	 * Any exception here, such as from a null adapter, is caught and its stack trace printed, so a
	 * tag read goes on to its broadcast.
	 */
	private void disableNdefExchangeMode() {
		try {
			mNfcAdapter.disableForegroundNdefPush(this);
			mNfcAdapter.disableForegroundDispatch(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Fades in an image only the first time its URI finishes loading in the process.
	 * displayedImages is static and synchronized, and it grows by one entry for each distinct URI
	 * shown.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// A 500 ms fade; the URI is added afterwards so that later loads of it show
					// without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
