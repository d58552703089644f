// Stand-in for the Facebook SDK's GameRequestContent.
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class GameRequestContent {
    public enum ActionType { SEND, ASKFOR, TURN }

    public enum Filters { APP_USERS, APP_NON_USERS }

    private final Bundle params;

    private GameRequestContent(Bundle params) {
        this.params = params;
    }

    /** The content as the request screen's parameters. */
    public Bundle toParameters() {
        return new Bundle(params);
    }

    public static class Builder {
        private final Bundle params = new Bundle();

        public Builder setTitle(String title) {
            params.putString("title", title);
            return this;
        }

        public Builder setMessage(String message) {
            params.putString("message", message);
            return this;
        }

        public Builder setObjectId(String objectId) {
            params.putString("object_id", objectId);
            return this;
        }

        public Builder setData(String data) {
            params.putString("data", data);
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            params.putString("action_type", actionType.name());
            return this;
        }

        public Builder setFilters(Filters filters) {
            params.putString("filters", filters.name());
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            params.putStringArrayList("to", new ArrayList<String>(recipients));
            return this;
        }

        public Builder setSuggestions(List<String> suggestions) {
            params.putStringArrayList("suggestions", new ArrayList<String>(suggestions));
            return this;
        }

        /**
         * build checks nothing in this stub, while the SDK rejects content without a message, and
         * a SEND or ASKFOR without an object id, before showing it.
         */
        public GameRequestContent build() {
            return new GameRequestContent(new Bundle(params));
        }
    }
}
