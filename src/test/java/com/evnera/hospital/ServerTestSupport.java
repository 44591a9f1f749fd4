package com.evnera.hospital;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evnera.hospital.entity.UserEntity;
import com.evnera.hospital.entity.UserInfoEntity;
import com.evnera.hospital.parameter.AppParameters;
import com.evnera.hospital.util.Base64Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import stub.HospitalServer;

/**
 * Runs the stub hospital server for a test class and points the app at it.
 */
public abstract class ServerTestSupport {
	protected static HospitalServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = HospitalServer.start();
		AppParameters.SERVER_URL = server.url();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void signOut() {
		HomeActivity.loginFlag = false;
		UserEntity.getInstance().setUsername("");
		UserEntity.getInstance().setPassword("");
		UserEntity.getInstance().setInfo(null);
	}

	/** Runs the main looper until the condition holds (replies arrive on background threads). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the activity has started a screen of the given class and returns that intent. */
	protected static Intent waitForStart(Activity activity, Class<?> type) {
		waitFor(() -> {
			Intent next = shadowOf(activity).peekNextStartedActivity();
			return next != null && type.getName().equals(next.getComponent().getClassName());
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Posts a request straight to the stub server: key, value, key, value... */
	protected static JSONObject post(int code, String... pairs) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + code).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(reply);
		}
		return new JSONObject(reply.toString("UTF-8"));
	}

	/** Asks for a code for the phone (103) and returns the one the server texted to it. */
	protected static String textedCode(String phone) throws Exception {
		post(103, "mobile", phone);
		return server.sentCode(phone);
	}

	/** Makes an account (code 101) and signs it in as LoginActivity does. */
	protected static UserInfoEntity signIn(String phone, String password) throws Exception {
		String md5 = Base64Util.MD5(password);
		post(101, "username", phone, "password", md5, "mobile", phone, "idcard", "", "actualname", "", "creditcard", "",
				"code", textedCode(phone));
		JSONObject reply = post(100, "username", phone, "password", md5);
		UserEntity.getInstance().setUsername(phone);
		UserEntity.getInstance().setPassword(md5);
		UserEntity.getInstance().setInfo(new UserInfoEntity(reply.getJSONObject("inf")));
		HomeActivity.loginFlag = true;
		return UserEntity.getInstance().getInfo();
	}
}
