package savedstate

import android.view.View
import androidx.savedstate.R
import androidx.savedstate.SavedStateRegistryOwner

/**
 * Stores the owner under the androidx saved state tag id, as the library's own lookup reads it
 * back (a SavedStateRegistryOwner); passing null clears that tag.
 */
@JvmName("set")
fun View.set(owner: SavedStateRegistryOwner?) {
    setTag(R.id.view_tree_saved_state_registry_owner, owner)
}
