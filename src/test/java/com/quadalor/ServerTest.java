package com.quadalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;

import com.quadalor.base.KcUserConfig;
import com.quadalor.service.KcCoreService;

import stubs.server.KcServer;

/** Base of the job tests: the stand-in server on a free port, the app pointed at it, and waiting helpers. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class ServerTest {
	protected KcServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = new KcServer(DfineAction.new_key, "YOUR_RC4_KEY", "RC4_KEY_PLACEHOLDER");
		server.start(0);
		app = RuntimeEnvironment.getApplication();
		KcUserConfig.setData(app, "jkey_url_port", server.getUrl());
		KcUserConfig.setData(app, KcUserConfig.JKEY_AGREE_SERVISE, true);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected ServiceController<KcCoreService> service;

	@After
	public void stopService() {
		if (service != null) service.destroy();
	}

	/** The app's start as launcher and phone do it: SplashActivity, the service it starts, then the screen it opens. */
	protected <T extends Activity> T startApp(Class<T> screen) {
		Robolectric.buildActivity(SplashActivity.class).setup();
		service = Robolectric.buildService(KcCoreService.class, shadowOf(app).getNextStartedService()).create();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return next(screen);
	}

	/** Stores an account on the server and in the app, as a log-in would. */
	protected KcServer.Account login(String phone, String pwd) {
		KcServer.Account a = server.addAccount(phone, pwd);
		KcUserConfig.setData(app, "PREFS_ID_OF_KC", a.uid);
		KcUserConfig.setData(app, "PREFS_PASSWORD_OF_KC", pwd);
		KcUserConfig.setData(app, "PREFS_PHONE_NUMBER", phone);
		return a;
	}

	/** Runs the main looper until the condition holds (background replies arrive on other threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			idle();
			if (condition.call()) return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The activity the app started last, built as the phone would, or null. */
	protected <T extends Activity> T next(Class<T> expected) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) return null;
		return Robolectric.buildActivity(expected, intent).setup().get();
	}
}
