package com.ixredex.facebookhandler.interfaces;

import java.util.List;

/**
 * Scores of the app's users on Facebook.
 */
public interface FacebookScores {

    void readScores(ScoresListener listener);

    /** Posts the score when it is higher than the stored one. */
    void updateScore(int score);

    interface ScoresListener {
        void onScoresReceived(ScoresData scoresData);
    }

    interface ScoresData {
        List<? extends Entry> getEntries();

        interface Entry {
            int getScore();

            /** @return the name of the user */
            String getName();

            /** @return the id of the user */
            String getId();
        }
    }
}
