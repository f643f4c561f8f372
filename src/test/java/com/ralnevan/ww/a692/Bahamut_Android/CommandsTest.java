/*
 * Robolectric tests that log in and then send page commands through the WebView client, either as
 * sphybrid URLs or as special http paths. They check the requests the test server records, the URL
 * loaded last, the JavaScript callback sent back to the page, and the dialogs and log lines that
 * result. One shadow fakes a completed payment for the test that declares it. Before each test the
 * static re-authorize flag is cleared so no command is treated as already running.
 */
package com.ralnevan.ww.a692.Bahamut_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import com.ralnevan.global.android.bank.Debit;
import com.ralnevan.global.android.bank.Transaction;
import com.ralnevan.global.android.bank.ui.BalanceButton;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.ww.a692.Bahamut_Android.command.ReauthorizeCommand;
import com.ralnevan.ww.a692.Bahamut_Android.command.UnsupportedCommandException;
import com.ralnevan.ww.a692.Bahamut_Android.command.CommandExecutorImpl;
import com.ralnevan.ww.a692.Bahamut_Android.widgets.WGFAbsoluteLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The page commands, each through its sphybrid URL. */
public class CommandsTest extends AppTestBase {

    /** Billing as if the player had paid: for tests only. */
    @Implements(Debit.class)
    public static class PaidDebit {
        @Implementation
        protected static void continueTransaction(Activity activity, Transaction transaction,
                Debit.IContinueTransactionCallback callback) {
            callback.onComplete(CancelableAPIStatus.success, null, transaction);
        }
    }

    @Before
    public void noReauthorizeRunning() {
        // Static, so a value left by an earlier test would carry over; the re-authorize tests wait
        // for it to turn false.
        ReauthorizeCommand.showflg = false;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Title of the alert shown last, as a string so a missing title reads "null".
     */
    private String dialogTitle() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void reauthorizeMakesANewSessionThenLoadsThePage() {
        login();
        // The second command is sent while the first runs. It adds no token request: login's POST
        // plus this one make 2, and the page loaded is mypage, not quest.
        navigate("sphybrid:///reauthorize#url=mypage");
        navigate("sphybrid:///reauthorize#url=quest");
        waitUntil(() -> web().getLastLoadedUrl().contains("mypage"));
        assertEquals("http://localhost:18080/mypage?viewer_id=null&session_id=s1", web().getLastLoadedUrl());
        assertEquals(2, server.requests.stream().filter(r -> r.startsWith("POST /api/request_token")).count());
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("type=reauthorize")));

        // url=null loads the top page.
        navigate("sphybrid:///reauthorize#url=null");
        waitUntil(() -> !ReauthorizeCommand.showflg);
        assertEquals("http://localhost:18080/?viewer_id=null&session_id=s1", web().getLastLoadedUrl());

        // After a gacha navigation, _reauthorize reloads gacha. After a mailto link it loads the
        // error page instead.
        navigate("http://localhost:18080/gacha/");
        navigate("http://localhost:18080/_reauthorize");
        waitUntil(() -> !ReauthorizeCommand.showflg);
        assertEquals("http://localhost:18080/gacha/?viewer_id=null&session_id=s1", web().getLastLoadedUrl());

