import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import cn.elvovik.app.apicloud.apk.ApkModule;
import com.dorrobex.phoneInfo.PhoneInfo;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the engine's part: builds one page's web view on Robolectric's device, constructs both
 * modules on it and calls each script method with the JSON of -Dargs, printing the replies.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The engine signs the app it builds; stubs/app-cert.der stands in for that certificate.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(Files.readAllBytes(Paths.get("stubs/app-cert.der")))};
        UZWebView webView = new UZWebView(app);
        ApkModule apk = new ApkModule(webView);
        PhoneInfo phone = new PhoneInfo(webView);
        // Without -Dargs every method gets an empty argument object.
        JSONObject args = new JSONObject(System.getProperty("args", "{}"));
        // These three are the _sync methods: each returns a ModuleResult straight to the caller
        // rather than replying through the context.
        for (String name : new String[] {"getPackageName", "getSign", "getVersion"}) {
            // A fresh context for each call means one method's stored reply is never read as the
            // next one's.
            UZModuleContext context = new UZModuleContext(webView, args);
            Method method = ApkModule.class.getMethod("jsmethod_" + name + "_sync", UZModuleContext.class);
            System.out.println(name + ": " + ((ModuleResult) method.invoke(apk, context)).getValue());
        }
        for (String name : new String[] {"getBaseInfo", "getCpuInfo", "getMemoryInfo", "getStorageInfo", "getDisplayInfo"}) {
            UZModuleContext context = new UZModuleContext(webView, args);
            // The PhoneInfo methods reply through the context, so ret and err are read from it
            // after the call returns.
            PhoneInfo.class.getMethod("jsmethod_" + name, UZModuleContext.class).invoke(phone, context);
            System.out.println(name + ": " + context.getRet() + " " + context.getErr());
        }
        System.out.println("test: " + apk.getTest());
    }
}
