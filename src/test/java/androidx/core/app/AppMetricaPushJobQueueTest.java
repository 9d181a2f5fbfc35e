/*
 * Builds a push job service under Robolectric, gives its job engine unusable parameters, and
 * checks that dequeueing and completing work each log one error under the AppMetricaPush tag
 * instead of throwing.
 */
package androidx.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** The push job service's work queue logs the platform's errors instead of throwing them. */
@RunWith(RobolectricTestRunner.class)
public class AppMetricaPushJobQueueTest {

    /** The smallest concrete push job service. */
    public static class PushJobService extends AppMetricaPushJobIntentService {
        @Override
        protected void onHandleWork(Intent intent) {
        }
    }

    @Test
    public void queueErrorsAreLoggedNotThrown() {
        PushJobService service = Robolectric.buildService(PushJobService.class).create().get();
        // The cast requires the service's job engine, set up by create(), to be the fixed one.
        AppMetricaPushJobIntentService.FixedJobServiceEngineImpl engine =
                (AppMetricaPushJobIntentService.FixedJobServiceEngineImpl) service.mJobImpl;
        // A job whose system callback is gone: dequeueing and completing its work throw.
        engine.jobParameters = new JobParameters(null, null, 7, null, null, null, 0, false, false, false,
                null, null, null);

        // A null return shows the dequeue error was swallowed; the completion call below only has
        // to return for the test to go on.
        assertNull(service.dequeueWork());
        engine.new WrapperWorkItem(new JobWorkItem(new Intent("push"))).complete();

        // Only entries that carry a throwable count, and their order must be dequeue first, then
        // completion.
        List<String> errors = ShadowLog.getLogsForTag("AppMetricaPush").stream()
                .filter(log -> log.throwable != null).map(log -> log.msg).collect(Collectors.toList());
        assertEquals(List.of("Error dequeue work", "Error during completing work"), errors);
    }
}
