/*
 * Fragment built around a transfer service and task; when state is restored, it rebuilds its state
 * from the saved Bundle using its session, session factory and name resolver, and stores the
 * result in stateHolder.
 */
package unnamed;

import android.os.Bundle;

public final class BundleFragment extends BaseFragment {
    public final Session session;
    public final SessionFactory sessionFactory;
    public final NameResolver repo;

    public BundleFragment(final TransferManager service, final TransferTask task,
        final Session session, final SessionFactory sessionFactory,
        final NameResolver repo) {
        super(service, task);

        this.session = session;
        this.sessionFactory = sessionFactory;
        this.repo = repo;
    }

    @Override
    public final void onRestoreState(final Bundle savedInstanceState, final Bundle newInstanceState) {
        // The base class restores first; the restored value then replaces whatever stateHolder
        // held.
        super.onRestoreState(savedInstanceState, newInstanceState);

        stateHolder.setValue(BundleStates.restore(savedInstanceState, session, sessionFactory, repo));
    }
}
