package club.brivoza.app.photo.adapter

import android.util.SparseArray
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import club.brivoza.app.common.model.entity.SUserImageVO
import club.brivoza.app.photo.ui.PhotoAndVideoGalleryFragment

import java.util.ArrayList

// 分页适配器
class PhotoPagerAdapter<T : SUserImageVO>(
    fm: FragmentManager,
    mTabEntities: ArrayList<T>
) : FragmentStatePagerAdapter(fm) {

    /**
     * Never changed in this class, so every page is built with selectMode false.
     */
    private var selectMode = false
    private var initialPosition = 0
    private var fragmentCreated = false
    private var previewMode = false

    /**
     * Kept by reference, not copied, so changes to the caller's list show only after
     * notifyDataSetChanged.
     */
    private val entities: ArrayList<T> = mTabEntities
    private val fragments = SparseArray<Fragment>()
    private var primaryFragment: Fragment? = null
    private var notifying = false

    // Set the initial position for paging
    fun setInitialPosition(pos: Int) {
        initialPosition = pos
    }

    // Set preview mode state
    fun setPreviewMode(isPreview: Boolean) {
        // Read in getItem, so a change reaches only fragments created afterwards.
        previewMode = isPreview
    }

    // Instantiate item at the given position and store the fragment
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        fragments.put(position, fragment)
        return fragments.get(position)
    }

    // Drop the stored fragment when its page is destroyed
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        fragments.remove(position)
        super.destroyItem(container, position, obj)
    }

    // Get the count of items
    override fun getCount(): Int {
        return entities.size
    }

    // Get the fragment for the given position
    override fun getItem(position: Int): Fragment {
        // The flag is true only for the first fragment built at initialPosition. Later rebuilds of
        // that page get false, so setInitialPosition must run before the first getItem.
        val fragment = PhotoAndVideoGalleryFragment.newInstance(
            entities[position], selectMode, !fragmentCreated && position == initialPosition, true,
            previewMode
        )
        if (!fragmentCreated && position == initialPosition) {
            fragmentCreated = true
        }

        return fragment
    }

    // Remember the current primary item
    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        primaryFragment = obj as? Fragment
        super.setPrimaryItem(container, position, obj)
    }

    // Return the list of instantiated fragments
    fun getFragments(): SparseArray<Fragment> {
        return fragments
    }

    // While refreshing, report POSITION_NONE (-2) so every page is recreated
    override fun getItemPosition(obj: Any): Int {
        return if (notifying) -2 else super.getItemPosition(obj)
    }

    // Refresh the data set and notify UI to fully update
    override fun notifyDataSetChanged() {
        // Set before super and cleared after, so POSITION_NONE is reported only during this
        // refresh and every page is rebuilt.
        notifying = true
        super.notifyDataSetChanged()
        notifying = false
    }
}
