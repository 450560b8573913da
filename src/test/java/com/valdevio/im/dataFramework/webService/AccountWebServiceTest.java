/*
 * Runs registration end to end. It requests a registration code for a mobile number and reads back
 * the code the server rule recorded for it. It then shows that a wrong code is refused and the
 * recorded one accepted. Finally it logs in with the chosen password, checks the returned account,
 * and shows that a wrong password is refused.
 */
package com.valdevio.im.dataFramework.webService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.rj.framework.structs.ResultEx;
import com.valdevio.im.StandInServerRule;
import com.valdevio.im.dataFramework.manager.CommonServiceManager;
import com.valdevio.im.dataFramework.model.queryResult.LoginResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registering and logging in through the app's web services, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountWebServiceTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Test
    public void registerWithTheServersCodeThenLogInAndAWrongPasswordIsRefused() {
        String mobile = "13800000001";
        ResultEx sent = CommonService.getInstance().sendCode(mobile, "86",
                CommonServiceManager.CODETYPE_MOBILE, CommonServiceManager.SENDCODETYPE_REGISTER);
        assertTrue(sent.isSuccess());
        String code = server.get().lastCode(mobile);
        ImAccountWebService accounts = new ImAccountWebService();

        // The wrong code always differs from the real one: if the server sent 000000 the test uses
        // 111111, otherwise 000000.
        String wrongCode = "000000".equals(code) ? "111111" : "000000";
        assertFalse(accounts.register(mobile, "secret", "Ann", "86", CommonServiceManager.CODETYPE_MOBILE, wrongCode, "").isSuccess());
        assertTrue(accounts.register(mobile, "secret", "Ann", "86", CommonServiceManager.CODETYPE_MOBILE, code, "").isSuccess());

        LoginResult login = accounts.login(mobile, "secret", 0);
        assertTrue(login.isSuccess());
        assertEquals("Ann", login.getItem().getName());
        assertEquals(mobile, login.getItem().getMobile());
        // The logged-in account is expected to carry its key id as its VoIP account too.
        assertEquals(login.getItem().getKeyId(), login.getItem().getVoipAccount());

        LoginResult refused = accounts.login(mobile, "not the password", 0);
        assertFalse(refused.isSuccess());
        // A refusal must still report an error code, and it must not be 1.
        assertNotEquals(1, refused.getErrorCode());
    }
}
