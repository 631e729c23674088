/*
 * Sends the SDK's requests to the ad backend: session init, campaign and placement fetches,
 * impression started, click and finished, the reward check, end-card HTML and resumable file
 * downloads. Each request is a LogInfo carrying the method and path, a base URL, session headers
 * and a tag, and is run by one HttpClient that is created lazily. initSession stores the returned
 * token as sessionId, which later requests pass to buildHeaders, so requests made before it carry
 * a null session id. Failures go back to the backend's /logError path through queued TaskRunner
 * tasks: thrown errors through reportError, and error responses through reportFailure.
 */
package ly.persona.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import ly.persona.sdk.ParamMap;

/**
 * Class is responsible for communication with REST API (Requests).
 */
final class RestClient {

    /**
     * Created on the first getHttpClient() call and reused for every later request.
     */
    private HttpClient httpClient;
    /**
     * Source of the base URL for every request built here except downloads and end cards.
     */
    private Environment environment = DefaultEnvironment.DEFAULT;
    /**
     * Stays null until initSession gets a non-null answer; buildHeaders receives whatever it holds
     * when each request is built.
     */
    private String sessionId = null;

    protected RestClient() {
    }

    /**
     * A null context counts as no network; otherwise an active network must exist and be
     * connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * report error.
     */
    private void reportErrorSync(Throwable errorEvent, String message) {
        // Null errors are dropped. The report is executed on the current thread, and its own
        // failures are only logged locally, so a failing /logError request never sets off another
        // report.
        if(errorEvent == null){
            return;
        }

        DebugLog.logError("RestClient", errorEvent);

        try {
            if (isNetworkAvailable(Sdk.getContext())) {
                LogInfo logInfo = createErrorRequest();
                logInfo.setJsonBody(ErrorReport.buildExceptionJson(errorEvent, message));
                getHttpClient().execute(logInfo);
            }
        } catch (Throwable error) {
            DebugLog.logError("RestClient", error);
        }
    }

    /**
     * Report failures if error exist.
     */
    private final void reportFailure(ErrorInfo response, LogInfo logInfo) {
        // Only responses that ErrorInfo.hasError flags are sent on for reporting.
        if (ErrorInfo.hasError(response)) {
            reportResponseError(response, logInfo);
        }
    }

    /**
     * Shared by both error paths: a POST to /logError with the current session headers and the
     * LOG_ERROR tag.
     */
    private LogInfo createErrorRequest() {
        LogInfo logInfo = new LogInfo("POST", "/logError");
        logInfo.setBaseUrl(environment.getUrl());
        logInfo.buildHeaders(this.sessionId);
        logInfo.setTag("LOG_ERROR");
        return logInfo;
    }

    private void reportResponseErrorSync(ErrorInfo response, LogInfo logInfo) {
        try {
            if (response != null && logInfo != null) {
                // ignore a case when network isn't available
                if (isNetworkAvailable(Sdk.getContext())) {
                    LogInfo errorRequest = createErrorRequest();
                    errorRequest.setJsonBody(ErrorReport.buildBackendErrorJson(response, logInfo));
                    getHttpClient().execute(errorRequest);
                }
            }
        } catch (Throwable errorEvent) {
            DebugLog.logError("RestClient", errorEvent);
        }
    }

    /**
     * Gets campaign.
     */
    CampaignResponse getCampaign(String placementId, int numOfCampaigns, List<String> cachedCampaignIds) {
        // Returns null when the request throws, and the thrown error is queued for reporting
        // instead; a parsed response carrying an error is both returned and reported.
        CampaignResponse response = null;
        try {
            LogInfo logInfo = createCampaignsRequest(placementId, numOfCampaigns, cachedCampaignIds);
            HttpClient.RawResponse raw = getHttpClient().execute(logInfo);
            response = CampaignResponse.parse(raw);
            reportFailure(response, logInfo);
        } catch (Throwable errorEvent) {
            reportError(errorEvent, "Request of get campaign failed");
        }
        return response;
    }

