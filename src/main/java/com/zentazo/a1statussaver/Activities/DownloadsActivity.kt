/*
 * Shows the two download lists as ViewPager pages under a matching TabLayout row, after setting
 * the layout's toolbar as the action bar.
 */
package com.zentazo.a1statussaver.Activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.adapter.MainPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.zentazo.a1statussaver.R

/**
 * What the app saved: one tab for saved statuses (A1 WhatsApp), one for Instagram downloads
 * (A1 Instagram).
 */
class DownloadsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_downloads)
        setSupportActionBar(findViewById(R.id.toolbar))

        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = MainPagerAdapter(supportFragmentManager, 2)
        // The two listeners keep tabs and pages in step both ways: a swipe selects the matching
        // tab, and a tap on a tab moves the pager.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
    }
}
