/*
 * Runs one game session. onCreate sets the config text, registers and starts both pay modules, and
 * signs in through QIHOOEntry. Once the app server names the user, payAndQuit pays through
 * QIHOOEntry and UnipayManager, prints an order param and asks to quit. Pay results only reach the
 * main-thread handler, which prints them. The quit callback's finish is what ends RunExample's
 * wait.
 */
package com.android.inf.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.inf.ref.qihoo.GameBackCall;
import com.android.inf.ref.qihoo.QIHOOEntry;
import com.android.inf.ref.qihoo.QiHuUserInfo;
import com.android.inf.ref.qihoo.QihooUserInfo;
import com.android.inf.unipay.UnipayManager;
import com.gmogame.core.GlobalConfig;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

/** An example game: the calls a game makes to both modules, printing what comes back */
public class ExampleActivity extends Activity {
	/**
	 * Pay results arrive here as message 703 carrying a result map, the same message TestSupport's
	 * handler collects.
	 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			System.out.println("message " + msg.what + ": " + msg.obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pay codes are later chosen from this text: PhoneInfo looks pay points up in qihoofrom
		// entries and fees in qihooprc entries.
		GlobalConfig.cfgContent = "fver=[100000]qihoofrom=[1,2-A;3-B]qihooprc=[600-C]qihoo_sdktype=[1]";
		QIHOOEntry.appInit(getApplication());
		UnipayManager.initGmoSdk(getApplication());
		UnipayManager.initSdk(getApplication());
		QIHOOEntry.getInstance(this).sdkInit(this);

		// The 360 stand-in: the account that the server replacement was started with signs in
		Matrix.signedInToken = "token-1001";
		QIHOOEntry.getInstance(this).doSdkLogin(this, false, new QiHuUserInfo() {
			public void onFinished(String data) {
				System.out.println("360 login: " + data);
			}

			public void loadUserInfoSuf(QihooUserInfo info) {
				System.out.println("user: " + info.id + " " + info.name);
				// Paying starts only here, once a user is known, because a pay before login fails
				// with "login is error", as QIHOOEntryTest expects.
				payAndQuit();
			}

			public void loadUserInfofail() {
				System.out.println("no user from the app server");
			}

			public void loadUserInfoCancel() {
				System.out.println("login cancelled");
			}
		});
	}

	void payAndQuit() {
		QIHOOEntry.sPayEntry(handler, this, "productname=\"Gold\"&productid=\"p1\"&", "1", "1;2;3;4", "600",
				"uuid-1", "1");
		UnipayManager unipay = UnipayManager.getInstance(this);
		unipay.setup(handler, this, "customcode=\"90001\"&orderid=\"U100\"&", "app1", "1;2;3;4", "600", "").pay2();
		System.out.println("Unicom order param: " + unipay.buildOrderParam(this, "1", "1;2;9;4", "700"));
		QIHOOEntry.doSdkQuit(this, new GameBackCall() {
			public void exitGame() {
				System.out.println("exit game");
				finish();
			}
		});
	}
}
