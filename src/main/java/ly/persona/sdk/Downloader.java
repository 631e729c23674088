/*
 * Downloads campaign media into per-campaign folders named by the campaign hash and reports the
 * outcome as a boolean. Each campaign method starts its downloads on a three-thread pool, blocks
 * until every task has ended, and then judges the shared result set. Single files go through
 * downloadFile to the RestClient. AssetDownloader maps an asset URL to a path under the campaign
 * folder and refuses any path whose canonical form lies outside it. Failures are reported to the
 * RestClient rather than thrown.
 */
package ly.persona.sdk;

import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

@SuppressWarnings({"Convert2Diamond", "ResultOfMethodCallIgnored"})
class Downloader {

    // An empty URL or file name returns false at once. A malformed URL is reported and also gives
    // false.
    static boolean downloadFile(String urlString, File output, String fileName) {
        if (TextUtils.isEmpty(urlString) || TextUtils.isEmpty(fileName)) return false;
        try {
            URL url = new URL(urlString);
            DebugLog.infoTagged("DownloadManager", "Downloading file " + urlString);
            return AdManager.getInstance().restClient.downloadFile(url, output, fileName);
        } catch (Throwable throwable) {
            AdManager.getInstance().restClient.reportError(throwable, "File downloading failed");
        }
        return false;
    }

    // Campaigns without a zippedUrl, and a null campaign, take the asset-list path; a null
    // campaign fails there inside its try block and gives false.
    static boolean downloadCampaign(final CampaignResponse.Campaign campaign) {
        if (campaign == null || TextUtils.isEmpty(campaign.zippedUrl)) {
            return downloadPlayableAssets(campaign);
        }
        return downloadPlayableWithHtml(campaign);
    }

