/*
 * Drives the account screens under Robolectric against the test backend held in server. Each test
 * seeds users, starts screens, types and clicks, then checks the next started intent, the latest
 * toast, the "user" preferences and static fields on QcAppliction. The helpers at the end chain
 * these steps: startApp goes through the splash, logIn fills and submits the login form, smsCode
 * passes the captcha dialog and waits for the SMS countdown, and backend reads answers straight
 * from the backend through HttpUtil.
 */
package com.vellator.quchuan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.vellator.quchuan.activities.AgreementActivity;
import com.vellator.quchuan.activities.BindActivity;
import com.vellator.quchuan.activities.LoginActivity;
import com.vellator.quchuan.activities.PushActivity;
import com.vellator.quchuan.activities.RegisterActivity;
import com.vellator.quchuan.activities.ValidateCodeActivity;
import com.vellator.quchuan.activities.person.EarnDetailActivity;
import com.vellator.quchuan.utils.HttpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs: phone and WeChat login, binding, register, forgotten password, session expiry, push. */
public class AccountTest extends QcTestBase {
    /**
     * A number the app accepts as a phone, unlike "12345678901" in the refusal test; the backend
     * keys its users and SMS codes by it.
     */
    private static final String PHONE = "13800000001";

    @Test
    public void phoneLoginFromTheStartOpensMainAndKeepsTheUser() throws Exception {
        server.addUser(PHONE, "123456");
        // With no session stored, the screen the splash opens is used as the login form.
        logIn(startApp(), PHONE, "123456");
        assertStarted(MainActivity.class, nextStarted());
        // The session stored must be the hashId the backend gave this phone, and the typed number
        // is kept under "account".
        assertEquals(server.hashId(PHONE), prefs().getString("hashId", null));
        assertEquals(PHONE, prefs().getString("account", null));
    }

    @Test
    public void loginRefusesEmptyFieldsABadPhoneAShortPasswordAndAWrongPassword() throws Exception {
        server.addUser(PHONE, "123456");
        LoginActivity login = launch(LoginActivity.class);
        // Each row is phone, password and the toast expected: an empty phone, a number the app
        // rejects, a 5-character password against the 6-25 range, and a password the backend
        // refuses.
        String[][] cases = {{"", "123456", "手机号码或密码不能为空！"}, {"12345678901", "123456", "手机号码不合法！"},
                {PHONE, "12345", "密码应为6-25位字符！"}, {PHONE, "654321", "账号或密码错误"}};
        for (String[] c : cases) {
            // Cleared each round so the toast compared is the one this attempt raises.
            ShadowToast.reset();
            logIn(login, c[0], c[1]);
            assertEquals(c[2], toastAfter());
        }
        // None of the four attempts may have opened a screen or stored a session.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(prefs().getString("hashId", null));
    }

