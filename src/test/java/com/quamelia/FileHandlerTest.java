/*
 * Checks how FileHandler turns a saved plist into a Screen. On a home page, the Banner and
 * Settings arrays are read by position; on a landing page, the leading strings are read by index.
 * Admin-only rows are filtered by security level, malformed input reads as null, and a save that
 * breaks partway through leaves no file. Each read test writes its XML through getFileLocation and
 * parses it back with getScreen, so parsing is tested apart from any network.
 */
package com.quamelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import retrofit.mime.TypedByteArray;

/** The plist rules that the home and landing pages rest on. */
@RunWith(RobolectricTestRunner.class)
public class FileHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final FileHandler files = new FileHandler(app);

    private Screen read(String body) throws Exception {
        // Wraps the body in an XML declaration and a plist root, so a test supplies only the inner
        // dict or array; each call overwrites the same page.plist.
        Files.write(files.getFileLocation("page.plist").toPath(),
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\">" + body + "</plist>").getBytes(StandardCharsets.UTF_8));
        return files.getScreen("page.plist");
    }

    private static String strings(String... values) {
        StringBuilder sb = new StringBuilder("<array>");
        for (String value : values) {
            sb.append("<string>").append(value).append("</string>");
        }
        return sb.append("</array>").toString();
    }

    /**
     * Uses the capitalised keys Title and TYPE that home items carry, unlike the lowercase title
     * and type keys of the landing rows below.
     */
    private static final String ITEM = "<dict><key>Title</key><string>News</string><key>TYPE</key><string>url</string>"
            + "<key>url</key><string>http://x/news</string><key>protectedpage</key><string>y</string>"
            + "<key>custom</key><string>GPS Coordinates</string><key>icon</key><string>i.png</string></dict>";

    @Test
    public void homeReadsItemsBannerAndSettingsByPosition() throws Exception {
        // In Banner, index 0 is the banner URL, 1 is never read, 2 is the forgot-password URL and
        // 3 the login URL. In Settings, 0 is the wrong-login text, 1 the login page, 2 the app
        // type and 3 the font colour, all read back through static getters on Screen.
        Screen home = read("<dict><key>Home</key><array>" + ITEM + "</array><key>Banner</key>"
                + strings("b.png", "skipped", "http://x/forgot", "http://x/login") + "<key>Settings</key>"
                + strings("bad", "login=homepage", "private", "#fff") + "</dict>");
        assertTrue(files.fileExists("page.plist"));
        assertEquals("Home", home.getName());
        ScreenElement item = home.getScreenElements().get(0);
        assertEquals("News", item.getTitle());
        assertEquals("url", item.getType());
        assertEquals("http://x/news", item.getTypeExtra());
        assertTrue(item.isProtected());
        assertEquals("GPS Coordinates", item.getCustomProperty());
        assertEquals("i.png", item.getIcon());
        assertEquals("b.png", home.getBannerUrl());
        assertEquals("http://x/forgot", Screen.getForgotPasswordUrl());
        assertEquals("http://x/login", Screen.getLoginUrl());
        assertEquals("bad", Screen.getIncorrectText());
        assertEquals("login=homepage", Screen.getLoginPage());
        assertEquals("private", Screen.getAppType());
        assertEquals("#fff", Screen.getFontColor());
    }

    @Test
    public void saveThatFailsMidCopyLeavesNoFile() {
        // The stream yields five bytes and then throws, so the save breaks partway through the
        // copy; the TypedByteArray's own empty bytes are never read because in() is overridden.
        InputStream failing = new SequenceInputStream(new ByteArrayInputStream("<?xml".getBytes()), new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection reset");
            }
        });
        files.saveFile(new TypedByteArray("text/xml", new byte[0]) {
            @Override
            public InputStream in() {
                return failing;
            }
        }, "cut.plist");
        assertFalse(files.fileExists("cut.plist"));
    }

    @Test
    public void malformedPagesReadAsNull() throws Exception {
        // The null cases are a Banner with three strings instead of four, no Home key, a Home
        // holding a string rather than an array, and text that is not XML at all.
        assertNull(read("<dict><key>Home</key><array>" + ITEM + "</array><key>Banner</key>" + strings("b", "x", "f") + "</dict>"));
        assertNull(read("<dict><key>Other</key><array/></dict>"));
        assertNull(read("<dict><key>Home</key><string>x</string></dict>"));
        assertNull(read("not a plist"));
        assertFalse(files.fileExists("missing.plist"));
    }

    @Test
    public void landingReadsLeadingStringsByIndexAndHidesAdminItemFromMembers() throws Exception {
        String admin = "<dict><key>title</key><string>Messaging (Admin Only)</string><key>type</key><string>url</string></dict>";
        String counted = "<dict><key>title</key><string>Dues</string><key>counter</key><string>7</string></dict>";
        // In a top-level array, element 0 is the name, 1 is image2 and 2 is image3, and each dict
        // becomes a row. For a member the admin-only row is dropped, which leaves one row.
        Screen landing = read("<array><string>Benefits</string><string>bg.png</string><string>banner.png</string>" + admin + counted + "</array>");
        assertEquals("Benefits", landing.getName());
        assertEquals("bg.png", landing.getImage2());
        assertEquals("banner.png", landing.getImage3());
        List<ScreenElement> rows = landing.getScreenElements();
        assertEquals(1, rows.size());
        assertEquals("7", rows.get(0).getCounter());

        new AppPreferences(app).updateSecurityLevel("admin");
        // Indexes count every array element: B is 0, the admin dict is 1, and bg.png at 2 becomes
        // image3, while late.png at 3 is unused. image2 stays null because index 1 holds a dict,
        // and the admin row shows now that the level is admin.
        Screen shifted = read("<array><string>B</string>" + admin + "<string>bg.png</string><string>late.png</string></array>");
        assertEquals("Messaging (Admin Only)", shifted.getScreenElements().get(0).getTitle());
        assertEquals("bg.png", shifted.getImage3());
        assertNull(shifted.getImage2());
    }
}
