/*
 * Each test drives the real start-up through StartApp.startToD3, which accepts the agreement,
 * waits for start-up to open D3Activity and opens it. The test then checks the app-wide singletons
 * that start-up filled or uses. The floors and walls come from the house in the assets, the update
 * check compares version strings, and auto-login replays a saved login against the stub server.
 * State lives in those singletons, so each test sets up what it needs itself (a fresh user name, a
 * logged-out state).
 */
package com.jalbevik.acs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.jalbevik.acs.common.vo.load.AcsReqUserLoginVO;
import com.jalbevik.acs.common.vo.load.AcsReqUserRegisterVO;
import com.jalbevik.acs.common.vo.load.AcsVerificationCodeVO;
import com.jalbevik.acs.d3.D3Activity;

import app.account.LoginManager;
import app.ceiling.MainFloorContainer;
import app.ceiling.ModelObject;
import app.ceiling.WallManager;
import app.house.HouseStore;
import app.progress.UpdateManager;
import app.util.AppInfo;
import app.util.StoragePaths;
import stub.StubControl;

/** The start-up job and what it rests on: the update check, auto-login and the house import. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class StartUpTest {

    @Test
    public void startUpOpensTheThreeDScreenWithTheHouseFromTheAssets() throws Exception {
        // No GL thread runs under Robolectric, so one frame is drawn by calling the renderer
        // directly before the scene is read.
        D3Activity d3 = StartApp.startToD3(false);
        StartApp.drawFrame(d3);

        List<String> floors = new ArrayList<>();
        for (ModelObject floor : MainFloorContainer.getInstance().getNodes()) {
            floors.add(floor.getName());
        }
        // The floor names are the failure message, so a missing r_1_f shows what was loaded
        // instead.
        assertTrue(floors.toString(), floors.contains("r_1_f"));
        assertEquals(4, WallManager.getInstance().getWalls().size());
        // the house module import took the stub's default design id
        assertEquals(Long.valueOf(1), HouseStore.getInstance().loadHouseId());
    }

    @Test
    public void updateCheckFindsNoNewerVersion() throws Exception {
        D3Activity d3 = StartApp.startToD3(false);
        String current = AppInfo.getInstance().getVersionName(d3);

        String remote = UpdateManager.getInstance().getRemoteVersion();

        // The stub's remote version equals the installed one, so the compare gives 0 and start-up
        // sees no update.
        assertEquals(current, remote);
        assertEquals(0, UpdateManager.getInstance().compareVersions(remote, current));
        // The first argument is the candidate: a positive result means it is newer than the
        // current version.
        assertTrue(UpdateManager.getInstance().compareVersions("1.0.1", current) > 0);
        // a version that is not all numbers is no update, and start-up goes on
        assertEquals(0, UpdateManager.getInstance().compareVersions("1.0.1-beta", current));
    }

    @Test
    public void autoLoginUsesTheSavedLogin() throws Exception {
        StartApp.startToD3(false);
        LoginManager login = LoginManager.getInstance();
        // nanoTime keeps the name unique, so no user an earlier test of this JVM registered can
        // clash with it.
        String name = "auto" + System.nanoTime();
        AcsVerificationCodeVO code = new AcsVerificationCodeVO();
        code.setUserName(name);
        code.setSenceType(1);
        assertTrue(login.sendVerificationCode(code));
        AcsReqUserRegisterVO user = new AcsReqUserRegisterVO();
        user.setUserName(name);
        user.setPassword("secret1");
        // The stub hands back the code it "sent" to that name, which stands in for reading a
        // message.
        user.setVerificationCode(StubControl.sentCode(name));
        assertTrue(login.register(user) > 0);

        AcsReqUserLoginVO saved = new AcsReqUserLoginVO();
        saved.setUserName(name);
        saved.setPassword("secret1");
        login.saveLoginInfo(saved);
        // Logging out first makes isLoggedIn below depend on autoLogin alone.
        login.setLoggedIn(false);
        login.autoLogin();
        assertTrue(login.isLoggedIn());
        assertTrue(new File(StoragePaths.getInstance().getUserDirectory(), "login.txt").exists());

        // With a wrong saved password, autoLogin must fail, but the saved login info stays in
        // place.
        saved.setPassword("wrong-password");
        login.saveLoginInfo(saved);
        login.autoLogin();
        assertFalse(login.isLoggedIn());
        assertNotNull(login.getLoginInfo());
    }
}
