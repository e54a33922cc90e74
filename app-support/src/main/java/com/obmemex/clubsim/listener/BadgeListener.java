package com.obmemex.clubsim.listener;

/** Told when the LianLian page reports that its unread count changed. */
public interface BadgeListener {
    void onBadgeUpdate();
}
