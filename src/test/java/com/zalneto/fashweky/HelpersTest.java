/*
 * Robolectric tests of the app's helper classes one at a time: local file write and read, HTTP
 * fetches against the server started by Backend, XML parsing of messages and start-up settings,
 * unwrapping of callback and result JSON, the connectivity check, and the WeChat text share. Each
 * test calls the helper directly rather than going through the page bridge; only the share needs a
 * started MainActivity.
 */
package com.zalneto.fashweky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zalneto.fashweky.app.activity.MainActivity;
import com.zalneto.fashweky.common.FileManager;
import com.zalneto.fashweky.common.LoadManager;
import com.zalneto.fashweky.common.MyDataHandler;
import com.zalneto.fashweky.common.MyOnlineHandler;
import com.zalneto.fashweky.common.SoftInit;
import com.zalneto.fashweky.common.other.wx.WxAPI;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void localFileIsWrittenAndReadAsUtf8() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.txt");
        FileManager.writeFile("时尚 fashion", f.getPath());
        assertEquals("时尚 fashion", LoadManager.loadLocalFile(f.getPath()));
        // A missing file reads as an empty string, neither null nor an exception.
        assertEquals("", LoadManager.loadLocalFile(f.getPath() + ".missing"));
    }

    @Test
    public void netGetAnswersBodyOnlyForOk() throws Exception {
        // Serves the stubs/server/data directory; every URL below points at localhost port 8765.
        Backend.start("stubs/server/data");
        assertTrue(LoadManager.loadNetXml("http://localhost:8765/files/main.html").contains("<title>Fashweky</title>"));
        // loadNetXml and httpGet both return null for a missing file instead of an error body,
        // while a found file yields its whole body.
        assertNull(LoadManager.loadNetXml("http://localhost:8765/files/missing.xml"));
        assertTrue(LoadManager.httpGet("http://localhost:8765/posterimage").startsWith("callback({\"success\":true,"));
        assertNull(LoadManager.httpGet("http://localhost:8765/files/missing.xml"));
    }

    @Test
    public void messagesAndSoftInitAreParsedFromXml() {
        // The first message lists content before messageId and the last is empty; a count of 2
        // shows that element order does not matter and that the empty message is dropped.
        String xml = "<msgs><msg><content>before id</content><messageId>1</messageId></msg>"
                + "<msg><messageId>2</messageId><content>b</content></msg><msg></msg></msgs>";
        assertEquals(2, ((List<?>) LoadManager.parseMsg(xml).get("msg")).size());
        assertNull(LoadManager.parseMsg(null));

        // Element text is percent-decoded; a single bad escape such as %zz makes the whole result
        // null, as empty input does.
        SoftInit init = LoadManager.parseSoftInit("<init><img>http%3A%2F%2Fx%2Fa.png</img><upd>%C1%A2%BC%B4</upd></init>");
        assertEquals("http://x/a.png", init.getImg());
        assertEquals("立即", init.getUpd());
        assertNull(LoadManager.parseSoftInit(""));
        assertNull(LoadManager.parseSoftInit("<init><img>%zz</img></init>"));
    }

    @Test
    public void callbackWrapperAndResultRowsAreFiltered() {
        assertEquals("{\"success\":true}", MyDataHandler.filterCallback("callback({\"success\":true})"));
        // The wrapper is stripped only when the text starts with it, so text before callback(
        // leaves the string unchanged.
        assertEquals("x callback(1)", MyDataHandler.filterCallback("x callback(1)"));
        assertNull(MyDataHandler.filterCallback(null));
        assertEquals("[1,2]", MyDataHandler.filterSuccRows("{\"result\":{\"rows\":[1,2]}}"));
        // filterSuccRows returns the JSON text of result.rows when it exists; without rows, and
        // for text that is not JSON at all, the input comes back unchanged.
        assertEquals("{\"result\":{\"total\":0}}", MyDataHandler.filterSuccRows("{\"result\":{\"total\":0}}"));
        assertEquals("not json", MyDataHandler.filterSuccRows("not json"));
    }

    @Test
    public void networkIsAvailableOnlyWhenConnected() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(new MyOnlineHandler().isNetworkAvailable(context));
        // Robolectric starts with an active network; clearing it makes the check false.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(new MyOnlineHandler().isNetworkAvailable(context));
    }

    @Test
    public void weChatTextShareSendsText() throws Exception {
        MainActivity a = TestDevice.start();
        // The scene value 1 passed in comes back as the scene extra of the started share intent,
        // with text and description as given.
        WxAPI.getInstance(a).shareText("hello", "desc", "", 1);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals("hello", share.getStringExtra("text"));
        assertEquals("desc", share.getStringExtra("description"));
        assertEquals(1, share.getIntExtra("scene", -1));
    }
}
