/*
 * Declares one callback invoked with session, previous lap, timing sample, track list and result
 * sink.
 */
package penalty;

import java.util.List;

public interface PenaltyCallback {
     void onPenalty(SessionContext context,
                    LapData previousLap,
                    TimingSample sample,
                    List track,
                    ResultSink callbackPool);
}
