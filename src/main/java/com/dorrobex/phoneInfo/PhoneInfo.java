/*
 * Gathers device details and delivers each group to the calling script as one JSON object through
 * moduleContext.success with "status" true. The groups are build identifiers, device ID, Wi-Fi MAC
 * and uptime; CPU name, core count and frequencies; memory; storage; and display metrics. When a
 * handled exception occurs, moduleContext.error is called instead, with "status" false and a
 * Chinese message under "msg". Private helpers read /proc and /sys files, run cat in a child
 * process, query system services and StatFs, and format byte counts with Formatter.formatFileSize,
 * so most sizes reach scripts as human-readable strings rather than numbers. The two
 * external-storage size helpers call getStatusCode and measure the volume only when it reports
 * mounted.
 */
package com.dorrobex.phoneInfo;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneInfo extends UZModule {

	public PhoneInfo(UZWebView webView) {
		super(webView);
	}

	/**
	 * Catches every Exception, so a runtime failure in any lookup, such as a SecurityException
	 * from getDeviceId, produces the error callback instead of propagating.
	 */
	public void jsmethod_getBaseInfo(UZModuleContext moduleContext) {
		try {
			String brand = Build.BRAND;
			String model = Build.MODEL;
			String manufacturer = Build.MANUFACTURER;
			String version = Build.VERSION.RELEASE;
			int sdkVersion = Build.VERSION.SDK_INT;
			TelephonyManager telephonyManager = (TelephonyManager) moduleContext
					.getContext().getSystemService(
							Context.TELEPHONY_SERVICE);
			String id = telephonyManager.getDeviceId();
			WifiManager wifi = (WifiManager) moduleContext
					.getContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String macAddress = info.getMacAddress();
			// Whole minutes since boot, derived by getUptimeMinutes.
			int bootTime = getUptimeMinutes();
			JSONObject ret = new JSONObject();
			ret.put("status", true);
			ret.put("brand", brand);
			ret.put("model", model);
			ret.put("manufacturer", manufacturer);
			ret.put("version", version);
			ret.put("sdkVersion", sdkVersion);
			ret.put("id", id);
			ret.put("macAddress", macAddress);
			ret.put("bootTime", bootTime);
			moduleContext.success(ret, false);
		} catch (Exception e) {
			try {
				JSONObject ret = new JSONObject();
				JSONObject err = new JSONObject();
				ret.put("status", false);
				err.put("msg", "获取手机基本信息失败");
				moduleContext.error(ret, err, false);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	/**
	 * Only JSONException reaches the error branch here; the helpers swallow their own I/O and
	 * parse errors and return "" or 1, so unreadable CPU files show up as empty strings in a
	 * successful result.
	 */
	public void jsmethod_getCpuInfo(UZModuleContext moduleContext) {
		try {
			String architecture = getCpuName();
			int coreNumber = getNumCores();
			// Frequencies are read for cpu0 only; the files hold kHz values that getCpuFrequence
			// converts to MHz text.
			String freqPath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq";
			String minFrequency = getCpuFrequence(freqPath);
			freqPath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
			String maxFrequency = getCpuFrequence(freqPath);
			JSONObject ret = new JSONObject();
			ret.put("status", true);
			ret.put("architecture", architecture);
			ret.put("coreNumber", coreNumber);
			ret.put("minFrequency", minFrequency);
			ret.put("maxFrequency", maxFrequency);
			moduleContext.success(ret, false);
		} catch (JSONException e1) {
			try {
				JSONObject ret = new JSONObject();
				JSONObject err = new JSONObject();
				ret.put("status", false);
				err.put("msg", "获取CPU信息失败");
				moduleContext.error(ret, err, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			e1.printStackTrace();
		}
	}

	public void jsmethod_getMemoryInfo(UZModuleContext moduleContext) {
		try {
			// The total comes from /proc/meminfo and the available figure from ActivityManager;
			// both arrive already formatted as strings.
			String totalMemory = getTotalMemory(moduleContext.getContext());
			String availableMemory = getAvailMemory(moduleContext
					.getContext());
			JSONObject ret = new JSONObject();
			ret.put("status", true);
			ret.put("totalMemory", totalMemory);
			ret.put("availableMemory", availableMemory);
			moduleContext.success(ret, false);
		} catch (JSONException e1) {
			try {
				JSONObject ret = new JSONObject();
				JSONObject err = new JSONObject();
				ret.put("status", false);
				err.put("msg", "获取内存信息失败");
				moduleContext.error(ret, err, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			e1.printStackTrace();
		}
	}

	public void jsmethod_getStorageInfo(UZModuleContext moduleContext) {
		try {
			// sdCardStatus is the raw code from getStatusCode (1001 to 1009, or 0 for an
			// unrecognised state). The SD card sizes stay "0MB" unless that code is 1003.
			int sdCardStatus = getStatusCode();
			String sdCardPath = Environment.getExternalStorageDirectory()
					.getPath();
			String sdCardTotalSize = getSDCardTotalSize(moduleContext
					.getContext());
			String sdCardAvailableSize = getSDCardAvailableSize(moduleContext
					.getContext());
			String romTotalSize = getRomTotalSize(moduleContext.getContext());
			String romAvailableSize = getRomAvailableSize(moduleContext
					.getContext());
			// This is the same data directory that getRomTotalSize and getRomAvailableSize
			// measure.
			String romPath = Environment.getDataDirectory().getPath();
			JSONObject ret = new JSONObject();
			ret.put("status", true);
			ret.put("sdCardStatus", sdCardStatus);
			ret.put("sdCardPath", sdCardPath);
			ret.put("sdCardTotalSize", sdCardTotalSize);
			ret.put("sdCardAvailableSize", sdCardAvailableSize);
			ret.put("romTotalSize", romTotalSize);
			ret.put("romAvailableSize", romAvailableSize);
			ret.put("romPath", romPath);
			moduleContext.success(ret, false);
		} catch (JSONException e1) {
			try {
				JSONObject ret = new JSONObject();
				JSONObject err = new JSONObject();
				ret.put("status", false);
				err.put("msg", "获取存储信息失败");
				moduleContext.error(ret, err, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			e1.printStackTrace();
		}
	}

	public void jsmethod_getDisplayInfo(UZModuleContext moduleContext) {
		try {
			DisplayMetrics metric = new DisplayMetrics();
			WindowManager manager = (WindowManager) moduleContext
					.getContext().getSystemService(
							Context.WINDOW_SERVICE);
			// getMetrics fills metric in place; the fields below are read only after this call.
			manager.getDefaultDisplay().getMetrics(metric);
			// 屏幕宽度（像素）
			int width = metric.widthPixels;
			// 屏幕高度（像素）
			int height = metric.heightPixels;
			// 屏幕密度DPI（120 / 160 / 240）
			int densityDpi = metric.densityDpi;

			JSONObject ret = new JSONObject();
			ret.put("status", true);
			ret.put("width", width);
			ret.put("height", height);
			ret.put("densityDpi", densityDpi);
			moduleContext.success(ret, false);
		} catch (JSONException e1) {
			try {
				JSONObject ret = new JSONObject();
				JSONObject err = new JSONObject();
				ret.put("status", false);
				err.put("msg", "获取显示信息失败");
				moduleContext.error(ret, err, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			e1.printStackTrace();
		}
	}

	private int getUptimeMinutes() {
		// elapsedRealtime counts milliseconds since boot, including time asleep. Integer division
		// truncates, so 3599 s gives 59 minutes and anything under 60 s gives 0.
		long ut = SystemClock.elapsedRealtime() / 1000;
		if (ut == 0) {
			ut = 1;
		}
		return (int) (ut / 60);
	}

	private String getCpuFrequence(String filePath) {
		String freq = "";
		Process process = null;
		BufferedReader br = null;
		try {
			// Runs cat as a child process and parses its first output line as an integer in kHz,
			// for example 1800000 becomes "1800.0 MHz". Empty output makes parseLong fail, and
			// that failure, like an I/O error, leaves freq as "".
			String[] args = { "/system/bin/cat", filePath };
			ProcessBuilder cmd = new ProcessBuilder(args);
			process = cmd.start();
			br = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String str = br.readLine();
			double s = Long.parseLong(str) / 1000.0;
			freq = s + " MHz";
		} catch (IOException | NumberFormatException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The child process is destroyed whether or not the read succeeded.
			if (process != null) {
				process.destroy();
			}
		}
		return freq;
	}

	private String getCpuName() {
		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new FileReader("/proc/cpuinfo");
			br = new BufferedReader(fr);
			// Only the first line of /proc/cpuinfo is used. The text after its first colon and
			// following whitespace is returned, so "Processor : X" yields "X".
			String text = br.readLine();
			String[] array = text.split(":\\s+", 2);
			return array[1];
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}

	@SuppressWarnings("static-access")
	private int getNumCores() {
		try {
			File dir = new File("/sys/devices/system/cpu/");
			// Counts directory entries accepted by CpuFilter. If listFiles returns null, the
			// resulting exception is caught and 1 is returned.
			File[] files = dir.listFiles(new CpuFilter());
			return files.length;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

	private class CpuFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			// Pattern.matches must match the whole name, so only "cpu" plus exactly one digit is
			// accepted. Entries such as cpufreq, cpuidle and cpu10 are excluded, which caps the
			// count at ten.
			if (Pattern.matches("cpu[0-9]", pathname.getName())) {
				return true;
			}
			return false;
		}
	}

	private String getTotalMemory(Context context) {
		long totalMemory = 0;
		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			String line = reader.readLine();
			// The first line of /proc/meminfo has the form "MemTotal: N kB". Field 1 is in kB, and
			// multiplying by 1024L gives bytes in long arithmetic, so 2000000 kB becomes
			// 2048000000 bytes.
			String[] fields = line.split("\\s+");
			totalMemory = Integer.parseInt(fields[1]) * 1024L;
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If reading fails, totalMemory stays 0 and that zero is what gets formatted.
		return Formatter.formatFileSize(context, totalMemory);
	}

	private String getAvailMemory(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// getMemoryInfo fills mi; availMem is in bytes.
		am.getMemoryInfo(mi);
		return Formatter.formatFileSize(context, mi.availMem);
	}

	private String getSDCardTotalSize(Context context) {
		int code = getStatusCode();
		// Any state other than 1003, including read-only 1004, leaves the literal "0MB" rather
		// than a formatted size.
		String SDCardTotalSize = "0MB";
		if (code == 1003) {
			String SDCardPath = Environment.getExternalStorageDirectory()
					.getPath();
			StatFs SDCardStat = new StatFs(SDCardPath);
			long SDCardBlockSize = SDCardStat.getBlockSize();
			long SDCardTotalCount = SDCardStat.getBlockCount();
			// Block size times block count is computed in long, so 4096 × 1000000 gives 4096000000
			// bytes without int overflow.
			SDCardTotalSize = Formatter.formatFileSize(context,
					SDCardBlockSize * SDCardTotalCount);
		}
		return SDCardTotalSize;
	}

	private String getSDCardAvailableSize(Context context) {
		int code = getStatusCode();
		String SDCardAvailableSize = "0MB";
		if (code == 1003) {
			String SDCardPath = Environment.getExternalStorageDirectory()
					.getPath();
			StatFs SDCardStat = new StatFs(SDCardPath);
			long SDCardBlockSize = SDCardStat.getBlockSize();
			// getAvailableBlocks counts the blocks available to applications, not every free
			// block.
			long SDCardAvailableCount = SDCardStat.getAvailableBlocks();
			SDCardAvailableSize = Formatter.formatFileSize(context,
					SDCardBlockSize * SDCardAvailableCount);
		}
		return SDCardAvailableSize;
	}

	private String getRomTotalSize(Context context) {
		// Measures the partition holding the data directory, reported to scripts as "rom" sizes.
		String romPath = Environment.getDataDirectory().getPath();
		StatFs romStat = new StatFs(romPath);
		long romBlockSize = romStat.getBlockSize();
		long romCount = romStat.getBlockCount();
		return Formatter.formatFileSize(context, romBlockSize * romCount);
	}

	private String getRomAvailableSize(Context context) {
		String romPath = Environment.getDataDirectory().getPath();
		StatFs romStat = new StatFs(romPath);
		long romBlockSize = romStat.getBlockSize();
		long romAvailable = romStat.getAvailableBlocks();
		return Formatter.formatFileSize(context, romBlockSize * romAvailable);
	}

	/**
	 * Maps each known Environment storage state to a fixed code that the storage methods rely on.
	 * 1003 means mounted, and the codes do not follow the order of the checks: NOFS is 1009 while
	 * REMOVED is 1005. Any unlisted state returns 0.
	 */
	private int getStatusCode() {
		String status = Environment.getExternalStorageState();
		int code = 0;
		if (Environment.MEDIA_BAD_REMOVAL.equals(status)) {
			code = 1001;
		} else if (Environment.MEDIA_CHECKING.equals(status)) {
			code = 1002;
		} else if (Environment.MEDIA_MOUNTED.equals(status)) {
			code = 1003;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
			code = 1004;
		} else if (Environment.MEDIA_NOFS.equals(status)) {
			code = 1009;
		} else if (Environment.MEDIA_REMOVED.equals(status)) {
			code = 1005;
		} else if (Environment.MEDIA_SHARED.equals(status)) {
			code = 1006;
		} else if (Environment.MEDIA_UNMOUNTABLE.equals(status)) {
			code = 1007;
		} else if (Environment.MEDIA_UNMOUNTED.equals(status)) {
			code = 1008;
		}
		return code;
	}

}
