/*
 * Thin facade that forwards fragment lifecycle, menu and pending-action calls to the
 * FragmentManager held by the host callbacks. It keeps no state beyond those callbacks and reads
 * callbacks.mFragmentManager afresh on every call. The caller is therefore responsible for issuing
 * the dispatch calls in the order the manager expects.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentHostCallback;
import androidx.fragment.app.FragmentManager;

public class FragmentController {

   public final FragmentHostCallback<?> callbacks;

   public FragmentController(FragmentHostCallback<?> callbacks) {
      this.callbacks = callbacks;
   }

   public static FragmentController create(FragmentHostCallback<?> callbacks) {
      return new FragmentController(NullChecks.checkNotNull(callbacks, "callbacks == null"));
   }

   public void attachFragment(Fragment fragment) {
      FragmentHostCallback<?> callbacks = this.callbacks;
      // The same callbacks object is given both as the host and as the container, with fragment as
      // the parent.
      callbacks.mFragmentManager.attachController(callbacks, callbacks, fragment);
   }

   public void dispatchCreate() {
      this.callbacks.mFragmentManager.dispatchCreate();
   }

   public boolean dispatchOptionsItemSelected(MenuItem item) {
      return this.callbacks.mFragmentManager.dispatchOptionsItemSelected(item);
   }

   public void dispatchDestroyOptionsMenu() {
      this.callbacks.mFragmentManager.dispatchDestroyOptionsMenu();
   }

   public void dispatchDestroy() {
      this.callbacks.mFragmentManager.dispatchDestroy();
   }

   public void dispatchPause() {
      this.callbacks.mFragmentManager.dispatchPause();
   }

   public void dispatchResume() {
      this.callbacks.mFragmentManager.dispatchResume();
   }

   public void dispatchStop() {
      this.callbacks.mFragmentManager.dispatchStop();
   }

   public void dispatchStart() {
      this.callbacks.mFragmentManager.dispatchStart();
   }

   public boolean execPendingActions() {
      // Runs the manager's queued fragment actions, passing true, and returns the manager's
      // boolean result.
      return this.callbacks.mFragmentManager.execPendingActions(true);
   }

   public FragmentManager getSupportFragmentManager() {
      return this.callbacks.mFragmentManager;
   }

   public void dispatchLoaderStart() {
      this.callbacks.mFragmentManager.dispatchLoaderStart();
   }

   public View onCreateView2(View view, String name, Context context, AttributeSet attrs) {
      // Returns whatever view the manager's layout inflater factory creates for the tag name and
      // attributes; the parent view is passed through unchanged.
      return this.callbacks.mFragmentManager.getLayoutInflaterFactory().onCreateView(view, name, context, attrs);
   }
}
