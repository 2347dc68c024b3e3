/*
 * Shows the settings layout under a titled action bar. Its one wired item, appreciationItem, opens
 * AppreciationActivity when tapped.
 */
package mah.production.ve.ui.setting

import android.content.Intent
import android.os.Bundle
import kotlinx.android.synthetic.main.activity_settings.*
import mah.production.ve.R
import mah.production.ve.framework.BaseActivity

class SettingsActivity : BaseActivity() {
    override fun doOnCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_settings)
        initActionBar(R.string.settings)
    }

    override fun initView() {
        appreciationItem.setOnClickListener { startActivity(Intent(this, AppreciationActivity::class.java)) }
    }
}
