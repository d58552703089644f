/*
 * Base for messages that subclasses send to a conversation through send(conversationServerId,
 * userLocalId). The send network it builds posts to that conversation's messages endpoint through
 * a stack of decorators.
 */
package com.helpshift.conversation.activeconversation.message;

import com.helpshift.common.domain.network.FailedAPICallNetworkDecorator;
import com.helpshift.common.domain.network.GuardAgainstConversationArchivalNetwork;
import com.helpshift.common.domain.network.GuardOKNetwork;
import com.helpshift.common.domain.network.Network;
import com.helpshift.common.domain.network.POSTNetwork;
import com.helpshift.common.domain.network.TSCorrectedNetwork;

public abstract class AutoRetriableMessageDM extends MessageDM {

    AutoRetriableMessageDM(String publishId, String body, String createdAt, boolean isRead, MessageType type) {
        super(publishId, body, createdAt, isRead, type);
    }

    public abstract void send(String conversationServerId, String userLocalId);

    @Override
    Network getSendMessageNetwork(String conversationServerId) {
        // The conversation server id goes into the path, so 42 gives "/issues/42/messages/".
        String requestUrl = "/issues/" + conversationServerId + "/messages/";
        Network network = new POSTNetwork(requestUrl, domain, platform);
        // Each decorator wraps the network built before it, so the result nests POSTNetwork
        // innermost and GuardOKNetwork outermost.
        network = new TSCorrectedNetwork(network, platform);
        network = new FailedAPICallNetworkDecorator(network);
        network = new GuardAgainstConversationArchivalNetwork(network);
        return new GuardOKNetwork(network);
    }
}
