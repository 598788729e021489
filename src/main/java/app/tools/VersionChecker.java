/*
 * Checks for an app update. Mode 0 is the network step on a background thread. It fetches a text
 * file, takes its first line and finds a version in it, compares that version with the installed
 * versionName, and posts exactly one outcome to the UI thread. The outcome is an UpdateDialogTask
 * when the remote version is newer. Otherwise it is a new VersionChecker whose mode selects the
 * message: 1 for up to date, 2 for a bad format, and any other value for no version info. A
 * DispatchTask handles a non-200 response or an exception. Every outcome receives the same
 * progress dialog to dismiss.
 */
package app.tools;

import util.ToastHelper;

import android.content.pm.PackageManager;

import app.dispatch.DispatchTask;
import app.effect.AlertDialog2;
import app.effect.AlertParams;
import app.effect.BaseActivity;

import dialogs.AlertDialogBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VersionChecker implements Runnable {
    public final BaseActivity context;
    public final AlertDialog2 dialog;
    /**
     * 0 is the network step. 1, 2 and any other value are UI-thread result steps, which are
     * created only by the three-argument constructor.
     */
    public final int mode;

    /**
     * This is the public entry point, and it always uses mode 0.
     */
    public VersionChecker(BaseActivity baseActivity, AlertDialog2 alertDialog2) {
        this.mode = 0;
        this.context = baseActivity;
        this.dialog = alertDialog2;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                final BaseActivity baseActivity = this.context;
                final AlertDialog2 alertDialog2 = this.dialog;
                HttpURLConnection httpURLConnection = null;
                try {
                    httpURLConnection = (HttpURLConnection) new URL("https://docs.autorunner.example/assets/apk/version.txt").openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    // The connect and read limits are 15 s each, so a stalled server ends in the
                    // exception path after at most about that long per phase.
                    httpURLConnection.setConnectTimeout(15000);
                    httpURLConnection.setReadTimeout(15000);
                    httpURLConnection.setRequestProperty("User-Agent", "AutoRunner-Android");
                    // The label lets the newer-version branch leave the whole check, so the
                    // up-to-date result is not also posted.
                    versionCheck:
                    if (httpURLConnection.getResponseCode() == 200) {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        String line;
                        try {
                            // Only the first line is read. The reader is closed in finally even
                            // when readLine throws, and the exception then reaches the outer
                            // catch.
                            line = bufferedReader.readLine();
                        } finally {
                            bufferedReader.close();
                        }
                        // A missing or blank line posts mode 3, which falls to the default branch
                        // and shows the no-version-info toast.
                        if (line == null || line.trim().isEmpty()) {
                            baseActivity.runOnUiThread(new VersionChecker(alertDialog2, baseActivity, 3));
                        } else {
                            // find() searches anywhere in the line, so "app-v1.4.2-release.apk"
                            // yields group "1.4.2"; a line without that pattern posts mode 2.
                            Matcher matcher = Pattern.compile("v(\\d+\\.\\d+\\.\\d+)-release\\.apk").matcher(line);
                            if (matcher.find()) {
                                String latestVersion = matcher.group(1);
                                // If the package lookup fails, comparison uses this fallback
                                // instead.
                                String currentVersion = "1.0.0";
                                try {
                                    currentVersion = baseActivity.getPackageManager().getPackageInfo(baseActivity.getPackageName(), 0).versionName;
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // The parts are compared left to right, and a missing part counts
                                // as 0. For example, 1.4.2 against 1.3.9 is equal at the first
                                // part, and 4 > 3 at the second, so an update is found. 1.4.2
                                // against "1.4" compares 2 with 0, and it is also newer. A
                                // non-numeric part such as "2-beta" makes parseInt throw, which
                                // leads to the exception path.
                                String[] latestParts = latestVersion.split("\\.");
                                String[] currentParts = currentVersion.split("\\.");
                                int length = Math.max(latestParts.length, currentParts.length);
                                for (int index = 0; index < length; index++) {
                                    int latestPart = index < latestParts.length ? Integer.parseInt(latestParts[index]) : 0;
                                    int currentPart = index < currentParts.length ? Integer.parseInt(currentParts[index]) : 0;
                                    if (latestPart > currentPart) {
                                        baseActivity.runOnUiThread(new UpdateDialogTask(alertDialog2, baseActivity, line, latestVersion, currentVersion));
                                        // A newer version was found, so the up-to-date notice is skipped.
                                        break versionCheck;
                                    } else if (latestPart < currentPart) {
                                        // This break leaves only the loop. An older remote
                                        // version, like an equal one, falls through to the
                                        // up-to-date result.
                                        break;
                                    }
                                }
                                baseActivity.runOnUiThread(new VersionChecker(alertDialog2, baseActivity, 1));
                            } else {
                                baseActivity.runOnUiThread(new VersionChecker(alertDialog2, baseActivity, 2));
                            }
                        }
                    } else {
                        // A non-200 status is passed with the connection to DispatchTask 4; that
                        // branch reads no body.
                        baseActivity.runOnUiThread(new DispatchTask(4, alertDialog2, baseActivity, httpURLConnection));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure in mode 0 is reported through DispatchTask 3. This includes
                    // network errors, parse errors and a null versionName.
                    baseActivity.runOnUiThread(new DispatchTask(3, alertDialog2, baseActivity, e));
                } finally {
                    // The connection is released on every path, including after the UI result has
                    // already been posted.
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
                break;
            case 1:
                // All result modes dismiss the progress dialog first, because it was made
                // non-cancelable.
                this.dialog.dismiss();
                AlertDialogBuilder builder = new AlertDialogBuilder(this.context, 0);
                AlertParams params = builder.params;
                params.title = "检查完成";
                params.message = "当前已是最新版本，无需更新";
                builder.setPositiveButton("确定", null);
                builder.show();
                break;
            case 2:
                this.dialog.dismiss();
                ToastHelper.show(this.context, "版本信息格式错误");
                break;
            default:
                this.dialog.dismiss();
                ToastHelper.show(this.context, "无法获取版本信息");
                break;
        }
    }

    /**
     * This constructor is used by mode 0 to post a UI-thread result with the same dialog and
     * activity.
     */
    public VersionChecker(AlertDialog2 alertDialog2, BaseActivity baseActivity, int mode) {
        this.mode = mode;
        this.dialog = alertDialog2;
        this.context = baseActivity;
    }
}
