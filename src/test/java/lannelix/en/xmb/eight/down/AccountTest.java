/*
 * Drives the account screens under Robolectric against the server object from AppTestBase. It
 * covers login with mobile and password, its field checks, registration, password reset and
 * change, and WeChat login with phone binding. Each test types into fields, taps submit and waits
 * for the screen to finish or a toast to show. It then checks the app's side (UserManager, the
 * stored phone, RxBus posts) and the server's side (codes, passwords, bindings). type, waitFor,
 * error, nextStarted and register also come from AppTestBase.
 */
package lannelix.en.xmb.eight.down;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import lannelix.en.xmb.eight.down.activity.user.BindPhoneActivity;
import lannelix.en.xmb.eight.down.activity.user.ChangePswActivity;
import lannelix.en.xmb.eight.down.activity.user.ForgetPasswordActivity;
import lannelix.en.xmb.eight.down.activity.user.LoginActivity;
import lannelix.en.xmb.eight.down.activity.user.RegisterActivity;
import lannelix.en.xmb.eight.down.business.UserManager;
import lannelix.en.xmb.eight.down.net.bean.UserInfo;
import lannelix.en.xmb.eight.down.utils.RxBus;
import lannelix.en.xmb.eight.down.wxapi.WXEntryActivity;

import com.school.spot.reading.utils.SharedHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTestBase {

    /**
     * Runs the screen through setup with no intent, so it starts without extras.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Types the mobile, taps send code and answers the code that the server made. */
    private String sendCode(Activity screen, int type) throws InterruptedException {
        type(screen, R.id.etMobile, MOBILE);
        screen.findViewById(R.id.tv_send_sms).performClick();
        // Waits until the server has made the code, then until the send button is disabled. type
        // picks the code's kind: 0 for register, 1 for reset and 3 for binding in these tests.
        waitFor(() -> server.smsCode(MOBILE, type) != null);
        waitFor(() -> !screen.findViewById(R.id.tv_send_sms).isEnabled());
        return server.smsCode(MOBILE, type);
    }

    private static void submit(Activity screen) {
        screen.findViewById(R.id.btnSubmmit).performClick();
    }

    @Test
    public void loginWithMobileAndPassword() throws Exception {
        register();
        List<UserInfo> posted = new ArrayList<>();
        // Subscribed before the login because a PublishSubject only passes later events, so the
        // login's post is caught.
        RxBus.getInstance().toObservable(UserInfo.class).subscribe(posted::add);
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.etMobile, MOBILE);
        type(login, R.id.etPsw, "123456");
        submit(login);
        // The agreement box starts unchecked, so the first submit stops at this toast.
        assertEquals("请阅读《用户协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());

        ((CheckBox) login.findViewById(R.id.lgrg_cbRead)).setChecked(true);
        submit(login);
        waitFor(login::isFinishing);
        assertEquals(MOBILE, UserManager.getInstance().getUserInfo().getMobile());
        assertEquals(MOBILE, SharedHandler.getShared().getValue("key_user_phone"));
        assertEquals(1, posted.size());
    }

    @Test
    public void loginChecksFieldsAndShowsTheServersReason() throws Exception {
        register();
        LoginActivity login = open(LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.lgrg_cbRead)).setChecked(true);
        // Fields are checked in order: empty mobile, then empty password, then the mobile's
        // format. So 23800138000 only fails once a password is typed.
        submit(login);
        assertEquals("手机号不能为空", error(login, R.id.etMobile).toString());
        type(login, R.id.etMobile, "23800138000");
        submit(login);
        assertEquals("密码不能为空", error(login, R.id.etPsw).toString());
        type(login, R.id.etPsw, "654321");
        submit(login);
        assertEquals("手机号格式错误", error(login, R.id.etMobile).toString());

        type(login, R.id.etMobile, MOBILE);
        submit(login);
        // The server's reason follows the 登录失败: prefix, and the screen stays open without a login.
        waitFor(() -> "登录失败: 密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.getInstance().isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        RegisterActivity register = open(RegisterActivity.class);
        String code = sendCode(register, 0);
        type(register, R.id.etPsw, "123456");
        type(register, R.id.etConfirmPsw, "1234567");
        type(register, R.id.etId, code);
        ((CheckBox) register.findViewById(R.id.lgrg_cbRead)).setChecked(true);
        submit(register);
        // The mismatch is reported at once, with no wait for the server.
        assertEquals("密码不一致", error(register, R.id.etConfirmPsw).toString());

        type(register, R.id.etConfirmPsw, "123456");
        submit(register);
        waitFor(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The server, not only the toast, must hold the new password.
        assertTrue(server.passwordMatches(MOBILE, "123456"));
    }

    @Test
    public void forgottenPasswordWithSmsCode() throws Exception {
        register();
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
        String code = sendCode(forget, 1);
        type(forget, R.id.etPsw, "abcdef");
        type(forget, R.id.etConfirmPsw, "abcdef");
        // This code is sure to differ from the real one: 111111 when the real one is 000000, else
        // 000000.
        type(forget, R.id.etId, "000000".equals(code) ? "111111" : "000000");
        submit(forget);
        waitFor(() -> "修改密码失败: 验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // Only the code changes; the other fields keep their text from the failed try.
        type(forget, R.id.etId, code);
        submit(forget);
        waitFor(forget::isFinishing);
        assertTrue(server.passwordMatches(MOBILE, "abcdef"));
    }

    @Test
    public void changePasswordLogsOut() throws Exception {
        registerAndLogin();
        ChangePswActivity change = open(ChangePswActivity.class);
        type(change, R.id.etOldPsw, "123456");
        type(change, R.id.etNewPsw, "abcdef");
        type(change, R.id.etConfirmPsw, "abcdeg");
        submit(change);
        assertEquals("密码不一致", error(change, R.id.etConfirmPsw).toString());

        type(change, R.id.etConfirmPsw, "abcdef");
        submit(change);
        waitFor(change::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // A successful change leaves no user logged in.
        assertFalse(UserManager.getInstance().isLogin());
        assertTrue(server.passwordMatches(MOBILE, "abcdef"));
    }

    /** WeChat answers the login with a code; the app swaps it for a token and logs in. */
    private WXEntryActivity weChatAnswers(String code) {
        // Taps the WeChat button on a login screen first, then hands the entry screen a successful
        // answer (errCode 0) carrying the code.
        open(LoginActivity.class).findViewById(R.id.tvWxlogin).performClick();
        WXEntryActivity entry = open(WXEntryActivity.class);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        entry.onResp(resp);
        return entry;
    }

    @Test
    public void weChatLoginWithoutBoundPhoneOpensBindPhoneThenLogsIn() throws Exception {
        WXEntryActivity entry = weChatAnswers("wx-code-1");
        waitFor(entry::isFinishing);
        // The first login for an unbound WeChat account fails with the server's reason and starts
        // the bind screen.
        assertEquals("登录失败: 未绑定手机号", ShadowToast.getTextOfLatestToast());
        Intent bind = nextStarted();
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        assertTrue(bind.getStringExtra("openId").startsWith("o"));
        assertTrue(bind.getStringExtra("unionId").startsWith("u"));

        // Built from the started intent so openId, unionId and accesstoken arrive as extras.
        BindPhoneActivity bindPhone = Robolectric.buildActivity(BindPhoneActivity.class, bind).setup().get();
        type(bindPhone, R.id.etId, sendCode(bindPhone, 3));
        submit(bindPhone);
        waitFor(bindPhone::isFinishing);
        assertEquals(MOBILE, UserManager.getInstance().getUserInfo().getMobile());
        // The server now keeps the mobile bound to that openId.
        assertEquals(MOBILE, server.boundMobile(bind.getStringExtra("openId")));

        UserManager.getInstance().logout();
        // After logout the same WeChat code logs straight in, and no bind screen is started.
        waitFor(weChatAnswers("wx-code-1")::isFinishing);
        assertEquals(MOBILE, UserManager.getInstance().getUserInfo().getMobile());
        assertNull(nextStarted());
    }

    @Test
    public void bindPhoneClosesWithoutWeChatLogin() {
        // Without the WeChat extras the bind screen closes as soon as it opens, with a toast.
        BindPhoneActivity bindPhone = open(BindPhoneActivity.class);
        assertTrue(bindPhone.isFinishing());
        assertEquals("微信登录失败", ShadowToast.getTextOfLatestToast());
    }
}
