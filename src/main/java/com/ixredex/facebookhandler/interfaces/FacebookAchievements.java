package com.ixredex.facebookhandler.interfaces;

/**
 * Achievements of the user on Facebook.
 */
public interface FacebookAchievements {

    void updateAchievement(String achievementId);
}