    /**
     * Gets a native ad's or a popup offer's placement with the campaigns request, its answer parsed
     * into result. Returns result, or what ErrorInfo.parseResponse gives in its place: null when
     * nothing is parsed, a new ErrorInfo for an answer that is not JSON.
     */
    ErrorInfo getPlacement(String placementId, ErrorInfo result) {
        ErrorInfo response = null;
        try {
            // Asks for exactly one campaign and sends no cached campaign ids.
            LogInfo logInfo = createCampaignsRequest(placementId, 1, null);
            HttpClient.RawResponse raw = getHttpClient().execute(logInfo);
            response = ErrorInfo.parseResponse(raw, result);
            reportFailure(response, logInfo);
        } catch (Throwable errorEvent) {
            reportError(errorEvent, "Request of placement failed");
        }
        return response;
    }

    private LogInfo createCampaignsRequest(String placementId, int numOfCampaigns, List<String> cachedCampaignIds) {
        // The network type, placement, count and cached ids all travel as URL parameters of GET
        // /campaigns.
        String connectionType = SdkInfo.getNetworkType();
        AdRequestParams request = new AdRequestParams(connectionType, placementId, numOfCampaigns, cachedCampaignIds);
        LogInfo logInfo = new LogInfo("GET", "/campaigns");
        logInfo.setBaseUrl(environment.getUrl());
        logInfo.buildHeaders(this.sessionId);
        logInfo.setTag("CAMPAIGNS");
        logInfo.setUrlParams(request.toParams());
        return logInfo;
    }

