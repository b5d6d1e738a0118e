/*
 * Checks the local point store through its callback API: two points are saved, read back in full
 * and filtered to those not yet transmitted, then the track is deleted and the store reads empty.
 */
package com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories;

import static org.junit.Assert.assertEquals;

import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.room.TrackingPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DataPersistenceClientTest {

    /**
     * Turns a Result callback into a return value; it rethrows the error passed to onFail and
     * fails after ten seconds without an answer.
     */
    private static <T> T await(java.util.function.Consumer<Result<T>> call) throws Exception {
        CompletableFuture<T> future = new CompletableFuture<>();
        call.accept(new Result<T>() {
            @Override
            public void onSuccess(T result) {
                future.complete(result);
            }

            @Override
            public void onFail(Error error) {
                future.completeExceptionally(error);
            }
        });
        return future.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void storesPointsUntilTheTrackIsSentAndDeleted() throws Exception {
        DataPersistenceClient store = DataPersistenceClient.get(RuntimeEnvironment.getApplication());
        // The last argument marks a point as transmitted, so only the first point is expected
        // among the untransmitted ones.
        List<TrackingPoint> points = Arrays.asList(
                new TrackingPoint(0, 50.1, 8.6, 90, 7, 120.0, 5f, 1000L, 36.0, 0.0, false),
                new TrackingPoint(0, 50.2, 8.7, 90, 7, 125.0, 8f, 2000L, 40.0, 0.1, true));

        String saved = await(r -> store.saveTrackingPoints(points, r));
        // The save answer states the number of points saved.
        assertEquals("2 Points saved", saved);
        List<TrackingPoint> all = await(store::getTrackingPoints);
        assertEquals(2, all.size());
        List<TrackingPoint> untransmitted = await(store::getUntransmittedTrackingPoints);
        assertEquals(1, untransmitted.size());
        assertEquals(50.1, untransmitted.get(0).getLatitude(), 0.0);

        // deleteTrack removes every stored point, whether transmitted or not.
        String deleted = await(store::deleteTrack);
        assertEquals("Track deleted", deleted);
        all = await(store::getTrackingPoints);
        assertEquals(0, all.size());
    }
}
