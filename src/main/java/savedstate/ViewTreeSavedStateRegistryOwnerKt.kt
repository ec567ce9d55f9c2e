package savedstate

import android.view.View
import androidx.savedstate.R

/**
 * Stores the owner under the androidx saved state tag id; passing null clears that tag.
 */
@JvmName("set")
fun View.set(owner: SavedStateOwner?) {
    setTag(R.id.view_tree_saved_state_registry_owner, owner)
}
