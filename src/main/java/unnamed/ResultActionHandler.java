/*
 * Routes a command's outcome back to its ScreenHost: a result restarts the host when retry is
 * enabled and pending, otherwise it is reported and handled as a failure, and a cancel reports
 * success.
 */
package unnamed;

import android.os.Bundle;

public final class ResultActionHandler extends BaseCommand {
    public final ScreenHost host;

    public ResultActionHandler(ScreenHost ownerScreenHost, int actionId, Bundle options) {
        // The options bundle is not passed on; the base class receives null.
        super(ownerScreenHost, actionId, null);
        this.host = ownerScreenHost;
    }

    @Override
    public final void onResult(ResultStatus resultStatus) {
        if (!this.host.isRetryEnabled() || !ScreenHost.hasPendingRetry(this.host)) {
            this.host.breakStack.report(resultStatus);
            this.host.onFailure(resultStatus);
            return;
        }
        ScreenHost.restart(this.host, 16);
    }

    @Override
    public final boolean onCancel() {
        this.host.breakStack.report(ResultStatus.SUCCESS);
        return true;
    }
}