        navigate("mailto:a@b.c");
        navigate("http://localhost:18080/_reauthorize");
        waitUntil(() -> !ReauthorizeCommand.showflg);
        assertEquals("http://localhost:18080/error?viewer_id=null&session_id=s1", web().getLastLoadedUrl());
    }

    @Test
    public void aFailedReauthorizeRestartsTheApp() {
        login();
        // Runs the server rule's teardown early, so the token request made by re-authorize fails.
        server.after();
        navigate("sphybrid:///reauthorize#url=mypage");
        waitUntil(() -> !ReauthorizeCommand.showflg);
        // Advances the main looper's clock by one second so tasks delayed up to then run before
        // the restart is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A failed re-authorize starts BahamutDummyActvity, finishes this activity and sets the
        // static flag, which is reset so it does not reach later tests.
        assertEquals(BahamutDummyActvity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(activity.isReautholized());
        activity.setIsReautholized(false);
    }

    @Test
    public void anUnpaidPurchaseAnswersThePageShowsTheErrorAndLogsIt() {
        // The transaction is created, but without the paying shadow the payment is not completed.
        // The page gets dispatchCompleteEvent with code 500 and the message, the gacha error page
        // loads, and the error is written to the app log.
        server.reply("/api/transaction/create", "{\"success\":true,\"transactionId\":\"tx1\"}")
            .reply("/api/app_log/write", "{}");
        login();
        navigate("sphybrid:///purchase_item#item_id=7&qty=2&cbid=0");
        waitUntil(() -> "file:///android_asset/sphybrid/us/html/gachaError.html".equals(web().getLastLoadedUrl()));
        assertNotNull(server.request("GET /api/transaction/create?item_id=7&qty=2"));
        assertTrue(web().getLastEvaluatedJavascript().contains("dispatchCompleteEvent(0,500,'20002: Payment was not completed')"));
        assertTrue(server.request("GET /api/app_log/write").contains("level=error&mes=code:500"));
    }

    @Test
    public void coinShortageOffersTheBank() {
        // errorCode 120 shows the not-enough-coins alert; its positive button opens the Bank
        // dialog.
        server.reply("/api/transaction/create", "{\"success\":false,\"errorCode\":120}");
        login();
        navigate("sphybrid:///purchase_item#item_id=7&qty=2&cbid=0");
        assertEquals("Sorry, you don't have enough MobaCoins.", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Bank", dialogTitle());
    }

    @Test
    @Config(shadows = PaidDebit.class)
    public void aPaidPurchaseClosesTheTransactionAndLoadsTheFinishPage() {
        // The close request carries finish_url encoded (gacha/result becomes gacha%2Fresult); the
        // finish page gets transaction_id, and the page callback gets nulls.
        server.reply("/api/transaction/close/tx9", "{\"success\":true}");
        login();
        navigate("http://localhost:18080/_purchase?transactionId=tx9&item_id=1&finish_url=gacha/result");
        waitUntil(() -> web().getLastLoadedUrl().contains("gacha/result"));
        assertNotNull(server.request("GET /api/transaction/close/tx9?finish_url=gacha%2Fresult"));
        assertEquals("http://localhost:18080/gacha/result?transaction_id=tx9&viewer_id=null&session_id=s1", web().getLastLoadedUrl());
        assertTrue(web().getLastEvaluatedJavascript().endsWith("dispatchCompleteEvent(null,null,'null');"));
    }

    @Test
    public void showBankUiOpensTheBank() {
        login();
        navigate("sphybrid:///show_bank_ui");
        idle();
        assertEquals("Bank", dialogTitle());
    }

    @Test
    public void showBalanceButtonPlacesTheButton() {
        login();
        // Left and width become layout params as given: x 10, width 100. A fractional 12.5 becomes
        // 12, and left=undefined is still handled, setting width 90.
        navigate("sphybrid:///show_balance_button#left=10&top=20&width=100&height=40");
        WGFAbsoluteLayout frame = activity.getGameViewController().getFrameView();
        BalanceButton button = (BalanceButton) frame.getChildAt(frame.getChildCount() - 1);
        assertEquals(10, ((WGFAbsoluteLayout.LayoutParams) button.getLayoutParams()).x);
        assertEquals(100, button.getLayoutParams().width);

        assertTrue(navigate("sphybrid:///show_balance_button#left=12.5&top=20&width=90.5&height=40"));
        assertEquals(12, ((WGFAbsoluteLayout.LayoutParams) button.getLayoutParams()).x);
        assertTrue(navigate("sphybrid:///show_balance_button#left=undefined&top=20&width=90&height=40"));
        assertEquals(90, button.getLayoutParams().width);
    }

    @Test
    public void friendPickerAndEnterButtonAreHandled() {
        login();
        // True means the client handled the URL itself.
        assertTrue(navigate("sphybrid:///open_friend_picker"));
        assertTrue(navigate("sphybrid:///set_enter_button_enabled#enabled=true"));
    }

    @Test
    public void gameEventsReachTheActivity() {
        login();
        // %20 is decoded before reportCustomEvent logs the name, giving "level up".
        navigate("sphybrid:///report_game_event#eventName=level%20up");
        assertEquals("reportCustomEvent: level up", ShadowLog.getLogsForTag("WebGameFrameworkActivity").get(0).msg);
    }

    @Test
    public void userProfileOpensForTheIdOrFallsBackToTheCachedOne() {
        login();
        navigate("sphybrid:///open_user_profile#userId=42");
        idle();
        assertEquals("Profile of 42", dialogTitle());
        // With userId=undefined the command opens no profile by that id and logs the lookup error
        // under its own tag.
        navigate("sphybrid:///open_user_profile#userId=undefined");
        assertEquals("openUserProfile error: No such user", ShadowLog.getLogsForTag("OpenUserProfileCommand").get(0).msg);
    }

    @Test
    public void logoutAsksThenFinishesOrShowsTheError() {
        login();
        // The first confirmed logout finishes the activity. A second one, already signed out,
        // shows "Not signed in" with an OK button.
        navigate("sphybrid:///execute_logout");
        assertEquals("Would you like to logout and quit?", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());

        navigate("sphybrid:///execute_logout");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Not signed in", dialogMessage());
        assertEquals("OK", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
    }

    @Test
    public void remoteNotificationsAnswerThePageCallback() {
        login();
        // The cbid goes into the JavaScript inside quotes with single quotes escaped: 4' becomes
        // '4\''. While signed in, the code and message are null.
        navigate("sphybrid:///set_remote_notifications_enabled#enable=false&cbid=4'");
        assertTrue(web().getLastEvaluatedJavascript().endsWith("dispatchCompleteEvent('4\\'',null,'null');"));
        navigate("sphybrid:///get_remote_notifications_enabled#cbid=x'y");
        assertTrue(web().getLastEvaluatedJavascript().endsWith("dispatchCompleteEvent('x\\'y',null,'null',false,false);"));

        // Signs out directly, so the get and set commands then report codes 1001 and 1002 with
        // "Not signed in".
        Service.executeLogout(activity, (status, error) -> { });
        navigate("sphybrid:///get_remote_notifications_enabled#cbid=5");
        assertTrue(web().getLastEvaluatedJavascript().endsWith("dispatchCompleteEvent('5',1001,'Not signed in',false,false);"));
        navigate("sphybrid:///set_remote_notifications_enabled#enable=true&cbid=6");
        assertTrue(web().getLastEvaluatedJavascript().endsWith("dispatchCompleteEvent('6',1002,'Not signed in');"));
    }

    @Test
    public void theFragmentParserKeepsOnlyPlainPairs() throws Exception {
        login();
        // A one-element array lets the anonymous command store the map it receives.
        java.util.Map<String, String>[] got = new java.util.Map[1];
        CommandExecutorImpl executor = new CommandExecutorImpl(activity);
        executor.register("/probe", new com.ralnevan.ww.a692.Bahamut_Android.command.Command() {
            public String getName() {
                return "/probe";
            }

            public void execute(WebGameFrameworkActivity a, java.util.Map<String, String> params) {
                got[0] = params;
            }

            public String getJSInterface() {
                return "";
            }
        });
        // In a=b=c&lone&x=1%262&y=%3D the pair with two '=' and the one with none are dropped. x
        // and y are decoded after splitting on '&' and '=', giving "1&2" and "=", so the size is
        // 2.
        executor.execute("sphybrid:///probe#a=b=c&lone&x=1%262&y=%3D");
        assertEquals(2, got[0].size());
        assertEquals("1&2", got[0].get("x"));
        assertEquals("=", got[0].get("y"));
        try {
            // An unregistered path throws UnsupportedCommandException; assertFalse(true) fails the
            // test if nothing is thrown.
            executor.execute("sphybrid:///nothing");
            assertFalse(true);
        } catch (UnsupportedCommandException e) {
            assertNull(got[0].get("lone"));
        }
    }
}
