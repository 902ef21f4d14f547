/*
 * Exposes synchronous script calls to the hosting web view: the app's own package name, the device
 * SDK level, and the MD5 fingerprint of a package's first signing certificate.
 * jsmethod_getSign_sync looks up the package's signatures and hands the first one to
 * getSignatureString for hashing. The test field is read through the UzOpenAPI getter and replaced
 * through setTest.
 */
package cn.elvovik.app.apicloud.apk;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.annotation.UzOpenAPI;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ApkModule extends UZModule {

    public ApkModule(UZWebView webView) {

        super(webView);

    }

    @UzJavascriptMethod
    public ModuleResult jsmethod_getPackageName_sync(UZModuleContext moduleContext) {
        return new ModuleResult(getContext().getPackageName());
    }

    @UzJavascriptMethod
    public ModuleResult jsmethod_getSign_sync(UZModuleContext moduleContext) {
        PackageInfo packageInfo = null;
        // The optional "pkg" parameter selects the package; a missing or blank value falls back to
        // this app's own package.
        String name = moduleContext.optString("pkg", null);
        if (name == null || name.trim().length() == 0) {
            name = getContext().getPackageName();
        }
        try {
            // GET_SIGNATURES fills packageInfo.signatures. An uninstalled package throws
            // NameNotFoundException, which is swallowed, so packageInfo stays null and the script
            // receives a null result.
            packageInfo = getContext().getPackageManager().getPackageInfo(name, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo == null) {
            return new ModuleResult((String) null);
        }
        Signature[] signs = packageInfo.signatures;
        if (signs.length >= 1) {
            // Only the first signature is hashed, so a package with several signers reports just
            // one fingerprint.
            String value = getSignatureString(signs[0]);
            return new ModuleResult(value);
        } else {
            return new ModuleResult((String) null);
        }

    }

    // 签名的MD5指纹（小写十六进制），失败时返回"error!"
    private String getSignatureString(Signature sig) {
        byte[] signatureBytes = sig.toByteArray();
        String fingerprint = "error!";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            if (digest != null) {
                byte[] digestBytes = digest.digest(signatureBytes);
                StringBuilder sb = new StringBuilder();
                for (byte digestByte : digestBytes) {
                    // OR-ing with 0x100 forces three hex digits and substring(1, 3) keeps the low
                    // two, so byte 0x0A becomes "10a", then "0a", keeping the leading zero; 16 MD5
                    // bytes give 32 characters.
                    sb.append(Integer.toHexString((digestByte & 0xFF) | 0x100).substring(1, 3));
                }
                fingerprint = sb.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return fingerprint;
    }

    @UzJavascriptMethod
    public ModuleResult jsmethod_getVersion_sync(UZModuleContext moduleContext) {
        // The result is the integer API level, not the release string.
        return new ModuleResult(Build.VERSION.SDK_INT);
    }

    public String test = "123";

    /**
     * Returns the current value of test, which starts as "123" and changes only through setTest.
     */
    @UzOpenAPI
    public String getTest() {
        return test;
    }

    public void setTest(String test) {
        this.test = test;
    }

}