    // Returns false when the campaign has no end cards, because the pool and the result check run
    // only inside that branch. The video task and the first end card's task run in parallel. The
    // end-card task adds a result only when the card has assets and its downloaded HTML is
    // non-empty; otherwise the video result alone decides.
    static boolean downloadVideoAndEndCards(final CampaignResponse.Campaign campaign) {
        if (campaign == null) return false;
        boolean result = false;
        try {
            final File dir = new File(PersonaFiles.getVideosDir(), campaign.getCacheKey());
            if (!dir.exists()) dir.mkdirs();
            if (CollectionUtil.isNotEmpty(campaign.endCards)) {
                final Set<Boolean> results = new CopyOnWriteArraySet<>();
                results.add(true); // seeded with true, so a single entry means no task reported false
                ExecutorService pool = Executors.newFixedThreadPool(3);

                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean ok = false;
                        try {

                            ok = downloadFile(campaign.videoUrl, dir, campaign.getHash());
                        } catch (Throwable throwable) {
                            AdManager.getInstance().restClient.reportError(throwable, "Download video is failed");
                        }
                        results.add(ok);
                    }
                });

                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only the first end card is used, and each of its asset URLs in the
                            // page is rewritten to the local copy.
                            CampaignResponse.EndCard endCard = CollectionUtil.firstOrNull(campaign.endCards);
                            if (endCard != null) {
                                String html = AdManager.getInstance().restClient.downloadEndCard(endCard.url);
                                if (CollectionUtil.isNotEmpty(endCard.assets) && !TextUtils.isEmpty(html)) {
                                    boolean ok = false;
                                    // The customImage download only decides whether
                                    // {{customImage}} is replaced; its failure does not set
                                    // assetsOk to false.
                                    AssetDownloader assetDownloader = new AssetDownloader(campaign.customImage, dir);
                                    ok = assetDownloader.download();
                                    if (ok)
                                        html = html.replaceAll(Pattern.quote("{{customImage}}"), assetDownloader.getLocalUrl());
                                    boolean assetsOk = true;
                                    for (String asset : endCard.assets) {
                                        assetDownloader = new AssetDownloader(asset, dir);
                                        ok = assetDownloader.download();
                                        if (ok)
                                            html = html.replaceAll(Pattern.quote(asset), assetDownloader.getLocalUrl());
                                        else
                                            assetsOk = false;
                                    }
                                    // The page is written only when every asset was downloaded;
                                    // otherwise false is reported.
                                    results.add(assetsOk && PersonaFiles.writeFreshLine(html, dir, "index.html"));
                                }
                            }
                        } catch (Throwable throwable) {
                            results.add(false);
                            AdManager.getInstance().restClient.reportError(throwable, "Download end cards is failed");
                        }
                    }
                });
                pool.shutdown();
                // Blocks the calling thread until both tasks end; the wait has no practical
                // timeout.
                pool.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);

                if (results.size() == 1) {
                    result = true;
                }
            }
        } catch (Throwable throwable) {
            AdManager.getInstance().restClient.reportError(throwable, "Download video is failed");
        }
        return result;
    }

    // Needs both a non-empty tag and a non-empty zippedUrl, otherwise returns false. The archive
    // is fetched and unpacked while a second task wraps the tag in a minimal HTML page and writes
    // it as index.html. That second task also replaces campaign.tag with the wrapped page from a
    // pool thread.
    private static boolean downloadPlayableWithHtml(final CampaignResponse.Campaign campaign) {
        boolean result = false;
        try {
            final String tag = campaign.tag;
            if (!TextUtils.isEmpty(tag)) {
                final File dir = new File(PersonaFiles.getWebDir(), campaign.getCacheKey());
                if (!dir.exists()) dir.mkdirs();
                if (!TextUtils.isEmpty(campaign.zippedUrl)) {
                    final Set<Boolean> results = new CopyOnWriteArraySet<>();
                    results.add(true); // seeded with true, so a single entry means no task reported false
                    ExecutorService pool = Executors.newFixedThreadPool(3);

                    pool.execute(new Runnable() {
                        @Override
                        public void run() {
                            boolean ok = false;
                            try {
                                AssetDownloader assetDownloader = new AssetDownloader(campaign.zippedUrl, dir);
                                ok = assetDownloader.downloadZipped();
                                results.add(ok);
                            } catch (Throwable throwable) {
                                results.add(false);
                                AdManager.getInstance().restClient.reportError(throwable, "Download playable file is failed");
                            }
                        }
                    });

                    pool.execute(new Runnable() {
                        @Override
                        public void run() {
                            String html = "<html><body>" + tag + "</body></html>";
                            campaign.tag = html;
                            boolean ok = PersonaFiles.writeFreshLine(html, dir, "index.html");
                            results.add(ok);
                        }
                    });
                    pool.shutdown();
                    pool.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);

                    if (results.size() == 1) {
                        result = true;
                    }
                }
            }
        } catch (Throwable throwable) {
            AdManager.getInstance().restClient.reportError(throwable, "Download playable files are failed");
        }
        return result;
    }

    // Needs a non-empty tag and a non-empty asset list, otherwise returns false. Each asset URL
    // gets its own task, which places the file under the folder through downloadWithPrefix using
    // the campaign's baseUrl. One more task writes the wrapped tag as index.html, as
    // downloadPlayableWithHtml does.
    private static boolean downloadPlayableAssets(final CampaignResponse.Campaign campaign) {
        boolean result = false;
        try {
            final String tag = campaign.tag;
            if (!TextUtils.isEmpty(tag)) {
                final File dir = new File(PersonaFiles.getWebDir(), campaign.getCacheKey());
                if (!dir.exists()) dir.mkdirs();
                List<String> playableAssetsUrls = campaign.playableAssetsUrls;
                if (CollectionUtil.isNotEmpty(playableAssetsUrls)) {
                    final Set<Boolean> results = new CopyOnWriteArraySet<>();
                    results.add(true); // seeded with true, so a single entry means no task reported false
                    ExecutorService pool = Executors.newFixedThreadPool(3);

                    for (final String assetUrl : playableAssetsUrls) {
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                boolean ok = false;
                                try {
                                    // Any exception counts as a false result and is reported, so
                                    // one bad asset fails the whole campaign.
                                    ok = new AssetDownloader(assetUrl, dir).downloadWithPrefix(campaign.baseUrl);
                                    results.add(ok);
                                } catch (Throwable throwable) {
                                    results.add(false);
                                    AdManager.getInstance().restClient.reportError(throwable, "Download playable file is failed");
                                }
                            }
                        });
                    }

                    pool.execute(new Runnable() {
                        @Override
                        public void run() {
                            String html = "<html><body>" + tag + "</body></html>";
                            campaign.tag = html;
                            boolean ok = PersonaFiles.writeFreshLine(html, dir, "index.html");
                            results.add(ok);
                        }
                    });
                    pool.shutdown();
                    pool.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);

                    if (results.size() == 1) {
                        result = true;
                    }
                }
            }
        } catch (Throwable throwable) {
            AdManager.getInstance().restClient.reportError(throwable, "Download playable files are failed");
        }
        return result;
    }

    // One instance per asset URL. success is left set by whichever download method ran, and
    // relativePath is left set by download for getLocalUrl.
    private static final class AssetDownloader {
        String url;
        String localName;
        String relativePath;
        File directory;
        boolean success;

        AssetDownloader(String url, File directory) {
            this.url = url;
            this.directory = directory;
        }

        /**
         * Only http and https URLs are fetched; any other URL leaves success false. After
         * localName and then the scheme-plus-authority are removed from the URL, what remains
         * becomes parentDirectory, a subfolder of directory. The query is cut off the saved name.
         */
        boolean download() throws Throwable {
            if (URLUtil.isNetworkUrl(url)) {
                URL url = new URL(this.url);
                localName = PersonaFiles.getFileName(this.url);
                String query = url.getQuery();
                String host = url.getProtocol() + "://" + url.getAuthority();
                String parentDirectory = this.url.replace(localName, "").replace(host, "");
                File downloadDirectory = new File(directory, parentDirectory);
                if (!TextUtils.isEmpty(query)) {
                    localName = localName.replace("?" + query, "");
                }

                // A path that resolves outside directory, for example through .. segments, fails
                // without fetching anything.
                if (!isInside(directory, new File(downloadDirectory, localName))) {
                    return false;
                }
                success = downloadFile(this.url, downloadDirectory, localName);
                // relativePath is set even when the download failed.
                relativePath = parentDirectory + localName;
            }
            return success;
        }

        /**
         * The URL is percent-decoded first. parentDirectory is found by removing localName and
         * then prefix; a missing prefix, or one the URL does not contain, falls back to the scheme
         * plus authority. Unlike download, this method does not set relativePath.
         */
        boolean downloadWithPrefix(String prefix) throws Throwable {
            url = URLDecoder.decode(url, "UTF-8");
            URL url = new URL(this.url);
            String localName = PersonaFiles.getFileName(this.url);
            String query = url.getQuery();
            String host = url.getProtocol() + "://" + url.getAuthority();
            if (TextUtils.isEmpty(prefix) || !this.url.contains(prefix)){
                // if prefix is null or no contains in url use host (default)
                prefix = host;
            }
            String parentDirectory = this.url.replace(localName, "").replace(prefix, "");
            File downloadDirectory = new File(directory, parentDirectory);

            if (!TextUtils.isEmpty(query)) {
                localName = localName.replace("?" + query, "");
            }

            if (!isInside(directory, new File(downloadDirectory, localName))) {
                return false;
            }
            success = downloadFile(this.url, downloadDirectory, localName);
            return success;
        }

        /**
         * Saves the archive directly in directory and unpacks it there. An unzip failure is only
         * printed, so the method still returns true once the archive has downloaded.
         */
        boolean downloadZipped() throws Throwable {
            url = URLDecoder.decode(url, "UTF-8");
            URL url = new URL(this.url);
            String localName = PersonaFiles.getFileName(this.url);
            String query = url.getQuery();
            if (!TextUtils.isEmpty(query)) {
                localName = localName.replace("?" + query, "");
            }
            if (!isInside(directory, new File(directory, localName))) {
                return false;
            }
            success = downloadFile(this.url, directory, localName);
            if (success) {
                try {
                    File file = new File(directory, localName);
                    ZipUtil.unzip(file.getAbsolutePath(), directory.getAbsolutePath());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            return success;
        }

        /**
         * Joins directory and relativePath as they are, so call it only after download has set
         * relativePath.
         */
        String getLocalUrl() {
            return "file://" + directory + relativePath;
        }

        /**
         * Compares canonical paths, which resolve ., .. and symlinks. Appending the separator
         * keeps a sibling such as dir2 from matching dir, and base itself does not count as
         * inside.
         */
        private static boolean isInside(File base, File target) throws IOException {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        }
    }
}
