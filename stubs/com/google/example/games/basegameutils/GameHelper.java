// Stand-in for the BaseGameUtils GameHelper: sign-in starts the Games sign-in screen and finishes with its activity result.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class GameHelper {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";
    public static final int RC_RESOLVE = 9001;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    public static class SignInFailureReason {
    }

    /** The API clients asked for. */
    public final int requestedClients;
    private Activity activity;
    private GameHelperListener listener;
    private GoogleApiClient apiClient;
    /**
     * Starts false, so onStart signs in only after one sign-in has succeeded, whereas
     * BaseGameUtils starts it true and connects on the first start.
     */
    private boolean connectOnStart = false;
    private SignInFailureReason signInFailureReason = null;

    public GameHelper(Activity activity, int clientsToUse) {
        this.activity = activity;
        this.requestedClients = clientsToUse;
    }

    public void enableDebugLog(boolean enabled) {
    }

    public void setup(GameHelperListener helperListener) {
        listener = helperListener;
        apiClient = new GoogleApiClient();
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public boolean isSignedIn() {
        return apiClient != null && apiClient.isConnected();
    }

    /** Connects when the service has a signed-in player; the listener hears either way. */
    private void connect() {
        if (Games.currentPlayer != null) {
            apiClient.connect();
            connectOnStart = true;
            signInFailureReason = null;
            listener.onSignInSucceeded();
        } else {
            signInFailureReason = new SignInFailureReason();
            listener.onSignInFailed();
        }
    }

    public void onStart(Activity startedActivity) {
        activity = startedActivity;
        if (connectOnStart && !isSignedIn()) {
            connect();
        }
    }

    public void onStop() {
        if (apiClient != null) {
            apiClient.disconnect();
        }
    }

    public void beginUserInitiatedSignIn() {
        if (isSignedIn()) {
            listener.onSignInSucceeded();
            return;
        }
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN), RC_RESOLVE);
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (requestCode != RC_RESOLVE) {
            return;
        }
        if (responseCode == Activity.RESULT_OK) {
            connect();
        } else {
            signInFailureReason = new SignInFailureReason();
            listener.onSignInFailed();
        }
    }

    public void signOut() {
        connectOnStart = false;
        if (apiClient != null) {
            apiClient.disconnect();
        }
    }

    public void reconnectClient() {
        apiClient.disconnect();
        connect();
    }

    /**
     * Always null, whereas BaseGameUtils returns the invitation from the connection.
     */
    public String getInvitationId() {
        return null;
    }

    public boolean hasSignInError() {
        return signInFailureReason != null;
    }

    public SignInFailureReason getSignInError() {
        return signInFailureReason;
    }

    public Dialog makeSimpleDialog(String text) {
        return new AlertDialog.Builder(activity).setMessage(text).setNeutralButton(android.R.string.ok, null).create();
    }

    public Dialog makeSimpleDialog(String title, String text) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(text).setNeutralButton(android.R.string.ok, null).create();
    }
}
