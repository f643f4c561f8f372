package com.ralnevan.ww.a692.Bahamut_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void logsInAndLoadsTheTopPageWithBars() {
        server.reply("/api/loading", "{\"body\":{\"data\":{\"image_uri\":\"splash.png\"}}}");
        login();
        assertEquals("http://localhost:18080/?viewer_id=null&session_id=s1", web().getLastLoadedUrl());
        assertTrue(web().getLastAdditionalHttpHeaders().get("Authorization").startsWith("GAuth gauth_callback=\"oob\""));
        assertTrue(server.request("POST /api/request_token").contains("client=appid"));
        String session = server.request("POST /api/create_session");
        assertTrue(session.contains("oauth_token=t1") && session.contains("platform_os=android"));
        waitUntil(() -> server.request("GET /splash.png") != null);
        assertNotNull(server.request("POST /api/loading os_type=android"));

        loadPage(web().getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.getGameViewController().getHeaderView().getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, activity.getGameViewController().getFooterView().getChildAt(1).getVisibility());
    }
}
