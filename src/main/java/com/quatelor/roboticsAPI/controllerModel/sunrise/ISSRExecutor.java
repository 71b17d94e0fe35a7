package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;

import java.util.concurrent.TimeUnit;

public interface ISSRExecutor {

    Message sendSynchronousSSR(SSR ssr);

    Message sendSynchronousSSR(SSR ssr, int timeout, TimeUnit timeUnit);

    ISSRFuture sendAsynchronousSSR(SSR ssr);


    // TODO: this information could be provided, although the number of SSRs is quite dynamic
    default long getNumberOfSentSSRs() {
        // Counting is optional. Implementations that do not override this report 0.
        return 0L;
    }
}
