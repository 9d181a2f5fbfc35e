/*
 * Sends a beacon request to a URL through the Smaato network task framework and reports only
 * success or failure to the listener. The connection's response is not read.
 */
package app.network.beacon;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.Task;
import com.smaato.sdk.core.framework.SomaApiContext;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.network.execution.ErrorMapper;
import com.smaato.sdk.core.network.execution.NetworkActions;
import com.smaato.sdk.core.network.execution.NetworkTask;
import com.smaato.sdk.core.network.execution.TaskStepResult;
import com.smaato.sdk.core.network.trackers.BeaconNetworkRequest;
import com.smaato.sdk.core.util.Whatever;

import java.util.concurrent.ExecutorService;

public class BeaconTask extends NetworkTask<Whatever> {

    public BeaconTask(
            @NonNull Logger logger,
            @NonNull NetworkActions networkActions,
            @NonNull ErrorMapper<Exception> errorMapper,
            @NonNull ExecutorService taskExecutor,
            @NonNull String url,
            @NonNull SomaApiContext somaApiContext,
            @NonNull Task.Listener<Whatever, Exception> listener
    ) {
        // The base class gets a factory that builds the runnable from the weakTask it is handed.
        // The request is a BeaconNetworkRequest for url. Any connection that is returned counts as
        // success with Whatever.INSTANCE. Results and errors go to standardResultHandler, which
        // uses errorMapper and then notifies listener.
        super(taskExecutor,
                weakTask -> NetworkTask.createRunnable(
                        weakTask,
                        networkActions,
                        new BeaconNetworkRequest(url),
                        somaApiContext,
                        connection -> TaskStepResult.success(Whatever.INSTANCE),
                        NetworkTask.standardResultHandler(
                                logger,
                                errorMapper,
                                weakTask,
                                listener
                        ))
        );
    }
}
