/*
 * Tests the apk module's three sync script methods on Robolectric's device, reading each answer
 * from the returned ModuleResult value. Signing is set up through the shadow package manager,
 * either on a package the test installs or on the running app's own package info. The resulting
 * fingerprint is compared with the MD5 of stubs/app-cert.der. JUnit builds a new instance for each
 * test, so every test gets its own web view and module.
 */
package cn.elvovik.app.apicloud.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApkModuleTest {

    // md5sum stubs/app-cert.der
    private static final String CERT_MD5 = "a7fabe73277228d4d047770e8c9b1e0c";

    private final Application app = RuntimeEnvironment.getApplication();
    private final UZWebView webView = new UZWebView(app);
    private final ApkModule module = new ApkModule(webView);

    /**
     * Wraps a JSON argument string in a fresh call context, so each assertion states only the
     * script's argument object.
     */
    private Object sign(String json) throws Exception {
        return module.jsmethod_getSign_sync(new UZModuleContext(webView, new JSONObject(json))).getValue();
    }

    private static Signature[] cert() throws Exception {
        return new Signature[] {new Signature(Files.readAllBytes(Paths.get("stubs/app-cert.der")))};
    }

    @Test
    public void getPackageNameGivesThisApp() throws Exception {
        assertEquals(app.getPackageName(),
                module.jsmethod_getPackageName_sync(new UZModuleContext(webView, new JSONObject())).getValue());
    }

    @Test
    public void getVersionGivesSdkLevel() throws Exception {
        // 35 is the SDK level that Robolectric emulates here, so the expected value moves with the
        // runner's target SDK.
        assertEquals(35, module.jsmethod_getVersion_sync(new UZModuleContext(webView, new JSONObject())).getValue());
    }

    @Test
    public void getSignFingerprintsInstalledPackage() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.signed";
        info.signatures = cert();
        shadowOf(app.getPackageManager()).installPackage(info);
        assertEquals(CERT_MD5, sign("{\"pkg\":\"com.example.signed\"}"));
    }

    @Test
    public void getSignFallsBackToThisAppWhenPkgMissingOrBlank() throws Exception {
        // The running app is already installed, so its mutable package info is signed in place
        // rather than installed again.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = cert();
        assertEquals(CERT_MD5, sign("{}"));
        // A pkg made only of spaces must count as missing, just like an absent key.
        assertEquals(CERT_MD5, sign("{\"pkg\":\"  \"}"));
    }

    @Test
    public void getSignGivesNullForUnknownOrUnsignedPackage() throws Exception {
        assertNull(sign("{\"pkg\":\"com.example.none\"}"));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.unsigned";
        // An empty signature array, not a null one, still has to give a null reply.
        info.signatures = new Signature[0];
        shadowOf(app.getPackageManager()).installPackage(info);
        assertNull(sign("{\"pkg\":\"com.example.unsigned\"}"));
    }
}
