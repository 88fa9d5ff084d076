/*
 * Collects device facts for the reporting code: VPN state, total RAM, whether one fixed package is
 * installed, free space on the data partition, and whether a file is executable by its owner. Each
 * method is static and stands alone. The methods that need a Context read it from AppContext. Most
 * failures are caught, logged and turned into a neutral result (false or 0) rather than thrown.
 */
package com.obvonia.sdk.code;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import j0.DebugFlags;
import k0.AppContext;
import k0.Logger;

public final class DeviceUtil {
    /**
     * 判断是否有vpn开启
     */
    public static boolean isVpnActive() {
        Context context = AppContext.get();
        if (context == null) {
            return false;
        } else {
            try {
                // Below API 23 the check looks at interface names; from 23 on it asks
                // ConnectivityManager about each network's transports and capabilities.
                if (Build.VERSION.SDK_INT < 23) {
                    List<String> networks = new ArrayList<>();
                    for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                        if (intf.isUp()) {
                            networks.add(intf.getName());
                        }
                    }

                    // Only an interface that is up and named exactly "tun0" counts; any other
                    // tunnel name reports false.
                    return networks.contains("tun0");
                } else {
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
                    if (cm != null) {
                        Network[] networks = cm.getAllNetworks();
                        for (Network network : networks) {
                            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
                            // A network whose capabilities come back null throws here; the catch
                            // below then makes the whole result false, even if a later network
                            // would have matched.
                            if (networkCapabilities.hasTransport(4) && !networkCapabilities.hasCapability(15)) {
                                return true;
                            }
                        }
                    }

                    return false;
                }
            } catch (Throwable e) {
                // Any Throwable, including a SecurityException or SocketException from the
                // interface listing, is logged and yields false.
                Logger.warnTrace(e);
            }

            return false;
        }
    }

    /**
     * 判断手机总内存
     */
    public static long getTotalMemory() {
        Context context = AppContext.get();
        if (context == null) {
            return 0L;
        } else {
            ActivityManager is = (ActivityManager) context.getSystemService("activity");
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            is.getMemoryInfo(info);
            // totalMem is in bytes, unlike getAvailableStorageMb, which reports megabytes.
            long ram = info.totalMem;
            return ram;
        }
    }

    public static boolean isFacebookInstalled(Context c) {
        try {
            // The package is known only if lookup succeeds; a missing package throws
            // NameNotFoundException and lands in the catch as false.
            PackageInfo fbInfo = c.getPackageManager().getPackageInfo("com.facebook.katana", 256);
            return fbInfo != null;
        } catch (Exception e) {
            boolean logEnabled = Logger.enabled;
            // The stack trace is logged only when the debug-log flag is on, so a missing package
            // stays quiet in normal runs.
            if (DebugFlags.isDebugLog()) {
                Log.w("AOA", Log.getStackTraceString(e));
            }
            return false;
        }
    }

    public static long getAvailableStorageMb() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize;
        long availableBlocks;
        if (Build.VERSION.SDK_INT >= 18) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = (long)stat.getBlockSize();
            availableBlocks = (long)stat.getAvailableBlocks();
        }
        // Multiplying in long before dividing keeps precision; e.g. 1,000,000 blocks of 4096 bytes
        // is 4,096,000,000 bytes, /1024 gives 4,000,000, /1024 gives 3906 after integer
        // truncation.
        return availableBlocks * blockSize / 1024L / 1024L;
    }

    /**
     * Runs "ls -l" on the path and inspects only the first output line; a missing file, empty
     * output or any exception gives false.
     */
    public static boolean isExecutable(String filePath) {
        boolean rooted = false;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("ls -l " + filePath);
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String str = in.readLine();
            if (str != null && str.length() >= 4) {
                // 权限串第4位为属主执行位
                char flag = str.charAt(3);
                // For a line such as "-rwsr-xr-x", index 3 is 's', so a setuid owner bit counts
                // the same as a plain 'x'.
                if (flag == 's' || flag == 'x') {
                    rooted = true;
                }
            }
        } catch (Exception e) {
            Logger.warn(e.getMessage());
        } finally {
            if (process != null) {
                // Also closes the process's streams, the reader's included.
                process.destroy();
            }
        }
        return rooted;
    }
}
