/*
 * Drives the teacher's account screens against the in-memory school server, checking both what the
 * app shows and what the server then holds. Problems caught in the app are asserted by string
 * resource, while answers from the server are awaited by the message text its routes return. Most
 * tests start from login(), and the account ones then go through the fourth part's buttons.
 */
package com.wp.lexun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.wp.lexun.activity.ChangePwdActivity;
import com.wp.lexun.activity.ForgetPwdActivity;
import com.wp.lexun.activity.LoginActivity;
import com.wp.lexun.activity.MainActivity;
import com.wp.lexun.util.config.TAPreferenceConfig;

import org.junit.Test;

import stubs.server.SchoolApiServer;

/** The teacher's account: log in, recover and change the password, the four parts, update check, log out. */
public class LoginTest extends AppTest {

	@Test
	public void logsInFromTheLauncherAndSavesTheAccount() {
		// With nothing typed, the account is asked for first and then the password, each refused
		// with its own toast.
		Activity login = launch();
		assertTrue(login instanceof LoginActivity);
		assertEquals("登录", text(login, R.id.public_topbar_title));
		click(login, R.id.btn_login);
		assertToast(R.string.please_input_mobile);
		type(login, R.id.et_account_input, SchoolApiServer.ACCOUNT);
		click(login, R.id.btn_login);
		assertToast(R.string.please_input_password);
		// The server accepts only ACCOUNT together with its current password and answers any other
		// pair with status 400 and this message.
		type(login, R.id.et_password_input, "wrong");
		click(login, R.id.btn_login);
		waitForToast("账号或密码错误");

		// Each login adds a fresh random UUID to server.tokens, so the saved token must be one of
		// them; name and school are saved from the login result's real_name and school_name.
		MainActivity main = login();
		TAPreferenceConfig config = TAPreferenceConfig.getPreferenceConfig(main);
		assertTrue(server.tokens.contains(config.getString("AccessToken", "")));
		assertEquals(SchoolApiServer.REAL_NAME, config.getString("RealName", ""));
		assertEquals(SchoolApiServer.SCHOOL_NAME, config.getString("SchoolName", ""));
		assertEquals("来自" + SchoolApiServer.SCHOOL_NAME, text(main, R.id.tv_school_name));
	}

	@Test
	public void recoversAForgottenPassword() {
		Activity login = launch();
		click(login, R.id.btn_forget_password);
		ForgetPwdActivity forget = next(login);
		assertEquals("忘记密码", text(forget, R.id.public_topbar_title));
		click(forget, R.id.btn_submit);
		assertToast(R.string.mobile_isnot_null);
		// forgetpwd, like login, needs no token; any account but ACCOUNT gets 404 with this
		// message.
		type(forget, R.id.et_mobile, "13900000000");
		click(forget, R.id.btn_submit);
		waitForToast("账号不存在");
		// For ACCOUNT the server replaces the password with a random six-digit number and adds it
		// in brackets after this text, so the stored password no longer matches FIRST_PASSWORD.
		type(forget, R.id.et_mobile, SchoolApiServer.ACCOUNT);
		click(forget, R.id.btn_submit);
		waitForToast("新密码已发送到您的手机");
		assertNotEquals(SchoolApiServer.FIRST_PASSWORD, server.password);
	}

	@Test
	public void movesBetweenTheFourParts() {
		MainActivity main = login();
		assertNotNull(shown(main).findViewById(R.id.lv_work_manage));
		// The three arrays run in parallel: clicking buttons[i] must show a part holding lists[i]
		// and, where titles[i] is not null, that title. The order ends on the first part, so
		// switching back is also checked.
		int[] buttons = { R.id.btn_item_two, R.id.btn_item_three, R.id.btn_item_four, R.id.btn_item_one };
		int[] lists = { R.id.lv_message_manage, R.id.lv_announcement, R.id.tv_change_password, R.id.lv_work_manage };
		String[] titles = { "私信管理", "公告", null, "作业管理" };
		for (int i = 0; i < buttons.length; i++) {
			click(main, buttons[i]);
			assertNotNull(shown(main).findViewById(lists[i]));
			if (titles[i] != null) {
				assertEquals(titles[i], text(shown(main), R.id.public_topbar_title));
			}
		}
	}

	@Test
	public void changesThePassword() {
		MainActivity main = login();
		click(main, R.id.btn_item_four);
		click(main, R.id.tv_change_password);
		ChangePwdActivity change = next(main);
		assertEquals("修改密码", text(change, R.id.public_topbar_title));
		click(change, R.id.btn_submit);
		assertToast(R.string.old_pwd_not_null);
		// "000000" passes the app's checks but is not the server's password, so changepwd answers
		// 400 and the screen stays open.
		type(change, R.id.et_oldpwd, "000000");
		click(change, R.id.btn_submit);
		assertToast(R.string.new_pwd_not_null);
		type(change, R.id.et_newpwd, "654321");
		// The two new passwords differ only in their last digit, which the app rejects itself with
		// pwd_not_same.
		type(change, R.id.et_newpwd_again, "654320");
		click(change, R.id.btn_submit);
		assertToast(R.string.pwd_not_same);
		type(change, R.id.et_newpwd_again, "654321");
		click(change, R.id.btn_submit);
		waitForToast("原密码错误");
		assertFalse(change.isFinishing());

		// With the right old password the server stores NEWPWD exactly as sent, which is read back
		// below.
		type(change, R.id.et_oldpwd, SchoolApiServer.FIRST_PASSWORD);
		click(change, R.id.btn_submit);
		waitForToast("密码修改成功");
		assertEquals("654321", server.password);
		assertTrue(change.isFinishing());
	}

	@Test
	public void checksForAnUpdate() {
		MainActivity main = login();
		click(main, R.id.btn_item_four);
		// The update agent used here answers every check with status 1 and no response, posted on
		// the main looper, so the app's no-update message is expected.
		click(main, R.id.tv_update_version);
		waitForToast("暂无更新");
	}

	@Test
	public void logsOutAndTheOldTokenIsRefused() {
		MainActivity main = login();
		// The token is read before logout, because logout removes it from the server's set.
		String token = token();
		click(main, R.id.btn_item_four);
		click(main, R.id.btn_logout);
		waitForToast("已退出登录");
		assertTrue(next(main) instanceof LoginActivity);
		assertTrue(main.isFinishing());
		assertFalse(server.tokens.contains(token));

		// the old token still saved is refused: the list shows a network error
		MainActivity again = open(new Intent(main, MainActivity.class));
		// The server answers 401 to any path but login and forgetpwd whose token is not in its
		// set.
		click(again, R.id.btn_item_two);
		waitForToast(R.string.network_error);
	}
}