    final HttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new HttpClient();
        }
        return httpClient;
    }

    /**
     * Post impression started.
     */
    ErrorInfo postImpressionStarted(String impressionId) {
        ErrorInfo response = null;
        // An empty or null id returns null with no request and no report.
        if (TextUtils.isEmpty(impressionId)) {
            return response;
        }

        try {
            LogInfo logInfo = new LogInfo("POST", "/impressions/%s", impressionId);
            logInfo.setBaseUrl(environment.getUrl());
            logInfo.buildHeaders(this.sessionId);
            logInfo.setTag("IMPRESSIONS_STARTED");
            HttpClient.RawResponse raw = getHttpClient().execute(logInfo);
            response = ErrorInfo.parseResponse(raw);
            reportFailure(response, logInfo);
        } catch (Throwable errorEvent) {
            reportError(errorEvent, "Post of impression started failed");
        }
        return response;
    }

    /**
     * Post impression click.
     */
    ErrorInfo postImpressionClick(String campaignId,String impressionId, ParamMap<String, Object> params) {
        ErrorInfo response = null;
        if (TextUtils.isEmpty(impressionId)) {
            return response;
        }

        try {
            LogInfo logInfo = new LogInfo("POST", "/impressions/%s/click", impressionId);
            logInfo.setBaseUrl(environment.getUrl());
            logInfo.buildHeaders(this.sessionId);
            // campaignId is added to the params map passed in, before that map becomes the URL
            // parameters.
            if (!TextUtils.isEmpty(campaignId)) {
                params.putAll(Campaign.CampaignInfo.toParams(campaignId));
            }
            logInfo.setUrlParams(params);
            logInfo.setTag("IMPRESSIONS_CLICK");
            HttpClient.RawResponse raw = getHttpClient().execute(logInfo);
            response = ErrorInfo.parseResponse(raw);
            reportFailure(response, logInfo);
        } catch (Throwable errorEvent) {
            reportError(errorEvent, "Post of impression click failed");
        }
        return response;
    }

    /**
     * Sends the same click request without adding a campaignId parameter.
     */
    ErrorInfo postImpressionClickDefault(String impressionId, ParamMap<String, Object> params){
        return postImpressionClick(null, impressionId, params);
    }

    /**
     * Report error in backend.
     */
    public void reportError(final Throwable errorEvent, final String message) {
        if(errorEvent == null){
            return;
        }

        // The report is queued on TaskRunner and sent later by reportErrorSync.
        TaskRunner.enqueue(new TaskRunner.ScheduledTask("postErrorAsync", 0, "") {
            @Override
            public void execute() {
                reportErrorSync(errorEvent, message);
            }
        });

    }

    /**
     * Report error from response status.
     */
    public void reportResponseError(final ErrorInfo response, final LogInfo logInfo) {
        // Both values are needed for the report body, so a missing one drops the report.
        if (response == null || logInfo == null) {
            return;
        }

        TaskRunner.enqueue(new TaskRunner.ScheduledTask("postErrorAsync", 0, "") {
            @Override
            public void execute() {
                reportResponseErrorSync(response, logInfo);
            }
        });
    }

    /**
     * Returns true when the file is already complete or the download ends without interruption.
     * Returns false on any exception, on a status other than 200 or 206, or on interruption. An
     * existing partial file is appended to when the server answers its range with 206.
     */
    boolean downloadFile(URL url, File saveDir, String fileName) {
        DebugLog.debug("Starting file downloading...");
        try {
            //Check folder exists
            if (!saveDir.exists()) {
                DebugLog.debug("check folder");
                // If mkdirs fails but the folder exists by now, the download goes on; only a
                // folder that is still missing returns false.
                if (!saveDir.mkdirs()) {
                    DebugLog.debug("Can't create cache directory. File: " + saveDir + "\nexists: " + saveDir.exists());
                    if (!saveDir.exists()) return false;
                }
            }
            // For an existing file this first connection only learns the length; for a new file it
            // makes the only request.
            HttpURLConnection httpConn = getHttpClient().openConnection(url);

            File resfile = new File(saveDir, fileName);

            int responseCode;

            // Bytes already on disk; it stays 0 for a new file, which later selects overwrite
            // mode.
            long downloaded = 0;
            if (resfile.exists()) {
                downloaded += resfile.length();
                // getContentLength returns -1 when the length is unknown, and then the file is
                // not taken as complete.
                int fileSize = httpConn.getContentLength();
                DebugLog.debug("Downloaded: " + downloaded + "    Size: " + fileSize);
                // For example, 5000 bytes on disk against a 5000-byte length return true at once,
                // while 3000 bytes go on to resume.
                if (fileSize >= 0 && downloaded >= fileSize) {
                    DebugLog.debug("Wiping file");
                    httpConn.disconnect();
                    return true;
                }


                try {
                    // getContentLength above opened the connection, so the rest of the file is
                    // asked for on a new one; a 4096-byte partial file sends "bytes=4096-".
                    httpConn.disconnect();
                    httpConn = getHttpClient().openConnection(url);
                    httpConn.setRequestProperty("Range", "bytes=" + resfile.length() + "-");
                    DebugLog.debug("Resuming from :" + resfile.length());
                } catch (Throwable e) {
                    // If the range cannot be asked for, the partial file is deleted.
                    resfile.delete();
                }

            }

            responseCode = httpConn.getResponseCode();


            // 206 means the server honoured the Range header; 200 means it sent the whole file.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                int contentLength = httpConn.getContentLength();

                // Used only in the debug log.
                float totalLength = downloaded + contentLength;
                DebugLog.debug("Total Length" + totalLength);

                httpConn.connect();


                //resumable

                InputStream inputStream = httpConn.getInputStream();
                boolean interrupted = false;
                FileOutputStream outputStream = null;

                try {
                    // A fresh download, or a server that sent the whole file again, overwrites
                    // the file; a resumed one appends after the existing bytes.
                    if (downloaded == 0 || responseCode == HttpURLConnection.HTTP_OK) {
                        outputStream = new FileOutputStream(resfile);
                    } else {
                        outputStream = new FileOutputStream(resfile, true);
                    }


                    int bytesRead = -1;
                    byte[] buffer = new byte[8192];
                    // read returns -1 only at the end of the stream. The interrupt check follows
                    // each read, so the chunk just read is not written once an interrupt is seen,
                    // and Thread.interrupted() clears the thread's interrupt flag.
                    while ((bytesRead = inputStream.read(buffer)) >= 0) {
                        if (Thread.interrupted()) {
                            interrupted = true;
                            DebugLog.warn("Caching interrupted.");
                            break;
                        }
                        outputStream.write(buffer, 0, bytesRead);
                    }
                } finally {
                    // The finally block closes both streams and disconnects whether or not the
                    // copy threw.
                    inputStream.close();
                    if (outputStream != null) outputStream.close();

                    httpConn.disconnect();
                }
                DebugLog.debug("Downloading finished: " + resfile.getPath());
                // An interrupted copy returns false but keeps the partial file, which a later call
                // resumes with a Range request.
                return (!interrupted);
            } else {
                DebugLog.debug("Server returned HTTP " + responseCode + " " + httpConn.getResponseMessage());
                // Any other status becomes an ErrorInfo with the server's message and code, passed
                // to reportFailure with the file URL as base URL; the method then falls through to
                // return false.
                ErrorInfo response = new ErrorInfo("error", httpConn.getResponseMessage(), responseCode);
                LogInfo logInfo = new LogInfo();
                logInfo.setBaseUrl(url.toString());
                reportFailure(response, logInfo);
                httpConn.disconnect();

            }
        } catch (Throwable errorEvent) {
            reportError(errorEvent, "Caching file is failed");
        }
        return false;
    }

    Initialization initSession() {
        Initialization response = null;
        try {
            LogInfo logInfo = new LogInfo("POST", "/init");
            logInfo.setBaseUrl(environment.getUrl());
            // Default headers are used because no session exists yet.
            logInfo.buildDefaultHeaders();
            logInfo.setJsonBody(Initialization.buildRequestJson());
            logInfo.setTag("INIT");
            HttpClient.RawResponse raw = getHttpClient().execute(logInfo);
            response = Initialization.fromResponse(raw);
            // A null answer leaves any earlier sessionId in place.
            if (response != null) {
                sessionId = response.token;
            }
            reportFailure(response, logInfo);
        } catch (Throwable errorEvent) {
            // Init failures are only logged locally, not queued for a backend report like the
            // other requests' failures.
            DebugLog.logError("RestClient", errorEvent);
        }
        return response;
    }

    ErrorInfo postImpressionFinished(String impressionId) {
        ErrorInfo response = null;
        if (TextUtils.isEmpty(impressionId)) {
            return null;
        }

        try {
            LogInfo logInfo = new LogInfo("POST", "/impressions/%s/finished", impressionId);
            logInfo.setBaseUrl(environment.getUrl());
            logInfo.buildHeaders(this.sessionId);
            logInfo.setTag("IMPRESSIONS_FINISHED");
            HttpClient.RawResponse raw = getHttpClient().execute(logInfo);
            response = ErrorInfo.parseResponse(raw);
            reportFailure(response, logInfo);
        } catch (Throwable errorEvent) {
            reportError(errorEvent, "Post of impression finished failed");
        }
        return response;
    }

    boolean canReward(String placementId) {
        boolean res = false;
        // An empty placement id makes no request; false also comes back when the request throws.
        if (TextUtils.isEmpty(placementId)) {
            return false;
        }

        try {
            LogInfo logInfo = new LogInfo("GET", "/canReward/%s", placementId);
            logInfo.setBaseUrl(environment.getUrl());
            logInfo.buildHeaders(this.sessionId);
            logInfo.setTag("CAN_REWARD");
            HttpClient.RawResponse raw = getHttpClient().execute(logInfo);
            // Boolean.valueOf gives true only for the body "true" in any letter case; "1", "yes",
            // a body with extra spaces, or null all give false.
            res = Boolean.valueOf(raw.getBody());
        } catch (Throwable errorEvent) {
            reportError(errorEvent, "Check CanReward of campaign failed");
        }
        return res;
    }

    public String downloadEndCard(String url) {
        String res = null;
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        try {
            LogInfo logInfo = new LogInfo();
            logInfo.setBaseUrl("");
            logInfo.setUrl(url);
            logInfo.buildHeaders(this.sessionId);
            logInfo.setTag("END_CARD");
            HttpClient.RawResponse raw = getHttpClient().execute(logInfo);
            // The body is returned even for an error status, which is only reported, so callers
            // receive the error page's text.
            res = raw.getBody();
            if (HttpClient.RawResponse.isError(raw)) {
                reportFailure(ErrorInfo.fromRawBody(raw), logInfo);
            }
        } catch (Throwable errorEvent) {
            reportError(errorEvent, "HTML downloading is failed");
        }
        return res;
    }
}
