/*
 * Keeps a cached promotional HTML bundle in the app cache directory and opens it in
 * RecommendActivity. onCreate builds the download URL from locale, SIM country, package name and
 * network type, then maps it to a zip under cache/recommend and a matching .html path. On first
 * start, the bundled asset zip seeds the cache. After that, intents either show the page or
 * refresh it, and each refresh downloads over the zip and unzips it in place on a static
 * single-thread executor. Timings for downloads and unzips go to AnalyticsTracker.
 */
package com.brivanix.weather.weatherproject.utils;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import ads.core.AnalyticsTracker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AsyncDownloadService extends IntentService {

    /**
     * Callers must send these exact string values as the intent action; onHandleIntent matches the
     * values, not the constant names.
     */
    private static final String ACTION_DISPLAY = "ACTION_DISPLAY";
    private static final String ACTION_DOWNLOAD_UNZIP = "ACTION_DOWNLOAND_UNZIP";

    /**
     * Shared pool of one thread, so download-and-unzip runs take turns on the same files.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(1);

    private URL downloadUrl;
    /**
     * The same path is written by copyAssetZip and download and read by unzip.
     */
    private File zipFile;
    private File htmlFile;
    private AnalyticsTracker analytics;

    public AsyncDownloadService() {
        super("AsyncDownloadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadUrl = buildDownloadUrl();
        zipFile = getCacheFile(downloadUrl);
        htmlFile = toHtmlFile(zipFile);
        analytics = new AnalyticsTracker(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Seed the cache from the bundled asset when nothing was downloaded yet
        if (zipFile != null && !zipFile.exists()) {
            // onStartCommand runs on the main thread, so this first-time copy and unzip block it;
            // later refreshes go through the executor instead.
            copyAssetZip();
            unzip();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            switch (action) {
                case ACTION_DISPLAY:
                    showRecommend();
                    break;
                case ACTION_DOWNLOAD_UNZIP:
                    scheduleDownloadAndUnzip();
                    break;
            }
        }
    }

    private void unzip() {
        // Returns early when no zip was ever copied or downloaded, or when download deleted it.
        if (zipFile == null || !zipFile.exists())
            return;
        ZipInputStream zipInputStream = null;
        long startTime = System.currentTimeMillis();
        Log.d("互推插件", "开始解压");
        try {
            zipInputStream =
                    new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                File file = new File(zipFile.getParentFile(), zipEntry.getName());
                // Reject entries that would be written outside the target directory
                String targetPath = zipFile.getParentFile().getCanonicalPath() + File.separator;
                // The trailing separator in targetPath stops a sibling such as .../recommend2/x
                // from passing a prefix check against .../recommend.
                if (!file.getCanonicalPath().startsWith(targetPath))
                    throw new IOException("Bad zip entry: " + zipEntry.getName());
                // A directory entry creates itself, and a file entry creates its parent, so nested
                // files extract even when the zip lists no directory entries.
                File parentFile = zipEntry.isDirectory() ? file : file.getParentFile();
                if (!parentFile.isDirectory() && !parentFile.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            parentFile.getAbsolutePath());
                if (!zipEntry.isDirectory()) {
                    FileOutputStream outputStream = new FileOutputStream(file);
                    byte[] bytes = new byte[1024];
                    try {
                        int count;
                        // ZipInputStream.read returns -1 at the end of the current entry, so each
                        // file receives only its own bytes.
                        while ((count = zipInputStream.read(bytes)) != -1) {
                            outputStream.write(bytes, 0, count);
                        }
                    } catch (Exception e) {
                        throw e;
                    } finally {
                        outputStream.close();
                    }
                }
            }
            Log.d("互推插件", "解压成功");
            long endTime = System.currentTimeMillis();
            analytics.trackTiming("解压", "成功", endTime - startTime);
        } catch (Exception e) {
            // Deleting the html makes showRecommend treat the bundle as absent after a failed
            // extraction; the zip itself is left in place.
            htmlFile.delete();
            e.printStackTrace();
            Log.d("互推插件", "解压失败");
            long endTime = System.currentTimeMillis();
            analytics.trackTiming("解压", "失败", endTime - startTime);
        } finally {
            if (zipInputStream != null)
                try {
                    zipInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    private URL buildDownloadUrl() {
        // A locale string such as en_US and an upper-cased SIM country such as US become the hl
        // and geo values; nt is empty when there is no active network.
        String lan = Locale.getDefault().toString();
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String simCountry = tm.getSimCountryIso().toUpperCase();
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        String nt = activeNetwork != null ? activeNetwork.getTypeName() : "";
        String packageName = getPackageName();
        String urlValue = String.format("https://gift.promo.example/index.zip?hl=%s&geo=%s&id=%s&nt=%s", lan, simCountry, packageName, nt);
        URL url = null;
        try {
            url = new URL(urlValue);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    private File getCacheFile(URL url) {
        File recommendDirectory = new File(getCacheDir(), "/recommend");
        if (!recommendDirectory.exists())
            recommendDirectory.mkdir();
        // For path /index.zip, lastIndexOf gives 0 and substring keeps /index.zip, and File treats
        // it as a child name, giving recommend/index.zip.
        String path = url.getPath();
        int index = path.lastIndexOf("/");
        path = path.substring(index);
        return new File(recommendDirectory, path);
    }

    private File toHtmlFile(File zipFile) {
        // Every ".zip" in the whole path is replaced, so recommend/index.zip becomes
        // recommend/index.html.
        return new File(zipFile.getPath().replace(".zip", ".html"));
    }

    private void download() {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        HttpURLConnection connection = null;
        long startTime = System.currentTimeMillis();
        try {
            Log.d("互推插件", "开始下载");
            connection = (HttpURLConnection) downloadUrl.openConnection();
            // The 30-second connect and read timeouts limit how long a single run can hold the
            // executor's only thread.
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setUseCaches(false);
            // Only an HTTP 200 body is written to zipFile; any other status leaves the existing
            // zip untouched and falls through to the success log.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
                outputStream = new FileOutputStream(zipFile);
                int count;
                byte[] bytes = new byte[1024];
                while ((count = inputStream.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, count);
                }
            }
            Log.d("互推插件", "下载成功");
            long endTime = System.currentTimeMillis();
            analytics.trackTiming("下载", "成功", endTime - startTime);
        } catch (IOException e) {
            // After an I/O failure the zip is deleted, so the following unzip returns early and
            // files from the last extraction stay as they were.
            zipFile.delete();
            e.printStackTrace();
            Log.d("互推插件", "下载失败");
            long endTime = System.currentTimeMillis();
            analytics.trackTiming("下载", "失败", endTime - startTime);
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            if (outputStream != null)
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (connection != null)
                connection.disconnect();
        }
    }

    private void downloadAndUnzip() {
        // unzip reads whatever zip download left behind, so it has to run after download returns;
        // both run on the executor thread.
        download();
        unzip();
    }

    private void scheduleDownloadAndUnzip() {
        // With one thread, a refresh submitted while another is running waits its turn instead of
        // writing the same zip at the same time.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                downloadAndUnzip();
            }
        });
    }

    private void showRecommend() {
        // When a page is already extracted, it opens at once and a refresh is queued, so a later
        // display can show newer content.
        if (htmlFile.exists()) {
            RecommendActivity.launch(this, getRecommendUri());
            scheduleDownloadAndUnzip();
        } else {
            // Without a page, download and unzip must finish before launching, and the launch is
            // skipped if extraction still produced no html.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    downloadAndUnzip();
                    if (htmlFile.exists())
                        RecommendActivity.launch(AsyncDownloadService.this, getRecommendUri());
                }
            });
        }
    }

    private String getRecommendUri() {
        return Uri.fromFile(htmlFile).toString() + "?id=" + getPackageName();
    }

    private void copyAssetZip() {
        AssetManager assets = getAssets();
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            // Copies the bundled index.zip asset over zipFile; errors are only printed, which can
            // leave zipFile missing or partly written.
            inputStream = assets.open("index.zip");
            outputStream = new FileOutputStream(zipFile);
            int count;
            byte[] bytes = new byte[1024];
            while ((count = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (outputStream != null)
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }
}
