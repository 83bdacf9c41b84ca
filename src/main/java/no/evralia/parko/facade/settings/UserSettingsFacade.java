/*
 * Syncs user settings between the local Settings store and the server path
 * "settings/user/cardboard/" plus the user id. Reads are throttled to one per 300 seconds; inside
 * that window readFromServer only notifies the callback. Both directions run the request on an
 * AsyncTask background thread through the shared RequestExecutor. A successful GET is converted by
 * UserSettingsMarshaller and written into Settings. Each task's onPostExecute notifies the
 * callback on the UI thread whether the request succeeded or failed, with failures only logged;
 * with no stored user id nothing is sent and the callback is not called.
 */
package no.evralia.parko.facade.settings;

import android.os.AsyncTask;

import com.tortevio.aquarius.net.Request;
import com.tortevio.aquarius.net.evo.RequestExecutor;
import com.tortevio.aquarius.net.evo.RequestExecutorException;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import no.evralia.moondrive.transport.TUpdateUserPropertiesRequest;
import no.evralia.moondrive.transport.TUserPropertiesResponse;
import no.evralia.parko.domain.UserSettings;
import no.evralia.parko.facade.ParkoRequestExecutor;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.utils.JsonParser;
import no.evralia.parko.utils.ParkoLog;
import no.evralia.parko.utils.RequestFactory;

public class UserSettingsFacade {
    private static final String PATH_SETTINGS_USER_CARDBOARD = "settings/user/cardboard/";
    private final RequestExecutor requestExecutor;
    private final Settings settings;
    /**
     * Start time of the last GET launch; it starts at 0, so the first read always passes the
     * 300-second check.
     */
    private long lastReadMillis;
    /**
     * May be null; onSettingsSyncFinished checks before calling it.
     */
    private UserSettingsCallback callback;

    public UserSettingsFacade(Settings settings, UserSettingsCallback callback) {
        this.settings = settings;
        this.callback = callback;
        requestExecutor = new ParkoRequestExecutor(settings);
    }

    public void readFromServer() {
        long now = System.currentTimeMillis();
        long sinceLastRead = now - lastReadMillis;
        // Example: a read at 1,000,000 ms and another at 1,200,000 ms give 200,000 ≤ 300,000, so
        // the second sends no request and goes straight to the callback.
        if (sinceLastRead > TimeUnit.SECONDS.toMillis(300)) {
            Long userId = settings.getUserId();
            // With no stored user id, no request is sent, the callback is not called, and the
            // timestamp stays unchanged.
            if (userId != null) {
                getUserSettings(userId);
                // Stamped when the task is launched, not when it succeeds, so a failed GET still
                // holds off new reads for 300 seconds.
                lastReadMillis = now;
            }
        } else {
            onSettingsSyncFinished();
        }
    }

    public void writeToServer() {
        Long userId = settings.getUserId();
        // Writes are not throttled; each call starts a new POST task.
        if (userId != null) postUserSettings(userId);
    }

    private void getUserSettings(long userId) {
        GetSettingsTask getSettingsTask = new GetSettingsTask();
        getSettingsTask.execute(new Long[]{userId});
    }

    private Request createGetRequest(long userId) {
        // Built with the plain Request.Builder, not the RequestFactory helper that the POST uses.
        return new Request.Builder()
                .method(Request.Method.GET)
                .path(PATH_SETTINGS_USER_CARDBOARD + userId)
                .get();
    }

    /**
     * Called from doInBackground, so the Settings write happens on the background thread.
     */
    private void onGetSettingsSuccess(TUserPropertiesResponse tUserProps) {
        UserSettings userSettings = UserSettingsMarshaller.toDomain(tUserProps);
        userSettings.writeTo(settings);
    }

    private void onSettingsSyncFinished() {
        if (callback != null) {
            callback.onUserSettingsFinished();
        }
    }

    private void postUserSettings(Long userId) {
        PostSettingsTask postSettingsTask = new PostSettingsTask();
        postSettingsTask.execute(new Long[]{userId});
    }

    private void log(String logLine) {
        new ParkoLog().w(logLine);
    }

    /**
     * Runs inside doInBackground, so the request carries the settings as they are when the task
     * runs, not when writeToServer was called.
     */
    private Request createPostRequest(Long userId) {
        UserSettings userSettings = new UserSettings();
        userSettings.readFrom(settings);
        TUpdateUserPropertiesRequest tRequest = UserSettingsMarshaller.toTransportRequest(userSettings);
        Request request = RequestFactory.createRequestWithRequiredHeaders(settings);
        request.setMethod(Request.Method.POST);
        request.setPath(PATH_SETTINGS_USER_CARDBOARD + userId);
        request.setPostContent(JsonParser.buildJson(tRequest));
        return request;
    }

    private class PostSettingsTask extends AsyncTask<Long, Void, Void> {
        @Override
        protected Void doInBackground(Long... params) {
            Request request = createPostRequest(params[0]);
            try {
                // The response body is discarded; only a thrown exception changes what happens.
                requestExecutor.execute(request, TUserPropertiesResponse.class);
            } catch (RequestExecutorException e) {
                StackTraceElement[] stackTrace = e.getStackTrace();
                // Logs the exception's stack trace frames rather than its message.
                log("Settings sync failed in PostSettingsTask: " + Arrays.toString(stackTrace));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onSettingsSyncFinished();
        }
    }

    private class GetSettingsTask extends AsyncTask<Long, Void, Void> {
        @Override
        protected Void doInBackground(Long... params) {
            Request request = createGetRequest(params[0]);
            try {
                TUserPropertiesResponse tUserProps = requestExecutor.execute(request,
                        TUserPropertiesResponse.class);
                // Reached only when execute returns without throwing, so a failed GET leaves local
                // settings untouched.
                onGetSettingsSuccess(tUserProps);
            } catch (RequestExecutorException e) {
                // Prefers the wrapped cause's message, because that usually describes the
                // underlying transport failure.
                String message = e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
                log("Settings sync failed in GetSettingsTask: " + message);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs after success and after failure alike, so the callback signals that the sync
            // ended, not that it succeeded.
            onSettingsSyncFinished();
        }
    }


}
