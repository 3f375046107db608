/*
 * Runs a seven-page onboarding pager with previous and next controls and a dots indicator.
 * currentPosition mirrors the pager: onPageSelected updates it after swipes, while the back key
 * and the two navigation containers change it first and then move the pager to it. The page change
 * listener also swaps the next icon for a tick on the last page and toggles the previous control.
 * Tapping next on the last page clears the tutorial flag in AppSettings, opens MainActivity and
 * finishes.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.prefs.AppSettings
import com.AT.PomodoroTimer.timer.R
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator

class TutorialGuideActivity : BaseActivity() {
    private var currentPosition = 0
    private lateinit var viewPager: ViewPager
    private lateinit var preImageView: ImageView
    private lateinit var rightImageView: ImageView
    private lateinit var preImageContainerView: View
    private lateinit var rightImageContainerView: View

    /**
     * Index 6 is the last of the seven pages counted by GuidePagerAdapter.getCount, so the two
     * must change together.
     */
    private fun isLastPage(position: Int): Boolean {
        return position == 6
    }

    private fun isFirstPage(position: Int): Boolean {
        return position == 0
    }

    private fun initViewPager() {
        viewPager = findViewById(R.id.view_pager)


        // Swipes and programmatic setCurrentItem calls both reach onPageSelected, which keeps
        // currentPosition and the icons in step with the visible page.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                currentPosition = position
                if (isLastPage(position)) {
                    rightImageView.setImageResource(R.drawable.ic_vector_tick)
                }  else {
                    rightImageView.setImageResource(R.drawable.ic_vector_right_arrow)
                }

                // The previous container is hidden on page 0 (the layout starts it hidden), so it
                // cannot move currentPosition below zero.
                preImageContainerView.visibility = if (isFirstPage(position)) View.GONE else View.VISIBLE
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        viewPager.adapter = GuidePagerAdapter()
        val dotsIndicator: DotsIndicator = findViewById(R.id.dots_indicator)
        dotsIndicator.setViewPager(viewPager)
    }

    /**
     * On later pages back steps one page back instead of leaving; super is not called, so the back
     * key never finishes this screen.
     */
    override fun onBackPressed() {
        if (currentPosition == 0) {
            // Back press is ignored on the first page
        } else {
            currentPosition--
            viewPager.currentItem = currentPosition
        }
    }

    /**
     * Shared by both navigation containers and told apart by view id; clicks from any other view
     * do nothing.
     */
    private val navigationClickListener = View.OnClickListener {
        when (it?.id) {
            R.id.view_pre_container -> {
                currentPosition--
                viewPager.currentItem = currentPosition
            }
            R.id.view_next_container -> {
                // On page 6 the next control acts as finish: the guide flag is cleared before
                // MainActivity starts, and finish removes this screen from the back stack.
                if (isLastPage(currentPosition)) {
                    AppSettings.shouldShowTutorialGuide = false
                    MainActivity.launch(this)
                    finish()
                }  else {
                    // Example: from page 2, next sets currentPosition to 3 and moves the pager
                    // there; onPageSelected(3) then writes the same value back.
                    currentPosition ++
                    viewPager.currentItem = currentPosition
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)

        // Views must be found before initViewPager, since page selection callbacks write to
        // rightImageView and preImageContainerView.
        preImageView = findViewById(R.id.iv_pre)
        preImageContainerView = findViewById(R.id.view_pre_container)
        preImageContainerView.setOnClickListener(navigationClickListener)

        rightImageView = findViewById(R.id.iv_next)
        rightImageContainerView = findViewById(R.id.view_next_container)
        rightImageContainerView.setOnClickListener(navigationClickListener)

        initViewPager()
    }

    /**
     * Builds pages on demand and keeps each live view in pageViews by position, so destroyItem
     * removes exactly that view. instantiateItem returns the view itself as the page key, which is
     * why isViewFromObject is a plain equality check.
     */
    private class GuidePagerAdapter: PagerAdapter() {
        private val pageViews: MutableMap<Int, View> = mutableMapOf()


        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(pageViews[position])
            pageViews.remove(position)
        }

        override fun getCount() = 7

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Positions 0 to 4 and 6 share one layout filled with an icon, title and text; page 5
            // inflates its own layout unchanged; any other position throws.
            val view: View = when (position) {
                0, 1, 2, 3, 4, 6 -> {
                    val contentView = LayoutInflater.from(container.context).inflate(R.layout.pager_item_common_guide, container, false)
                    val indicatorImageView: ImageView = contentView.findViewById(R.id.iv_indicator)
                    val titleTextView: TextView = contentView.findViewById(R.id.tv_title)
                    val contentTextView: TextView = contentView.findViewById(R.id.tv_content)
                    when (position) {
                        0 -> {
                            indicatorImageView.setImageResource(R.drawable.ic_vector_work_indicator)
                            titleTextView.setText(R.string.title_work_smarter)
                            // Pages 0 and 6 format their text with the app name; the other pages
                            // use fixed strings.
                            contentTextView.text = container.context.getString(R.string.content_work_smarter, container.context.getString(R.string.app_name))
                        }
                        1 -> {
                            indicatorImageView.setImageResource(R.drawable.ic_vector_work_indicator)
                            titleTextView.setText(R.string.title_first_step)
                            contentTextView.setText(R.string.content_first_step)
                        }
                        2 -> {
                            indicatorImageView.setImageResource(R.drawable.ic_vector_break_indicator)
                            titleTextView.setText(R.string.title_second_step)
                            contentTextView.setText(R.string.content_second_step)
                        }
                        3 -> {
                            indicatorImageView.setImageResource(R.drawable.ic_vector_break_indicator)
                            titleTextView.setText(R.string.title_have_a_long_break)
                            contentTextView.setText(R.string.content_have_a_long_break)
                        }
                        4 -> {
                            indicatorImageView.setImageResource(R.drawable.ic_vector_setting)
                            titleTextView.setText(R.string.title_customizable)
                            contentTextView.setText(R.string.content_customizable)
                        }
                        6 -> {
                            indicatorImageView.setImageResource(R.drawable.ic_vector_tip)
                            titleTextView.setText(R.string.title_important)
                            contentTextView.text = container.context.getString(R.string.content_important, container.context.getString(R.string.app_name))
                        }
                    }
                    contentView
                }
                5 -> LayoutInflater.from(container.context).inflate(R.layout.pager_item_how_to_use, container, false)
                else -> {
                    throw IllegalStateException("Unexpected position: $position")
                }
            }
            // The view is inflated with attachToRoot false, so it is added here explicitly and
            // recorded for destroyItem.
            pageViews[position] = view
            container.addView(view)
            return view
        }

    }
}
