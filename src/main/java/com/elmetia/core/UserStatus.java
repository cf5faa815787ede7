package com.elmetia.core;

import com.elmetia.model.TopicStats;

/**
 * What is new for the user, as the server's state poll tells it; the tabs and the profile show it
 * as badges.
 */
public class UserStatus {

	private boolean hasNewMessages;
	private boolean hasNewReplies;
	private boolean hasFriendRequests;
	private boolean hasNewImageReplies;
	private boolean hasNewPraises;

	/** Takes the counters of a state poll: anything above zero is new. */
	void update(TopicStats stats) {
		// A poll sets only replies, image replies and praises. Messages and friend requests come
		// from the setters and survive polls.
		hasNewReplies = stats.getTopicReplyCount() > 0;
		hasNewImageReplies = stats.getImageReplyCount() > 0;
		// Likes are summed. For example, 0 + 2 + 0 = 2 marks praises as new.
		hasNewPraises = stats.getTopicLikeCount() + stats.getImageLikeCount() + stats.getReplyLikeCount() > 0;
	}

	public boolean hasMessages() {
		// Replies count as messages here too.
		return hasNewMessages || hasNewReplies;
	}

	public void setHasNewMessages(boolean hasNewMessages) {
		this.hasNewMessages = hasNewMessages;
	}

	public void setHasNewReplies(boolean hasNewReplies) {
		this.hasNewReplies = hasNewReplies;
	}

	public void setHasFriendRequests(boolean hasFriendRequests) {
		this.hasFriendRequests = hasFriendRequests;
	}

	/** Whether the profile tab shows its badge. */
	public boolean shouldShow() {
		return hasMessages() || hasFriendRequests || hasNewImageReplies || hasNewPraises;
	}

	public boolean hasNewTopics() {
		return hasNewReplies;
	}

	public boolean hasNewMapItems() {
		return hasNewImageReplies;
	}

	public boolean hasNewPraises() {
		return hasNewPraises;
	}
}