    @Test
    public void weChatLoginThenTheNextStartBindsAPhoneWhichThenLogsIn() throws Exception {
        // Clicking the WeChat button on the first screen signs in without a phone.
        click(startApp().findViewById(R.id.img_weixin_login));
        assertStarted(MainActivity.class, nextStarted());
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        // Kept to show at the end that the bound phone reaches the same account.
        String hashId = prefs().getString("hashId", null);

        // A WeChat session with no phone makes the splash lead to the bind screen, hence the cast.
        BindActivity bind = (BindActivity) startApp();
        type(bind, R.id.edit_mobile, PHONE);
        smsCode(bind);
        type(bind, R.id.edit_set_pw, "abc123");
        type(bind, R.id.edit_ok_pw, "abc123");
        // The code the backend sent during smsCode above is read back from the test server.
        type(bind, R.id.edit_code, server.smsCode(PHONE, 1));
        click(bind.findViewById(R.id.btn_register));
        // Binding returns to the login screen with the bound number already typed in.
        LoginActivity login = open(nextStarted());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.edit_mobile)).getText().toString());

        logIn(login, PHONE, "abc123");
        assertStarted(MainActivity.class, nextStarted());
        // Logging in by phone yields the WeChat session's hashId, so binding joined the two.
        assertEquals(hashId, prefs().getString("hashId", null));
    }

    @Test
    public void registerWithCaptchaSmsCodeAndInviteCodeMakesTheAccountAndAnApprentice() throws Exception {
        String inviter = server.addUser("13900000009", "123456");
        click(startApp().findViewById(R.id.register_now));
        Activity register = open(nextStarted());
        type(register, R.id.edit_mobile, PHONE);
        smsCode(register);
        type(register, R.id.edit_set_pw, "abc123");
        type(register, R.id.edit_ok_pw, "abc123");
        type(register, R.id.edit_code, server.smsCode(PHONE, 1));
        // The invite code is the inviter's id as public/user/info reports it for the inviter's
        // hashId.
        type(register, R.id.edit_inviteId, backend("public/user/info", inviter).getString("id"));
        click(register.findViewById(R.id.btn_register));

        // Success finishes the register screen; waiting for that lets the backend call complete
        // before the checks.
        waitUntil(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(server.hashId(PHONE), prefs().getString("hashId", null));
        // A fresh registration marks the session as a new user through this static field.
        assertEquals("yes", QcAppliction.isNewUesr);
        // The new account counts as one apprentice of the inviter for today.
        assertEquals(1, backend("public/profit/myEarn", inviter).getInt("todayApprentice"));
    }

    @Test
    public void registerRefusesAWrongCaptchaAndAWrongSmsCodeAndShowsTheAgreement() throws Exception {
        Activity register = launch(RegisterActivity.class);
        type(register, R.id.edit_mobile, PHONE);
        click(register.findViewById(R.id.btn_obtain_code));
        Intent asked = nextStarted();
        // The dialog is opened from the intent the register screen started, so its result can be
        // handed back below.
        ValidateCodeActivity captcha = open(asked);
        String shown = ((TextView) captcha.findViewById(R.id.txt_des)).getText().toString();
        // Types a four-digit code that differs from the one shown: 1111 if the dialog shows 0000,
        // else 0000.
        type(captcha, R.id.edit_code, shown.equals("0000") ? "1111" : "0000");
        click(captcha.findViewById(R.id.txt_ok));
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // A wrong captcha keeps the dialog open for another try.
        assertFalse(captcha.isFinishing());
        click(captcha.findViewById(R.id.txt_cancel));
        returnResult(register, asked, captcha);
        // Cancelling returns to the register screen without any SMS code being sent.
        assertNull(server.smsCode(PHONE, 1));

        smsCode(register);
        type(register, R.id.edit_set_pw, "abc123");
        type(register, R.id.edit_ok_pw, "abc123");
        // The same trick for the SMS code: a six-digit value other than the one sent.
        type(register, R.id.edit_code, "000000".equals(server.smsCode(PHONE, 1)) ? "111111" : "000000");
        ShadowToast.reset();
        click(register.findViewById(R.id.btn_register));
        assertEquals("验证码错误", toastAfter());
        // The refused code leaves the backend without the account and the app without a session.
        assertNull(server.hashId(PHONE));
        assertNull(prefs().getString("hashId", null));

        // The agreement link opens its own screen from the register form.
        click(register.findViewById(R.id.txt_agreement));
        assertStarted(AgreementActivity.class, nextStarted());
    }

    @Test
    public void aForgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
        server.addUser(PHONE, "123456");
        LoginActivity login = startApp();
        click(login.findViewById(R.id.forget_pw));
        Activity forget = open(nextStarted());
        type(forget, R.id.edit_mobile, PHONE);
        smsCode(forget);
        type(forget, R.id.edit_code, server.smsCode(PHONE, 2));
        type(forget, R.id.edit_set_pw, "new123");
        // A confirmation differing by one character must be refused with a toast.
        type(forget, R.id.edit_ok_pw, "new124");
        click(forget.findViewById(R.id.btn_confirm));
        assertEquals("两次密码不相同！", ShadowToast.getTextOfLatestToast());

        // Corrects the confirmation and submits again on the same screen.
        type(forget, R.id.edit_ok_pw, "new123");
        click(forget.findViewById(R.id.btn_confirm));
        waitUntil(forget::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The login screen from the start is still alive under the finished reset screen, so it
        // takes the new password.
        logIn(login, PHONE, "new123");
        assertStarted(MainActivity.class, nextStarted());
    }

    @Test
    public void anAnswerOf401ClearsTheUserAndReturnsToLogin() throws Exception {
        // A session the backend does not know, stored both in the preferences and in the static
        // copy, so the splash goes on to main.
        prefs().edit().putString("hashId", "forgotten-by-the-backend").commit();
        QcAppliction.hashId = "forgotten-by-the-backend";
        QcAppliction.noticeId = backend("public/home/notice", null).getInt("id"); // no notice popup
        Activity main = startApp();
        // Main's first request gets a 401: the app opens login, clears both copies of the hashId
        // and finishes main.
        assertStarted(LoginActivity.class, nextStarted());
        assertEquals("请重新登录！", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        assertNull(prefs().getString("hashId", null));
        assertNull(QcAppliction.hashId);

        Robolectric.buildActivity(LoginActivity.class).setup().destroy(); // signed in again, and that too expires:
        QcAppliction.hashId = "forgotten-by-the-backend"; // a later screen's 401 closes that screen
        Activity detail = launch(EarnDetailActivity.class);
        assertStarted(LoginActivity.class, nextStarted());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void pushShowsItsMessageAndConfirmStartsTheAppOnlyWhenMainIsNotRunning() throws Exception {
        Intent push = new Intent(app, PushActivity.class).putExtra("title", "新任务上线").putExtra("content", "快来分享赚积分");
        PushActivity dialog = launch(PushActivity.class, push);
        // textOf joins the screen's texts, each followed by "|", so title and content appear one
        // after the other.
        assertTrue(textOf(dialog).contains("新任务上线|快来分享赚积分|"));
        click(dialog.findViewById(R.id.ll_dialogKnow));
        assertTrue(dialog.isFinishing());
        // With main not running, confirming starts the app at its splash.
        assertStarted(SplashActivtiy.class, nextStarted());

        // Marks main as running through its static flag; confirming then only closes the dialog.
        MainActivity.isCreate = true;
        dialog = launch(PushActivity.class, push);
        click(dialog.findViewById(R.id.ll_dialogKnow));
        assertTrue(dialog.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Starts the app at its splash and opens the screen the splash leads to. */
    private <T extends Activity> T startApp() throws Exception {
        launch(SplashActivtiy.class);
        return open(nextStarted());
    }

    private void logIn(Activity login, String phone, String password) {
        type(login, R.id.edit_mobile, phone);
        type(login, R.id.edit_password, password);
        click(login.findViewById(R.id.btn_login));
    }

    /** 获取验证码: passes the captcha dialog and waits until the backend has sent the SMS code. */
    private void smsCode(Activity screen) throws Exception {
        click(screen.findViewById(R.id.btn_obtain_code));
        Intent asked = nextStarted();
        ValidateCodeActivity captcha = open(asked);
        // The dialog shows its own code in txt_des, so typing that back passes the captcha.
        type(captcha, R.id.edit_code, ((TextView) captcha.findViewById(R.id.txt_des)).getText().toString());
        click(captcha.findViewById(R.id.txt_ok));
        // Hands the dialog's result back to the screen that asked, which then requests the SMS.
        returnResult(screen, asked, captcha);
        TextView button = screen.findViewById(R.id.btn_obtain_code);
        // The button turns into a countdown such as "59s" once the SMS request succeeds, so digits
        // followed by "s" mark it.
        waitUntil(() -> button.getText().toString().matches("\\d+s"));
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private SharedPreferences prefs() {
        // The app keeps its session in the private "user" preferences file.
        return app.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    private static void assertStarted(Class<?> expected, Intent started) {
        // Compares by class name, since a started intent names its target only through its
        // component.
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }

    /** The data of a backend answer for a user, read through the app's own HttpUtil. */
    private static JSONObject backend(String app, String hashId) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        // A null hashId is put as is, as the notice lookup in the 401 test does; HashMap allows
        // null values.
        params.put("hashId", hashId);
        // Only the answer's "data" object is returned; getJSONObject throws if the answer has
        // none.
        return new JSONObject(HttpUtil.get(app, params)).getJSONObject("data");
    }
}
