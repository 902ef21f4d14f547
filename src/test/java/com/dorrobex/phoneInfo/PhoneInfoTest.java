/*
 * Tests each callback-style method of the phone-info module by reading the reply back from the ret
 * and err that the stub context keeps. Device values come from Robolectric shadows: telephony,
 * activity manager, StatFs, external storage state and screen qualifiers. CPU facts and total
 * memory are instead expected to match the host machine's /proc and /sys files. The expected
 * strings follow Android's Formatter, which uses powers of 1000.
 */
package com.dorrobex.phoneInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class PhoneInfoTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final UZWebView webView = new UZWebView(app);
    private final PhoneInfo module = new PhoneInfo(webView);
    /**
     * One context per test holds the latest reply; a later success or error call overwrites ret
     * and err.
     */
    private final UZModuleContext call = new UZModuleContext(webView, new JSONObject());

    private TelephonyManager telephony() {
        return (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void getBaseInfoGivesDeviceFields() throws Exception {
        shadowOf(telephony()).setDeviceId("356938035643809");
        module.jsmethod_getBaseInfo(call);
        JSONObject ret = call.getRet();
        assertTrue(ret.getBoolean("status"));
        assertEquals("356938035643809", ret.getString("id"));
        assertEquals(35, ret.getInt("sdkVersion"));
        assertEquals("15", ret.getString("version"));
        assertEquals("02:00:00:00:00:00", ret.getString("macAddress"));
        // These three fields are asserted at the values that Robolectric's default device gives.
        assertEquals(0, ret.getInt("bootTime"));
        assertNull(call.getErr());
    }

    @Test
    public void getBaseInfoRepliesErrorWhenPermissionRefused() throws Exception {
        // With the phone-state permission refused, the reply must come through error, with status
        // false in ret and the message in err.
        shadowOf(telephony()).setReadPhoneStatePermission(false);
        module.jsmethod_getBaseInfo(call);
        assertFalse(call.getRet().getBoolean("status"));
        assertEquals("获取手机基本信息失败", call.getErr().getString("msg"));
    }

    @Test
    public void getCpuInfoReadsThisMachine() throws Exception {
        module.jsmethod_getCpuInfo(call);
        JSONObject ret = call.getRet();
        String firstLine = Files.readAllLines(Paths.get("/proc/cpuinfo")).get(0);
        // The architecture is whatever follows the first colon of cpuinfo's first line, trimmed;
        // for example "processor : 0" gives "0".
        assertEquals(firstLine.substring(firstLine.indexOf(':') + 1).trim(), ret.getString("architecture"));
        // Counts entries named cpu plus a single digit, so cpu10 and higher fall outside this
        // expected count.
        assertEquals(new File("/sys/devices/system/cpu").list((dir, name) -> name.matches("cpu[0-9]")).length,
                ret.getInt("coreNumber"));
        assertEquals("", ret.getString("maxFrequency"));
    }

    @Test
    public void getMemoryInfoGivesTotalAndAvailable() throws Exception {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = 1_500_000_000L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        module.jsmethod_getMemoryInfo(call);
        // The first meminfo line reads like "MemTotal: 16384000 kB"; field 1 is taken as kilobytes
        // and times 1024 gives bytes.
        long totalKb = Long.parseLong(Files.readAllLines(Paths.get("/proc/meminfo")).get(0).split("\\s+")[1]);
        assertEquals(android.text.format.Formatter.formatFileSize(app, totalKb * 1024),
                call.getRet().getString("totalMemory"));
        // 1,500,000,000 bytes formats as 1.50 GB because the units are decimal.
        assertEquals("1.50 GB", call.getRet().getString("availableMemory"));
    }

    @Test
    public void getStorageInfoSizesMountedCardAndRom() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The arguments are block count, free blocks and available blocks, with the shadow's block
        // size of 4096. 2000 blocks give 8,192,000 bytes, shown as 8.19 MB. The card's available
        // size uses the 500 available blocks, 2,048,000 bytes, not the free ones.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 1000, 500);
        // 3000 blocks give 12.29 MB, and 1000 available blocks give 4,096,000 bytes, shown as 4.10
        // MB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 3000, 1500, 1000);
        module.jsmethod_getStorageInfo(call);
        JSONObject ret = call.getRet();
        assertEquals(1003, ret.getInt("sdCardStatus"));
        assertEquals("8.19 MB", ret.getString("sdCardTotalSize"));
        assertEquals("2.05 MB", ret.getString("sdCardAvailableSize"));
        assertEquals("12.29 MB", ret.getString("romTotalSize"));
        assertEquals("4.10 MB", ret.getString("romAvailableSize"));
        assertEquals("/data", ret.getString("romPath"));
    }

    @Test
    public void getStorageInfoGivesZeroForRemovedCard() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 1000, 500);
        module.jsmethod_getStorageInfo(call);
        assertEquals(1005, call.getRet().getInt("sdCardStatus"));
        // Stats are still registered, yet a removed card must give the literal "0MB", with no
        // space, instead of formatted sizes.
        assertEquals("0MB", call.getRet().getString("sdCardTotalSize"));
        assertEquals("0MB", call.getRet().getString("sdCardAvailableSize"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_NOFS);
        // A fresh context keeps the second call's reply apart from the first.
        UZModuleContext noFs = new UZModuleContext(webView, new JSONObject());
        module.jsmethod_getStorageInfo(noFs);
        assertEquals(1009, noFs.getRet().getInt("sdCardStatus"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void getDisplayInfoGivesScreenPixelsAndDensity() throws Exception {
        module.jsmethod_getDisplayInfo(call);
        // xxhdpi is 480 dpi, a scale of 3, so 360dp by 640dp becomes 1080 by 1920 pixels.
        assertEquals(1080, call.getRet().getInt("width"));
        assertEquals(1920, call.getRet().getInt("height"));
        assertEquals(480, call.getRet().getInt("densityDpi"));
    }
}
