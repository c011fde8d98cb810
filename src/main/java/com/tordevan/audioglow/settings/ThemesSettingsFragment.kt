/*
 * Shows the theme list owned by the host PrefsActivity in a RecyclerView, with a header row on
 * top, and lets the user switch themes on or off or open a theme for editing. The adapter reads
 * the activity's own `currentThemes.themes` array, so a tap on a row changes that `Theme` in
 * memory straight away. onResume rebinds every row so they show the current state. onPause asks
 * the activity to save the themes.
 */
package com.tordevan.audioglow.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tordevan.audioglow.R
import com.tordevan.audioglow.core.Theme

import android.widget.ImageButton
import com.badlogic.gdx.utils.Array as GdxArray

class ThemesSettingsFragment : Fragment() {

    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var viewAdapter: RecyclerView.Adapter<*>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.themes_fragment, container, false)

        viewManager = LinearLayoutManager(context)
        // The adapter keeps this same array, so changes made through the rows reach the activity
        // without copying. The cast requires the host to be a PrefsActivity.
        val themes = (activity as PrefsActivity).currentThemes.themes
        viewAdapter = ThemesAdapter(themes, context!!)

        view.findViewById<RecyclerView>(R.id.list).apply {
            setHasFixedSize(true)

            // use a linear layout manager
            layoutManager = viewManager

            // specify an viewAdapter
            adapter = viewAdapter
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Rebinds every row whenever the fragment comes back, for example after an edit opened
        // through beginThemeEdit, so names, palettes and checkboxes match the current Theme
        // objects.
        viewAdapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        // Row taps change Theme objects in memory only, so saving on every pause keeps the enabled
        // flags set in this list.
        super.onPause()
        (activity as PrefsActivity).saveThemes()
    }

    /**
     * Holds the single header row at position 0.
     */
    internal class CategoryViewHolder(view: View, val titleView: TextView)
        : RecyclerView.ViewHolder(view)

    /**
     * Declared inner so that onClick can reach the fragment's activity and pass the fragment
     * itself to beginThemeEdit.
     */
    internal inner class ThemeViewHolder (val topView: View,
                                          val titleView: TextView,
                                          val checkBox: CheckBox,
                                          val paletteView: PaletteView,
                                          val editButton: ImageButton
    ): RecyclerView.ViewHolder(topView), View.OnClickListener {

        /**
         * Set on every bind. While it is null, onClick returns at once and ignores the click.
         */
        var theme: Theme? = null

        init {
            topView.setOnClickListener(this)
            editButton.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            val theme = theme ?: return
            // A tap anywhere on the row flips `enabled` and copies the result into the checkbox.
            // The checkbox gets no listener of its own here. The edit button hands the bound theme
            // to the activity instead.
            when(v) {
                topView -> {
                    theme.enabled = !theme.enabled
                    checkBox.isChecked = theme.enabled
                }
                editButton -> {
                    (activity as PrefsActivity).beginThemeEdit(this@ThemesSettingsFragment, this.theme ?: return)
                }
            }
        }

    }

    internal inner class ThemesAdapter(
        private val themes: GdxArray<Theme>,
        private val context: Context
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is CategoryViewHolder) {
                holder.titleView.text = context.getString(R.string.choose_themes)
                return
            }
            if (holder !is ThemeViewHolder) return
            // Theme rows are offset by one because the header takes position 0, so position 3
            // shows themes[2].
            val theme = themes[position - 1]
            holder.theme = theme

            // A null entry in the array leaves the row's views as they are, and its clicks are
            // ignored.
            if (theme != null) {
                holder.paletteView.setTheme(theme)
                holder.titleView.text = theme.name
                holder.checkBox.isChecked = theme.enabled
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {

            // The viewType comes from getItemViewType: 0 builds the header, and any other value
            // builds a theme row.
            return when (viewType) {
                0 -> {
                    val displayView = LayoutInflater.from(parent.context)
                        .inflate(R.layout.cloned_preference_category_material, parent, false)
                    val titleView = displayView.findViewById<TextView>(android.R.id.title)
                    CategoryViewHolder(
                        displayView,
                        titleView
                    )
                }

                else -> {
                    val displayView = LayoutInflater.from(parent.context)
                        .inflate(R.layout.theme_list_item, parent, false)
                    val titleView = displayView.findViewById<TextView>(android.R.id.title)
                    val checkBox = displayView.findViewById<CheckBox>(android.R.id.checkbox)
                    val paletteView = displayView.findViewById<PaletteView>(R.id.paletteView)
                    val settingButton = displayView.findViewById<ImageButton>(R.id.settings_button)
                    ThemeViewHolder(
                        displayView,
                        titleView,
                        checkBox,
                        paletteView,
                        settingButton
                    )
                }
            }
        }

        override fun getItemCount(): Int {
            // One row more than themes.size, for the category header at position 0.
            return themes.size + 1
        }

        override fun getItemViewType(position: Int): Int {
            // Only position 0 gets type 0, and every later position is a theme row.
            return if (position == 0) 0 else 1
        }
    }
}
